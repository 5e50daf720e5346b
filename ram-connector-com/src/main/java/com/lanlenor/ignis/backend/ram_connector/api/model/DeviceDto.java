/*
 * Describes a device by a required id and name, which Jackson maps under the getters'
 * @JsonProperty names while ignoring unknown properties on reading. Fields are set through the
 * constructor, the setters or the chaining fluent methods. Equality, hashing and toString all use
 * both fields.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * A test device of the protector software.
 */
@Schema(name = "DeviceDto", description = "A test device of the protector software.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceDto {

  private String id;

  private String name;

  public DeviceDto() {
    super();
  }

  public DeviceDto(String id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Returns this, so new DeviceDto().id("1").name("A") builds an instance in one expression.
   */
  public DeviceDto id(String id) {
    this.id = id;
    return this;
  }

  /**
   * The identifier of the test device.
   *
   * @return id
   */
  @NotNull
  @Schema(name = "id", example = "1", description = "The identifier of the test device.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("id")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public DeviceDto name(String name) {
    this.name = name;
    return this;
  }

  /**
   * The name of the test device.
   *
   * @return name
   */
  @NotNull
  @Schema(name = "name", example = "Quaestor 7000", description = "The name of the test device.", requiredMode = Schema.RequiredMode.REQUIRED)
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
    // The getClass() comparison keeps subclass instances unequal to a DeviceDto.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceDto deviceDto = (DeviceDto) o;
    // Both id and name must match; two devices with the same id but different names are unequal.
    return Objects.equals(this.id, deviceDto.id) &&
        Objects.equals(this.name, deviceDto.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeviceDto {\n");
    // A null field prints as the text null, by way of toIndentedString.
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
    // Each newline inside a value is followed by four spaces, so continuation lines line up under
    // the field.
    return o.toString().replace("\n", "\n    ");
  }

}
