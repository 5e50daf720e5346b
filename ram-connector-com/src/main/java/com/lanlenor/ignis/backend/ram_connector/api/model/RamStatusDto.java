package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Generated;

import org.springframework.lang.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RamStatusDto {

  private @Nullable Boolean ramIsUp;

  public RamStatusDto() {
    super();
  }

  public RamStatusDto(@Nullable Boolean ramIsUp) {
    this.ramIsUp = ramIsUp;
  }

  public RamStatusDto ramIsUp(@Nullable Boolean ramIsUp) {
    this.ramIsUp = ramIsUp;
    return this;
  }

  /**
   * A flag that states if the RAM Connector is up.
   *
   * @return ramIsUp
   */
  
  @Schema(name = "ramIsUp", example = "true", description = "A flag that states if the RAM Connector is up.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("ramIsUp")
  public @Nullable Boolean getRamIsUp() {
    return ramIsUp;
  }

  public void setRamIsUp(@Nullable Boolean ramIsUp) {
    this.ramIsUp = ramIsUp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RamStatusDto ramStatusDto = (RamStatusDto) o;
    return Objects.equals(this.ramIsUp, ramStatusDto.ramIsUp);
  }

  @Override
  public int hashCode() {
    return Objects.hash(ramIsUp);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RamStatusDto {\n");
    sb.append("    ramIsUp: ").append(toIndentedString(ramIsUp)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Generated
  public @Nullable Boolean ramIsUp() { return this.ramIsUp; }

  /**
   * Copy the current immutable object with value for {@link #getRamIsUp() ramIsUp}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for ramIsUp
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public RamStatusDto withRamIsUp(@Nullable Boolean value) {
    if (this.ramIsUp == value) return this;
    return new RamStatusDto(value);
  }

}
