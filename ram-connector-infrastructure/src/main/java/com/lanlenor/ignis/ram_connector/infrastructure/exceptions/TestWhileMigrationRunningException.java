/*
 * Exception that always carries the TEST_COULD_NOT_BE_STARTED_DUE_TO_MIGRATION application error
 * and a null second argument.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class TestWhileMigrationRunningException extends ApplicationException {
    public TestWhileMigrationRunningException() {
        super(ApplicationError.TEST_COULD_NOT_BE_STARTED_DUE_TO_MIGRATION, null);
    }
}
