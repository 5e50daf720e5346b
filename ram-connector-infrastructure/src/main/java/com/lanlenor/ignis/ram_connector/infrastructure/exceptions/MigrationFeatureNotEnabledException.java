/*
 * Reports code 20024; the response handler replies 403 for this type instead of the usual 400.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class MigrationFeatureNotEnabledException extends ApplicationException {
    public MigrationFeatureNotEnabledException() {
        super(ApplicationError.PROTECTOR_MIGRATION_FORBIDDEN, null);
    }
}
