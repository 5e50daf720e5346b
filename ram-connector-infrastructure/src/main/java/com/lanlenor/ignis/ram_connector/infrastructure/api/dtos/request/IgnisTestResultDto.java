package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request;

import com.lanlenor.ignis.backend.ram_connector.api.model.LocationDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TaskDataDto;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.List;

/**
 * Test result of one piece of equipment as the Ignis backend saves it.
 */
public record IgnisTestResultDto(
        String resultId, TaskDataDto taskData, List<TaskValueDto> taskValues,
        String equipmentAggregateId, String identification, String barcode, String rfid, String serialNo,
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssXXX")
        ZonedDateTime dateTime,
        String equipmentType, String equipmentModel, String equipmentCategory, String testerName,
        String testProcedure, String testType, String testEquipment, OperationalStatus operationalStatus,
        String comment, String deviceSerialNumber, String softwareVersion, List<LocationDto> locationPath,
        LocalDate outOfServiceDate, String outOfServiceReason, Boolean resetCounter
) {
}
