/*
 * Spring application event wrapping an arbitrary non-null source object, with no fields of its
 * own.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class TestCouldNotBeSavedConnectionEvent extends ApplicationEvent {

    public TestCouldNotBeSavedConnectionEvent(Object source) {
        super(source);
    }
}
