/*
 * Outbound Ignis operations, each returning a ComposedResponse rather than throwing for HTTP or
 * connection failures. The default base URL and token lookups come from BaseIgnisHttpService.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultV3Dto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.LoggingInfoDto;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;

public interface IgnisHttpService extends BaseIgnisHttpService {

    ComposedResponse<Void> saveTestResult(IgnisTestResultDto dto);

    ComposedResponse<Void> saveTestResultV3(IgnisTestResultV3Dto dto);

    /**
     * Takes the URL and token as arguments instead of reading them from settings.
     */
    ComposedResponse<LoggingInfoDto> getLoggingInfo(String url, String token);

    ComposedResponse<Void> testConnection();

    ComposedResponse<Void> validateJwtToken(String authHeader);

}
