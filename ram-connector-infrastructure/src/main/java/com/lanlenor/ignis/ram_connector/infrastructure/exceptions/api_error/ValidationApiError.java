/*
 * Error payload for validation failures, holding a timestamp fixed at construction plus the list
 * of violations, both exposed through Lombok getters.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class ValidationApiError {
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    private final ZonedDateTime localDateTime;
    private List<Violation> violations = new ArrayList<>();

    private ValidationApiError() {
        localDateTime = ZonedDateTime.now();
    }

    public ValidationApiError(final List<Violation> violations) {
        this();
        // The given list is stored as passed and replaces the default empty list, so a null
        // argument leaves violations null.
        this.violations = violations;
    }
}
