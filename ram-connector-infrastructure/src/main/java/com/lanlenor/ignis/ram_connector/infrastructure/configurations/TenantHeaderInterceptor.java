/*
 * Copies the TenantId property of ApplicationAwareProperties into a TenantId header on each
 * request that passes through this OkHttp interceptor; while the property is absent, requests go
 * on unchanged.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the tenant id, once it is known, to every outgoing request.
 */
@RequiredArgsConstructor
public class TenantHeaderInterceptor implements Interceptor {

    public static final String TENANT_ID = "TenantId";

    private final ApplicationAwareProperties applicationAwareProperties;

    @NotNull
    @Override
    public Response intercept(@NotNull final Chain chain) throws IOException {
        final Request request = chain.request();
        // Checked per request, so calls made before the tenant is stored go out without the header
        // and later calls carry it.
        if (!applicationAwareProperties.hasProperty(TENANT_ID)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .header(TENANT_ID, String.valueOf(applicationAwareProperties.getProperty(TENANT_ID)))
                .build());
    }
}
