package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

/**
 * Host and port of an HTTP proxy.
 */
public record ProxyAddress(String host, Integer port) {
}
