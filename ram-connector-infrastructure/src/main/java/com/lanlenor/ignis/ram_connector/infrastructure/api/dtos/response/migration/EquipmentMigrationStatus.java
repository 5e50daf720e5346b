/*
 * Pairs one equipment id with that item's migration state.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration;

public record EquipmentMigrationStatus(String equipmentId,
                                       ItemMigrationState state) {
}
