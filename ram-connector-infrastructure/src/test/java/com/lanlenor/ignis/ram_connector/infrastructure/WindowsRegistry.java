package com.lanlenor.ignis.ram_connector.infrastructure;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * reg.exe where the connector looks for it (the file named <SystemRoot>\System32\reg.exe), written
 * by a test as a script that answers "reg.exe query <key> /v <value>" by cases on "key|value".
 */
public final class WindowsRegistry {

    private static final File REG_EXE = new File(System.getenv("SystemRoot") + "\\System32\\reg.exe");

    private WindowsRegistry() {
    }

    /**
     * Each case is a shell case line, such as {@code *Protector*"|Path") printf ... ;;}; any other
     * query is not found.
     */
    public static void answer(final String cases) throws IOException {
        Files.createDirectories(REG_EXE.toPath().getParent());
        Files.writeString(REG_EXE.toPath(), "#!/bin/sh\ncase \"$2|$4\" in\n" + cases
                + "  *) echo \"ERROR: The system was unable to find the specified registry key or value.\" ;;\nesac\n");
        REG_EXE.setExecutable(true);
    }

    public static void remove() throws IOException {
        Files.deleteIfExists(REG_EXE.toPath());
    }
}
