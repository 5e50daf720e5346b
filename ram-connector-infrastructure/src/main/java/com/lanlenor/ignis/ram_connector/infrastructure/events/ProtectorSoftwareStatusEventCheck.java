/*
 * Spring application event that carries nothing but its source object, so listeners tell it apart
 * by its type alone.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.events;

import org.springframework.context.ApplicationEvent;

public class ProtectorSoftwareStatusEventCheck extends ApplicationEvent {

    public ProtectorSoftwareStatusEventCheck(Object source) {
        super(source);
    }
}
