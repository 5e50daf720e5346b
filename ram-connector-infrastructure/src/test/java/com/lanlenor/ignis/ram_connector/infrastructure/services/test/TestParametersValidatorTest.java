/*
 * Checks TestParametersValidator.validateAll against a fixed set of available parameters. The
 * tests cover which unknown value is reported when several are wrong, and show that the pressure
 * gauge is checked for a breathing apparatus but not for a face mask.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanlenor.ignis.ram_connector.domain.Device;
import com.lanlenor.ignis.ram_connector.domain.PressureGauge;
import com.lanlenor.ignis.ram_connector.domain.TestParameters;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.domain.Type;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.ApplicationException;

import java.util.List;

import org.junit.jupiter.api.Test;

class TestParametersValidatorTest {

    /**
     * One device, one procedure, one type, the gauge PG-1 and two kinds; MANUAL is not among the
     * gauges.
     */
    private static final TestParameters AVAILABLE = new TestParameters(List.of(new Device("Q7-1", "Quaestor 7000")),
            List.of("Standard"), List.of(new Type("BA-1", "BA Normal")), List.of(new PressureGauge("PG-1", "Gauge")),
            List.of("Breathing Apparatus", "Face Mask"));

    /**
     * Fills in the equipment id and tester name, which these checks do not vary.
     */
    private static TestStartParameters start(String device, String kind, String type, String procedure, String gauge) {
        return new TestStartParameters(device, kind, type, procedure, gauge, "EQ-1", "A. Tester");
    }

    @Test
    void theFirstUnknownValueInCheckOrderIsReported() {
        // With all five values unknown, the device is reported first. Fixing one value per call
        // shows the check order device, type, procedure, kind, each named at the end of the
        // message.
        assertThatThrownBy(() -> TestParametersValidator.validateAll(start("Q9", "Visor", "X", "Long", "PG-9"), AVAILABLE))
                .isInstanceOf(ApplicationException.class).hasMessageEndingWith("The cause is: Q9");
        assertThatThrownBy(() -> TestParametersValidator.validateAll(start("Q7-1", "Visor", "X", "Long", "PG-9"), AVAILABLE))
                .hasMessageEndingWith("The cause is: X");
        assertThatThrownBy(() -> TestParametersValidator.validateAll(start("Q7-1", "Visor", "BA Normal", "Long", "PG-9"), AVAILABLE))
                .hasMessageEndingWith("The cause is: Long");
        assertThatThrownBy(() -> TestParametersValidator.validateAll(start("Q7-1", "Visor", "BA Normal", "Standard", "PG-9"), AVAILABLE))
                .hasMessageEndingWith("The cause is: Visor");
    }

    @Test
    void onlyABreathingApparatusNeedsAKnownGauge() {
        // For a breathing apparatus, MANUAL fails with code 20004 because only PG-1 is available,
        // while PG-1 passes.
        assertThatThrownBy(() -> TestParametersValidator.validateAll(start("Q7-1", "Breathing Apparatus", "BA Normal", "Standard", "MANUAL"), AVAILABLE))
                .hasMessageContaining("code: 20004").hasMessageEndingWith("The cause is: MANUAL");
        assertThatCode(() -> TestParametersValidator.validateAll(start("Q7-1", "Breathing Apparatus", "BA Normal", "Standard", "PG-1"), AVAILABLE))
                .doesNotThrowAnyException();
        // A face mask passes with a null gauge and even with a breathing apparatus type, so type
        // and kind are not matched against each other.
        assertThatCode(() -> TestParametersValidator.validateAll(start("Q7-1", "Face Mask", "BA Normal", "Standard", null), AVAILABLE))
                .doesNotThrowAnyException();
    }
}
