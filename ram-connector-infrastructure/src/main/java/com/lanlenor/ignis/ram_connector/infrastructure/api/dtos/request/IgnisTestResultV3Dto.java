/*
 * Models an automatic test result: step values, a timestamp, tester and device details, the tested
 * equipment and task data. Two helpers scan the equipment list. One ranks the statuses by
 * severity, and the other finds the main component.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request;

import com.lanlenor.ignis.backend.common.domain.exceptions.UnexpectedError;
import com.lanlenor.ignis.backend.ram_connector.api.model.TaskDataDto;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.List;

public record IgnisTestResultV3Dto(
        String resultId, List<TaskValueDto> taskValues,
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssXXX")
        ZonedDateTime dateTime,
        String testerName, String testProcedure, String testType, String testEquipment,
        String comment, String deviceSerialNumber, String softwareVersion,
        List<AutomaticTestResultEquipmentDataDto> equipmentData, TaskDataDto taskData, Boolean resetCounter
) {

    /**
     * Picks the highest severity, e.g. DEFECTIVE_BUT_OPERATIONAL(2) and NON_OPERATIONAL(3) give NON_OPERATIONAL.
     * An empty list throws UnexpectedError, and a null status entry throws NullPointerException.
     */
    public OperationalStatus getWorstOperationalStatus() {
        return equipmentData().stream()
                .map(AutomaticTestResultEquipmentDataDto::operationalStatus)
                .max(Comparator.comparing(OperationalStatus::getSeverity))
                .orElseThrow(() -> new UnexpectedError("Equipment data is empty."));
    }

    /**
     * Returns the first entry flagged as main and ignores any later flagged entries. Entries with
     * a null flag count as not main, through the accessor's default. An empty list, or a list with
     * no flagged entry, throws UnexpectedError.
     */
    public AutomaticTestResultEquipmentDataDto getMainComponent() {
        return equipmentData().stream()
                .filter(AutomaticTestResultEquipmentDataDto::isMainComponent)
                .findFirst()
                .orElseThrow(() -> new UnexpectedError("No main component found."));
    }


    /**
     * Puts the component's pattern on the accessor as well, so reading and writing share one
     * string form. That form writes the offset as, for example, +01:00, or as Z when the offset is
     * zero.
     */
    @Override
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssXXX")
    public ZonedDateTime dateTime() {
        return dateTime;
    }
}
