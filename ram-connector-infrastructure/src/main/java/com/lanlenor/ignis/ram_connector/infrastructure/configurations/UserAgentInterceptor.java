/*
 * Replaces the User-Agent of each request passing through this OkHttp interceptor with one built
 * from the connector's version.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Names the connector and its version as the User-Agent of every outgoing request.
 */
@RequiredArgsConstructor
public class UserAgentInterceptor implements Interceptor {

    private final ApplicationAwareProperties applicationAwareProperties;

    @NotNull
    @Override
    public Response intercept(@NotNull final Chain chain) throws IOException {
        // The version is read on every request; with version 1.0.0 the header becomes
        // RAM-Connector/1.0.0.
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", "RAM-Connector/" + applicationAwareProperties.getVersion())
                .build());
    }
}
