/*
 * Registers one ProtectorDataMapper as a Spring bean, so it is built here and injected wherever it
 * is needed.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configuration;

import com.lanlenor.ignis.backend.common.domain.protector_transformation.ProtectorDataMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ServiceFactory {

    @Bean
    public ProtectorDataMapper protectorDataMapper() {
        return new ProtectorDataMapper();
    }
}
