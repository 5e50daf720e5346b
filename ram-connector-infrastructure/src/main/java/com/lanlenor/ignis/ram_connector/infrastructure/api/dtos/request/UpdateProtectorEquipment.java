/*
 * Carries an equipment id together with a test kind and type.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request;

public record UpdateProtectorEquipment(
        String equipmentId,
        String testKind,
        String testType
) {
}
