/*
 * Tests MagnetRewardAd, the rewarded ad, against a local AdServer. Loading fetches an impression
 * and saves its video file in the SDK's files folder; show starts MagnetInterstitialActivity;
 * playing to the end sends a conversion and reports the reward. setUp calls
 * MagnetSDKTest.freshProcess, clears the static instance and waits for the SDK to have an app UID
 * before creating the ad. Load and reward outcomes are recorded as strings in events, server
 * answers are overridden per path and query with answer, and requests are inspected through
 * requests().
 */
package ir.priraro.sdk;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

import static ir.priraro.sdk.MagnetSDKTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagnetRewardAdTest {
    /**
     * An error body in the server's format. Fail callbacks carry its code and message, for example
     * 400 "zone is not active".
     */
    private static final String REFUSED = "{\"errors\":[{\"code\":400,\"message\":\"zone is not active\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final MagnetRewardListener rewards = new MagnetRewardListener() {
        public void onRewardSuccessful(String token, String transactionCode) { events.add("reward " + token + " " + transactionCode); }
        public void onRewardFail(int code, String message) { events.add("reward failed " + code + " " + message); }
    };
    private AdServer server;
    private MagnetRewardAd ad;

    @Before
    public void setUp() throws Exception {
        MagnetSDKTest.freshProcess();
        // The private static instance field is set to null by reflection, so state from an earlier
        // test's ad is not carried into this one.
        Field instance = MagnetRewardAd.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new AdServer();
        MagnetSDK.initialize(app);
        // initialize completes in the background. The app UID stays empty until then, and the
        // impression query includes it.
        waitFor(() -> !SdkUtils.getAppUid(app).isEmpty());
        ad = MagnetRewardAd.create(app);
        ad.setAdLoadListener(new MagnetAdLoadListener() {
            public void onReceive() { events.add("receive"); }
            public void onPreload(int status, String message) { events.add("preload " + status + " " + message); }
            public void onFail(int error, String message) { events.add("fail " + error + " " + message); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long impressionRequests() {
        return server.requests().stream().filter(r -> r.path.equals("/v2/android/impression")).count();
    }

    @Test
    public void loadGetsTheVideoOnTheDeviceAndASecondLoadMeanwhileIsIgnored() throws Exception {
        // Test mode travels as testMode=true in the query. The second load made during the first
        // yields neither another request nor a second receive.
        MagnetSDK.getSettings().setTestMode(true);
        ad.load("zone-1");
        ad.load("zone-1");
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("receive"), events);
        assertEquals(1, impressionRequests());
        String query = server.requests().stream().filter(r -> r.path.equals("/v2/android/impression")).findFirst().get().query;
        assertTrue(query, query.contains("zoneId=zone-1") && query.contains("appUid=" + SdkUtils.getAppUid(app)) && query.contains("targetRestriction=Both")
                && query.contains("testMode=true"));
        // The downloaded media file is stored in getFilesFolder under its FileId.
        assertTrue(new File(SdkUtils.getFilesFolder(app), ad.impression.getContent("zone-1").getMediaFile().FileId).isFile());
    }

    @Test
    public void aRefusedZoneOrABadImpressionFailsWithTheServersError() throws Exception {
        // Answers are keyed by path plus query, so each zoneId gets its own. closed answers 400
        // with REFUSED; broken answers 200 with no contents, which fails as -1 "unexpected error
        // happened".
        server.answer("/v2/android/impression?zoneId=closed", 400, REFUSED);
        server.answer("/v2/android/impression?zoneId=broken", 200, "{\"impressionId\":\"i1\"}");
        ad.setRewardListener(rewards);
        ad.load("closed");
        waitFor(() -> events.size() == 1);
        ad.load("broken");
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("fail 400 zone is not active", "fail -1 unexpected error happened"), events);
    }

    @Test
    public void manualLoadingPreloadsFirstAndFetchesOnRetrieve() throws Exception {
        // With manual loading, load only reports preload with status 1 and "video". retrieveData
        // then fetches the ad and reports receive.
        ad.enableManualLoading();
        ad.load("zone-1");
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("preload 1 video"), events);
        ad.retrieveData();
        waitFor(() -> events.size() == 2);
        assertEquals("receive", events.get(1));
    }

    /** Loads, shows, and plays Android's part: opens the screen and plays the video to its end. */
    private MagnetInterstitialActivity watch() throws Exception {
        // Sound is turned off before the show, so the prepared player is muted even though the
        // test set its volume to 1.
        MagnetSDK.getSettings().setSound(false);
        ad.load("zone-1");
        waitFor(() -> events.contains("receive"));
        ad.show(rewards);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MagnetInterstitialActivity screen = Robolectric.buildActivity(MagnetInterstitialActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        VideoAdView video = (VideoAdView) layout.getChildAt(0);
        View close = layout.getChildAt(1);
        String path = new File(SdkUtils.getFilesFolder(app), ad.impression.getContent("zone-1").getMediaFile().FileId).getPath();
        assertEquals(path, shadowOf(video.videoView).getVideoURIString());
        assertEquals(1, ((ViewSwitcher) video.getChildAt(2)).getDisplayedChild());

        // ShadowMediaPlayer needs media info for the path before setDataSource and prepare: 20000
        // ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.setVolume(1, 1);
        // The test hands the prepared player to the VideoView's own listener, as the platform
        // would.
        shadowOf(video.videoView).getOnPreparedListener().onPrepared(player);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(View.GONE, close.getVisibility());
        // After 5.5 s of the 20 s video the close button has appeared, and the counter shows 14.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("14", video.progressView.text);
        // Idling 15 s more takes playback past its 20 s length, so completion and the reward
        // follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        return screen;
    }

    @Test
    public void showPlaysTheVideoAndItsEndEarnsTheReward() throws Exception {
        // The confirm banner URL is set and its cached file deleted; delete returning true shows
        // the file existed. After the reward, the screen then loads that URL in a BannerWebView at
        // child 1.
        AdConfig.confirmBannerPortraitUrl = "https://api.adserver.example/static/banner-confirm-portrait.png";
        assertTrue(new File(SdkUtils.getStorageDir(app), "bannerConfirmPortrait").delete());
        MagnetInterstitialActivity screen = watch();
        waitFor(() -> events.size() == 2);
        // The reward token has the 36-character shape of a UUID, and the transaction code is all
        // digits.
        assertTrue(events.get(1), events.get(1).matches("reward [0-9a-f-]{36} \\d+"));
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf((BannerWebView) layout.getChildAt(1)).getLastLoadDataWithBaseURL().data.contains(AdConfig.confirmBannerPortraitUrl));
        ScalableVideoView video = ((VideoAdView) layout.getChildAt(0)).videoView;
        // Each click on the video toggles between pause and play.
        video.performClick();
        assertFalse(video.isPlaying());
        video.performClick();
        assertTrue(video.isPlaying());

        // An Html interstitial with closeDelay 2000 and nativeCloseDelay 3000. Its close view is
        // hidden at first, and after 3000 ms back finishes the page.
        server.answer("/v2/android/impression?zoneId=page", 200, "{\"impressionId\":\"i2\",\"contents\":[{\"zoneId\":\"page\",\"stepType\":\"Interstitial\","
                + "\"format\":\"Html\",\"closeDelay\":2000,\"nativeCloseDelay\":3000,\"mediaFile\":{\"FileUrl\":\"https://shop.example/ad.html\"}}]}");
        ad.load("page");
        waitFor(() -> events.size() == 3);
        ad.show(rewards);
        MagnetInterstitialActivity page = Robolectric.buildActivity(MagnetInterstitialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View close = ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aScreenClosedBeforeItsVideoIsReadyNeverStartsIt() throws Exception {
        ad.load("zone-1");
        waitFor(() -> events.contains("receive"));
        ad.show(rewards);
        // The prepared listener is taken before the screen is destroyed and called after it, so a
        // video that becomes ready late must not start.
        ActivityController<MagnetInterstitialActivity> screen = Robolectric.buildActivity(MagnetInterstitialActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        ScalableVideoView video = ((VideoAdView) layout.getChildAt(0)).videoView;
        MediaPlayer.OnPreparedListener prepared = shadowOf(video).getOnPreparedListener();
        screen.pause().stop().destroy();
        prepared.onPrepared(new MediaPlayer());
        assertFalse(video.isPlaying());
    }

    @Test
    public void aConversionTheServerRefusesFailsTheReward() throws Exception {
        // When the server refuses the conversion, the reward fails with the server's code and
        // message.
        server.answer("/v2/android/conversion", 400, REFUSED);
        watch();
        waitFor(() -> events.size() == 2);
        assertEquals("reward failed 400 zone is not active", events.get(1));
    }
}
