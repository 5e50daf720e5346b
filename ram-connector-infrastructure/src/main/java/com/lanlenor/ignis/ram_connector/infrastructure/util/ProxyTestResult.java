/*
 * Three outcomes of a proxy check: passed, no proxy, failed.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.util;

public enum ProxyTestResult {
    PASSED,
    NO_PROXY,
    FAILED
}
