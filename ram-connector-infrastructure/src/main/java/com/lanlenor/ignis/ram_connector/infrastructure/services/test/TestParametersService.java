/*
 * Builds the lists of test devices, procedures, types, kinds and pressure gauges that the
 * protector software offers, from one device-list call and one type-list call. Each public method
 * returns either the domain TestParameters or the API TestParametersDto, and the private helpers
 * flatten the per-kind procedure and type lists into single duplicate-free lists.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import com.lanlenor.ignis.backend.ram_connector.api.model.PressureGaugeDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TestParametersDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.TypeDto;
import com.lanlenor.ignis.ram_connector.domain.KindType;
import com.lanlenor.ignis.ram_connector.domain.TestParameters;
import com.lanlenor.ignis.ram_connector.domain.Type;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.DeviceListDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.KindsDto;
import com.lanlenor.ignis.ram_connector.infrastructure.api.dtos.response.TypeParametersDto;
import com.lanlenor.ignis.ram_connector.infrastructure.exceptions.InvalidProtectorTypeException;
import com.lanlenor.ignis.ram_connector.infrastructure.mappers.TestResultMapper;
import com.lanlenor.ignis.ram_connector.infrastructure.services.http.protector.ProtectorHttpRequestService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * This class will handle the relation with Test parameters on protector software API
 */
@RequiredArgsConstructor
@Service
public class TestParametersService {

  private final ProtectorHttpRequestService protectorHttpRequestService;
  private final TestResultMapper testResultMapper;

  /**
   * Domain variant that keeps devices and pressure gauges as returned and adds the names of all
   * kinds.
   */
  public TestParameters getAllTestData() {
    final DeviceListDto deviceList = protectorHttpRequestService.getDeviceList();
    final TypeParametersDto types = protectorHttpRequestService.getTypeList();

    return new TestParameters(
        deviceList.testDevices(),
        getTestProcedures(types),
        getTypes(types),
        deviceList.pressureGauges(),
        getKinds(types)
    );
  }

  /**
   * Mapped variant for the API: devices go through the mapper, gauges are copied by id and name,
   * and no kind list is included.
   */
  public TestParametersDto getAllTestDataDto() {
    final DeviceListDto deviceList = protectorHttpRequestService.getDeviceList();
    final TypeParametersDto types = protectorHttpRequestService.getTypeList();

    return new TestParametersDto(
            deviceList.testDevices().stream()
                    .map(testResultMapper::map)
                    .toList(),
        getTestProcedures(types),
        getTypesDto(types),
        deviceList.pressureGauges().stream()
            .map(pressureGauge -> new PressureGaugeDto(pressureGauge.id(), pressureGauge.name()))
            .toList()
    );
  }

  /**
   * An unknown kindType throws InvalidProtectorTypeException before any HTTP call is made.
   */
  public TestParametersDto getTestDataByKindType(final String kindType) {
    final KindType kind = KindType.getByValue(kindType)
        .orElseThrow(() -> new InvalidProtectorTypeException(kindType));
    final DeviceListDto deviceList = protectorHttpRequestService.getDeviceList();
    // Kinds are matched by exact string equality on kindType, and the filtered list is wrapped in
    // a new TypeParametersDto so the helpers only see those kinds.
    final List<KindsDto> kinds = protectorHttpRequestService.getTypeList().kinds().stream()
        .filter(item -> Objects.equals(item.kindType(), kindType))
        .toList();
    final TypeParametersDto types = new TypeParametersDto(kinds);
    // Only breathing apparatus, CCBA and pressure reducer kinds get pressure gauges; for example a
    // CCBA request returns the mapped gauges, while any other kind returns an empty list.
    final boolean hasPressureGauge = kind == KindType.BREATHING_APPARATUS
        || kind == KindType.CCBA || kind == KindType.PRESSURE_REDUCER;

    return new TestParametersDto(
            deviceList.testDevices().stream()
                    .map(testResultMapper::map)
                    .toList(),
        getTestProcedures(types),
        getTypesDto(types),
        hasPressureGauge ? deviceList.pressureGauges().stream()
                .map(testResultMapper::map)
                .toList() : Collections.emptyList()
    );
  }

  /**
   * Kinds with a null procedure list are skipped through the empty Optional; distinct keeps the
   * first occurrence, so ["A","B"] and ["B","C"] become ["A","B","C"].
   */
  private List<String> getTestProcedures(final TypeParametersDto dto) {
    return dto.kinds().stream()
        .flatMap(kinds -> Optional.ofNullable(kinds.testProcedures()).stream()
            .flatMap(Collection::stream))
        .distinct()
        .toList();
  }

  /**
   * Flattens the types of every kind, skipping null lists and dropping entries equal by Type's
   * equals.
   */
  private List<Type> getTypes(final TypeParametersDto dto) {
    return dto.kinds().stream()
        .flatMap(kinds -> Optional.ofNullable(kinds.types()).stream()
            .flatMap(Collection::stream))
        .distinct()
        .toList();
  }

  /**
   * Each TypeDto carries its own kind's name, so distinct only drops entries whose TypeDto objects
   * are equal, not merely types sharing an id.
   */
  private List<TypeDto> getTypesDto(final TypeParametersDto dto) {
    return dto.kinds().stream()
        .flatMap(kinds -> Optional.ofNullable(kinds.types()).stream()
            .map(types -> types.stream()
                .map(item -> new TypeDto(item.id(), item.name(), kinds.name()))
                .toList())
            .flatMap(Collection::stream))
        .distinct()
        .toList();
  }

  /**
   * Kind names come back in the protector's order, with duplicates kept.
   */
  private List<String> getKinds(final TypeParametersDto types) {
    return types.kinds().stream()
        .map(KindsDto::name)
        .toList();
  }

}
