/*
 * Marker Spring application event with no payload beyond its source; listeners react to its type,
 * not to any data.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.events.migration;

import org.springframework.context.ApplicationEvent;

public class MigrationAlreadyCompletedEvent extends ApplicationEvent {

    public MigrationAlreadyCompletedEvent(final Object source) {
        super(source);
    }
}
