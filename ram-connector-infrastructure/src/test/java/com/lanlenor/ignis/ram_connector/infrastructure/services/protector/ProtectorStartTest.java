/*
 * Tests starting the Protector Software as on Windows. A fake registry names a temporary folder
 * that holds protector.exe, and the mocked CommandRunner records the launch instead of running it.
 * The context starts with --dummy. A latch holds each test until the context's start-up has looked
 * for the Protector. Before each test the registry answer is written and /bin/sleep is copied as
 * protector.exe, so that a real process of that name can run; after each test the registry is
 * removed. The tests cover a launch through cmd, and a Protector already running that is found and
 * not launched again.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.protector;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.lanlenor.ignis.ram_connector.infrastructure.ConnectorTest;
import com.lanlenor.ignis.ram_connector.infrastructure.WindowsRegistry;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.events.ProtectorSoftwareStatusEventCheck;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.events.ProtectorSoftwareNotInstalledEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.CommandRunner;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.StartProtectorViewService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

/**
 * The start of the Protector Software as Windows provides it: the registry names its folder, and
 * the connector launches it through cmd (here a mock, so that nothing is started).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, args = "--dummy")
class ProtectorStartTest extends ConnectorTest {

    /**
     * Counted down when this context's start-up has looked for the Protector, which it does before
     * any registry is written. The tests wait for it, so that the start-up neither launches the
     * Protector too nor runs a program while protector.exe is being written.
     */
    private static final CountDownLatch START_UP_LOOKED = new CountDownLatch(1);

    /**
     * Records the launch command instead of starting cmd.
     */
    @MockitoBean
    private CommandRunner commandRunner;
    @Autowired
    private StartProtectorViewService startProtectorViewService;
    @Autowired
    private ApplicationContext context;
    @Autowired
    private TestRestTemplate rest;
    /**
     * A fresh folder for each test, standing in for the Protector install folder.
     */
    @TempDir
    private Path folder;

    /**
     * A registry that names the Protector folder, with protector.exe in it.
     */
    @BeforeEach
    void installProtector() throws IOException, InterruptedException {
        // Fails instead of racing if the start-up has not looked for the Protector within 20 s.
        assertThat(START_UP_LOOKED.await(20, TimeUnit.SECONDS)).isTrue();
        // Shell case branches that print registry-style lines. After formatted, "%%s" becomes
        // printf's "%s" filled with "$2", and the last %s becomes the folder path; the Version
        // query gives 8.2.0.
        WindowsRegistry.answer("""
                  *Protector*"|Path") printf '\\n%%s\\n    Path    REG_SZ    %s\\n' "$2" ;;
                  *Protector*"|Version") printf '\\n%%s\\n    Version    REG_SZ    8.2.0\\n' "$2" ;;
                """.formatted(folder));
        // /bin/sleep serves as protector.exe, so the second test can run a process of that name
        // for a set number of seconds.
        Files.copy(Path.of("/bin/sleep"), folder.resolve("protector.exe"));
        // The executable flag is set explicitly, because Files.copy without COPY_ATTRIBUTES need
        // not keep the permission.
        folder.resolve("protector.exe").toFile().setExecutable(true);
        clearInvocations(TRAY_ICON);
    }

    @AfterEach
    void uninstallProtector() throws IOException {
        // Removes the registry answer, so later tests do not find this Protector.
        WindowsRegistry.remove();
    }

    @TestConfiguration
    static class StartUpLook {
        /**
         * Counts the latch down on the not-installed event, which the start-up raises before any
         * registry is written.
         */
        @EventListener
        void protectorNotInstalled(final ProtectorSoftwareNotInstalledEvent ignored) {
            START_UP_LOOKED.countDown();
        }
    }

    @Test
    void startLaunchesTheRegisteredProtectorThroughCmdAndReportsItUp() throws IOException {
        startProtectorViewService.openProtectorWithSavedPort();

        // The expected command is cmd /c start protector.exe with the mock Protector's port, the
        // en_GB locale and the -dummyPG flag, run in the registered folder.
        verify(commandRunner).run(eq(new String[]{"cmd", "/c", "start", "protector.exe", "-HTTP",
                "-port=" + PROTECTOR.getPort(), "-nl", "en_GB", "-dummyPG"}), eq(folder.toString()), any());
        verifyNotification("PROTECTOR_SOFTWARE_IS_UP_AND_RUNNING");
    }

    @Test
    void aProtectorThatRunsAlreadyIsNotLaunchedAgainAndServesAfterTheScheduledCheck() throws Exception {
        // A real protector.exe process kept alive for 60 s, standing for a Protector already
        // running.
        final Process running = new ProcessBuilder(folder.resolve("protector.exe").toString(), "60").start();
        try {
            // A STOPPED status check starts the check that should find the running process.
            context.publishEvent(new ProtectorSoftwareStatusEventCheck(HealthStatus.STOPPED));

            // Waits up to 15 s until the test check endpoint succeeds, that is, until the
            // Protector counts as serving.
            await().atMost(Duration.ofSeconds(15)).until(() -> rest.getForEntity("/api/v1/test/check", String.class)
                    .getStatusCode().is2xxSuccessful());
            startProtectorViewService.openProtectorWithSavedPort();

            // The already running Protector is not launched a second time.
            verify(commandRunner, never()).run(any(), any(), any());
            verifyNotification("PROTECTOR_SOFTWARE_IS_UP_AND_RUNNING");
        } finally {
            // Stops the sleep process and waits for its end, so it does not outlive the test or
            // hold the temporary folder.
            running.destroy();
            running.waitFor();
        }
    }
}
