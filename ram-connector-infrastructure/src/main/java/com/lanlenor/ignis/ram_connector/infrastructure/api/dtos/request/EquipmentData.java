/*
 * Describes one equipment item. TransitiveData builds it from either version of the start-test
 * parameters.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request;

import com.lanlenor.ignis.backend.ram_connector.api.model.LocationDto;

import java.time.LocalDate;
import java.util.List;

/**
 * Category comes before type here, the reverse of AutomaticTestResultEquipmentDataDto, so
 * positional calls must keep this order. operationalStatus and isMainComponent may be null.
 */
public record EquipmentData(String identification,
                            String equipmentAggregateId, String barcode, String rfid, String serialNo,
                            String equipmentCategory, String equipmentType, String equipmentModel,
                            OperationalStatus operationalStatus, List<LocationDto> locationPath,
                            LocalDate outOfServiceDate, String outOfServiceReason, Boolean isMainComponent
) {
}
