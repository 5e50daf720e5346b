/*
 * Implements the migration client by building OkHttp requests from the base URL and the route
 * templates, adding an Authorization header and sending them through the injected IgnisHttpClient.
 * The URL and token come from inherited helpers that are given the ModelFactory. Each method turns
 * the HTTP response into a ComposedResponse of the expected body type. Failures while sending
 * become an error ComposedResponse rather than being thrown: the two upload methods keep the
 * exception itself, while the others record status 500 with the exception message.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.migrator;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.migration.EquipmentMigrationBatchDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.migration.TaskResultMigrationBatchDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.EquipmentMigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.MigrationDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.StartMigrationResponseDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.migration.TaskResultMigrationStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.HttpClient;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.IgnisHttpClient;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.ModelFactory;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Request;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class MigratorHttpRequestServiceImpl implements MigratorHttpRequestService {

    /**
     * Executes every request built in this class; no other client is used here.
     */
    private final IgnisHttpClient migratorHttpClient;
    /**
     * Passed to the inherited helpers that supply the base URL and the Authorization token.
     */
    private final ModelFactory modelFactory;

    @Override
    public ComposedResponse<StartMigrationResponseDto> uploadEquipmentBatch(final String migrationId, final EquipmentMigrationBatchDto batch) {
        // The batch is serialized outside the try, so an exception here reaches the caller instead
        // of becoming an error response.
        final var requestBody = HttpClient.getRequestBody(batch);
        // With migrationId abc the appended path is
        // /protector-migration/api/v1/migrations/abc/equipment-batch.
        final var requestBuilder = new Request.Builder()
                .url(getBaseUrl() + Routes.MIGRATE_EQUIPMENT.formatted(Routes.MIGRATION_BASE_ROUTE, migrationId))
                .addHeader(HttpHeaders.AUTHORIZATION, getAuthToken())
                .post(requestBody);
        // Building and sending are inside the try, and any exception, including a failed
        // connection, is wrapped as-is with ComposedResponse.ofThrowable.
        try {
            final var request = requestBuilder.build();
            final var response = migratorHttpClient.makeIgnisHttpRequest(request);
            return new ComposedResponse<>(response, StartMigrationResponseDto.class);
        } catch (Exception exception) {
            return ComposedResponse.ofThrowable(exception);
        }
    }

    @Override
    public ComposedResponse<Void> uploadTaskResultBatch(final String migrationId, final TaskResultMigrationBatchDto batch) {
        final var requestBody = HttpClient.getRequestBody(batch);
        final var requestBuilder = new Request.Builder()
                .url(getBaseUrl() + Routes.MIGRATE_TASK_RESULTS.formatted(Routes.MIGRATION_BASE_ROUTE, migrationId))
                .addHeader(HttpHeaders.AUTHORIZATION, getAuthToken())
                .post(requestBody);
        try {
            final var request = requestBuilder.build();
            final var response = migratorHttpClient.makeIgnisHttpRequest(request);
            return new ComposedResponse<>(response, Void.class);
        } catch (Exception exception) {
            return ComposedResponse.ofThrowable(exception);
        }
    }

    @Override
    public ComposedResponse<EquipmentMigrationStatus> getEquipmentMigrationStatus(final String migrationId) {
        // Built outside the try, so an invalid base URL throws to the caller; only the send is
        // guarded.
        final var request = new Request.Builder()
                .url(getBaseUrl() + Routes.MIGRATION_STATUS_EQUIPMENT.formatted(Routes.MIGRATION_BASE_ROUTE, migrationId))
                .addHeader(HttpHeaders.AUTHORIZATION, getAuthToken())
                .get()
                .build();
        try {
            final var response = migratorHttpClient.makeIgnisHttpRequest(request);
            return new ComposedResponse<>(response, EquipmentMigrationStatus.class);
        } catch (Exception e) {
            // Unlike the upload methods, any failure is flattened to status 500 and the exception
            // message; the exception type is not kept.
            return ComposedResponse.ofErrorState(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage());
        }
    }

    @Override
    public ComposedResponse<TaskResultMigrationStatus> getTaskResultMigrationStatus(final String migrationId) {
        final var request = new Request.Builder()
                .url(getBaseUrl() + Routes.MIGRATION_STATUS_TASK_RESULTS.formatted(Routes.MIGRATION_BASE_ROUTE, migrationId))
                .addHeader(HttpHeaders.AUTHORIZATION, getAuthToken())
                .get()
                .build();
        try {
            final var response = migratorHttpClient.makeIgnisHttpRequest(request);
            return new ComposedResponse<>(response, TaskResultMigrationStatus.class);
        } catch (Exception e) {
            return ComposedResponse.ofErrorState(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage());
        }
    }

    @Override
    public ComposedResponse<MigrationDto> getAllMigrations() {
        // A GET on the bare migrations route, the same URL that startMigration posts to; only the
        // HTTP method tells listing from starting.
        final var request = new Request.Builder()
                .url(getBaseUrl() + Routes.MIGRATION_BASE_ROUTE)
                .addHeader(HttpHeaders.AUTHORIZATION, getAuthToken())
                .get()
                .build();
        try {
            final var response = migratorHttpClient.makeIgnisHttpRequest(request);
            return new ComposedResponse<>(response, MigrationDto.class);
        } catch (Exception e) {
            return ComposedResponse.ofErrorState(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage());
        }
    }

    @Override
    public ComposedResponse<Void> startMigration() {
        final var request = new Request.Builder()
                .url(getBaseUrl() + Routes.MIGRATION_BASE_ROUTE)
                .addHeader(HttpHeaders.AUTHORIZATION, getAuthToken())
                .post(HttpClient.EMPTY_REQUEST_BODY)
                .build();
        try {
            final var response = migratorHttpClient.makeIgnisHttpRequest(request);
            return new ComposedResponse<>(response, Void.class);
        } catch (Exception e) {
            return ComposedResponse.ofErrorState(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage());
        }
    }

    /**
     * Binds the inherited helpers to the injected ModelFactory.
     */
    private String getBaseUrl() {
        return getBaseUrl(modelFactory);
    }

    private String getAuthToken() {
        return getAuthToken(modelFactory);
    }
}
