/*
 * Enumerates test execution states, each bound to its lowercase external string.
 */
package com.lanlenor.ignis.ram_connector.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum TestExecutionState {

	BUSY("busy"),
	IDLE("idle"),
	CANCELLED("cancelled"),
	/**
	 * The string value "error" differs from the constant name.
	 */
	SAVING_ERROR("error"),
	MIGRATION_RUNNING("migration-running"),
	SAVING_ERROR_SERVICE_UNAVAILABLE("service-unavailable");

	private final String value;

}
