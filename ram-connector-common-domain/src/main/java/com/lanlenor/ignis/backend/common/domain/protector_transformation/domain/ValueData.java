package com.lanlenor.ignis.backend.common.domain.protector_transformation.domain;

import java.io.Serializable;

/**
 * One measured or limit value of a test step with the decimal places it is shown with.
 */
public record ValueData(Serializable value, Integer decimalPlaces) {
}
