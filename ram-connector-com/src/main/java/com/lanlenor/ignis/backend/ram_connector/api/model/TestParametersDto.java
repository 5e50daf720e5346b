/*
 * Carries lists of test devices, procedure names, test types and pressure gauge comparisons as a
 * mutable JSON transfer object. Each list starts empty. A list can be replaced through the
 * constructor, the fluent or set methods, or Lombok's with copies, or grown one element at a time
 * through the addXItem methods. Jackson fills the object through the no-argument constructor and
 * the set methods, and writes it through the @JsonProperty get methods. @Valid on the element
 * types makes a validator check each DeviceDto, TypeDto and PressureGaugeDto in turn.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.With;
import lombok.experimental.Accessors;

import org.springframework.lang.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Accessors(fluent = true)
@With
public class TestParametersDto {

  /**
   * Starts as an empty list rather than null, so a freshly built object serializes devices as []
   * and addDevicesItem can append at once.
   */
  @Valid
  private List<@Valid DeviceDto> devices = new ArrayList<>();

  @Valid
  private List<String> procedures = new ArrayList<>();

  @Valid
  private List<@Valid TypeDto> types = new ArrayList<>();

  @Valid
  private List<@Valid PressureGaugeDto> pressureGaugeComparisons = new ArrayList<>();

  public TestParametersDto() {
  }

  /**
   * Creates a {@link TestParametersDto}.
   */
  public TestParametersDto(List<@Valid DeviceDto> devices, List<String> procedures,
      List<@Valid TypeDto> types, List<@Valid PressureGaugeDto> pressureGaugeComparisons) {
    // Stores the caller's lists themselves, not copies. Later changes to a passed list show in
    // this object, and null arguments leave null fields.
    this.devices = devices;
    this.procedures = procedures;
    this.types = types;
    this.pressureGaugeComparisons = pressureGaugeComparisons;
  }

  public TestParametersDto devices(List<@Valid DeviceDto> devices) {

    this.devices = devices;
    return this;
  }

  /**
   * Recreates the list when a set, fluent or constructor call stored null, then appends. If the
   * stored list is unmodifiable, the add fails with UnsupportedOperationException.
   */
  public TestParametersDto addDevicesItem(DeviceDto devicesItem) {
    if (this.devices == null) {
      this.devices = new ArrayList<>();
    }

    this.devices.add(devicesItem);
    return this;
  }

  /**
   * Get devices.
   *
   * @return devices
   **/

  @Valid
  @Schema(name = "devices", description = "List of test devices.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("devices")
  public List<@Valid DeviceDto> getDevices() {
    return devices;
  }

  public void setDevices(List<@Valid DeviceDto> devices) {
    this.devices = devices;
  }

  public TestParametersDto procedures(List<String> procedures) {

    this.procedures = procedures;
    return this;
  }

  /**
   * Same null guard as addDevicesItem. The default ArrayList keeps duplicates, so adding
   * "Standard" twice leaves two entries.
   */
  public TestParametersDto addProceduresItem(String proceduresItem) {
    if (this.procedures == null) {
      this.procedures = new ArrayList<>();
    }

    this.procedures.add(proceduresItem);
    return this;
  }

  /**
   * Get procedures.
   *
   * @return procedures
   **/

  @Schema(name = "procedures", example = "[Standard, Standard without mask]", description = "List of test procedures.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("procedures")
  public List<String> getProcedures() {
    return procedures;
  }

  public void setProcedures(List<String> procedures) {
    this.procedures = procedures;
  }

  public TestParametersDto types(List<@Valid TypeDto> types) {

    this.types = types;
    return this;
  }

  public TestParametersDto addTypesItem(TypeDto typesItem) {
    if (this.types == null) {
      this.types = new ArrayList<>();
    }

    this.types.add(typesItem);
    return this;
  }

  /**
   * Get types.
   *
   * @return types
   **/

  @Valid
  @Schema(name = "types", description = "List of test types.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("types")
  public List<@Valid TypeDto> getTypes() {
    return types;
  }

  public void setTypes(List<@Valid TypeDto> types) {
    this.types = types;
  }

  public TestParametersDto pressureGaugeComparisons(
      List<@Valid PressureGaugeDto> pressureGaugeComparisons) {

    this.pressureGaugeComparisons = pressureGaugeComparisons;
    return this;
  }

  /**
   * Appends whatever comparison it is given. The rule on which kind types carry these comparisons
   * appears only in the schema text and is not enforced by this method.
   */
  public TestParametersDto addPressureGaugeComparisonsItem(
      PressureGaugeDto pressureGaugeComparisonsItem) {
    if (this.pressureGaugeComparisons == null) {
      this.pressureGaugeComparisons = new ArrayList<>();
    }

    this.pressureGaugeComparisons.add(pressureGaugeComparisonsItem);
    return this;
  }

  /**
   * Get pressureGaugeComparisons.
   *
   * @return pressureGaugeComparisons
   **/

  @Valid
  @Schema(name = "pressureGaugeComparisons", description = "List of pressure gauge. Present only if the kind type is one of:"
      + "BREATHING_APPARATUS, CCBA, PRESSURE_REDUCER.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("pressureGaugeComparisons")
  public List<@Valid PressureGaugeDto> getPressureGaugeComparisons() {
    return pressureGaugeComparisons;
  }

  public void setPressureGaugeComparisons(
      List<@Valid PressureGaugeDto> pressureGaugeComparisons) {
    this.pressureGaugeComparisons = pressureGaugeComparisons;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TestParametersDto testParametersDto = (TestParametersDto) o;
    // List.equals compares element by element in order, so [a, b] and [b, a] differ, and an empty
    // list never equals a null field.
    return Objects.equals(this.devices, testParametersDto.devices)
        && Objects.equals(this.procedures, testParametersDto.procedures)
        && Objects.equals(this.types, testParametersDto.types)
        && Objects.equals(this.pressureGaugeComparisons, testParametersDto.pressureGaugeComparisons);
  }

  @Override
  public int hashCode() {
    // Uses the same four lists as equals. Because the lists are mutable, adding an item after this
    // object is stored in a hash-based collection changes its hash.
    return Objects.hash(devices, procedures, types, pressureGaugeComparisons);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TestParametersDto {\n");
    sb.append("    devices: ").append(toIndentedString(devices)).append("\n");
    sb.append("    procedures: ").append(toIndentedString(procedures)).append("\n");
    sb.append("    types: ").append(toIndentedString(types)).append("\n");
    sb.append("    pressureGaugeComparisons: ").append(toIndentedString(pressureGaugeComparisons))
        .append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    if (null == o) {
      return "null";
    }
    // Indents nested lines. A list prints its elements' toString inside brackets, so a multi-line
    // DeviceDto has its inner lines shifted by four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
