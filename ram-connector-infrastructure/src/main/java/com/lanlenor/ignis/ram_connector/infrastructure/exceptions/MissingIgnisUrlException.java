/*
 * Reports code 20007, appending the caller's cause text; the response handler returns it with
 * status 400.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class MissingIgnisUrlException extends ApplicationException {
    public MissingIgnisUrlException(final String cause) {
        super(ApplicationError.IGNIS_URL_NOT_SET, cause);
    }

}
