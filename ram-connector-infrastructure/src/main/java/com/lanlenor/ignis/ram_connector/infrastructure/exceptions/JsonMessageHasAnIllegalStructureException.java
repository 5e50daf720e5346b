/*
 * Unchecked exception outside the ApplicationError catalogue that carries its own code, which the
 * handler returns with status 400.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class JsonMessageHasAnIllegalStructureException extends
        RuntimeException {
    /**
     * Kept apart from the enum's codes, which skip this value.
     */
    public static final int ERROR_CODE = 20019;

    public JsonMessageHasAnIllegalStructureException() {
        super ("JSON message (web service request) has an illegal structure.");
    }
}
