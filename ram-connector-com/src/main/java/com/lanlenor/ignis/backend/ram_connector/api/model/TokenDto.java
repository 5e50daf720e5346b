/*
 * Wraps one required token string for JSON exchange under the property "token", ignoring unknown
 * properties on reading. It can be built with the constructor, the setter or the fluent method.
 * The equals, hashCode and toString methods depend on that single field.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * The authentication token configured in the settings.
 */
@Schema(name = "TokenDto", description = "The authentication token configured in the settings.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenDto {

  private String token;

  public TokenDto() {
    super();
  }

  public TokenDto(String token) {
    this.token = token;
  }

  /**
   * Returns this, so new TokenDto().token("t") is a single expression.
   */
  public TokenDto token(String token) {
    this.token = token;
    return this;
  }

  /**
   * The authentication token from the settings.
   *
   * @return token
   */
  @NotNull
  @Schema(name = "token", example = "abc-123", description = "The authentication token from the settings.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("token")
  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TokenDto tokenDto = (TokenDto) o;
    // Tokens are compared by exact string equality, so values differing only in case or whitespace
    // are unequal.
    return Objects.equals(this.token, tokenDto.token);
  }

  @Override
  public int hashCode() {
    return Objects.hash(token);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TokenDto {\n");
    sb.append("    token: ").append(toIndentedString(token)).append("\n");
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
    // A newline inside the value gains four spaces of indent in the output.
    return o.toString().replace("\n", "\n    ");
  }

}
