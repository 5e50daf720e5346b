/*
 * Spring application event carrying the health status from a failed connection, stored both as the
 * event source and as a field. Equality and hash code use only that field, so two events with
 * equal statuses compare equal whatever their timestamps.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util.HealthStatus;

import lombok.EqualsAndHashCode;

import org.springframework.context.ApplicationEvent;

@EqualsAndHashCode(callSuper = false)
public class ProtectorSoftwareConnectionErrorEvent extends ApplicationEvent {
    private final HealthStatus status;

    public ProtectorSoftwareConnectionErrorEvent(HealthStatus status) {
        super(status);
        this.status = status;
    }
}
