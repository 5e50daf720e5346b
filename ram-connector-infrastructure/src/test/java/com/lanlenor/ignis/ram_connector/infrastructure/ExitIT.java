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
 * Runs the packaged program as a user does, in its own JVM on this display with a tray host, from a
 * settings folder an installer wrote (plain token), and ends it the way the tray's Exit and the
 * REST exit do: JavaFX exits, the Protector is told to exit, and the process ends.
 */
class ExitIT {

    private static final Pattern PORT = Pattern.compile("Tomcat started on port (\\d+)");
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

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
            final Process connector = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-jar",
                    Path.of("target", "ram-connector.jar").toAbsolutePath().toString(), "--server.port=0")
                    .directory(folder.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.PIPE).start();
            try {
                final int port = port(connector).get(60, TimeUnit.SECONDS);
                assertThat(rest(port, "GET", "test/ramStatus").get(10, TimeUnit.SECONDS).statusCode()).isEqualTo(200);

                final CompletableFuture<HttpResponse<Void>> exit = rest(port, "POST", "exit");

                assertThat(connector.waitFor(30, TimeUnit.SECONDS)).isTrue();
                assertThat(connector.exitValue()).isZero();
                // The program may end before its answer is written; an answer it wrote is a 200.
                assertThat(exit.handle((answer, closed) -> answer == null ? 200 : answer.statusCode()).get(10, TimeUnit.SECONDS)).isEqualTo(200);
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

    private static CompletableFuture<HttpResponse<Void>> rest(final int port, final String method, final String path) {
        return CLIENT.sendAsync(HttpRequest.newBuilder(URI.create("http://127.0.0.1:%d/api/v1/%s".formatted(port, path)))
                .method(method, HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
    }

    /**
     * The port of the program's REST API, read from its output; the output is read to its end on
     * a thread of its own, so that the shared pool stays free.
     */
    private static CompletableFuture<Integer> port(final Process process) {
        final CompletableFuture<Integer> port = new CompletableFuture<>();
        Thread.ofPlatform().daemon().start(() -> {
            new BufferedReader(new InputStreamReader(process.getInputStream())).lines().map(PORT::matcher)
                    .filter(Matcher::find).forEach(matcher -> port.complete(Integer.parseInt(matcher.group(1))));
            port.completeExceptionally(new IllegalStateException("The program ended before its REST API listened."));
        });
        return port;
    }
}
