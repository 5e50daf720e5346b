/*
 * Declares the command endpoints of the connector as a Spring MVC contract: exit, start a test
 * with one of two request shapes, and start an auto-update. Every operation is a POST under the
 * configured base path and is marked 200. Each returns a CompletableFuture, so the reply is
 * written once the implementation completes it. The OpenAPI annotations only describe the
 * endpoints, while routing, content negotiation and body validation come from the Spring
 * annotations.
 */
package com.lanlenor.ignis.backend.ram_connector.api.api;

import com.lanlenor.ignis.backend.ram_connector.api.model.StartTestParametersDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.StartTestParametersV2Dto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TestRunIdentifierDto;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.concurrent.CompletableFuture;

import org.springframework.http.HttpStatus;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The base path comes from the openapi.rAMConnector.base-path property. The empty default after
 * the colon maps the paths at the root when the property is unset, so exit is then reached as POST
 * /api/v1/exit.
 */
@Validated
@Tag(name = "commands", description = "the commands API")
@RequestMapping("${openapi.rAMConnector.base-path:}")
public interface CommandsApi {

    /**
     * Interface fields are implicitly public static final, so these strings are compile-time
     * constants that the mappings below and any other code can share. Changing one moves the
     * endpoint.
     */
    String PATH_EXIT = "/api/v1/exit";
    String PATH_START_TEST = "/api/v1/test/start";
    String PATH_START_TEST_V2 = "/api/v2/test/start";
    String PATH_UPDATE_RAM_CONNECTOR = "/api/v1/auto-update";

    /**
     * Takes no body and declares no media types, so a completed Void future gives an empty 200
     * reply.
     */
    @Operation(
            operationId = "exit",
            summary = "Close RAM-Connector. ",
            description = "Close the RAM-Connector app.",
            tags = { "commands", "exit" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "The closing process has been started successfully.")
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = PATH_EXIT
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<Void> exit();


    @Operation(
            operationId = "startTest",
            summary = "Start a protector test.",
            description = "Start a protector test.",
            tags = { "commands" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Test was started with success.", content = @Content(mediaType = "*/*", schema = @Schema(implementation = TestRunIdentifierDto.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = PATH_START_TEST,
            produces = { "application/json" },
            consumes = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<TestRunIdentifierDto> startTest(@Parameter(name = "StartTestParametersDto", description = "", required = true) @Valid @RequestBody StartTestParametersDto startTestParameters);

    /**
     * Same contract as startTest but at the v2 path with a StartTestParametersV2Dto body. Both
     * versions answer with a TestRunIdentifierDto.
     */
    @Operation(
            operationId = "startTestV2",
            summary = "Start a protector test V2.",
            description = "Start a protector test v2.",
            tags = { "commands" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Test was started with success.", content = @Content(mediaType = "*/*", schema = @Schema(implementation = TestRunIdentifierDto.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = PATH_START_TEST_V2,
            produces = { "application/json" },
            consumes = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<TestRunIdentifierDto> startTestV2(@Parameter(name = "StartTestParametersV2Dto", description = "", required = true) @Valid @RequestBody StartTestParametersV2Dto startTestParametersV2);


    /**
     * Like exit, this is a POST without a body that replies with an empty 200 once the returned
     * future completes.
     */
    @Operation(
            operationId = "updateRamConnector",
            summary = "Update version.",
            description = "Start the auto-update process for the current RAM Connector",
            tags = { "commands", "auto-update" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "The update process has been started successfully.")
            }
    )
    @RequestMapping(
            method = RequestMethod.POST,
            value = PATH_UPDATE_RAM_CONNECTOR
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<Void> updateRamConnector();

}
