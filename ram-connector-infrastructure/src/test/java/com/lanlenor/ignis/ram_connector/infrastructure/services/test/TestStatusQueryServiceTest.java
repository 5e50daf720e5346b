/*
 * Tests how TestStatusQueryService builds the reported Status from four sources: the
 * orchestrator's execution state, its cached Protector status, the live Protector status and the
 * migration flag. Busy and cancelled runs are read from the cache and idle from the Protector. A
 * running migration overrides the state. A failed save is thrown as an ApplicationException with
 * its code, and the state is then reset.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;
import com.lanlenor.ignis.ram_connector.domain.Status;
import com.lanlenor.ignis.ram_connector.domain.TestExecutionState;
import com.lanlenor.ignis.ram_connector.domain.TestResultStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.protector.ProtectorStatusManagerService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TestStatusQueryServiceTest {

    /**
     * The cached and live statuses differ in every field, so each assertion shows which source was
     * used.
     */
    private static final ProtectorStatus CACHED = new ProtectorStatus("busy", new TestResultStatus(null, "run-1"), "8.5.0");
    private static final ProtectorStatus PROTECTOR = new ProtectorStatus("idle", new TestResultStatus("R-0", "run-0"), "8.6.0");

    private final TestExecutionOrchestrator orchestrator = mock(TestExecutionOrchestrator.class);
    private final ProtectorStatusManagerService protector = mock(ProtectorStatusManagerService.class);
    private final MigrationService migration = mock(MigrationService.class);
    private final TestStatusQueryService service = new TestStatusQueryService(orchestrator, protector, migration);

    @BeforeEach
    void protectorAnswers() {
        when(orchestrator.getCachedStatus()).thenReturn(CACHED);
        when(protector.getRawProtectorStatus()).thenReturn(PROTECTOR);
        when(protector.validateProtectorStatus()).thenReturn(PROTECTOR);
        // The network-installation flag is true in every case and appears as the fourth Status
        // value.
        when(protector.isNetworkInstallation()).thenReturn(true);
    }

    private void state(final TestExecutionState state) {
        when(orchestrator.getTestExecutionState()).thenReturn(state);
    }

    @Test
    void runningAndCancelledRunsAreReportedFromTheCache() {
        // While busy, the cached state, result and version are reported, and the last flag,
        // cancelled, is false.
        state(TestExecutionState.BUSY);
        assertThat(service.getStatus()).isEqualTo(new Status("busy", CACHED.testResult(), "8.5.0", true, false));

        // A cancelled run is reported as idle from the cache with the cancelled flag set; the
        // Protector is not validated in either case.
        state(TestExecutionState.CANCELLED);
        assertThat(service.checkStatus()).isEqualTo(new Status("idle", CACHED.testResult(), "8.5.0", true, true));
        verify(protector, never()).validateProtectorStatus();
    }

    @Test
    void idleAsksTheProtectorAndAMigrationComesFirst() {
        state(TestExecutionState.IDLE);
        // When idle, both calls report the live Protector values, and validateProtectorStatus runs
        // exactly once over the two.
        assertThat(service.getStatus()).isEqualTo(new Status("idle", PROTECTOR.testResult(), "8.6.0", true, false));
        assertThat(service.checkStatus()).isEqualTo(new Status("idle", PROTECTOR.testResult(), "8.6.0", true, false));
        verify(protector).validateProtectorStatus();

        state(TestExecutionState.BUSY);
        // A running migration is reported even while busy, using the live Protector values instead
        // of the cache.
        when(migration.isMigrationRunning()).thenReturn(true);
        assertThat(service.getStatus()).isEqualTo(new Status("migration-running", PROTECTOR.testResult(), "8.6.0", true, false));
    }

    @Test
    void aFailedSaveIsReportedOnceWithItsCode() {
        state(TestExecutionState.SAVING_ERROR);
        // SAVING_ERROR is thrown with code 20009 and the state is reset, so the next read no
        // longer reports it.
        assertThatThrownBy(service::getStatus).isInstanceOf(ApplicationException.class)
                .extracting("code").isEqualTo(20009);
        verify(orchestrator).resetState();

        state(TestExecutionState.SAVING_ERROR_SERVICE_UNAVAILABLE);
        // The service-unavailable case gives 20013 through checkStatus as well.
        assertThatThrownBy(service::checkStatus).extracting("code").isEqualTo(20013);
    }
}
