/*
 * Record that pairs the equipment and task-result totals with their migrated counts; the boxed
 * Long fields can be null.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.events.migration;

public record MigrationStatus(Long totalNumberOfEquipment,
                              Long numberOfEquipmentMigrated, Long totalNumberOfTaskResults,
                              Long numberOfTaskResultsMigrated) {

}
