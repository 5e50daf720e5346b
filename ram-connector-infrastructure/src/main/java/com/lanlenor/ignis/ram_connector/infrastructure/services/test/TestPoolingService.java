/*
 * Waits for a started test to finish by polling the protector's test status, then fetches and maps
 * the full result. Each poll also stores the latest status in lastStatus, which other services
 * read while the test runs. A non-200 poll or a failed result fetch throws, a cancelled test
 * yields an empty Optional, and a completed one yields the mapped TestResult.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.TaskResultProtectorData;
import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;
import com.lanlenor.ignis.ram_connector.domain.TestRunIdentifier;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TestResult;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationError;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;
import com.lanlenor.ignis.ram_connector.infrastructure.mappers.TestResultMapper;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.Retryable;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class TestPoolingService {

  private final ProtectorHttpRequestService protectorHttpRequestService;
  private final TestResultMapper mapper;
  /**
   * Volatile because it is written on the polling thread and read by other threads through the
   * getter.
   */
  @Getter
  private volatile ProtectorStatus lastStatus;

  public Optional<TestResult> poolResults(final TestRunIdentifier testRunIdentifier) {
    // Polls with a one-second start delay and a one-second interval, stopping when the predicate
    // in successIs holds.
    final ComposedResponse<ProtectorStatus> testStatusResponse = Retryable.of(
            () -> {
              final ComposedResponse<ProtectorStatus> statusResponse = protectorHttpRequestService.getTestStatus();
              // Stored before the success check, so readers see every polled status, including
              // intermediate ones.
              lastStatus = statusResponse.getBody();
              return statusResponse;
            })
        .successIs(response -> response.getCode() != HttpStatus.OK.value() || response.getBody().isTestCompleted(testRunIdentifier))
        .every(Duration.of(1, ChronoUnit.SECONDS))
        .startDelay(Duration.of(1, ChronoUnit.SECONDS))
        .execute();

    // An answer other than 200 carries no status to read.
    if (testStatusResponse.getCode() != HttpStatus.OK.value()) {
      throw new ApplicationException(ApplicationError.UNEXPECTED_ERROR, "An unexpected error occurred during the polling for test status.");
    }

    // A cancelled test is logged and reported as empty, which the caller treats as cancellation
    // rather than an error.
    if (testStatusResponse.getBody().testWasCancelled()) {
      final String testRun = testStatusResponse.getBody().testResult().testRun();
      log.info("Ongoing test with test run %s was cancelled".formatted(testRun));
      return Optional.empty();
    }

    // The full result is fetched by the result identifier carried in the final status, not by the
    // run id.
    final ComposedResponse<TaskResultProtectorData> testResultResponse = protectorHttpRequestService.getTestResult(
        testStatusResponse.getBody().testResult().testResult());

    if (!testResultResponse.isSuccessful()) {
      throw new ApplicationException(ApplicationError.UNEXPECTED_ERROR, "An unexpected error occurred during the polling for test result.");
    }
    log.info("Test with test run id: %s finished.".formatted(testRunIdentifier.identifier()));
    // The protector result data is converted into the TestResult that the saving stage receives.
    return Optional.of(mapper.map(testResultResponse.getBody()));
  }

}
