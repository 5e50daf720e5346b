/*
 * Converts test data between the connector's domain records and its API and request DTOs, filling
 * in the abstract TestResultMapper as a Spring component. A result enters as protector data
 * through mapToTestResult, which builds a domain TestResult. That TestResult then leaves through
 * map or mapV2, which merge it with the test start parameters and transitive data into the legacy
 * or V3 request DTO. mapV2 builds its equipment list through a two-argument mapEquipmentData,
 * calls afterMapping, and the three-argument mapEquipmentData below turns one EquipmentData into
 * an equipment entry. Status, device and pressure-gauge records are copied into their DTOs field
 * by field.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.mappers;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.TaskResultProtectorData;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TaskValue;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.TestAssessment;
import com.lanlenor.ignis.backend.common.domain.protector_transformation.domain.ValueData;
import com.lanlenor.ignis.backend.ram_connector.api.model.DeviceDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.LocationDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.PressureGaugeDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.StatusDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TaskDataDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TestResultStatusDto;
import com.lanlenor.ignis.ram_connector.domain.Device;
import com.lanlenor.ignis.ram_connector.domain.PressureGauge;
import com.lanlenor.ignis.ram_connector.domain.Status;
import com.lanlenor.ignis.ram_connector.domain.TestResultStatus;
import com.lanlenor.ignis.ram_connector.domain.TestStartParameters;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.AutomaticTestResultEquipmentDataDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.EquipmentData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.IgnisTestResultV3Dto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.OperationalStatus;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.TaskValueDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request.TransitiveData;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TestResult;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so wherever TestResultMapper is injected, these concrete methods
 * carry out the mapping; the operational-status helpers and afterMapping come from the parent
 * class.
 */
@Component
public class TestResultMapperImpl extends TestResultMapper {

    /**
     * Builds the legacy request DTO from one test result. It reads per-result fields from
     * testResult, procedure and type from testParameters, and reset flag, task data and equipment
     * details from transitiveData.
     */
    @Override
    public IgnisTestResultDto map( TestResult testResult, TestStartParameters testParameters, TransitiveData transitiveData ) {
        // Returns null only when all three sources are null; a single null source leaves only the
        // fields it would have supplied null in the guarded blocks below.
        if ( testResult == null && testParameters == null && transitiveData == null ) {
            return null;
        }

        String testerName = null;
        String resultId = null;
        List<TaskValueDto> taskValues = null;
        String identification = null;
        String testEquipment = null;
        String comment = null;
        String deviceSerialNumber = null;
        String softwareVersion = null;
        if ( testResult != null ) {
            testerName = testResult.testerName();
            resultId = testResult.resultId();
            // Task values are converted element by element into new TaskValueDto objects, so the
            // DTO list is a different list from the one held by the TestResult.
            taskValues = taskValueListToTaskValueDtoList( testResult.taskValues() );
            identification = testResult.identification();
            testEquipment = testResult.testEquipment();
            comment = testResult.comment();
            deviceSerialNumber = testResult.deviceSerialNumber();
            softwareVersion = testResult.softwareVersion();
        }
        String testProcedure = null;
        String testType = null;
        if ( testParameters != null ) {
            testProcedure = testParameters.testProcedure();
            testType = testParameters.testType();
        }
        Boolean resetCounter = null;
        TaskDataDto taskData = null;
        if ( transitiveData != null ) {
            resetCounter = transitiveData.resetCounter();
            taskData = transitiveData.taskData();
        }
        // The stored LocalDateTime is read as UTC rather than converted, so a local value of 10:15
        // becomes 10:15Z; mapToTestResult produces that UTC wall-clock value, so the two steps
        // round-trip the instant.
        ZonedDateTime dateTime = testResult.dateTime().atZone( ZoneOffset.UTC );
        // Operational status is worked out by the inherited helper from both the result and the
        // transitive data, not copied from either one.
        OperationalStatus operationalStatus = getTaskResultOperationalStatus( testResult, transitiveData );
        // Every equipment field of the legacy DTO comes from the first EquipmentData entry only,
        // and any later entries are dropped; an empty list makes List.getFirst throw
        // NoSuchElementException.
        String equipmentAggregateId = transitiveData.equipmentData().getFirst().equipmentAggregateId();
        String barcode = transitiveData.equipmentData().getFirst().barcode();
        String rfid = transitiveData.equipmentData().getFirst().rfid();
        String serialNo = transitiveData.equipmentData().getFirst().serialNo();
        String equipmentType = transitiveData.equipmentData().getFirst().equipmentType();
        String equipmentModel = transitiveData.equipmentData().getFirst().equipmentModel();
        String equipmentCategory = transitiveData.equipmentData().getFirst().equipmentCategory();
        List<LocationDto> locationPath = transitiveData.equipmentData().getFirst().locationPath();
        LocalDate outOfServiceDate = transitiveData.equipmentData().getFirst().outOfServiceDate();
        String outOfServiceReason = transitiveData.equipmentData().getFirst().outOfServiceReason();

        // Arguments are positional and several neighbours are Strings, so reordering them would
        // still compile but put values into the wrong components; keep this order in step with the
        // IgnisTestResultDto constructor.
        IgnisTestResultDto ignisTestResultDto = new IgnisTestResultDto(
                resultId,
                taskData,
                taskValues,
                equipmentAggregateId,
                identification,
                barcode,
                rfid,
                serialNo,
                dateTime,
                equipmentType,
                equipmentModel,
                equipmentCategory,
                testerName,
                testProcedure,
                testType,
                testEquipment,
                operationalStatus,
                comment,
                deviceSerialNumber,
                softwareVersion,
                locationPath,
                outOfServiceDate,
                outOfServiceReason,
                resetCounter
        );

        return ignisTestResultDto;
    }

    /**
     * Despite its name, produces the V3 request DTO, which carries equipment as a list instead of
     * flat fields and has no top-level identification or operational status.
     */
    @Override
    public IgnisTestResultV3Dto mapV2( TestResult testResult, TestStartParameters testParameters, TransitiveData transitiveData ) {
        if ( testResult == null && testParameters == null && transitiveData == null ) {
            return null;
        }

        String testerName = null;
        String resultId = null;
        List<TaskValueDto> taskValues = null;
        String testEquipment = null;
        String comment = null;
        String deviceSerialNumber = null;
        String softwareVersion = null;
        if ( testResult != null ) {
            testerName = testResult.testerName();
            resultId = testResult.resultId();
            taskValues = taskValueListToTaskValueDtoList( testResult.taskValues() );
            testEquipment = testResult.testEquipment();
            comment = testResult.comment();
            deviceSerialNumber = testResult.deviceSerialNumber();
            softwareVersion = testResult.softwareVersion();
        }
        String testProcedure = null;
        String testType = null;
        if ( testParameters != null ) {
            testProcedure = testParameters.testProcedure();
            testType = testParameters.testType();
        }
        Boolean resetCounter = null;
        TaskDataDto taskData = null;
        if ( transitiveData != null ) {
            resetCounter = transitiveData.resetCounter();
            taskData = transitiveData.taskData();
        }
        // Same UTC reading of the stored timestamp as in map, so both request versions report the
        // same instant for one result.
        ZonedDateTime dateTime = testResult.dateTime().atZone( ZoneOffset.UTC );
        // Unlike map, this covers the equipment data as a whole by way of the inherited
        // two-argument overload, so several equipment entries can reach the request.
        List<AutomaticTestResultEquipmentDataDto> equipmentData = mapEquipmentData( transitiveData, testResult );

        IgnisTestResultV3Dto ignisTestResultV3Dto = new IgnisTestResultV3Dto(
                resultId,
                taskValues,
                dateTime,
                testerName,
                testProcedure,
                testType,
                testEquipment,
                comment,
                deviceSerialNumber,
                softwareVersion,
                equipmentData,
                taskData,
                resetCounter
        );

        // Called after construction so that the parent hook sees the finished DTO, with every
        // component already set.
        afterMapping( ignisTestResultV3Dto );

        return ignisTestResultV3Dto;
    }

    /**
     * Copies a device status into its API DTO; the nested test-result status is converted by
     * testResultStatusToTestResultStatusDto.
     */
    @Override
    public StatusDto map( Status status ) {
        if ( status == null ) {
            return null;
        }

        StatusDto statusDto = new StatusDto();

        // The domain component networkInstallation maps to the DTO property isNetworkInstallation.
        statusDto.setIsNetworkInstallation( status.networkInstallation() );
        statusDto.setStatus( status.status() );
        // A null nested TestResultStatus stays null in the DTO rather than becoming an empty
        // object.
        statusDto.setTestResult( testResultStatusToTestResultStatusDto( status.testResult() ) );
        statusDto.setVersion( status.version() );
        statusDto.setPreviousTestWasCancelled( status.previousTestWasCancelled() );

        return statusDto;
    }

    /**
     * Copies only id and name; a null device yields null.
     */
    @Override
    public DeviceDto map( Device device ) {
        if ( device == null ) {
            return null;
        }

        DeviceDto deviceDto = new DeviceDto();

        deviceDto.setId( device.id() );
        deviceDto.setName( device.name() );

        return deviceDto;
    }

    /**
     * Copies only id and name of the pressure gauge, in the same way as the device mapping.
     */
    @Override
    public PressureGaugeDto map( PressureGauge pressureGauge ) {
        if ( pressureGauge == null ) {
            return null;
        }

        PressureGaugeDto pressureGaugeDto = new PressureGaugeDto();

        pressureGaugeDto.setId( pressureGauge.id() );
        pressureGaugeDto.setName( pressureGauge.name() );

        return pressureGaugeDto;
    }

    /**
     * Builds the domain TestResult from protector result data and its task values. It returns null
     * only when both inputs are null.
     */
    @Override
    protected TestResult mapToTestResult( TaskResultProtectorData testResultDto, List<TaskValue> testValues ) {
        if ( testResultDto == null && testValues == null ) {
            return null;
        }

        String resultId = null;
        String identification = null;
        String testEquipment = null;
        String deviceSerialNumber = null;
        String testerName = null;
        String comment = null;
        String softwareVersion = null;
        if ( testResultDto != null ) {
            resultId = testResultDto.id();
            // Fields are renamed on the way in: equipmentId becomes identification, and
            // testDeviceName becomes testEquipment.
            identification = testResultDto.equipmentId();
            testEquipment = testResultDto.testDeviceName();
            deviceSerialNumber = testResultDto.testDeviceSerialNumber();
            testerName = testResultDto.testerName();
            comment = testResultDto.comment();
            softwareVersion = testResultDto.softwareVersion();
        }
        List<TaskValue> taskValues = null;
        if ( testValues != null ) {
            // A new ArrayList decouples the result from later changes to the caller's list; the
            // TaskValue elements themselves are shared, not copied.
            taskValues = new ArrayList<>( testValues );
        }
        // Converts the zoned date to UTC and then drops the zone, so 12:00+02:00 is stored as
        // local 10:00, the form that map and mapV2 later read back as UTC.
        LocalDateTime dateTime = testResultDto.date().withZoneSameInstant( ZoneOffset.UTC ).toLocalDateTime();
        // The boolean status is derived by the inherited helper from the original testValues
        // argument, not from the copied list.
        boolean operationalStatus = getTaskResultOperationalStatus( testValues );

        TestResult testResult = new TestResult(
                resultId,
                taskValues,
                identification,
                dateTime,
                testerName,
                testEquipment,
                operationalStatus,
                comment,
                deviceSerialNumber,
                softwareVersion
        );

        return testResult;
    }

    /**
     * Turns one EquipmentData entry into a V3 equipment DTO, adding an operational status worked
     * out for this entry. It returns null only when all three arguments are null.
     */
    @Override
    protected AutomaticTestResultEquipmentDataDto mapEquipmentData( EquipmentData equipmentData, TestResult testResult, Boolean wasTested ) {
        if ( equipmentData == null && testResult == null && wasTested == null ) {
            return null;
        }

        String identification = null;
        String equipmentAggregateId = null;
        String barcode = null;
        String rfid = null;
        String serialNo = null;
        String equipmentType = null;
        String equipmentModel = null;
        String equipmentCategory = null;
        List<LocationDto> locationPath = null;
        LocalDate outOfServiceDate = null;
        String outOfServiceReason = null;
        Boolean isMainComponent = null;
        if ( equipmentData != null ) {
            identification = equipmentData.identification();
            equipmentAggregateId = equipmentData.equipmentAggregateId();
            barcode = equipmentData.barcode();
            rfid = equipmentData.rfid();
            serialNo = equipmentData.serialNo();
            equipmentType = equipmentData.equipmentType();
            equipmentModel = equipmentData.equipmentModel();
            equipmentCategory = equipmentData.equipmentCategory();
            // The location path is copied into a new list when present; a null path stays null.
            List<LocationDto> list = equipmentData.locationPath();
            if ( list != null ) {
                locationPath = new ArrayList<>( list );
            }
            outOfServiceDate = equipmentData.outOfServiceDate();
            outOfServiceReason = equipmentData.outOfServiceReason();
            isMainComponent = equipmentData.isMainComponent();
        }
        // Called even when some inputs are null, so the inherited helper must decide the status
        // from whatever subset it receives, including the wasTested flag.
        OperationalStatus operationalStatus = getTaskResultOperationalStatusForSet( testResult, equipmentData, wasTested );
        // New barcode and RFID are never filled in by this mapping; the DTO always receives null
        // for them here.
        String newBarcode = null;
        String newRfid = null;

        AutomaticTestResultEquipmentDataDto automaticTestResultEquipmentDataDto = new AutomaticTestResultEquipmentDataDto(
                identification,
                equipmentAggregateId,
                barcode,
                rfid,
                serialNo,
                equipmentType,
                equipmentModel,
                equipmentCategory,
                operationalStatus,
                locationPath,
                outOfServiceDate,
                outOfServiceReason,
                newBarcode,
                newRfid,
                isMainComponent
        );

        return automaticTestResultEquipmentDataDto;
    }

    /**
     * Copies every component of a TaskValue into a TaskValueDto with the same types; assessment
     * and the ValueData objects are passed by reference, not duplicated.
     */
    protected TaskValueDto taskValueToTaskValueDto( TaskValue taskValue ) {
        if ( taskValue == null ) {
            return null;
        }

        Integer testStepIndex = null;
        String description = null;
        TestAssessment assessment = null;
        ValueData value = null;
        ValueData minValue = null;
        ValueData maxValue = null;
        String unit = null;
        String parameters = null;
        testStepIndex = taskValue.testStepIndex();
        description = taskValue.description();
        assessment = taskValue.assessment();
        value = taskValue.value();
        minValue = taskValue.minValue();
        maxValue = taskValue.maxValue();
        unit = taskValue.unit();
        parameters = taskValue.parameters();

        TaskValueDto taskValueDto = new TaskValueDto(
                testStepIndex,
                description,
                assessment,
                value,
                minValue,
                maxValue,
                unit,
                parameters
        );

        return taskValueDto;
    }

    /**
     * Keeps size and order of the input, and a null element becomes a null entry; a null list
     * yields null, not an empty list.
     */
    protected List<TaskValueDto> taskValueListToTaskValueDtoList( List<TaskValue> list ) {
        if ( list == null ) {
            return null;
        }

        List<TaskValueDto> taskValueDtos = new ArrayList<>( list.size() );
        for ( TaskValue taskValue : list ) {
            taskValueDtos.add( taskValueToTaskValueDto( taskValue ) );
        }

        return taskValueDtos;
    }

    /**
     * Copies the testResult and testRun flags of a TestResultStatus into its DTO, returning null
     * for a null input.
     */
    protected TestResultStatusDto testResultStatusToTestResultStatusDto( TestResultStatus testResultStatus ) {
        if ( testResultStatus == null ) {
            return null;
        }

        TestResultStatusDto testResultStatusDto = new TestResultStatusDto();

        testResultStatusDto.setTestResult( testResultStatus.testResult() );
        testResultStatusDto.setTestRun( testResultStatus.testRun() );

        return testResultStatusDto;
    }
}
