/*
 * Checks that the machine proxy is read from Windows' Internet settings, with a canned registry
 * answer in place of reg.exe.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanlenor.ignis.ram_connector.infrastructure.WindowsRegistry;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ProxyAddress;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The machine proxy as Windows' Internet settings hold it, read through reg.exe.
 */
class ProxyDetectorServiceTest {

    @AfterEach
    void removeRegistry() throws IOException {
        // Removes the canned registry answer after each test, so later tests don't read it.
        WindowsRegistry.remove();
    }

    @Test
    void oneProxyForAllProtocolsIsDetected() throws IOException {
        // Each branch matches a key ending in a value name and prints that value in reg.exe's
        // layout, with the second argument as the header line.
        WindowsRegistry.answer("""
                  *"|ProxyEnable") printf '\\n%s\\n    ProxyEnable    REG_DWORD    0x1\\n' "$2" ;;
                  *"|ProxyServer") printf '\\n%s\\n    ProxyServer    REG_SZ    proxy.local:3128\\n' "$2" ;;
                """);

        // With ProxyEnable set and a ProxyServer of host:port with no protocol prefix, one address
        // is expected: host proxy.local, port 3128.
        assertThat(new ProxyDetectorService().getMachineProxy()).contains(new ProxyAddress("proxy.local", 3128));
    }
}
