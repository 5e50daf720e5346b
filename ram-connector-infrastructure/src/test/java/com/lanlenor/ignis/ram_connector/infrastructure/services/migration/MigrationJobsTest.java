/*
 * Runs whole migrations through the connector's REST API and UI, with mock servers answering for
 * the Protector (5 equipment, 12 tests) and for the migration service (IGNIS). Before each test
 * the answers are registered, the requests IGNIS has already recorded are drained and the tray
 * notifications are cleared. After each test it waits until no run is active, then clears the
 * answers. The batches helper rebuilds from the recorded requests which ids were uploaded, so each
 * test can check what reached the cloud. Together the tests cover a full run, a running migration
 * blocking tests and a second start, cancelling, refusals from the cloud, a refused batch, and
 * restoring an unfinished migration.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.migration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.Mockito.clearInvocations;

import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationEvent;
import com.lanlenor.ignis.ram_connector.infrastructure.configurations.state_machine.MigrationState;
import com.lanlenor.ignis.ram_connector.infrastructure.services.migration.service.MigrationService;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.WindowTest;
import com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model.MigrationViewModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.statemachine.StateMachine;
import org.springframework.statemachine.state.State;

/**
 * The migration jobs as the RAM web app and a user run them, with the Protector Software and the
 * migration service answered on loopback. The migration service reports the uploaded equipment
 * as migrated at once, so the run does not wait for its 30 s poll.
 */
class MigrationJobsTest extends WindowTest {

    /**
     * The migration id that the cloud returns in its Location header; the start endpoint is
     * expected to echo it back.
     */
    private static final String ID = "9c5b1f3e-4d2a-4b6c-8e7f-0a1b2c3d4e5f";
    private static final String MIGRATIONS = "/protector-migration/api/v1/migrations";
    private static final String MIGRATION = MIGRATIONS + "/" + ID;
    /**
     * A valid test-start body, used to show that a test cannot start while a migration runs.
     */
    private static final String TEST_START = """
            {"testDevice":"Q7-1","testKind":"Face Mask","testType":"Mask A","testProcedure":"Standard","equipmentId":"EQ-1",
             "testerName":"A","equipmentModel":"M","equipmentCategory":"C","equipmentType":"T","taskData":{"performedTasks":[{"taskId":"t-1","taskName":"Yearly"}]},"locationPath":[]}""";

    private final ObjectMapper json = new ObjectMapper();

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private MigrationService migrationService;
    @Autowired
    private MigrationViewModel migrationViewModel;
    @Autowired
    private StateMachine<MigrationState, MigrationEvent> stateMachine;

    @BeforeEach
    void protectorAndMigrationService() throws InterruptedException {
        // The Protector lists E-1..E-5 and T-1..T-12, as JSON arrays built by ids.
        PROTECTOR_ANSWERS.put("GET /equipment", json(200, ids("E", 5)));
        PROTECTOR_ANSWERS.put("GET /test", json(200, ids("T", 12)));
        // Each equipment detail carries an indienst date, a field the mapper rewrites.
        IntStream.rangeClosed(1, 5).forEach(i -> PROTECTOR_ANSWERS.put("GET /equipment/E-" + i,
                json(200, "{\"id\":\"E-%d\",\"indienst\":\"2021-03-01T00:00:00.000+01:00\"}".formatted(i))));
        IntStream.rangeClosed(1, 12).forEach(i -> PROTECTOR_ANSWERS.put("GET /test/T-" + i, json(200, "{\"id\":\"T-%d\"}".formatted(i))));
        // The cloud creates the migration with an absolute Location ending in ID.
        IGNIS_ANSWERS.put("POST " + MIGRATIONS, new MockResponse().setResponseCode(201).setHeader("Location", ignisUrl() + MIGRATION));
        IGNIS_ANSWERS.put("POST " + MIGRATION + "/equipment-batch", json(201, "{\"migrationId\":\"%s\"}".formatted(ID)));
        IGNIS_ANSWERS.put("GET " + MIGRATION + "/equipment", json(200, "[]"));
        IGNIS_ANSWERS.put("POST " + MIGRATION + "/task-results-batch", new MockResponse().setResponseCode(201));
        // Drains requests from earlier tests, so that batches() only sees this test's uploads.
        takeRequests(IGNIS);
        clearInvocations(TRAY_ICON);
    }

    @AfterEach
    void runEnded() {
        // Waits for the run to stop before the answers are cleared. Otherwise a run still going
        // could hit missing answers and reach into the next test.
        await().atMost(Duration.ofSeconds(20)).until(() -> !migrationService.isMigrationRunning());
        PROTECTOR_ANSWERS.clear();
        IGNIS_ANSWERS.clear();
    }

    private static String ids(final String prefix, final int count) {
        // For example, ids("E", 2) gives ["E-1", "E-2"]; the format of List.toString is valid JSON
        // here.
        return IntStream.rangeClosed(1, count).mapToObj(i -> "\"%s-%d\"".formatted(prefix, i)).toList().toString();
    }

    /**
     * The Protector answers its equipment details slowly, one after the other, so that the run
     * lasts about five seconds.
     */
    private static void slowProtector() {
        // Replaces the detail answers with ones delayed by 1 s each, so the five details take
        // about five seconds to fetch.
        IntStream.rangeClosed(1, 5).forEach(i -> PROTECTOR_ANSWERS.put("GET /equipment/E-" + i,
                json(200, "{\"id\":\"E-%d\"}".formatted(i)).setBodyDelay(1, TimeUnit.SECONDS)));
    }

    private ResponseEntity<String> post(final String path) {
        return rest.postForEntity(path, null, String.class);
    }

    private int code(final ResponseEntity<String> answer) throws Exception {
        // Reads the connector's error code from the "code" field of the answer body.
        return json.readTree(answer.getBody()).get("code").asInt();
    }

    private String testStatus() throws Exception {
        return json.readTree(rest.getForObject("/api/v1/test/status", String.class)).get("status").asText();
    }

    /**
     * The item ids of each batch the migration service got, in order, by the kind of batch.
     */
    private Map<String, List<List<String>>> batches() throws Exception {
        final Map<String, List<List<String>>> batches = new HashMap<>();
        for (RecordedRequest request : takeRequests(IGNIS)) {
            // Only the batch uploads count. The key is the path after MIGRATION and "/", for
            // example "equipment-batch".
            if (request.getPath().endsWith("-batch")) {
                final List<String> ids = new ArrayList<>();
                for (JsonNode item : json.readTree(request.getBody().readUtf8()).get("batch")) {
                    // Each batch item is a JSON string that itself holds JSON, so it is parsed a
                    // second time to reach its "id".
                    ids.add(json.readTree(item.asText()).get("id").asText());
                }
                batches.computeIfAbsent(request.getPath().substring(MIGRATION.length() + 1), kind -> new ArrayList<>()).add(ids);
            }
        }
        return batches;
    }

    private MigrationState machineState() {
        // The state machine can report no state, which gives null here.
        return Optional.ofNullable(stateMachine.getState()).map(State::getId).orElse(null);
    }

    @Test
    void aMigrationSendsAllEquipmentAndTaskResultsAndEndsWithSuccess() throws Exception {
        final ResponseEntity<String> started = post("/api/v1/migration/start");

        assertThat(started.getBody()).isEqualTo("{\"migrationId\":\"%s\"}".formatted(ID));
        verifyNotification("PROTECTOR_MIGRATION_START");
        verifyNotification("PROTECTOR_MIGRATION_SUCCESS");
        assertThat(testStatus()).isEqualTo("idle");
        assertThat(migrationViewModel.getMigrationEquipmentProgressTextProperty().get()).isEqualTo("Equipment migrated: 5 / 5");
        assertThat(migrationViewModel.getMigrationTaskResultsProgressTextProperty().get()).isEqualTo("Task results migrated: 12 / 12");
        final Map<String, List<List<String>>> batches = batches();
        // All five equipment go in one batch, while the twelve task results go in batches of 10
        // and 2.
        assertThat(batches.get("equipment-batch")).singleElement().asList().containsExactlyInAnyOrder("E-1", "E-2", "E-3", "E-4", "E-5");
        assertThat(batches.get("task-results-batch")).extracting(List::size).containsExactly(10, 2);
        assertThat(batches.get("task-results-batch").stream().flatMap(List::stream))
                .containsExactlyInAnyOrder(IntStream.rangeClosed(1, 12).mapToObj(i -> "T-" + i).toArray(String[]::new));
    }

    @Test
    void aRunningMigrationShowsItsWindowAndRefusesTestsAndASecondStart() throws Exception {
        // The slow Protector keeps the run going long enough to act on it, and clicking the tray
        // opens the window.
        slowProtector();
        clickTray();

        assertThat(post("/api/v1/migration/start").getStatusCode().value()).isEqualTo(200);

        // Waits up to 10 s for the progress bar, which shows that the run has started.
        await().atMost(Duration.ofSeconds(10)).until(() -> node("migrationProgressBar") != null);
        assertThat(testStatus()).isEqualTo("migration-running");
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // A test start during the run is refused with code 20022, and a second migration start
        // with 20023.
        assertThat(code(rest.postForEntity("/api/v1/test/start", new HttpEntity<>(TEST_START, headers), String.class))).isEqualTo(20022);
        final ResponseEntity<String> second = post("/api/v1/migration/start");
        assertThat(code(second)).isEqualTo(20023);
        verifyNotification("PROTECTOR_MIGRATION_ALREADY_RUNNING");
        // Waits up to 20 s for the window to show the tokenSetting node.
        await().atMost(Duration.ofSeconds(20)).until(() -> node("tokenSetting") != null);
    }

    @Test
    void aCancelledMigrationSendsNoMoreBatches() throws Exception {
        slowProtector();
        post("/api/v1/migration/start");

        // The cancel comes while the slow detail fetch is still going, so no batch reaches the
        // cloud and the machine ends in CANCELLED.
        assertThat(post("/api/v1/migration/cancel").getStatusCode().value()).isEqualTo(200);

        verifyNotification("PROTECTOR_MIGRATION_CANCEL");
        await().atMost(Duration.ofSeconds(10)).until(() -> machineState() == MigrationState.CANCELLED);
        assertThat(batches()).isEmpty();
        // Cancelling again, with no run left, is refused with 20021.
        assertThat(code(post("/api/v1/migration/cancel"))).isEqualTo(20021);
    }

    @Test
    void refusalsOfTheCloudAreAnsweredWithTheirCodeAndNotification() throws Exception {
        // Each case maps one cloud answer to the connector's HTTP status, code and notification;
        // for example, 400 with cloud code 15004 gives 400, 20023 and ALREADY_RUNNING.
        record Refusal(MockResponse cloud, int status, int code, String notification) { }
        for (Refusal refusal : List.of(
                new Refusal(json(400, "{\"code\":15004,\"httpCode\":400,\"debugMessage\":\"running\"}"), 400, 20023, "PROTECTOR_MIGRATION_ALREADY_RUNNING"),
                new Refusal(json(400, "{\"code\":15006,\"httpCode\":400,\"debugMessage\":\"done\"}"), 400, 20026, "PROTECTOR_MIGRATION_ALREADY_COMPLETED"),
                new Refusal(json(403, "{}"), 403, 20024, "PROTECTOR_MIGRATION_CANNOT_BE_STARTED"))) {
            IGNIS_ANSWERS.put("POST " + MIGRATIONS, refusal.cloud());

            final ResponseEntity<String> answer = post("/api/v1/migration/start");

            assertThat(answer.getStatusCode().value()).isEqualTo(refusal.status());
            assertThat(code(answer)).isEqualTo(refusal.code());
            verifyNotification(refusal.notification());
        }
    }

    @Test
    void aRefusedBatchEndsTheRunWithTheClientErrorNotification() throws Exception {
        // The cloud refuses the equipment batch with 422.
        IGNIS_ANSWERS.put("POST " + MIGRATION + "/equipment-batch", json(422, "{\"code\":422,\"debugMessage\":\"invalid\"}"));

        post("/api/v1/migration/start");

        verifyNotification("PROTECTOR_MIGRATION_FAILED_CLIENT_ERROR");
        await().atMost(Duration.ofSeconds(10)).until(() -> machineState() == MigrationState.ERROR);
        // After the refused equipment batch, no task results are uploaded.
        assertThat(batches()).doesNotContainKey("task-results-batch");
    }

    @Test
    void anUnfinishedMigrationIsRestoredWithWhatTheCloudLacks() throws Exception {
        // The cloud reports an unfinished migration, with E-1..E-3 and T-1..T-10 already migrated.
        // Restoring should then upload only E-4, E-5, T-11 and T-12.
        IGNIS_ANSWERS.put("GET " + MIGRATIONS, json(200, "[{\"migrationId\":\"%s\",\"state\":\"MIGRATING_TASK_RESULTS\"}]".formatted(ID)));
        IGNIS_ANSWERS.put("GET " + MIGRATION + "/equipment", json(200, IntStream.rangeClosed(1, 3)
                .mapToObj("{\"equipmentId\":\"E-%d\",\"state\":\"MIGRATED\"}"::formatted).toList().toString()));
        IGNIS_ANSWERS.put("GET " + MIGRATION + "/task-results", json(200, IntStream.rangeClosed(1, 10)
                .mapToObj("{\"taskId\":\"T-%d\",\"state\":\"MIGRATED\"}"::formatted).toList().toString()));

        migrationService.restoreMigration();

        verifyNotification("PROTECTOR_MIGRATION_RESTORE");
        verifyNotification("PROTECTOR_MIGRATION_SUCCESS");
        final Map<String, List<List<String>>> batches = batches();
        assertThat(batches.get("equipment-batch")).singleElement().asList().containsExactlyInAnyOrder("E-4", "E-5");
        assertThat(batches.get("task-results-batch")).singleElement().asList().containsExactlyInAnyOrder("T-11", "T-12");
    }
}
