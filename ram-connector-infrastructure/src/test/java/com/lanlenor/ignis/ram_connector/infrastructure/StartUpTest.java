/*
 * Runs the connector's startup, its REST API and its shared Executor against the ConnectorTest
 * servers and settings.
 */
package com.lanlenor.ignis.ram_connector.infrastructure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.lanlenor.ignis.ram_connector.infrastructure.configuration.AppInitializer;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.ApplicationAwareProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

class StartUpTest extends ConnectorTest {

    @Autowired
    private ApplicationAwareProperties properties;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private AppInitializer appInitializer;
    @Autowired
    private Executor executor;

    @Test
    void startStoresTheTenantLogsTheVersionAndReportsTheMissingProtector() {
        // Removed first, so the wait below can pass only on a value this startup stored and not on
        // one left by an earlier test.
        properties.removeProperty("TenantId");

        // Empty arguments, so no logging option is applied.
        appInitializer.init(new String[0]);

        verifyNotification("PROTECTOR_NOT_INSTALLED_ERROR");
        // tenant-demo is what IGNIS answers on LOGS_INFO for TOKEN, the token written into the
        // settings.
        await().atMost(Duration.ofSeconds(10)).until(() -> "tenant-demo".equals(properties.getProperty("TenantId")));

        // The log lies under CONFIG_PATH and is polled because the version line may appear only
        // after init returns.
        final File log = new File(System.getProperty("CONFIG_PATH"), "log/ram-connector.log");
        await().atMost(Duration.ofSeconds(10))
                .until(() -> Files.readString(log.toPath()).contains("RAM Connector Version: 1.0.0"));
    }

    @Test
    void restApiAnswersItsStatusAndTheStoredToken() {
        assertThat(rest.getForObject("/api/v1/test/ramStatus", String.class)).isEqualTo("{\"ramIsUp\":true}");
        // The token endpoint returns the plain TOKEN that writeSettings stored.
        assertThat(rest.getForObject("/api/v1/settings/token", String.class)).isEqualTo("{\"token\":\"" + TOKEN + "\"}");
    }

    /**
     * Requests and async tasks share one pool: a task beyond the busy core threads gets a thread.
     */
    @Test
    void theSharedPoolGrowsBeyondItsBusyCoreThreads() throws InterruptedException {
        // With core size n, n + 1 tasks block on release; all of them start within 5 seconds only
        // if the last one gets a new thread rather than waiting in a queue.
        final int tasks = ((ThreadPoolTaskExecutor) executor).getCorePoolSize() + 1;
        final CountDownLatch started = new CountDownLatch(tasks);
        final CountDownLatch release = new CountDownLatch(1);
        try {
            for (int i = 0; i < tasks; i++) {
                executor.execute(() -> {
                    started.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            assertThat(started.await(5, TimeUnit.SECONDS)).isTrue();
        } finally {
            // Done in finally so the blocked threads end even when the assertion fails; otherwise
            // they would keep holding the pool for later tests in the same context.
            release.countDown();
        }
    }
}
