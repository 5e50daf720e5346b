/*
 * Answers the connector's read-only endpoints by running each lookup on the injected executor and
 * returning a CompletableFuture. Status queries go through TestStatusQueryService and
 * TestResultMapper, and test data comes from TestParametersService. The token is read from the
 * settings model supplied by ModelFactory.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.controller.query;

import com.lanlenor.ignis.backend.ram_connector.api.api.QueriesApi;
import com.lanlenor.ignis.backend.ram_connector.api.model.RamStatusDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.StatusDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TestParametersDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TokenDto;
import com.lanlenor.ignis.ram_connector.domain.Status;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.MissingIgnisAuthenticationTokenException;
import com.lanlenor.ignis.ram_connector.infrastructure.mappers.TestResultMapper;
import com.lanlenor.ignis.ram_connector.infrastructure.services.test.TestParametersService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.test.TestStatusQueryService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class RamConnectorQueriesController implements QueriesApi {

  /**
   * Carries the running version from ApplicationAwareProperties, and only checkStatus responses
   * include it.
   */
  public static final String CURRENT_VERSION_HEADER = "X-Current-RAM-Connector-Version";
  private final Executor executor;
  private final TestStatusQueryService queryService;
  private final TestParametersService testParametersService;
  private final ModelFactory modelFactory;
  private final TestResultMapper testResultMapper;
  private final ApplicationAwareProperties applicationProperties;

  @Override
  public CompletableFuture<ResponseEntity<StatusDto>> checkStatus() {
    return CompletableFuture.supplyAsync(() -> {
      Status status = queryService.checkStatus();
      String currentVersion = applicationProperties.getVersion();
      return ResponseEntity.ok()
        .header(CURRENT_VERSION_HEADER, currentVersion)
        .header(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, CURRENT_VERSION_HEADER)
        .body(testResultMapper.map(status));
    }, executor);
  }

  @Override
  public CompletableFuture<StatusDto> getStatus() {
    // Unlike checkStatus, this adds no version headers and returns the mapped body directly.
    return CompletableFuture.supplyAsync(() -> testResultMapper.map(queryService.getStatus()), executor);
  }

  @Override
  public CompletableFuture<TestParametersDto> getTestData() {
    return CompletableFuture.supplyAsync(testParametersService::getAllTestDataDto, executor);
  }

  @Override
  public CompletableFuture<TestParametersDto> getTestDataByKindType(final String kindType) {
    return CompletableFuture.supplyAsync(() -> testParametersService.getTestDataByKindType(kindType), executor);
  }

  @Override
  public CompletableFuture<TokenDto> getToken() {
    // A null token throws MissingIgnisAuthenticationTokenException inside the task, so the future
    // completes exceptionally; any non-null token, even an empty one, is wrapped in TokenDto.
    return CompletableFuture.supplyAsync(() ->
      Optional.ofNullable(modelFactory.getSettingsModel().token())
      .map(TokenDto::new)
      .orElseThrow(MissingIgnisAuthenticationTokenException::new), executor);
  }

  @Override
  public CompletableFuture<ResponseEntity<RamStatusDto>> pingRAMConnector() {
    // Always answers true without calling any service, so a response only shows that the server
    // and its executor are running.
    return CompletableFuture.supplyAsync(() -> ResponseEntity.ok().body(new RamStatusDto(true)), executor);
  }

}
