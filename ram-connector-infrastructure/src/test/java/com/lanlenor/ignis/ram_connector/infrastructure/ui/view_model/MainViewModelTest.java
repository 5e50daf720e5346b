/*
 * Calls MainViewModel.saveSettings directly with a restart action that only counts its calls. For
 * each kind of change, the tests check whether the save asks the mock Ignis server, whether it
 * requests a restart, and what reaches the settings file and the model. Each test starts from the
 * settings file as startup left it and measures Ignis traffic against a baseline. Teardown writes
 * the file back, resets the model and tenant, and reloads the view model. This way the application
 * context, shared with other tests, is unchanged.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.lanlenor.ignis.ram_connector.infrastructure.ConnectorTest;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.Language;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.cryptography.CryptographyClient;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MainViewModelTest extends ConnectorTest {

    @Autowired
    private MainViewModel viewModel;
    @Autowired
    private ModelFactory modelFactory;
    @Autowired
    private ApplicationAwareProperties properties;

    /**
     * Counts how often saveSettings runs the restart action.
     */
    private final AtomicInteger restartRequests = new AtomicInteger();
    private byte[] settings;
    private int ignisRequests;

    /**
     * Waits until startup has contacted Ignis, then copies the file and records the request count.
     * That count is the baseline the tests compare against.
     */
    @BeforeEach
    void storedSettings() throws Exception {
        await().until(() -> IGNIS.getRequestCount() > 0);
        settings = Files.readAllBytes(SETTINGS.toPath());
        takeRequests(IGNIS);
        ignisRequests = IGNIS.getRequestCount();
    }

    @AfterEach
    void restoreSettings() throws Exception {
        IGNIS_ANSWERS.clear();
        Files.write(SETTINGS.toPath(), settings);
        // The model is reset before the view model reloads, so the reload reads the restored file.
        modelFactory.resetSettingsModel();
        properties.putProperty("TenantId", "tenant-demo");
        onFx(() -> {
            viewModel.retrieveSettings();
            return null;
        });
    }

    /**
     * Returns whether the save went through.
     */
    private boolean save() {
        return viewModel.saveSettings(restartRequests::incrementAndGet);
    }

    @Test
    void unchangedSettingsAreSavedWithoutAskingIgnisOrARestart() {
        // Nothing changed, so the save succeeds with no restart and no new Ignis request.
        assertThat(save()).isTrue();

        assertThat(restartRequests).hasValue(0);
        assertThat(IGNIS.getRequestCount()).isEqualTo(ignisRequests);
    }

    @Test
    void aNewLanguageNeedsARestartButNoIgnisCall() throws Exception {
        onFx(() -> {
            // Set on the FX thread. A language change needs a restart but no Ignis check.
            viewModel.getLanguage().set(Language.DUTCH);
            return null;
        });

        assertThat(save()).isTrue();

        assertThat(restartRequests).hasValue(1);
        assertThat(IGNIS.getRequestCount()).isEqualTo(ignisRequests);
        assertThat(modelFactory.getSettingsModel().language()).isEqualTo(Language.DUTCH);
    }

    @Test
    void aNewTokenFetchesItsTenantAndNeedsARestart() throws Exception {
        // The token is padded with spaces. The header sent to Ignis and the stored model both hold
        // it trimmed.
        viewModel.getAuthToken().set(" " + OTHER_TOKEN + " ");

        assertThat(save()).isTrue();

        assertThat(restartRequests).hasValue(1);
        assertThat(IGNIS.takeRequest().getHeader("Authorization")).isEqualTo(OTHER_TOKEN);
        assertThat(properties.getProperty("TenantId")).isEqualTo("tenant-other");
        assertThat(modelFactory.getSettingsModel().token()).isEqualTo(OTHER_TOKEN);
    }

    @Test
    void aNewManualProxyIsCheckedWithIgnisWithoutARestart() throws Exception {
        viewModel.getUseMachineProxy().set(false);
        viewModel.getProxyAddress().set("proxy.test");
        viewModel.getProxyPort().set("3128");

        assertThat(save()).isTrue();

        assertThat(restartRequests).hasValue(0);
        // Exactly one Ignis request checks the proxy, and a proxy change alone requests no
        // restart.
        assertThat(IGNIS.getRequestCount()).isEqualTo(ignisRequests + 1);
        assertThat(readSettings()).containsEntry("proxy.use-machine", "false").containsEntry("proxy.address", "proxy.test")
                .containsEntry("proxy.port", "3128");
    }

    @Test
    void aManualProxyWithoutAddressAndPortIsNotSaved() throws Exception {
        viewModel.getUseMachineProxy().set(false);

        // With no address or port the save is refused, and the file keeps its earlier proxy
        // choice.
        assertThat(save()).isFalse();

        assertThat(readSettings()).doesNotContainEntry("proxy.use-machine", "false");
    }

    @Test
    void nothingIsSavedWhenIgnisCannotBeReached() throws Exception {
        // Ignis drops the connection for the token check's request. The save then fails, requests
        // no restart, and the old token stays stored.
        IGNIS_ANSWERS.put("GET " + LOGS_INFO, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        viewModel.getAuthToken().set(OTHER_TOKEN);

        assertThat(save()).isFalse();

        assertThat(restartRequests).hasValue(0);
        assertThat(CryptographyClient.decrypt(readSettings().getProperty("token"))).isEqualTo(TOKEN);
    }
}
