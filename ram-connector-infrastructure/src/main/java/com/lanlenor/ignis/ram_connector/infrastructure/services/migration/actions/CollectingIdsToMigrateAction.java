/*
 * Starts a migration run: resets the repository, asks the protector service for every equipment id
 * and then every task result id, and saves both lists. It then publishes a status update and sends
 * START_COLLECTING. Each fetch is returned as an Either, with the id list on the left and an
 * ApiError on the right. Any failure goes straight to error state, and nothing is saved for that
 * run. Task result ids are fetched only after equipment ids succeed.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;

import io.jbock.util.Either;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.statemachine.StateContext;
import org.springframework.stereotype.Service;

@Service
public class CollectingIdsToMigrateAction extends BaseAction {

    private static final Logger logger = LoggerFactory.getLogger(CollectingIdsToMigrateAction.class);
    private final ProtectorHttpRequestService httpRequestService;

    public CollectingIdsToMigrateAction(final DataMigrationRepository dataMigrationRepository,
            final ProtectorHttpRequestService httpRequestService,
            final ApplicationContext applicationContext,
            final MigrationLogger log) {
        // Uses the constructor that keeps the ApplicationContext, which publishStatusUpdated below
        // requires.
        super(dataMigrationRepository, applicationContext, log);
        this.httpRequestService = httpRequestService;
    }

    @Override
    public void executeAction(final StateContext<MigrationState, MigrationEvent> stateContext) {
        log.info("Collecting ids");
        // Runs before any fetch, so the repository is reset even when collection then fails.
        dataMigrationRepository.init();

        Either<List<String>, ApiError> equipmentIds = collectEquipment();

        if (equipmentIds.isRight()) {
            log.info("Failed to collect ids. Go to error state");
            // getRight yields an Optional. When no error body is present, GENERIC_UNKNOWN_ERROR is
            // stored instead, so ErrorAction always receives an ApiError.
            toErrorState(equipmentIds.getRight().orElse(ApiError.GENERIC_UNKNOWN_ERROR));
            return;
        }

        Either<List<String>, ApiError> taskResultsIds = collectTaskResult();
        if (taskResultsIds.isRight()) {
            log.info("Failed to collect ids. Go to error state");
            toErrorState(taskResultsIds.getRight().orElse(ApiError.GENERIC_UNKNOWN_ERROR));
            return;
        }

        // Both Eithers are known to be left at this point. The empty-list fallback only protects
        // against an absent value.
        List<String> equipmentIDs = equipmentIds.getLeft().orElse(Collections.emptyList());
        List<String> taskResultsIDs = taskResultsIds.getLeft().orElse(Collections.emptyList());

        dataMigrationRepository.saveEquipmentIds(equipmentIDs);
        dataMigrationRepository.saveTaskResultsIds(taskResultsIDs);

        // With "{%s}" the count is printed in braces, for example "Count of equipment to migrate:
        // {12}".
        logger.info("Count of equipment to migrate: {%s}".formatted(equipmentIDs.size()));
        logger.info("Count of task results to migrate: {%s}".formatted(taskResultsIDs.size()));

        // Published after both lists are saved, so the totals reflect this run, for example 12
        // equipment and 40 task results with nothing yet migrated.
        publishStatusUpdated();
        sendEvent(MigrationEvent.START_COLLECTING);
    }

    private Either<List<String>, ApiError> collectEquipment() {
        ComposedResponse<String> result = httpRequestService.getAllEquipmentIds();

        // A failed response is returned as its error body, and its ids are never read.
        if (!result.isSuccessful()) {
            return Either.right(result.getErrorBody());
        }

        List<String> equipmentIds = result.getBodyAsList();
        log.info("Collected no of equipment ids: {%s}".formatted(equipmentIds.size()));

        return Either.left(equipmentIds);
    }

    private Either<List<String>, ApiError> collectTaskResult() {

        ComposedResponse<String> result = httpRequestService.getAllTaskResultIds();

        if (!result.isSuccessful()) {
            return Either.right(result.getErrorBody());
        }

        List<String> taskResultsIds = result.getBodyAsList();
        log.info("Collected no of task result ids: {%s}".formatted(taskResultsIds.size()));

        return Either.left(taskResultsIds);
    }
}
