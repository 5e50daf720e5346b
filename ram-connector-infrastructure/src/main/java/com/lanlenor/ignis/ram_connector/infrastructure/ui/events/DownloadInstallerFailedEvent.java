/*
 * Spring application event reporting that the installer download failed, with a fixed message as
 * source.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import org.springframework.context.ApplicationEvent;

public class DownloadInstallerFailedEvent extends ApplicationEvent {
    public DownloadInstallerFailedEvent() {
        super("The new RAM-Connector installer could not be downloaded.");
    }
}
