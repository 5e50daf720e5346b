/*
 * Sends HTTP requests to the protector software on localhost, at the port taken from the settings
 * model, through ProtectorHttpClient. Each request sets Connection: close so the server ends the
 * connection after replying. Most methods close the response with try-with-resources after parsing
 * it into a ComposedResponse. Several check the status first and call throwError, which logs the
 * failure and throws a ProtectorSoftwareException carrying the response body.
 * stopProtectorSoftware and updateProtectorEquipment return the open Response, and the two
 * *Request builders produce requests that wrapMonoRequest can execute.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.TaskResultProtectorData;
import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.UpdateProtectorEquipment;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.DeviceListDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TestRunIdDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TypeParametersDto;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ProtectorSoftwareException;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ProtectorSoftwareFailedConnectionException;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.HttpClient;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;

import java.io.IOException;

import lombok.SneakyThrows;

import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class ProtectorHttpRequestService implements ProtectorSoftwareHttp {

    private static final Logger logger = LoggerFactory.getLogger(ProtectorHttpRequestService.class);

    /**
     * Token replaced by an id through String.replace in the route templates; for example,
     * /equipment/{id} with 42 becomes /equipment/42.
     */
    private static final String ID_PLACEHOLDER = "{id}";

    /**
     * Value of the Connection header; asks the server to close the connection after the response
     * instead of keeping it for reuse.
     */
    private static final String CLOSE_CONNECTION = "close";

    private final ProtectorHttpClient httpClient;

    private final ModelFactory modelFactory;

    public ProtectorHttpRequestService(final ProtectorHttpClient httpClient, final ModelFactory modelFactory) {
        this.httpClient = httpClient;
        this.modelFactory = modelFactory;
    }

    public DeviceListDto getDeviceList() {
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.DEVICE_URL)
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .get()
                .build();
        // The try-with-resources below takes ownership of the response and closes it on every
        // exit, including when throwError throws.
        final Response response = httpClient.makeProtectorHttpRequest(request);
        try (final Response cleanupResponse = response) {
            // throwError always throws, so parsing and the return below run only for a 2xx
            // response.
            if (!response.isSuccessful()) {
                throwError(request, response);
            }
            // The parsed DeviceListDto is taken out of the ComposedResponse while the response is
            // still open, before the try closes it.
            return new ComposedResponse<>(response, DeviceListDto.class).orElseThrow().getBody();
        }
    }

    public TypeParametersDto getTypeList() {
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.TYPES_URL)
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .get()
                .build();
        final Response response = httpClient.makeProtectorHttpRequest(request);
        try (final Response cleanupResponse = response) {
            if (!response.isSuccessful()) {
                throwError(request, response);
            }
            return new ComposedResponse<>(response, TypeParametersDto.class).orElseThrow().getBody();
        }
    }

    /**
     * No status check is made here; handling of the outcome is left to
     * ComposedResponse.orElseThrow, and the ComposedResponse itself is returned.
     */
    public ComposedResponse<ProtectorStatus> getTestStatus() {
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.STATUS_URL)
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .get()
                .build();
        final Response response = httpClient.makeProtectorHttpRequest(request);
        try (final Response cleanupResponse = response) {
            return new ComposedResponse<>(response, ProtectorStatus.class).orElseThrow();
        }
    }

    /**
     * testResultId replaces {id} in /test/{id}, so id 5 gives the path /test/5.
     */
    public ComposedResponse<TaskResultProtectorData> getTestResult(final String testResultId) {
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.TEST_RESULTS_URL.replace(ID_PLACEHOLDER, testResultId))
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .get()
                .build();
        final Response response = httpClient.makeProtectorHttpRequest(request);
        try (final Response cleanupResponse = response) {
            return new ComposedResponse<>(response, TaskResultProtectorData.class).orElseThrow();
        }
    }

    public TestRunIdDto startTestRun(final TestStartParameters testStartParameters) {
        final var requestBody = HttpClient.getRequestBody(testStartParameters);
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.START_TEST_URL)
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .post(requestBody)
                .build();
        // A failed start surfaces as a ProtectorSoftwareException holding the server's body text;
        // on success the parsed TestRunIdDto is returned.
        final Response response = httpClient.makeProtectorHttpRequest(request);
        try (final Response cleanupResponse = response) {
            if (!response.isSuccessful()) {
                throwError(request, response);
            }
            return new ComposedResponse<>(response, TestRunIdDto.class).orElseThrow().getBody();
        }
    }

    /**
     * Returns the Response unclosed, so the caller owns it and must close it to release the
     * connection; no status check is made.
     */
    public Response stopProtectorSoftware() {
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.EXIT_URL)
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .post(HttpClient.EMPTY_REQUEST_BODY)
                .build();
        return httpClient.makeProtectorHttpRequest(request);
    }

    /**
     * The id from the DTO fills {id} in /equipment/{id}, and the returned Response is left for the
     * caller to check and close.
     */
    public Response updateProtectorEquipment(final UpdateProtectorEquipment dto) {
        final var requestBody = HttpClient.getRequestBody(dto);
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.UPDATE_PROTECTOR_EQUIPMENT.replace(ID_PLACEHOLDER, dto.equipmentId()))
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .put(requestBody)
                .build();
        return httpClient.makeProtectorHttpRequest(request);
    }

    public ComposedResponse<String> getAllEquipmentIds() {
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.EQUIPMENT_BASE_ROUTE)
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .get()
                .build();
        // Only a ProtectorSoftwareFailedConnectionException is logged and turned into a 500 error
        // response; any other exception propagates.
        try {
            final Response response = httpClient.makeProtectorHttpRequest(request);
            try (final Response cleanupResponse = response) {
                // The body is wrapped as a plain String while the response is open, and a non-2xx
                // reply is handed to the ComposedResponse without a check here.
                return new ComposedResponse<>(response, String.class);
            }
        } catch (ProtectorSoftwareFailedConnectionException e) {
            logger.error("Error while getting equipment ids.", e);
            return ComposedResponse.ofErrorState(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage());
        }
    }

    /**
     * Only builds the GET for /equipment/{id}; nothing is sent until the request is executed, for
     * example through wrapMonoRequest.
     */
    public Request getEquipmentByIdRequest(final String equipmentId) {
        return new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.GET_PROTECTOR_EQUIPMENT.replace(ID_PLACEHOLDER, equipmentId))
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .get()
                .build();
    }

    public ComposedResponse<String> getAllTaskResultIds() {
        final Request request = new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.TEST_BASE_ROUTE)
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .get()
                .build();
        // Handled the same way as getAllEquipmentIds, but against /test instead of /equipment.
        try {
            final Response response = httpClient.makeProtectorHttpRequest(request);
            try (final Response cleanupResponse = response) {
                return new ComposedResponse<>(response, String.class);
            }
        } catch (ProtectorSoftwareFailedConnectionException e) {
            logger.error("Error while getting task result ids.", e);
            return ComposedResponse.ofErrorState(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage());
        }
    }

    /**
     * Nothing is sent when this method is called: Mono.fromCallable runs the request on each
     * subscription, so subscribing twice sends it twice.
     */
    public Mono<String> wrapMonoRequest(final Request request) {
        return Mono.fromCallable(() -> {
            final var response = httpClient.makeProtectorHttpRequest(request);
            try (final Response cleanupResponse = response) {
                // A non-2xx status fails the Mono with the response code, and the body is not read
                // in that case.
                if (!response.isSuccessful()) {
                    throw new ProtectorSoftwareException("Failed to execute request, response code: " + response.code());
                }
                try {
                    return response.body().string();
                } catch (IOException | NullPointerException e) {
                    throw new ProtectorSoftwareException("Failed to read response body");
                }
            }
        });
    }

    /**
     * Builds the GET for /test/{id} with the given id without sending it.
     */
    public Request getTaskResultByIdRequest(final String testId) {
        return new Request.Builder()
                .url(getBaseUrl() + ProtectorRoutes.GET_TEST.replace(ID_PLACEHOLDER, testId))
                .header(HttpHeaders.CONNECTION, CLOSE_CONNECTION)
                .get()
                .build();
    }

    /**
     * SneakyThrows lets the IOException from reading the body escape without a throws clause.
     */
    @SneakyThrows
    private void throwError(final Request request, final Response response) {
        // A null body gives an empty message; otherwise the whole body is consumed here and cannot
        // be read again.
        final String responseBody = response.body() != null ? response.body().string() : "";
        logger.error("Request not successful: {} {} {}", request.url(), response.code(), responseBody);
        // The exception message is the raw response body, while the status code appears only in
        // the log.
        throw new ProtectorSoftwareException(responseBody);
    }

    private String getBaseUrl() {
        return getBaseUrl(modelFactory);
    }
}
