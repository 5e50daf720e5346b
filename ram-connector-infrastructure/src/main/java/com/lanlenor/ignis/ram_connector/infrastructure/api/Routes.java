/*
 * Holds the URL paths of the connector's REST API as string constants, versioned by prefixes such
 * as /api/v1 and /api/v2; the private constructor keeps the class from being instantiated.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.api;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Routes {

  public static final String TEST_V1_URL = "/api/v1/test";
  public static final String TEST_V2_URL = "/api/v2/test";
  public static final String SETTINGS_URL = "/api/v1/settings";
  public static final String TEST_DATA = "/api/v1/test-data";
  public static final String AUTO_UPDATE_URL = "/api/v1/auto-update";
  public static final String EXIT_URL = "/api/v1/exit";
  public static final String MIGRATION_URL = "/api/v1/migration";

}
