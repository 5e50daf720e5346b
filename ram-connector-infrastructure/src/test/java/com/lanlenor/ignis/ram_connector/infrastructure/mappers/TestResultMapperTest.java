/*
 * Unit tests of TestResultMapperImpl without Spring: ProtectorDataMapper is set by reflection, and
 * helpers build results from step outcome strings and transitive data from equipment records. In
 * map, a result counts as operational only with at least one step, all of them ERFOLGREICH, and an
 * out-of-service date on or before today in UTC makes even a passed test NON_OPERATIONAL. In
 * mapV2, when the task names the tested item, untested components keep their own status and the
 * main item, listed first, takes the worst status in the set. When the task names no equipment, a
 * passed test sets every item to OPERATIONAL.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.mappers;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.ProtectorDataMapper;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.TaskResultProtectorData;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.TestStepProtectorData;
import com.lanlenor.ignis.backend.ram_connector.api.model.TaskDataDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TaskIntervalDto;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.AutomaticTestResultEquipmentDataDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.EquipmentData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.OperationalStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.TransitiveData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TestResult;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class TestResultMapperTest {

    private static final UUID MAIN = UUID.randomUUID();
    private static final TestStartParameters START = new TestStartParameters("Q7", "BA", "BA Normal", "Standard", "PG-1", "EQ-1", "A");

    private final TestResultMapperImpl mapper = new TestResultMapperImpl();

    {
        // Fills the protectorDataMapper field that Spring would otherwise inject, since the mapper
        // here is built with new.
        ReflectionTestUtils.setField(mapper, "protectorDataMapper", new ProtectorDataMapper());
    }

    /**
     * Each argument becomes one step's result; a call with no arguments yields a result with no
     * steps.
     */
    private TestResult result(final String... stepResults) {
        final List<TestStepProtectorData> steps = Arrays.stream(stepResults)
                .map(result -> new TestStepProtectorData("s", "Step", result, 1, "T", List.of())).toList();
        return mapper.map(new TaskResultProtectorData("R-1", "EQ-1", null, null, ZonedDateTime.now(), "A", null, null, null,
                null, null, "Q7", null, null, null, true, steps));
    }

    /**
     * The id serves as both identifiers, and main flags the main item of the set.
     */
    private static EquipmentData equipment(final UUID id, final OperationalStatus status, final LocalDate outOfService,
            final boolean main) {
        return new EquipmentData(id.toString(), id.toString(), null, null, null, "C", "T", "M", status, List.of(),
                outOfService, null, main);
    }

    /**
     * The single task names the tested equipment; null leaves the task without one.
     */
    private static TransitiveData performed(final UUID tested, final EquipmentData... equipment) {
        final TaskIntervalDto task = new TaskIntervalDto("t-1", "Yearly").equipmentAggregateId(tested);
        return new TransitiveData(new TaskDataDto(List.of(task), List.of()), List.of(equipment), null);
    }

    @Test
    void aResultIsOperationalOnlyWhenEveryStepPassed() {
        assertThat(result("ERFOLGREICH", "ERFOLGREICH").operationalStatus()).isTrue();
        assertThat(result("ERFOLGREICH", "NA").operationalStatus()).isFalse();
        // A result with no steps counts as not operational.
        assertThat(result().operationalStatus()).isFalse();
    }

    @Test
    void anOutOfServiceDateUpToTodayOverridesAPassedTest() {
        // Today is taken in UTC: an out-of-service date equal to it makes a passed test
        // NON_OPERATIONAL, while a date one day later leaves it OPERATIONAL.
        final LocalDate today = LocalDate.now(ZoneOffset.UTC);
        final TestResult passed = result("ERFOLGREICH");

        assertThat(mapper.map(passed, START, performed(null, equipment(MAIN, null, today, true))).operationalStatus())
                .isEqualTo(OperationalStatus.NON_OPERATIONAL);
        assertThat(mapper.map(passed, START, performed(null, equipment(MAIN, null, today.plusDays(1), true))).operationalStatus())
                .isEqualTo(OperationalStatus.OPERATIONAL);
        // A failing step gives NON_OPERATIONAL even with no out-of-service date.
        assertThat(mapper.map(result("FEHLERHAFT"), START, performed(null, equipment(MAIN, null, null, true))).operationalStatus())
                .isEqualTo(OperationalStatus.NON_OPERATIONAL);
    }

    @Test
    void untestedComponentsKeepTheirStatusAndTheMainOneTakesTheWorst() {
        final UUID cylinder = UUID.randomUUID();
        final TransitiveData set = performed(MAIN, equipment(cylinder, OperationalStatus.DEFECTIVE_BUT_OPERATIONAL, null, false),
                equipment(MAIN, OperationalStatus.OPERATIONAL, null, true));

        // The task names MAIN, so the cylinder keeps DEFECTIVE_BUT_OPERATIONAL, and MAIN, though
        // it passed and was OPERATIONAL, takes that worse status.
        final List<AutomaticTestResultEquipmentDataDto> mapped = mapper.mapV2(result("ERFOLGREICH"), START, set).equipmentData();

        // MAIN comes first although it was listed last.
        assertThat(mapped).extracting(AutomaticTestResultEquipmentDataDto::equipmentAggregateId)
                .containsExactly(MAIN.toString(), cylinder.toString());
        assertThat(mapped).extracting(AutomaticTestResultEquipmentDataDto::operationalStatus)
                .containsOnly(OperationalStatus.DEFECTIVE_BUT_OPERATIONAL);

        final TransitiveData withBroken = performed(MAIN, equipment(cylinder, OperationalStatus.DEFECTIVE_BUT_OPERATIONAL, null, false),
                equipment(UUID.randomUUID(), OperationalStatus.NON_OPERATIONAL, null, false),
                equipment(MAIN, OperationalStatus.OPERATIONAL, null, true));
        // An added NON_OPERATIONAL component makes MAIN NON_OPERATIONAL too, the worst status
        // present.
        assertThat(mapper.mapV2(result("ERFOLGREICH"), START, withBroken).equipmentData().getFirst().operationalStatus())
                .isEqualTo(OperationalStatus.NON_OPERATIONAL);
    }

    @Test
    void oneTaskWithoutEquipmentCountsForTheWholeSet() {
        final UUID cylinder = UUID.randomUUID();
        final TransitiveData set = performed(null, equipment(MAIN, OperationalStatus.OPERATIONAL, null, true),
                equipment(cylinder, OperationalStatus.DEFECTIVE_BUT_OPERATIONAL, null, false));

        // With no equipment on the task, the passed test sets every item to OPERATIONAL,
        // overriding the cylinder's DEFECTIVE_BUT_OPERATIONAL.
        assertThat(mapper.mapV2(result("ERFOLGREICH"), START, set).equipmentData())
                .extracting(AutomaticTestResultEquipmentDataDto::operationalStatus)
                .containsExactly(OperationalStatus.OPERATIONAL, OperationalStatus.OPERATIONAL);
    }
}
