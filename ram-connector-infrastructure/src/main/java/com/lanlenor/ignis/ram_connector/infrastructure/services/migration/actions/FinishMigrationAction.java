/*
 * Ends a migration run. It stops the state machine, then, if the repository reports the migration
 * as canceled or running, records it as finished. A canceled migration is only logged; a running
 * one also publishes the finished-successfully event. When neither flag is set, nothing beyond the
 * stop happens.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;

import org.springframework.context.ApplicationContext;
import org.springframework.statemachine.StateContext;
import org.springframework.stereotype.Service;

@Service
public class FinishMigrationAction extends BaseAction {

    public FinishMigrationAction(final DataMigrationRepository dataMigrationRepository, final ApplicationContext applicationContext,
            final MigrationLogger log) {
        super(dataMigrationRepository, applicationContext, log);
    }

    @Override
    public void executeAction(final StateContext<MigrationState, MigrationEvent> stateContext) {
        // subscribe starts the stop without waiting, so the repository checks below run right
        // after the stop is requested.
        stateContext.getStateMachine().stopReactively().subscribe();
        if (dataMigrationRepository.isMigrationCanceled() || dataMigrationRepository.isMigrationRunning()) {
            // Cancellation is tested first, so a migration reported as both canceled and running
            // is treated as canceled and publishes no success event.
            if (dataMigrationRepository.isMigrationCanceled()) {
                log.info("Migration ended gracefully. Migration was canceled");
            } else {
                publishMigrationFinishedWithSuccess();
                log.info("Migration finished with success");
            }
            dataMigrationRepository.saveMigrationFinished();
        }
    }
}
