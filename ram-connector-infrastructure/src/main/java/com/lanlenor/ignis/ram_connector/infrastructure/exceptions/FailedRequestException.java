/*
 * Unchecked exception carrying either a caller's message or, by default, the generic
 * unexpected-error text that BaseExceptionHandler returns.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class FailedRequestException extends RuntimeException {
    public FailedRequestException(final String message) {
        super(message);
    }

    public FailedRequestException() {
        super("An unexpected error occurred.");
    }
}
