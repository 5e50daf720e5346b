/*
 * Reuses the general backend-unavailable code 20012, with a fixed cause text that names the
 * migration service.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions;

public class MigrationServiceUnavailableException extends ApplicationException {
    public MigrationServiceUnavailableException() {
        super(ApplicationError.BACKEND_UNAVAILABLE_EXCEPTION, "Migration service is unavailable.");
    }
}
