package com.lanlenor.ignis.backend.common.domain.exceptions;

/**
 * Exception which is thrown when an identifier value must be unique.
 */
public class NotUniqueIdentifierException extends DomainException {

    public static final int ERROR_CODE = 10002;

    /**
     * The cause text is appended to the message; a null cause leaves only the code and
     * description.
     */
    public NotUniqueIdentifierException(final String cause) {
        super(NotUniqueIdentifierException.ERROR_CODE,
                "The identifier value already exists. It should be unique.", cause);
    }
}
