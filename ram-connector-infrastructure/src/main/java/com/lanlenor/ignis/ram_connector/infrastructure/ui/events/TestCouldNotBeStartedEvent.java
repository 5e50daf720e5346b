/*
 * Spring application event that takes any non-null source object and stores nothing else.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class TestCouldNotBeStartedEvent extends ApplicationEvent {

    public TestCouldNotBeStartedEvent(Object source) {
        super(source);
    }

}
