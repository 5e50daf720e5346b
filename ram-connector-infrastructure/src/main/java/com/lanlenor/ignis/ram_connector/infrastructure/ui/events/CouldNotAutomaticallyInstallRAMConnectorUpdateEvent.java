/*
 * Spring application event reporting that the automatic update could not be started; its source is
 * a fixed message string.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class CouldNotAutomaticallyInstallRAMConnectorUpdateEvent extends ApplicationEvent {
    public CouldNotAutomaticallyInstallRAMConnectorUpdateEvent() {
        super("The auto-update process could not be started.");
    }
}
