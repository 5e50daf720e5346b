/*
 * Carries the tenant identifier, and Jackson skips any other JSON fields when reading it.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record LoggingInfoDto(String tenantIdentifier) {
}
