/*
 * Names the three states a single migrated item can report.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration;

public enum ItemMigrationState {
    UPLOADED,
    MIGRATED,
    ERROR_DURING_MIGRATION
}
