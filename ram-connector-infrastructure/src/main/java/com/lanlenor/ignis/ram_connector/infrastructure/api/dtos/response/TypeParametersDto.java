/*
 * Wraps a list of KindsDto entries in one response record.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response;

import java.util.List;

public record TypeParametersDto(List<KindsDto> kinds) {
}
