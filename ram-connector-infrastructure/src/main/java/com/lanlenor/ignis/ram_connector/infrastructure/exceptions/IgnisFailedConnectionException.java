/*
 * Wraps a failed connection to Ignis as code 20017, chaining the cause and adding no cause text.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class IgnisFailedConnectionException extends ApplicationException {
    public IgnisFailedConnectionException(final Throwable cause) {
        super(ApplicationError.IGNIS_FAILED_TO_CONNECT, null, cause);
    }
}
