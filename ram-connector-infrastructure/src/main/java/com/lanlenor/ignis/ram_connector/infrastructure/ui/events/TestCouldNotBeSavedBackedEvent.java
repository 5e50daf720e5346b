/*
 * Spring application event that accepts any non-null source object and adds no fields.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class TestCouldNotBeSavedBackedEvent extends ApplicationEvent {

    public TestCouldNotBeSavedBackedEvent(Object source) {
        super(source);
    }
}
