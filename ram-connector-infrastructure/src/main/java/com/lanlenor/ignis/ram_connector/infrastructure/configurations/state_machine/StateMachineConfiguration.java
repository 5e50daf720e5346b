/*
 * Builds the migration state machine with Spring Statemachine, attaching an action bean to each
 * working state and wiring events that move it out of NOT_STARTED. A fresh run starts with START,
 * collects and uploads equipment in a loop, waits, then collects and uploads task results in a
 * loop. RESTORE instead jumps from RESTORING into one of those stages or straight to FINISHED.
 * ERROR and CANCEL lead out of every working state, each state change is logged through the
 * injected logger, and a static post-processor deletes the annotation processor bean definition
 * registered under the name it hard-codes.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine;

import static com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent.*;

import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.CheckMigrationStatusAction;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.CollectingEquipmentDetailsAction;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.CollectingIdsToMigrateAction;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.CollectingTaskResultDetailsAction;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.ErrorAction;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.FinishMigrationAction;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.RestoreMigrationAction;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.UploadingEquipmentAction;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions.UploadingTaskResultAction;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.statemachine.config.EnableStateMachine;
import org.springframework.statemachine.config.StateMachineConfigurerAdapter;
import org.springframework.statemachine.config.builders.StateMachineConfigurationConfigurer;
import org.springframework.statemachine.config.builders.StateMachineStateConfigurer;
import org.springframework.statemachine.config.builders.StateMachineTransitionConfigurer;
import org.springframework.statemachine.listener.StateMachineListener;
import org.springframework.statemachine.listener.StateMachineListenerAdapter;
import org.springframework.statemachine.state.State;

@EnableStateMachine
@Configuration
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class StateMachineConfiguration extends StateMachineConfigurerAdapter<MigrationState, MigrationEvent> {

    /**
     * Each action is bound to one state in the state configuration; finishMigrationAction is also
     * run as the transition action of both FINISH transitions.
     */
    RestoreMigrationAction restoreMigrationAction;
    CollectingIdsToMigrateAction collectingIdsToMigrateAction;
    CollectingTaskResultDetailsAction collectingTaskResultDetailsAction;
    CollectingEquipmentDetailsAction collectingEquipmentDetailsAction;
    CheckMigrationStatusAction checkMigrationStatusAction;
    UploadingEquipmentAction uploadingEquipmentAction;
    UploadingTaskResultAction uploadingTaskResultAction;
    FinishMigrationAction finishMigrationAction;
    ErrorAction errorAction;

    /**
     * Used only by the state-change listener, which captures it; constructor injection sets it
     * before any listener call can happen.
     */
    MigrationLogger log;

    /**
     * NOT_STARTED has no action, so nothing runs until START or RESTORE arrives; state(state,
     * action) attaches the action Spring Statemachine runs when that state is entered. CANCELLED
     * and ERROR run their actions but are not end states, and no transition leaves them, so the
     * machine stays there.
     */
    @Override
    public void configure(final StateMachineStateConfigurer<MigrationState, MigrationEvent> states) throws Exception {
        states
                .withStates()
                .initial(MigrationState.NOT_STARTED)
                .state(MigrationState.INIT, collectingIdsToMigrateAction)
                .state(MigrationState.RESTORING, restoreMigrationAction)
                .state(MigrationState.COLLECTING_EQUIPMENT, collectingEquipmentDetailsAction)
                .state(MigrationState.UPLOADING_EQUIPMENT, uploadingEquipmentAction)
                .state(MigrationState.WAITING_FOR_EQUIPMENT_MIGRATION, checkMigrationStatusAction)
                .state(MigrationState.COLLECTING_TASK_RESULTS, collectingTaskResultDetailsAction)
                .state(MigrationState.UPLOADING_TASK_RESULTS, uploadingTaskResultAction)
                .state(MigrationState.CANCELLED, finishMigrationAction)
                .state(MigrationState.ERROR, errorAction)
                .end(MigrationState.FINISHED);
    }

    /**
     * Every transition is external, so the source is exited and the target entered again, which
     * re-runs the target's state action. That is how the loops repeat: EQUIPMENT_UPLOADED returns
     * UPLOADING_EQUIPMENT to COLLECTING_EQUIPMENT, and TASK_RESULTS_UPLOADED returns
     * UPLOADING_TASK_RESULTS to COLLECTING_TASK_RESULTS. An event with no transition from the
     * current state is not accepted and leaves the state unchanged.
     */
    @Override
    public void configure(final StateMachineTransitionConfigurer<MigrationState, MigrationEvent> transitions) throws Exception {
        // Fresh run traced: START to INIT, START_COLLECTING to COLLECTING_EQUIPMENT,
        // EQUIPMENT_COLLECTED to UPLOADING_EQUIPMENT, then WAITING_FOR_EQUIPMENT_MIGRATED to
        // WAITING_FOR_EQUIPMENT_MIGRATION. From there TASK_RESULTS_UPLOADED goes to
        // COLLECTING_TASK_RESULTS, TASK_RESULTS_COLLECTED to UPLOADING_TASK_RESULTS, and FINISH to
        // FINISHED. TASK_RESULTS_UPLOADED and WAITING_FOR_EQUIPMENT_MIGRATED each drive two
        // transitions, told apart only by the source state. FINISH is accepted only from
        // UPLOADING_TASK_RESULTS and RESTORING. NOT_STARTED has no ERROR or CANCEL transition.
        transitions
//              Starter migration normal path
                .withExternal().source(MigrationState.NOT_STARTED).target(MigrationState.INIT).event(START)
                .and()
                .withExternal().source(MigrationState.NOT_STARTED).target(MigrationState.RESTORING).event(RESTORE)
//              Restore migration transitions
                .and()
                .withExternal().source(MigrationState.RESTORING).target(MigrationState.COLLECTING_EQUIPMENT).event(RESTORE_EQUIPMENT_COLLECTED)
                .and()
                .withExternal().source(MigrationState.RESTORING).target(MigrationState.COLLECTING_TASK_RESULTS).event(RESTORE_TASK_RESULTS_COLLECTED)
                .and()
                .withExternal().source(MigrationState.RESTORING).target(MigrationState.WAITING_FOR_EQUIPMENT_MIGRATION).event(WAITING_FOR_EQUIPMENT_MIGRATED)

//              Equipment migration
                .and()
                .withExternal().source(MigrationState.INIT).target(MigrationState.COLLECTING_EQUIPMENT).event(START_COLLECTING)
                .and()
                .withExternal().source(MigrationState.COLLECTING_EQUIPMENT).target(MigrationState.UPLOADING_EQUIPMENT).event(EQUIPMENT_COLLECTED)
                .and()
                .withExternal().source(MigrationState.UPLOADING_EQUIPMENT).target(MigrationState.COLLECTING_EQUIPMENT).event(EQUIPMENT_UPLOADED)
                .and()
                .withExternal().source(MigrationState.UPLOADING_EQUIPMENT).target(MigrationState.WAITING_FOR_EQUIPMENT_MIGRATION).event(WAITING_FOR_EQUIPMENT_MIGRATED)

//              TaskResult migration
                .and()
                .withExternal().source(MigrationState.WAITING_FOR_EQUIPMENT_MIGRATION).target(MigrationState.COLLECTING_TASK_RESULTS).event(TASK_RESULTS_UPLOADED)
                .and()
                .withExternal().source(MigrationState.COLLECTING_TASK_RESULTS).target(MigrationState.UPLOADING_TASK_RESULTS).event(TASK_RESULTS_COLLECTED)
                .and()
                .withExternal().source(MigrationState.UPLOADING_TASK_RESULTS).target(MigrationState.COLLECTING_TASK_RESULTS).event(TASK_RESULTS_UPLOADED)

//              Finish migration
                .and()
                .withExternal().source(MigrationState.UPLOADING_TASK_RESULTS).target(MigrationState.FINISHED).event(FINISH).action(finishMigrationAction)
                .and()
                .withExternal().source(MigrationState.RESTORING).target(MigrationState.FINISHED).event(FINISH).action(finishMigrationAction)

//              Error migration
                .and()
                .withExternal().source(MigrationState.INIT).target(MigrationState.ERROR).event(ERROR)
                .and()
                .withExternal().source(MigrationState.RESTORING).target(MigrationState.ERROR).event(ERROR)
                .and()
                .withExternal().source(MigrationState.COLLECTING_EQUIPMENT).target(MigrationState.ERROR).event(ERROR)
                .and()
                .withExternal().source(MigrationState.UPLOADING_EQUIPMENT).target(MigrationState.ERROR).event(ERROR)
                .and()
                .withExternal().source(MigrationState.WAITING_FOR_EQUIPMENT_MIGRATION).target(MigrationState.ERROR).event(ERROR)
                .and()
                .withExternal().source(MigrationState.COLLECTING_TASK_RESULTS).target(MigrationState.ERROR).event(ERROR)
                .and()
                .withExternal().source(MigrationState.UPLOADING_TASK_RESULTS).target(MigrationState.ERROR).event(ERROR)

//              Cancel migration
                .and()
                .withExternal().source(MigrationState.INIT).target(MigrationState.CANCELLED).event(CANCEL)
                .and()
                .withExternal().source(MigrationState.RESTORING).target(MigrationState.CANCELLED).event(CANCEL)
                .and()
                .withExternal().source(MigrationState.COLLECTING_EQUIPMENT).target(MigrationState.CANCELLED).event(CANCEL)
                .and()
                .withExternal().source(MigrationState.UPLOADING_EQUIPMENT).target(MigrationState.CANCELLED).event(CANCEL)
                .and()
                .withExternal().source(MigrationState.WAITING_FOR_EQUIPMENT_MIGRATION).target(MigrationState.CANCELLED).event(CANCEL)
                .and()
                .withExternal().source(MigrationState.COLLECTING_TASK_RESULTS).target(MigrationState.CANCELLED).event(CANCEL)
                .and()
                .withExternal().source(MigrationState.UPLOADING_TASK_RESULTS).target(MigrationState.CANCELLED).event(CANCEL);
    }

    /**
     * Registers a listener so each state change, including the first entry into NOT_STARTED, is
     * written to the migration log.
     */
    @Override
    public void configure(StateMachineConfigurationConfigurer<MigrationState, MigrationEvent> config) throws Exception {
        StateMachineListener<MigrationState, MigrationEvent> adapter = new StateMachineListenerAdapter<>() {
            @Override
            public void stateChanged(State<MigrationState, MigrationEvent> from, State<MigrationState, MigrationEvent> to) {
                // The from state is null when the machine enters its initial state, so both ids
                // are read null-safely; the first line logged reads "State changed from {null} to
                // {NOT_STARTED}".
                final MigrationState fromState = Objects.nonNull(from) ? from.getId() : null;
                final MigrationState toState = Objects.nonNull(to) ? to.getId() : null;
                // String.formatted replaces each %s and keeps the braces literal, so moving from
                // COLLECTING_EQUIPMENT to UPLOADING_EQUIPMENT logs "State changed from
                // {COLLECTING_EQUIPMENT} to {UPLOADING_EQUIPMENT}".
                log.info("State changed from {%s} to {%s}".formatted(fromState, toState));
            }
        };

        config.withConfiguration()
                .listener(adapter);
    }

    /**
     * Static, so Spring can create this registry post-processor without first instantiating this
     * configuration class and its injected actions. It deletes the bean definition registered
     * under the hard-coded name before beans are created. removeBeanDefinition throws
     * NoSuchBeanDefinitionException if no definition has that name, which stops startup.
     */
    @Bean
    public static BeanDefinitionRegistryPostProcessor removeStateMachineProcessor() {
        return registry -> registry.removeBeanDefinition("org.springframework.statemachine.processor.stateMachineAnnotationPostProcessor");
    }
}
