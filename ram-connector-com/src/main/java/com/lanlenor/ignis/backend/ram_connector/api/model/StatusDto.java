/*
 * Holds the status reported by the protector software as a mutable JSON data object: a status
 * text, a nested test result, a version text and two flags. Jackson reads and writes it through
 * the annotated getters. Callers build it with the five-argument constructor, the chainable
 * setters that return this, or the plain setters, and any field may stay null. Equality, hashing
 * and the printed form all cover the same five fields, so instances built by different routes
 * compare equal when their values match.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * A response that carries extra properties still deserializes; those properties are dropped
 * instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)

@SuppressWarnings({
  "checkstyle:Indentation",
  "checkstyle:LineLength",
  "checkstyle:InterfaceIsType"
})
@lombok.With
@lombok.Getter
@lombok.experimental.Accessors(fluent = true)
public class StatusDto {

  // Kept as free-form text; no set of allowed values is checked here, so "busy" in the schema is
  // one sample, not a limit.
  @Nullable
  private String status;

  @Nullable
  private TestResultStatusDto testResult;

  @Nullable
  private String version;

  // A boxed Boolean rather than boolean, so an absent flag stays null instead of reading as false.
  @Nullable
  private Boolean isNetworkInstallation;

  @Nullable
  private Boolean previousTestWasCancelled;

  // Takes all five values in field order; Lombok's with-copies build their new instance through a
  // constructor of this shape, so its parameters must keep matching the fields.
  public StatusDto(@Nullable String status, @Nullable TestResultStatusDto testResult, @Nullable String version, @Nullable Boolean isNetworkInstallation, @Nullable Boolean previousTestWasCancelled) {
    this.status = status;
    this.testResult = testResult;
    this.version = version;
    this.isNetworkInstallation = isNetworkInstallation;
    this.previousTestWasCancelled = previousTestWasCancelled;
  }

  // Leaves every field null; Jackson can create an empty instance with it and then fill it through
  // the setters.
  public StatusDto() {
    super();
  }

  /**
   * Set status
   * @param status
   * @return StatusDto
   */
  public StatusDto status(@Nullable String status) {
    // Changes this instance and returns it so calls can chain, as in new
    // StatusDto().status("busy").version("1"); unlike the with-copies, it makes no new object.
    this.status = status;
    return this;
  }

  /**
   * The status of the protector software.
   * @return status
   */
  @Schema(name = "status", example = "busy", description = "The status of the protector software.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("status")
  public @Nullable String getStatus() {
    return status;
  }

  // A plain JavaBean setter beside the chainable one; both write the same field.
  public void setStatus(@Nullable String status) {
    this.status = status;
  }
  /**
   * Set testResult
   * @param testResult
   * @return StatusDto
   */
  public StatusDto testResult(@Nullable TestResultStatusDto testResult) {
    this.testResult = testResult;
    return this;
  }

  /**
   * Get testResult
   * @return testResult
   */
  @Valid
  @Schema(name = "testResult", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("testResult")
  public @Nullable TestResultStatusDto getTestResult() {
    // The @Valid mark makes a validator also check the nested test result's own constraints; a
    // null result is skipped.
    return testResult;
  }

  public void setTestResult(@Nullable TestResultStatusDto testResult) {
    this.testResult = testResult;
  }
  /**
   * Set version
   * @param version
   * @return StatusDto
   */
  public StatusDto version(@Nullable String version) {
    this.version = version;
    return this;
  }

  /**
   * The protector software version.
   * @return version
   */
  @Schema(name = "version", example = "1", description = "The protector software version.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("version")
  public @Nullable String getVersion() {
    return version;
  }

  public void setVersion(@Nullable String version) {
    this.version = version;
  }
  /**
   * Set isNetworkInstallation
   * @param isNetworkInstallation
   * @return StatusDto
   */
  public StatusDto isNetworkInstallation(@Nullable Boolean isNetworkInstallation) {
    this.isNetworkInstallation = isNetworkInstallation;
    return this;
  }

  /**
   * A flag that indicates if the RAM Connector installation is of network type.
   * @return isNetworkInstallation
   */
  @Schema(name = "isNetworkInstallation", example = "false", description = "A flag that indicates if the RAM Connector installation is of network type.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("isNetworkInstallation")
  public @Nullable Boolean getIsNetworkInstallation() {
    // The getter keeps the get prefix, and @JsonProperty pins the JSON key to
    // isNetworkInstallation regardless of the method name.
    return isNetworkInstallation;
  }

  public void setIsNetworkInstallation(@Nullable Boolean isNetworkInstallation) {
    this.isNetworkInstallation = isNetworkInstallation;
  }
  /**
   * Set previousTestWasCancelled
   * @param previousTestWasCancelled
   * @return StatusDto
   */
  public StatusDto previousTestWasCancelled(@Nullable Boolean previousTestWasCancelled) {
    this.previousTestWasCancelled = previousTestWasCancelled;
    return this;
  }

  /**
   * A flag that states if the previous test was cancelled.
   * @return previousTestWasCancelled
   */
  @Schema(name = "previousTestWasCancelled", example = "true", description = "A flag that states if the previous test was cancelled.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("previousTestWasCancelled")
  public @Nullable Boolean getPreviousTestWasCancelled() {
    return previousTestWasCancelled;
  }

  public void setPreviousTestWasCancelled(@Nullable Boolean previousTestWasCancelled) {
    this.previousTestWasCancelled = previousTestWasCancelled;
  }

  @Override
  public boolean equals(Object o) {
    // The same reference returns true before any field is compared.
    if (this == o) {
      return true;
    }
    // Comparing getClass means a subclass instance never equals a plain StatusDto, even when every
    // field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StatusDto statusDto = (StatusDto) o;
    // Objects.equals treats two nulls as equal, so two empty instances compare equal.
    return Objects.equals(this.status, statusDto.status) &&
        Objects.equals(this.testResult, statusDto.testResult) &&
        Objects.equals(this.version, statusDto.version) &&
        Objects.equals(this.isNetworkInstallation, statusDto.isNetworkInstallation) &&
        Objects.equals(this.previousTestWasCancelled, statusDto.previousTestWasCancelled);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares. Changing any of them changes the hash, so
    // don't mutate an instance while it is a key in a hash map or set.
    return Objects.hash(status, testResult, version, isNetworkInstallation, previousTestWasCancelled);
  }

  @Override
  public String toString() {
    // Each value goes through toIndentedString so that a multi-line nested print lines up under
    // its field name.
    StringBuilder sb = new StringBuilder();
    sb.append("class StatusDto {\n");
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    testResult: ").append(toIndentedString(testResult)).append("\n");
    sb.append("    version: ").append(toIndentedString(version)).append("\n");
    sb.append("    isNetworkInstallation: ").append(toIndentedString(isNetworkInstallation)).append("\n");
    sb.append("    previousTestWasCancelled: ").append(toIndentedString(previousTestWasCancelled)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null value prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four more spaces. A nested "class T {\n    a: 1\n}"
    // becomes "class T {\n        a: 1\n    }", so its fields sit one level deeper and its closing
    // brace lines up with the field name.
    return o.toString().replace("\n", "\n    ");
  }

}
