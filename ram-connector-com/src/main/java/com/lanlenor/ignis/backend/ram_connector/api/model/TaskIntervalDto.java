/*
 * Holds one task's scheduling data for a piece of equipment as a mutable JSON transfer object: the
 * task id and name, an interval and its origin, the last and next test dates, an owning equipment
 * id, and an optional counter with its maximum. Jackson builds it through the no-argument
 * constructor and the set methods, and reads it through the get methods, whose @JsonProperty names
 * fix the JSON keys. Fluent methods change this instance and return it, while Lombok's generated
 * with methods return a new instance built by the all-field constructor. The validation
 * constraints sit on the get methods, not on the fields.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.With;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.lang.Nullable;

/**
 * Lombok adds no-argument fluent readers such as taskId() beside the get methods, plus a withX
 * copy method for every field. ignoreUnknown lets Jackson skip JSON keys that match no property
 * here instead of failing.
 */
@Schema(name = "TaskIntervalDto", description = "The other tasks existent for the equipment at the time of the test.")
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Accessors(fluent = true)
@With
public class TaskIntervalDto {

  private String taskId;

  private String taskName;

  private @Nullable IntervalDto interval;

  private @Nullable ServiceIntervalOrigin origin;

  /**
   * Both annotations use the yyyy-MM-dd pattern. Jackson writes LocalDate 2022-01-10 as the string
   * "2022-01-10" and reads it back, and Spring uses the same pattern when binding request values
   * to this type.
   */
  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy-MM-dd")
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
  private @Nullable LocalDate lastTestDate;

  @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy-MM-dd")
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
  private @Nullable LocalDate nextTestDate;

  private @Nullable UUID equipmentAggregateId = null;

  private @Nullable Integer counter = null;

  private @Nullable Integer maxCounter = null;

  /**
   * Constructor for Jackson.
   */
  public TaskIntervalDto() {
  }

  /**
   * Constructor to create minimal needed TaskInterval objects.
   *
   * @param taskId   The id of the task.
   * @param taskName The task name of the task.
   */
  public TaskIntervalDto(String taskId, String taskName) {
    // Every other field stays null, so interval, origin, the dates, the equipment id and the
    // counters are absent until set.
    this.taskId = taskId;
    this.taskName = taskName;
  }

  /**
   * Creates a {@link TaskIntervalDto} with all fields.
   */
  public TaskIntervalDto(String taskId, String taskName, @Nullable IntervalDto interval,
      @Nullable ServiceIntervalOrigin origin, @Nullable LocalDate lastTestDate,
      @Nullable LocalDate nextTestDate, @Nullable UUID equipmentAggregateId,
      @Nullable Integer counter, @Nullable Integer maxCounter) {
    // Lombok's with methods call this constructor with all fields in declaration order. Adding,
    // removing or reordering a field must therefore be matched in this parameter list.
    this.taskId = taskId;
    this.taskName = taskName;
    this.interval = interval;
    this.origin = origin;
    this.lastTestDate = lastTestDate;
    this.nextTestDate = nextTestDate;
    this.equipmentAggregateId = equipmentAggregateId;
    this.counter = counter;
    this.maxCounter = maxCounter;
  }

  /**
   * Changes this instance and returns it so that calls can chain, as in new
   * TaskIntervalDto().taskId("a").taskName("b"). withTaskId instead leaves this object untouched.
   */
  public TaskIntervalDto taskId(String taskId) {

    this.taskId = taskId;
    return this;
  }

  /**
   * The id of the task.
   *
   * @return taskId
   **/

  @NotNull
  @Schema(name = "taskId", example = "898b1324-2abe-44e5-915e-2752d3e50509", description = "The id of the task.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("taskId")
  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public TaskIntervalDto taskName(String taskName) {

    this.taskName = taskName;
    return this;
  }

  /**
   * The task name of the task.
   *
   * @return taskName
   **/

  @NotNull
  @Schema(name = "taskName", example = "1 year", description = "The task name of the task.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("taskName")
  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public TaskIntervalDto interval(@Nullable IntervalDto interval) {

    this.interval = interval;
    return this;
  }

  /**
   * Get interval.
   *
   * @return interval
   **/

  @Valid
  @Schema(name = "interval", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("interval")
  public @Nullable IntervalDto getInterval() {
    return interval;
  }

  public void setInterval(@Nullable IntervalDto interval) {
    this.interval = interval;
  }

  public TaskIntervalDto origin(@Nullable ServiceIntervalOrigin origin) {

    this.origin = origin;
    return this;
  }

  /**
   * Get origin.
   *
   * @return origin
   **/

  @Valid
  @Schema(name = "origin", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("origin")
  public @Nullable ServiceIntervalOrigin getOrigin() {
    return origin;
  }

  public void setOrigin(@Nullable ServiceIntervalOrigin origin) {
    this.origin = origin;
  }

  public TaskIntervalDto lastTestDate(@Nullable LocalDate lastTestDate) {

    this.lastTestDate = lastTestDate;
    return this;
  }

  /**
   * The last test date.
   *
   * @return lastTestDate
   **/

  @Valid
  @Schema(name = "lastTestDate", example = "2022-01-10", description = "The last test date.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("lastTestDate")
  public @Nullable LocalDate getLastTestDate() {
    return lastTestDate;
  }

  public void setLastTestDate(@Nullable LocalDate lastTestDate) {
    this.lastTestDate = lastTestDate;
  }

  public TaskIntervalDto nextTestDate(@Nullable LocalDate nextTestDate) {

    this.nextTestDate = nextTestDate;
    return this;
  }

  /**
   * The next test date.
   *
   * @return nextTestDate
   **/

  @Valid
  @Schema(name = "nextTestDate", example = "2022-01-10", description = "The next test date.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("nextTestDate")
  public @Nullable LocalDate getNextTestDate() {
    return nextTestDate;
  }

  public void setNextTestDate(@Nullable LocalDate nextTestDate) {
    this.nextTestDate = nextTestDate;
  }

  public TaskIntervalDto equipmentAggregateId(@Nullable UUID equipmentAggregateId) {

    this.equipmentAggregateId = equipmentAggregateId;
    return this;
  }

  /**
   * The id of the equipment this task belongs to.
   *
   * @return equipmentAggregateId
   **/

  @Valid
  @Schema(name = "equipmentAggregateId", example = "0117446d-007e-489d-952b-efd81b9e8651", description = "The id of the equipment this task belongs to. If null, it will be assigned to the main equipment.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("equipmentAggregateId")
  public @Nullable UUID getEquipmentAggregateId() {
    return equipmentAggregateId;
  }

  public void setEquipmentAggregateId(@Nullable UUID equipmentAggregateId) {
    this.equipmentAggregateId = equipmentAggregateId;
  }

  public TaskIntervalDto counter(@Nullable Integer counter) {

    this.counter = counter;
    return this;
  }

  /**
   * The current task counter.
   *
   * @return counter
   **/

  @Min(0L)
  @Schema(name = "counter", example = "2", description = "The current task counter. If the task does not have a counter, it should be null.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("counter")
  public @Nullable Integer getCounter() {
    return counter;
  }

  public void setCounter(@Nullable Integer counter) {
    this.counter = counter;
  }

  public TaskIntervalDto maxCounter(@Nullable Integer maxCounter) {

    this.maxCounter = maxCounter;
    return this;
  }

  /**
   * The maximum value a task counter can reach.
   *
   * @return maxCounter
   **/

  @Min(0L)
  @Schema(name = "maxCounter", example = "24", description = "The maximum value a task counter can reach. Should be present only if the 'counter' is not null.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("maxCounter")
  public @Nullable Integer getMaxCounter() {
    return maxCounter;
  }

  public void setMaxCounter(@Nullable Integer maxCounter) {
    this.maxCounter = maxCounter;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes rather than using instanceof means an instance of a subclass never equals
    // a plain TaskIntervalDto.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TaskIntervalDto taskIntervalDto = (TaskIntervalDto) o;
    // All nine fields are compared with Objects.equals, so two null values count as equal, while a
    // null against a value does not.
    return Objects.equals(this.taskId, taskIntervalDto.taskId)
        && Objects.equals(this.taskName, taskIntervalDto.taskName)
        && Objects.equals(this.interval, taskIntervalDto.interval)
        && Objects.equals(this.origin, taskIntervalDto.origin)
        && Objects.equals(this.lastTestDate, taskIntervalDto.lastTestDate)
        && Objects.equals(this.nextTestDate, taskIntervalDto.nextTestDate)
        && Objects.equals(this.equipmentAggregateId, taskIntervalDto.equipmentAggregateId)
        && Objects.equals(this.counter, taskIntervalDto.counter)
        && Objects.equals(this.maxCounter, taskIntervalDto.maxCounter);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, which keeps equal objects on equal hash
    // codes. Changing any field after the object is stored in a hash set or map changes its hash.
    return Objects.hash(taskId, taskName, interval, origin, lastTestDate, nextTestDate,
        equipmentAggregateId, counter, maxCounter);
  }

  /**
   * ToString method.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TaskIntervalDto {\n");
    // Each value goes through toIndentedString so that a nested object's multi-line text stays
    // inside this block.
    sb.append("    taskId: ").append(toIndentedString(taskId)).append("\n");
    sb.append("    taskName: ").append(toIndentedString(taskName)).append("\n");
    sb.append("    interval: ").append(toIndentedString(interval)).append("\n");
    sb.append("    origin: ").append(toIndentedString(origin)).append("\n");
    sb.append("    lastTestDate: ").append(toIndentedString(lastTestDate)).append("\n");
    sb.append("    nextTestDate: ").append(toIndentedString(nextTestDate)).append("\n");
    sb.append("    equipmentAggregateId: ").append(toIndentedString(equipmentAggregateId))
        .append("\n");
    sb.append("    counter: ").append(toIndentedString(counter)).append("\n");
    sb.append("    maxCounter: ").append(toIndentedString(maxCounter)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null field prints as the word null instead of failing when toString is called on it.
    if (null == o) {
      return "null";
    }
    // Indents every line after the first. A nested value printing "class X {\n    a: 1\n}" becomes
    // "class X {\n        a: 1\n    }", which lines it up under this object's field labels.
    return o.toString().replace("\n", "\n    ");
  }
}
