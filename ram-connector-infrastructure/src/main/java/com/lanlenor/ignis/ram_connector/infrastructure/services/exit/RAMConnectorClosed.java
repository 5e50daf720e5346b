/*
 * Spring event with no payload, published when the connector is closed and handled by
 * ApplicationExitService.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.exit;

import org.springframework.context.ApplicationEvent;

public class RAMConnectorClosed extends ApplicationEvent {

    /**
     * Create a new RAMConnectorClosed instance.
     */
    public RAMConnectorClosed() {
        // ApplicationEvent rejects a null source, so a fixed message serves as one.
        super("RAM Connector was closed.");
    }
}
