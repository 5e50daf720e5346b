/*
 * Maps lower-case level names to Logback levels and changes the root logger's level at runtime. A
 * caller can check a name with isValueValid, resolve it with getLogLevel and pass the result to
 * changeLoggingLevel. getLogLevel throws NoSuchElementException for an unknown name, so the check
 * should come first. The class also holds key name constants for log entries.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import java.util.Arrays;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;

@Getter
@AllArgsConstructor
@Slf4j
public enum LoggingHelper {
    DEBUG("debug", Level.DEBUG),
    INFO("info", Level.INFO),
    TRACE("trace", Level.TRACE),
    WARN("warn", Level.WARN),
    ERROR("error", Level.ERROR);

    public static final String LOG_TYPE_KEY = "LogType";
    public static final String LOG_TENANT_ID = "TenantId";
    public static final String LOG_VERSION = "Version";

    private final String value;
    private final Level level;

    /**
     * Matching is exact and case-sensitive, so "debug" resolves to Level.DEBUG while "DEBUG" or
     * null throws.
     */
    public static Level getLogLevel(final String value) {
        return Arrays.stream(LoggingHelper.values())
                .filter(log -> Objects.equals(log.getValue(), value))
                .findFirst()
                .map(LoggingHelper::getLevel)
                .orElseThrow();
    }

    public static Boolean isValueValid(final String value) {
        return Arrays.stream(LoggingHelper.values())
                .anyMatch(log -> Objects.equals(log.getValue(), value));
    }

    public static void changeLoggingLevel(final Level level) {
        // The cast only succeeds when Logback is the SLF4J backend; with any other backend it
        // throws ClassCastException.
        LoggerContext loggerContext = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();

        ch.qos.logback.classic.Logger loggerConfig = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);

        // Every logger that inherits its level from root follows this change, while loggers with
        // an explicitly set level keep theirs.
        loggerConfig.setLevel(level);
    }
}
