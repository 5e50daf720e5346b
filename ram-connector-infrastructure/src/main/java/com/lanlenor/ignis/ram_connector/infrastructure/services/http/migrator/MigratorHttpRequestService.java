/*
 * Declares the migration HTTP operations: upload equipment and task-result batches to a migration,
 * read the status of each batch kind, start a migration and list migrations. Every call returns a
 * ComposedResponse that wraps the parsed body or an error. The base URL and Authorization token
 * helpers come from BaseIgnisHttpService.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.migration.EquipmentMigrationBatchDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.migration.TaskResultMigrationBatchDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.EquipmentMigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.MigrationDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.StartMigrationResponseDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.TaskResultMigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.BaseIgnisHttpService;

public interface MigratorHttpRequestService extends BaseIgnisHttpService {

    /**
     * The migrationId becomes a path segment of the request URL, and the reply to an equipment
     * batch is parsed as a StartMigrationResponseDto.
     */
    ComposedResponse<StartMigrationResponseDto> uploadEquipmentBatch(String migrationId, EquipmentMigrationBatchDto batch);

    ComposedResponse<Void> uploadTaskResultBatch(String migrationId, TaskResultMigrationBatchDto batch);

    ComposedResponse<EquipmentMigrationStatus> getEquipmentMigrationStatus(String migrationId);

    ComposedResponse<TaskResultMigrationStatus> getTaskResultMigrationStatus(String migrationId);

    ComposedResponse<Void> startMigration();

    ComposedResponse<MigrationDto> getAllMigrations();
}
