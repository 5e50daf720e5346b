/*
 * Flat set of string choices supplied when starting a test, including the tester's name.
 */
package com.lanlenor.ignis.ram_connector.domain;

public record TestStartParameters(String testDevice,
								  String testKind,
								  String testType,
								  String testProcedure,
								  String pressureGaugeId,
								  String equipmentId,
								  String testerName) {
}
