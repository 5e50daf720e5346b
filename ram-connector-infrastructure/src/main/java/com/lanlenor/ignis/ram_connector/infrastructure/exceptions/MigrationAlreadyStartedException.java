/*
 * Reports code 20023, appending the caller's cause text to the fixed description.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class MigrationAlreadyStartedException extends ApplicationException {
    public MigrationAlreadyStartedException(final String cause) {
        super(ApplicationError.MIGRATION_ALREADY_STARTED , cause);
    }
}
