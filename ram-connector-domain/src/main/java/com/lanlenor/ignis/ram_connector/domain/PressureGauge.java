/*
 * Immutable pressure gauge entry holding an identifier and a display name.
 */
package com.lanlenor.ignis.ram_connector.domain;

public record PressureGauge(String id, String name) {

	/**
	 * Reserved gauge identifier that marks manual pressure entry.
	 */
	public static final String MANUAL_PRESSURE_GAUGE_ID = "MANUAL";

}
