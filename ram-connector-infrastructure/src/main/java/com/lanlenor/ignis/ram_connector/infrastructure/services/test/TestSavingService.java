/*
 * Sends a finished test result to the backend and turns the outcome into a TestExecutionState
 * instead of throwing. saveTestResults chooses one of two mapper-and-endpoint pairs from the
 * transitive data's set flag. Both pairs return a ComposedResponse<Void>, so the same check
 * follows either path. A successful save yields IDLE. A failed one goes to onError, which
 * classifies the response into an error state and publishes a UI event describing the failure.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import com.lanlenor.ignis.ram_connector.domain.TestExecutionState;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultV3Dto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.TransitiveData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TestResult;
import com.lanlenor.ignis.ram_connector.infrastructure.mappers.TestResultMapper;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.IgnisHttpService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestCouldNotBeSavedBackedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.TestCouldNotBeSavedConnectionEvent;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class TestSavingService {

    private final IgnisHttpService ignisHttpService;
    private final TestResultMapper mapper;
    /**
     * Used here only to publish the save-failure events that onError raises.
     */
    private final ApplicationContext applicationContext;

    public TestExecutionState saveTestResults(final TestResult testResult, final TestStartParameters testParameters, final TransitiveData transitiveData) {
        // A test performed on a set goes through mapV2 and the V3 endpoint; any other test uses
        // map and the original endpoint.
        final ComposedResponse<Void> saveTestResultResponse = transitiveData.isPerformedOnSet() ? saveTestResultsV2(testResult, testParameters, transitiveData) : saveTestResultsV1(testResult, testParameters, transitiveData);
        if(!saveTestResultResponse.isSuccessful()) {
            // Failures are returned as a state for the caller to keep, not thrown from this
            // method.
            return onError(saveTestResultResponse);
        }
        log.info("Test with test result id {} has been saved.", testResult.resultId());
        return TestExecutionState.IDLE;
    }

    /**
     * Only maps and posts; the raw response is returned without being checked, so callers using
     * this directly must handle failure themselves.
     */
    public ComposedResponse<Void> saveTestResultsV1(final TestResult testResult, final TestStartParameters testParameters, final TransitiveData transitiveData) {
        final IgnisTestResultDto dto = mapper.map(testResult, testParameters, transitiveData);
        return ignisHttpService.saveTestResult(dto);
    }

    public ComposedResponse<Void> saveTestResultsV2(final TestResult testResult, final TestStartParameters testParameters, final TransitiveData transitiveData) {
        final IgnisTestResultV3Dto dto = mapper.mapV2(testResult, testParameters, transitiveData);
        return ignisHttpService.saveTestResultV3(dto);
    }

    /**
     * The checks run in a fixed order: a recorded throwable first, then a 5xx status, then
     * anything else. getCode is read only when no throwable was recorded. For example, 503 gives
     * SAVING_ERROR_SERVICE_UNAVAILABLE with a connection event, while 400 gives SAVING_ERROR with
     * a backed event.
     */
    private TestExecutionState onError(final ComposedResponse<Void> response) {
        if (response.hasException()) {
            log.error("Test could not be saved. Cause %s".formatted(response.getThrowable().getMessage()), response.getThrowable());
            // A transport failure and a 5xx both publish the connection event, but they return
            // different states.
            applicationContext.publishEvent(new TestCouldNotBeSavedConnectionEvent(response));
            return TestExecutionState.SAVING_ERROR;
        }

        // HttpStatus.valueOf throws IllegalArgumentException if the code matches no known status,
        // and that exception escapes saveTestResults.
        if (HttpStatus.valueOf(response.getCode()).is5xxServerError()) {
            log.error("Test could not be saved because the backend is not available. Cause %s.".formatted(response));
            applicationContext.publishEvent(new TestCouldNotBeSavedConnectionEvent(response));
            return TestExecutionState.SAVING_ERROR_SERVICE_UNAVAILABLE;
        }

        // Reached for any non-5xx failure status, such as 400 or 409. Only this case publishes
        // TestCouldNotBeSavedBackedEvent.
        log.error("Test could not be saved due to a an error: {} {}", response.getErrorBody(), response.getBody());
        applicationContext.publishEvent(new TestCouldNotBeSavedBackedEvent(response));
        return TestExecutionState.SAVING_ERROR;
    }
}
