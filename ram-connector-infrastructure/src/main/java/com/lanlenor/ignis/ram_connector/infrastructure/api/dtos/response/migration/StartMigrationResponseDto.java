/*
 * Wraps a single migration id string in a response record.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration;

public record StartMigrationResponseDto(String migrationId) {
}
