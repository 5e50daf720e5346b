/*
 * Pins which argument lists CommandLineOptions turns into a command line and which level names
 * LoggingHelper accepts.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanlenor.ignis.ram_connector.infrastructure.logging.LoggingHelper;

import ch.qos.logback.classic.Level;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CommandLineOptionsTest {

    private final CommandLineOptions options = new CommandLineOptions();

    @Test
    void onlyAGivenLoggingOptionWithValueIsParsed() {
        // The result is present only when --logging has a value; --protector_path may appear
        // beside it but gives an empty result alone, and an unknown option such as --dummy empties
        // the whole result.
        assertThat(options.getCommandLine(new String[]{"--logging", "warn", "--protector_path=C:\\Protector"}))
                .map(line -> line.getOptionValue(CommandLineOptions.LOGGING_LEVEL_ARG)).contains("warn");
        assertThat(options.getCommandLine(new String[]{"--protector_path=C:\\Protector"})).isEmpty();
        assertThat(options.getCommandLine(new String[]{"--logging"})).isEmpty();
        assertThat(options.getCommandLine(new String[]{"--dummy", "--logging", "warn"})).isEmpty();
    }

    @Test
    void loggingLevelsAreMatchedExactly() {
        // Names are matched exactly in lower case, null is rejected, and getLogLevel throws
        // NoSuchElementException for a name it does not know.
        assertThat(LoggingHelper.isValueValid("trace")).isTrue();
        assertThat(LoggingHelper.isValueValid("TRACE")).isFalse();
        assertThat(LoggingHelper.isValueValid(null)).isFalse();
        assertThat(LoggingHelper.getLogLevel("error")).isEqualTo(Level.ERROR);
        assertThatThrownBy(() -> LoggingHelper.getLogLevel("fatal")).isInstanceOf(NoSuchElementException.class);
    }
}
