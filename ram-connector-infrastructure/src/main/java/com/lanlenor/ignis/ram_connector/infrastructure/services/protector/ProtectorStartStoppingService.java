/*
 * Starts and stops the external Protector executable and reports its lifecycle through application
 * events. The start path launches the process through cmd, stores the Process handle, then polls a
 * health check and publishes STARTING and the final status. The up event and status validation
 * come only after a healthy check. Stopping goes through an HTTP request and publishes STOPPED on
 * success.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.protector;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthCheck;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.events.ProtectorSoftwareStatusEventCheck;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ProtectorSoftwareFailedConnectionException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.Retryable;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareFailedToStartEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareIsUpEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.Language;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.CommandRunner;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.OSUtils;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.RegistryUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Response;

import org.springframework.boot.ApplicationArguments;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class ProtectorStartStoppingService {

    /**
     * Used both as the command to launch and as the process and file name for the running and path
     * checks.
     */
    private static final String PROTECTOR_SOFTWARE_EXE_NAME = "protector.exe";
    private final ApplicationArguments appArgs;
    private final CommandRunner commandRunner;
    private final ProtectorHttpRequestService protectorHttpRequestService;
    private final ProtectorServiceHealthCheck protectorServiceHealthCheck;
    private final ProtectorStatusManagerService protectorStatusManagerService;
    private final ApplicationContext applicationContext;
    private final ApplicationAwareProperties applicationAwareProperties;

    public void startProtector(final String port, final Language language) {
        startProtectorExe(port, language);
    }


    /**
     * Only a connection failure is caught and logged here. Other runtime exceptions from the HTTP
     * call reach the caller. An unsuccessful status is only logged, and no event is published for
     * it.
     */
    public void stopProtectorSoftware() {
        try {
            final Response response = protectorHttpRequestService.stopProtectorSoftware();
            try {
                if (response.isSuccessful()) {
                    log.info("Protector Software was closed with success.");
                    applicationContext.publishEvent(new ProtectorSoftwareStatusEventCheck(HealthStatus.STOPPED));
                } else {
                    final String errorMessage = "Could not stop Protector Software, response received:( status code: %s, message: %s).".formatted(response.code(), response.message());
                    log.error(errorMessage);
                }
            } finally {
                // The finally block releases the HTTP response whether or not the call succeeded.
                if (response != null) {
                    response.close();
                }
            }
        } catch (final ProtectorSoftwareFailedConnectionException exception) {
            log.error("Could not stop Protector Software, failed to connect to the Protector Software.", exception);
        }
    }

    public boolean isProtectorSoftwareProcessUp() {
        try {
            return OSUtils.isProcessRunning(PROTECTOR_SOFTWARE_EXE_NAME);
        } catch (IOException e) {
            // A failure to query the process list is reported as not running.
            return Boolean.FALSE;
        }
    }

    public boolean isProtectorPathInvalid(final String path) {
        final File exeFile = new File(path, PROTECTOR_SOFTWARE_EXE_NAME);
        // A directory named protector.exe also counts as invalid, because of the isFile check.
        return !exeFile.exists() || !exeFile.isFile();
    }

    private void startProtectorExe(final String port, final Language language) {
        // Null when the registry has no path, and it is then passed on as the working directory.
        var protectorSoftwarePath = RegistryUtils.getProtectorSoftwarePath().orElse(null);
        var commandList = new ArrayList<>(List.of("cmd", "/c", "start", PROTECTOR_SOFTWARE_EXE_NAME, "-HTTP"));
        commandList.add("-port=" + port);
        // Example command for port 8080 and a German locale: cmd /c start protector.exe -HTTP
        // -port=8080 -nl de_DE.
        commandList.addAll(List.of("-nl", language.getLocale().toString()));

        // Any "--dummy" option, with or without a value, gives a non-null list and so adds
        // -dummyPG.
        if (appArgs.getOptionValues("dummy") != null) {
            commandList.add("-dummyPG");
        }

        try {
            // The callback stores the started Process in the application properties. Waiting
            // begins only if run does not throw.
            commandRunner.run(commandList.toArray(String[]::new), protectorSoftwarePath, this::addProtectorProcessToProperties);
            waitForProtectorToStart(port);
        } catch (IOException e) {
            log.error("Protector software failed to start", e);
            applicationContext.publishEvent(new ProtectorSoftwareFailedToStartEvent());
        }
    }

    private void waitForProtectorToStart(final String port) {
        log.info("Protector software was started but it is not ready yet.");
        applicationContext.publishEvent(new ProtectorSoftwareStatusEventCheck(HealthStatus.STARTING));
        // Configured to poll the health of the given port every five seconds for 18 retries, and
        // to count a healthy check as success.
        var healthCheck = Retryable.of(() -> protectorServiceHealthCheck.getProtectorSoftwareHealth(port))
                .successIs(HealthCheck::isHealthy)
                .every(Duration.of(5, ChronoUnit.SECONDS))
                .retries(18)
                .operationName("Trying to connect to Protector Software")
                .onComplete(() -> protectorServiceHealthCheck.getProtectorSoftwareHealth(port))
                .executeWithRetries();
        // The final status is published whether or not the check turned healthy. The status
        // validation and ProtectorSoftwareIsUpEvent follow only a healthy check.
        applicationContext.publishEvent(new ProtectorSoftwareStatusEventCheck(healthCheck.healthStatus()));
        if (!healthCheck.isHealthy()) {
            log.error("Protector software did not become ready.");
            applicationContext.publishEvent(new ProtectorSoftwareFailedToStartEvent());
            return;
        }
        // Reached only after a healthy check. The validated status is carried by the up event.
        var status = protectorStatusManagerService.validateProtectorStatus(port);
        applicationContext.publishEvent(new ProtectorSoftwareIsUpEvent(status));
    }

    /**
     * Stores the handle under PROTECTOR_PROCESS, replacing any handle from an earlier start.
     */
    private void addProtectorProcessToProperties(final Process process) {
        applicationAwareProperties.putProperty(ApplicationAwareProperties.PROTECTOR_PROCESS, process);
    }
}
