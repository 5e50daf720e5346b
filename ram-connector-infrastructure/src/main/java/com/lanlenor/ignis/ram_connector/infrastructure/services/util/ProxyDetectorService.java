package com.lanlenor.ignis.ram_connector.infrastructure.services.util;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ProxyAddress;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.RegistryUtils;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class ProxyDetectorService {

    public Optional<ProxyAddress> getMachineProxy() {
        final Optional<String> registryValue = RegistryUtils.getProxyRegistryValue();
        return registryValue.flatMap(this::getProxyAddressFromRegistryValue);
    }

    /**
     * Only the first ";"-separated entry is used. For example, "http=proxy:8080;https=proxy:8443"
     * and "proxy:8080" both give host "proxy" and port 8080. A value with no ":", or a non-numeric
     * port, makes the parse fail and yields an empty result.
     */
    private Optional<ProxyAddress> getProxyAddressFromRegistryValue(final String registryValue) {
        try {
            final String[] splitValue = registryValue.split(";");
            final String portSplitRegex = ":";
            final String[] values =  splitValue[0].split(portSplitRegex);
            final Integer port = Integer.valueOf(values[1]);
            final String host = values[0].substring(values[0].indexOf('=') + 1);
            return Optional.of(new ProxyAddress(host, port));
        } catch (final Exception ignored) {
            return Optional.empty();
        }
    }

}
