/*
 * Paths of the Ignis endpoints, each appended directly to the configured base URL. A base URL
 * ending in "/" would therefore produce a double slash.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.http.ignis;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class IgnisRoutes {

    /**
     * The ping endpoint, used with HEAD to test connectivity.
     */
    public static final String TASK_DOCUMENTATION_TEST_CONNECTION =
        "/task-documentation/api/v1/" + "task-documentation/external/ram-connector/ping";
    public static final String TASK_DOCUMENTATION_AUTOMATIC_TEST =
        "/task-documentation/api/v2/" + "task-documentation/external/ram-connector/automatic-test";

    /**
     * Same path as the v2 route except for the API version segment.
     */
    public static final String TASK_DOCUMENTATION_AUTOMATIC_TEST_V3 =
        "/task-documentation/api/v3/" + "task-documentation/external/ram-connector/automatic-test";
    public static final String DEVICE_CONNECTION_LOGS_INFO =
        "/device-connection/api/v1/" + "device/external/ram-connector/logs-info";
    /**
     * Unlike the other routes, this one carries no external ram-connector segment.
     */
    public static final String VALIDATE_OKTA_TOKEN = "/user/api/v1/authorization";

}
