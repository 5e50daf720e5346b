/*
 * Turns test-step records read from JSON into TaskValue objects. Each step's status string becomes
 * a TestAssessment, and its value records are picked by valueType: the first ENDE record gives the
 * measured value and unit, the first MIN and MAX records give the limits, and PARA1/PARA2 records
 * are joined into one parameter string. Every chosen record goes through mapToValue, which reads
 * the typed field named by its dataType. For five fixed type ids, ENDE records whose testValueType
 * is PARAMETER_HD are skipped when choosing value and unit.
 */
package com.lanlenor.ignis.backend.common.domain.protector_transformation;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TaskValue;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TestAssessment;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.ValueData;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ProtectorDataMapper {

    /**
     * Maps each step in order through the single-step overload; Stream.toList returns an
     * unmodifiable list.
     */
    public List<TaskValue> mapToTaskValue(List<TestStepProtectorData> testSteps) {
        return testSteps.stream()
                        .map(this::mapToTaskValue)
                        .toList();
    }

    /**
     * testValues must not be null, since every helper streams it; a missing ENDE, MIN or MAX
     * record leaves that slot null.
     */
    public TaskValue mapToTaskValue(TestStepProtectorData testStep) {
        return new TaskValue(testStep.testStepIndex(), testStep.name(),
                mapToTestAssessment(testStep.result()),
                getValue(testStep.testValues(), testStep.typeId()),
                getMin(testStep.testValues()), getMax(testStep.testValues()),
                getUnit(testStep.testValues(), testStep.typeId()), getParameters(testStep.testValues()));
    }

    /**
     * Matching is exact and case-sensitive, so null and any other string, such as "erfolgreich",
     * give UNDEFINED.
     */
    private TestAssessment mapToTestAssessment(String testAssessment) {
        if (Objects.isNull(testAssessment)) {
            return TestAssessment.UNDEFINED;
        }

        return switch (testAssessment) {
            case "ERFOLGREICH" -> TestAssessment.PASS;
            case "FEHLERHAFT" -> TestAssessment.FAIL;
            case "ABGEBROCHEN" -> TestAssessment.ABORT;
            case "NA" -> TestAssessment.N_A;
            default -> TestAssessment.UNDEFINED;
        };
    }

    /**
     * For a special type id, a list [ENDE with PARAMETER_HD, ENDE with another type] yields the
     * second record; for any other id the first ENDE record wins.
     */
    private ValueData getValue(List<TestStepValueProtectorData> testValues, String typeId) {
        Predicate<TestStepValueProtectorData> filterSpecialCase = value -> !isSpecialCase(typeId) || !Objects.equals(
                value.testValueType(), "PARAMETER_HD");

        //filter value for END Type
        return testValues.stream()
                         .filter(testStepValueDto -> Objects.equals(testStepValueDto.valueType(), "ENDE"))
                         .filter(filterSpecialCase) //skip the PARAMETER_HD value for special case types
                         .findFirst()
                         .map(this::mapToValue)
                         .orElse(null);
    }

    /**
     * Only the first MIN record counts; none gives null.
     */
    private ValueData getMin(List<TestStepValueProtectorData> testValues) {
        return testValues.stream()
                         .filter(testStepValueDto -> Objects.equals(testStepValueDto.valueType(), "MIN"))
                         .findFirst()
                         .map(this::mapToValue)
                         .orElse(null);
    }

    /**
     * Same as getMin, for MAX records.
     */
    private ValueData getMax(List<TestStepValueProtectorData> testValues) {
        return testValues.stream()
                         .filter(testStepValueDto -> Objects.equals(testStepValueDto.valueType(), "MAX"))
                         .findFirst()
                         .map(this::mapToValue)
                         .orElse(null);
    }

    /**
     * Uses the same two filters as getValue, so the unit comes from the very record whose value
     * was taken.
     */
    private String getUnit(List<TestStepValueProtectorData> testValues, String typeId) {
        Predicate<TestStepValueProtectorData> filterSpecialCase = value -> !isSpecialCase(typeId) || !Objects.equals(
                value.testValueType(), "PARAMETER_HD");

        return testValues.stream()
                .filter(testStepValueDto -> Objects.equals(testStepValueDto.valueType(), "ENDE"))
                .filter(filterSpecialCase)  //skip the PARAMETER_HD value for special case types
                .findFirst()
                .map(TestStepValueProtectorData::unitName)
                .orElse(null);
    }

    /**
     * PARA1 and PARA2 values are joined in list order, so 5 and "x" give "5; x". Entries without a
     * value are left out. With no such entries the result is an empty string.
     */
    private String getParameters(List<TestStepValueProtectorData> testValues) {
        // A record whose dataType is unsupported gets null data and so is also left out here.
        return testValues.stream()
                         .filter(testStepValueDto -> Objects.equals(testStepValueDto.valueType(), "PARA1")
                                 || Objects.equals(testStepValueDto.valueType(), "PARA2"))
                         .map(this::mapToValue)
                         .map(ValueData::value)
                         .filter(Objects::nonNull)
                         .map(Object::toString)
                         .collect(Collectors.joining("; "));
    }

    /**
     * A null dataType makes the switch throw; an unlisted type still returns a ValueData carrying
     * the decimal places, with null data.
     */
    private ValueData mapToValue(TestStepValueProtectorData testStepValueDto) {
        Serializable data = switch (testStepValueDto.dataType()) {
            // The stored double is scaled down by factor, e.g. 1234.0 with factor 100.0 gives
            // 12.34; a null doubleValue or factor throws on unboxing.
            case "DOUBLE" -> testStepValueDto.doubleValue() / testStepValueDto.factor();
            // The remaining cases pass the boxed field through, so a null field gives null data.
            case "LONG" -> testStepValueDto.longValue();
            case "INT" -> testStepValueDto.intValue();
            case "STRING" -> testStepValueDto.stringValue();
            case "BOOL" -> testStepValueDto.boolValue();
            case "BYTE" -> testStepValueDto.byteValue();
            // Bytes of the string in the platform default charset; a null arrayValue throws.
            case "OBJECTARRAY" -> testStepValueDto.arrayValue().getBytes();
            default -> null;
        };

        return new ValueData(data, testStepValueDto.decimalPlaces());
    }

    /**
     * Exact match against five fixed ids; null gives false.
     */
    private boolean isSpecialCase(String typeId) {
        return Objects.equals(typeId, "VERATMUNG_CCBA")
                || Objects.equals(typeId, "VERATMUNG_DRUCKMINDERER")
                || Objects.equals(typeId, "VERATMUNG_MASKE")
                || Objects.equals(typeId, "VERATMUNG_LA")
                || Objects.equals(typeId, "VERATMUNG_PRESSLUFTATMER");
    }

}
