/*
 * Gathers task data, an equipment list and the reset flag from either version of the start-test
 * parameters into one record. The V1 constructor wraps its single item of equipment in a
 * one-element list. The V2 constructor converts each equipment entry and keeps their order.
 * isPerformedOnSet then uses the list size to tell sets apart from single items.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request;

import com.lanlenor.ignis.backend.ram_connector.api.model.StartTestParametersDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.StartTestParametersV2Dto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TaskDataDto;

import java.util.List;

public record TransitiveData(
        TaskDataDto taskData,
        List<EquipmentData> equipmentData,
        Boolean resetCounter
) {

    /**
     * V1 input has no status or main-component flag, so both are null here. List.of gives an
     * unmodifiable one-element list.
     */
    public TransitiveData(StartTestParametersDto dto) {
        this(dto.getTaskData(),
                List.of(new EquipmentData(dto.getEquipmentId(), dto.getEquipmentAggregateId(), dto.getBarcode(),
                        dto.getRfid(), dto.getSerialNo(), dto.getEquipmentCategory(), dto.getEquipmentType(),
                        dto.getEquipmentModel(), null, dto.getLocationPath(), dto.getOutOfServiceDate(),
                        dto.getOutOfServiceReason(), null)
                ), dto.resetCounter()
        );
    }

    public TransitiveData(StartTestParametersV2Dto dto) {
        this(dto.getTaskData(), dto.getEquipmentData().stream()
                .map(equipmentDataDto -> new EquipmentData(
                        equipmentDataDto.getEquipmentId(), equipmentDataDto.getEquipmentAggregateId(),
                        equipmentDataDto.getBarcode(), equipmentDataDto.getRfid(), equipmentDataDto.getSerialNo(),
                        equipmentDataDto.getEquipmentCategory(), equipmentDataDto.getEquipmentType(),
                        equipmentDataDto.getEquipmentModel(),
                        OperationalStatus.valueOf(equipmentDataDto.getOperationalStatus().name()),
                        equipmentDataDto.getLocationPath(), equipmentDataDto.getOutOfServiceDate(),
                        equipmentDataDto.getOutOfServiceReason(), equipmentDataDto.getIsMainComponent()
                ))
                .toList(), dto.resetCounter()
        );
    }

    /**
     * True only for two or more entries, so data built by the V1 constructor is never a set.
     */
    public boolean isPerformedOnSet() {
        return equipmentData.size() > 1;
    }

}
