/*
 * Immutable error payload that Jackson serializes with its timestamp as a formatted string, and
 * unknown properties are ignored when it is read back. The convenience constructors stamp the
 * current time, and all but the three-argument one leave httpCode at 0. Lombok adds a with method
 * for each component.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.ZonedDateTime;

import lombok.With;

@With
@JsonIgnoreProperties(ignoreUnknown = true)
public record ApiError(
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        ZonedDateTime localDateTime,
        int code,
        int httpCode,
        String debugMessage) {
    /**
     * The timestamp is taken once, when the class is initialized, so every use of this constant
     * reports that same moment.
     */
    public static final ApiError GENERIC_UNKNOWN_ERROR = new ApiError(ZonedDateTime.now(),0,500,"An unknown error occurred.");

    public ApiError(final int code, final Throwable ex) {
        this(ZonedDateTime.now(), code, 0, ex.getLocalizedMessage());
    }

    public ApiError(final int code, final String message) {
        this(ZonedDateTime.now(),code, 0, message);
    }

    public ApiError(final int code, final int httpCode, final String message) {
        this(ZonedDateTime.now(),code, httpCode, message);
    }

}
