/*
 * Wraps the single required identifier of a started test run for JSON exchange, under the property
 * "testRunId", with unknown properties ignored on reading. It can be filled through the
 * constructor, the setter or the fluent method. Equality, hashing and toString use only that one
 * field.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * The identifier of a started test run.
 */
@Schema(name = "TestRunIdentifierDto", description = "The identifier of a started test run.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestRunIdentifierDto {

  private String testRunId;

  public TestRunIdentifierDto() {
    super();
  }

  public TestRunIdentifierDto(String testRunId) {
    this.testRunId = testRunId;
  }

  /**
   * Returns this, so the call chains directly after new TestRunIdentifierDto().
   */
  public TestRunIdentifierDto testRunId(String testRunId) {
    this.testRunId = testRunId;
    return this;
  }

  /**
   * The identifier of the started test run.
   *
   * @return testRunId
   */
  @NotNull
  @Schema(name = "testRunId", example = "14242-23434-2352345", description = "The identifier of the started test run.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("testRunId")
  public String getTestRunId() {
    return testRunId;
  }

  public void setTestRunId(String testRunId) {
    this.testRunId = testRunId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TestRunIdentifierDto testRunIdentifierDto = (TestRunIdentifierDto) o;
    // Two identifiers are equal exactly when their strings are equal, including when both are
    // null.
    return Objects.equals(this.testRunId, testRunIdentifierDto.testRunId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(testRunId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TestRunIdentifierDto {\n");
    // Gives output such as "class TestRunIdentifierDto {", then "    testRunId: r1", then "}".
    sb.append("    testRunId: ").append(toIndentedString(testRunId)).append("\n");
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
    // Later lines of a multi-line value are indented by four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
