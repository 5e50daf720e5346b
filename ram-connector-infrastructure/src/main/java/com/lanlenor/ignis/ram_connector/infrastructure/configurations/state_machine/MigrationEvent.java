/*
 * Events sent to the migration state machine; StateMachineConfiguration decides which transition
 * each event triggers, depending on the current state.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine;

public enum MigrationEvent {
    START,
    START_COLLECTING,
    RESTORE,
    RESTORE_EQUIPMENT_COLLECTED,
    RESTORE_TASK_RESULTS_COLLECTED,
    EQUIPMENT_UPLOADED,
    EQUIPMENT_COLLECTED,
    WAITING_FOR_EQUIPMENT_MIGRATED,
    TASK_RESULTS_UPLOADED,
    TASK_RESULTS_COLLECTED,
    FINISH,
    CANCEL,
    ERROR;
}
