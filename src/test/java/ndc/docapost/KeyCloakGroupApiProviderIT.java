/*
 * Integration test that starts a Keycloak server as a child process on a free local port, logs in
 * as alice, and checks the group-api endpoints over plain HTTP. The static fields base and token
 * are shared state set in startKeycloak, so it must run before any test, and stopKeycloak ends the
 * process tree afterwards. The get helper sends GET requests with an optional Authorization
 * header, and groups parses a JSON array of name/id objects into a set so that response order does
 * not matter.
 */
package ndc.docapost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the built jar inside Keycloak 21.1.2 (target/keycloak-21.1.2), with the realms of src/test/resources/realms. */
class KeyCloakGroupApiProviderIT {

    private static final HttpClient http = HttpClient.newHttpClient();
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Expected result for alice, as a set of name/id maps so it compares equal to the parsed
     * response whatever the array order.
     */
    private static final Set<Map<String, String>> ALICE_GROUPS = Set.of(Map.of("name", "g1", "id", "id-g1"), Map.of("name", "g12", "id", "id-g12"));

    private static Process keycloak;
    private static String base;
    private static String token;

    @BeforeAll
    static void startKeycloak() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, which is released when the try block closes
        // the socket so that Keycloak can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        base = "http://127.0.0.1:" + port + "/realms/";
        // The keycloak.home system property must be set; if it is missing, string concatenation
        // yields the path null/bin/kc.sh.
        String home = System.getProperty("keycloak.home");
        // --import-realm imports the test realms at startup, and stdout and stderr together go to
        // test.log in the Keycloak home for diagnosis.
        keycloak = new ProcessBuilder(home + "/bin/kc.sh", "start-dev", "--http-host=127.0.0.1", "--http-port=" + port, "--import-realm")
                .redirectErrorStream(true).redirectOutput(new File(home, "test.log")).start();
        // Polls once a second; the assertion fails setup if the process has died or if second
        // reaches 300, which is roughly five minutes of waiting.
        for (int second = 0; !isUp(); second++) {
            assertTrue(keycloak.isAlive() && second < 300, "Keycloak did not start, see " + home + "/test.log");
            Thread.sleep(1000);
        }
        // Password grant for client cli in realm groups; the access_token field of the JSON reply
        // becomes the token reused by every test.
        HttpRequest login = HttpRequest.newBuilder(URI.create(base + "groups/protocol/openid-connect/token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=password&client_id=cli&username=alice&password=alice")).build();
        token = mapper.readTree(http.send(login, HttpResponse.BodyHandlers.ofString()).body()).get("access_token").asText();
    }

    @AfterAll
    static void stopKeycloak() throws Exception {
        // Child processes of the script are destroyed too so no server process keeps running, and
        // waitFor blocks until the script process has exited.
        keycloak.descendants().forEach(ProcessHandle::destroy);
        keycloak.destroy();
        keycloak.waitFor();
    }

    @Test
    void byRequesterRoleListsTheGroupsHoldingOneOfTheRequesterRoles() throws Exception {
        HttpResponse<String> response = get("groups/group-api/group/by-requester-role", "Bearer " + token);
        assertEquals(200, response.statusCode());
        // A set comparison ignores the order of the returned array, but duplicates in the response
        // would collapse.
        assertEquals(ALICE_GROUPS, groups(response));
    }

    @Test
    void byRequesterRoleNewListsTheSameGroupsToAnyOrigin() throws Exception {
        HttpResponse<String> response = get("groups/group-api/group/by-requester-role-new", "Bearer " + token);
        assertEquals(200, response.statusCode());
        assertEquals(ALICE_GROUPS, groups(response));
        assertEquals("*", response.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
    }

    @Test
    void refusesRequestsWithoutBearerTokenOrAccountClient() throws Exception {
        // Both a missing header and a valid token under the Basic scheme give 401, so only the
        // Bearer scheme is accepted.
        assertEquals(401, get("groups/group-api/group/by-requester-role", null).statusCode());
        assertEquals(401, get("groups/group-api/group/by-requester-role", "Basic " + token).statusCode());
        // In the no-account realm the request fails with 404 even without a token, and the body
        // doubles as the assertion message.
        HttpResponse<String> noAccount = get("no-account/group-api/group/by-requester-role", null);
        assertEquals(404, noAccount.statusCode());
        assertTrue(noAccount.body().contains("account management not enabled"), noAccount.body());
    }

    /**
     * Readiness means the realm URL answers 200; connection errors while the server boots count as
     * not up.
     */
    private static boolean isUp() throws Exception {
        try {
            return get("groups", null).statusCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static HttpResponse<String> get(String path, String authorization) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        // A null authorization sends the request with no Authorization header at all.
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static Set<Map<String, String>> groups(HttpResponse<String> response) throws IOException {
        // Jackson reads the body as a list of string maps and throws if it is not such an array;
        // the HashSet copy drops the order.
        return new HashSet<>(mapper.readValue(response.body(), new TypeReference<List<Map<String, String>>>() {}));
    }
}
