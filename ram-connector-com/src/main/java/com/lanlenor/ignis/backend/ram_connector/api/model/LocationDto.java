/*
 * Holds one id and name pair for a single entry of a location path; IgnisTestResultDto carries a
 * whole path as a list of these. Both fields are optional. Jackson maps them under the getter
 * names and ignores unknown properties on reading. Equality, hashing and toString use both fields.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * One entry of the location path of an equipment.
 */
@Schema(name = "LocationDto", description = "One entry of the location path of an equipment.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationDto {

  /**
   * Both fields may be null, and the schema marks them as not required, so a JSON object without
   * them reads into an instance holding nulls.
   */
  private @Nullable String id;

  private @Nullable String name;

  public LocationDto() {
    super();
  }

  public LocationDto(@Nullable String id, @Nullable String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * Returns this, so entries can be built in one chained expression such as new
   * LocationDto().id("a").name("b").
   */
  public LocationDto id(@Nullable String id) {
    this.id = id;
    return this;
  }

  /**
   * The identifier of the location.
   *
   * @return id
   */
  @Schema(name = "id", example = "454636-345345-3535", description = "The identifier of the location.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("id")
  public @Nullable String getId() {
    return id;
  }

  public void setId(@Nullable String id) {
    this.id = id;
  }

  public LocationDto name(@Nullable String name) {
    this.name = name;
    return this;
  }

  /**
   * The name of the location.
   *
   * @return name
   */
  @Schema(name = "name", example = "Fire station 1", description = "The name of the location.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("name")
  public @Nullable String getName() {
    return name;
  }

  public void setName(@Nullable String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass() check keeps a subclass instance from ever equalling a LocationDto.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LocationDto locationDto = (LocationDto) o;
    // Objects.equals lets null fields compare equal, so (null, "A") equals (null, "A") but not
    // ("x", "A").
    return Objects.equals(this.id, locationDto.id) &&
        Objects.equals(this.name, locationDto.name);
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts nulls, so an entry whose fields are both null still hashes without an
    // exception.
    return Objects.hash(id, name);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class LocationDto {\n");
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
    // Newlines inside a value gain four spaces of indent, keeping multi-line names aligned under
    // their field.
    return o.toString().replace("\n", "\n    ");
  }

}
