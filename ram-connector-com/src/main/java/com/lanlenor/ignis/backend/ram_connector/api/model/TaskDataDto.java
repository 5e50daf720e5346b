/*
 * Groups three lists of task intervals recorded for a test: performed tasks, included tasks and
 * other tasks. Each list starts as an empty ArrayList and is stored by reference, so lists passed
 * to a constructor or setter, and lists returned by the getters, are shared with the caller. The
 * add methods append one item at a time and recreate a list that was set to null. Validation rules
 * sit on the getters: performed tasks must be non-null with at least one entry, included tasks
 * must be non-null, and other tasks are optional.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Service data details.
 */

@Schema(name = "TaskDataDto", description = "Service data details.")
@JsonIgnoreProperties(ignoreUnknown = true)

@SuppressWarnings({
  "checkstyle:Indentation",
  "checkstyle:LineLength",
  "checkstyle:InterfaceIsType"
})
@lombok.With
@lombok.Getter
@lombok.experimental.Accessors(fluent = true)
public class TaskDataDto {

  // Element-level @Valid cascades validation into each TaskIntervalDto in the list.
  @Valid
  private List<@Valid TaskIntervalDto> performedTasks = new ArrayList<>();

  @Valid
  private List<@Valid TaskIntervalDto> includedTasks = new ArrayList<>();

  @Valid
  private List<@Valid TaskIntervalDto> otherTasks = new ArrayList<>();

  // Assigns the given lists directly, so later changes the caller makes show up in this object;
  // passing null leaves that list null until an add method or setter replaces it.
  public TaskDataDto(List<@Valid TaskIntervalDto> performedTasks, List<@Valid TaskIntervalDto> includedTasks, List<@Valid TaskIntervalDto> otherTasks) {
    this.performedTasks = performedTasks;
    this.includedTasks = includedTasks;
    this.otherTasks = otherTasks;
  }

  // Keeps the three field initializers, so a default instance holds three empty, modifiable lists.
  public TaskDataDto() {
    super();
  }

  // Field initializers run before this body, so otherTasks keeps its empty ArrayList instead of
  // becoming null.
  public TaskDataDto(List<@Valid TaskIntervalDto> performedTasks, List<@Valid TaskIntervalDto> includedTasks) {
    this.performedTasks = performedTasks;
    this.includedTasks = includedTasks;
  }

  /**
   * Set performedTasks
   * @param performedTasks
   * @return TaskDataDto
   */
  public TaskDataDto performedTasks(List<@Valid TaskIntervalDto> performedTasks) {
    this.performedTasks = performedTasks;
    return this;
  }

  public TaskDataDto addPerformedTasksItem(TaskIntervalDto performedTasksItem) {
    // The null check is needed because the setters and constructors accept null. An existing list
    // is appended to in place, so it must be modifiable; a list from List.of would throw
    // UnsupportedOperationException here.
    if (this.performedTasks == null) {
      this.performedTasks = new ArrayList<>();
    }
    this.performedTasks.add(performedTasksItem);
    return this;
  }

  /**
   * The performed tasks for this test. Contains all the tasks that were selected for the test.
   * @return performedTasks
   */
  @NotNull @Valid @Size(min = 1) 
  @Schema(name = "performedTasks", description = "The performed tasks for this test. Contains all the tasks that were selected for the test.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("performedTasks")
  public List<@Valid TaskIntervalDto> getPerformedTasks() {
    // @Size(min = 1) makes an empty list fail validation as well as a null one, so a default
    // instance fails until a performed task is added.
    return performedTasks;
  }

  public void setPerformedTasks(List<@Valid TaskIntervalDto> performedTasks) {
    this.performedTasks = performedTasks;
  }
  /**
   * Set includedTasks
   * @param includedTasks
   * @return TaskDataDto
   */
  public TaskDataDto includedTasks(List<@Valid TaskIntervalDto> includedTasks) {
    this.includedTasks = includedTasks;
    return this;
  }

  public TaskDataDto addIncludedTasksItem(TaskIntervalDto includedTasksItem) {
    if (this.includedTasks == null) {
      this.includedTasks = new ArrayList<>();
    }
    this.includedTasks.add(includedTasksItem);
    return this;
  }

  /**
   * The included tasks for this test. Contains all included tasks as defined in the equipment hierarchy.
   * @return includedTasks
   */
  @NotNull @Valid 
  @Schema(name = "includedTasks", description = "The included tasks for this test. Contains all included tasks as defined in the equipment hierarchy.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("includedTasks")
  public List<@Valid TaskIntervalDto> getIncludedTasks() {
    // @NotNull without @Size: an empty list passes, a null one fails.
    return includedTasks;
  }

  public void setIncludedTasks(List<@Valid TaskIntervalDto> includedTasks) {
    this.includedTasks = includedTasks;
  }
  /**
   * Set otherTasks
   * @param otherTasks
   * @return TaskDataDto
   */
  public TaskDataDto otherTasks(List<@Valid TaskIntervalDto> otherTasks) {
    this.otherTasks = otherTasks;
    return this;
  }

  public TaskDataDto addOtherTasksItem(TaskIntervalDto otherTasksItem) {
    if (this.otherTasks == null) {
      this.otherTasks = new ArrayList<>();
    }
    this.otherTasks.add(otherTasksItem);
    return this;
  }

  /**
   * The other tasks existent for the equipment at the time of the test.
   * @return otherTasks
   */
  @Valid 
  @Schema(name = "otherTasks", description = "The other tasks existent for the equipment at the time of the test.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("otherTasks")
  public List<@Valid TaskIntervalDto> getOtherTasks() {
    // There is no @NotNull, so both null and an empty list pass; only the elements themselves are
    // validated.
    return otherTasks;
  }

  public void setOtherTasks(List<@Valid TaskIntervalDto> otherTasks) {
    this.otherTasks = otherTasks;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TaskDataDto taskDataDto = (TaskDataDto) o;
    // List equality depends on order: performedTasks of [A, B] and [B, A] make two otherwise
    // identical instances unequal. An empty list and null also differ.
    return Objects.equals(this.performedTasks, taskDataDto.performedTasks) &&
        Objects.equals(this.includedTasks, taskDataDto.includedTasks) &&
        Objects.equals(this.otherTasks, taskDataDto.otherTasks);
  }

  @Override
  public int hashCode() {
    // Hashes the same three lists; since they are mutable and shared, adding an item to one
    // changes the hash.
    return Objects.hash(performedTasks, includedTasks, otherTasks);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TaskDataDto {\n");
    sb.append("    performedTasks: ").append(toIndentedString(performedTasks)).append("\n");
    sb.append("    includedTasks: ").append(toIndentedString(includedTasks)).append("\n");
    sb.append("    otherTasks: ").append(toIndentedString(otherTasks)).append("\n");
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
    // Indents the list's printed lines so multi-line element output stays under its field name; a
    // null list prints as null.
    return o.toString().replace("\n", "\n    ");
  }

}
