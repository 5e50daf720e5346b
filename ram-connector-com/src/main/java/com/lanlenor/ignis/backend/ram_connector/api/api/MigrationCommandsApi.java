/*
 * Declares the two migration controls as POST endpoints under the configured base path. migrate
 * starts a migration and returns its identifier as JSON, and cancel stops the current one with an
 * empty reply. Both answer asynchronously through a CompletableFuture and are marked 200.
 */
package com.lanlenor.ignis.backend.ram_connector.api.api;

import com.lanlenor.ignis.backend.ram_connector.api.model.MigrationIdDto;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.concurrent.CompletableFuture;

import org.springframework.http.HttpStatus;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * With the property unset, the empty default maps these endpoints at the root, for example POST
 * /api/v1/migration/start.
 */
@Validated
@Tag(name = "migration-commands", description = "the migration-commands API")
@RequestMapping("${openapi.rAMConnector.base-path:}")
public interface MigrationCommandsApi {

    /**
     * Both paths share the /api/v1/migration prefix and differ only in their last segment.
     */
    String PATH_CANCEL = "/api/v1/migration/cancel";

    String PATH_MIGRATE = "/api/v1/migration/start";

    /**
     * Takes no body and produces no content, so a completed future yields an empty 200.
     */
    @Operation(
            operationId = "cancel",
            summary = "Cancels the current migration progress of the protector equipment and task results.",
            tags = { "migration-commands" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "The migration was canceled with success.")
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = PATH_CANCEL
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<Void> cancel();


    /**
     * Takes no body and produces only application/json, so content negotiation refuses a client
     * whose Accept header excludes JSON. The MigrationIdDto from the future becomes the reply.
     */
    @Operation(
            operationId = "migrate",
            summary = "Starts the migration progress of the protector equipment and task results.",
            tags = { "migration-commands" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "The migration started with success.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = MigrationIdDto.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = PATH_MIGRATE,
            produces = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<MigrationIdDto> migrate();
}
