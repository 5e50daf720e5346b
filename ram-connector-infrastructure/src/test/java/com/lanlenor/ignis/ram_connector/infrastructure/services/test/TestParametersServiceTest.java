/*
 * Tests TestParametersService against a mocked Protector client and the real result mapper. The
 * stubbed device and type lists are turned into test data for one kind type or for all kinds. The
 * cases cover exact kind-type filtering, null lists inside a kind, the merging of procedures and
 * types across kinds, and the refusal of an unknown kind type before any Protector call.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.lanlenor.ignis.backend.ram_connector.api.model.PressureGaugeDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TestParametersDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TypeDto;
import com.lanlenor.ignis.ram_connector.domain.Device;
import com.lanlenor.ignis.ram_connector.domain.PressureGauge;
import com.lanlenor.ignis.ram_connector.domain.Type;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.DeviceListDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.KindsDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TypeParametersDto;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.InvalidProtectorTypeException;
import com.lanlenor.ignis.ram_connector.infrastructure.mappers.TestResultMapperImpl;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;

import java.util.List;

import org.junit.jupiter.api.Test;

class TestParametersServiceTest {

    private final ProtectorHttpRequestService protector = mock(ProtectorHttpRequestService.class);
    private final TestParametersService service = new TestParametersService(protector, new TestResultMapperImpl());

    /**
     * Stubs one device and one pressure gauge, and the given kinds as the Protector's type list.
     */
    private void protectorKnows(final KindsDto... kinds) {
        when(protector.getDeviceList()).thenReturn(new DeviceListDto(List.of(new Device("Q7-1", "Quaestor")),
                List.of(new PressureGauge("PG-1", "Gauge"))));
        when(protector.getTypeList()).thenReturn(new TypeParametersDto(List.of(kinds)));
    }

    @Test
    void kindsAreFilteredByTheirExactKindTypeAndOnlySomeGetGauges() {
        // The third kind has kind type maske in lower case and null procedures, and the fourth has
        // null types; neither may break the lookup.
        protectorKnows(new KindsDto("1", "Face Mask", "MASKE", List.of("Standard", "Short"), List.of(new Type("M-1", "Mask A"))),
                new KindsDto("2", "Breathing Apparatus", "PRESSLUFTATMER", List.of("Standard"), List.of(new Type("BA-1", "BA"))),
                new KindsDto("3", "Mask copy", "maske", null, List.of(new Type("M-2", "Mask B"))),
                new KindsDto("4", "CSA suit", "CSA", List.of("Suit"), null));

        // Only the kind whose kind type equals MASKE exactly is used, so Mask B from the
        // lower-case kind is absent. Each type is tagged with its kind's name.
        final TestParametersDto masks = service.getTestDataByKindType("MASKE");
        assertThat(masks.getProcedures()).containsExactly("Standard", "Short");
        assertThat(masks.getTypes()).containsExactly(new TypeDto("M-1", "Mask A", "Face Mask"));
        // Mask kinds get no gauge comparisons, while PRESSLUFTATMER gets the Protector's gauge.
        assertThat(masks.getPressureGaugeComparisons()).isEmpty();
        assertThat(masks.getDevices()).extracting("id").containsExactly("Q7-1");

        assertThat(service.getTestDataByKindType("PRESSLUFTATMER").getPressureGaugeComparisons())
                .containsExactly(new PressureGaugeDto("PG-1", "Gauge"));
        // A kind with null types yields an empty type list.
        assertThat(service.getTestDataByKindType("CSA").getTypes()).isEmpty();
    }

    @Test
    void allTestDataMergesProceduresAndKeepsATypePerKind() {
        protectorKnows(new KindsDto("1", "Face Mask", "MASKE", List.of("Standard", "Short"), List.of(new Type("M-1", "Mask A"))),
                new KindsDto("2", "Breathing Apparatus", "PRESSLUFTATMER", List.of("Short", "Long"),
                        List.of(new Type("M-1", "Mask A"), new Type("M-1", "Mask A"))));

        final TestParametersDto all = service.getAllTestDataDto();

        // Procedures are merged without repeats in first-seen order: Standard and Short from the
        // first kind, then only Long from the second.
        assertThat(all.getProcedures()).containsExactly("Standard", "Short", "Long");
        // The twice-listed M-1 in the second kind collapses to one entry, but the same type under
        // two kinds stays twice, told apart by the kind name.
        assertThat(all.getTypes()).containsExactly(new TypeDto("M-1", "Mask A", "Face Mask"),
                new TypeDto("M-1", "Mask A", "Breathing Apparatus"));
        assertThat(all.getPressureGaugeComparisons()).containsExactly(new PressureGaugeDto("PG-1", "Gauge"));
        // getAllTestData gives the kind names in list order.
        assertThat(service.getAllTestData().kinds()).containsExactly("Face Mask", "Breathing Apparatus");
    }

    @Test
    void anUnknownKindTypeIsRefusedBeforeAskingTheProtector() {
        // Maske differs from MASKE only in case, and it is refused before the Protector is asked
        // at all.
        assertThatThrownBy(() -> service.getTestDataByKindType("Maske")).isInstanceOf(InvalidProtectorTypeException.class);
        verifyNoInteractions(protector);
    }
}
