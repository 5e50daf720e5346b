/*
 * One value record of a test step, bound from JSON; ProtectorDataMapper reads only the typed field
 * named by dataType, dividing doubles by factor.
 */
package com.lanlenor.ignis.backend.common.domain.protector_transformation;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * valueType gives the role (ENDE, MIN, MAX, PARA1, PARA2) and testValueType marks PARAMETER_HD
 * records; id, minimum and maximum have no alias, so only those exact keys fill them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record TestStepValueProtectorData(
        String id,
        @JsonAlias("datentyp") String dataType,
        @JsonAlias("pruefwerttyp") String testValueType,
        @JsonAlias("pruefwertergebnisart") String valueType,
        Double minimum,
        Double maximum,
        @JsonAlias("boolwert") Boolean boolValue,
        @JsonAlias("bytewert") Byte byteValue,
        @JsonAlias("doublewert") Double doubleValue,
        @JsonAlias("intwert") Integer intValue,
        @JsonAlias("stringwert") String stringValue,
        @JsonAlias("longwert") Long longValue,
        @JsonAlias("objectarraywert") String arrayValue,
        @JsonAlias("faktor") Double factor,
        @JsonAlias("einheitbezeichnung") String unitName,
        @JsonAlias("nachkommastellen") Integer decimalPlaces
) {}
