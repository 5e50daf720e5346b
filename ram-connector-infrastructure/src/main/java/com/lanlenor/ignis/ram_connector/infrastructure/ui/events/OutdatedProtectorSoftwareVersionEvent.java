/*
 * Spring application event warning that the protector software version is outdated; its source is
 * a fixed message.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class OutdatedProtectorSoftwareVersionEvent extends ApplicationEvent {
    public OutdatedProtectorSoftwareVersionEvent() {
        super("You are using an outdated version of Protector Software.");
    }
}
