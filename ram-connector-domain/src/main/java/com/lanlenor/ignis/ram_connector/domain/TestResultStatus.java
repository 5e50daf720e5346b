/*
 * Result string paired with the test run it belongs to.
 */
package com.lanlenor.ignis.ram_connector.domain;

public record TestResultStatus(String testResult, String testRun) {
}
