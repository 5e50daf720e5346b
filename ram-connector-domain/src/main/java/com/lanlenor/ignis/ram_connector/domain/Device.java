/*
 * Immutable device entry pairing an identifier with a display name.
 */
package com.lanlenor.ignis.ram_connector.domain;

public record Device(String id, String name) {
}
