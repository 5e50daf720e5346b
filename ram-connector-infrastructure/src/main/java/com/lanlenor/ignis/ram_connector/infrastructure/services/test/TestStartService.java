/*
 * Starts a test run on the protector after a fixed sequence of checks. The order is: protector
 * status validation, a backend connection test, validation of the requested parameters against the
 * currently available test data, an equipment update, and finally the start request. A failed
 * connection test goes to onError, which always throws, so the null return after it is never
 * reached. The run identifier comes from the protector's start response and is logged on success.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import static com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationError.BACKEND_UNAVAILABLE_EXCEPTION;

import com.lanlenor.ignis.ram_connector.domain.TestParameters;
import com.lanlenor.ignis.ram_connector.domain.TestRunIdentifier;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.IgnisHttpService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.protector.ProtectorStatusManagerService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestCouldNotBeStartedEvent;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class TestStartService {

    private final ProtectorHttpRequestService protectorHttpRequestService;
    private final TestParametersService testParametersService;
    private final IgnisHttpService ignisHttpService;
    private final ApplicationContext applicationContext;
    private final ProtectorStatusManagerService protectorStatusManagerService;
    private final EquipmentManagerService equipmentManagerService;


    public TestRunIdentifier startTest(final TestStartParameters testStartParameters) {
        // Runs first, before the backend is contacted or anything is sent to the protector.
        protectorStatusManagerService.validateProtectorStatus();

        final ComposedResponse<Void> testConnection = ignisHttpService.testConnection();
        // Any unsuccessful response, whether a transport exception or an error status, aborts the
        // start.
        if(!testConnection.isSuccessful()) {
            onError(testConnection);
            return null;
        }

        final TestParameters availableTestParams = testParametersService.getAllTestData();
        // Validation needs the full set of available test data. It sits before the equipment
        // update and the start request, so those steps see only parameters that passed it.
        TestParametersValidator.validateAll(testStartParameters, availableTestParams);

        equipmentManagerService.updateProtectorSoftwareEquipment(testStartParameters);

        // Wraps the testRunId from the protector's start response, which is also what gets logged.
        final TestRunIdentifier testRunId = new TestRunIdentifier(protectorHttpRequestService.startTestRun(testStartParameters).testRunId());
        log.info("Test with test run id: %s started with success.".formatted(testRunId.identifier()));
        return testRunId;
    }

    /**
     * The event is published before either throw, so the UI is told even though the exception
     * unwinds the caller. Both branches use BACKEND_UNAVAILABLE_EXCEPTION. The exception branch
     * carries the throwable's localized message; the other branch carries a fixed text and only
     * logs the error bodies.
     */
    private void onError(final ComposedResponse<Void> response) {
        applicationContext.publishEvent(new TestCouldNotBeStartedEvent(response));
        if (response.hasException()) {
            log.error("Test could not be started due to an error: %s.".formatted(response.getThrowable().getLocalizedMessage()), response.getThrowable());
            throw new ApplicationException(BACKEND_UNAVAILABLE_EXCEPTION, response.getThrowable().getLocalizedMessage());
        }
        log.error("Test could not be started due to an error: {} {}", response.getErrorBody(), response.getBody());
        throw new ApplicationException(BACKEND_UNAVAILABLE_EXCEPTION, "Test could not be started because the backend is not available.");
    }
}
