/*
 * Immutable test type entry holding an identifier and a display name.
 */
package com.lanlenor.ignis.ram_connector.domain;

public record Type(String id, String name) {
}
