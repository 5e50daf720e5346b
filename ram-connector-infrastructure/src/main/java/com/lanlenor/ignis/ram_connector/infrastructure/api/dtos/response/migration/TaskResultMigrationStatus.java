/*
 * Pairs one task id with that task result's migration state.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration;

public record TaskResultMigrationStatus(String taskId,
                                        ItemMigrationState state) {
}
