package com.lanlenor.ignis.ram_connector.infrastructure.ui.util;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.util.VersionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

/**
 * Utility class for reading values from the Windows Registry.
 */
@Component
public class RegistryUtils {

	private static final String REGISTRY_KEY = "HKLM\\SOFTWARE\\Lanlenor Safety\\Pruefgeraete Software\\Protector Software\\Installation";
	private static final String REGISTRY_VALUE_PATH = "Path";
	private static final String REGISTRY_VALUE_VERSION = "Version";

	private static final String PROXY_SETTINGS_REGISTRY_KEY = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
	private static final String PROXY_SETTINGS_REGISTRY_VALUE = "ProxyServer";
	private static final String PROXY_ENABLE_VALUE = "ProxyEnable";
	private static final String REG_TRUE = "0x1";
	private static final String RAM_CONNECTOR_PATH_REGISTRY_KEY = "HKLM\\SOFTWARE\\Lanlenor\\RamConnector";
	private static final String RAM_CONNECTOR_32X_PATH_REGISTRY_KEY = "HKLM\\SOFTWARE\\WOW6432Node\\Lanlenor\\RamConnector";
	private static final String NON_ADMIN_RAM_CONNECTOR_PATH_REGISTRY_KEY = "HKEY_CURRENT_USER\\SOFTWARE\\Lanlenor\\RamConnector";
	private static final String NON_ADMIN_RAM_CONNECTOR_32X_PATH_REGISTRY_KEY = "HKEY_CURRENT_USER\\SOFTWARE\\WOW6432Node\\Lanlenor\\RamConnector";
	private static final String RAM_CONNECTOR_PATH_VALUE = "Path";
	private static final String RAM_CONNECTOR_AES_KEY_VALUE = "CryptoKey";
	private static final String DEFAULT_CRYPTO_KEY_ENV_VAR = "DEFAULT_RAM_CRYPTO_KEY";

	/**
	 * Retrieves the path value from the registry.
	 *
	 * @return The path value from the registry.
	 */
	public static Optional<String> getProtectorSoftwarePath() {
		return readRegistryKeyStringValue(REGISTRY_KEY, REGISTRY_VALUE_PATH);
	}

	public static Version getProtectorSoftwareVersion() {
		// A missing value yields Version.unknownVersion(); for example, "5.2.1" parses to 5.2.1.
		return readRegistryKeyStringValue(REGISTRY_KEY, REGISTRY_VALUE_VERSION)
				.map(version -> VersionUtil.parseVersion(version, null, null))
				.orElse(Version.unknownVersion());
	}

	/**
	 * Retrieves the proxy value from the windows system if it is enabled.
	 * </p>
	 * Returns something like {@code 127.0.0.1:8888}
	 *
	 * @return The optional proxy value from the registry.
	 */
	public static Optional<String> getProxyRegistryValue() {
		// ProxyEnable is a DWORD, which reg.exe prints in hex. Only exactly "0x1" goes on to read
		// ProxyServer; "0x0" or a missing value gives empty.
		return readRegistryKeyStringValue(PROXY_SETTINGS_REGISTRY_KEY, PROXY_ENABLE_VALUE)
				.filter(v -> Objects.equals(v, REG_TRUE))
				.flatMap(ignored -> readRegistryKeyStringValue(PROXY_SETTINGS_REGISTRY_KEY, PROXY_SETTINGS_REGISTRY_VALUE));
	}

	/**
	 * Retrieves the path to the RAM Connector installation directory.
	 *
	 * @return An optional string containing the RAM Connector root path.
	 */
	public static Optional<String> getRamConnectorInstallationPath() {
		// The first hit wins, in this order: machine key, its WOW6432Node view, user key, then the
		// user WOW6432Node view.
		return readRegistryKeyStringValue(RAM_CONNECTOR_PATH_REGISTRY_KEY, RAM_CONNECTOR_PATH_VALUE)
				.or(() -> readRegistryKeyStringValue(RAM_CONNECTOR_32X_PATH_REGISTRY_KEY, RAM_CONNECTOR_PATH_VALUE))
				.or(() -> readRegistryKeyStringValue(NON_ADMIN_RAM_CONNECTOR_PATH_REGISTRY_KEY, RAM_CONNECTOR_PATH_VALUE))
				.or(() -> readRegistryKeyStringValue(NON_ADMIN_RAM_CONNECTOR_32X_PATH_REGISTRY_KEY, RAM_CONNECTOR_PATH_VALUE));
	}

	/**
	 * Determines if the RAM Connector is installed in non-admin mode.
	 *
	 * @return {@code true} if the installation is in non-admin mode, {@code false} otherwise.
	 */
	public static boolean isNonAdminInstallation() {
		// Only a Path value under HKEY_CURRENT_USER counts, even when an HKLM entry also exists.
		return readRegistryKeyStringValue(NON_ADMIN_RAM_CONNECTOR_PATH_REGISTRY_KEY, RAM_CONNECTOR_PATH_VALUE)
				.or(() -> readRegistryKeyStringValue(NON_ADMIN_RAM_CONNECTOR_32X_PATH_REGISTRY_KEY, RAM_CONNECTOR_PATH_VALUE))
				.map(ignored -> Boolean.TRUE)
				.orElse(Boolean.FALSE);
	}

	// Reads the crypto key from the registry, falling back to an environment variable.
	public static String getCryptoKey() {
		// Same lookup order as the installation path. The environment variable is read even when
		// the registry has a key, and the result is null if neither source has one.
		return readRegistryKeyStringValue(RAM_CONNECTOR_PATH_REGISTRY_KEY, RAM_CONNECTOR_AES_KEY_VALUE)
				.or(() -> readRegistryKeyStringValue(RAM_CONNECTOR_32X_PATH_REGISTRY_KEY, RAM_CONNECTOR_AES_KEY_VALUE))
				.or(() -> readRegistryKeyStringValue(NON_ADMIN_RAM_CONNECTOR_PATH_REGISTRY_KEY, RAM_CONNECTOR_AES_KEY_VALUE))
				.or(() -> readRegistryKeyStringValue(NON_ADMIN_RAM_CONNECTOR_32X_PATH_REGISTRY_KEY, RAM_CONNECTOR_AES_KEY_VALUE))
				.orElse(System.getenv(DEFAULT_CRYPTO_KEY_ENV_VAR));
	}

	/**
	 * Reads a value from the Windows Registry.
	 *
	 * @param registryKey The registry key containing the value.
	 * @param valueName   The name of the value to retrieve.
	 * @return The value read from the registry.
	 */
	private static Optional<String> readRegistryKeyStringValue(final String registryKey, final String valueName) {
		try {
			// reg.exe is addressed by its full path under SystemRoot. If that variable is unset,
			// the path starts with "null", start throws, and the result is empty.
			final String regExePath = System.getenv("SystemRoot") + "\\System32\\reg.exe";
			final ProcessBuilder processBuilder = new ProcessBuilder(regExePath, "query", registryKey, "/v", valueName);
			// Error text is merged into the same stream, so only one pipe has to be drained. A
			// failing query then yields error lines, which the parser rejects.
			processBuilder.redirectErrorStream(true);
			final Process process = processBuilder.start();
			try(final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				return getStringValueFromRegOutput(output.lines());
			}
		}
		catch(IOException e) {
			return Optional.empty();
		}
	}

	/**
	 * reg query prints the key path on the first non-blank line and "name type data" on the
	 * second. For example, "    Path    REG_SZ    C:\Program Files\X" collapses to "Path REG_SZ
	 * C:\Program Files\X". Splitting that on the type token gives ["Path ", " C:\Program
	 * Files\X"], and the last piece trimmed is the value. Runs of spaces inside the data are
	 * collapsed too.
	 */
	private static Optional<String> getStringValueFromRegOutput(final Stream<String> outputLines) {
		final List<String> lines = outputLines.filter(l -> !l.isEmpty())
											  .map(item -> item.trim().replaceAll(" +", " "))
											  .toList();

		// With fewer than two non-blank lines there is no value line, for example when reg.exe
		// prints only an error.
		if(lines.size() < 2) {
			return Optional.empty();
		}

		String splitRegex = "REG_([A-Z])\\w+";
		// The limit -1 keeps a trailing empty piece, so an empty value is not read as its name.
		String[] regValues = lines.get(1).split(splitRegex, -1);
		if(regValues.length == 0) {
			return Optional.empty();
		}
		final String value = regValues[regValues.length - 1].trim();

		if(value.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(value);
	}
}
