/*
 * Coordinates starting, cancelling and restoring a data migration. It combines a local running
 * flag from the repository, calls to the remote migrator service, and a shared state machine that
 * is driven by START or RESTORE events. Each failure to start publishes an application event and
 * then throws a specific exception. The migration id is stored in the state machine's extended
 * variables before the event is sent.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service;

import com.lanlenor.ignis.backend.ram_connector.api.model.MigrationIdDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.CloudMigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.MigrationDto;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationAlreadyCompletedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationAlreadyRunningEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationCanceledEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFailedToStart;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationStartedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.MigrationAlreadyCompletedException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.MigrationAlreadyStartedException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.MigrationCouldNotBeStartedException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.MigrationFeatureNotEnabledException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.MigrationServiceUnavailableException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.NoRunningMigrationException;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator.MigratorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.BaseAction;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.statemachine.StateMachine;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@RequiredArgsConstructor
@Service
@Slf4j
public class MigrationService {

    /**
     * Error codes read from the body of a bad-request response from the migrator service.
     */
    private static final int MIGRATION_ALREADY_IN_PROGRESS_ERROR_CODE = 15004;
    private static final int MIGRATION_ALREADY_COMPLETED_ERROR_CODE = 15006;
    /**
     * Shared by startMigration and restoreMigration, so both work on the same machine instance.
     */
    private final StateMachine<MigrationState, MigrationEvent> stateMachine;
    private final DataMigrationRepository dataMigrationRepository;
    private final MigratorHttpRequestService migratorHttpRequestService;
    private final ApplicationContext applicationContext;

    /**
     * The local check runs first, so no remote call is made while this instance already has a
     * migration. The state machine starts only after every error check on the response has passed.
     */
    public MigrationIdDto startMigration() {
        checkIfRamConnectorMigrationIsRunning();
        log.info("Starting migration");
        final ComposedResponse<Void> startMigrationResponse = migratorHttpRequestService.startMigration();
        checkStartMigrationError(startMigrationResponse);
        // The id of the new migration is taken from the resource that the migrator response
        // reports as last created.
        final var migrationId = startMigrationResponse.getLastCreatedResource();
        startStateMachine(migrationId);
        return new MigrationIdDto(migrationId);
    }

    /**
     * Records the cancellation in the repository and publishes an event. It does not call the
     * migrator or send an event to the state machine itself.
     */
    public void cancelMigration() {
        if (!isMigrationRunning()) {
            throw new NoRunningMigrationException();
        }
        log.info("Stopping migration");
        dataMigrationRepository.saveMigrationCanceled();
        applicationContext.publishEvent(new MigrationCanceledEvent("Migration canceled"));
    }

    /**
     * A forbidden response or a missing list ends the method silently without throwing. Only the
     * first migration that is not in an ended state is resumed.
     */
    public void restoreMigration() {
        final ComposedResponse<MigrationDto> migration = migratorHttpRequestService.getAllMigrations();
        if (migration.isForbidden()) {
            return;
        }

        if (Objects.isNull(migration.getBodyAsList())) {
            return;
        }
        migration.getBodyAsList().stream()
                .filter(item -> !isMigrationEnded(item.state()))
                .findFirst()
                .ifPresent(migrationDto -> {
                    log.info("Restoring migration");
                    stateMachine.startReactively().subscribe();
                    // The id is stored before RESTORE is sent so that actions reading
                    // MIGRATION_ID_HEADER can find it. The subscribe calls do not wait for the
                    // start or the event to finish.
                    stateMachine.getExtendedState().getVariables().put(BaseAction.MIGRATION_ID_HEADER, migrationDto.migrationId());
                    stateMachine.sendEvent(Mono.just(MessageBuilder.withPayload(MigrationEvent.RESTORE).build())).subscribe();
                });
    }

    public boolean isMigrationRunning() {
        return dataMigrationRepository.isMigrationRunning();
    }

    /**
     * Follows the same start, store id, send event order as the restore path, using START and also
     * publishing a started event.
     */
    private void startStateMachine(final String migrationId) {
        stateMachine.startReactively().subscribe();
        stateMachine.getExtendedState().getVariables().put(BaseAction.MIGRATION_ID_HEADER, migrationId);
        stateMachine.sendEvent(Mono.just(MessageBuilder.withPayload(MigrationEvent.START).build())).subscribe();
        applicationContext.publishEvent(new MigrationStartedEvent("Migration started"));
    }

    /**
     * The specific status checks run first so that they raise their own exceptions. Any other
     * unsuccessful response then falls through to the generic could-not-be-started error.
     */
    private void checkStartMigrationError(final ComposedResponse<Void> startMigrationResponse) {
        checkServerUnavailable(startMigrationResponse);

        if (!startMigrationResponse.isSuccessful()) {
            applicationContext.publishEvent(new MigrationFailedToStart("Failed to start migration."));
            throw new MigrationCouldNotBeStartedException();
        }
    }

    /**
     * A bad request with any other error code returns without throwing, which leaves the decision
     * to the caller's isSuccessful check.
     */
    private void checkServerUnavailable(final ComposedResponse<?> response) {
        if (response.isServiceUnavailable()) {
            log.warn("Migration service is unavailable.");
            applicationContext.publishEvent(new MigrationFailedToStart("Migration service is unavailable."));
            throw new MigrationServiceUnavailableException();
        } else if (response.isForbidden()) {
            applicationContext.publishEvent(new MigrationFailedToStart("Migration feature is not enabled."));
            throw new MigrationFeatureNotEnabledException();
        } else if (response.isBadRequest()) {
            final int code = response.getErrorBody().code();
            // Code 15004 is reported the same way as a locally running migration, through
            // throwMigrationAlreadyStarted.
            if (Objects.equals(code, MIGRATION_ALREADY_IN_PROGRESS_ERROR_CODE)) {
                throwMigrationAlreadyStarted("Migration is already running in the cloud.");
            } else if (Objects.equals(code, MIGRATION_ALREADY_COMPLETED_ERROR_CODE)) {
                applicationContext.publishEvent(new MigrationAlreadyCompletedEvent("Migration already completed."));
                throw new MigrationAlreadyCompletedException();
            }
        }
    }

    /**
     * Public so that callers can check before startMigration. It throws rather than returning a
     * flag.
     */
    public void checkIfRamConnectorMigrationIsRunning() {
        if (isMigrationRunning()) {
            throwMigrationAlreadyStarted("A migration is already running for this instance.");
        }
    }

    /**
     * Logs the cause, publishes it in an event, and then throws with the same text, so all three
     * carry one message.
     */
    private void throwMigrationAlreadyStarted(final String cause) {
        log.warn(cause);
        applicationContext.publishEvent(new MigrationAlreadyRunningEvent(cause));
        throw new MigrationAlreadyStartedException(cause);
    }

    /**
     * Any other state, including null, counts as not ended, so restoreMigration would resume it.
     */
    public boolean isMigrationEnded(final CloudMigrationState state) {
        return state == CloudMigrationState.COMPLETED_WITH_SUCCESS
                || state == CloudMigrationState.COMPLETED_WITH_ERROR
                || state == CloudMigrationState.CANCELED;
    }

}
