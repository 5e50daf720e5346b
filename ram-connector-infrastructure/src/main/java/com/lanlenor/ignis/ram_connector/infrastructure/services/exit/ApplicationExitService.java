/*
 * Shuts the application down when a RAMConnectorClosed event is published. It first stops the
 * protector software through its service. It then destroys the descendants of a stored protector
 * process, if one is recorded, and finally ends the JVM with status 0.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.exit;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.services.protector.ProtectorStartStoppingService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class ApplicationExitService {

    private final ProtectorStartStoppingService protectorStartStoppingService;
    private final ApplicationAwareProperties applicationAwareProperties;

    @EventListener
    public void onApplicationEvent(final RAMConnectorClosed ignored) {
        protectorStartStoppingService.stopProtectorSoftware();
        exitApp();
    }

    private void exitApp() {
        if (applicationAwareProperties.hasProperty(ApplicationAwareProperties.PROTECTOR_PROCESS)) {
            var process = (Process) applicationAwareProperties.getProperty(ApplicationAwareProperties.PROTECTOR_PROCESS);
            // Only descendants are destroyed, not the stored process itself; destroy requests
            // normal termination.
            process.descendants().forEach(ProcessHandle::destroy);
        }
        // System.exit does not return, so this listener never completes normally.
        System.exit(0);
    }
}
