/*
 * Domain error with code 10001 and a fixed description; the caller's cause text is appended to the
 * message.
 */
package com.lanlenor.ignis.backend.common.domain.exceptions;

/**
 * Class which represents an unexpected exception/error.
 */
public class UnexpectedError extends DomainException {

    public static final int ERROR_CODE = 10001;

    public UnexpectedError(final String cause) {
        super(UnexpectedError.ERROR_CODE, "An unexpected error occurred.", cause);
    }
}
