/*
 * Uploads one batch of task-result details to the migrator per run of the action. Each run reads
 * the next batch of details from the repository, wraps it with the overall task-result total and
 * sends it under the migration id held in the extended state. A successful upload publishes a
 * status update and sends TASK_RESULTS_UPLOADED, an empty batch goes to the finish state, and a
 * failure goes to the error state with the returned ApiError. The upload retries every 10 seconds
 * until success, a 4xx, or a cancelled migration.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.migration.TaskResultMigrationBatchDto;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator.MigratorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.Retryable;

import io.jbock.util.Either;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatusCode;
import org.springframework.statemachine.StateContext;
import org.springframework.stereotype.Service;

@Service
public class UploadingTaskResultAction extends BaseAction {
    private final MigratorHttpRequestService migratorHttpRequestService;

    public UploadingTaskResultAction(final DataMigrationRepository dataMigrationRepository,
                                     final MigratorHttpRequestService migratorHttpRequestService,
                                     final ApplicationContext applicationContext,
                                     final MigrationLogger log) {
        super(dataMigrationRepository, applicationContext, log);
        this.migratorHttpRequestService = migratorHttpRequestService;
    }

    @Override
    public void executeAction(StateContext<MigrationState, MigrationEvent> stateContext) {
        // Unlike the equipment action, the details are sent as read from the repository with no
        // mapping step.
        List<String> taskDetails = dataMigrationRepository.getBatchTaskDetails();
        // An empty batch means every task result has been sent, so the whole migration finishes
        // here.
        if (taskDetails.isEmpty()) {
            log.info("No task details to upload. Finish migration action");
            toFinishState();
        } else {
            log.info("Uploading task details and collecting next batch of task details");
            // The total is the overall task-result count from the repository, repeated unchanged
            // with each batch.
            TaskResultMigrationBatchDto data =
                new TaskResultMigrationBatchDto(dataMigrationRepository.getTotalCountOfTaskResults(), taskDetails);

            // The boolean in the left side carries no information; only which side is present
            // decides the next step.
            uploadTaskResultBatch(getMigrationId(), data)
                .ifLeftOrElse(response -> {
                        publishStatusUpdated();
                        sendEvent(MigrationEvent.TASK_RESULTS_UPLOADED);
                    },
                    error -> {
                        log.error("Failed to upload task results. Cause: %s. Go to error state".formatted(error));
                        toErrorState(error);
                    });
        }
    }

    /**
     * Left true on a successful response, otherwise right with the last response's error body. The
     * retry loop stops on any 4xx or once the repository reports the migration cancelled, and the
     * continueWhen predicate is true for service-unavailable responses, logging each one.
     */
    private Either<Boolean, ApiError> uploadTaskResultBatch(String migrationId, TaskResultMigrationBatchDto data) {
        ComposedResponse<Void> response = Retryable.of(() -> migratorHttpRequestService.uploadTaskResultBatch(migrationId, data))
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

        // Any successful status counts here, unlike the equipment upload, which also checks for
        // 201.
        if (response.isSuccessful()) {
            return Either.left(true);
        }
        return Either.right(response.getErrorBody());
    }

}
