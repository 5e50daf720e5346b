/*
 * Restores a migration's progress from the remote services: it resets local migration data, asks
 * the migrator which equipment and task results are already migrated, asks the protector software
 * for every id, and stores only the ids still missing. Control runs from executeAction through
 * restoreMigration, which calls the equipment lookup and then the task-result lookup, then picks
 * one next event or ends the machine. A failed lookup marks the migration finished and goes to the
 * finish state on a 404, or to the error state otherwise. The migrator status calls share one
 * retry policy in retryOf, which waits 10 seconds between tries.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.EquipmentMigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.ItemMigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.TaskResultMigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator.MigratorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.Retryable;

import io.jbock.util.Either;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.statemachine.StateContext;
import org.springframework.stereotype.Service;

@Service
public class RestoreMigrationAction extends BaseAction {

    private final MigratorHttpRequestService migratorHttpRequestService;
    private final ProtectorHttpRequestService protectorHttpRequestService;

    public RestoreMigrationAction(final DataMigrationRepository dataMigrationRepository,
                                  final MigratorHttpRequestService migratorHttpRequestService,
                                  final ProtectorHttpRequestService protectorHttpRequestService,
                                  final ApplicationContext applicationContext,
                                  final MigrationLogger log) {
        super(dataMigrationRepository, applicationContext, log);
        this.migratorHttpRequestService = migratorHttpRequestService;
        this.protectorHttpRequestService = protectorHttpRequestService;
    }

    /**
     * Entry point called by the state machine; the state context is not read, all input comes from
     * the repository and the two HTTP services.
     */
    @Override
    public void executeAction(final StateContext<MigrationState, MigrationEvent> stateContext) {
        log.info("Restore migration action");
        restoreMigration();
    }

    private void restoreMigration() {
        // The reset must come before the lookups: each lookup writes its own total through
        // updateMigrationStats and reads the other total back from the repository, so the
        // equipment lookup sees the task-result total as left by init, and the task-result lookup
        // then sees the equipment total that was just stored.
        dataMigrationRepository.init(); //reset data
        Either<RestoringData, ErrorData> equipmentToMigrateResponse = getEquipmentToMigrate();
        // In this Either the right side carries the error, so isRight means the lookup failed.
        if (equipmentToMigrateResponse.isRight()) {
            equipmentToMigrateResponse.getRight()
                .ifPresent(
                    (errorData) -> log.error("Failed to collect equipment ids. Cause: %s.".formatted(errorData.error()))
                );
            dataMigrationRepository.saveMigrationFinished();
            // If the right side were somehow empty, ErrorData.DEFAULT carries a 500, which sends
            // the machine to the error state rather than to finish.
            transitionToEndState(
                equipmentToMigrateResponse.getRight().orElse(ErrorData.DEFAULT)
            );
            return;
        }

        // Runs only after the equipment lookup succeeded, so a failed equipment lookup never
        // triggers the task-result requests.
        Either<RestoringData, ErrorData> taskResultsToMigrateResponse = getTaskResultToMigrate();
        if (taskResultsToMigrateResponse.isRight()) {
            taskResultsToMigrateResponse.getRight()
                .ifPresent(
                    (errorData) -> log.error("Failed to collect task results ids. Cause: %s.".formatted(errorData.error()))
                );
            dataMigrationRepository.saveMigrationFinished();
            transitionToEndState(taskResultsToMigrateResponse.getRight().orElse(ErrorData.DEFAULT));
            return;
        }

        RestoringData equipmentToMigrate = equipmentToMigrateResponse.getLeft()
            .orElse(RestoringData.EMPTY);
        RestoringData taskResultsToMigrate = taskResultsToMigrateResponse.getLeft()
            .orElse(RestoringData.EMPTY);

        // An equipment result equal to EMPTY carries EMPTY_MIGRATION_ID, so the id is taken from
        // the task-result result, which always carries the real id from getMigrationId.
        String migrationId = equipmentToMigrate.isEmpty() ? taskResultsToMigrate.migrationId() : equipmentToMigrate.migrationId();
        // Stores the chosen id in the extended state under MIGRATION_ID_HEADER before any of the
        // branches below send their event.
        addExtendedStateVariable(Map.of(MIGRATION_ID_HEADER, migrationId));

        // Exactly one of three outcomes is taken: ids remain to upload, uploads exist but their
        // result is pending, or all equipment is done and only task results decide.
        if (!equipmentToMigrate.ids().isEmpty()) {
            //we have equipment ids to migrate: save equipment ids and task results to migrate. Move to equipment collection action
            dataMigrationRepository.saveEquipmentIds(equipmentToMigrate.ids());
            // Task-result ids are saved here too, so they are already stored when the flow reaches
            // the task-result actions after equipment.
            dataMigrationRepository.saveTaskResultsIds(taskResultsToMigrate.ids());
            publishRestoreStatusUpdated();
            sendEvent(MigrationEvent.RESTORE_EQUIPMENT_COLLECTED);
        } else if (equipmentToMigrate.isWaitResult()) {
            //equipment are uploaded but migration result is still not finished: wait for equipment migration result
            log.info("Waiting for equipment migration result");
            // No equipment ids are saved in this branch because the equipment list is empty; only
            // task results still need storing.
            dataMigrationRepository.saveTaskResultsIds(taskResultsToMigrate.ids());
            publishRestoreStatusUpdated();
            sendEvent(MigrationEvent.WAITING_FOR_EQUIPMENT_MIGRATED);
        } else {
            //equipment are migrated and result is finished: check if there are some task results to migrate
            log.info("No equipment to migrate. Checking task results");
            if (taskResultsToMigrate.ids().isEmpty()) {
                //we don't have any task result to migrate: finish migration
                log.info("No task results to migrate. Go to next state");
                // Ends the migration without saving ids or publishing a restore status.
                toFinishState();
            } else {
                //we have task results data: save to db and move to collect task results action
                dataMigrationRepository.saveTaskResultsIds(taskResultsToMigrate.ids());
                publishRestoreStatusUpdated();
                sendEvent(MigrationEvent.RESTORE_TASK_RESULTS_COLLECTED);
            }
        }

    }

    /**
     * Returns left with the ids still missing, left with the wait flag, left EMPTY when everything
     * is migrated and finished, or right with the HTTP code and error body. Example: protector ids
     * [A, B, C] and migrator statuses for A and B give RestoringData(id, [C]).
     */
    private Either<RestoringData, ErrorData> getEquipmentToMigrate() {
        String migrationId = getMigrationId();
        //send request to migrator to check equipment migration status: response with just already migrated equipment id
        ComposedResponse<EquipmentMigrationStatus> response =
            retryOf(() -> migratorHttpRequestService.getEquipmentMigrationStatus(migrationId));
        // Reached after the retry policy has given up or stopped on a 4xx; a 404 here later leads
        // to the finish state instead of the error state.
        if (!response.isSuccessful()) {
            log.error("Error while getting equipment migration status. Cause: %s.".formatted(response));
            return Either.right(new ErrorData(
                response.getCode(),
                response.getErrorBody()
            ));
        }
        List<EquipmentMigrationStatus> alreadyMigratedEquipment = response.getBodyAsList();
        //go to protector software and get all equipment
        ComposedResponse<String> protectorEquipmentResponse = protectorHttpRequestService.getAllEquipmentIds();
        if (!protectorEquipmentResponse.isSuccessful()) {
            log.error("Error while getting equipment from protector software. Cause: %s.".formatted(protectorEquipmentResponse));
            return Either.right(new ErrorData(
                protectorEquipmentResponse.getCode(),
                protectorEquipmentResponse.getErrorBody()
            ));
        }

        List<String> protectorEquipment = protectorEquipmentResponse.getBodyAsList();
        //find all equipment ids which are not migrated yet
        List<String> equipment = protectorEquipment
            .stream()
            .filter(equipmentId -> alreadyMigratedEquipment
                .stream()
                .noneMatch(item -> item.equipmentId().equals(equipmentId))
            ).toList();

        // The equipment total recorded is the full protector count, not the number still missing;
        // the task-result total is kept as currently stored.
        dataMigrationRepository.updateMigrationStats(Long.valueOf(protectorEquipment.size()),
            dataMigrationRepository.getTotalCountOfTaskResults());

        if (!equipment.isEmpty()) { //we have some equipment to migrate: return left (full equipment ids list to migrate, without already migrated equipment)
            log.info("Equipment to migrate: {%s}".formatted(equipment.size()));
            return Either.left(new RestoringData(migrationId, equipment));
        }
        // With nothing left to upload, any status still UPLOADED means the migrator has not
        // finished, so the caller must wait instead of moving on.
        if (!areEquipmentMigrated(alreadyMigratedEquipment)) {
            return Either.left(new RestoringData(migrationId, true));
        }

        // EMPTY drops the migration id; restoreMigration compensates by reading the id from the
        // task-result result.
        return Either.left(RestoringData.EMPTY);
    }

    /**
     * Unlike the equipment lookup this always returns left with the real migration id on success,
     * even when the list of missing task-result ids is empty.
     */
    private Either<RestoringData, ErrorData> getTaskResultToMigrate() {
        String migrationId = getMigrationId();
        //send request to migrator to check task results migration status: response with just already migrated task result id
        ComposedResponse<TaskResultMigrationStatus> response =
            retryOf(() -> migratorHttpRequestService.getTaskResultMigrationStatus(migrationId));
        if (!response.isSuccessful()) {
            log.error("Error while getting task result migration status. Cause: %s.".formatted(response));
            return Either.right(new ErrorData(
                response.getCode(),
                response.getErrorBody()
            ));
        }
        List<TaskResultMigrationStatus> alreadyMigratedTaskResult = response.getBodyAsList();
        //go to protector software and get all task results
        ComposedResponse<String> protectorTaskResultResponse = protectorHttpRequestService.getAllTaskResultIds();
        if (!protectorTaskResultResponse.isSuccessful()) {
            log.error("Error while getting task result from protector software. Cause: %s.".formatted(protectorTaskResultResponse));
            return Either.right(new ErrorData(
                protectorTaskResultResponse.getCode(),
                protectorTaskResultResponse.getErrorBody()
            ));
        }
        List<String> protectorTaskResult = protectorTaskResultResponse.getBodyAsList();
        //find all task result ids which are not migrated yet
        List<String> taskResults = protectorTaskResult
            .stream()
            .filter(taskResultId -> alreadyMigratedTaskResult
                .stream()
                .noneMatch(taskResult -> taskResult.taskId().equals(taskResultId))
            ).toList();

        // Keeps the equipment total just written by the equipment lookup and records the full
        // protector task-result count.
        dataMigrationRepository.updateMigrationStats(dataMigrationRepository.getTotalCountOfEquipment(),
            Long.valueOf(protectorTaskResult.size()));

        log.info("Task results to migrate: {%s}".formatted(taskResults.size()));
        return Either.left(new RestoringData(migrationId, taskResults));
    }

    /**
     * Shared policy for the migrator status calls: success is isSuccessful, a 4xx response stops
     * retrying at once, tries are 10 seconds apart with 10 retries configured, and the last
     * response is returned whether or not it succeeded.
     */
    private <T> ComposedResponse<T> retryOf(Supplier<ComposedResponse<T>> action) {
        return Retryable.of(action)
            .successIs(ComposedResponse::isSuccessful)
            .stopWhen(r -> HttpStatusCode.valueOf(r.getCode()).is4xxClientError())
            .every(Duration.of(10L, ChronoUnit.SECONDS))
            .retries(10).verbose(false)
            .executeWithRetries();
    }

    /**
     * Example: ErrorData(404, e) goes to the finish state, while ErrorData.DEFAULT with 500 goes
     * to the error state with GENERIC_UNKNOWN_ERROR.
     */
    private void transitionToEndState(final ErrorData errorData) {
        if (errorData.httpCode() == HttpStatus.NOT_FOUND.value()) {
            toFinishState();
        } else {
            toErrorState(errorData.error());
        }
    }

    /**
     * isWaitResult is true only through the two-argument constructor taking a boolean; that
     * constructor always stores an empty id list.
     */
    private record RestoringData(String migrationId, List<String> ids, boolean isWaitResult) {

        public RestoringData(final String migrationId, final List<String> ids) {
            this(migrationId, ids, false);
        }

        public RestoringData(final String migrationId, final boolean isWaitResult) {
            this(migrationId, Collections.emptyList(), isWaitResult);
        }

        public static RestoringData EMPTY = new RestoringData(EMPTY_MIGRATION_ID, Collections.emptyList());

        /**
         * Uses record equality over all three components, so any value with EMPTY_MIGRATION_ID, an
         * empty list and a false flag counts as empty, not just the EMPTY instance itself.
         */
        public boolean isEmpty() {
            return Objects.equals(this, EMPTY);
        }
    }

    private record ErrorData(Integer httpCode, ApiError error) {

        public static ErrorData DEFAULT = new ErrorData(
            HttpStatus.INTERNAL_SERVER_ERROR.value(),
            ApiError.GENERIC_UNKNOWN_ERROR
        );

    }

    /**
     * True when no status is UPLOADED, including for an empty list, so no statuses at all counts
     * as fully migrated.
     */
    private boolean areEquipmentMigrated(List<EquipmentMigrationStatus> equipment) {
        return equipment.stream().noneMatch(item -> item.state() == ItemMigrationState.UPLOADED);
    }

}
