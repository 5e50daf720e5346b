/*
 * Describes a pressure gauge by a required id and name, which Jackson maps under the getter names
 * while skipping unknown properties on reading. Values arrive through the constructor, the setters
 * or the chainable fluent methods. The equals, hashCode and toString methods all cover both
 * fields.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * A pressure gauge of the protector software.
 */
@Schema(name = "PressureGaugeDto", description = "A pressure gauge of the protector software.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PressureGaugeDto {

  /**
   * The id is kept as a string even when it looks numeric, so a value like "007" keeps its leading
   * zeros.
   */
  private String id;

  private String name;

  public PressureGaugeDto() {
    super();
  }

  public PressureGaugeDto(String id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Returns this, so new PressureGaugeDto().id("1").name("G") builds an instance in one
   * expression.
   */
  public PressureGaugeDto id(String id) {
    this.id = id;
    return this;
  }

  /**
   * The identifier of the pressure gauge.
   *
   * @return id
   */
  @NotNull
  @Schema(name = "id", example = "13234", description = "The identifier of the pressure gauge.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("id")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public PressureGaugeDto name(String name) {
    this.name = name;
    return this;
  }

  /**
   * The name of the pressure gauge.
   *
   * @return name
   */
  @NotNull
  @Schema(name = "name", example = "Pressure gauge 1", description = "The name of the pressure gauge.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes rather than using instanceof means a subclass instance never equals a
    // PressureGaugeDto.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PressureGaugeDto pressureGaugeDto = (PressureGaugeDto) o;
    // Both fields must match, so gauges sharing an id but differing in name are unequal.
    return Objects.equals(this.id, pressureGaugeDto.id) &&
        Objects.equals(this.name, pressureGaugeDto.name);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal gauges always hash alike.
    return Objects.hash(id, name);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PressureGaugeDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Newlines in a value are followed by four spaces, keeping continuation lines under their
    // field.
    return o.toString().replace("\n", "\n    ");
  }

}
