/*
 * Holds one task result bound from JSON by Jackson, with its steps nested as TestStepProtectorData
 * records that ProtectorDataMapper turns into TaskValue objects. Each alias lets the German key
 * fill the English-named component, while the component name itself is still accepted.
 */
package com.lanlenor.ignis.backend.common.domain.protector_transformation;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Unknown keys are skipped; the date must be a string with milliseconds and an offset, like
 * T10:15:30.000+01:00, or binding fails.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record TaskResultProtectorData(
        String id,
        @JsonAlias("identifikation1") String equipmentId,
        @JsonAlias("identifikation2") String equipmentBarcode,
        @JsonAlias("pruefanlass") String taskName,
        @JsonAlias("datum") @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX") ZonedDateTime date,
        @JsonAlias("pruefer") String testerName,
        @JsonAlias("geraetart") String equipmentType,
        @JsonAlias("geraettyp") String equipmentModel,
        @JsonAlias("standort") String locationOne,
        @JsonAlias("standort1") String locationTwo,
        @JsonAlias("kommentar") String comment,
        @JsonAlias("pruefgeraet") String testDeviceName,
        @JsonAlias("pruefablaufname") String testProcedure,
        @JsonAlias("software_version") String softwareVersion,
        @JsonAlias("seriennummer") String testDeviceSerialNumber,
        @JsonAlias("funktionstuechtig") Boolean operational,
        @JsonAlias("einzelpruefungsdurchfuehrung") List<TestStepProtectorData> testSteps
) {}
