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

import lombok.Generated;

import org.springframework.lang.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartTestParametersV2Dto {

  private String testDevice;

  private String testKind;

  private String testType;

  private String testProcedure;

  private @Nullable String pressureGaugeId;

  private String testerName;

  private TaskDataDto taskData;

  @Valid
  private List<@Valid EquipmentDataDto> equipmentData = new ArrayList<>();

  private @Nullable Boolean resetCounter = null;

  public StartTestParametersV2Dto() {
    super();
  }

  public StartTestParametersV2Dto(String testDevice, String testKind, String testType, String testProcedure, String testerName, TaskDataDto taskData, List<@Valid EquipmentDataDto> equipmentData) {
    this.testDevice = testDevice;
    this.testKind = testKind;
    this.testType = testType;
    this.testProcedure = testProcedure;
    this.testerName = testerName;
    this.taskData = taskData;
    this.equipmentData = equipmentData;
  }

  public StartTestParametersV2Dto(String testDevice, String testKind, String testType, String testProcedure, @Nullable String pressureGaugeId, String testerName, TaskDataDto taskData, List<@Valid EquipmentDataDto> equipmentData, @Nullable Boolean resetCounter) {
    this.testDevice = testDevice;
    this.testKind = testKind;
    this.testType = testType;
    this.testProcedure = testProcedure;
    this.pressureGaugeId = pressureGaugeId;
    this.testerName = testerName;
    this.taskData = taskData;
    this.equipmentData = equipmentData;
    this.resetCounter = resetCounter;
  }

  public StartTestParametersV2Dto testDevice(String testDevice) {
    this.testDevice = testDevice;
    return this;
  }

  /**
   * The device used for testing.
   *
   * @return testDevice
   */
  @NotNull 
  @Schema(name = "testDevice", example = "Quaestor 7000", description = "The device used for testing.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("testDevice")
  public String getTestDevice() {
    return testDevice;
  }

  public void setTestDevice(String testDevice) {
    this.testDevice = testDevice;
  }

  public StartTestParametersV2Dto testKind(String testKind) {
    this.testKind = testKind;
    return this;
  }

  /**
   * The protector test kind.
   *
   * @return testKind
   */
  @NotNull 
  @Schema(name = "testKind", example = "test", description = "The protector test kind.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("testKind")
  public String getTestKind() {
    return testKind;
  }

  public void setTestKind(String testKind) {
    this.testKind = testKind;
  }

  public StartTestParametersV2Dto testType(String testType) {
    this.testType = testType;
    return this;
  }

  /**
   * The type of the test.
   *
   * @return testType
   */
  @NotNull 
  @Schema(name = "testType", example = "BA - Normal Pressure", description = "The type of the test.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("testType")
  public String getTestType() {
    return testType;
  }

  public void setTestType(String testType) {
    this.testType = testType;
  }

  public StartTestParametersV2Dto testProcedure(String testProcedure) {
    this.testProcedure = testProcedure;
    return this;
  }

  /**
   * The test procedure.
   *
   * @return testProcedure
   */
  @NotNull 
  @Schema(name = "testProcedure", example = "Standard without mask", description = "The test procedure.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("testProcedure")
  public String getTestProcedure() {
    return testProcedure;
  }

  public void setTestProcedure(String testProcedure) {
    this.testProcedure = testProcedure;
  }

  public StartTestParametersV2Dto pressureGaugeId(@Nullable String pressureGaugeId) {
    this.pressureGaugeId = pressureGaugeId;
    return this;
  }

  /**
   * The id of the pressure gauge. Required only if the kind type is PRESSURE_REDUCER, CCBA or BREATHING_APPARATUS.
   *
   * @return pressureGaugeId
   */
  
  @Schema(name = "pressureGaugeId", example = "13234", description = "The id of the pressure gauge. Required only if the kind type is PRESSURE_REDUCER, CCBA or BREATHING_APPARATUS.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("pressureGaugeId")
  public @Nullable String getPressureGaugeId() {
    return pressureGaugeId;
  }

  public void setPressureGaugeId(@Nullable String pressureGaugeId) {
    this.pressureGaugeId = pressureGaugeId;
  }

  public StartTestParametersV2Dto testerName(String testerName) {
    this.testerName = testerName;
    return this;
  }

  /**
   * The name of the tester.
   *
   * @return testerName
   */
  @NotNull 
  @Schema(name = "testerName", example = "John Snow", description = "The name of the tester.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("testerName")
  public String getTesterName() {
    return testerName;
  }

  public void setTesterName(String testerName) {
    this.testerName = testerName;
  }

  public StartTestParametersV2Dto taskData(TaskDataDto taskData) {
    this.taskData = taskData;
    return this;
  }

  /**
   * Get taskData
   *
   * @return taskData
   */
  @NotNull @Valid 
  @Schema(name = "taskData", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("taskData")
  public TaskDataDto getTaskData() {
    return taskData;
  }

  public void setTaskData(TaskDataDto taskData) {
    this.taskData = taskData;
  }

  public StartTestParametersV2Dto equipmentData(List<@Valid EquipmentDataDto> equipmentData) {
    this.equipmentData = equipmentData;
    return this;
  }

  public StartTestParametersV2Dto addEquipmentDataItem(EquipmentDataDto equipmentDataItem) {
    if (this.equipmentData == null) {
      this.equipmentData = new ArrayList<>();
    }

    this.equipmentData.add(equipmentDataItem);
    return this;
  }

  /**
   * Get equipmentData
   *
   * @return equipmentData
   */
  @NotNull @Valid @Size(min = 1) 
  @Schema(name = "equipmentData", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("equipmentData")
  public List<@Valid EquipmentDataDto> getEquipmentData() {
    return equipmentData;
  }

  public void setEquipmentData(List<@Valid EquipmentDataDto> equipmentData) {
    this.equipmentData = equipmentData;
  }

  public StartTestParametersV2Dto resetCounter(@Nullable Boolean resetCounter) {
    this.resetCounter = resetCounter;
    return this;
  }

  /**
   * Flag stating if the task counter was reset during the test. If the 'counter' field is null, this flag should also be null. 
   *
   * @return resetCounter
   */
  
  @Schema(name = "resetCounter", example = "true", description = "Flag stating if the task counter was reset during the test. If the 'counter' field is null, this flag should also be null. ", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("resetCounter")
  public @Nullable Boolean getResetCounter() {
    return resetCounter;
  }

  public void setResetCounter(@Nullable Boolean resetCounter) {
    this.resetCounter = resetCounter;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StartTestParametersV2Dto startTestParametersV2Dto = (StartTestParametersV2Dto) o;
    return Objects.equals(this.testDevice, startTestParametersV2Dto.testDevice) &&
        Objects.equals(this.testKind, startTestParametersV2Dto.testKind) &&
        Objects.equals(this.testType, startTestParametersV2Dto.testType) &&
        Objects.equals(this.testProcedure, startTestParametersV2Dto.testProcedure) &&
        Objects.equals(this.pressureGaugeId, startTestParametersV2Dto.pressureGaugeId) &&
        Objects.equals(this.testerName, startTestParametersV2Dto.testerName) &&
        Objects.equals(this.taskData, startTestParametersV2Dto.taskData) &&
        Objects.equals(this.equipmentData, startTestParametersV2Dto.equipmentData) &&
        Objects.equals(this.resetCounter, startTestParametersV2Dto.resetCounter);
  }

  @Override
  public int hashCode() {
    return Objects.hash(testDevice, testKind, testType, testProcedure, pressureGaugeId, testerName, taskData, equipmentData, resetCounter);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StartTestParametersV2Dto {\n");
    sb.append("    testDevice: ").append(toIndentedString(testDevice)).append("\n");
    sb.append("    testKind: ").append(toIndentedString(testKind)).append("\n");
    sb.append("    testType: ").append(toIndentedString(testType)).append("\n");
    sb.append("    testProcedure: ").append(toIndentedString(testProcedure)).append("\n");
    sb.append("    pressureGaugeId: ").append(toIndentedString(pressureGaugeId)).append("\n");
    sb.append("    testerName: ").append(toIndentedString(testerName)).append("\n");
    sb.append("    taskData: ").append(toIndentedString(taskData)).append("\n");
    sb.append("    equipmentData: ").append(toIndentedString(equipmentData)).append("\n");
    sb.append("    resetCounter: ").append(toIndentedString(resetCounter)).append("\n");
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
  public String testDevice() { return this.testDevice; }

  @Generated
  public String testKind() { return this.testKind; }

  @Generated
  public String testType() { return this.testType; }

  @Generated
  public String testProcedure() { return this.testProcedure; }

  @Generated
  public @Nullable String pressureGaugeId() { return this.pressureGaugeId; }

  @Generated
  public String testerName() { return this.testerName; }

  @Generated
  public TaskDataDto taskData() { return this.taskData; }

  @Generated
  public List<@Valid EquipmentDataDto> equipmentData() { return this.equipmentData; }

  @Generated
  public @Nullable Boolean resetCounter() { return this.resetCounter; }

  /**
   * Copy the current immutable object with value for {@link #getTestDevice() testDevice}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for testDevice
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withTestDevice(String value) {
    if (this.testDevice == value) return this;
    return new StartTestParametersV2Dto(value, this.testKind, this.testType, this.testProcedure, this.pressureGaugeId, this.testerName, this.taskData, this.equipmentData, this.resetCounter);
  }

  /**
   * Copy the current immutable object with value for {@link #getTestKind() testKind}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for testKind
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withTestKind(String value) {
    if (this.testKind == value) return this;
    return new StartTestParametersV2Dto(this.testDevice, value, this.testType, this.testProcedure, this.pressureGaugeId, this.testerName, this.taskData, this.equipmentData, this.resetCounter);
  }

  /**
   * Copy the current immutable object with value for {@link #getTestType() testType}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for testType
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withTestType(String value) {
    if (this.testType == value) return this;
    return new StartTestParametersV2Dto(this.testDevice, this.testKind, value, this.testProcedure, this.pressureGaugeId, this.testerName, this.taskData, this.equipmentData, this.resetCounter);
  }

  /**
   * Copy the current immutable object with value for {@link #getTestProcedure() testProcedure}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for testProcedure
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withTestProcedure(String value) {
    if (this.testProcedure == value) return this;
    return new StartTestParametersV2Dto(this.testDevice, this.testKind, this.testType, value, this.pressureGaugeId, this.testerName, this.taskData, this.equipmentData, this.resetCounter);
  }

  /**
   * Copy the current immutable object with value for {@link #getPressureGaugeId() pressureGaugeId}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for pressureGaugeId
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withPressureGaugeId(@Nullable String value) {
    if (this.pressureGaugeId == value) return this;
    return new StartTestParametersV2Dto(this.testDevice, this.testKind, this.testType, this.testProcedure, value, this.testerName, this.taskData, this.equipmentData, this.resetCounter);
  }

  /**
   * Copy the current immutable object with value for {@link #getTesterName() testerName}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for testerName
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withTesterName(String value) {
    if (this.testerName == value) return this;
    return new StartTestParametersV2Dto(this.testDevice, this.testKind, this.testType, this.testProcedure, this.pressureGaugeId, value, this.taskData, this.equipmentData, this.resetCounter);
  }

  /**
   * Copy the current immutable object with value for {@link #getTaskData() taskData}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for taskData
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withTaskData(TaskDataDto value) {
    if (this.taskData == value) return this;
    return new StartTestParametersV2Dto(this.testDevice, this.testKind, this.testType, this.testProcedure, this.pressureGaugeId, this.testerName, value, this.equipmentData, this.resetCounter);
  }

  /**
   * Copy the current immutable object with value for {@link #getEquipmentData() equipmentData}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for equipmentData
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withEquipmentData(List<@Valid EquipmentDataDto> value) {
    if (this.equipmentData == value) return this;
    return new StartTestParametersV2Dto(this.testDevice, this.testKind, this.testType, this.testProcedure, this.pressureGaugeId, this.testerName, this.taskData, value, this.resetCounter);
  }

  /**
   * Copy the current immutable object with value for {@link #getResetCounter() resetCounter}.
   * A value strict equality check (by {@code ==} reference check) is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resetCounter
   * @return A modified copy of the {@code this} object
   */
  @Generated
  public StartTestParametersV2Dto withResetCounter(@Nullable Boolean value) {
    if (this.resetCounter == value) return this;
    return new StartTestParametersV2Dto(this.testDevice, this.testKind, this.testType, this.testProcedure, this.pressureGaugeId, this.testerName, this.taskData, this.equipmentData, value);
  }

}
