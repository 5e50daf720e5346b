/*
 * Describes one kind by id, name and kind type, with its test procedure strings and types.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response;

import com.lanlenor.ignis.ram_connector.domain.Type;

import java.util.List;

public record KindsDto(String id,
                       String name,
                       String kindType,
                       List<String> testProcedures,
                       List<Type> types) {
}
