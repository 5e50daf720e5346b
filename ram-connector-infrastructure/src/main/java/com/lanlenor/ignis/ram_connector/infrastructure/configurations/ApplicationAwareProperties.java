/*
 * Keeps a process-wide key-value store of runtime properties, shared by every bean that injects
 * this component, and exposes the application version. When the embedded web server starts, its
 * port is stored under RAM_CONNECTOR_PORT. Other keys, such as TenantId, are written by callers.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.configurations;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import lombok.NoArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@NoArgsConstructor
@Component
public class ApplicationAwareProperties implements ApplicationListener<WebServerInitializedEvent> {

    public static final String RAM_CONNECTOR_PORT = "RAM_CONNECTOR_PORT";
    public static final String PROTECTOR_PROCESS = "PROTECTOR_PROCESS";
    public static final String CORRELATION_ID = "CorrelationId";

    @Value("${ram-connector.version}")
    private String version;

    /**
     * ConcurrentHashMap rejects null keys and values, so putProperty with a null throws
     * NullPointerException; callers such as AppInitializer must pass a non-null tenant id.
     */
    private final ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void putProperty(String key, Object value) {
        this.properties.put(key, value);
    }

    public void removeProperty(String key) {
        this.properties.remove(key);
    }

    public boolean hasProperty(String key) {
        return this.properties.containsKey(key);
    }

    @Override
    public void onApplicationEvent(WebServerInitializedEvent event) {
        properties.put(RAM_CONNECTOR_PORT, event.getWebServer().getPort());
    }

    public String getVersion() {
        // A missing or blank ram-connector.version falls back to 1.0.0.
        return Optional.ofNullable(version)
                       .filter(Predicate.not(String::isBlank))
                       .orElse("1.0.0");
    }
}
