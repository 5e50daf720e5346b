/*
 * Holds one batch of equipment strings plus the total equipment count.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.migration;

import java.util.List;

public record EquipmentMigrationBatchDto(
    Long totalEquipment,
    List<String> batch) {
}
