/*
 * Carries an error reply as four optional fields, which Jackson reads and writes under the names
 * given by the getters' @JsonProperty annotations. Unknown JSON properties are skipped on reading
 * instead of causing a failure. Each field can be set through the all-argument constructor, a
 * plain setter or a fluent method that returns the same instance. The equals, hashCode and
 * toString methods all cover the same four fields.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The error answered by the RAM Connector.
 */
@Schema(name = "ApiError", description = "The error answered by the RAM Connector.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiError {

  /**
   * Kept as text rather than parsed into a time type, so whatever format the sender uses passes
   * through unchanged.
   */
  private @Nullable String localDateTime;

  /**
   * A boxed Integer rather than int, so an absent value stays null instead of turning into 0.
   */
  private @Nullable Integer code;

  private @Nullable Integer httpCode;

  private @Nullable String debugMessage;

  /**
   * Leaves every field null; Jackson can use this constructor first and then fill the fields
   * through the setters.
   */
  public ApiError() {
    super();
  }

  public ApiError(@Nullable String localDateTime, @Nullable Integer code, @Nullable Integer httpCode, @Nullable String debugMessage) {
    this.localDateTime = localDateTime;
    this.code = code;
    this.httpCode = httpCode;
    this.debugMessage = debugMessage;
  }

  /**
   * Mutates this instance and returns it, so new ApiError().code(7).httpCode(404) builds a full
   * value in one expression.
   */
  public ApiError localDateTime(@Nullable String localDateTime) {
    this.localDateTime = localDateTime;
    return this;
  }

  /**
   * The time the error occurred.
   *
   * @return localDateTime
   */
  @Schema(name = "localDateTime", example = "2024-01-01T10:00:00.000+0000", description = "The time the error occurred.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("localDateTime")
  public @Nullable String getLocalDateTime() {
    return localDateTime;
  }

  public void setLocalDateTime(@Nullable String localDateTime) {
    this.localDateTime = localDateTime;
  }

  public ApiError code(@Nullable Integer code) {
    this.code = code;
    return this;
  }

  /**
   * The application error code.
   *
   * @return code
   */
  @Schema(name = "code", example = "20010", description = "The application error code.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("code")
  public @Nullable Integer getCode() {
    return code;
  }

  public void setCode(@Nullable Integer code) {
    this.code = code;
  }

  public ApiError httpCode(@Nullable Integer httpCode) {
    this.httpCode = httpCode;
    return this;
  }

  /**
   * The HTTP status code.
   *
   * @return httpCode
   */
  @Schema(name = "httpCode", example = "404", description = "The HTTP status code.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("httpCode")
  public @Nullable Integer getHttpCode() {
    return httpCode;
  }

  public void setHttpCode(@Nullable Integer httpCode) {
    this.httpCode = httpCode;
  }

  public ApiError debugMessage(@Nullable String debugMessage) {
    this.debugMessage = debugMessage;
    return this;
  }

  /**
   * The error description.
   *
   * @return debugMessage
   */
  @Schema(name = "debugMessage", description = "The error description.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("debugMessage")
  public @Nullable String getDebugMessage() {
    return debugMessage;
  }

  public void setDebugMessage(@Nullable String debugMessage) {
    this.debugMessage = debugMessage;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means a subclass instance never equals an
    // ApiError, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ApiError apiError = (ApiError) o;
    // Objects.equals treats two null fields as equal, so two instances built with the no-argument
    // constructor compare equal.
    return Objects.equals(this.localDateTime, apiError.localDateTime) &&
        Objects.equals(this.code, apiError.code) &&
        Objects.equals(this.httpCode, apiError.httpCode) &&
        Objects.equals(this.debugMessage, apiError.debugMessage);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal instances share a hash code;
    // because the fields are mutable, do not change one while the instance is a key in a
    // hash-based collection.
    return Objects.hash(localDateTime, code, httpCode, debugMessage);
  }

  @Override
  public String toString() {
    // Writes one field per line, for example "class ApiError {", "    localDateTime: null", "
    // code: 7", and so on, ending with "}".
    StringBuilder sb = new StringBuilder();
    sb.append("class ApiError {\n");
    sb.append("    localDateTime: ").append(toIndentedString(localDateTime)).append("\n");
    sb.append("    code: ").append(toIndentedString(code)).append("\n");
    sb.append("    httpCode: ").append(toIndentedString(httpCode)).append("\n");
    sb.append("    debugMessage: ").append(toIndentedString(debugMessage)).append("\n");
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
    // Indents continuation lines so a multi-line value stays under its field: a debugMessage of
    // "a\nb" prints as "    debugMessage: a" followed by a line "    b".
    return o.toString().replace("\n", "\n    ");
  }

}
