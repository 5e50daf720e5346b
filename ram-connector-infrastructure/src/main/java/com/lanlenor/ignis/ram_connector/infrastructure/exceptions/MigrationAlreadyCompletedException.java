/*
 * Reports code 20026 with no cause text, so the message is just the enum's bracketed description.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class MigrationAlreadyCompletedException extends ApplicationException {

    public MigrationAlreadyCompletedException() {
        super(ApplicationError.MIGRATION_ALREADY_COMPLETED, null);
    }
}
