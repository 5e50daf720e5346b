/*
 * Spring application event marking that the protector software is starting, with a fixed message
 * as source.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class ProtectorSoftwareStartingEvent extends ApplicationEvent {
    public ProtectorSoftwareStartingEvent() {
        super("Protector Software is starting");
    }
}
