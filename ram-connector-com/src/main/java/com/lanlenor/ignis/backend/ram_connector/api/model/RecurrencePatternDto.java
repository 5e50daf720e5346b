/*
 * Lists the four units a recurrence can use and converts each to and from the same JSON string.
 * @JsonValue writes the value field, and @JsonCreator reads input through fromValue.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * The unit in which a task interval recurs.
 */
@Schema(name = "RecurrencePatternDto", description = "The unit in which a task interval recurs.")
public enum RecurrencePatternDto {

  DAYS("DAYS"),

  WEEKS("WEEKS"),

  MONTHS("MONTHS"),

  YEARS("YEARS");

  private final String value;

  RecurrencePatternDto(String value) {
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
  public static RecurrencePatternDto fromValue(String value) {
    // An exact, case-sensitive match over every constant: "WEEKS" yields WEEKS, while "weeks" or
    // null matches nothing and reaches the exception.
    for (RecurrencePatternDto b : RecurrencePatternDto.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
