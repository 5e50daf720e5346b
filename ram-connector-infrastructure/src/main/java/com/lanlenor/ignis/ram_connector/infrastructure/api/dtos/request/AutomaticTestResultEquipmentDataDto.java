/*
 * Carries one equipment item of an automatic test result, with its status, location path and any
 * new barcode or RFID. Lombok's @With adds a copy method for each component that returns a changed
 * record.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request;

import com.lanlenor.ignis.backend.ram_connector.api.model.LocationDto;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.With;

@With
public record AutomaticTestResultEquipmentDataDto(String identification,
                                                  String equipmentAggregateId, String barcode, String rfid,
                                                  String serialNo, String equipmentType, String equipmentModel,
                                                  String equipmentCategory, OperationalStatus operationalStatus,
                                                  List<LocationDto> locationPath, LocalDate outOfServiceDate,
                                                  String outOfServiceReason, String newBarcode, String newRfid, Boolean isMainComponent) {

    /**
     * Reads null as false, so callers can filter or unbox on this accessor without a
     * NullPointerException, while the stored component itself stays null.
     */
    @Override
    public Boolean isMainComponent() {
        return Optional.ofNullable(isMainComponent).orElse(false);
    }
}
