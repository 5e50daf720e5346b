/*
 * Spring application event for a failed settings save, whose message is both the event source and
 * a field with a generated getMessage getter. The public constants are reason codes that a
 * publisher can pass as the message.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SaveSettingsFailedEvent extends ApplicationEvent {

    public static final String CONNECTION_TO_RAM_FAILED = "CONNECTION_TO_RAM_FAILED";
    public static final String FAILED_TO_CONNECT_TO_SERVICE = "FAILED_TO_CONNECT_TO_SERVICE";
    public static final String SAVE_SETTINGS_FAILED_INVALID_TOKEN = "SAVE_SETTINGS_FAILED_INVALID_TOKEN";
    public static final String SAVE_SETTINGS_FAILED_INVALID_URL = "SAVE_SETTINGS_FAILED_INVALID_URL";
    public static final String SAVE_SETTINGS_FAILED = "SAVE_SETTINGS_FAILED";

    /**
     * Kept next to the source so that listeners get the message as a String through getMessage,
     * without casting getSource.
     */
    private final String message;

    public SaveSettingsFailedEvent(String message) {
        super(message);
        this.message = message;
    }
}
