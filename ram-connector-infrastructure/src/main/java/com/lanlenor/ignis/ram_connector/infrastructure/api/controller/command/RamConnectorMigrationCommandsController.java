/*
 * Exposes starting and cancelling a migration as asynchronous endpoints that delegate to
 * MigrationService on the injected executor. migrate returns the MigrationIdDto produced by
 * startMigration, and cancel completes once cancelMigration returns.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.controller.command;

import com.lanlenor.ignis.backend.ram_connector.api.api.MigrationCommandsApi;
import com.lanlenor.ignis.backend.ram_connector.api.model.MigrationIdDto;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@Slf4j
public class RamConnectorMigrationCommandsController implements MigrationCommandsApi {

  private final MigrationService migrationService;
  private final Executor executor;

  @Override
  public CompletableFuture<Void> cancel() {
    // An exception from cancelMigration completes the returned future exceptionally instead of
    // being thrown to the caller.
    return CompletableFuture.runAsync(migrationService::cancelMigration, executor);
  }

  @Override
  public CompletableFuture<MigrationIdDto> migrate() {
    return CompletableFuture.supplyAsync(migrationService::startMigration, executor);
  }

}
