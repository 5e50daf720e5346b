package com.lanlenor.ignis.ram_connector.infrastructure.ui.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Queries of the operating system's processes.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class OSUtils {

    /**
     * True when a running process's executable, or one of its arguments, is a file with this name.
     */
    public static boolean isProcessRunning(final String exeName) throws IOException {
        return ProcessHandle.allProcesses()
                .map(ProcessHandle::info)
                .flatMap(info -> Stream.concat(info.command().stream(), info.arguments().stream().flatMap(Arrays::stream)))
                .anyMatch(part -> new File(part).getName().equalsIgnoreCase(exeName));
    }
}
