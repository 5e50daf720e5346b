/*
 * Unit-tests MigrationService with a mocked state machine, repository, migrator client and
 * ApplicationContext. The first test checks how refusals of a start by the cloud map to the
 * connector's error codes. It uses ComposedResponse.ofErrorState to fake the cloud's answer and
 * checks that a refused start leaves the state machine alone. The second checks which
 * CloudMigrationState values count as an ended migration.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.CloudMigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFailedToStart;
import com.lanlenor.ignis.ram_connector.infrastructure.persistance.DataMigrationRepository;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator.MigratorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.statemachine.StateMachine;

class MigrationServiceTest {

    @SuppressWarnings("unchecked")
    private final StateMachine<MigrationState, MigrationEvent> stateMachine = mock(StateMachine.class);
    private final DataMigrationRepository repository = mock(DataMigrationRepository.class);
    private final MigratorHttpRequestService migrator = mock(MigratorHttpRequestService.class);
    /**
     * The context only serves as the event publisher here, so its publishEvent calls can be
     * verified.
     */
    private final ApplicationContext events = mock(ApplicationContext.class);
    private final MigrationService service = new MigrationService(stateMachine, repository, migrator, events);

    /**
     * Stubs the cloud's answer to a start with the given status and body.
     */
    private void cloudAnswers(final int code, final String body) {
        when(migrator.startMigration()).thenReturn(ComposedResponse.ofErrorState(code, body));
    }

    @Test
    void otherRefusalsOfTheCloudMapToTheirErrors() {
        // Cloud code 15001 over a 400 maps to 20025, unlike the codes 15004 and 15006 that have
        // their own errors.
        cloudAnswers(400, "{\"code\":15001}");
        assertThatThrownBy(service::startMigration).extracting("code").isEqualTo(20025);

        // A 503 maps to 20012.
        cloudAnswers(503, "unavailable");
        assertThatThrownBy(service::startMigration).extracting("code").isEqualTo(20012);

        // A 500 also maps to 20025.
        cloudAnswers(500, "failed");
        assertThatThrownBy(service::startMigration).extracting("code").isEqualTo(20025);

        // Each of the three failed starts publishes one MigrationFailedToStart, and none of them
        // touches the state machine.
        verify(events, times(3)).publishEvent(any(MigrationFailedToStart.class));
        verifyNoInteractions(stateMachine);
    }

    @Test
    void onlyCompletedAndCancelledMigrationsHaveEnded() {
        // Exactly these three states count as ended, and a null state does not.
        assertThat(Arrays.stream(CloudMigrationState.values()).filter(service::isMigrationEnded)).containsExactlyInAnyOrder(
                CloudMigrationState.COMPLETED_WITH_SUCCESS, CloudMigrationState.COMPLETED_WITH_ERROR, CloudMigrationState.CANCELED);
        assertThat(service.isMigrationEnded(null)).isFalse();
    }
}
