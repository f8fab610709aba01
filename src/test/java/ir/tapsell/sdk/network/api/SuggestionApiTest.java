/*
 * Checks the SuggestionApi HTTP calls against a local AdServer: the method, body and SDK headers
 * each call sends, and how responses become callback events. It also checks how SdkHeaders derives
 * the bandwidth and cache-capacity headers from the stored caching plan. setUp grants
 * READ_PHONE_STATE and stores the developer key that later appears as a header. Callbacks append
 * text to the shared events list, so the order of start, success and failure is asserted as a
 * list. The assertions right after each call rely on the callbacks having run before the call
 * returns.
 */
package ir.tapsell.sdk.network.api;

import android.Manifest;
import android.app.Application;

import ir.tapsell.sdk.TapsellStorage;
import ir.tapsell.sdk.caching.BandwidthMeter;
import ir.tapsell.sdk.caching.CachingPlanStore;
import ir.tapsell.sdk.network.suggestion.CachingStrategy;
import ir.tapsell.sdk.network.suggestion.SuggestionsResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestionApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TapsellStorage.getInstance().setDeveloperKey(app, "dev-key");
        server = new AdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Records each event as text; a success includes the result's toString, so tests can compare a
     * raw String body or a class-name prefix.
     */
    private <T> ResponseCallback<T> callback() {
        return new ResponseCallback<T>() {
            public void onSuccess(T result) { events.add("success " + result); }
            public void onFailure(int responseCode, Throwable throwable) { events.add("failure " + responseCode); }
            public void onStart() { events.add("start"); }
        };
    }

    @Test
    public void fetchSuggestionsPostsTheRequestWithTheSdkHeadersAndReadsTheSuggestions() throws Exception {
        // The suggestion id is read back through getId().toString(), which must yield the same
        // text.
        server.answer("/v2/suggestions/", 200, "{\"suggestions\":[{\"suggestionId\":\"6f1c5a8e-0000-4000-8000-000000000001\","
                + "\"creative\":{\"ctaType\":2,\"ctaUrl\":\"https://shop.example\"}}]}");
        List<SuggestionsResponse> responses = new ArrayList<>();
        SuggestionApi.fetchSuggestions(app, new ResponseCallback<SuggestionsResponse>() {
            public void onSuccess(SuggestionsResponse result) { responses.add(result); }
            public void onFailure(int responseCode, Throwable throwable) { events.add("failure " + responseCode); }
            public void onStart() { events.add("start"); }
        }, Map.of("zone", "z1"));
        // Only start shows up in events, because this callback sends successes to responses
        // instead.
        assertEquals(List.of("start"), events);
        SuggestionsResponse.CallToActionSuggestion suggestion = responses.get(0).getSuggestions().get(0);
        assertEquals("6f1c5a8e-0000-4000-8000-000000000001", suggestion.getId().toString());
        assertEquals("https://shop.example", suggestion.getCreative().getCtaUrl());

        AdServer.Request request = server.requests().get(0);
        assertEquals("POST", request.method);
        // The params map becomes the JSON POST body, with zone as a field.
        assertEquals("z1", new JSONObject(request.body()).getString("zone"));
        assertEquals("dev-key", request.headers.get("developer-key"));
        assertEquals("video-sdk", request.headers.get("sdk-type"));

        // On a 500, onStart still fires first and onFailure then gets the HTTP status; no success
        // is recorded.
        server.answer("/v2/suggestions/", 500, "{\"error\":\"down\"}");
        SuggestionApi.fetchSuggestions(app, callback(), Map.of());
        assertEquals(List.of("start", "start", "failure 500"), events);
    }

    @Test
    public void fetchCachingStrategySendsItsCountsAsHeaders() {
        // The counts travel as donecount and doingcount headers. A null zone leaves the zoneid
        // header out entirely, and the default "{}" answer counts as success.
        SuggestionApi.fetchCachingStrategy(app, "z1", 2, 3, this.<CachingStrategy>callback());
        SuggestionApi.fetchCachingStrategy(app, null, 0, 1, this.<CachingStrategy>callback());
        // Index 1 is the first call's success, following its start; the prefix check expects the
        // result's toString to begin with its class name.
        assertTrue(events.get(1).startsWith("success " + CachingStrategy.class.getName()));
        AdServer.Request first = server.requests().get(0);
        assertEquals("GET", first.method);
        assertEquals("2", first.headers.get("donecount"));
        assertEquals("3", first.headers.get("doingcount"));
        assertEquals("z1", first.headers.get("zoneid"));
        assertFalse(server.requests().get(1).headers.containsKey("zoneid"));
    }

    @Test
    public void trackDoneGivesTheRawBody() {
        // The tracker answers the plain-text body done, and the String callback receives it
        // unparsed.
        SuggestionApi.trackDone(app, this.<String>callback(), Map.of("suggestionId", "s1"));
        assertEquals(List.of("start", "success done"), events);
    }

    @Test
    public void headersCarryTheMeasuredBandwidthAndTheStoredPlansCacheCapacity() {
        // A request runs before the bandwidth is read, and every later header set must report that
        // same value.
        SuggestionApi.trackDone(app, this.<String>callback(), Map.of());
        long bandwidth = BandwidthMeter.getInstance().getBandwidth();
        // With no caching plan stored yet, the cache capacity header reads 100.
        assertEquals("100", SdkHeaders.buildHeaders(app).get(SdkHeaders.networkCacheCapacityKey));
        // Each row is plan type, plan value and expected capacity, and the header must equal
        // max(10, capacity). Type 0 with 7 gives 100, while type 2 reports its value bounded: 5
        // becomes 10, 250 becomes 100 and 40 stays 40. Type 1 gives value*100/bandwidth, so twice
        // the bandwidth gives 100; with a bandwidth of 1000, a value of 51 gives 5, which is
        // reported as 10.
        long[][] plans = {{0, 7, 100}, {2, 5, 10}, {2, 250, 100}, {2, 40, 40}, {1, bandwidth * 2, 100}, {1, bandwidth / 20 + 1, (bandwidth / 20 + 1) * 100 / bandwidth}};
        for (long[] plan : plans) {
            CachingPlanStore.setCachingPlan(app, (int) plan[0], plan[1]);
            Map<String, String> headers = SdkHeaders.buildHeaders(app);
            assertEquals(String.valueOf(Math.max(10, plan[2])), headers.get(SdkHeaders.networkCacheCapacityKey));
            assertEquals(String.valueOf(bandwidth), headers.get(SdkHeaders.networkBandwidthKey));
        }
        Map<String, String> headers = SdkHeaders.buildHeaders(app);
        assertEquals("dev-key", headers.get(SdkHeaders.developerKeyName));
        assertEquals(app.getPackageName(), headers.get(SdkHeaders.appPackageNameKey));
        // No access token is stored in these tests, so the authorization header is absent.
        assertFalse(headers.containsKey(SdkHeaders.authorizationKey));
    }
}
