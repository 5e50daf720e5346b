/*
 * Pairs an optional field name with an error text, and the field name is left out of the JSON when
 * it is null.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Optional;

public record Violation(@JsonInclude(JsonInclude.Include.NON_NULL) String fieldName, String error) {
    @Override
    public String toString() {
        // With a field, such as (age, must be positive), the text is "field age has the following
        // constraints: must be positive."; without one it is "Error: must be positive".
        return Optional.ofNullable(fieldName)
                .map(ignored -> "field %s has the following constraints: %s.".formatted(fieldName, error))
                .orElse("Error: %s".formatted(error));
    }
}
