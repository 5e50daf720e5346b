/*
 * Groups test devices and pressure gauges into one response record, as two separate lists.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response;

import com.lanlenor.ignis.ram_connector.domain.Device;
import com.lanlenor.ignis.ram_connector.domain.PressureGauge;

import java.util.List;

public record DeviceListDto(List<Device> testDevices,
                            List<PressureGauge> pressureGauges) {
}
