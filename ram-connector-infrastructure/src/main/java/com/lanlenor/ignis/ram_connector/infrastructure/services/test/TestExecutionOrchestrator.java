/*
 * Runs one protector test at a time and tracks its lifecycle in testExecutionState. startTest
 * checks the state and any running migration, starts the test and marks it BUSY; polling and
 * saving then run on the injected executor, and whichever stage finishes writes the final state
 * (CANCELLED, the state returned by saving, or SAVING_ERROR). getCachedStatus serves the polling
 * service's last status, or a placeholder built at start before the first poll. resetState puts
 * the state back to IDLE.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;
import com.lanlenor.ignis.ram_connector.domain.TestExecutionState;
import com.lanlenor.ignis.ram_connector.domain.TestResultStatus;
import com.lanlenor.ignis.ram_connector.domain.TestRunIdentifier;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.TransitiveData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TestResult;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.TestAlreadyStartedException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.TestWhileMigrationRunningException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
@Slf4j
public class TestExecutionOrchestrator {

  private final TestStartService testStartService;
  private final TestPoolingService testPoolingService;
  private final TestSavingService testSavingService;
  private final Executor executor;
  private final MigrationService migrationService;

  /**
   * Volatile because executor threads write it while request threads read it through the getter.
   */
  @Getter
  private volatile TestExecutionState testExecutionState = TestExecutionState.IDLE;
  /**
   * Placeholder status set at start, used by getCachedStatus until the polling service has a
   * status of its own.
   */
  private volatile ProtectorStatus cachedStatus;

  /**
   * Returns the test run id as soon as the test is started; polling and saving are not awaited,
   * and exceptions from startTest reach the caller directly.
   */
  public TestRunIdentifier executeTest(final TestStartParameters testStartParameters,
      final TransitiveData transitiveData) {
    final var testId = startTest(testStartParameters);

    // Polling and saving both run on the executor, and the exceptionally stage catches a failure
    // thrown by either of them.
    CompletableFuture.supplyAsync(() -> poolResult(testId), executor)
        .thenAcceptAsync(result -> saveTestResults(testStartParameters, transitiveData, result),
            executor)
        .exceptionally(exception -> {
          // A failed poll or save ends the run as an error, reported once by the status query.
          log.error("Test with test run id %s failed.".formatted(testId.identifier()), exception);
          testExecutionState = TestExecutionState.SAVING_ERROR;
          return null;
        });

    return testId;
  }

  /**
   * The polling service's last status wins once any poll has stored one; before that the
   * placeholder from startTest is returned, or null if no test has started.
   */
  public ProtectorStatus getCachedStatus() {
    return Optional.ofNullable(testPoolingService.getLastStatus())
        .orElse(cachedStatus);
  }

  public void resetState() {
    testExecutionState = TestExecutionState.IDLE;
  }

  private synchronized TestRunIdentifier startTest(final TestStartParameters testStartParameters) {
    // Synchronized, so a second start waits for the first and then sees BUSY. Only BUSY blocks a
    // new test. IDLE, CANCELLED and any state returned by saving all allow one.
    if (testExecutionState == TestExecutionState.BUSY) {
      throw new TestAlreadyStartedException();
    }

    if (migrationService.isMigrationRunning()) {
      throw new TestWhileMigrationRunningException();
    }

    // The state turns BUSY only after the start call returns, so a start that throws leaves the
    // state unchanged.
    final var testId = testStartService.startTest(testStartParameters);
    testExecutionState = TestExecutionState.BUSY;
    // The test run id is placed both at the top level and inside the result status, with the
    // remaining fields left null until real polling data arrives.
    cachedStatus = new ProtectorStatus(testId.identifier(),
        new TestResultStatus(null, testId.identifier()), null);
    return testId;
  }

  /**
   * An empty poll result means the protector reported a cancelled test; returning null lets the
   * save stage skip saving.
   */
  private TestResult poolResult(final TestRunIdentifier testRunId) {
    final var result = testPoolingService.poolResults(testRunId);
    if (result.isEmpty()) {
      testExecutionState = TestExecutionState.CANCELLED;
      return null;
    }
    return result.get();
  }

  private void saveTestResults(final TestStartParameters testStartParameters,
      final TransitiveData transitiveData,
      final TestResult result) {
    // Null comes only from a cancelled poll, whose CANCELLED state must not be overwritten.
    if (Objects.isNull(result)) {
      return;
    }
    // The saving service decides the final state, which then unblocks the next startTest unless it
    // is BUSY.
    testExecutionState = testSavingService.saveTestResults(result, testStartParameters,
        transitiveData);
  }

}
