/*
 * Holds one batch of task result strings plus the total task result count.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.migration;

import java.util.List;

public record TaskResultMigrationBatchDto(
    Long totalTaskResults,
    List<String> batch) {
}
