/*
 * Drives POST /api/v1/auto-update against the running connector, with the update server's SETUP
 * download answered from IGNIS_ANSWERS. The mocked CommandRunner only records how the update
 * script would be started. Before each test the downloaded installer is deleted and the tray
 * notifications are cleared, and afterwards the answers are reset. The cases are a good download
 * that starts the script, a dropped download that starts none, and a runner that throws.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lanlenor.ignis.ram_connector.infrastructure.ConnectorTest;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.CommandRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

/**
 * POST /api/v1/auto-update with the update server on loopback; the script is handed to a mocked
 * CommandRunner, as PowerShell is Windows' own.
 */
class AutoUpdateTest extends ConnectorTest {

    /**
     * The file the downloaded installer is written to; the first test reads it back.
     */
    private static final Path INSTALLER = Path.of(RAMAutoUpdater.INSTALLER_DESTINATION_PATH);

    @MockitoBean
    private CommandRunner commandRunner;
    @Autowired
    private TestRestTemplate rest;
    @LocalServerPort
    private int port;

    @BeforeEach
    void noInstallerYet() throws IOException {
        // Without the delete, the first test could read an installer left by an earlier run
        // instead of this download.
        Files.deleteIfExists(INSTALLER);
        // Clears the tray mock so that verifyNotification only sees notifications from this test.
        clearInvocations(TRAY_ICON);
    }

    @AfterEach
    void defaultAnswers() {
        // Keeps one test's answers out of the next test.
        IGNIS_ANSWERS.clear();
    }

    private void update() {
        // The endpoint answers 200 in all three tests, including the failing ones, so failures can
        // only be seen through notifications and the runner mock.
        assertThat(rest.postForEntity("/api/v1/auto-update", null, String.class).getStatusCode().value()).isEqualTo(200);
    }

    @Test
    void theDownloadedInstallerIsHandedToTheUpdateScript() throws IOException {
        IGNIS_ANSWERS.put("GET " + SETUP, new MockResponse().setBody("setup 9.9.9"));

        update();

        verifyNotification("AUTO_UPDATE_STARTED");
        // Waits up to 10 s, because the script may be started after the HTTP answer. The
        // connector's own port is the script's last argument, and "auto-update" is the runner's
        // second argument.
        verify(commandRunner, timeout(10_000)).run(new String[]{"powershell.exe", "-ExecutionPolicy", "bypass", "-File",
                "init-auto-update.ps1", String.valueOf(port)}, "auto-update");
        assertThat(Files.readString(INSTALLER)).isEqualTo("setup 9.9.9");
    }

    @Test
    void anUnreachableUpdateServerStartsNoScript() throws IOException {
        // The server reads the request and then drops the connection, so the download fails.
        IGNIS_ANSWERS.put("GET " + SETUP, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));

        update();

        verifyNotification("INSTALLER_DOWNLOAD_FAILED");
        verify(commandRunner, never()).run(any(String[].class), anyString());
    }

    @Test
    void aScriptThatCannotStartIsReported() throws IOException {
        IGNIS_ANSWERS.put("GET " + SETUP, new MockResponse().setBody("setup 9.9.9"));
        // The runner throws as a script that cannot start would; the download itself succeeds.
        when(commandRunner.run(any(String[].class), eq("auto-update"))).thenThrow(new IOException("No auto-update folder"));

        update();

        verifyNotification("AUTO_UPDATE_FAILED");
    }
}
