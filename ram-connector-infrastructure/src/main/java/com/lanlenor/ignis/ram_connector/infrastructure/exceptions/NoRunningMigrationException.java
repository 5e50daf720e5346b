/*
 * Reports code 20021 with no cause; the response handler returns 400.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class NoRunningMigrationException extends ApplicationException {
    public NoRunningMigrationException() {
        super(ApplicationError.CANCEL_OF_MIGRATION_ERROR, null);
    }
}
