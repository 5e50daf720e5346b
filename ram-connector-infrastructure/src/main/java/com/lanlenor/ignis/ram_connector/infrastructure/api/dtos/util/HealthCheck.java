/*
 * Reports a health status with a message and an optional protector status; the two-argument
 * constructor leaves the protector status null, and only RUNNING counts as healthy.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util;

import com.lanlenor.ignis.ram_connector.domain.ProtectorStatus;

@SuppressWarnings("unused")
public record HealthCheck(HealthStatus healthStatus,
                          String message,
                          ProtectorStatus statusResponse) {

    public HealthCheck(HealthStatus healthStatus, String message) {
        this(healthStatus, message, null);
    }

    public boolean isHealthy() {
        return healthStatus == HealthStatus.RUNNING;
    }
}
