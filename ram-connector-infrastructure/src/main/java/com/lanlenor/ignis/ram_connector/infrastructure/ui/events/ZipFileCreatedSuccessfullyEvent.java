/*
 * Spring application event for a created zip file. It keeps only the file's name, not its path,
 * and builds the source message from that same name.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.events;

import java.io.File;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class ZipFileCreatedSuccessfullyEvent extends ApplicationEvent {

    private final String fileName;

    public ZipFileCreatedSuccessfullyEvent(File zipFile) {
        super("The zip file %s has been created.".formatted(zipFile.getName()));
        this.fileName = zipFile.getName();
    }
}
