/*
 * Unchecked exception whose message is an ApplicationError's text plus an optional cause; only the
 * numeric code is kept as a field, for the handlers to return.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

import lombok.Getter;

public class ApplicationException extends RuntimeException {
    @Getter
    private final int code;

    public ApplicationException(final ApplicationError error, final String cause) {
        // A null cause adds nothing; cause "x" appends " The cause is: x" after the bracketed code
        // and description.
        super(error.toString() + (cause == null ? "" : " The cause is: " + cause));
        this.code = error.getCode();
    }

    public ApplicationException(final ApplicationError error, final String cause, final Throwable throwable) {
        super(error.toString() + (cause == null ? "" : " The cause is: " + cause), throwable);
        this.code = error.getCode();
    }
}
