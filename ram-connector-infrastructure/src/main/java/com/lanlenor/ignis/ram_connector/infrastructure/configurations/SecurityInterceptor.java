package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * The Protector Software always runs on this PC, so requests may only go to a loopback host.
 */
public class SecurityInterceptor implements Interceptor {

    @NotNull
    @Override
    public Response intercept(@NotNull final Chain chain) throws IOException {
        final String host = chain.request().url().host();
        if (!InetAddress.getByName(host).isLoopbackAddress()) {
            throw new IOException("Requests to the host %s are not allowed.".formatted(host));
        }
        return chain.proceed(chain.request());
    }
}
