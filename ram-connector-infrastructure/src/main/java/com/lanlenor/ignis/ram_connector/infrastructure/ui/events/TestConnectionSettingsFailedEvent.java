/*
 * Spring application event for a failed connection test; the message is stored only as the event
 * source, and the constant is one message code a publisher can pass.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class TestConnectionSettingsFailedEvent extends ApplicationEvent {

    public static final String CONNECTION_FAILED_INVALID_TOKEN = "TEST_SETTINGS_FAILED_INVALID_TOKEN";

    public TestConnectionSettingsFailedEvent(String message) {
        super(message);
    }
}
