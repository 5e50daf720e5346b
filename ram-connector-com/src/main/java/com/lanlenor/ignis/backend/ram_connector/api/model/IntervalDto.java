package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import lombok.Generated;

import org.springframework.lang.Nullable;

/**
 * The task interval recurrence.
 */
@Schema(name = "IntervalDto", description = "The task interval recurrence.")
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntervalDto {

  private @Nullable Integer duration;

  private @Nullable RecurrencePatternDto pattern;

  public IntervalDto() {
    super();
  }

  public IntervalDto(@Nullable Integer duration, @Nullable RecurrencePatternDto pattern) {
    this.duration = duration;
    this.pattern = pattern;
  }

  public IntervalDto duration(@Nullable Integer duration) {
    this.duration = duration;
    return this;
  }

  /**
   * The duration of the interval.
   *
   * @return duration
   */
  
  @Schema(name = "duration", example = "1", description = "The duration of the interval.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("duration")
  public @Nullable Integer getDuration() {
    return duration;
  }

  public void setDuration(@Nullable Integer duration) {
    this.duration = duration;
  }

  public IntervalDto pattern(@Nullable RecurrencePatternDto pattern) {
    this.pattern = pattern;
    return this;
  }

  /**
   * Get pattern
   *
   * @return pattern
   */
  @Valid 
  @Schema(name = "pattern", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("pattern")
  public @Nullable RecurrencePatternDto getPattern() {
    return pattern;
  }

  public void setPattern(@Nullable RecurrencePatternDto pattern) {
    this.pattern = pattern;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IntervalDto intervalDto = (IntervalDto) o;
    return Objects.equals(this.duration, intervalDto.duration) &&
        Objects.equals(this.pattern, intervalDto.pattern);
  }

  @Override
  public int hashCode() {
    return Objects.hash(duration, pattern);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IntervalDto {\n");
    sb.append("    duration: ").append(toIndentedString(duration)).append("\n");
    sb.append("    pattern: ").append(toIndentedString(pattern)).append("\n");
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
  public @Nullable Integer duration() { return this.duration; }

  @Generated
  public @Nullable RecurrencePatternDto pattern() { return this.pattern; }

  /**
   * Copy the current immutable object with value for {@link #getDuration() duration}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for duration
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public IntervalDto withDuration(@Nullable Integer value) {
    if (this.duration == value) return this;
    return new IntervalDto(value, this.pattern);
  }

  /**
   * Copy the current immutable object with value for {@link #getPattern() pattern}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for pattern
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public IntervalDto withPattern(@Nullable RecurrencePatternDto value) {
    if (this.pattern == value) return this;
    return new IntervalDto(this.duration, value);
  }

}
