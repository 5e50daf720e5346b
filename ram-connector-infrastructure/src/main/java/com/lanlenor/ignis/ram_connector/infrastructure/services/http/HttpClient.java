/*
 * Base for the app's HTTP clients: it holds one OkHttp client, sends requests synchronously and
 * turns JSON objects into request bodies. Subclasses install the client through the protected
 * setter. The two send methods differ only in the exception they raise when the transport fails.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http;

import static com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationError.REQUEST_BODY_NOT_VALID;

import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.IgnisFailedConnectionException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ProtectorSoftwareFailedConnectionException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Slf4j
public class HttpClient {

    /**
     * A zero-length body with no content type, for methods such as POST that require some body.
     */
    public static final RequestBody EMPTY_REQUEST_BODY = RequestBody.create(new byte[0], null);

    @Setter(value = AccessLevel.PROTECTED)
    protected OkHttpClient client;

    /**
     * Sends a HTTP request
     *
     * @return response of the HTTP call
     */
    public Response makeProtectorHttpRequest(final Request request) throws ProtectorSoftwareFailedConnectionException {
        try {
            // Logs the request and the proxy in use at debug level only.
            log.debug("{}, Proxy: {}", request, this.client.proxy());
            // Returns the open Response; the caller must consume or close its body.
            // ComposedResponse does this by reading the body string.
            return this.client.newCall(request).execute();
        } catch (IOException e) {
            // Only I/O failures are wrapped; an HTTP error status still returns normally.
            throw new ProtectorSoftwareFailedConnectionException("Failed connection.", e);
        }
    }

    /**
     * Sends a HTTP request
     *
     * @return response of the HTTP call
     */
    public Response makeIgnisHttpRequest(final Request request) throws IgnisFailedConnectionException {
        try {
            log.debug("{}, Proxy: {}", request, this.client.proxy());
            return this.client.newCall(request).execute();
        } catch (IOException e) {
            // Same call as makeProtectorHttpRequest, but a failed connection becomes
            // IgnisFailedConnectionException for the Ignis services' catch blocks.
            throw new IgnisFailedConnectionException(e);
        }
    }

    /**
     * Serializes any object to JSON with java.time support and tags it application/json. A
     * serialization failure becomes an ApplicationException with REQUEST_BODY_NOT_VALID.
     */
    public static <T> RequestBody getRequestBody(final T object) {
        final ObjectMapper objectMapper = new ObjectMapper()
                .registerModule(new JavaTimeModule());
        try {
            final var string = objectMapper.writeValueAsString(object);
            return RequestBody.create(string, MediaType.parse("application/json"));
        } catch (JsonProcessingException e) {
            throw new ApplicationException(REQUEST_BODY_NOT_VALID, "Could not build request body.", e);
        }

    }

}
