/*
 * Checks how mapToTaskValue turns protector step data into TaskValue records. The tests cover how
 * a step's result text maps to an assessment, which end, minimum and maximum entries are picked
 * and how they are scaled, a step type that skips one parameter kind, and how parameter entries
 * are joined into one string. Each test builds its input through two small helpers and asserts
 * only on the returned record.
 */
package com.lanlenor.ignis.backend.common.domain.protector_transformation;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TaskValue;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TestAssessment;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.ValueData;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProtectorDataMapperTest {

    /**
     * JUnit 5 creates a new test instance for each test method, so every test gets a fresh mapper.
     */
    private final ProtectorDataMapper mapper = new ProtectorDataMapper();

    /**
     * Builds a DOUBLE value whose 100.0 argument, as the expectations show, divides the raw value:
     * 1234 becomes 12.34 and 500 becomes 5.0. Each value also gets two decimal places and the
     * given unit.
     */
    private static TestStepValueProtectorData doubleValue(String valueType, String testValueType, double value, String unit) {
        return new TestStepValueProtectorData(null, "DOUBLE", testValueType, valueType, null, null, null, null,
                value, null, null, null, null, 100.0, unit, 2);
    }

    /**
     * Every step gets description "Leak test" and index 3, which the tests read back through
     * testStepIndex and description.
     */
    private static TestStepProtectorData step(String result, String typeId, List<TestStepValueProtectorData> values) {
        return new TestStepProtectorData("1", "Leak test", result, 3, typeId, values);
    }

    @Test
    void mapsTheProtectorResultsToAssessments() {
        // The list form keeps the input order. Only the exact upper-case texts map to PASS, FAIL,
        // ABORT and N_A; lower-case "erfolgreich" and a null result both give UNDEFINED.
        assertThat(mapper.mapToTaskValue(List.of(step("ERFOLGREICH", null, List.of()), step("FEHLERHAFT", null, List.of()),
                step("ABGEBROCHEN", null, List.of()), step("NA", null, List.of()), step("erfolgreich", null, List.of()),
                step(null, null, List.of()))))
                .extracting(TaskValue::assessment)
                .containsExactly(TestAssessment.PASS, TestAssessment.FAIL, TestAssessment.ABORT, TestAssessment.N_A,
                        TestAssessment.UNDEFINED, TestAssessment.UNDEFINED);
    }

    @Test
    void picksTheFirstEndMinAndMaxValuesScaledByTheirFactor() {
        // Entries are deliberately out of order: the first ENDE (1234 mbar) must win over the
        // later 999 bar, and the first MIN (100) over 200, whatever position MAX holds.
        TaskValue value = mapper.mapToTaskValue(step("ERFOLGREICH", "DICHTHEIT", List.of(
                doubleValue("MAX", null, 500, "bar"),
                doubleValue("ENDE", "PARAMETER_HD", 1234, "mbar"),
                doubleValue("ENDE", null, 999, "bar"),
                doubleValue("MIN", null, 100, "bar"),
                doubleValue("MIN", null, 200, "bar"))));

        // 1234 / 100.0 = 12.34 with the chosen entry's two decimals, and its unit "mbar" becomes
        // the record's unit.
        assertThat(value.value()).isEqualTo(new ValueData(12.34, 2));
        assertThat(value.unit()).isEqualTo("mbar");
        assertThat(value.minValue()).isEqualTo(new ValueData(1.0, 2));
        assertThat(value.maxValue()).isEqualTo(new ValueData(5.0, 2));
        assertThat(value.testStepIndex()).isEqualTo(3);
        assertThat(value.description()).isEqualTo("Leak test");
    }

    @Test
    void skipsTheHighPressureParameterForBreathingTypes() {
        // The same two ENDE entries as above, but under this type id the PARAMETER_HD one is
        // passed over, so 999 / 100.0 = 9.99 with unit "bar" is chosen.
        TaskValue value = mapper.mapToTaskValue(step("ERFOLGREICH", "VERATMUNG_PRESSLUFTATMER", List.of(
                doubleValue("ENDE", "PARAMETER_HD", 1234, "mbar"),
                doubleValue("ENDE", null, 999, "bar"))));

        assertThat(value.value()).isEqualTo(new ValueData(9.99, 2));
        assertThat(value.unit()).isEqualTo("bar");
    }

    @Test
    void takesTheValueOfItsDataTypeAndJoinsTheParameters() {
        // An INT entry holding both 7.0 and 5: the expected parameter text "5" shows that the
        // integer slot is read for this data type.
        TestStepValueProtectorData intValue = new TestStepValueProtectorData(null, "INT", null, "PARA1", null, null,
                null, null, 7.0, 5, null, null, null, 10.0, null, 0);
        TestStepValueProtectorData stringValue = new TestStepValueProtectorData(null, "STRING", null, "PARA2", null,
                null, null, null, null, null, "x", null, null, null, null, null);
        // An ENDE entry with data type FLOAT is still taken as the end value, but it yields a null
        // value while keeping its one decimal place.
        TestStepValueProtectorData unknownType = new TestStepValueProtectorData(null, "FLOAT", null, "ENDE", null,
                null, null, null, 1.0, null, null, null, null, 1.0, "s", 1);
        TestStepValueProtectorData unknownParameter = new TestStepValueProtectorData(null, "FLOAT", null, "PARA2", null,
                null, null, null, 1.0, null, null, null, null, 1.0, null, 1);
        TestStepValueProtectorData emptyParameter = new TestStepValueProtectorData(null, "STRING", null, "PARA1", null,
                null, null, null, null, null, null, null, null, null, null, null);

        TaskValue value = mapper.mapToTaskValue(step("NA", null, List.of(intValue, unknownParameter, stringValue,
                emptyParameter, unknownType)));

        // The parameters are joined with "; " in input order; the FLOAT PARA2 entry and the PARA1
        // entry with no string add nothing.
        assertThat(value.parameters()).isEqualTo("5; x");
        assertThat(value.value()).isEqualTo(new ValueData(null, 1));
        // No MIN entry is present, so the minimum is null rather than an empty ValueData.
        assertThat(value.minValue()).isNull();
    }
}
