/*
 * Spring application event marking the start of a new version download, with a fixed message as
 * source.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class AutoUpdateStartedEvent extends ApplicationEvent {
    public AutoUpdateStartedEvent() {
        super("The new RAM-Connector version download has started.");
    }
}
