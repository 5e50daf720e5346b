/*
 * Builds the Status reported for the protector. It combines the migration flag, the orchestrator's
 * execution state, and either the orchestrator's cached protector status or a live one. getStatus
 * and checkStatus differ only in the supplier that gives the live status: raw for one, validated
 * for the other. A running migration overrides every execution state. The two saving-error states
 * reset the orchestrator and are then reported as exceptions rather than as a Status.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import static com.lanlenor.ignis.ram_connector.domain.TestExecutionState.BUSY;
import static com.lanlenor.ignis.ram_connector.domain.TestExecutionState.IDLE;
import static com.lanlenor.ignis.ram_connector.domain.TestExecutionState.MIGRATION_RUNNING;
import static com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationError.TEST_COULD_NOT_BE_SAVED;
import static com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationError.TEST_COULD_NOT_BE_SAVED_EXCEPTION;

import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;
import com.lanlenor.ignis.ram_connector.domain.Status;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.protector.ProtectorStatusManagerService;

import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class TestStatusQueryService {
    private final TestExecutionOrchestrator testExecutionOrchestrator;
    private final ProtectorStatusManagerService protectorStatusManagerService;
    private final MigrationService migrationService;

    public Status getStatus() {
        // The method reference is passed unevaluated. The protector is queried live only in the
        // migration and IDLE branches.
        return computeStatus(protectorStatusManagerService::getRawProtectorStatus);
    }

    public Status checkStatus() {
        return computeStatus(protectorStatusManagerService::validateProtectorStatus);
    }

    private Status computeStatus(final Supplier<ProtectorStatus> protectorStatusSupplier) {
        // The cached status is read up front but used only by the BUSY and CANCELLED branches.
        final ProtectorStatus status = testExecutionOrchestrator.getCachedStatus();

        // The migration flag is checked before the execution state, so a running migration reports
        // MIGRATION_RUNNING with live protector data whatever the orchestrator holds.
        if(migrationService.isMigrationRunning()) {
            final ProtectorStatus protectorStatus = protectorStatusSupplier.get();
            return new Status(MIGRATION_RUNNING.getValue(), protectorStatus.testResult(), protectorStatus.version(), protectorStatusManagerService.isNetworkInstallation(), Boolean.FALSE);
        }

        // This switch expression names every state and has no default, so adding a
        // TestExecutionState constant fails compilation until a case is added here.
        return switch (testExecutionOrchestrator.getTestExecutionState()) {
            case BUSY -> new Status(BUSY.getValue(), status.testResult(), status.version(), protectorStatusManagerService.isNetworkInstallation(), Boolean.FALSE);
            case IDLE -> getTestSavingStatus(protectorStatusSupplier.get());
            // A cancelled run is reported as IDLE from cached data. This is the only branch whose
            // last Status argument is TRUE.
            case CANCELLED -> new Status(IDLE.getValue(), status.testResult(), status.version(), protectorStatusManagerService.isNetworkInstallation(), Boolean.TRUE);
            case SAVING_ERROR -> {
                // The orchestrator is reset before the throw, because nothing after the exception
                // would run.
                testExecutionOrchestrator.resetState();
                throw new ApplicationException(TEST_COULD_NOT_BE_SAVED, "An error occurred when saving the tests.");
            }
            case SAVING_ERROR_SERVICE_UNAVAILABLE -> {
                testExecutionOrchestrator.resetState();
                throw new ApplicationException(TEST_COULD_NOT_BE_SAVED_EXCEPTION, "Test could not be saved because the backend is not available.");
            }
            // Reached when the orchestrator's own state is MIGRATION_RUNNING but the migration
            // service reports no migration. Test result and version are left null.
            case MIGRATION_RUNNING -> new Status(MIGRATION_RUNNING.getValue(), null, null, protectorStatusManagerService.isNetworkInstallation(), Boolean.FALSE);
        };
    }

    /**
     * Builds the IDLE status from the live protector status supplied by the caller, not from the
     * cache.
     */
    private Status getTestSavingStatus(final ProtectorStatus status) {
        return new Status(IDLE.getValue(), status.testResult(), status.version(), protectorStatusManagerService.isNetworkInstallation(), Boolean.FALSE);
    }
}
