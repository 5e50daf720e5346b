/*
 * Lists the states a whole migration can report through MigrationDto; the enum itself enforces no
 * order between them.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration;

public enum CloudMigrationState {
    NOT_STARTED,
    MIGRATING_EQUIPMENT,
    CHECKING_EQUIPMENT_MIGRATION_COMPLETION,
    MIGRATING_TASK_RESULTS,
    CHECKING_TASK_RESULTS_MIGRATION_COMPLETION,
    COLLECTING_MIGRATION_RESULTS,
    COMPLETED_WITH_SUCCESS,
    COMPLETED_WITH_ERROR,
    CANCELED
}
