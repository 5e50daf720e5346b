/*
 * Lists the four health states; HealthCheck treats only RUNNING as healthy.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.util;

public enum HealthStatus {
    RUNNING,
    STOPPED,
    FAULTY,
    STARTING,
}
