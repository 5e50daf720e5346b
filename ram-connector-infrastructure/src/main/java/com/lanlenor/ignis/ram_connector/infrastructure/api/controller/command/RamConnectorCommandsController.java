/*
 * Serves the connector's command endpoints by running each request on the injected executor and
 * returning a CompletableFuture, so an exception inside a task completes the future exceptionally
 * instead of being thrown on the request thread. Both test-start variants normalize the pressure
 * gauge id and build TestStartParameters. They pass those to TestExecutionOrchestrator together
 * with the whole DTO as TransitiveData and return the run identifier.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.controller.command;

import com.lanlenor.ignis.backend.ram_connector.api.api.CommandsApi;
import com.lanlenor.ignis.backend.ram_connector.api.model.EquipmentDataDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.StartTestParametersDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.StartTestParametersV2Dto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TestRunIdentifierDto;
import com.lanlenor.ignis.ram_connector.domain.PressureGauge;
import com.lanlenor.ignis.ram_connector.domain.TestRunIdentifier;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.TransitiveData;
import com.lanlenor.ignis.ram_connector.infrastructure.services.RAMAutoUpdater;
import com.lanlenor.ignis.ram_connector.infrastructure.services.test.TestExecutionOrchestrator;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

import javafx.application.Platform;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@Slf4j
public class RamConnectorCommandsController implements CommandsApi {

  private final RAMAutoUpdater ramAutoUpdater;
  private final TestExecutionOrchestrator testExecutionOrchestrator;
  private final Executor executor;

  @Override
  public CompletableFuture<Void> exit() {
    // The task only queues Platform.exit on the FX thread, so the future completes before the
    // application has shut down; JavaFX then calls RAMConnectorApplication.stop.
    return CompletableFuture.runAsync(() -> Platform.runLater(Platform::exit), executor);
  }

  @Override
  public CompletableFuture<TestRunIdentifierDto> startTest(final StartTestParametersDto dto) {
    return CompletableFuture.supplyAsync(() -> {
      // A null or blank id such as "  " falls back to the manual gauge id.
      var pressureGaugeId = Optional.ofNullable(dto.getPressureGaugeId())
        .filter(Predicate.not(String::isBlank))
        .orElse(PressureGauge.MANUAL_PRESSURE_GAUGE_ID);
      TestRunIdentifier testRunIdentifier = testExecutionOrchestrator.executeTest(
        new TestStartParameters(
          dto.getTestDevice(), dto.getTestKind(),
          dto.getTestType(), dto.getTestProcedure(),
          pressureGaugeId, dto.getEquipmentId(), dto.getTesterName()
        ), new TransitiveData(dto)
      );
      return new TestRunIdentifierDto(testRunIdentifier.identifier());
    }, executor);
  }

  @Override
  public CompletableFuture<TestRunIdentifierDto> startTestV2(final StartTestParametersV2Dto dto) {
    return CompletableFuture.supplyAsync(() -> {
      var pressureGaugeId = Optional.ofNullable(dto.getPressureGaugeId())
        .filter(Predicate.not(String::isBlank))
        .orElse(PressureGauge.MANUAL_PRESSURE_GAUGE_ID);
      // Picks the first entry flagged as the main component and treats a null flag as false. For
      // [A(null), B(true), C(true)] it picks B; for [A(false), B(null)] it falls back to A. An
      // empty list makes getFirst throw, which fails the future.
      EquipmentDataDto mainComponent = dto.getEquipmentData()
        .stream()
        .filter(equipmentDataDto -> Objects.nonNull(equipmentDataDto.getIsMainComponent()) && equipmentDataDto.getIsMainComponent())
        .findFirst()
        .orElse(dto.getEquipmentData().getFirst());
      TestRunIdentifier testRunIdentifier = testExecutionOrchestrator.executeTest(
        new TestStartParameters(
          dto.getTestDevice(), dto.getTestKind(),
          dto.getTestType(), dto.getTestProcedure(),
          pressureGaugeId, mainComponent.getEquipmentId(), dto.getTesterName()
        ), new TransitiveData(dto)
      );
      return new TestRunIdentifierDto(testRunIdentifier.identifier());
    }, executor);
  }

  @Override
  public CompletableFuture<Void> updateRamConnector() {
    // Runs the update on the executor; the future completes when updateCurrentVersion returns.
    return CompletableFuture.runAsync(ramAutoUpdater::updateCurrentVersion, executor);
  }

}
