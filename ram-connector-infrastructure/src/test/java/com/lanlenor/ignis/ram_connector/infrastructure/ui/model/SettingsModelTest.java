/*
 * Tests SettingsModel against the real settings.properties in the CONFIG_PATH folder. Before each
 * test, the file is replaced with a known manual-proxy setup that holds a plain token. After each
 * test, the earlier bytes are put back, or the file is deleted if there was none. The tests cover
 * token encryption on save, merging of blank values, defaults for unset keys, and a temporary copy
 * that leaves the token out.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.model;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.cryptography.CryptographyClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Works on the settings file of the build's CONFIG_PATH and puts back what it found there.
 */
class SettingsModelTest {

    /**
     * If CONFIG_PATH is unset, java.io.File treats the null parent as absent and resolves the name
     * against the working directory.
     */
    private static final File SETTINGS = new File(System.getProperty("CONFIG_PATH"), "settings.properties");
    private byte[] original;

    @BeforeEach
    void installerSettings() throws IOException {
        // Null here means no file existed, so restore deletes the one the test wrote.
        original = SETTINGS.exists() ? Files.readAllBytes(SETTINGS.toPath()) : null;
        // Creates the folder, so the write also works in a fresh build directory.
        SETTINGS.getParentFile().mkdirs();
        Files.writeString(SETTINGS.toPath(), "port=4711\nurl=http://ignis.test\ntoken=plain-1234\nlanguage=GERMAN\n"
                + "proxy.use-machine=false\nproxy.address=proxy.test\nproxy.port=3128\n");
    }

    @AfterEach
    void restore() throws IOException {
        if (original == null) {
            Files.deleteIfExists(SETTINGS.toPath());
        } else {
            Files.write(SETTINGS.toPath(), original);
        }
    }

    private static Properties stored() throws IOException {
        final Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(SETTINGS)) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void savedTokenIsEncryptedAndReadBackDecrypted() throws IOException {
        // Only the language, token and proxy fields are given. Port and url must survive from the
        // file, and null proxy values must not wipe the stored ones.
        new SettingsModel(Language.FRENCH, "new-5678", true, null, null).saveSettings();

        final Properties stored = stored();
        assertThat(stored.getProperty("token")).isNotEqualTo("new-5678");
        assertThat(CryptographyClient.isEncrypted(stored.getProperty("token"))).isTrue();
        assertThat(stored).containsEntry("language", "FRENCH").containsEntry("port", "4711")
                .containsEntry("url", "http://ignis.test").containsEntry("proxy.use-machine", "true");
        // getPlainSettings returns the token as stored, still encrypted. retrieveSettings decrypts
        // it and keeps proxy.test and 3128 from the file.
        assertThat(SettingsModel.getPlainSettings().token()).isEqualTo(stored.getProperty("token"));
        assertThat(SettingsModel.retrieveSettings())
                .isEqualTo(new SettingsModel("4711", Language.FRENCH, "http://ignis.test", "new-5678", true, "proxy.test", "3128"));
    }

    @Test
    void blankValuesKeepTheStoredOnesAndTheMachineProxyLeavesTheManualOne() throws IOException {
        // A null language and blank token and address keep the stored values. The port 8080
        // replaces 3128.
        new SettingsModel(null, "  ", false, " ", "8080").saveSettings();

        assertThat(stored()).containsEntry("token", "plain-1234").containsEntry("language", "GERMAN")
                .containsEntry("proxy.address", "proxy.test").containsEntry("proxy.port", "8080");

        // With the machine proxy chosen, the given address and port are not written, so the manual
        // pair from the earlier save stays.
        new SettingsModel(Language.GERMAN, null, true, "other.test", "1").saveSettings();

        assertThat(stored()).containsEntry("proxy.use-machine", "true").containsEntry("proxy.address", "proxy.test")
                .containsEntry("proxy.port", "8080");
        assertThat(SettingsModel.getPlainSettings().getPort()).isEqualTo("4711");
    }

    @Test
    void unsetValuesReadAsDefaults() throws IOException {
        Files.writeString(SETTINGS.toPath(), "url=http://ignis.test\n");

        final SettingsModel settings = SettingsModel.retrieveSettings();

        // The raw port is null, while getPort falls back to 65131. A missing use-machine flag
        // reads as true.
        assertThat(settings.port()).isNull();
        assertThat(settings.getPort()).isEqualTo("65131");
        assertThat(settings.proxyUseMachine()).isTrue();
        assertThat(settings.token()).isNull();
    }

    @Test
    void theTempCopyHasEverythingButTheToken() throws IOException {
        // The copy keeps every other stored entry but leaves the token out. The settings file
        // itself still holds the token.
        final File copy = SettingsModel.retrieveSettings().saveToTempFile().orElseThrow();

        final Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(copy)) {
            properties.load(in);
        }
        assertThat(properties).doesNotContainKey("token").containsEntry("url", "http://ignis.test")
                .containsEntry("proxy.address", "proxy.test");
        assertThat(stored()).containsKey("token");
    }
}
