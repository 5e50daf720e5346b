/*
 * Encrypts and decrypts strings with AES-GCM under a key read from RegistryUtils, producing Base64
 * text that holds a fresh random 12-byte IV ahead of the ciphertext and its 128-bit tag. The
 * public methods wrap encryptText and decryptText in CryptographyOperations.tryOperation and turn
 * an empty result into a fallback: null for encrypt, the original input for decrypt, false for
 * isEncrypted. Both directions build their Cipher through CypherUtils, so the key, algorithm, IV
 * size and tag length match on each side.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.util.cryptography;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.RegistryUtils;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CryptographyClient {

    private static final String ENCRYPTION_ALGORITHM = "AES/GCM/NoPadding";
    private static final int STANDARD_GCM_IV_SIZE = 12;
    private static final int GCM_TAG_LENGTH = 128;

    public static String encrypt(final String value) {
        return CryptographyOperations.tryOperation(() -> encryptText(value)).orElse(null);
    }

    public static String decrypt(final String value) {
        // With no result, the input comes back unchanged, so text that was never encrypted passes
        // through as it is.
        return CryptographyOperations.tryOperation(() -> new String(decryptText(value))).orElse(value);
    }

    public static boolean isEncrypted(final String value) {
        // A value counts as encrypted only when a full silent decryption yields a result; under
        // GCM, altered or foreign data fails the tag check in doFinal.
        return CryptographyOperations.tryOperation(() -> new String(decryptText(value)),
                        CryptographyOperations.VerboseMode.SILENT)
                .isPresent();
    }

    private static String encryptText(final String plainText) throws GeneralSecurityException {
        byte[] iv = CypherUtils.generateIV();
        Cipher cipher = CypherUtils.getCypher(CypherUtils.CypherMode.ENCRYPT, iv);
        // The output is the plaintext bytes plus a 16-byte tag: 5 bytes become 21, then 33 with
        // the IV, then 44 Base64 characters.
        byte[] ciphertext = cipher.doFinal(plainText.getBytes());

        // Combine IV and ciphertext
        byte[] combinedIvAndCiphertext = new byte[iv.length + ciphertext.length];
        System.arraycopy(iv, 0, combinedIvAndCiphertext, 0, iv.length);
        System.arraycopy(ciphertext, 0, combinedIvAndCiphertext, iv.length, ciphertext.length);

        return Base64.getEncoder().encodeToString(combinedIvAndCiphertext);
    }

    private static byte[] decryptText(final String encryptedText) throws GeneralSecurityException {
        byte[] decodedBytes = getDecodedText(encryptedText);

        // The IV is stored in front of the ciphertext
        byte[] iv = new byte[STANDARD_GCM_IV_SIZE];
        // Decoded input shorter than 12 bytes makes this copy throw.
        System.arraycopy(decodedBytes, 0, iv, 0, STANDARD_GCM_IV_SIZE);

        Cipher cipher = CypherUtils.getCypher(CypherUtils.CypherMode.DECRYPT, iv);

        // Whatever follows the IV is ciphertext plus tag, so fewer than 16 bytes here cannot pass
        // doFinal.
        byte[] ciphertext = new byte[decodedBytes.length - STANDARD_GCM_IV_SIZE];
        System.arraycopy(decodedBytes, STANDARD_GCM_IV_SIZE, ciphertext, 0, ciphertext.length);

        return cipher.doFinal(ciphertext);
    }

    private static byte[] getDecodedText(final String text) {
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException ignored) {
            // Not Base64: fall back to the raw bytes
            return text.getBytes();
        }
    }

    private static class CypherUtils {

        public static Cipher getCypher(final CypherMode cypherMode, final byte[] iv)
                throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            cipher.init(cypherMode.getValue(), getAesKey(), new GCMParameterSpec(GCM_TAG_LENGTH, iv));
            return cipher;
        }

        public static byte[] generateIV() {
            byte[] iv = new byte[STANDARD_GCM_IV_SIZE];
            // Each encryption needs a new IV, because reusing one under the same GCM key breaks
            // its guarantees.
            new SecureRandom().nextBytes(iv);
            return iv;
        }

        public static SecretKey getAesKey() {
            // The key string's bytes are used directly as the AES key, so they must be 16, 24 or
            // 32 bytes long or cipher init fails.
            byte[] key = RegistryUtils.getCryptoKey().getBytes();
            return new SecretKeySpec(key, 0, key.length, "AES");
        }

        @AllArgsConstructor
        @Getter
        public enum CypherMode {
            ENCRYPT(Cipher.ENCRYPT_MODE),
            DECRYPT(Cipher.DECRYPT_MODE);

            private final int value;
        }
    }
}
