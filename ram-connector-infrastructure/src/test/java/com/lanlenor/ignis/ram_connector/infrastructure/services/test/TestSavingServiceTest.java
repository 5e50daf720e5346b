/*
 * Tests TestSavingService with a mocked Ignis client, mapper and event publisher. The service
 * sends a result with its equipment to Ignis and turns the answer into a TestExecutionState. One
 * equipment entry goes through saveTestResult and several go through saveTestResultV3. A thrown
 * error, a 503 and another error status each map to a state, and the thrown error and the other
 * error status each publish their own notification event.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.lanlenor.ignis.backend.ram_connector.api.model.TaskDataDto;
import com.lanlenor.ignis.ram_connector.domain.TestExecutionState;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.EquipmentData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.TransitiveData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TestResult;
import com.lanlenor.ignis.ram_connector.infrastructure.mappers.TestResultMapper;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.IgnisHttpService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestCouldNotBeSavedBackedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestCouldNotBeSavedConnectionEvent;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

class TestSavingServiceTest {

    /**
     * A finished result for EQ-1; its content hardly matters, because the mapper is a mock.
     */
    private static final TestResult RESULT = new TestResult("R-1", List.of(), "EQ-1", LocalDateTime.now(), "A", "Q7", true,
            null, null, null);
    private static final TestStartParameters START = new TestStartParameters("Q7", "Face Mask", "Mask", "Standard", "MANUAL",
            "EQ-1", "A");
    /**
     * A single equipment entry; the tests pass it once or twice to pick the save path.
     */
    private static final EquipmentData EQUIPMENT = new EquipmentData("EQ-1", null, null, null, null, "C", "T", "M", null,
            List.of(), null, null, true);

    private final IgnisHttpService ignis = mock(IgnisHttpService.class);
    private final TestResultMapper mapper = mock(TestResultMapper.class);
    /**
     * Only used here to publish the could-not-be-saved events.
     */
    private final ApplicationContext events = mock(ApplicationContext.class);
    private final TestSavingService service = new TestSavingService(ignis, mapper, events);

    /**
     * Stubs the single-equipment save for any argument, which also matches the mocked mapper's
     * null output, then saves with one equipment entry.
     */
    private TestExecutionState saveAnswered(final ComposedResponse<Void> answer) {
        when(ignis.saveTestResult(any())).thenReturn(answer);
        return service.saveTestResults(RESULT, START, new TransitiveData(new TaskDataDto(), List.of(EQUIPMENT), null));
    }

    @Test
    void aSavedResultEndsIdleAndASetGoesThroughV3() {
        // A 201 answer ends idle and publishes nothing.
        assertThat(saveAnswered(successful())).isEqualTo(TestExecutionState.IDLE);
        verifyNoInteractions(events);

        // Two entries go through saveTestResultV3.
        when(ignis.saveTestResultV3(any())).thenReturn(successful());
        assertThat(service.saveTestResults(RESULT, START, new TransitiveData(new TaskDataDto(), List.of(EQUIPMENT, EQUIPMENT), null)))
                .isEqualTo(TestExecutionState.IDLE);
        // mapV2 ran exactly once over both saves, so only one of the two paths maps through it.
        verify(mapper).mapV2(any(), any(), any());
    }

    @Test
    void failuresMapToTheirStateAndNotification() {
        // A thrown IOException gives SAVING_ERROR and a TestCouldNotBeSavedConnectionEvent.
        assertThat(saveAnswered(ComposedResponse.ofThrowable(new IOException("refused")))).isEqualTo(TestExecutionState.SAVING_ERROR);
        verify(events).publishEvent(any(TestCouldNotBeSavedConnectionEvent.class));

        // A 503 gets its own state; no event is verified for it.
        assertThat(saveAnswered(ComposedResponse.ofErrorState(503, "down")))
                .isEqualTo(TestExecutionState.SAVING_ERROR_SERVICE_UNAVAILABLE);

        // Another error status, here 422, gives SAVING_ERROR with a
        // TestCouldNotBeSavedBackedEvent.
        assertThat(saveAnswered(ComposedResponse.ofErrorState(422, "{}"))).isEqualTo(TestExecutionState.SAVING_ERROR);
        verify(events).publishEvent(any(TestCouldNotBeSavedBackedEvent.class));
    }

    private static ComposedResponse<Void> successful() {
        // OkHttp's Response.Builder needs a request, protocol, code and message before build()
        // succeeds; 201 Created is a successful answer.
        return new ComposedResponse<>(new Response.Builder().request(new Request.Builder().url("http://ignis.test/").build())
                .protocol(Protocol.HTTP_1_1).code(201).message("Created").build(), Void.class);
    }
}
