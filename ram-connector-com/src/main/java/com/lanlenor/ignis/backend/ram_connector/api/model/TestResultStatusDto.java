/*
 * Pairs a test result identifier with a test run identifier in a small mutable JSON transfer
 * object; both are optional strings. Jackson fills it through the no-argument constructor and the
 * set methods, and writes it through the @JsonProperty get methods. Code can also chain the fluent
 * methods or take a modified copy from Lombok's with methods, which go through the two-argument
 * constructor.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Getter;
import lombok.With;
import lombok.experimental.Accessors;

import org.springframework.lang.Nullable;

@Schema(name = "TestResultStatusDto", description = "The test result.")
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Accessors(fluent = true)
@With
public class TestResultStatusDto {

  /**
   * Neither field carries a constraint, so any string or null passes validation.
   */
  private @Nullable String testResult;

  private @Nullable String testRun;

  public TestResultStatusDto() {
  }

  /**
   * Creates a {@link TestResultStatusDto}.
   */
  public TestResultStatusDto(@Nullable String testResult, @Nullable String testRun) {
    // The parameter order matches the field order because Lombok's withTestResult and withTestRun
    // rebuild the object through this constructor.
    this.testResult = testResult;
    this.testRun = testRun;
  }

  /**
   * Mutates this instance and returns it, so two references to one object both see the change.
   * withTestResult returns a new object instead.
   */
  public TestResultStatusDto testResult(@Nullable String testResult) {

    this.testResult = testResult;
    return this;
  }

  /**
   * The test result identifier.
   *
   * @return testResult
   **/

  @Schema(name = "testResult", example = "13123-123234-124342", description = "The protector test result identifier.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("testResult")
  public @Nullable String getTestResult() {
    return testResult;
  }

  public void setTestResult(@Nullable String testResult) {
    this.testResult = testResult;
  }

  public TestResultStatusDto testRun(@Nullable String testRun) {

    this.testRun = testRun;
    return this;
  }

  /**
   * The test run identifier.
   *
   * @return testRun
   **/

  @Schema(name = "testRun", example = "14242-23434-2352345", description = "The test run identifier.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("testRun")
  public @Nullable String getTestRun() {
    return testRun;
  }

  public void setTestRun(@Nullable String testRun) {
    this.testRun = testRun;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TestResultStatusDto testResultStatusDto = (TestResultStatusDto) o;
    // Two objects are equal only when both identifiers match, and two instances with both fields
    // null are equal to each other.
    return Objects.equals(this.testResult, testResultStatusDto.testResult)
        && Objects.equals(this.testRun, testResultStatusDto.testRun);
  }

  @Override
  public int hashCode() {
    return Objects.hash(testResult, testRun);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TestResultStatusDto {\n");
    sb.append("    testResult: ").append(toIndentedString(testResult)).append("\n");
    sb.append("    testRun: ").append(toIndentedString(testRun)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null identifier prints as null, so an empty object shows "testResult: null" and "testRun:
    // null".
    if (null == o) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
