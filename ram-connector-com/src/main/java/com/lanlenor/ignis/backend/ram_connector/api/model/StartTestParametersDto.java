/*
 * Carries the parameters for starting a test as a mutable Jackson-mapped object that can be read
 * from and written to JSON. Each of the 19 fields can be set in three ways that all assign it in
 * place: a fluent method returning this, a JavaBean setter, or one of the two constructors.
 * Lombok's @With adds copy-producing variants built through the all-args constructor, which leave
 * the original untouched. Bean Validation constraints sit on the annotated getters, where @NotNull
 * marks the eleven required values and @Valid cascades into taskData and each LocationDto. equals,
 * hashCode and toString all cover the same full field set.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.With;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.lang.Nullable;

/**
 * Main parameters DTO when starting a test.
 */
@With
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Accessors(fluent = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartTestParametersDto {

    private String testDevice;
    private String testKind;
    private String testType;
    private String testProcedure;
    /**
     * Optional. The conditional requirement in the getter's description is not enforced anywhere
     * in this class, so validation accepts null for every test kind.
     */
    private @Nullable String pressureGaugeId;
    private String equipmentId;
    private @Nullable String equipmentAggregateId;
    @JsonAlias("equipmentId2") private @Nullable String barcode;
    private @Nullable String rfid;
    private @Nullable String serialNo;
    private String testerName;
    private String equipmentModel;
    private String equipmentCategory;
    private String equipmentType;
    private TaskDataDto taskData;
    private @Valid List<@Valid LocationDto> locationPath = new ArrayList<>();
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy-MM-dd")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private @Nullable LocalDate outOfServiceDate;
    private @Nullable String outOfServiceReason;
    /**
     * Tri-state flag: null means not reported, distinct from true or false. The explicit null
     * matches the default value of a Boolean field.
     */
    private @Nullable Boolean resetCounter = null;

    /**
     * Constructor with only required parameters.
     */
    public StartTestParametersDto(String testDevice, String testKind, String testType, String testProcedure,
            String equipmentId, String testerName, String equipmentModel, String equipmentCategory,
            String equipmentType, TaskDataDto taskData, List<@Valid LocationDto> locationPath) {
        // Takes exactly the eleven values whose getters carry @NotNull. The eight optional fields
        // stay null, and resetCounter keeps its null default.
        this.testDevice = testDevice;
        this.testKind = testKind;
        this.testType = testType;
        this.testProcedure = testProcedure;
        this.equipmentId = equipmentId;
        this.testerName = testerName;
        this.equipmentModel = equipmentModel;
        this.equipmentCategory = equipmentCategory;
        this.equipmentType = equipmentType;
        this.taskData = taskData;
        // Stores the caller's list reference directly, so later changes through
        // addLocationPathItem also show up in the caller's list. A null argument overrides the
        // empty-list default.
        this.locationPath = locationPath;
    }

    /**
     * Fluent setter: it mutates this instance and returns it, so calls can be chained, as in new
     * StartTestParametersDto().testDevice("A").testKind("B"). The other fluent methods below
     * follow the same pattern.
     */
    public StartTestParametersDto testDevice(String testDevice) {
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
        // Jackson reads this getter for the "testDevice" key, and the validator checks @NotNull
        // here rather than on the field.
        return testDevice;
    }

    /**
     * JavaBean-style setter that performs the same assignment as the fluent form but returns
     * nothing. Each field below has a matching pair of these.
     */
    public void setTestDevice(String testDevice) {
        this.testDevice = testDevice;
    }

    public StartTestParametersDto testKind(String testKind) {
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

    public StartTestParametersDto testType(String testType) {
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

    public StartTestParametersDto testProcedure(String testProcedure) {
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

    /**
     * Accepts null, which clears a previously set gauge id.
     */
    public StartTestParametersDto pressureGaugeId(@Nullable String pressureGaugeId) {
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
        // Has no @NotNull, so a null value passes validation and is written to JSON as determined
        // by the mapper's inclusion settings.
        return pressureGaugeId;
    }

    public void setPressureGaugeId(@Nullable String pressureGaugeId) {
        this.pressureGaugeId = pressureGaugeId;
    }

    public StartTestParametersDto equipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
        return this;
    }

    /**
     * The identifier of the equipment.
     *
     * @return equipmentId
     */
    @NotNull
    @Schema(name = "equipmentId", example = "454636-345345-3535", description = "The identifier of the equipment.", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("equipmentId")
    public String getEquipmentId() {
        // Required identifier. The optional aggregate id, barcode, rfid and serial number below
        // are separate values and are not derived from it.
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public StartTestParametersDto equipmentAggregateId(@Nullable String equipmentAggregateId) {
        this.equipmentAggregateId = equipmentAggregateId;
        return this;
    }

    /**
     * The aggregate id of the equipment.
     *
     * @return equipmentAggregateId
     */

    @Schema(name = "equipmentAggregateId", example = "454636-345345-3535", description = "The aggregate id of the equipment.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("equipmentAggregateId")
    public @Nullable String getEquipmentAggregateId() {
        return equipmentAggregateId;
    }

    public void setEquipmentAggregateId(@Nullable String equipmentAggregateId) {
        this.equipmentAggregateId = equipmentAggregateId;
    }

    public StartTestParametersDto barcode(@Nullable String barcode) {
        this.barcode = barcode;
        return this;
    }

    /**
     * The barcode of the equipment.
     *
     * @return barcode
     */

    @Schema(name = "barcode", example = "345345-2342", description = "The barcode of the equipment.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("barcode")
    public @Nullable String getBarcode() {
        // Always serialized under "barcode", so a payload that arrived with "equipmentId2" goes
        // back out with the new key.
        return barcode;
    }

    public void setBarcode(@Nullable String barcode) {
        this.barcode = barcode;
    }

    public StartTestParametersDto rfid(@Nullable String rfid) {
        this.rfid = rfid;
        return this;
    }

    /**
     * The equipment RFID.
     *
     * @return rfid
     */

    @Schema(name = "rfid", example = "454636-345345-3535", description = "The equipment RFID.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("rfid")
    public @Nullable String getRfid() {
        return rfid;
    }

    public void setRfid(@Nullable String rfid) {
        this.rfid = rfid;
    }

    public StartTestParametersDto serialNo(@Nullable String serialNo) {
        this.serialNo = serialNo;
        return this;
    }

    /**
     * The equipment serial number.
     *
     * @return serialNo
     */

    @Schema(name = "serialNo", example = "454636-345345-3535", description = "The equipment serial number.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("serialNo")
    public @Nullable String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(@Nullable String serialNo) {
        this.serialNo = serialNo;
    }

    public StartTestParametersDto testerName(String testerName) {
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

    public StartTestParametersDto equipmentModel(String equipmentModel) {
        this.equipmentModel = equipmentModel;
        return this;
    }

    /**
     * The model of the equipment.
     *
     * @return equipmentModel
     */
    @NotNull
    @Schema(name = "equipmentModel", example = "Helmet 2090", description = "The model of the equipment.", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("equipmentModel")
    public String getEquipmentModel() {
        return equipmentModel;
    }

    public void setEquipmentModel(String equipmentModel) {
        this.equipmentModel = equipmentModel;
    }

    public StartTestParametersDto equipmentCategory(String equipmentCategory) {
        this.equipmentCategory = equipmentCategory;
        return this;
    }

    /**
     * The category of the equipment.
     *
     * @return equipmentCategory
     */
    @NotNull
    @Schema(name = "equipmentCategory", example = "Category", description = "The category of the equipment.", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("equipmentCategory")
    public String getEquipmentCategory() {
        return equipmentCategory;
    }

    public void setEquipmentCategory(String equipmentCategory) {
        this.equipmentCategory = equipmentCategory;
    }

    public StartTestParametersDto equipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
        return this;
    }

    /**
     * The type of the equipment.
     *
     * @return equipmentType
     */
    @NotNull
    @Schema(name = "equipmentType", example = "Face Mask", description = "The type of the equipment.", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("equipmentType")
    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public StartTestParametersDto taskData(TaskDataDto taskData) {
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
        // @Valid makes validation descend into the TaskDataDto, so constraint violations inside it
        // are reported against this object as well.
        return taskData;
    }

    public void setTaskData(TaskDataDto taskData) {
        this.taskData = taskData;
    }

    /**
     * Replaces the whole list by reference, discarding any items added earlier.
     */
    public StartTestParametersDto locationPath(List<@Valid LocationDto> locationPath) {
        this.locationPath = locationPath;
        return this;
    }

    /**
     * Appends a single location and returns this, so it can be chained with the fluent setters.
     */
    public StartTestParametersDto addLocationPathItem(LocationDto locationPathItem) {
        // Recreates the list when an earlier assignment set it to null, so appending never fails
        // on a missing list.
        if (this.locationPath == null) {
            this.locationPath = new ArrayList<>();
        }
        // No duplicate check, and order is preserved. Because the list may be shared with whoever
        // supplied it, the append is visible to them too.
        this.locationPath.add(locationPathItem);
        return this;
    }

    /**
     * Location path of the equipment that is tested.
     *
     * @return locationPath
     */
    @NotNull @Valid
    @Schema(name = "locationPath", description = "Location path of the equipment that is tested.", requiredMode = Schema.RequiredMode.REQUIRED)
    @JsonProperty("locationPath")
    public List<@Valid LocationDto> getLocationPath() {
        // Returns the live list rather than a copy, so callers can mutate this object's state
        // through it. Both @Valid annotations cascade validation into every element.
        return locationPath;
    }

    public void setLocationPath(List<@Valid LocationDto> locationPath) {
        this.locationPath = locationPath;
    }

    public StartTestParametersDto outOfServiceDate(@Nullable LocalDate outOfServiceDate) {
        this.outOfServiceDate = outOfServiceDate;
        return this;
    }

    /**
     * The out of service date.
     *
     * @return outOfServiceDate
     */
    @Valid
    @Schema(name = "outOfServiceDate", example = "2022-01-10", description = "The out of service date.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("outOfServiceDate")
    public @Nullable LocalDate getOutOfServiceDate() {
        // Serialized through the field's @JsonFormat as a yyyy-MM-dd string, for example
        // 2022-01-10 becomes "2022-01-10".
        return outOfServiceDate;
    }

    public void setOutOfServiceDate(@Nullable LocalDate outOfServiceDate) {
        this.outOfServiceDate = outOfServiceDate;
    }

    public StartTestParametersDto outOfServiceReason(@Nullable String outOfServiceReason) {
        this.outOfServiceReason = outOfServiceReason;
        return this;
    }

    /**
     * The out of service reason.
     *
     * @return outOfServiceReason
     */

    @Schema(name = "outOfServiceReason", example = "reason", description = "The out of service reason.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("outOfServiceReason")
    public @Nullable String getOutOfServiceReason() {
        // Free text with no length or content constraint, and independent of whether
        // outOfServiceDate is set.
        return outOfServiceReason;
    }

    public void setOutOfServiceReason(@Nullable String outOfServiceReason) {
        this.outOfServiceReason = outOfServiceReason;
    }

    public StartTestParametersDto resetCounter(@Nullable Boolean resetCounter) {
        this.resetCounter = resetCounter;
        return this;
    }

    /**
     * Flag stating if the task counter was reset during the test. If the &#39;counter&#39; field is null, this flag should also be null. 
     *
     * @return resetCounter
     */

    @Schema(name = "resetCounter", example = "true", description = "Flag stating if the task counter was reset during the test. If the 'counter' field is null, this flag should also be null. ", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("resetCounter")
    public @Nullable Boolean getResetCounter() {
        // The rule in the description tying this flag to a 'counter' field is not checked by this
        // class. Any combination of values is accepted.
        return resetCounter;
    }

    public void setResetCounter(@Nullable Boolean resetCounter) {
        this.resetCounter = resetCounter;
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-circuit: the same instance is always equal to itself without comparing
        // any fields.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain StartTestParametersDto, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        StartTestParametersDto startTestParametersDto = (StartTestParametersDto) o;
        // Compares all 19 fields null-safely. locationPath uses List.equals, so two lists holding
        // the same items in a different order make the objects unequal.
        return Objects.equals(this.testDevice, startTestParametersDto.testDevice) &&
                Objects.equals(this.testKind, startTestParametersDto.testKind) &&
                Objects.equals(this.testType, startTestParametersDto.testType) &&
                Objects.equals(this.testProcedure, startTestParametersDto.testProcedure) &&
                Objects.equals(this.pressureGaugeId, startTestParametersDto.pressureGaugeId) &&
                Objects.equals(this.equipmentId, startTestParametersDto.equipmentId) &&
                Objects.equals(this.equipmentAggregateId, startTestParametersDto.equipmentAggregateId) &&
                Objects.equals(this.barcode, startTestParametersDto.barcode) &&
                Objects.equals(this.rfid, startTestParametersDto.rfid) &&
                Objects.equals(this.serialNo, startTestParametersDto.serialNo) &&
                Objects.equals(this.testerName, startTestParametersDto.testerName) &&
                Objects.equals(this.equipmentModel, startTestParametersDto.equipmentModel) &&
                Objects.equals(this.equipmentCategory, startTestParametersDto.equipmentCategory) &&
                Objects.equals(this.equipmentType, startTestParametersDto.equipmentType) &&
                Objects.equals(this.taskData, startTestParametersDto.taskData) &&
                Objects.equals(this.locationPath, startTestParametersDto.locationPath) &&
                Objects.equals(this.outOfServiceDate, startTestParametersDto.outOfServiceDate) &&
                Objects.equals(this.outOfServiceReason, startTestParametersDto.outOfServiceReason) &&
                Objects.equals(this.resetCounter, startTestParametersDto.resetCounter);
    }

    @Override
    public int hashCode() {
        // Hashes the same 19 fields that equals compares, which keeps the two consistent. The
        // object is mutable, though, so changing any field after insertion into a hash-based
        // collection changes its hash and makes it unfindable there.
        return Objects.hash(testDevice, testKind, testType, testProcedure, pressureGaugeId, equipmentId, equipmentAggregateId, barcode, rfid, serialNo, testerName, equipmentModel, equipmentCategory, equipmentType, taskData, locationPath, outOfServiceDate, outOfServiceReason, resetCounter);
    }

    @Override
    public String toString() {
        // Builds a multi-line, human-readable dump with one "name: value" line per field, in
        // declaration order, inside a "class StartTestParametersDto { ... }" block.
        StringBuilder sb = new StringBuilder();
        sb.append("class StartTestParametersDto {\n");
        sb.append("    testDevice: ").append(toIndentedString(testDevice)).append("\n");
        sb.append("    testKind: ").append(toIndentedString(testKind)).append("\n");
        sb.append("    testType: ").append(toIndentedString(testType)).append("\n");
        sb.append("    testProcedure: ").append(toIndentedString(testProcedure)).append("\n");
        sb.append("    pressureGaugeId: ").append(toIndentedString(pressureGaugeId)).append("\n");
        sb.append("    equipmentId: ").append(toIndentedString(equipmentId)).append("\n");
        sb.append("    equipmentAggregateId: ").append(toIndentedString(equipmentAggregateId)).append("\n");
        sb.append("    barcode: ").append(toIndentedString(barcode)).append("\n");
        sb.append("    rfid: ").append(toIndentedString(rfid)).append("\n");
        sb.append("    serialNo: ").append(toIndentedString(serialNo)).append("\n");
        sb.append("    testerName: ").append(toIndentedString(testerName)).append("\n");
        sb.append("    equipmentModel: ").append(toIndentedString(equipmentModel)).append("\n");
        sb.append("    equipmentCategory: ").append(toIndentedString(equipmentCategory)).append("\n");
        sb.append("    equipmentType: ").append(toIndentedString(equipmentType)).append("\n");
        // Nested objects are passed through toIndentedString, so their own line breaks gain extra
        // indentation and stay visually inside this block.
        sb.append("    taskData: ").append(toIndentedString(taskData)).append("\n");
        sb.append("    locationPath: ").append(toIndentedString(locationPath)).append("\n");
        sb.append("    outOfServiceDate: ").append(toIndentedString(outOfServiceDate)).append("\n");
        sb.append("    outOfServiceReason: ").append(toIndentedString(outOfServiceReason)).append("\n");
        sb.append("    resetCounter: ").append(toIndentedString(resetCounter)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        // Renders a missing value as the text null instead of throwing on the toString call below.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces. For example, "a\nb" becomes "a\n
        // b", which lines a nested object's later lines up under its field label.
        return o.toString().replace("\n", "\n    ");
    }

}
