/*
 * Reports a rejected protector type as code 20010, with the caller's text appended as the cause.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class InvalidProtectorTypeException extends ApplicationException {
    public InvalidProtectorTypeException(final String cause) {
        super(ApplicationError.INVALID_PROTECTOR_TYPE, cause);
    }
}
