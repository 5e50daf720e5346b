/*
 * Checks a requested test start against what the protector software offers, as BiConsumers of the
 * received start parameters and the available TestParameters. Each rule throws
 * ApplicationException with TEST_PARAMETERS_NOT_VALID and the rejected value when its value is
 * missing, and and() chains rules so validateAll runs them in sequence.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import com.lanlenor.ignis.ram_connector.domain.Device;
import com.lanlenor.ignis.ram_connector.domain.PressureGauge;
import com.lanlenor.ignis.ram_connector.domain.TestParameters;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.domain.Type;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationError;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;

import java.util.Objects;
import java.util.function.BiConsumer;

public interface TestParametersValidator extends BiConsumer<TestStartParameters, TestParameters> {

  /**
   * Exact, case-sensitive kind value that makes a pressure gauge required.
   */
  String BREATHING_APPARATUS_KIND = "Breathing Apparatus";

  /**
   * Order is device, type, procedure, kind, then pressure gauge; the first failing rule throws and
   * the later ones do not run, so only one rejected value is reported.
   */
  static void validateAll(final TestStartParameters testStartParameters,
      final TestParameters availableTestParams) {
    isTestDeviceAvailable()
        .and(isTestTypeAvailable())
        .and(isTestProcedureAvailable())
        .and(isTestKindAvailable())
        .and(isPressureGaugeAvailable())
        .accept(testStartParameters, availableTestParams);
  }

  static TestParametersValidator isTestDeviceAvailable() {
    return (received, available) -> {
      // The requested device is compared with device ids, not names, despite the lambda parameter
      // name.
      final boolean isTestDevicePresent = available.devices().stream()
          .map(Device::id)
          .anyMatch(name -> Objects.equals(name, received.testDevice()));
      if (!isTestDevicePresent) {
        throw new ApplicationException(ApplicationError.TEST_PARAMETERS_NOT_VALID, received.testDevice());
      }
    };
  }

  static TestParametersValidator isTestKindAvailable() {
    return (received, available) -> {
      // Kinds are plain strings, so the requested kind must equal one of them exactly.
      final boolean isTestKindPresent = available.kinds().stream()
          .anyMatch(name -> Objects.equals(name, received.testKind()));
      if (!isTestKindPresent) {
        throw new ApplicationException(ApplicationError.TEST_PARAMETERS_NOT_VALID, received.testKind());
      }
    };
  }

  static TestParametersValidator isTestTypeAvailable() {
    return (received, available) -> {
      // Types are compared by name, so a request carrying a type id would not match.
      final boolean isTestTypePresent = available.types().stream()
          .map(Type::name)
          .anyMatch(name -> Objects.equals(name, received.testType()));
      if (!isTestTypePresent) {
        throw new ApplicationException(ApplicationError.TEST_PARAMETERS_NOT_VALID, received.testType());
      }
    };
  }

  static TestParametersValidator isTestProcedureAvailable() {
    return (received, available) -> {
      final boolean isTestProcedureAvailable = available.procedures().stream()
          .anyMatch(name -> Objects.equals(name, received.testProcedure()));
      if (!isTestProcedureAvailable) {
        throw new ApplicationException(ApplicationError.TEST_PARAMETERS_NOT_VALID, received.testProcedure());
      }
    };
  }

  static TestParametersValidator isPressureGaugeAvailable() {
    return (received, available) -> {
      // equals is called on the requested kind, so testKind must be non-null; any kind other than
      // this exact string skips the gauge check entirely.
      if (received.testKind().equals(BREATHING_APPARATUS_KIND)) {
        // The requested gauge id is looked up among the ids of the available comparison gauges.
        final boolean isPressureGaugeAvailable = available.pressureGaugeComparisons().stream()
            .map(PressureGauge::id)
            .anyMatch(name -> Objects.equals(name, received.pressureGaugeId()));

        if (!isPressureGaugeAvailable) {
          throw new ApplicationException(ApplicationError.TEST_PARAMETERS_NOT_VALID,
              received.pressureGaugeId());
        }
      }
    };
  }

  /**
   * Runs this rule before the other one, so an exception here stops the chain before the other
   * rule runs.
   */
  default TestParametersValidator and(TestParametersValidator other) {
    return (received, available) -> {
      accept(received, available);
      other.accept(received, available);
    };
  }

}
