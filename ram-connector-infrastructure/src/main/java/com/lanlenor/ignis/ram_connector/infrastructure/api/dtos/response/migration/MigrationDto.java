/*
 * Reports a migration's id and its current CloudMigrationState; the Schema annotations supply the
 * example and description shown in generated OpenAPI docs.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration;

import io.swagger.v3.oas.annotations.media.Schema;

public record MigrationDto(@Schema(
    example = "200fc304-1297-11ef-9262-0242ac120002",
    description = "The id of the migration."
) String migrationId,
                           @Schema(
    example = "NOT_STARTED",
    description = "The state of the migration."
) CloudMigrationState state) {
}
