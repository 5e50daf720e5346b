/*
 * Checks how AppInitializer.init applies a --logging option to the Logback root logger.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configuration;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanlenor.ignis.ram_connector.infrastructure.ConnectorTest;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class AppInitializerTest extends ConnectorTest {

    /**
     * The root logger is global, so each test resets it to INFO afterwards; the second test relies
     * on starting at INFO.
     */
    private final Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

    @Autowired
    private AppInitializer appInitializer;

    @AfterEach
    void resetLevel() {
        root.setLevel(Level.INFO);
    }

    @Test
    void loggingOptionSetsTheRootLevel() {
        appInitializer.init(new String[]{"--logging", "DEBUG"});

        assertThat(root.getLevel()).isEqualTo(Level.DEBUG);
    }

    @Test
    void unknownLoggingLevelChangesNothing(final CapturedOutput output) {
        // verbose is not an accepted level, so the level stays INFO and the rejection is printed,
        // where OutputCaptureExtension captures it.
        appInitializer.init(new String[]{"--logging", "verbose"});

        assertThat(root.getLevel()).isEqualTo(Level.INFO);
        assertThat(output).contains("Invalid logging level provided.");
    }
}
