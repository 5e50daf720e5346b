/*
 * Immutable view of the connector settings kept in settings.properties, in the directory named by
 * the CONFIG_PATH system property. getPlainSettings reads each key as stored, and retrieveSettings
 * also decrypts the token. saveSettings merges the non-blank values into the existing file and
 * encrypts the token as it writes. saveToTempFile writes the same merged content, without the
 * token, to a new temporary file. The generated with-methods return changed copies, as
 * retrieveSettings does when it replaces the token.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.model;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.cryptography.CryptographyClient;
import com.lanlenor.ignis.ram_connector.infrastructure.util.PropertiesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Predicate;

import lombok.With;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@With
@SuppressWarnings("java:S6539")
public record SettingsModel(String port, Language language, String url, String token, Boolean proxyUseMachine, String proxyAddress, String proxyPort) {

    private static final Logger logger = LoggerFactory.getLogger(SettingsModel.class);

    private static final String DEFAULT_PROTECTOR_PORT = "65131";
    /**
     * Resolved once, when the class loads. If CONFIG_PATH is unset, the null parent makes File use
     * the bare name, so the path is relative to the working directory.
     */
    private static final String SETTINGS_PATH = new File(System.getProperty("CONFIG_PATH"), "settings.properties").getPath();

    private static final String PORT_KEY = "port";
    private static final String LANGUAGE_KEY = "language";
    private static final String IGNIS_URL_KEY = "url";
    private static final String AUTHENTICATION_TOKEN_KEY = "token";
    private static final String DEFAULT_PROXY_KEY = "proxy.use-machine";
    private static final String PROXY_ADDRESS_KEY = "proxy.address";
    private static final String PROXY_PORT_KEY = "proxy.port";

    /**
     * Builds a model with the default port and no url, for callers that set only language, token
     * and proxy values.
     */
    public SettingsModel(Language language, String token, Boolean proxyUseMachine, String proxyAddress, String proxyPort) {
        this(DEFAULT_PROTECTOR_PORT, language, null, token, proxyUseMachine, proxyAddress, proxyPort);
    }

    public void saveSettings() throws IOException {
        // The transformer does nothing, so everything merged in writeToFile, including the
        // encrypted token, goes to the real settings file.
        writeToFile(new File(SETTINGS_PATH), properties -> { /* nothing to do */ });
    }

    public Optional<File> saveToTempFile() {
        try {
            // A null directory selects the platform temporary directory.
            File tempFile = File.createTempFile("settings", ".properties", null);
            writeToFile(tempFile, properties -> properties.remove(AUTHENTICATION_TOKEN_KEY));
            return Optional.of(tempFile);
        } catch (IOException e) {
            logger.error("Error while writing settings to a temporary file", e);
            return Optional.empty();
        }
    }

    /**
     * Starts from the current settings file rather than from the target, so keys this method never
     * sets, such as port and url, are carried over. Null or blank fields leave the stored value in
     * place instead of clearing it.
     */
    private void writeToFile(File file, Consumer<Properties> propertyTransformer) throws IOException {
        Properties properties = PropertiesUtil.loadPropertiesFile(SETTINGS_PATH).orElseGet(Properties::new);

        // The display name is checked, but the constant name is written, for example GERMAN, which
        // getPlainSettings turns back into the enum with Language.valueOf.
        if (Objects.nonNull(this.language) && hasValue(this.language.getName())) {
            properties.setProperty(LANGUAGE_KEY, this.language.name());
        }

        // Expects the plain token, because it is encrypted on every write. ModelFactory therefore
        // saves a plainly read model only when that token is not yet encrypted.
        if (hasValue(this.token)) {
            String encryptedToken = CryptographyClient.encrypt(this.token);
            properties.setProperty(AUTHENTICATION_TOKEN_KEY, encryptedToken);
        }

        if (Objects.nonNull(this.proxyUseMachine)) {
            properties.setProperty(DEFAULT_PROXY_KEY, String.valueOf(this.proxyUseMachine));
        }

        // Address and port are written only when the machine proxy is explicitly off. When the
        // flag is true or null, values already stored stay in the file.
        if (Boolean.FALSE.equals(this.proxyUseMachine)) {
            if (hasValue(this.proxyAddress)) {
                properties.setProperty(PROXY_ADDRESS_KEY, this.proxyAddress);
            }

            if (hasValue(this.proxyPort)) {
                properties.setProperty(PROXY_PORT_KEY, this.proxyPort);
            }
        }

        // applied last so removed keys are not written back by the values above
        propertyTransformer.accept(properties);

        // Replaces the target's whole content. store also writes the comment line and a timestamp
        // line.
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Properties");
        }
    }

    /**
     * Returns the settings with the token decrypted. A null or blank token skips decryption and
     * the model is returned exactly as read.
     */
    public static SettingsModel retrieveSettings() {
        SettingsModel settings = getPlainSettings();
        return Optional.ofNullable(settings.token())
                .filter(Predicate.not(String::isBlank))
                .map(CryptographyClient::decrypt)
                .map(settings::withToken)
                .orElse(settings);
    }

    public static SettingsModel getPlainSettings() {
        // Each key is read from the settings file by its own lookup, and a missing key becomes
        // null. The port is not defaulted here; getPort supplies the default.
        String port = PropertiesUtil.getProperty(SETTINGS_PATH, PORT_KEY).orElse(null);
        // valueOf throws IllegalArgumentException unless the stored text is an exact constant name
        // such as ENGLISH.
        Language language = PropertiesUtil.getProperty(SETTINGS_PATH, LANGUAGE_KEY).map(Language::valueOf).orElse(null);
        String url = PropertiesUtil.getProperty(SETTINGS_PATH, IGNIS_URL_KEY).orElse(null);
        String token = PropertiesUtil.getProperty(SETTINGS_PATH, AUTHENTICATION_TOKEN_KEY).orElse(null);
        // A missing key defaults to true, and any stored text other than true, ignoring case,
        // becomes false.
        Boolean proxyUseMachine = Boolean.valueOf(PropertiesUtil.getProperty(SETTINGS_PATH, DEFAULT_PROXY_KEY).orElse("true"));
        String proxyAddress = PropertiesUtil.getProperty(SETTINGS_PATH, PROXY_ADDRESS_KEY).orElse(null);
        String proxyPort = PropertiesUtil.getProperty(SETTINGS_PATH, PROXY_PORT_KEY).orElse(null);
        return new SettingsModel(port, language, url, token, proxyUseMachine, proxyAddress, proxyPort);
    }

    /**
     * Falls back to 65131 only when the port is null; an empty stored port is returned unchanged,
     * and the record accessor port() still gives the raw value.
     */
    public String getPort() {
        return Optional.ofNullable(this.port).orElse(DEFAULT_PROTECTOR_PORT);
    }

    /**
     * True only for text that has at least one non-whitespace character; null, empty and blank
     * strings all count as absent.
     */
    private boolean hasValue(String property) {
        return Objects.nonNull(property) && !property.isBlank();
    }

}
