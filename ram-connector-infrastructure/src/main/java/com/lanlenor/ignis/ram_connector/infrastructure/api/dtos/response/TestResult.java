package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TaskValue;

import java.time.LocalDateTime;
import java.util.List;

/**
 * A finished protector test result; dateTime is the UTC wall-clock time of the test.
 */
public record TestResult(String resultId,
                         List<TaskValue> taskValues,
                         String identification,
                         LocalDateTime dateTime,
                         String testerName,
                         String testEquipment,
                         boolean operationalStatus,
                         String comment,
                         String deviceSerialNumber,
                         String softwareVersion) {
}
