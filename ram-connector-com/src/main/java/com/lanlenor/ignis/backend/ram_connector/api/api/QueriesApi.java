/*
 * Declares the read-only GET endpoints of the connector: status checks, test parameter lookups,
 * the configured token and a ping. Each one maps a path constant under the configured base path,
 * produces JSON and returns a CompletableFuture that Spring waits on before writing the reply. Two
 * methods wrap their DTO in a ResponseEntity, which lets the implementation decide the status and
 * headers of that reply. The others send the DTO as the body of the 200 set by @ResponseStatus.
 */
package com.lanlenor.ignis.backend.ram_connector.api.api;

import com.lanlenor.ignis.backend.ram_connector.api.model.ApiError;
import com.lanlenor.ignis.backend.ram_connector.api.model.RamStatusDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.StatusDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TestParametersDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TokenDto;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;

import java.util.concurrent.CompletableFuture;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

@Validated
@Tag(name = "queries", description = "the queries API")
@RequestMapping("${openapi.rAMConnector.base-path:}")
public interface QueriesApi {

    /**
     * Most paths sit under /api/v1/test, while test data and the token have their own prefixes.
     * The ping path ends in the mixed-case segment ramStatus, which clients must send as written.
     */
    String PATH_CHECK_STATUS = "/api/v1/test/check";
    String PATH_GET_STATUS = "/api/v1/test/status";
    String PATH_GET_TEST_DATA = "/api/v1/test-data";
    /**
     * The {kindType} segment is bound to the kindType parameter of getTestDataByKindType. GET
     * /api/v1/test-data/foo passes "foo", while /api/v1/test-data alone maps to getTestData.
     */
    String PATH_GET_TEST_DATA_BY_KIND_TYPE = "/api/v1/test-data/{kindType}";
    String PATH_GET_TOKEN = "/api/v1/settings/token";
    String PATH_PING_RAM_CONNECTOR = "/api/v1/test/ramStatus";


    /**
     * Returns a ResponseEntity rather than a bare StatusDto, so the implementation chooses the
     * status of the reply as well as its body.
     */
    @Operation(
            operationId = "checkStatus",
            summary = "Check status.",
            description = "Check the status of the ram connector and protector software.",
            tags = { "queries" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Check the status.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = StatusDto.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = PATH_CHECK_STATUS,
            produces = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<ResponseEntity<StatusDto>> checkStatus();


    /**
     * Reports the status of the running test with the same StatusDto as checkStatus, but as the
     * plain body of a 200 response.
     */
    @Operation(
            operationId = "getStatus",
            summary = "Get status.",
            description = "Get the status of the current running test.",
            tags = { "queries" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Get the status.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = StatusDto.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = PATH_GET_STATUS,
            produces = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<StatusDto> getStatus();


    /**
     * Returns the parameters of all test kinds in one TestParametersDto. The by-kind variant below
     * narrows this to a single kind.
     */
    @Operation(
            operationId = "getTestData",
            summary = "Get all test data.",
            description = "Get all the available test parameters.",
            tags = { "queries" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Get all test data.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = TestParametersDto.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = PATH_GET_TEST_DATA,
            produces = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<TestParametersDto> getTestData();


    @Operation(
            operationId = "getTestDataByKindType",
            summary = "Get test data by kind type.",
            description = "Get all the available test parameters for a test kind.",
            tags = { "queries" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Get test data by kind type when success.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = TestParametersDto.class))),
                    @ApiResponse(responseCode = "404", description = "The provided kind type was not found.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ApiError.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = PATH_GET_TEST_DATA_BY_KIND_TYPE,
            produces = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<TestParametersDto> getTestDataByKindType(@NotNull @Parameter(name = "kindType", description = "The kind type.", required = true, in = ParameterIn.PATH) @PathVariable("kindType") String kindType);


    /**
     * Returns the connector's authentication token from its settings, wrapped in a TokenDto and
     * sent as JSON.
     */
    @Operation(
            operationId = "getToken",
            summary = "Get authentication token from the settings.",
            description = "Get the Ram-Connector authentication token configured in the settings.",
            tags = { "queries" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Get the token from settings.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = TokenDto.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = PATH_GET_TOKEN,
            produces = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<TokenDto> getToken();


    /**
     * Like checkStatus, this returns a ResponseEntity, so the implementation chooses the status of
     * the RamStatusDto reply instead of having it fixed at 200 here.
     */
    @Operation(
            operationId = "pingRAMConnector",
            summary = "Ping RAM Connector.",
            description = "Check if the RAM Connector is up.",
            tags = { "queries" },
            responses = {
                    @ApiResponse(responseCode = "200", description = "Ping RAM Connector.", content = @Content(mediaType = "application/json", schema = @Schema(implementation = RamStatusDto.class)))
            }
    )
    @RequestMapping(
            method = RequestMethod.GET,
            value = PATH_PING_RAM_CONNECTOR,
            produces = { "application/json" }
    )
    @ResponseStatus(HttpStatus.OK)
    CompletableFuture<ResponseEntity<RamStatusDto>> pingRAMConnector();
}
