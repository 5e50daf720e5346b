/*
 * Holds paths relative to the protector base URL; ProtectorHttpRequestService fills the {id}
 * templates with String.replace.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ProtectorRoutes {
    public static final String DEVICE_URL = "/test-devices";
    public static final String TYPES_URL = "/types";
    public static final String STATUS_URL = "/status";
    public static final String TEST_RESULTS_URL = "/test/{id}";
    public static final String START_TEST_URL = "/start";
    public static final String EXIT_URL = "/exit";
    public static final String EQUIPMENT_BASE_ROUTE = "/equipment";
    /**
     * Built once at class load with formatted, giving /equipment/{id}; the update route and the
     * get route are identical and differ only by HTTP method.
     */
    public static final String UPDATE_PROTECTOR_EQUIPMENT = "%s/{id}".formatted(EQUIPMENT_BASE_ROUTE);
    public static final String GET_PROTECTOR_EQUIPMENT = "%s/{id}".formatted(EQUIPMENT_BASE_ROUTE);
    public static final String TEST_BASE_ROUTE = "/test";
    public static final String GET_TEST = "%s/{id}".formatted(TEST_BASE_ROUTE);

}
