/*
 * Describes a test type by a required id, a display name and the name of the kind it belongs to,
 * all plain strings. Jackson maps them under the getter names and ignores unknown properties on
 * reading. Instances are built by the constructor, the setters or the chained fluent methods.
 * Equality, hashing and toString cover all three fields.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * A test type with the name of its kind.
 */
@Schema(name = "TypeDto", description = "A test type with the name of its kind.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeDto {

  private String id;

  private String name;

  /**
   * Holds the kind's name as text rather than as a reference to another object, so two types share
   * a kind only through equal strings.
   */
  private String kind;

  public TypeDto() {
    super();
  }

  /**
   * The arguments go in the order id, name, kind; all three are strings, so swapping two compiles
   * without complaint.
   */
  public TypeDto(String id, String name, String kind) {
    this.id = id;
    this.name = name;
    this.kind = kind;
  }

  /**
   * Returns this, so new TypeDto().id("A").name("B").kind("C") builds a full type in one
   * expression.
   */
  public TypeDto id(String id) {
    this.id = id;
    return this;
  }

  /**
   * The identifier of the test type.
   *
   * @return id
   */
  @NotNull
  @Schema(name = "id", example = "BA_NORMAL", description = "The identifier of the test type.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("id")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public TypeDto name(String name) {
    this.name = name;
    return this;
  }

  /**
   * The name of the test type.
   *
   * @return name
   */
  @NotNull
  @Schema(name = "name", example = "BA - Normal Pressure", description = "The name of the test type.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public TypeDto kind(String kind) {
    this.kind = kind;
    return this;
  }

  /**
   * The name of the kind the type belongs to.
   *
   * @return kind
   */
  @NotNull
  @Schema(name = "kind", example = "Breathing Apparatus", description = "The name of the kind the type belongs to.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("kind")
  public String getKind() {
    return kind;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass() check keeps a subclass instance from ever equalling a TypeDto.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TypeDto typeDto = (TypeDto) o;
    // All three fields must match: two types with the same id and name but different kinds are
    // unequal.
    return Objects.equals(this.id, typeDto.id) &&
        Objects.equals(this.name, typeDto.name) &&
        Objects.equals(this.kind, typeDto.kind);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal types always share a hash code.
    return Objects.hash(id, name, kind);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TypeDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    // The kind prints last, after id and name, and a null field shows as null.
    sb.append("    kind: ").append(toIndentedString(kind)).append("\n");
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
    // Continuation lines of a multi-line value are indented by four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
