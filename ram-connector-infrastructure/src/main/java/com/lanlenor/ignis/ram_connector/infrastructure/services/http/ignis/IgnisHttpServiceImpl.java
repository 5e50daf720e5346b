/*
 * Sends the Ignis API calls: it builds each OkHttp request from the configured base URL, a route
 * constant and an Authorization header, then hands it to IgnisHttpClient. Every response, success
 * or failure, is wrapped in ComposedResponse. Connection failures become ofThrowable results with
 * code 500. A missing URL or token throws before any request is sent.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultV3Dto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.LoggingInfoDto;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.IgnisFailedConnectionException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class IgnisHttpServiceImpl implements IgnisHttpService {

    IgnisHttpClient httpClient;
    ModelFactory modelFactory;

    @Override
    public ComposedResponse<Void> saveTestResult(final IgnisTestResultDto dto) {
        try {
            final RequestBody requestBody = IgnisHttpClient.getRequestBody(dto);
            final var request = new Request.Builder()
                .url(getBaseUrl() + IgnisRoutes.TASK_DOCUMENTATION_AUTOMATIC_TEST)
                .addHeader("Authorization", getAuthToken())
                .post(requestBody)
                .build();
            // Void.class is the target type, so callers look at the status and error body rather
            // than a parsed payload.
            return new ComposedResponse<>(httpClient.makeIgnisHttpRequest(request), Void.class);
        } catch (IgnisFailedConnectionException exception) {
            return ComposedResponse.ofThrowable(exception);
        }
    }

    @Override
    public ComposedResponse<Void> saveTestResultV3(final IgnisTestResultV3Dto dto) {
        try {
            final RequestBody requestBody = IgnisHttpClient.getRequestBody(dto);
            final var request = new Request.Builder()
                .url(getBaseUrl() + IgnisRoutes.TASK_DOCUMENTATION_AUTOMATIC_TEST_V3)
                .addHeader("Authorization", getAuthToken())
                .post(requestBody)
                .build();
            return new ComposedResponse<>(httpClient.makeIgnisHttpRequest(request), Void.class);
        } catch (IgnisFailedConnectionException exception) {
            return ComposedResponse.ofThrowable(exception);
        }
    }

    @Override
    public ComposedResponse<LoggingInfoDto> getLoggingInfo(final String url, final String token) {
        // Checks for null before anything else, so no request is made. The result then reports
        // code 500 with this message as its error.
        if (Objects.isNull(url) || Objects.isNull(token)) {
            log.warn("Please provide the base url and authentication token to receive logging data.");
            return ComposedResponse.ofThrowable(new RuntimeException("Authentication token and base url were not provided."));
        }
        return makeLoggingInfoRequest(url, token);
    }

    @Override
    public ComposedResponse<Void> testConnection() {
        try {
            final var request = new Request.Builder()
                .url(getBaseUrl() + IgnisRoutes.TASK_DOCUMENTATION_TEST_CONNECTION)
                .addHeader("Authorization", getAuthToken())
                .head()
                .build();
            return new ComposedResponse<>(httpClient.makeIgnisHttpRequest(request), Void.class);
        } catch (IgnisFailedConnectionException exception) {
            return ComposedResponse.ofThrowable(exception);
        }
    }

    /**
     * Uses the caller's URL and token rather than the settings, which allows checking values that
     * are not saved yet.
     */
    private ComposedResponse<LoggingInfoDto> makeLoggingInfoRequest(String url, String token) {
        try {
            final var request = new Request.Builder()
                .url(url + IgnisRoutes.DEVICE_CONNECTION_LOGS_INFO)
                .addHeader("Authorization", token)
                .get()
                .build();
            return new ComposedResponse<>(httpClient.makeIgnisHttpRequest(request), LoggingInfoDto.class);
        } catch (IgnisFailedConnectionException exception) {
            return ComposedResponse.ofThrowable(exception);
        }
    }

    @Override
    public ComposedResponse<Void> validateJwtToken(final String authHeader) {
        try {
            final var request = new Request.Builder()
                .url(getBaseUrl() + IgnisRoutes.VALIDATE_OKTA_TOKEN)
                .addHeader("Authorization", authHeader)
                .post(IgnisHttpClient.getRequestBody(Void.class))
                .build();
            return new ComposedResponse<>(httpClient.makeIgnisHttpRequest(request), Void.class);
        } catch (IgnisFailedConnectionException exception) {
            return ComposedResponse.ofThrowable(exception);
        }
    }

    /**
     * Delegates to the interface default using this service's ModelFactory.
     */
    private String getBaseUrl() {
        return getBaseUrl(this.modelFactory);
    }

    private String getAuthToken() {
        return getAuthToken(this.modelFactory);
    }

}
