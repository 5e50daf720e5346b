/*
 * Spring application event signalling that the connector must be restarted, with a fixed message
 * as source.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class RAMConnectorRestartRequiredEvent extends ApplicationEvent {
    public RAMConnectorRestartRequiredEvent() {
        super("RAM-Connector need to be restarted");
    }
}
