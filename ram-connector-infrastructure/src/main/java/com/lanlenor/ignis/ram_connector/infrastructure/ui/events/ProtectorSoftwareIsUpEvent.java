/*
 * Spring application event raised with a protector status as its source; it stores no other field,
 * so listeners read the status through getSource.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;

import org.springframework.context.ApplicationEvent;

public class ProtectorSoftwareIsUpEvent extends ApplicationEvent {
    public ProtectorSoftwareIsUpEvent(ProtectorStatus status) {
        super(status);
    }
}
