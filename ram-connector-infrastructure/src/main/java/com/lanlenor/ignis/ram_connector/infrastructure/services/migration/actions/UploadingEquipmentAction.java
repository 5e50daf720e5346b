/*
 * Uploads one batch of equipment details to the migrator per run of the action. Each run reads the
 * next batch from the repository, maps every entry to JSON through the mapper, wraps the list with
 * the overall equipment total and sends it under the migration id from the extended state. A
 * successful upload publishes a status update and sends EQUIPMENT_UPLOADED; an empty batch sends
 * WAITING_FOR_EQUIPMENT_MIGRATED; a failure moves the machine to the error state with the returned
 * ApiError. The upload retries every 10 seconds until success, a 4xx, or a cancelled migration.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.migration.EquipmentMigrationBatchDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.StartMigrationResponseDto;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator.MigratorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.mappers.EquipmentMigrationMapper;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.Retryable;

import io.jbock.util.Either;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.statemachine.StateContext;
import org.springframework.stereotype.Service;

@Service
public class UploadingEquipmentAction extends BaseAction {

    private final MigratorHttpRequestService migratorHttpRequestService;
    private final EquipmentMigrationMapper equipmentMigrationMapper;

    public UploadingEquipmentAction(final DataMigrationRepository dataMigrationRepository,
                                    final MigratorHttpRequestService migratorHttpRequestService,
                                    final ApplicationContext applicationContext,
                                    final MigrationLogger log,
                                    final EquipmentMigrationMapper equipmentMigrationMapper) {
        super(dataMigrationRepository, applicationContext, log);
        this.migratorHttpRequestService = migratorHttpRequestService;
        this.equipmentMigrationMapper = equipmentMigrationMapper;
    }

    /**
     * The state context is not read; the batch, totals and migration id all come from the
     * repository and the base class.
     */
    @Override
    public void executeAction(StateContext<MigrationState, MigrationEvent> stateContext) {
        List<String> equipmentDetails = dataMigrationRepository.getBatchEquipmentDetails()
            .stream()
            .map(equipmentMigrationMapper::mapToJsonWithUpdatedDates)
            .toList();

        // An empty batch means no equipment details remain, so the action stops uploading and
        // moves on to waiting for the migrator's equipment result.
        if (equipmentDetails.isEmpty()) {
            log.info("No equipment details to upload. Go to task results collection action");
            sendEvent(MigrationEvent.WAITING_FOR_EQUIPMENT_MIGRATED);
        } else {
            log.info("Uploading equipment details and collecting next batch of equipment details");
            // The DTO carries the overall equipment total from the repository, not the size of
            // this batch, so the migrator receives the same total with every batch.
            EquipmentMigrationBatchDto data =
                new EquipmentMigrationBatchDto(dataMigrationRepository.getTotalCountOfEquipment(), equipmentDetails);

            String existingMigrationId = getMigrationId();
            uploadEquipmentBatch(existingMigrationId, data)
                .ifLeftOrElse(response -> {
                        publishStatusUpdated();
                        sendEvent(MigrationEvent.EQUIPMENT_UPLOADED);
                    },
                    error -> {
                        log.error("Failed to upload equipment batch. Cause %s. Go to error state.".formatted(error));
                        toErrorState(error);
                    });
        }
    }

    /**
     * Returns left with a migration id or right with an ApiError. Retries run every 10 seconds,
     * stop on any 4xx or once the repository reports the migration cancelled, and the continueWhen
     * predicate is true for service-unavailable responses, logging each one.
     */
    private Either<String, ApiError> uploadEquipmentBatch(String migrationId, EquipmentMigrationBatchDto data) {
        ComposedResponse<StartMigrationResponseDto> response = Retryable.of(() -> migratorHttpRequestService.uploadEquipmentBatch(migrationId, data))
            .successIs(ComposedResponse::isSuccessful)
            .stopWhen(r -> HttpStatusCode.valueOf(r.getCode()).is4xxClientError() || dataMigrationRepository.isMigrationCanceled())
            .continueWhen(r -> {
                boolean isServiceUnavailable = r.isServiceUnavailable();
                if (isServiceUnavailable) {
                    log.info("Retrying due to service unavailable. Response: {%s}".formatted(r.getCode()));
                }
                return isServiceUnavailable;
            })
            .every(Duration.of(10L, ChronoUnit.SECONDS))
            .execute();

        // A 201 must carry a body with the migration id; a missing body becomes an ApiError whose
        // HTTP code is 404.
        if (response.isSuccessful() && response.getCode() == HttpStatus.CREATED.value()) {
            StartMigrationResponseDto responseDto = response.getBody();
            if (Objects.isNull(responseDto)) {
                log.error("Migration id is missing in response. Migration failed.");
                return Either.right(new ApiError(0, HttpStatus.NOT_FOUND.value(),
                    "Migration id is missing in response. Migration failed."));
            }
            return Either.left(responseDto.migrationId());
        } else if (response.isSuccessful()) { // successful, but not 201: keep the existing migration id
            return Either.left(migrationId);
        } else {
            // Also reached when the retry loop stopped on a 4xx or a cancellation, so the last
            // response's error body is returned.
            return Either.right(response.getErrorBody());
        }
    }

}
