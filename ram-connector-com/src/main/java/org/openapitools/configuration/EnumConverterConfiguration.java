/*
 * Registers two Spring converter beans that turn a raw string into a RecurrencePatternDto or a
 * ServiceIntervalOrigin by passing it to that type's fromValue, so string input can be bound to
 * these model types.
 */
package org.openapitools.configuration;

import com.lanlenor.ignis.backend.ram_connector.api.model.RecurrencePatternDto;
import com.lanlenor.ignis.backend.ram_connector.api.model.ServiceIntervalOrigin;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;

@Configuration(value = "org.openapitools.configuration.enumConverterConfiguration")
public class EnumConverterConfiguration {
  /**
   * The fully qualified bean name keeps this bean distinct from any other bean whose method is
   * also named recurrencePatternDtoConverter.
   */
  @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.recurrencePatternDtoConverter")
  Converter<String, RecurrencePatternDto> recurrencePatternDtoConverter() {
    return new Converter<String, RecurrencePatternDto>() {
      @Override
      public RecurrencePatternDto convert(String source) {
        // How unmatched or null text is handled is decided entirely by fromValue, not here.
        return RecurrencePatternDto.fromValue(source);
      }
    };
  }

  @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.serviceIntervalOriginConverter")
  Converter<String, ServiceIntervalOrigin> serviceIntervalOriginConverter() {
    return new Converter<String, ServiceIntervalOrigin>() {
      @Override
      public ServiceIntervalOrigin convert(String source) {
        // Same delegation as the converter above, applied to ServiceIntervalOrigin.
        return ServiceIntervalOrigin.fromValue(source);
      }
    };
  }

}
