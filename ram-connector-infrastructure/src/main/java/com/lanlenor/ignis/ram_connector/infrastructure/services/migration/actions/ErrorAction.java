/*
 * Runs when the machine enters its error path. It reads the error that toErrorState stored in the
 * extended state, logs it according to its type and, for Throwables and ApiErrors, publishes a
 * finished-with-error event. Any other value is only logged. In every case that reaches the end,
 * it then records the migration as finished and stops the machine.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.statemachine.StateContext;
import org.springframework.stereotype.Service;

@Service
public class ErrorAction extends BaseAction {

    private static final String ERROR_MESSAGE = "Error message: %s";

    public ErrorAction(final DataMigrationRepository dataMigrationRepository, final ApplicationContext applicationContext,
            final MigrationLogger log) {
        super(dataMigrationRepository, applicationContext, log);
    }

    @Override
    protected void executeAction(final StateContext<MigrationState, MigrationEvent> stateContext) {
        log.error("Migration finished with error");
        // Reads the variables through the state machine, where BaseAction.toErrorState wrote them
        // under ERROR_VARIABLE_HEADER.
        Map<Object, Object> variables = stateContext.getStateMachine().getExtendedState().getVariables();
        Object error = variables.get(ERROR_VARIABLE_HEADER);

        switch (error) {
            case Throwable t -> {
                log.error(ERROR_MESSAGE.formatted(t.getMessage()), t);
                publishMigrationFinishedWithError(t);
            }
            case ApiError apiError -> {
                log.error(ERROR_MESSAGE.formatted(apiError.debugMessage()));
                publishMigrationFinishedWithError(apiError);
            }
            // No event is published for this case, so listeners only hear of errors that are
            // Throwables or ApiErrors.
            default -> log.error(ERROR_MESSAGE.formatted(error));
        }

        // Recorded before stopping, so the repository shows the migration as finished even though
        // the stop below is not awaited.
        dataMigrationRepository.saveMigrationFinished();
        stateContext.getStateMachine().stopReactively().subscribe();
    }
}
