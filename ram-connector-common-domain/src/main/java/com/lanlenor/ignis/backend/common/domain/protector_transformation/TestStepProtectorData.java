/*
 * One test step bound from JSON, with German aliases and unknown keys ignored; ProtectorDataMapper
 * reads its status, index, typeId and value list to build a TaskValue.
 */
package com.lanlenor.ignis.backend.common.domain.protector_transformation;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record TestStepProtectorData(
        String id,
        String name,
        @JsonAlias("pruefungsstatus") String result,
        @JsonAlias("einzelpruefungsidx") Integer testStepIndex,
        @JsonAlias("einzelpruefungstypid") String typeId,
        @JsonAlias("pruefwertergebnis") List<TestStepValueProtectorData> testValues
) {}
