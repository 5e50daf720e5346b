/*
 * Default helpers that read the Ignis base URL and auth token from the settings model. Both fail
 * fast with a dedicated exception when the value is missing.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis;

import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.MissingIgnisAuthenticationTokenException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.MissingIgnisUrlException;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;

import java.util.Optional;

public interface BaseIgnisHttpService {

    default String getBaseUrl(final ModelFactory modelFactory) {
        // Only null is rejected; an empty URL string passes through.
        return Optional.ofNullable(modelFactory.getSettingsModel().url())
            .orElseThrow(() -> new MissingIgnisUrlException("URL not set."));
    }

    default String getAuthToken(final ModelFactory modelFactory) {
        // Throws MissingIgnisAuthenticationTokenException when no token is stored, which aborts
        // the caller before any request is built.
        return Optional.ofNullable(modelFactory.getSettingsModel().token())
            .orElseThrow(MissingIgnisAuthenticationTokenException::new);
    }

}
