/*
 * Reads Java properties files and works out where configuration and temporary files go.
 * getProperty loads the file through loadPropertiesFile and then looks up one key, so a missing
 * file, an unreadable file and an absent key all end as an empty Optional. getConfigurationDir
 * picks its base from the registry lookups in RegistryUtils.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.util;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.RegistryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Optional;
import java.util.Properties;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PropertiesUtil {

    public static Optional<String> getProperty(final String propertiesPath, final String property) {

        return loadPropertiesFile(propertiesPath)
            .flatMap(properties -> Optional.ofNullable(properties.getProperty(property)));
    }

    public static Optional<Properties> loadPropertiesFile(final String propertiesPath) {

        var properties = new Properties();
        var file = new File(propertiesPath);

        if (!file.exists()) {
            return Optional.empty();
        }

        try (var in = new FileInputStream(file)) {
            properties.load(in);
            return Optional.of(properties);
        } catch (Exception ignore) {
            return Optional.empty();
        }
    }

    /**
     * Installed copies use Lanlenor\RAMConnector under the Windows data folder; without an
     * installation path, the working directory is used.
     */
    public static String getConfigurationDir() {

        var installPath = RegistryUtils.getRamConnectorInstallationPath();

        if (installPath.isPresent()) {
            // If the chosen environment variable is unset this is null, and new File(null,
            // "Lanlenor") then gives a relative path under the working directory.
            var programDataDir = getProgramDataDirectoryBasedOnInstallation();
            return new File(new File(programDataDir, "Lanlenor"), "RAMConnector").getPath();
        } else {
            return System.getProperty("user.dir");
        }
    }

    public static String getTempDir() {
        // Unlike the configuration folder, this is always under the JVM temp folder, whether
        // installed or not.
        return new File(new File(System.getProperty("java.io.tmpdir"), "Lanlenor"), "RAMConnector").getPath();
    }

    private static String getProgramDataDirectoryBasedOnInstallation() {
        // A non-admin install uses the per-user LOCALAPPDATA folder, otherwise the machine-wide
        // PROGRAMDATA.
        return RegistryUtils.isNonAdminInstallation()
            ? System.getenv("LOCALAPPDATA")
            : System.getenv("PROGRAMDATA");
    }
}
