/*
 * Writes migration messages straight to the "MigrationLogs" appender of the "migration" logger,
 * bypassing logger level checks. Spring builds this configuration bean and looks the appender up
 * once, and startup fails with IllegalStateException if it is not configured. Error messages also
 * go to this class's regular logger.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.Appender;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
@Slf4j
public class MigrationLogger {
    Appender<ILoggingEvent> appender;

    public MigrationLogger() {
        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(MigrationLogger.class);
        LoggerContext loggerContext = logger.getLoggerContext();
        appender = loggerContext.getLogger("migration").getAppender("MigrationLogs");
        if (Objects.isNull(appender)) {
            throw new IllegalStateException("MigrationLogs appender not found");
        }
    }

    public void info(final String message) {
        // Stack index 0 is getStackTrace and index 1 is this method, so index 2 is the caller and
        // the event is attributed to the calling class.
        logToAppender(Level.INFO, message, Thread.currentThread().getStackTrace()[2].getClassName(), null);
    }

    public void error(final String message) {
        // log is the Lombok field, so errors reach the regular logs as well as the migration
        // appender.
        log.error(message);
        logToAppender(Level.ERROR, message, Thread.currentThread().getStackTrace()[2].getClassName(), null);
    }

    public void error(final String message, final Throwable throwable) {
        log.error(message, throwable);
        logToAppender(Level.ERROR, message, Thread.currentThread().getStackTrace()[2].getClassName(), throwable);
    }

    private void logToAppender(final Level level, final String message, final String loggerClass, final Throwable throwable) {
        if (appender != null) {
            // The event uses a logger named after the caller's class; the final null is the
            // argument array, so the message is written as given, without placeholder
            // substitution.
            LoggingEvent loggingEvent = new LoggingEvent(loggerClass, (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerClass), level, message, throwable, null);
            // Calling the appender directly skips the migration logger's level, so every message
            // reaches the appender.
            appender.doAppend(loggingEvent);
        }
    }
}
