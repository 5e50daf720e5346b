/*
 * Holds one piece of equipment's data for JSON exchange: Jackson reads and writes it through the
 * annotated getX and setX methods, and Bean Validation checks the values marked required on those
 * getters. Three ways of changing it sit side by side. Plain setters and fluent setters both
 * change this instance, and the fluent ones return it for chaining, while Lombok's withX methods
 * return a new copy. The operational status travels as one of three fixed strings mapped by the
 * nested enum. Equality, hashing and the text form all cover the same fourteen fields.
 */
package com.lanlenor.ignis.backend.ram_connector.api.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.With;
import lombok.experimental.Accessors;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.lang.Nullable;

@Getter
@With
@Accessors(fluent = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EquipmentDataDto {

	private String equipmentId;

	@Nullable
	private String equipmentAggregateId;

	/**
	 * On input the barcode is also accepted under the key "equipmentId2"; output uses "barcode",
	 * the name given on its getter.
	 */
	@JsonAlias("equipmentId2")
	@Nullable
	private String barcode;

	@Nullable
	private String rfid;

	@Nullable
	private String serialNo;

	private String equipmentModel;

	private String equipmentCategory;

	private String equipmentType;

	@Valid
	private List<@Valid LocationDto> locationPath = new ArrayList<>();

	@DateTimeFormat(iso = DateTimeFormat.ISO.DATE, pattern = "yyyy-MM-dd")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
	@Nullable
	private LocalDate outOfServiceDate;

	@Nullable
	private String outOfServiceReason;

	private OperationalStatusEnum operationalStatus;

	/**
	 * Boxed and explicitly null so three states stay distinct: true, false, and not supplied.
	 */
	@Nullable
	private Boolean isMainComponent = null;

	@Nullable
	private Boolean isComponentDefinedOnModel = null;

	/**
	 * Each constant carries the exact wire string it is read from and written as. Here every
	 * string equals the constant's name, but the mapping goes through the value field and not
	 * name(), so renaming a constant alone leaves the JSON unchanged.
	 */
	public static enum OperationalStatusEnum {
		OPERATIONAL("OPERATIONAL"),
		NON_OPERATIONAL("NON_OPERATIONAL"),
		DEFECTIVE_BUT_OPERATIONAL("DEFECTIVE_BUT_OPERATIONAL");

		private final String value;

		OperationalStatusEnum(String value) {
			this.value = value;
		}

		/**
		 * Makes Jackson write a constant as its value string.
		 */
		@com.fasterxml.jackson.annotation.JsonValue
		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}

		/**
		 * Matching is exact and case-sensitive: "OPERATIONAL" maps to OPERATIONAL, while
		 * "operational", an unknown string or null falls through the loop and throws. For null,
		 * equals(null) is false for every constant, so the message reads Unexpected value 'null'.
		 */
		@com.fasterxml.jackson.annotation.JsonCreator
		public static OperationalStatusEnum fromValue(String value) {
			for (OperationalStatusEnum b : OperationalStatusEnum.values()) {
				if (b.value.equals(value)) {
					return b;
				}
			}
			throw new IllegalArgumentException("Unexpected value '" + value + "'");
		}
	}

	/**
	 * Leaves each field at its initializer: locationPath empty and all others null, so the
	 * required fields fail validation until set.
	 */
	public EquipmentDataDto() {
		super();
	}

	/**
	 * Sets only the six required fields; the optional ones stay null.
	 */
	public EquipmentDataDto(
			String equipmentId,
			String equipmentModel,
			String equipmentCategory,
			String equipmentType,
			List<@Valid LocationDto> locationPath,
			OperationalStatusEnum operationalStatus) {
		this.equipmentId = equipmentId;
		this.equipmentModel = equipmentModel;
		this.equipmentCategory = equipmentCategory;
		this.equipmentType = equipmentType;
		this.locationPath = locationPath;
		this.operationalStatus = operationalStatus;
	}

	/**
	 * Sets all fourteen fields. Lombok's withX methods call it with the fields in declaration
	 * order, so adding, removing or reordering a field means changing this parameter list to
	 * match. A same-typed swap would compile and silently mix values.
	 */
	public EquipmentDataDto(
			String equipmentId,
			@Nullable String equipmentAggregateId,
			@Nullable String barcode,
			@Nullable String rfid,
			@Nullable String serialNo,
			String equipmentModel,
			String equipmentCategory,
			String equipmentType,
			List<@Valid LocationDto> locationPath,
			@Nullable LocalDate outOfServiceDate,
			@Nullable String outOfServiceReason,
			OperationalStatusEnum operationalStatus,
			@Nullable Boolean isMainComponent,
			@Nullable Boolean isComponentDefinedOnModel) {
		this.equipmentId = equipmentId;
		this.equipmentAggregateId = equipmentAggregateId;
		this.barcode = barcode;
		this.rfid = rfid;
		this.serialNo = serialNo;
		this.equipmentModel = equipmentModel;
		this.equipmentCategory = equipmentCategory;
		this.equipmentType = equipmentType;
		this.locationPath = locationPath;
		this.outOfServiceDate = outOfServiceDate;
		this.outOfServiceReason = outOfServiceReason;
		this.operationalStatus = operationalStatus;
		this.isMainComponent = isMainComponent;
		this.isComponentDefinedOnModel = isComponentDefinedOnModel;
	}

	/**
	 * Fluent setters like this one change this instance and return it for chaining, unlike the
	 * withX copies. Jackson uses the getX and setX pair that follows each field.
	 */
	public EquipmentDataDto equipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "equipmentId", example = "454636-345345-3535",
			description = "The identifier of the equipment.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
	@JsonProperty("equipmentId")
	@NotNull
	public String getEquipmentId() {
		return equipmentId;
	}

	public void setEquipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
	}

	public EquipmentDataDto equipmentAggregateId(@Nullable String equipmentAggregateId) {
		this.equipmentAggregateId = equipmentAggregateId;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "equipmentAggregateId", example = "454636-345345-3535",
			description = "The aggregate id of the equipment.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty("equipmentAggregateId")
	@Nullable
	public String getEquipmentAggregateId() {
		return equipmentAggregateId;
	}

	public void setEquipmentAggregateId(@Nullable String equipmentAggregateId) {
		this.equipmentAggregateId = equipmentAggregateId;
	}

	public EquipmentDataDto barcode(@Nullable String barcode) {
		this.barcode = barcode;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "barcode", example = "345345-2342",
			description = "The barcode of the equipment.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty("barcode")
	@Nullable
	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(@Nullable String barcode) {
		this.barcode = barcode;
	}

	public EquipmentDataDto rfid(@Nullable String rfid) {
		this.rfid = rfid;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "rfid", example = "454636-345345-3535",
			description = "The equipment RFID.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty("rfid")
	@Nullable
	public String getRfid() {
		return rfid;
	}

	public void setRfid(@Nullable String rfid) {
		this.rfid = rfid;
	}

	public EquipmentDataDto serialNo(@Nullable String serialNo) {
		this.serialNo = serialNo;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "serialNo", example = "454636-345345-3535",
			description = "The equipment serial number.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty("serialNo")
	@Nullable
	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(@Nullable String serialNo) {
		this.serialNo = serialNo;
	}

	public EquipmentDataDto equipmentModel(String equipmentModel) {
		this.equipmentModel = equipmentModel;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "equipmentModel", example = "Helmet 2090",
			description = "The model of the equipment.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
	@JsonProperty("equipmentModel")
	@NotNull
	public String getEquipmentModel() {
		return equipmentModel;
	}

	public void setEquipmentModel(String equipmentModel) {
		this.equipmentModel = equipmentModel;
	}

	public EquipmentDataDto equipmentCategory(String equipmentCategory) {
		this.equipmentCategory = equipmentCategory;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "equipmentCategory", example = "Category",
			description = "The category of the equipment.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
	@JsonProperty("equipmentCategory")
	@NotNull
	public String getEquipmentCategory() {
		return equipmentCategory;
	}

	public void setEquipmentCategory(String equipmentCategory) {
		this.equipmentCategory = equipmentCategory;
	}

	public EquipmentDataDto equipmentType(String equipmentType) {
		this.equipmentType = equipmentType;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "equipmentType", example = "Face Mask",
			description = "The type of the equipment.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
	@JsonProperty("equipmentType")
	@NotNull
	public String getEquipmentType() {
		return equipmentType;
	}

	public void setEquipmentType(String equipmentType) {
		this.equipmentType = equipmentType;
	}

	public EquipmentDataDto locationPath(List<@Valid LocationDto> locationPath) {
		this.locationPath = locationPath;
		return this;
	}

	/**
	 * Appends to the current list, first creating one if a setter or constructor left it null. If
	 * the list came from a caller, that caller's list changes too, and an unmodifiable list throws
	 * on add.
	 */
	public EquipmentDataDto addLocationPathItem(LocationDto locationPathItem) {
		if (this.locationPath == null) {
			this.locationPath = new ArrayList<>();
		}

		this.locationPath.add(locationPathItem);
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "locationPath",
			description = "Location path of the equipment that is tested.",
			requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
	@JsonProperty("locationPath")
	@NotNull
	@Valid
	public List<@Valid LocationDto> getLocationPath() {
		return locationPath;
	}

	public void setLocationPath(List<@Valid LocationDto> locationPath) {
		this.locationPath = locationPath;
	}

	public EquipmentDataDto outOfServiceDate(@Nullable LocalDate outOfServiceDate) {
		this.outOfServiceDate = outOfServiceDate;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "outOfServiceDate", example = "2022-01-10",
			description = "The out of service date.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty("outOfServiceDate")
	@Valid
	@Nullable
	public LocalDate getOutOfServiceDate() {
		return outOfServiceDate;
	}

	public void setOutOfServiceDate(@Nullable LocalDate outOfServiceDate) {
		this.outOfServiceDate = outOfServiceDate;
	}

	public EquipmentDataDto outOfServiceReason(@Nullable String outOfServiceReason) {
		this.outOfServiceReason = outOfServiceReason;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "outOfServiceReason", example = "reason",
			description = "The out of service reason.", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty("outOfServiceReason")
	@Nullable
	public String getOutOfServiceReason() {
		return outOfServiceReason;
	}

	public void setOutOfServiceReason(@Nullable String outOfServiceReason) {
		this.outOfServiceReason = outOfServiceReason;
	}

	public EquipmentDataDto operationalStatus(OperationalStatusEnum operationalStatus) {
		this.operationalStatus = operationalStatus;
		return this;
	}

	/**
	 * Required: when the key is absent, Jackson leaves the field null and validation then rejects
	 * it.
	 */
	@io.swagger.v3.oas.annotations.media.Schema(name = "operationalStatus", example = "OPERATIONAL",
			description = "A flag stating the equipment operational status.",
			requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
	@JsonProperty("operationalStatus")
	@NotNull
	public OperationalStatusEnum getOperationalStatus() {
		return operationalStatus;
	}

	public void setOperationalStatus(OperationalStatusEnum operationalStatus) {
		this.operationalStatus = operationalStatus;
	}

	public EquipmentDataDto isMainComponent(@Nullable Boolean isMainComponent) {
		this.isMainComponent = isMainComponent;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "isMainComponent", example = "false",
			description = "A flag stating if the equipment is a main component of a set.",
			requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty("isMainComponent")
	@Nullable
	public Boolean getIsMainComponent() {
		return isMainComponent;
	}

	public void setIsMainComponent(@Nullable Boolean isMainComponent) {
		this.isMainComponent = isMainComponent;
	}

	public EquipmentDataDto isComponentDefinedOnModel(@Nullable Boolean isComponentDefinedOnModel) {
		this.isComponentDefinedOnModel = isComponentDefinedOnModel;
		return this;
	}

	@io.swagger.v3.oas.annotations.media.Schema(name = "isComponentDefinedOnModel", example = "false",
			description = "Flag stating if the set component is a model set component definition.",
			requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.NOT_REQUIRED)
	@JsonProperty("isComponentDefinedOnModel")
	@Nullable
	public Boolean getIsComponentDefinedOnModel() {
		return isComponentDefinedOnModel;
	}

	public void setIsComponentDefinedOnModel(@Nullable Boolean isComponentDefinedOnModel) {
		this.isComponentDefinedOnModel = isComponentDefinedOnModel;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass() comparison means only instances of exactly this class can be equal, so a
		// subclass instance never equals a base one.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		EquipmentDataDto equipmentDataDto = (EquipmentDataDto) o;
		// Objects.equals treats two nulls as equal. locationPath compares through List.equals:
		// same size and pairwise equal entries in the same order, so the same locations in another
		// order differ.
		return Objects.equals(this.equipmentId, equipmentDataDto.equipmentId)
				&& Objects.equals(this.equipmentAggregateId, equipmentDataDto.equipmentAggregateId)
				&& Objects.equals(this.barcode, equipmentDataDto.barcode)
				&& Objects.equals(this.rfid, equipmentDataDto.rfid)
				&& Objects.equals(this.serialNo, equipmentDataDto.serialNo)
				&& Objects.equals(this.equipmentModel, equipmentDataDto.equipmentModel)
				&& Objects.equals(this.equipmentCategory, equipmentDataDto.equipmentCategory)
				&& Objects.equals(this.equipmentType, equipmentDataDto.equipmentType)
				&& Objects.equals(this.locationPath, equipmentDataDto.locationPath)
				&& Objects.equals(this.outOfServiceDate, equipmentDataDto.outOfServiceDate)
				&& Objects.equals(this.outOfServiceReason, equipmentDataDto.outOfServiceReason)
				&& Objects.equals(this.operationalStatus, equipmentDataDto.operationalStatus)
				&& Objects.equals(this.isMainComponent, equipmentDataDto.isMainComponent)
				&& Objects.equals(this.isComponentDefinedOnModel, equipmentDataDto.isComponentDefinedOnModel);
	}

	/**
	 * Hashes the same fields that equals compares, keeping the two consistent. Every field is
	 * mutable, so changing one after the object goes into a hash-based set or map leaves it filed
	 * under its old hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(equipmentId, equipmentAggregateId, barcode, rfid, serialNo, equipmentModel,
				equipmentCategory, equipmentType, locationPath, outOfServiceDate, outOfServiceReason,
				operationalStatus, isMainComponent, isComponentDefinedOnModel);
	}

	/**
	 * Each field goes on its own line, indented four spaces. Nested values pass through
	 * toIndentedString so their inner lines line up under the field label.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class EquipmentDataDto {\n");
		sb.append("    equipmentId: ").append(toIndentedString(equipmentId)).append("\n");
		sb.append("    equipmentAggregateId: ").append(toIndentedString(equipmentAggregateId)).append("\n");
		sb.append("    barcode: ").append(toIndentedString(barcode)).append("\n");
		sb.append("    rfid: ").append(toIndentedString(rfid)).append("\n");
		sb.append("    serialNo: ").append(toIndentedString(serialNo)).append("\n");
		sb.append("    equipmentModel: ").append(toIndentedString(equipmentModel)).append("\n");
		sb.append("    equipmentCategory: ").append(toIndentedString(equipmentCategory)).append("\n");
		sb.append("    equipmentType: ").append(toIndentedString(equipmentType)).append("\n");
		sb.append("    locationPath: ").append(toIndentedString(locationPath)).append("\n");
		sb.append("    outOfServiceDate: ").append(toIndentedString(outOfServiceDate)).append("\n");
		sb.append("    outOfServiceReason: ").append(toIndentedString(outOfServiceReason)).append("\n");
		sb.append("    operationalStatus: ").append(toIndentedString(operationalStatus)).append("\n");
		sb.append("    isMainComponent: ").append(toIndentedString(isMainComponent)).append("\n");
		sb.append("    isComponentDefinedOnModel: ").append(toIndentedString(isComponentDefinedOnModel)).append("\n");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces
	 * (except the first line).
	 */
	private String toIndentedString(@Nullable Object o) {
		// Null prints as the word null and never reaches o.toString().
		if (o == null) {
			return "null";
		}
		// Inserts four spaces after every newline: "a\nb" becomes "a\n    b", so a multi-line
		// nested value stays indented under its label.
		return o.toString().replace("\n", "\n    ");
	}
}
