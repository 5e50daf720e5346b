/*
 * MapStruct mapper, generated as a Spring bean, that converts between protector test data, the
 * domain TestResult and outgoing result DTOs. Incoming TaskResultProtectorData becomes a
 * TestResult: each test step is mapped to a TaskValue and a pass flag is derived from them. On the
 * way out, map builds an IgnisTestResultDto from the first equipment entry, while mapV2 builds an
 * IgnisTestResultV3Dto with one entry per equipment, and afterMapping then raises the main
 * component's status to the worst. A status comes from the test pass flag unless the equipment's
 * out-of-service date is today or earlier in UTC.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.mappers;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.ProtectorDataMapper;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.TaskResultProtectorData;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TaskValue;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TestAssessment;
import com.lanlenor.ignis.backend.ram_connector.api.model.DeviceDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.PressureGaugeDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.StatusDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TaskIntervalDto;
import com.lanlenor.ignis.ram_connector.domain.Device;
import com.lanlenor.ignis.ram_connector.domain.PressureGauge;
import com.lanlenor.ignis.ram_connector.domain.Status;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.AutomaticTestResultEquipmentDataDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.EquipmentData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultV3Dto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.OperationalStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.TransitiveData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TestResult;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.mapstruct.AfterMapping;
import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.MappingConstants.ComponentModel;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.springframework.beans.factory.annotation.Autowired;

@Mapper(
        componentModel = ComponentModel.SPRING,
        injectionStrategy = InjectionStrategy.CONSTRUCTOR,
        uses = ProtectorDataMapper.class, imports = ZoneOffset.class
)
@Slf4j
public abstract class TestResultMapper {
    /**
     * Used by the hand-written map of TaskResultProtectorData to turn each test step into a
     * TaskValue.
     */
    @Autowired
    private ProtectorDataMapper protectorDataMapper;
    @Mappings({
            // The zone-less domain dateTime is read as UTC. Every equipment field comes from the
            // first equipmentData entry, so an empty list throws NoSuchElementException, and
            // targets not listed here are matched by name across the three sources.
            @Mapping(target = "dateTime", expression = "java(testResult.dateTime().atZone(ZoneOffset.UTC))"),
            @Mapping(target = "operationalStatus", expression = "java(getTaskResultOperationalStatus(testResult, transitiveData))"),
            @Mapping(target = "testerName", source = "testResult.testerName"),
            @Mapping(target = "equipmentAggregateId", expression = "java(transitiveData.equipmentData().getFirst().equipmentAggregateId())"),
            @Mapping(target = "barcode", expression = "java(transitiveData.equipmentData().getFirst().barcode())"),
            @Mapping(target = "rfid", expression = "java(transitiveData.equipmentData().getFirst().rfid())"),
            @Mapping(target = "serialNo", expression = "java(transitiveData.equipmentData().getFirst().serialNo())"),
            @Mapping(target = "equipmentType", expression = "java(transitiveData.equipmentData().getFirst().equipmentType())"),
            @Mapping(target = "equipmentModel", expression = "java(transitiveData.equipmentData().getFirst().equipmentModel())"),
            @Mapping(target = "equipmentCategory", expression = "java(transitiveData.equipmentData().getFirst().equipmentCategory())"),
            @Mapping(target = "locationPath", expression = "java(transitiveData.equipmentData().getFirst().locationPath())"),
            @Mapping(target = "outOfServiceDate", expression = "java(transitiveData.equipmentData().getFirst().outOfServiceDate())"),
            @Mapping(target = "outOfServiceReason", expression = "java(transitiveData.equipmentData().getFirst().outOfServiceReason())"),
            @Mapping(target = "resetCounter", source = "transitiveData.resetCounter"),
    })
    public abstract IgnisTestResultDto map(final TestResult testResult, final TestStartParameters testStartParameters, final TransitiveData transitiveData);

    @Mappings({
            // equipmentData gets one entry per equipment from mapEquipmentData, and MapStruct then
            // passes the finished DTO to afterMapping.
            @Mapping(target = "dateTime", expression = "java(testResult.dateTime().atZone(ZoneOffset.UTC))"),
            @Mapping(target = "testerName", source = "testResult.testerName"),
            @Mapping(target = "equipmentData", expression = "java(mapEquipmentData(transitiveData, testResult))"),
            @Mapping(target = "resetCounter", source = "transitiveData.resetCounter"),
    })
    public abstract IgnisTestResultV3Dto mapV2(final TestResult testResult, final TestStartParameters testStartParameters, final TransitiveData transitiveData);

    // For a set, the main component takes over the worst operational status of all components
    @AfterMapping
    protected void afterMapping(@MappingTarget IgnisTestResultV3Dto dto) {
        // A result with a single equipment entry needs no status adjustment.
        if (dto.equipmentData().size() == 1){
            return;
        }
        AutomaticTestResultEquipmentDataDto mainComponent = dto.getMainComponent();
        OperationalStatus worstOperationalStatus = dto.getWorstOperationalStatus();
        // The comparison uses severity numbers, and the main component is replaced only when its
        // own severity is lower than the worst one.
        if (mainComponent.operationalStatus().getSeverity() < worstOperationalStatus.getSeverity()) {
            dto.equipmentData().remove(mainComponent);
            // The copy with the worst status is put at the front, so the main component ends up
            // first whatever its earlier position; this needs the mutable ArrayList that
            // mapEquipmentData collects into.
            dto.equipmentData().addFirst(mainComponent.withOperationalStatus(worstOperationalStatus));
        }
    }

    public TestResult map(final TaskResultProtectorData testResultDto){
        // A failure while mapping the steps or the result is logged here and then rethrown
        // unchanged.
        try {
            // Each test step becomes one TaskValue, in step order.
            List<TaskValue> testValues = testResultDto.testSteps().stream().map(protectorDataMapper::mapToTaskValue).toList();
            return mapToTestResult(testResultDto, testValues);
        } catch (Exception e){
            log.error("Test result could not be mapped", e);
            throw e;
        }
    }

    @Mapping(target = "isNetworkInstallation", source = "networkInstallation")
    public abstract StatusDto map(final Status status);

    public abstract DeviceDto map(final Device device);

    public abstract PressureGaugeDto map(final PressureGauge pressureGauge);

    @Mappings({
        // The zoned protector date is moved to the same instant in UTC and its zone is dropped, so
        // 10:00+02:00 becomes 08:00; the pass flag is derived from the mapped test values.
        @Mapping(target = "resultId", source = "testResultDto.id"),
        @Mapping(target = "taskValues", source = "testValues"),
        @Mapping(target = "identification", source = "testResultDto.equipmentId"),
        @Mapping(target = "dateTime", expression = "java(testResultDto.date().withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime())"),
        @Mapping(target = "operationalStatus", expression = "java(getTaskResultOperationalStatus(testValues))"),
        @Mapping(target = "testEquipment", source = "testResultDto.testDeviceName"),
        @Mapping(target = "deviceSerialNumber", source = "testResultDto.testDeviceSerialNumber")
    })
    protected abstract TestResult mapToTestResult(final TaskResultProtectorData testResultDto, final List<TaskValue> testValues);

    protected boolean getTaskResultOperationalStatus(final List<TaskValue> testValues){
        // A result with no steps counts as not passed, because allMatch on an empty stream would
        // return true.
        if (testValues.isEmpty()){
            return false;
        }
        return testValues.stream().allMatch(item -> item.assessment() == TestAssessment.PASS);
    }

    /**
     * The status depends on whether this equipment was tested, and identification is taken from
     * the equipment rather than from the test result's own identification.
     */
    @Mapping(target = "operationalStatus", expression = "java(getTaskResultOperationalStatusForSet(testResult,equipmentData,wasTested))")
    @Mapping(target = "identification", source = "equipmentData.identification")
    protected abstract AutomaticTestResultEquipmentDataDto mapEquipmentData(final EquipmentData equipmentData, final TestResult testResult, final Boolean wasTested);

    protected List<AutomaticTestResultEquipmentDataDto> mapEquipmentData(final TransitiveData transitiveData, final TestResult testResult){
        // The same performed-task list is checked for each equipment entry, and the entries keep
        // the order of transitiveData.
        return transitiveData.equipmentData().stream()
                .map(data -> mapEquipmentData(data, testResult, wasEquipmentTested(data, transitiveData.taskData().getPerformedTasks())))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    // A single task without an equipment aggregate id counts for every piece of equipment
    protected boolean wasEquipmentTested(final EquipmentData equipmentData, final List<TaskIntervalDto> performedTasks){
        if (performedTasks.size() == 1 && Objects.isNull(performedTasks.getFirst().getEquipmentAggregateId())){
            return true;
        }
        // Otherwise each task's aggregate id is compared as a string with the equipment's id, so
        // an empty task list leaves every equipment untested.
        return performedTasks.stream()
                .map(task -> task.getEquipmentAggregateId().toString())
                .anyMatch(id -> Objects.equals(id, equipmentData.equipmentAggregateId()));
    }

    protected OperationalStatus getTaskResultOperationalStatus(final TestResult testResult, final TransitiveData transitiveData){
        // Only the first equipment entry decides the status of the single-equipment DTO.
        return getOperationalStatusForTestedEquipment(testResult, transitiveData.equipmentData().getFirst());
    }

    protected OperationalStatus getTaskResultOperationalStatusForSet(final TestResult testResult, final EquipmentData equipmentData, final boolean wasTested){
        // Untested equipment in a set keeps the operational status it already had.
        return wasTested ? getOperationalStatusForTestedEquipment(testResult, equipmentData) : equipmentData.operationalStatus();
    }

    private OperationalStatus getOperationalStatusForTestedEquipment(final TestResult testResult, final EquipmentData equipmentData) {
        // An out-of-service date equal to today's UTC date gives NON_OPERATIONAL even after a
        // passing test, while a null or future date leaves the decision to the pass flag.
        if (Objects.nonNull(equipmentData.outOfServiceDate()) && !equipmentData.outOfServiceDate().isAfter(LocalDate.now(ZoneOffset.UTC))) {
            return OperationalStatus.NON_OPERATIONAL;
        } else {
            return OperationalStatus.fromBoolean(testResult.operationalStatus());
        }
    }

}
