package com.lanlenor.ignis.backend.common.domain.exceptions;

/**
 * Exception which is thrown when a mandatory field is missing.
 */
public class MandatoryIdentifierException extends DomainException {

    public static final int ERROR_CODE = 10003;

    /**
     * No cause is passed, so the message ends after the description.
     */
    public MandatoryIdentifierException() {
        super(MandatoryIdentifierException.ERROR_CODE, "The identifier field is mandatory", null);
    }
}
