/*
 * Spring application event reporting that the protector software failed to start, with a fixed
 * message as source.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class ProtectorSoftwareFailedToStartEvent extends ApplicationEvent {
    public ProtectorSoftwareFailedToStartEvent() {
        super("Protector software failed to start");
    }
}
