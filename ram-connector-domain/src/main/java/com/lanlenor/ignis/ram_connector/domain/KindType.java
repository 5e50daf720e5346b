/*
 * Maps each kind constant to the fixed string that represents it outside Java, and resolves such
 * strings back to constants.
 */
package com.lanlenor.ignis.ram_connector.domain;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum KindType {

	FACE_MASK("MASKE"),
	LUNG_DEMAND_VALVE("LUNGENAUTOMAT"),
	PRESSURE_REDUCER("DRUCKMINDERER"),
	BREATHING_APPARATUS("PRESSLUFTATMER"),
	CCBA("CCBA"),
	CSA("CSA"),
	DIVING_DEVICE("TAUCHGERAET"),
	TEST_DEVICE_INDEPENDENT("PRUEFGERAETE_UNABHAENGIG");

	private final String value;

	/**
	 * Matching is exact and case-sensitive, so "maske" yields empty; a null or unknown value also
	 * yields an empty Optional.
	 */
	public static Optional<KindType> getByValue(String value) {
		return Arrays.stream(values())
				.filter(protectorType -> Objects.equals(protectorType.getValue(), value))
				.findFirst();
	}

}
