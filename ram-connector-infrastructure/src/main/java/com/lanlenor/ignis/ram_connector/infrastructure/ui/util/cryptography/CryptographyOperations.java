/*
 * Runs a caller-supplied cryptographic step and turns its outcome into an Optional string, so
 * callers never catch GeneralSecurityException or runtime exceptions themselves. A failed step
 * yields an empty Optional and is logged at error level unless SILENT is chosen. The one-argument
 * form delegates with VERBOSE.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.util.cryptography;

import java.security.GeneralSecurityException;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CryptographyOperations {

    /**
     * Failures are logged by default.
     */
    public static Optional<String> tryOperation(final Operation operation) {
        return tryOperation(operation, VerboseMode.VERBOSE);
    }

    public static Optional<String> tryOperation(final Operation operation, final VerboseMode verboseMode) {
        try {
            // A null result is reported as empty, the same as a failure.
            return Optional.ofNullable(operation.run());
        } catch (GeneralSecurityException | RuntimeException e) {
            // SILENT only suppresses the log entry, and the result is still empty.
            if (verboseMode == VerboseMode.VERBOSE) {
                log.error("Error while performing cryptographic operation.", e);
            }
            return Optional.empty();
        }
    }

    public enum VerboseMode {
        VERBOSE,
        SILENT
    }

    @FunctionalInterface
    public interface Operation {
        String run() throws GeneralSecurityException, RuntimeException;
    }
}
