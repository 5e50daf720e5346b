package com.lanlenor.ignis.ram_connector.infrastructure;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.util.cryptography.CryptographyClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as a user does, in its own JVM on this display with a tray host, from a
 * settings folder an installer wrote (plain token), and ends it the way the tray's Exit and the
 * REST exit do: JavaFX exits, the Protector is told to exit, and the process ends.
 */
class ExitTest {

    private static final Pattern PORT = Pattern.compile("Tomcat started on port (\\d+)");

    @Test
    void exitEndsTheProtectorAndTheProgram(@TempDir final Path folder) throws Exception {
        try (MockWebServer protector = new MockWebServer()) {
            protector.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(final RecordedRequest request) {
                    return new MockResponse().setBody(request.getPath().equals("/status") ? ConnectorTest.IDLE.formatted(null, null) : "");
                }
            });
            protector.start();
            try (FileWriter settings = new FileWriter(folder.resolve("settings.properties").toFile())) {
                settings.write("port=%d%nlanguage=ENGLISH%nurl=http://127.0.0.1:9%ntoken=demo-0a1b2c3d%n".formatted(protector.getPort()));
            }
            final Process trayer = new ProcessBuilder("trayer", "--edge", "bottom").start();
            final Process connector = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp",
                    System.getProperty("java.class.path"), IgnisRAMConnectorApplication.class.getName(), "--server.port=0")
                    .directory(folder.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.PIPE).start();
            try {
                final int port = CompletableFuture.supplyAsync(() -> readPort(connector)).get(60, TimeUnit.SECONDS);

                final HttpResponse<String> exit = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create("http://127.0.0.1:%d/api/v1/exit".formatted(port)))
                        .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());

                assertThat(exit.statusCode()).isEqualTo(200);
                assertThat(connector.waitFor(30, TimeUnit.SECONDS)).isTrue();
                assertThat(connector.exitValue()).isZero();
                final List<String> calls = new ArrayList<>();
                for (RecordedRequest request = protector.takeRequest(0, TimeUnit.SECONDS); request != null;
                        request = protector.takeRequest(0, TimeUnit.SECONDS)) {
                    calls.add(request.getMethod() + " " + request.getPath());
                }
                assertThat(calls).contains("POST /exit");
                final Properties settings = new Properties();
                try (FileReader stored = new FileReader(folder.resolve("settings.properties").toFile())) {
                    settings.load(stored);
                }
                assertThat(CryptographyClient.decrypt(settings.getProperty("token"))).isEqualTo("demo-0a1b2c3d")
                        .isNotEqualTo(settings.getProperty("token"));
            } finally {
                connector.destroyForcibly();
                trayer.destroy();
            }
        }
    }

    /**
     * Reads the program's output up to the port of its REST API, then drains the rest.
     */
    private static int readPort(final Process process) {
        final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        final int port = output.lines().map(PORT::matcher).filter(Matcher::find).findFirst()
                .map(matcher -> Integer.parseInt(matcher.group(1)))
                .orElseThrow(() -> new IllegalStateException("The program ended before its REST API listened."));
        CompletableFuture.runAsync(() -> output.lines().forEach(ignored -> { }));
        return port;
    }
}
