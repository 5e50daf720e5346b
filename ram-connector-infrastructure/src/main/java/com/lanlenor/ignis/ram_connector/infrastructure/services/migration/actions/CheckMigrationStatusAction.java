/*
 * Polls the migrator service every 30 seconds for the equipment migration status of the current
 * migration. It sends TASK_RESULTS_UPLOADED once no equipment item is still UPLOADED, and error
 * state otherwise. shouldMigrateTaskResults turns each HTTP response into a Data value: successful
 * responses are checked item by item, 4xx responses end polling as CLIENT_ERROR, and other
 * failures count as not yet migrated so polling goes on. Polling also stops when the repository
 * reports the migration canceled.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.actions;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.EquipmentMigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.ItemMigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator.MigratorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.Retryable;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import org.springframework.http.HttpStatusCode;
import org.springframework.statemachine.StateContext;
import org.springframework.stereotype.Service;

@Service
public class CheckMigrationStatusAction extends BaseAction {

    private final MigratorHttpRequestService migratorHttpRequestService;

    public CheckMigrationStatusAction(final MigratorHttpRequestService migratorHttpRequestService,
            final DataMigrationRepository dataMigrationRepository, final MigrationLogger log) {
        super(dataMigrationRepository, log);
        this.migratorHttpRequestService = migratorHttpRequestService;
    }

    @Override
    public void executeAction(final StateContext<MigrationState, MigrationEvent> stateContext) {
        // Retryable is set up to treat MIGRATED as success and to stop on CLIENT_ERROR or
        // cancellation, checking every 30 seconds. The cancel check calls the repository each time
        // a result is tested.
        Data result = Retryable.of(this::shouldMigrateTaskResults)
                .successIs(status -> status.equipmentState == EquipmentState.MIGRATED)
                .stopWhen(status -> status.equipmentState == EquipmentState.CLIENT_ERROR || dataMigrationRepository.isMigrationCanceled())
                .every(Duration.of(30, ChronoUnit.SECONDS))
                .execute();
        if (result.equipmentState == EquipmentState.MIGRATED) {
            sendEvent(MigrationEvent.TASK_RESULTS_UPLOADED);
        } else {
            toErrorState(result.apiError());
        }
    }

    private Data shouldMigrateTaskResults() {
        log.info("Checking migration equipment status");
        ComposedResponse<EquipmentMigrationStatus> response = migratorHttpRequestService.getEquipmentMigrationStatus(getMigrationId());

        if (response.isSuccessful()) {
            return new Data(areEquipmentMigrated(response));
        } else if (HttpStatusCode.valueOf(response.getCode()).is4xxClientError()) {
            log.error("Failed to get migration status. Response: {%s}.".formatted(response));
            return new Data(EquipmentState.CLIENT_ERROR, response.getErrorBody());
        }

        log.info("Migration is not completed yet. Response: {%s}.".formatted(response));
        return new Data(EquipmentState.NOT_MIGRATED, response.getErrorBody());
    }

    private EquipmentState areEquipmentMigrated(final ComposedResponse<EquipmentMigrationStatus> response) {
        // noneMatch is true for an empty list, so a successful response with no items counts as
        // MIGRATED. Items [UPLOADED, anything else] give NOT_MIGRATED.
        return response.getBodyAsList().stream()
                .noneMatch(equipment -> equipment.state() == ItemMigrationState.UPLOADED) ? EquipmentState.MIGRATED : EquipmentState.NOT_MIGRATED;
    }

    private enum EquipmentState {
        MIGRATED,
        NOT_MIGRATED,
        CLIENT_ERROR
    }

    /**
     * apiError is null when the response was successful. It carries the error body for the failure
     * cases.
     */
    private record Data(EquipmentState equipmentState, ApiError apiError) {
        public Data(final EquipmentState equipmentState) {
            this(equipmentState, null);
        }
    }
}
