package ir.tapsell.sdk.network.queue;

import android.Manifest;
import android.app.Application;

import ir.tapsell.sdk.TapsellStorage;
import ir.tapsell.sdk.network.api.HttpMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueueTaskTest {
    private static final String SERVER = "https://api.adserver.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TapsellStorage.getInstance().setDeveloperKey(app, "dev-key");
        RequestQueue.requests = null;
        server = new AdServer();
        server.answer("/v2/suggestions/s1/status/", 200, "{}");
        server.answer("/v2/suggestions/s2/status/", 500, "{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static QueuedRequest request(int type, String url) {
        // The body mixes a Boolean and a Long, so the reload check shows both types survive
        // persistence.
        return new QueuedRequest(type, url, Map.of("x-request", url), Map.of("done", true, "tapsellRequestId", 31L), HttpMethod.POST_JSON);
    }

    private List<String> paths() {
        return server.requests().stream().map(r -> r.path).collect(Collectors.toList());
    }

    @Test
    public void successFiveHundredAndNoResponseDropARequestAnythingElseKeepsItPersisted() throws Exception {
        RequestQueue queue = RequestQueue.getInstance(app);
        queue.add(app, request(0, SERVER + "/v2/suggestions/unknown/status/"));
        queue.add(app, request(1, SERVER + "/v2/suggestions/s1/status/"));
        queue.add(app, request(0, SERVER + "/v2/suggestions/s2/status/"));
        // Nothing listens on port 1 of localhost, which gives the no-response case.
        queue.add(app, request(0, "https://127.0.0.1:1/v2/suggestions/s3/status/"));
        // get() blocks until the whole run ends, so the recorded paths are complete when read.
        QueueRunner.run(app).get();
        // Requests reach the server in reverse order of adding; the unreachable s3, added last,
        // never appears.
        assertEquals(List.of("/v2/suggestions/s2/status/", "/v2/suggestions/s1/status/", "/v2/suggestions/unknown/status/"), paths());

        // Reloading from storage leaves only the 404 request, with its URL and body, including 31L
        // as a Long, intact.
        RequestQueue.requests = null;
        RequestQueue.getInstance(app);
        assertEquals(1, RequestQueue.requests.size());
        assertEquals(SERVER + "/v2/suggestions/unknown/status/", RequestQueue.requests.get(0).getUrl());
        assertEquals(Map.of("done", true, "tapsellRequestId", 31L), RequestQueue.requests.get(0).getBody());
    }

    @Test
    public void aRequestThatKeepsBeingRefusedLetsTheOthersThrough() throws Exception {
        RequestQueue queue = RequestQueue.getInstance(app);
        queue.add(app, request(0, SERVER + "/v2/suggestions/s1/status/"));
        queue.add(app, request(0, SERVER + "/v2/suggestions/unknown/status/"));
        QueueRunner.run(app).get();
        QueueRunner.run(app).get();
        // s1 succeeds in the first run and is gone, while the 404 request is tried again in the
        // second run.
        assertEquals(List.of("/v2/suggestions/unknown/status/", "/v2/suggestions/s1/status/", "/v2/suggestions/unknown/status/"), paths());
        assertEquals(1, RequestQueue.requests.size());
    }

    @Test
    public void aRequestRefusedForAStaleTokenIsSentAgainWithoutIt() throws Exception {
        // The token is written straight into the tapsell_storage preferences, so the first send
        // carries "bearer stale", which AdServer refuses with 401 for any authorization header.
        app.getSharedPreferences("tapsell_storage", 0).edit().putString("access_token", "stale").commit();
        RequestQueue.getInstance(app).add(app, request(0, SERVER + "/v2/suggestions/s1/status/"));
        QueueRunner.run(app).get();
        assertEquals("bearer stale", server.requests().get(0).headers.get("authorization"));
        // After the 401, the token is cleared and the same request is resent without it; that send
        // succeeds and empties the queue.
        assertFalse(server.requests().get(1).headers.containsKey("authorization"));
        assertNull(TapsellStorage.getInstance().getAccessToken(app));
        assertEquals(0, RequestQueue.requests.size());
    }
}
