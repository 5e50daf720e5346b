/*
 * Holds the migration service paths. The templates take the base route and a migration id through
 * String.formatted, so formatting MIGRATION_STATUS_EQUIPMENT with id 7 gives
 * /protector-migration/api/v1/migrations/7/equipment.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Routes {
    public static final String MIGRATION_BASE_ROUTE = "/protector-migration/api/v1/migrations";
    public static final String MIGRATE_EQUIPMENT = "%s/%s/equipment-batch";
    public static final String MIGRATE_TASK_RESULTS = "%s/%s/task-results-batch";
    public static final String MIGRATION_STATUS_EQUIPMENT = "%s/%s/equipment";
    public static final String MIGRATION_STATUS_TASK_RESULTS = "%s/%s/task-results";
}
