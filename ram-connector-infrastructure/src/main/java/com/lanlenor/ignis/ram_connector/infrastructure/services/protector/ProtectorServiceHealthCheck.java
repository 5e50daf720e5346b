/*
 * Both public methods build a base URL, one from an explicit port and one from the model factory,
 * and pass it to one private method that sends a single GET to /status through the Protector HTTP
 * client. The HTTP status of the reply is mapped to a RUNNING or FAULTY result with a localized
 * message. A connection failure raised inside the probe becomes a STOPPED result instead of an
 * exception. Once a response is received, it is closed in a finally block on every return path, so
 * each probe releases its connection.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.protector;

import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthCheck;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ProtectorSoftwareFailedConnectionException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpClient;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorSoftwareHttp;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Request;
import okhttp3.Response;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Probes the Protector Software's /status endpoint and maps the outcome to a HealthCheck.
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class ProtectorServiceHealthCheck implements ProtectorSoftwareHttp {

    /**
     * Sends the built request; a ProtectorSoftwareFailedConnectionException thrown during the
     * probe is caught below and turned into STOPPED.
     */
    private final ProtectorHttpClient httpClient;
    /**
     * Passed to getBaseUrl so that the no-argument check uses the configured address.
     */
    private final ModelFactory modelFactory;

    /**
     * Checks the given port instead of the configured one.
     */
    public HealthCheck getProtectorSoftwareHealth(final String newPort) {
        return getHealthCheck(getBaseUrl(newPort));
    }

    public HealthCheck getProtectorSoftwareHealth() {
        return getHealthCheck(getBaseUrl());
    }

    private HealthCheck getHealthCheck(final String baseUrl) {
        try {
            // The Connection: close header asks the server to drop the connection after this
            // single reply, so no idle keep-alive socket stays open between polls.
            final Request request = new Request.Builder()
                    .url(baseUrl + "/status")
                    .header("Connection", "close")
                    .get()
                    .build();

            final Response response = httpClient.makeProtectorHttpRequest(request);
            try {
                final HttpStatus responseStatus = HttpStatus.valueOf(response.code());
                // Only a 2xx response carries the parsed ProtectorStatus body.
                if (responseStatus.is2xxSuccessful()) {
                    // Only here is the body read as a ProtectorStatus, and it becomes the third
                    // argument of the RUNNING health check.
                    final ComposedResponse<ProtectorStatus> composedResponse = new ComposedResponse<>(response, ProtectorStatus.class);

                    final ProtectorStatus statusResponse = composedResponse.getBody();
                    log.debug("The Protector Software is up and running.");
                    return new HealthCheck(HealthStatus.RUNNING, InternationalizationUtil.get("PROTECTOR_SOFTWARE_IS_UP_AND_RUNNING"), statusResponse);
                }

                // 4xx gives HEALTH_CHECK_FAILED, 5xx gives FAILED_TO_RESPOND, any other code gives
                // UNEXPECTED_ERROR; all three are FAULTY.
                if (responseStatus.is4xxClientError()) {
                    log.debug("Cannot connect to the Protector Software. Health check failed.");
                    return new HealthCheck(HealthStatus.FAULTY, InternationalizationUtil.get("HEALTH_CHECK_FAILED"));
                } else if (responseStatus.is5xxServerError()) {
                    log.debug("Cannot connect to the Protector Software.");
                    return new HealthCheck(HealthStatus.FAULTY, InternationalizationUtil.get("FAILED_TO_RESPOND"));
                } else {
                    // Reached by codes outside 2xx, 4xx and 5xx, for example a 302 redirect or a
                    // 1xx code.
                    return new HealthCheck(HealthStatus.FAULTY, InternationalizationUtil.get("UNEXPECTED_ERROR"));
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        } catch (final ProtectorSoftwareFailedConnectionException exception) {
            // Only the cause is logged, at debug level, because an unreachable server is an
            // expected outcome of this probe.
            log.debug("Cannot connect to the Protector Software.", exception.getCause());
            return new HealthCheck(HealthStatus.STOPPED, InternationalizationUtil.get("PROTECTOR_RUNNING_ON_ANOTHER_PORT"));
        }
    }

    private String getBaseUrl() {
        return getBaseUrl(modelFactory);
    }
}
