package com.lanlenor.ignis.backend.common.domain.protector_transformation.domain;

/**
 * The result of one test step: its assessment, the end value with its limits and unit, and the
 * step parameters.
 */
public record TaskValue(Integer testStepIndex,
                        String description,
                        TestAssessment assessment,
                        ValueData value,
                        ValueData minValue,
                        ValueData maxValue,
                        String unit,
                        String parameters) {
}
