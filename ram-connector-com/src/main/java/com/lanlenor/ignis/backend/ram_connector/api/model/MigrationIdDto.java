/*
 * Wraps the single required identifier of a started migration for JSON exchange, under the
 * property "migrationId", with unknown properties ignored on reading. An instance can be built
 * empty and filled, created through the constructor, or set with the fluent method. Equality,
 * hashing and toString depend on that one field alone.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * The identifier of a started migration.
 */
@Schema(name = "MigrationIdDto", description = "The identifier of a started migration.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MigrationIdDto {

  private String migrationId;

  public MigrationIdDto() {
    super();
  }

  public MigrationIdDto(String migrationId) {
    this.migrationId = migrationId;
  }

  /**
   * Returns this, so it can be chained right after the no-argument constructor.
   */
  public MigrationIdDto migrationId(String migrationId) {
    this.migrationId = migrationId;
    return this;
  }

  /**
   * The identifier of the started migration.
   *
   * @return migrationId
   */
  @NotNull
  @Schema(name = "migrationId", example = "200fc304-1297-11ef-9262-0242ac120002", description = "The identifier of the started migration.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("migrationId")
  public String getMigrationId() {
    return migrationId;
  }

  public void setMigrationId(String migrationId) {
    this.migrationId = migrationId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MigrationIdDto migrationIdDto = (MigrationIdDto) o;
    // Two instances are equal exactly when their ids are equal, and that includes the case where
    // both are null.
    return Objects.equals(this.migrationId, migrationIdDto.migrationId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(migrationId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MigrationIdDto {\n");
    // Produces text such as "class MigrationIdDto {", then "    migrationId: abc", then "}".
    sb.append("    migrationId: ").append(toIndentedString(migrationId)).append("\n");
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
    // A multi-line id would have its later lines indented by four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
