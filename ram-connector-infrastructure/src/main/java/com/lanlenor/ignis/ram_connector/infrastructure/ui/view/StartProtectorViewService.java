/*
 * Decides how to bring up the Protector software and reports each outcome as a Spring application
 * event rather than a return value. Both public entry points lead into one private routine. It
 * checks the installation path, the version, the running process and its health in turn. It then
 * publishes a not-installed, outdated, up or connection-error event, or launches the process with
 * the given port and the settings language. The saved port and the language both come from the
 * settings model held by the model factory.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view;

import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.protector.ProtectorServiceHealthCheck;
import com.lanlenor.ignis.ram_connector.infrastructure.services.protector.ProtectorStartStoppingService;
import com.lanlenor.ignis.ram_connector.infrastructure.services.protector.ProtectorStatusManagerService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.OutdatedProtectorSoftwareVersionEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareConnectionErrorEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareIsUpEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareNotInstalledEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareStartingEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.Language;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.RegistryUtils;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;
import com.fasterxml.jackson.core.Version;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class StartProtectorViewService {

    /**
     * Versions below 8.2.0 are refused: 8.1.9 is rejected, 8.2.0 is accepted.
     */
    private static final Version MIN_PROTECTOR_VERSION = new Version(8, 2, 0, null, null, null);

    private final ProtectorStartStoppingService protectorStartStoppingService;
    private final ProtectorStatusManagerService protectorStatusManagerService;
    private final ModelFactory modelFactory;
    private final ApplicationContext applicationContext;
    private final ProtectorServiceHealthCheck healthCheck;
    private final MigrationService migrationService;

    public void openProtectorWithSavedPort() {
        openProtectorOnPort(modelFactory.getSettingsModel().getPort());
    }

    /**
     * Only an explicit port change announces the start; opening with the saved port publishes no
     * starting event.
     */
    public void openProtector(final String newPort) {
        // The starting event goes out before any check, so listeners receive it even when the path
        // or version check then fails.
        applicationContext.publishEvent(new ProtectorSoftwareStartingEvent());
        openProtectorOnPort(newPort);
    }

    private void openProtectorOnPort(final String port) {
        // An absent registry path becomes null, so one condition covers both a missing value and a
        // path the start service rejects.
        String protectorSoftwarePath = RegistryUtils.getProtectorSoftwarePath().orElse(null);
        // The version is read even when the path check then fails.
        Version protectorVersion = RegistryUtils.getProtectorSoftwareVersion();
        // The checks run in order, so a missing installation is reported before an outdated
        // version, and both before any process or health check.
        if (Objects.isNull(protectorSoftwarePath) || protectorStartStoppingService.isProtectorPathInvalid(protectorSoftwarePath)) {
            // The logged path reads null when the registry holds none.
            log.error("Protector software not found in path: '{}'", protectorSoftwarePath);
            applicationContext.publishEvent(new ProtectorSoftwareNotInstalledEvent());
        } else if (protectorVersion.compareTo(MIN_PROTECTOR_VERSION) < 0) {
            log.error(
                    "You are using an outdated version of Protector Software. Minimum required version {}, your " +
                            "version {}.", MIN_PROTECTOR_VERSION, protectorVersion);
            // This branch and the not-installed one start no process and restore no migration.
            applicationContext.publishEvent(new OutdatedProtectorSoftwareVersionEvent());
        }

        else if (protectorStartStoppingService.isProtectorSoftwareProcessUp() &&
                healthCheck.getProtectorSoftwareHealth().isHealthy()) {
            // The status is validated only once both the process check and the health check pass,
            // and it is carried inside the event.
            ProtectorStatus status = protectorStatusManagerService.validateProtectorStatus();
            applicationContext.publishEvent(new ProtectorSoftwareIsUpEvent(status));
        } else if (protectorStartStoppingService.isProtectorSoftwareProcessUp()) {
            log.error("Cannot connect to the Protector Software");
            applicationContext.publishEvent(
                    new ProtectorSoftwareConnectionErrorEvent(HealthStatus.FAULTY));
        } else {
            // Neither a running process nor a healthy one was found, so a new process is launched
            // on the given port.
            startProtectorSoftware(port);
            // Migration is restored only after a fresh start, never when an existing process was
            // reused.
            migrationService.restoreMigration();
        }
    }

    private void startProtectorSoftware(final String port) {
        // The port is passed through unchanged, so for openProtectorWithSavedPort it is the one
        // stored in the settings model.
        protectorStartStoppingService.startProtector(port, getLanguage());
    }

    private Language getLanguage() {
        // Falls back to the default language when the settings hold none.
        return Optional.ofNullable(modelFactory.getSettingsModel().language())
                .orElse(InternationalizationUtil.getDefaultLanguage());
    }

}
