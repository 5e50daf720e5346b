package com.lanlenor.ignis.ram_connector.infrastructure.services.protector;

import com.lanlenor.ignis.ram_connector.infrastructure.events.ProtectorSoftwareStatusEventCheck;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Checks the Protector Software's health at a fixed delay and publishes it, so that the status
 * kept by ProtectorStatusManagerService follows a Protector that was already running, has stopped
 * or came back.
 */
@Service
@RequiredArgsConstructor
public class ProtectorStatusScheduler {

    private final ProtectorServiceHealthCheck healthCheck;
    private final ApplicationContext applicationContext;

    @Scheduled(fixedDelay = 5, timeUnit = TimeUnit.SECONDS)
    public void checkProtectorSoftwareStatus() {
        applicationContext.publishEvent(new ProtectorSoftwareStatusEventCheck(healthCheck.getProtectorSoftwareHealth().healthStatus()));
    }
}
