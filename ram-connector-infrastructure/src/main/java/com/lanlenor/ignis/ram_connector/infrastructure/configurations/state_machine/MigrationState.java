/*
 * States of the migration state machine; StateMachineConfiguration makes NOT_STARTED the initial
 * state and FINISHED the only end state.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine;

public enum MigrationState {
    NOT_STARTED,
    INIT,
    RESTORING,
    COLLECTING_EQUIPMENT,
    UPLOADING_EQUIPMENT,
    WAITING_FOR_EQUIPMENT_MIGRATION,
    COLLECTING_TASK_RESULTS,
    UPLOADING_TASK_RESULTS,
    FINISHED,
    CANCELLED,
    ERROR;
}
