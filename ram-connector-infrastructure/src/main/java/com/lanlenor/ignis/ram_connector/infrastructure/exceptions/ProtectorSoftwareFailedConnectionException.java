/*
 * Wraps a failed connection to the protector software as code 20003, appending the message as
 * cause text and chaining the throwable.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class ProtectorSoftwareFailedConnectionException extends ApplicationException {

    public ProtectorSoftwareFailedConnectionException(final String message, final Throwable cause) {
        super(ApplicationError.PROTECTOR_SOFTWARE_FAILED_TO_CONNECT, message, cause);
    }
}
