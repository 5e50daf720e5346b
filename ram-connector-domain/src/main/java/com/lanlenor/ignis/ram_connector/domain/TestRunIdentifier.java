/*
 * Wraps a test run identifier, matched against TestResultStatus run values.
 */
package com.lanlenor.ignis.ram_connector.domain;

public record TestRunIdentifier(String identifier) {
}
