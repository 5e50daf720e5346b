/*
 * Spring application event with no payload of its own; any status data has to travel in the source
 * object.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.events.migration;

import org.springframework.context.ApplicationEvent;

public class MigrationStatusUpdatedEvent extends ApplicationEvent {

    public MigrationStatusUpdatedEvent(Object source) {
        super(source);
    }
}
