/*
 * Base for Spring Boot tests that share one setup held in static state. Two MockWebServer
 * instances, IGNIS and PROTECTOR, send each request first through a mutable answer map and then to
 * fixed routes, a settings file points the connector at both, and the JavaFX platform is started.
 * All of this runs when the class is initialized, which happens no later than Spring calling
 * updateServer while it prepares the context, so the servers listen before the connector reads its
 * settings. Tests steer answers through IGNIS_ANSWERS, PROTECTOR_ANSWERS and PROTECTOR_STATUS,
 * drain sent requests with takeRequests, and check tray messages with verifyNotification. These
 * statics keep any change a test makes for later tests in the JVM unless the test undoes it.
 */
package com.lanlenor.ignis.ram_connector.infrastructure;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.view.tray.TrayView;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.InternationalizationUtil;

import java.awt.TrayIcon;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The connector as Spring joins it, started once for all tests that extend this class: its
 * settings folder is CONFIG_PATH (set by the build), the Ignis backend and the Protector Software
 * are answered on loopback, the JavaFX toolkit runs, and the tray icon is a mock on which the
 * notifications are checked.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(ConnectorTest.TrayConfiguration.class)
public abstract class ConnectorTest {

    /**
     * Authorization header values the IGNIS dispatcher accepts, each mapped to the tenant it
     * reports; the raw token is the whole header value, and any other value gets 401.
     */
    public static final String TOKEN = "demo-0a1b2c3d";
    public static final String OTHER_TOKEN = "other-9f8e7d6c";
    public static final Map<String, String> TENANTS = Map.of(TOKEN, "tenant-demo", OTHER_TOKEN, "tenant-other");
    public static final String LOGS_INFO = "/device-connection/api/v1/device/external/ram-connector/logs-info";
    public static final String PING = "/task-documentation/api/v1/task-documentation/external/ram-connector/ping";
    public static final String SAVE_V2 = "/task-documentation/api/v2/task-documentation/external/ram-connector/automatic-test";
    public static final String SETUP = "/public/ram-connector-setup.exe";
    public static final String SAVE_V3 = "/task-documentation/api/v3/task-documentation/external/ram-connector/automatic-test";
    protected static final File SETTINGS = new File(System.getProperty("CONFIG_PATH"), "settings.properties");
    /**
     * One mock for the whole JVM whose calls are not reset here, so verifyNotification also sees
     * messages that earlier tests caused.
     */
    protected static final TrayIcon TRAY_ICON = mock(TrayIcon.class);
    /**
     * Answers for "METHOD path" that replace the Ignis default answer.
     */
    protected static final Map<String, MockResponse> IGNIS_ANSWERS = new ConcurrentHashMap<>();
    protected static final MockWebServer IGNIS = new MockWebServer();
    /**
     * IDLE's two placeholders sit outside quotes, so IDLE.formatted(null, null) yields JSON nulls
     * for testResult and testRun; BUSY quotes its placeholder, so the run id becomes a JSON
     * string.
     */
    public static final String IDLE = "{\"status\":\"idle\",\"testResult\":{\"testResult\":%s,\"testRun\":%s},\"version\":\"8.5.0\"}";
    public static final String BUSY = "{\"status\":\"busy\",\"testResult\":{\"testResult\":null,\"testRun\":\"%s\"},\"version\":\"8.5.0\"}";
    /**
     * What the Protector answers on GET /status, and answers for "METHOD path" beside its defaults.
     */
    protected static final AtomicReference<String> PROTECTOR_STATUS = new AtomicReference<>(IDLE.formatted(null, null));
    protected static final Map<String, MockResponse> PROTECTOR_ANSWERS = new ConcurrentHashMap<>();
    protected static final MockWebServer PROTECTOR = new MockWebServer();

    static {
        IGNIS.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                // An override wins before any token check; the key uses getPath, which includes a
                // query string, so "GET /a?x=1" does not match an override for "GET /a".
                final MockResponse answer = IGNIS_ANSWERS.get(request.getMethod() + " " + request.getPath());
                if (answer != null) {
                    return answer;
                }
                final String tenant = TENANTS.get(request.getHeader("Authorization"));
                if (tenant == null) {
                    return new MockResponse().setResponseCode(401);
                }
                // For example, an Authorization value equal to TOKEN on GET LOGS_INFO answers
                // tenantIdentifier tenant-demo; both save versions answer 201, and unknown routes
                // answer 404.
                return switch (request.getMethod() + " " + request.getPath()) {
                    case "GET " + LOGS_INFO -> json(200, "{\"tenantIdentifier\":\"%s\"}".formatted(tenant));
                    case "HEAD " + PING -> new MockResponse();
                    case "POST " + SAVE_V2, "POST " + SAVE_V3 -> new MockResponse().setResponseCode(201);
                    default -> new MockResponse().setResponseCode(404);
                };
            }
        });
        PROTECTOR.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                final String call = request.getMethod() + " " + request.getPath();
                // PROTECTOR checks no Authorization; PROTECTOR_STATUS is read on each GET /status,
                // so setting it takes effect from the next poll.
                return PROTECTOR_ANSWERS.getOrDefault(call, switch (call) {
                    case "GET /status" -> json(200, PROTECTOR_STATUS.get());
                    case "GET /test-devices" -> json(200, PROTECTOR_DEVICES);
                    case "GET /types" -> json(200, PROTECTOR_KINDS);
                    case "POST /start" -> json(200, "{\"testRunId\":\"run-1\"}");
                    // Only equipment EQ-1 can be updated; a PUT for any other id falls through to
                    // 404.
                    case "PUT /equipment/EQ-1", "POST /exit" -> new MockResponse();
                    default -> new MockResponse().setResponseCode(404);
                });
            }
        });
        try {
            IGNIS.start();
            PROTECTOR.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The port entry leads the connector to PROTECTOR and url leads it to IGNIS; the token is
        // the plain value the IGNIS dispatcher expects as Authorization.
        writeSettings(Map.of("port", String.valueOf(PROTECTOR.getPort()), "language", "ENGLISH", "url", ignisUrl(),
                "token", TOKEN));
        // Platform.startup may run only once per JVM, and this block runs once per class loader;
        // turning off implicit exit keeps the toolkit alive while no window is open, so later onFx
        // calls still run.
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    private static final String PROTECTOR_DEVICES = """
            {"testDevices":[{"id":"Q7-1","name":"Quaestor 7000"}],
             "pressureGauges":[{"id":"PG-1","name":"Gauge 300 bar"},{"id":"MANUAL","name":"Manual"}]}""";
    /**
     * The type id M-1 appears under both kinds, and each kind lists its own test procedures.
     */
    private static final String PROTECTOR_KINDS = """
            {"kinds":[
             {"id":"1","name":"Face Mask","kindType":"MASKE","testProcedures":["Standard","Short"],
              "types":[{"id":"M-1","name":"Mask A"}]},
             {"id":"2","name":"Breathing Apparatus","kindType":"PRESSLUFTATMER","testProcedures":["Standard"],
              "types":[{"id":"BA-1","name":"BA Normal"},{"id":"M-1","name":"Mask A"}]}]}""";

    /**
     * The update server is answered by the loopback Ignis server too.
     */
    @DynamicPropertySource
    static void updateServer(final DynamicPropertyRegistry registry) {
        // The supplier is called when the property is read, by which time IGNIS has its port.
        registry.add("ram-connector.setup-url", () -> ignisUrl() + SETUP);
    }

    /**
     * A loopback literal, which is the kind of host SecurityInterceptor lets requests reach.
     */
    public static String ignisUrl() {
        return "http://127.0.0.1:" + IGNIS.getPort();
    }

    public static MockResponse json(final int code, final String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Writes settings.properties as an installer does, with a plain token.
     */
    protected static void writeSettings(final Map<String, String> values) {
        final Properties properties = new Properties();
        properties.putAll(values);
        // Creates the settings folder on a first run; Properties.store with a null comment writes
        // only its date line before the entries, in no fixed order.
        SETTINGS.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(SETTINGS)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static Properties readSettings() throws IOException {
        final Properties properties = new Properties();
        try (var in = new java.io.FileInputStream(SETTINGS)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * The requests this server got since the last look, oldest first; takeRequest then returns only
     * those that follow.
     */
    protected static List<RecordedRequest> takeRequests(final MockWebServer server) throws InterruptedException {
        final List<RecordedRequest> requests = new ArrayList<>();
        // A zero timeout returns null at once when nothing is queued, so the loop ends without
        // waiting, and requests that arrive afterwards stay for the next call.
        for (RecordedRequest request = server.takeRequest(0, TimeUnit.SECONDS); request != null;
                request = server.takeRequest(0, TimeUnit.SECONDS)) {
            requests.add(request);
        }
        return requests;
    }

    /**
     * Runs on the JavaFX thread and waits for the result; also lets earlier queued tasks finish.
     */
    protected static <T> T onFx(final Callable<T> action) throws Exception {
        final CompletableFuture<T> result = new CompletableFuture<>();
        // runLater queues behind earlier tasks in order, so this also waits for them; a failure in
        // action arrives as ExecutionException, and a blocked FX thread gives a TimeoutException
        // after 10 seconds.
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * The tray balloon with the text of this key was shown.
     */
    protected static void verifyNotification(final String key) {
        // Retries for up to 10 seconds; the text must equal the InternationalizationUtil text for
        // the key, and the message type is ignored.
        verify(TRAY_ICON, timeout(10_000).atLeastOnce())
                .displayMessage(eq("RAM Connector"), eq(InternationalizationUtil.get(key)), any());
    }

    @TestConfiguration
    static class TrayConfiguration {
        @Bean
        @Primary
        TrayView testTrayView() {
            final TrayView trayView = mock(TrayView.class);
            when(trayView.getTrayIcon()).thenReturn(TRAY_ICON);
            return trayView;
        }
    }
}
