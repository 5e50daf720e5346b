/*
 * Holds protector state and judges test completion or cancellation from it.
 */
package com.lanlenor.ignis.ram_connector.domain;

import java.util.Objects;

/**
 * This record represents the status of the protector.
 */
public record ProtectorStatus(String status, TestResultStatus testResult, String version) {

	/**
	 * True only when status is exactly "idle" and the result's run equals the given run
	 * identifier.
	 */
	public boolean isTestCompleted(TestRunIdentifier testRun) {
		return Objects.equals(this.status, "idle") &&
				Objects.equals(testRun.identifier(), testResult.testRun());
	}

	/**
	 * A null result string inside testResult counts as a cancelled run.
	 */
	public boolean testWasCancelled() {
		return Objects.isNull(this.testResult.testResult());
	}

}
