/*
 * Spring service that hands out the settings model through the settingsModel cache:
 * getSettingsModel reads the stored settings, with the token decrypted, when the cache holds no
 * entry, and resetSettingsModel always rereads the file while evicting and putting cache entries.
 * On construction it rewrites the settings file when a stored token exists and is not yet
 * encrypted, and the save encrypts that token.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.model;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.cryptography.CryptographyClient;

import java.util.Objects;

import lombok.SneakyThrows;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class ModelFactory {

    public ModelFactory() {
        encryptTokenIfItIsNot();
    }

    @Cacheable("settingsModel")
    public SettingsModel getSettingsModel() {
        return SettingsModel.retrieveSettings();
    }

    @CacheEvict(value = "settingsModel", allEntries = true)
    @CachePut(value = "settingsModel")
    public SettingsModel resetSettingsModel() {
        return SettingsModel.retrieveSettings();
    }

    @SneakyThrows
    @SuppressWarnings("java:S112")
    private void encryptTokenIfItIsNot() {
        SettingsModel model = SettingsModel.getPlainSettings();
        if (Objects.isNull(model.token()) || CryptographyClient.isEncrypted(model.token())) {
            return;
        }

        model.saveSettings();
    }

}
