/*
 * Reports code 20006, appending the caller's cause text to the description.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class ProtectorSoftwareException extends ApplicationException {
    public ProtectorSoftwareException(final String cause) {
        super(ApplicationError.PROTECTOR_SOFTWARE_ERROR, cause);
    }
}
