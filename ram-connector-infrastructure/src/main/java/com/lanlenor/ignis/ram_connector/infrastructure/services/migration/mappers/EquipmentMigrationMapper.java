/*
 * Normalises the four equipment date fields in a JSON object to midnight timestamps, giving the
 * rest of the document back unchanged. Any failure in parsing or conversion is logged, and the
 * original input string is returned untouched.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration.mappers;

import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
public class EquipmentMigrationMapper {

    private static final List<String> DATE_FIELDS = List.of("ausgemustert", "garantie", "indienst", "lieferdatum");
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private final MigrationLogger log;
    private final ObjectMapper objectMapper;

    /**
     * A root that is not a JSON object fails the ObjectNode cast and is caught below. If any one
     * field fails to parse, the whole input comes back as it was, even when earlier fields were
     * already rewritten in the tree.
     */
    public String mapToJsonWithUpdatedDates(final String jsonData) {
        try {
            var rootNode = (ObjectNode) objectMapper.readTree(jsonData);

            // Missing, null or blank fields are skipped, so absent dates never reach the parser.
            DATE_FIELDS.stream()
                    .filter(field -> rootNode.has(field) && !rootNode.get(field).isNull() && !rootNode.get(field).asText().isBlank())
                    .forEach(field -> rootNode.put(field, getCorrectedDateInUtc(rootNode.get(field).asText())));
            return objectMapper.writeValueAsString(rootNode);
        } catch (final Exception e) {
            log.error("Failed to fix dates in equipment data. Cause: %s".formatted(e.getMessage()), e);
            return jsonData;
        }
    }

    /**
     * Example with a system zone of UTC+2: "2023-05-10T22:30:00Z" becomes 2023-05-11 locally and
     * is returned as "2023-05-11T00:00:00.000Z". An input that is not an ISO zoned date-time
     * throws DateTimeParseException to the caller.
     */
    public String getCorrectedDateInUtc(final String date) {
        var utcDate = ZonedDateTime.parse(date);

        // A value already at midnight keeps its own offset. For example,
        // "2023-05-10T00:00:00+02:00" becomes "2023-05-10T00:00:00.000+02:00" and is not shifted
        // to UTC.
        if (utcDate.toLocalTime().equals(LocalTime.MIDNIGHT)) {
            return utcDate.format(dateTimeFormatter);
        } else {
            var localDate = utcDate.withZoneSameInstant(ZoneId.systemDefault()).toLocalDate();
            return localDate.atStartOfDay(ZoneOffset.UTC).format(dateTimeFormatter);
        }
    }
}
