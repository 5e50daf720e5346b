/*
 * Downloads the current connector installer and then launches a PowerShell script that performs
 * the update, reporting progress and failures as Spring application events. updateCurrentVersion
 * runs asynchronously. downloadNewInstaller fetches the file and calls runAutoUpdateScript only on
 * success. A failed download publishes DownloadInstallerFailedEvent and never starts the script. A
 * failed script launch publishes CouldNotAutomaticallyInstallRAMConnectorUpdateEvent.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.FileDownloader;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.AutoUpdateStartedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.CouldNotAutomaticallyInstallRAMConnectorUpdateEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.DownloadInstallerFailedEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.CommandRunner;
import com.lanlenor.ignis.ram_connector.infrastructure.util.PropertiesUtil;

import java.io.IOException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class RAMAutoUpdater {

    public static final String RAM_CONNECTOR_SETUP_URL = "https://updates.example/public/ram-connector-setup.exe";
    /**
     * A fixed location under the temp directory, so every download targets the same file.
     */
    public static final String INSTALLER_DESTINATION_PATH = PropertiesUtil.getTempDir() + "/auto-update/download/ram-connector-setup.exe";
    public static final String AUTO_UPDATE_SCRIPT = "init-auto-update.ps1";
    private final CommandRunner commandRunner;
    private final FileDownloader fileDownloader;
    private final ApplicationContext applicationContext;
    private final ApplicationAwareProperties applicationAwareProperties;
    /**
     * Uses the ram-connector.setup-url property when set, otherwise RAM_CONNECTOR_SETUP_URL.
     */
    @Value("${ram-connector.setup-url:" + RAM_CONNECTOR_SETUP_URL + "}")
    private String setupUrl;

    /**
     * With Spring async execution enabled, the caller returns at once while the download and the
     * script run on an executor thread.
     */
    @Async
    public void updateCurrentVersion() {
        downloadNewInstaller(this::runAutoUpdateScript);
    }

    private void downloadNewInstaller(final Runnable onSuccess) {
        try {
            log.info("Downloading the new installer");
            // Published before the download, so listeners learn the update started even if it then
            // fails.
            applicationContext.publishEvent(new AutoUpdateStartedEvent());
            fileDownloader.downloadFile(setupUrl, INSTALLER_DESTINATION_PATH);
            // Reached only when downloadFile returns without an IOException.
            onSuccess.run();
        } catch (final IOException e) {
            log.error("Could not download the new installer", e);
            applicationContext.publishEvent(new DownloadInstallerFailedEvent());
        }
    }

    private void runAutoUpdateScript() {
        try {
            log.info("Running the auto update script");
            // The configured connector port is passed to the script as its only argument.
            var port = applicationAwareProperties.getProperty(ApplicationAwareProperties.RAM_CONNECTOR_PORT).toString();
            // The execution policy is bypassed for this single PowerShell run, so the script runs
            // whatever the machine's policy is.
            final var command = new String[]{
                "powershell.exe",
                "-ExecutionPolicy",
                "bypass",
                "-File",
                AUTO_UPDATE_SCRIPT,
                port
            };
            commandRunner.run(command, "auto-update");
        } catch (final IOException e) {
            log.error("Could not start the auto-update script", e);
            applicationContext.publishEvent(new CouldNotAutomaticallyInstallRAMConnectorUpdateEvent());
        }
    }

}
