/*
 * Holds one measured test step: index, description, assessment, measured value with minimum and
 * maximum bounds, unit and a parameters string.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TestAssessment;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.ValueData;

public record TaskValueDto(
        Integer testStepIndex,
        String description,
        TestAssessment assessment,
        ValueData value,
        ValueData minValue,
        ValueData maxValue,
        String unit,
        String parameters
) {
}
