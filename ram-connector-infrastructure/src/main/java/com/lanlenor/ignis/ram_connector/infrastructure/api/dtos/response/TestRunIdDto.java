/*
 * Wraps a single test run id string in a response record.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response;

public record TestRunIdDto(String testRunId) {
}
