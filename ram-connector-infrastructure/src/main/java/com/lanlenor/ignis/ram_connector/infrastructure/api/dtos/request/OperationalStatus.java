/*
 * Equipment status levels, each with a severity used to rank them.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.request;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum OperationalStatus {
    /**
     * Severity, not declaration order, sets the ranking: 1 < 2 < 3.
     */
    OPERATIONAL(1),
    NON_OPERATIONAL(3),
    DEFECTIVE_BUT_OPERATIONAL(2);

    /**
     * Only the two outer levels come back from this; DEFECTIVE_BUT_OPERATIONAL never does.
     */
    public static OperationalStatus fromBoolean(boolean operationalStatus) {
        return operationalStatus ?
                OPERATIONAL :
                NON_OPERATIONAL;
    }

    private final int severity;
}
