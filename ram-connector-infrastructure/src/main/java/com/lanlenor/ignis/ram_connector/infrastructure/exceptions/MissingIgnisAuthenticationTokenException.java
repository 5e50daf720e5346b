/*
 * Reports code 20008 with no cause text, so the message holds only the enum's description.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class MissingIgnisAuthenticationTokenException extends ApplicationException {
    public MissingIgnisAuthenticationTokenException() {
        super(ApplicationError.IGNIS_AUTHENTICATION_TOKEN_NOT_SET, null);
    }
}
