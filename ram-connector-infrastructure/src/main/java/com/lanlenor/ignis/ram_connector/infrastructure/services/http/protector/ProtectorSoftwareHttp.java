package com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;

public interface ProtectorSoftwareHttp {
    String BASE_URL_PATTERN = "http://localhost:PORT";

    String PORT_KEY = "PORT";

    default String getBaseUrl(final ModelFactory modelFactory) {
        final var port = modelFactory.getSettingsModel().getPort();
        return BASE_URL_PATTERN.replace(PORT_KEY, port);
    }

    default String getBaseUrl(final String port) {
        return BASE_URL_PATTERN.replace(PORT_KEY, port);
    }
}
