/*
 * Runs startup work: it tags log output with the version, fetches logging info from RAM on the
 * shared executor, and applies command-line options. The fetch uses the settings model's URL and
 * token. On success the tenant identifier is stored in ApplicationAwareProperties under TenantId,
 * and otherwise the failure is logged. Whatever the fetch outcome, the version is then logged and
 * the protector is opened with its saved port, again on the executor. Options are parsed on the
 * calling thread right after the async chain is queued, so a command-line logging level may take
 * effect before or after the async steps run.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configuration;

import static com.lanlenor.ignis.ram_connector.infrastructure.configuration.CommandLineOptions.LOGGING_LEVEL_ARG;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.LoggingInfoDto;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.logging.LoggingHelper;
import com.lanlenor.ignis.ram_connector.infrastructure.services.LoggingProviderService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.StartProtectorViewService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.cli.CommandLine;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class AppInitializer {

    private final CommandLineOptions commandLineOptions;
    private final LoggingProviderService loggingProviderService;
    private final ModelFactory modelFactory;
    private final ApplicationAwareProperties applicationAwareProperties;
    private final StartProtectorViewService protectorSoftwareStartService;
    private final Executor executor;

    @SuppressWarnings("java:S3864")
    public void init(String[] args) {
        // Set before any async step is submitted, so a task decorator that copies the caller's
        // MDC, like the one on the primary executor, carries the version to the workers.
        MDC.put("Version", applicationAwareProperties.getVersion());

        // The settings model is read on the worker thread when the task runs, not at the time init
        // is called.
        CompletableFuture.supplyAsync(() -> loggingProviderService
                .getLoggingInfo(modelFactory.getSettingsModel().url(), modelFactory.getSettingsModel().token()), executor)
                             .thenAccept(this::addTenantIdToProperties)
                             .whenComplete((msg, ex) -> {
                                 // whenComplete is reached on both outcomes; ex is set if
                                 // getLoggingInfo or addTenantIdToProperties threw, and the
                                 // version log and protector start below still run.
                                 if (ex != null) {
                                     log.error("The tenant id could not be stored.", ex);
                                 }
                                 log.info("RAM Connector Version: {}", applicationAwareProperties.getVersion());
                                 // Started as a new task whose future is not kept, so nothing here
                                 // waits for it or sees its failure.
                                 CompletableFuture.runAsync(protectorSoftwareStartService::openProtectorWithSavedPort, executor);
                             });

        // Runs without waiting for the async chain; when no recognised option is given the
        // Optional is empty and nothing happens.
        commandLineOptions.getCommandLine(args).ifPresent(this::parseOptions);
    }

    private void addTenantIdToProperties(ComposedResponse<LoggingInfoDto> connectionResponse) {
        // Success is checked first, then a client-side exception; only a response that arrived but
        // was rejected falls through to log its status code and raw body.
        if (connectionResponse.isSuccessful()) {
            applicationAwareProperties.putProperty("TenantId", connectionResponse.getBody().tenantIdentifier());
            return;
        }
        if (connectionResponse.hasException()) {
            log.error("Connection to RAM could not be established.", connectionResponse.getThrowable());
            return;
        }
        String errorString = "Connection to RAM could not be established. Response from server: Code: %s, Body: %s."
                .formatted(connectionResponse.getCode(), connectionResponse.getRawBody());
        log.error(errorString);
    }


    private void parseOptions(CommandLine commandLine) {
        if (commandLine.hasOption(LOGGING_LEVEL_ARG)) {
            handleLoggingLevelOption(commandLine.getOptionValue(LOGGING_LEVEL_ARG));
        }
    }

    private void handleLoggingLevelOption(String logLevel) {
        // Both the check and the lookup use the lower-cased value, so --logging DEBUG and
        // --logging debug act the same; Boolean.TRUE.equals also treats a null result as invalid.
        if (Boolean.TRUE.equals(LoggingHelper.isValueValid(logLevel.toLowerCase()))) {
            LoggingHelper.changeLoggingLevel(LoggingHelper.getLogLevel(logLevel.toLowerCase()));
        } else {
            log.error("Invalid logging level provided.");
        }
    }
}
