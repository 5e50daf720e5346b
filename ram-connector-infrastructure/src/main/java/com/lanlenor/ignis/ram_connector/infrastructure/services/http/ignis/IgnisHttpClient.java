/*
 * Spring-managed OkHttp client for Ignis calls, adding tenant and user-agent headers through
 * interceptors. At construction it picks the proxy either from explicit settings or from the
 * detected machine proxy. resetHttpClient can later swap in a new client. Every client is built
 * from the same builder, so the interceptors and connect timeout stay the same across swaps.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ProxyAddress;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.TenantHeaderInterceptor;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.UserAgentInterceptor;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.HttpClient;
import com.lanlenor.ignis.ram_connector.infrastructure.services.util.ProxyDetectorService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.SettingsModel;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.Optional;

import okhttp3.OkHttpClient;

import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;

@Service
public class IgnisHttpClient extends HttpClient {

    /**
     * Used only as the connect timeout; read, write and call timeouts keep OkHttp's defaults.
     */
    private static final Duration TIMEOUT = Duration.of(1, ChronoUnit.MINUTES);
    private final ApplicationAwareProperties applicationAwareProperties;

    public IgnisHttpClient(
        final ProxyDetectorService proxyDetector,
        final ApplicationAwareProperties applicationAwareProperties,
        final ModelFactory modelFactory
    ) {
        this.applicationAwareProperties = applicationAwareProperties;
        final var client = getHttpClientBuilder();
        final SettingsModel settingsModel = modelFactory.getSettingsModel();
        // Only an explicit FALSE selects the manual proxy. A null flag is treated like TRUE and
        // falls through to machine detection.
        if (Boolean.FALSE.equals(settingsModel.proxyUseMachine())) {
            client.proxy(new Proxy(
                Proxy.Type.HTTP,
                new InetSocketAddress(
                    settingsModel.proxyAddress(),
                    Integer.parseInt(settingsModel.proxyPort())
                )
            ));
        } else {
            // When no machine proxy is detected, no proxy is set and OkHttp uses its default proxy
            // selection.
            proxyDetector
                .getMachineProxy()
                .ifPresent(address -> client.proxy(new Proxy(
                    Proxy.Type.HTTP,
                    new InetSocketAddress(address.host(), address.port())
                )));
        }
        super.setClient(client.build());
    }

    /**
     * Replaces the whole client. A null address does not fall back to machine detection; it simply
     * builds a client without an explicit proxy.
     */
    public void resetHttpClient(@Nullable final ProxyAddress proxyAddress) {
        final OkHttpClient.Builder client = getHttpClientBuilder();
        if (Objects.nonNull(proxyAddress)) {
            client.proxy(new Proxy(
                Proxy.Type.HTTP,
                new InetSocketAddress(proxyAddress.host(), proxyAddress.port())
            ));
        }
        super.setClient(client.build());
    }

    /**
     * Empty when no explicit proxy was configured. The cast assumes the proxy address is an
     * InetSocketAddress, which holds for every proxy this class creates.
     */
    public Optional<InetSocketAddress> getProxyAddress() {
        return Optional.ofNullable(this.client.proxy())
            .map(Proxy::address)
            .map(InetSocketAddress.class::cast);
    }

    /**
     * Adds the tenant interceptor before the user-agent interceptor; OkHttp runs application
     * interceptors in the order they are added.
     */
    private OkHttpClient.Builder getHttpClientBuilder() {
        return new OkHttpClient.Builder()
            .addInterceptor(new TenantHeaderInterceptor(applicationAwareProperties))
            .addInterceptor(new UserAgentInterceptor(this.applicationAwareProperties))
            .connectTimeout(TIMEOUT);
    }
}
