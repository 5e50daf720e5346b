/*
 * Provides the common base for the migration state machine's actions: the machine calls execute,
 * which keeps the context and runs the subclass's executeAction, and any exception it throws
 * becomes an ERROR event. Subclasses move the machine on through sendEvent, toFinishState and
 * toErrorState. Each of these first asks the repository whether the migration was canceled and, if
 * so, sends CANCEL instead. The extended state is shared between actions: it holds the migration
 * id and the error passed on to the error action. The publish helpers report progress as
 * application events and need a non-null ApplicationContext.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishedWithError;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishesEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationRestoredEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationStatusUpdatedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;

import java.util.Map;
import java.util.Objects;

import org.springframework.context.ApplicationContext;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.statemachine.StateContext;
import org.springframework.statemachine.action.Action;

import reactor.core.publisher.Mono;

public abstract class BaseAction implements Action<MigrationState, MigrationEvent> {

    /**
     * Extended-state key that getMigrationId reads the current migration's id from.
     */
    public static final String MIGRATION_ID_HEADER = "MigrationId";
    /**
     * Returned by getMigrationId when no id is stored, so callers always get a non-null string.
     */
    public static final String EMPTY_MIGRATION_ID = "NONE";
    /**
     * Key under which toErrorState stores the error value; ErrorAction reads the same key to
     * decide what to log and publish.
     */
    public static final String ERROR_VARIABLE_HEADER = "error";
    private static final String APPLICATION_CONTEXT_IS_NULL = "ApplicationContext is null";
    protected final DataMigrationRepository dataMigrationRepository;
    protected final ApplicationContext applicationContext;
    protected final MigrationLogger log;
    /**
     * Replaced on every call to execute. Every helper that sends events or touches extended state
     * uses it, so those helpers only work once execute has run.
     */
    private StateContext<MigrationState, MigrationEvent> stateContext;

    protected BaseAction(final DataMigrationRepository dataMigrationRepository, final ApplicationContext applicationContext,
            final MigrationLogger log) {
        this.dataMigrationRepository = dataMigrationRepository;
        this.applicationContext = applicationContext;
        this.log = log;
    }

    /**
     * Leaves applicationContext null. Subclasses built this way fail the requireNonNull checks in
     * every publish helper with a NullPointerException, so they must not call those helpers.
     */
    protected BaseAction(final DataMigrationRepository dataMigrationRepository, final MigrationLogger log) {
        this(dataMigrationRepository, null, log);
    }

    @Override
    public void execute(final StateContext<MigrationState, MigrationEvent> stateContext) {
        // Stored before executeAction runs so that helpers called from it act on the current
        // context.
        this.stateContext = stateContext;
        try {
            executeAction(stateContext);
        } catch (final Exception e) {
            // Only exceptions thrown synchronously by executeAction arrive here. Failures inside
            // reactive pipelines that a subclass subscribes to reach that pipeline's own error
            // callback instead.
            log.error("Error occurred during migration. Cause %s.".formatted(e.getMessage()), e);
            toErrorState(e);
        }
    }

    protected abstract void executeAction(final StateContext<MigrationState, MigrationEvent> stateContext);

    /**
     * When the repository reports the migration as canceled, CANCEL is sent in place of the given
     * event. For example, toFinishState during a cancellation sends CANCEL, not FINISH.
     */
    protected void sendEvent(final MigrationEvent event) {
        handleCancelAction(() -> composeAndSendMessage(MessageBuilder.withPayload(event).build()));
    }

    protected String getMigrationId() {
        return (String) stateContext.getExtendedState().getVariables().getOrDefault(MIGRATION_ID_HEADER, EMPTY_MIGRATION_ID);
    }

    protected void toFinishState() {
        sendEvent(MigrationEvent.FINISH);
    }

    protected void toErrorState(final Object error) {
        // Stored before the event is sent so the action entered on ERROR can read it. It is stored
        // even when the cancel check swaps ERROR for CANCEL, and it overwrites any earlier error.
        addExtendedStateVariable(Map.of(ERROR_VARIABLE_HEADER, error));
        sendEvent(MigrationEvent.ERROR);
    }

    protected void publishStatusUpdated() {
        Objects.requireNonNull(dataMigrationRepository, "DataMigrationRepository is null");
        Objects.requireNonNull(applicationContext, APPLICATION_CONTEXT_IS_NULL);

        // Counts are read from the repository at the moment of publishing, so listeners see the
        // current progress.
        applicationContext.publishEvent(new MigrationStatusUpdatedEvent(getMigrationStatus()));
    }

    protected void publishRestoreStatusUpdated() {
        Objects.requireNonNull(dataMigrationRepository, "DataMigrationRepository is null");
        Objects.requireNonNull(applicationContext, APPLICATION_CONTEXT_IS_NULL);

        applicationContext.publishEvent(new MigrationRestoredEvent(getMigrationStatus()));
    }

    protected void publishMigrationFinishedWithError(final Object exception) {
        Objects.requireNonNull(applicationContext, APPLICATION_CONTEXT_IS_NULL);

        applicationContext.publishEvent(new MigrationFinishedWithError(exception));
    }

    protected void publishMigrationFinishedWithSuccess() {
        Objects.requireNonNull(applicationContext, APPLICATION_CONTEXT_IS_NULL);

        applicationContext.publishEvent(new MigrationFinishesEvent("Migration finished successfully"));
    }

    private void handleCancelAction(final Runnable action) {
        if (dataMigrationRepository.isMigrationCanceled()) {
            log.info("Migration is canceled. Go to end state");
            composeAndSendMessage(MessageBuilder.withPayload(MigrationEvent.CANCEL).build());
        } else {
            action.run();
        }
    }

    protected void addExtendedStateVariable(final Map<Object, Object> extendedStateItems) {
        // putAll overwrites values already stored under the same keys.
        stateContext.getExtendedState().getVariables().putAll(extendedStateItems);
    }

    private void composeAndSendMessage(final Message<MigrationEvent> event) {
        // The reactive machine does nothing until the returned publisher is subscribed. This
        // method starts delivery but neither waits for nor inspects the result.
        stateContext.getStateMachine()
                .sendEvent(Mono.just(event))
                .subscribe();
    }

    private MigrationStatus getMigrationStatus() {
        // Argument order is total equipment, migrated equipment, total task results, migrated task
        // results.
        return new MigrationStatus(dataMigrationRepository.getTotalCountOfEquipment(),
                dataMigrationRepository.getCountOfMigratedEquipment(),
                dataMigrationRepository.getTotalCountOfTaskResults(),
                dataMigrationRepository.getCountOfMigratedTaskResults());
    }
}
