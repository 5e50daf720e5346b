/*
 * Drives the settings window as a user would. Each test opens it with a tray click, finds its
 * controls by id, and sets values or fires buttons on the FX thread. It then checks the
 * notifications shown, the settings file, the view model and the application properties. The
 * application context is shared between tests, so every test leaves the stored token as it found
 * it and ends with the window hidden. Tests that keep the window open close it with Cancel. The
 * save test puts the original token back in a finally block.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.cryptography.CryptographyClient;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.MainViewModel;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.shape.SVGPath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

class SettingsWindowTest extends WindowTest {

    /**
     * Shared with the window, so a test can see how typing in a field reaches the model.
     */
    @Autowired
    private MainViewModel mainViewModel;
    @Autowired
    private ApplicationAwareProperties properties;

    /**
     * Opens the window, types the token and fires Save without waiting. Callers wait for the
     * window to hide before they go on.
     */
    private void saveToken(final String token) throws Exception {
        clickTray();
        final TextField tokenField = node("tokenSetting");
        final Button save = node("btnSave");
        fx(() -> tokenField.setText(token));
        fx(save::fire);
    }

    @Test
    void trayClickOpensTheSettingsWithTheStoredValues() throws Exception {
        clickTray();

        assertThat(((Label) node("versionLabel")).getText()).isEqualTo("Version: 1.0.0");
        assertThat(((SVGPath) node("svgLogo")).getContent()).isNotBlank();
        // Eight languages are offered.
        assertThat(((ComboBox<?>) node("languageSetting")).getItems()).hasSize(8);
        // The field shows the stored token masked, not in plain form.
        assertThat(((TextField) node("tokenSetting")).getText()).isEqualTo("demo-****");
        // The machine proxy is in use, so the manual address and port must be disabled.
        assertThat(((CheckBox) node("proxySettingsUseMachine")).isSelected()).isTrue();
        assertThat(node("proxyAddress").isDisabled()).isTrue();
        assertThat(node("proxyPort").isDisabled()).isTrue();
    }

    @Test
    void savingAnUnknownTokenIsRefusedAndMarksTheField() throws Exception {
        clickTray();
        final TextField tokenField = node("tokenSetting");
        final Node indicator = node("networkActivityIndicator");
        final List<Boolean> changedOnFxThread = new CopyOnWriteArrayList<>();
        // Records, for every change in the indicator's visibility, whether it ran on the FX
        // application thread. The request behind Save runs elsewhere, so this catches updates made
        // off that thread.
        indicator.visibleProperty().addListener((observable, before, now) -> changedOnFxThread.add(Platform.isFxApplicationThread()));
        final Button save = node("btnSave");
        fx(() -> tokenField.setText("bogus-1234"));
        fx(save::fire);

        verifyNotification("SAVE_SETTINGS_FAILED_INVALID_TOKEN");
        assertThat(onFx(tokenField::getStyleClass)).contains("text-field-invalid-text-input");
        // Two changes are expected, shown and then hidden, and all of them must have run on the FX
        // thread.
        await().atMost(Duration.ofSeconds(10)).until(() -> changedOnFxThread.size() == 2);
        assertThat(changedOnFxThread).containsOnly(true);
        // A refused token leaves the stored one untouched.
        assertThat(CryptographyClient.decrypt(readSettings().getProperty("token"))).isEqualTo(TOKEN);
        // Cancel hides the window, which the next test's tray click needs.
        fx(((Button) node("btnCancel"))::fire);
    }

    @Test
    void savingAKnownTokenStoresItEncryptedAndHidesTheWindow() throws Exception {
        // The finally block saves the original token back, so other tests in the shared context
        // see the token and tenant they expect.
        try {
            saveToken(OTHER_TOKEN);

            await().atMost(Duration.ofSeconds(10)).until(() -> !stage.isShowing());
            verifyNotification("RESTART_RAM_CONNECTOR");
            final Properties saved = readSettings();
            assertThat(saved.getProperty("token")).isNotEqualTo(OTHER_TOKEN);
            // The stored value differs from the plain token but decrypts to it.
            assertThat(CryptographyClient.decrypt(saved.getProperty("token"))).isEqualTo(OTHER_TOKEN);
            assertThat(saved.getProperty("url")).isEqualTo(ignisUrl());
            // Saving the new token also fetched its tenant and put it in the application
            // properties.
            assertThat(properties.getProperty("TenantId")).isEqualTo("tenant-other");
        } finally {
            saveToken(TOKEN);
            await().atMost(Duration.ofSeconds(10)).until(() -> !stage.isShowing());
        }
    }

    /**
     * Save stays disabled while the address is empty. It is also disabled when the port is 0 or
     * 65536, and enabled for port 8080 once an address is given.
     */
    @Test
    void manualProxyNeedsAnAddressAndAValidPort() throws Exception {
        clickTray();
        final CheckBox useMachine = node("proxySettingsUseMachine");
        final TextField address = node("proxyAddress");
        final TextField port = node("proxyPort");
        final Button save = node("btnSave");

        fx(() -> useMachine.setSelected(false));
        // Unticking the machine proxy enables the address field right away, with no wait.
        assertThat(address.isDisabled()).isFalse();
        fx(() -> port.setText("8080"));
        assertThat(save.isDisabled()).isTrue();
        fx(() -> address.setText("proxy.local"));
        assertThat(save.isDisabled()).isFalse();
        assertThat(onFx(address::getStyleClass)).doesNotContain("text-field-invalid-text-input");
        fx(() -> port.setText("65536"));
        assertThat(save.isDisabled()).isTrue();
        fx(() -> port.setText("0"));
        assertThat(save.isDisabled()).isTrue();
        fx(((Button) node("btnCancel"))::fire);
    }

    @Test
    void cancelRestoresTheStoredSettingsAndHidesTheWindow() throws Exception {
        clickTray();
        final TextField tokenField = node("tokenSetting");
        fx(() -> tokenField.setText("changed-5678"));
        // The token field writes through to the view model as soon as it changes.
        assertThat(mainViewModel.getAuthToken().get()).isEqualTo("changed-5678");

        fx(((Button) node("btnCancel"))::fire);

        await().atMost(Duration.ofSeconds(10)).until(() -> !stage.isShowing());
        // Cancel reloads the stored token into the view model, and a reopened window shows it
        // masked again.
        assertThat(mainViewModel.getAuthToken().get()).isEqualTo(TOKEN);
        clickTray();
        assertThat(((TextField) node("tokenSetting")).getText()).isEqualTo("demo-****");
        fx(((Button) node("btnCancel"))::fire);
    }

    @Test
    void collectedLogsHoldTheLogFilesAndTheSettingsWithoutToken(@TempDir final Path folder) throws Exception {
        final File zip = folder.resolve("logs.zip").toFile();

        // Called on the view model directly, with no window. Success is reported by a
        // notification.
        mainViewModel.collectLogs(zip);

        verifyNotification("LOGS_COLLECTED_WITH_SUCCESS");
        try (ZipFile file = new ZipFile(zip)) {
            final List<String> names = Collections.list(file.entries()).stream().map(entry -> entry.getName()).toList();
            assertThat(names).contains("ram-connector.log", "migration.log");
            // The settings entry is found by its name prefix, and only its url and the absence of
            // a token are checked.
            final var settings = file.stream().filter(entry -> entry.getName().startsWith("settings")).findFirst().orElseThrow();
            final Properties copy = new Properties();
            copy.load(file.getInputStream(settings));
            assertThat(copy).containsEntry("url", ignisUrl()).doesNotContainKey("token");
        }
    }
}
