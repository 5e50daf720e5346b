package com.lanlenor.ignis.backend.api.common;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * Parses a date-time truncated to seconds. Values with an offset are converted to UTC; values without one
 * are taken as they are.
 */
public class LocalDateTimeWithoutMillisecondsDeserializer extends JsonDeserializer<LocalDateTime> {
    @Override
    public LocalDateTime deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException {
        try {
            // Text with an offset is tried first. For example, 10:00:30.750+02:00 becomes 08:00:30
            // in UTC, with the fraction dropped.
            return OffsetDateTime.parse(jsonParser.getText())
                .truncatedTo(ChronoUnit.SECONDS)
                .withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
        } catch (DateTimeParseException e) {
            // Text without an offset lands here. If that parse also fails, the
            // DateTimeParseException reaches the caller.
            return LocalDateTime.parse(jsonParser.getText()).truncatedTo(ChronoUnit.SECONDS);
        }
    }
}
