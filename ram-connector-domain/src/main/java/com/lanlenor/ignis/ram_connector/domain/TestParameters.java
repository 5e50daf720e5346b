/*
 * Groups the option lists (devices, procedures, types, gauges, kinds) available when configuring a
 * test.
 */
package com.lanlenor.ignis.ram_connector.domain;

import java.util.List;

public record TestParameters(List<Device> devices,
							 List<String> procedures,
							 List<Type> types,
							 List<PressureGauge> pressureGaugeComparisons,
							 List<String> kinds) {
}
