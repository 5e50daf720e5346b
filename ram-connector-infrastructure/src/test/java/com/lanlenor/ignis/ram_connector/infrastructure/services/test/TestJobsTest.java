/*
 * Drives the connector's test-job REST endpoints end to end, with the Protector and Ignis answered
 * by mock web servers. Each test sets what those servers answer, calls the endpoints through
 * TestRestTemplate, and then reads back which requests the servers received. The Protector's
 * status answer is a shared value that the tests switch between busy and idle, and the connector
 * follows a run by reading it; a run that ends with a result id leads to a save request on Ignis.
 * Setup waits for the check endpoint and drains old requests, and teardown restores the default
 * answers. Tests that start a run end by seeing the status back at idle, so no run is left open.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.services.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.lanlenor.ignis.ram_connector.infrastructure.ConnectorTest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The test jobs of the REST API as the RAM web app calls them, with the Protector Software and
 * Ignis answered on loopback.
 */
class TestJobsTest extends ConnectorTest {

    /**
     * Aggregate id of the main equipment: built into START_V1 and MAIN, filled into the performed
     * task of START_V2, and expected back in the saved result.
     */
    private static final String MAIN_ID = "5d1f6a0e-0000-4000-8000-000000000001";
    /**
     * Version 1 start body with one piece of equipment described at the top level. The
     * invalid-input test edits it by plain text replacement: "Mask A" followed by a comma matches
     * both testType and equipmentModel, while "Face Mask" followed by ,"testType" matches only
     * testKind.
     */
    private static final String START_V1 = """
            {"testDevice":"Q7-1","testKind":"Face Mask","testType":"Mask A","testProcedure":"Standard",
             "equipmentId":"EQ-1","equipmentAggregateId":"%s","testerName":"A. Tester","equipmentModel":"Mask A",
             "equipmentCategory":"Respiratory","equipmentType":"Face Mask",
             "taskData":{"performedTasks":[{"taskId":"t-1","taskName":"Yearly"}]},
             "locationPath":[{"id":"loc-1","name":"Station 1"}]}""".formatted(MAIN_ID);
    /**
     * Version 2 start body. The first placeholder is the aggregate id put on the performed task.
     * The second takes comma-separated equipment objects such as CYLINDER and MAIN, which fill the
     * equipmentData array.
     */
    private static final String START_V2 = """
            {"testDevice":"Q7-1","testKind":"Breathing Apparatus","testType":"BA Normal","testProcedure":"Standard",
             "pressureGaugeId":"PG-1","testerName":"B. Tester",
             "taskData":{"performedTasks":[{"taskId":"t-1","taskName":"Yearly","equipmentAggregateId":"%s"}]},
             "equipmentData":[%s]}""";
    /**
     * A non-main component that is defective but still operational. Paired with MAIN it makes a
     * set of two, which the set test expects to be saved through SAVE_V3.
     */
    private static final String CYLINDER = """
            {"equipmentId":"CYL-1","equipmentAggregateId":"5d1f6a0e-0000-4000-8000-000000000002","equipmentModel":"Cylinder",
             "equipmentCategory":"Cylinder","equipmentType":"Cylinder","locationPath":[],
             "operationalStatus":"DEFECTIVE_BUT_OPERATIONAL","isMainComponent":false}""";
    /**
     * The operational main component; used alone it makes a single-equipment v2 start that is
     * saved through SAVE_V2.
     */
    private static final String MAIN = """
            {"equipmentId":"EQ-1","equipmentAggregateId":"%s","equipmentModel":"BA Normal","equipmentCategory":"BA",
             "equipmentType":"Breathing Apparatus","locationPath":[],"operationalStatus":"OPERATIONAL",
             "isMainComponent":true}""".formatted(MAIN_ID);
    /**
     * Result the Protector returns for R-1; the placeholder is the step result. Its only test
     * value is stored as 150.0 with factor 100.0, and the saved task value is expected as 150.0 /
     * 100.0 = 1.5.
     */
    private static final String RESULT = """
            {"id":"R-1","equipmentId":"EQ-1","date":"2026-01-05T10:15:30.000+01:00","testerName":"A. Tester",
             "testDeviceName":"Quaestor 7000","testDeviceSerialNumber":"SN-1","softwareVersion":"8.5.0",
             "testSteps":[{"id":"s1","name":"Leak","result":"%s","testStepIndex":1,"typeId":"DICHT",
              "testValues":[{"dataType":"DOUBLE","valueType":"ENDE","doubleValue":150.0,"factor":100.0,
               "unitName":"bar","decimalPlaces":1}]}]}""";

    private final ObjectMapper json = new ObjectMapper();

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void protectorIsUp() throws Exception {
        // Waits up to 20 seconds for the check endpoint to succeed, because the application and
        // its first Protector contact may not be ready when a test begins.
        await().atMost(Duration.ofSeconds(20)).until(() -> rest.getForEntity("/api/v1/test/check", String.class)
                .getStatusCode().is2xxSuccessful());
        // Requests left over from start-up and from the check poll are read off and thrown away,
        // so savedOnIgnis and protectorCalls only see this test's traffic.
        takeRequests(IGNIS);
        protectorCalls("");
    }

    @AfterEach
    void defaultAnswers() {
        // Restores the default answers and an idle Protector with no result and no run id, so a
        // test that failed midway does not leave a busy run for the next one.
        IGNIS_ANSWERS.clear();
        PROTECTOR_ANSWERS.clear();
        PROTECTOR_STATUS.set(IDLE.formatted(null, null));
    }

    private ResponseEntity<String> post(final String path, final String body) {
        final HttpHeaders headers = new HttpHeaders();
        // Without the JSON content type, RestTemplate would send the String body as plain text.
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity(path, new HttpEntity<>(body, headers), String.class);
    }

    private JsonNode get(final String path) throws Exception {
        // TestRestTemplate does not throw on error statuses, so error answers are parsed here too
        // and their code field can be read.
        return json.readTree(rest.getForObject(path, String.class));
    }

    /**
     * The calls the Protector got since the last look, as "METHOD path", that start with this text.
     */
    private static List<String> protectorCalls(final String call) throws InterruptedException {
        // Each recorded request becomes "METHOD path", and only those starting with the given
        // prefix are kept; an empty prefix keeps all. The requests are consumed, so a later call
        // only sees newer ones.
        return takeRequests(PROTECTOR).stream().map(request -> request.getMethod() + " " + request.getPath())
                .filter(item -> item.startsWith(call)).toList();
    }

    private JsonNode savedOnIgnis(final String path) throws Exception {
        // Each wait lasts up to 20 seconds. Requests to other paths, such as pings, are read and
        // dropped. takeRequest returns null when nothing arrives in time, which ends the loop.
        for (RecordedRequest request = IGNIS.takeRequest(20, TimeUnit.SECONDS); request != null;
                request = IGNIS.takeRequest(20, TimeUnit.SECONDS)) {
            if (request.getPath().equals(path)) {
                // Returns the body of the first request to the path as JSON; requests after it
                // stay queued.
                return json.readTree(request.getBody().readUtf8());
            }
        }
        throw new AssertionError("Nothing was saved at " + path);
    }

    /**
     * Starts a run that stays busy until the Protector reports the given result.
     */
    private void startAndFinish(final String path, final String body, final String resultId) throws Exception {
        // The result lookup answers with a passed step, so a run ending with R-1 has a result to
        // save.
        PROTECTOR_ANSWERS.put("GET /test/R-1", json(200, RESULT.formatted("ERFOLGREICH")));
        // The Protector is made busy before the start, so the status read just after reports the
        // run as busy rather than already ended.
        PROTECTOR_STATUS.set(BUSY.formatted("run-1"));
        assertThat(post(path, body).getBody()).isEqualTo("{\"testRunId\":\"run-1\"}");
        assertThat(get("/api/v1/test/status").get("status").asText()).isEqualTo("busy");
        // resultId goes in as raw JSON text, so callers pass a quoted id or the bare word null.
        // Going idle with run-1 tells the connector that the run is over, either with a result or
        // without one.
        PROTECTOR_STATUS.set(IDLE.formatted(resultId, "\"run-1\""));
    }

    private JsonNode statusWhenIdle() {
        // Polls for up to 10 seconds. path() yields a missing node instead of null, so an answer
        // without a status field, such as an error body, only keeps the wait going. Returns the
        // first idle status.
        return await().atMost(Duration.ofSeconds(10)).until(() -> get("/api/v1/test/status"),
                status -> "idle".equals(status.path("status").asText()));
    }

    @Test
    void checkAndStatusReportTheConnectorAndTheProtector() throws Exception {
        // The check answers with the connector version in a header and with the Protector's state,
        // version and installation kind in the body.
        final ResponseEntity<String> check = rest.getForEntity("/api/v1/test/check", String.class);

        assertThat(check.getHeaders().getFirst("X-Current-RAM-Connector-Version")).isEqualTo("1.0.0");
        final JsonNode status = json.readTree(check.getBody());
        assertThat(status.get("status").asText()).isEqualTo("idle");
        assertThat(status.get("version").asText()).isEqualTo("8.5.0");
        assertThat(status.get("isNetworkInstallation").asBoolean()).isFalse();
        assertThat(get("/api/v1/test/status").get("status").asText()).isEqualTo("idle");
    }

    @Test
    void testDataListsEverythingOrOnlyTheAskedKind() throws Exception {
        // Without a kind type the lists cover every kind. There is one entry per type, so the two
        // breathing apparatus types give that kind twice, and both gauge comparisons, PG-1 and
        // MANUAL, appear.
        final JsonNode all = get("/api/v1/test-data");
        assertThat(all.get("devices").toString()).isEqualTo("[{\"id\":\"Q7-1\",\"name\":\"Quaestor 7000\"}]");
        assertThat(all.get("procedures").toString()).isEqualTo("[\"Standard\",\"Short\"]");
        assertThat(all.get("types").findValuesAsText("kind")).containsExactly("Face Mask", "Breathing Apparatus", "Breathing Apparatus");
        assertThat(all.get("pressureGaugeComparisons").findValuesAsText("id")).containsExactly("PG-1", "MANUAL");

        // Filtering by MASKE keeps only face mask types and drops the gauge comparisons, while
        // PRESSLUFTATMER keeps both comparisons.
        final JsonNode masks = get("/api/v1/test-data/MASKE");
        assertThat(masks.get("types").findValuesAsText("kind")).containsExactly("Face Mask");
        assertThat(masks.get("pressureGaugeComparisons")).isEmpty();
        assertThat(get("/api/v1/test-data/PRESSLUFTATMER").get("pressureGaugeComparisons")).hasSize(2);

        // MASK is not a known kind type, so the answer is 400 with code 20010.
        final ResponseEntity<String> unknown = rest.getForEntity("/api/v1/test-data/MASK", String.class);
        assertThat(unknown.getStatusCode().value()).isEqualTo(400);
        assertThat(json.readTree(unknown.getBody()).get("code").asInt()).isEqualTo(20010);
    }

    @Test
    void aStartedTestIsFollowedAndItsResultSavedWithTheEquipmentData() throws Exception {
        // Saved through SAVE_V2 because the v1 body names a single piece of equipment.
        startAndFinish("/api/v1/test/start", START_V1, "\"R-1\"");

        final JsonNode saved = savedOnIgnis(SAVE_V2);
        assertThat(saved.get("resultId").asText()).isEqualTo("R-1");
        // equipmentId is saved as identification; the aggregate id, category and location path are
        // copied from the start body.
        assertThat(saved.get("identification").asText()).isEqualTo("EQ-1");
        assertThat(saved.get("equipmentAggregateId").asText()).isEqualTo(MAIN_ID);
        assertThat(saved.get("equipmentCategory").asText()).isEqualTo("Respiratory");
        assertThat(saved.get("locationPath").toString()).isEqualTo("[{\"id\":\"loc-1\",\"name\":\"Station 1\"}]");
        // OPERATIONAL is saved although the v1 body carries no operational status.
        assertThat(saved.get("operationalStatus").asText()).isEqualTo("OPERATIONAL");
        // The time given with offset +01:00 is saved in UTC, one hour earlier, with a Z.
        assertThat(saved.get("dateTime").asText()).isEqualTo("2026-01-05T09:15:30Z");
        // 150.0 divided by its factor 100.0 gives 1.5.
        assertThat(saved.get("taskValues").get(0).get("value").get("value").asDouble()).isEqualTo(1.5);
        assertThat(statusWhenIdle().get("testResult").get("testResult").asText()).isEqualTo("R-1");
        // The equipment update, the start and the result lookup all reached the Protector;
        // contains checks presence only, not order.
        assertThat(protectorCalls("")).contains("PUT /equipment/EQ-1", "POST /start", "GET /test/R-1");
    }

    @Test
    void invalidParametersStartNothing() throws Exception {
        // Each body changes one start parameter to a value the Protector does not list: device
        // Q9-9, type Mask Z, procedure Long, kind Visor, and, in a v2 body, gauge PG-9.
        for (String invalid : List.of(START_V1.replace("Q7-1", "Q9-9"), START_V1.replace("\"Mask A\",", "\"Mask Z\","),
                START_V1.replace("Standard", "Long"), START_V1.replace("\"Face Mask\",\"testType\"", "\"Visor\",\"testType\""),
                START_V2.formatted(MAIN_ID, MAIN).replace("PG-1", "PG-9"))) {
            // Bodies with an equipmentData array go to the v2 endpoint, the others to v1.
            final ResponseEntity<String> answer = post(invalid.contains("equipmentData") ? "/api/v2/test/start" : "/api/v1/test/start", invalid);

            assertThat(answer.getStatusCode().value()).isEqualTo(400);
            assertThat(json.readTree(answer.getBody()).get("code").asInt()).isEqualTo(20004);
        }
        // No start reached the Protector, so the parameters are checked before any start call.
        assertThat(protectorCalls("POST /start")).isEmpty();
    }

    @Test
    void aSecondStartWhileARunIsBusyIsRefused() throws Exception {
        startAndFinish("/api/v1/test/start", START_V1, "null");

        // The Protector is set back to busy at once, so the second start arrives while run-1 is
        // still being followed.
        PROTECTOR_STATUS.set(BUSY.formatted("run-1"));
        final ResponseEntity<String> second = post("/api/v1/test/start", START_V1);

        // Ending run-1 with R-1 lets the test wait for its save and for idle, so no run stays open
        // afterwards.
        PROTECTOR_STATUS.set(IDLE.formatted("\"R-1\"", "\"run-1\""));
        assertThat(json.readTree(second.getBody()).get("code").asInt()).isEqualTo(20018);
        savedOnIgnis(SAVE_V2);
        statusWhenIdle();
    }

    @Test
    void twoStartsAtOnceStartOneTest() throws Exception {
        PROTECTOR_STATUS.set(BUSY.formatted("run-1"));
        // The one-second body delay keeps the first start call open while the second one arrives,
        // so the two overlap.
        PROTECTOR_ANSWERS.put("POST /start", json(200, "{\"testRunId\":\"run-1\"}").setBodyDelay(1, TimeUnit.SECONDS));

        // supplyAsync runs the first start on the common pool while this thread sends the second.
        final CompletableFuture<ResponseEntity<String>> first = CompletableFuture.supplyAsync(() -> post("/api/v1/test/start", START_V1));
        final ResponseEntity<String> second = post("/api/v1/test/start", START_V1);

        // Exactly one of the two answers is the 20018 refusal, and the Protector got a single POST
        // /start.
        assertThat(List.of(first.get().getBody(), second.getBody())).filteredOn(body -> body.contains("20018")).hasSize(1);
        assertThat(protectorCalls("POST /start")).hasSize(1);
        // The accepted run is then finished with R-1 and saved, which leaves the connector idle.
        PROTECTOR_ANSWERS.put("GET /test/R-1", json(200, RESULT.formatted("ERFOLGREICH")));
        PROTECTOR_STATUS.set(IDLE.formatted("\"R-1\"", "\"run-1\""));
        savedOnIgnis(SAVE_V2);
        statusWhenIdle();
    }

    /**
     * A status poll that fails ends the run as an error, reported once, so that the next start is
     * taken again.
     */
    @Test
    void aRunWhoseStatusCannotBeReadIsReportedOnce() throws Exception {
        PROTECTOR_STATUS.set(BUSY.formatted("run-1"));
        assertThat(post("/api/v1/test/start", START_V1).getBody()).isEqualTo("{\"testRunId\":\"run-1\"}");
        // After the run starts, every status poll fails with 500.
        PROTECTOR_ANSWERS.put("GET /status", new MockResponse().setResponseCode(500));

        // Waits until the status answer is an error body with a code; 20009 is expected.
        final JsonNode failed = await().atMost(Duration.ofSeconds(10)).until(() -> get("/api/v1/test/status"),
                status -> status.has("code"));
        assertThat(failed.get("code").asInt()).isEqualTo(20009);
        // Clearing the answers lets status polls succeed again. Idle must follow, so the error is
        // not repeated on the next read.
        PROTECTOR_ANSWERS.clear();
        PROTECTOR_STATUS.set(IDLE.formatted(null, null));
        statusWhenIdle();
    }

    @Test
    void aStartIsRefusedWhenIgnisCannotBeReached() throws Exception {
        // A 503 on the Ignis ping makes the start fail with 20012 before the Protector is asked,
        // and the TEST_NOT_STARTED notification is expected.
        IGNIS_ANSWERS.put("HEAD " + PING, new MockResponse().setResponseCode(503));

        final ResponseEntity<String> answer = post("/api/v1/test/start", START_V1);

        assertThat(json.readTree(answer.getBody()).get("code").asInt()).isEqualTo(20012);
        assertThat(protectorCalls("POST /start")).isEmpty();
        verifyNotification("TEST_NOT_STARTED");
    }

    @Test
    void aSetIsSavedThroughV3WithTheMainComponentFirstAndWorst() throws Exception {
        // CYLINDER is listed before MAIN, yet the saved equipment puts EQ-1 first. Both entries
        // get the defective-but-operational status of the worse component, although MAIN itself is
        // operational.
        startAndFinish("/api/v2/test/start", START_V2.formatted(MAIN_ID, CYLINDER + "," + MAIN), "\"R-1\"");

        final JsonNode equipment = savedOnIgnis(SAVE_V3).get("equipmentData");
        assertThat(equipment.findValuesAsText("identification")).containsExactly("EQ-1", "CYL-1");
        assertThat(equipment.findValuesAsText("operationalStatus"))
                .containsExactly("DEFECTIVE_BUT_OPERATIONAL", "DEFECTIVE_BUT_OPERATIONAL");
        statusWhenIdle();

        // A v2 start with only the main component is saved through SAVE_V2, so the save path
        // follows the equipment count, not the version of the start endpoint.
        startAndFinish("/api/v2/test/start", START_V2.formatted(MAIN_ID, MAIN), "\"R-1\"");

        assertThat(savedOnIgnis(SAVE_V2).get("identification").asText()).isEqualTo("EQ-1");
        statusWhenIdle();
    }

    @Test
    void aCancelledRunIsReportedAndNotSaved() throws Exception {
        startAndFinish("/api/v1/test/start", START_V1, "null");

        // A run that ends without a result id is flagged as cancelled on the idle status.
        assertThat(statusWhenIdle().get("previousTestWasCancelled").asBoolean()).isTrue();
        // Drains Ignis requests until none arrives for 2 seconds; no save path may appear among
        // them.
        for (RecordedRequest request = IGNIS.takeRequest(2, TimeUnit.SECONDS); request != null;
                request = IGNIS.takeRequest(2, TimeUnit.SECONDS)) {
            assertThat(request.getPath()).isNotIn(SAVE_V2, SAVE_V3);
        }
        // No result was looked up either.
        assertThat(protectorCalls("GET /test/")).isEmpty();
    }

    @Test
    void aRefusedSaveIsReportedOnceByTheStatus() throws Exception {
        IGNIS_ANSWERS.put("POST " + SAVE_V2, new MockResponse().setResponseCode(500));

        startAndFinish("/api/v1/test/start", START_V1, "\"R-1\"");

        // Waiting for the save request first makes sure the refusal has happened before the status
        // is read.
        savedOnIgnis(SAVE_V2);
        final JsonNode refused = await().atMost(Duration.ofSeconds(10)).until(() -> get("/api/v1/test/status"),
                status -> status.has("code"));
        // The status reports code 20013 once, and the following read is idle again.
        assertThat(refused.get("code").asInt()).isEqualTo(20013);
        assertThat(get("/api/v1/test/status").get("status").asText()).isEqualTo("idle");
        verifyNotification("TEST_NOT_SAVED_CONNECTION_ERROR");
    }

    /**
     * The scheduled health check notices the stopped Protector within its delay.
     */
    @Test
    void aStoppedProtectorIsReportedByTheCheck() {
        // The Protector drops the connection after every status request, so no status can be read.
        PROTECTOR_ANSWERS.put("GET /status", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));

        // Polls the check endpoint for up to 20 seconds until the scheduled health check has
        // noticed the failure and code 20016 is reported.
        await().atMost(Duration.ofSeconds(20)).until(() -> get("/api/v1/test/check").path("code").asInt() == 20016);

        verifyNotification("PROTECTOR_SOFTWARE_CONNECTION_ERROR");
    }
}
