/*
 * Status snapshot that also carries installation and previous-cancellation flags.
 */
package com.lanlenor.ignis.ram_connector.domain;

public record Status(String status,
					 TestResultStatus testResult,
					 String version,
					 Boolean networkInstallation,
					 Boolean previousTestWasCancelled) {
}
