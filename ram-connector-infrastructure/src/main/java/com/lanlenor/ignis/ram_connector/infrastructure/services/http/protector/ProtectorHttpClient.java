/*
 * Configures the OkHttp client for calls to the protector software and passes it to the HttpClient
 * base class. ProtectorHttpRequestService sends its requests through this client.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.SecurityInterceptor;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.TenantHeaderInterceptor;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.UserAgentInterceptor;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.HttpClient;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.springframework.stereotype.Service;

@Service
public class ProtectorHttpClient extends HttpClient {

    public ProtectorHttpClient(final ApplicationAwareProperties applicationAwareProperties) {
        // Connect and read timeouts of two minutes allow for slow replies, and the pool keeps up
        // to 5 idle connections alive for 1000 minutes each.
        final OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(Duration.of(2, ChronoUnit.MINUTES))
                .connectTimeout(Duration.of(2, ChronoUnit.MINUTES))
                .connectionPool(new ConnectionPool(5, 1000, TimeUnit.MINUTES))
                .addInterceptor(new SecurityInterceptor())
                .addInterceptor(new TenantHeaderInterceptor(applicationAwareProperties))
                .addInterceptor(new UserAgentInterceptor(applicationAwareProperties))
                .build();

        super.setClient(client);
    }
}
