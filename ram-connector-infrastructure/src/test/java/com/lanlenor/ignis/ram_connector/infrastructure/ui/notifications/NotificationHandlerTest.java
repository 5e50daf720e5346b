/*
 * Feeds migration-failure events straight to the handler and checks which notification key reaches
 * the tray icon for each kind of cause.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.notifications;

import static org.mockito.Mockito.clearInvocations;

import com.lanlenor.ignis.ram_connector.infrastructure.ConnectorTest;
import com.lanlenor.ignis.ram_connector.infrastructure.events.migration.MigrationFinishedWithError;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.api_error.ApiError;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class NotificationHandlerTest extends ConnectorTest {

    @Autowired
    private NotificationHandler handler;

    @Test
    void aFailedMigrationIsNamedByItsCause() {
        // A 401 maps to the auth key and a 404 to the client key. A 503, an IOException and a
        // plain string all map to the server-error key.
        final Map<Object, String> keys = Map.of(
                new ApiError(0, 401, "token"), "PROTECTOR_MIGRATION_FAILED_AUTH_ERROR",
                new ApiError(0, 404, "missing"), "PROTECTOR_MIGRATION_FAILED_CLIENT_ERROR",
                new ApiError(0, 503, "down"), "PROTECTOR_MIGRATION_FAILED_SERVER_ERROR",
                new IOException("refused"), "PROTECTOR_MIGRATION_FAILED_SERVER_ERROR",
                "unknown", "PROTECTOR_MIGRATION_FAILED_SERVER_ERROR");
        keys.forEach((cause, key) -> {
            // Clears earlier calls, so each check sees only this event's notification. Map.of
            // iterates in no fixed order.
            clearInvocations(TRAY_ICON);
            handler.onApplicationEvent(new MigrationFinishedWithError(cause));
            verifyNotification(key);
        });
    }
}
