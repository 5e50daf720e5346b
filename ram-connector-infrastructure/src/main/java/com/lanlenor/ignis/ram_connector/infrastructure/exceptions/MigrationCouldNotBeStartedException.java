/*
 * Reports code 20025 with no cause text, so the message is only the bracketed code and
 * description.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class MigrationCouldNotBeStartedException extends ApplicationException {
    public MigrationCouldNotBeStartedException() {
        super(ApplicationError.MIGRATION_COULD_NOT_BE_STARTED , null);
    }
}
