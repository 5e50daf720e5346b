package com.lanlenor.ignis.backend.common.domain.protector_transformation.domain;

/**
 * Outcome of one test step, mapped from the protector's German step result.
 */
public enum TestAssessment {
    PASS,
    FAIL,
    ABORT,
    N_A,
    UNDEFINED
}
