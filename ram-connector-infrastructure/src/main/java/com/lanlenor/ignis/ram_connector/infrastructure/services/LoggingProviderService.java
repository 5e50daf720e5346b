/*
 * Supplies logging information from the Ignis HTTP service and gathers the log files to hand out:
 * the protector software's log plus every entry of the connector's log directory.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services;

import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.LoggingInfoDto;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ComposedResponse;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis.IgnisHttpService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class LoggingProviderService {

    /**
     * Both paths are fixed at class load; if CONFIG_PATH is unset, the parent is null and the path
     * is just the relative "log".
     */
    private static final String LOG_DIRECTORY_PATH = new File(System.getProperty("CONFIG_PATH"), "log").getPath();
    private static final String PROTECTOR_SOFTWARE_LOG_PATH = new File(new File(new File(System.getenv("ProgramFiles"), "ExampleVendor"), "Protector"), "logs" + File.separator + "quaestor.log").getPath();
    private final IgnisHttpService ignisHttpService;
    private final ApplicationAwareProperties applicationAwareProperties;

    public ComposedResponse<LoggingInfoDto> getLoggingInfo(final String url, final String token) {
        // Clears the stored TenantId property before delegating the request.
        applicationAwareProperties.removeProperty("TenantId");
        return ignisHttpService.getLoggingInfo(url, token);
    }

    public List<File> getAllLogFiles() {
        List<File> logFiles = new ArrayList<>();
        // Added first, whether or not the file exists.
        logFiles.add(new File(PROTECTOR_SOFTWARE_LOG_PATH));
        // listFiles returns null when the directory is missing or cannot be read, and then only
        // the protector log is returned.
        Optional.ofNullable(new File(LOG_DIRECTORY_PATH).listFiles()).map(List::of).ifPresent(logFiles::addAll);
        return logFiles;
    }

}
