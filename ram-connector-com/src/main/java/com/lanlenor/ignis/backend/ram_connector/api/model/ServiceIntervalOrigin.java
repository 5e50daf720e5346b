/*
 * Names the two places a service interval can come from and maps each constant to and from the
 * same JSON string, writing through getValue and reading through fromValue.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Where the service interval of a task is defined.
 */
@Schema(name = "ServiceIntervalOrigin", description = "Where the service interval of a task is defined.")
public enum ServiceIntervalOrigin {

  MODEL("MODEL"),

  EQUIPMENT("EQUIPMENT");

  private final String value;

  ServiceIntervalOrigin(String value) {
    this.value = value;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @JsonCreator
  public static ServiceIntervalOrigin fromValue(String value) {
    // A case-sensitive lookup over both constants: "MODEL" matches, while "model" or null ends in
    // an IllegalArgumentException quoting the input.
    for (ServiceIntervalOrigin b : ServiceIntervalOrigin.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
