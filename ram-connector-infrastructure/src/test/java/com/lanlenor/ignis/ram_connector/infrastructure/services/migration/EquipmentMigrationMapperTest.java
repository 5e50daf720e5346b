/*
 * Checks how EquipmentMigrationMapper corrects dates, with the JVM default time zone set to
 * Europe/Berlin. A timestamp becomes midnight of its Berlin calendar day, written with a Z suffix.
 * In equipment JSON only certain filled date fields are rewritten. The previous default zone is
 * saved before each test and restored after it, so other tests keep their zone.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.lanlenor.ignis.ram_connector.infrastructure.logging.MigrationLogger;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.mappers.EquipmentMigrationMapper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EquipmentMigrationMapperTest {

    private final EquipmentMigrationMapper mapper = new EquipmentMigrationMapper(mock(MigrationLogger.class), new ObjectMapper());
    private TimeZone zone;

    @BeforeEach
    void berlin() {
        zone = TimeZone.getDefault();
        // The expected results depend on the default zone, so it is fixed here.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @AfterEach
    void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    void datesBecomeMidnightUtcOfTheirLocalDay() {
        // 22:30Z on 1 May is 00:30 on 2 May in Berlin (UTC+2 in summer), so the result is
        // 2023-05-02T00:00:00.000Z.
        assertThat(mapper.getCorrectedDateInUtc("2023-05-01T22:30:00.000Z")).isEqualTo("2023-05-02T00:00:00.000Z");
        // 10:15+02:00 falls on 1 May locally, so the result is 2023-05-01T00:00:00.000Z.
        assertThat(mapper.getCorrectedDateInUtc("2023-05-01T10:15:00.000+02:00")).isEqualTo("2023-05-01T00:00:00.000Z");
        // A time already at local midnight comes back unchanged, offset included.
        assertThat(mapper.getCorrectedDateInUtc("2023-05-01T00:00:00.000+02:00")).isEqualTo("2023-05-01T00:00:00.000+02:00");
    }

    @Test
    void onlyTheFilledDateFieldsAreRewritten() {
        // Only indienst is rewritten. A null garantie and a blank ausgemustert stay as they are,
        // datum keeps its timestamp, and the key order is kept.
        assertThat(mapper.mapToJsonWithUpdatedDates("""
                {"id":"E-1","indienst":"2023-05-01T22:30:00.000Z","garantie":null,"ausgemustert":" ","datum":"2023-05-01T22:30:00.000Z"}"""))
                .isEqualTo("{\"id\":\"E-1\",\"indienst\":\"2023-05-02T00:00:00.000Z\",\"garantie\":null,\"ausgemustert\":\" \","
                        + "\"datum\":\"2023-05-01T22:30:00.000Z\"}");
        // A date-only lieferdatum passes through unchanged.
        assertThat(mapper.mapToJsonWithUpdatedDates("{\"lieferdatum\":\"2023-05-01\"}")).isEqualTo("{\"lieferdatum\":\"2023-05-01\"}");
    }
}
