/*
 * Tests the full-screen and video paths of the plug-in. FenteNorActivity shows a fullscreen ad;
 * when started with isVast, it fetches the video ad and hands its VAST tag to VASTActivity.
 * Robolectric does not launch the activities the code starts, so startedActivity takes the next
 * started intent, checks its target and builds that activity from it. setUp registers one
 * fullscreen ad and one video ad for app-1 on the local AdsNationServer, and messages to Unity are
 * read through UnityMessages.
 */
package com.fentenor.nationLib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.fentenor.nationLib.controller.DataController;
import com.fentenor.nationLib.vasttool.vast.VASTActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdsNationServer;

import static com.fentenor.nationLib.UnityMessages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FenteNorActivityTest {
    /**
     * One inline linear ad with a single mp4 media file and a click-through address.
     * VASTPlayerTest reuses it and changes the MIME type to make it unplayable.
     */
    public static final String VAST = "<VAST version='3.0'><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
            + "<MediaFile type='video/mp4'><![CDATA[http://127.0.0.1/video.mp4]]></MediaFile></MediaFiles>"
            + "<VideoClicks><ClickThrough>http://127.0.0.1/landing</ClickThrough></VideoClicks>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    private AdsNationServer server;
    private UnityMessages unity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AdsNationServer();
        DataController.SERVER_URL = server.url();
        unity = new UnityMessages();
        app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(new FrameLayout(host));
        AdsNationRunner.init(host, "app-1");
        server.register("app-1", "fullscreen", new JSONObject().put("Type", "fullscreen").put("ActionId", 3)
                .put("ClickAddress", "http://127.0.0.1/landing").put("ImageUrlBanner", "http://127.0.0.1/full.png")
                .put("Copyright", "http://127.0.0.1/c.png").put("CopyrightLanding", "http://127.0.0.1/about"));
        server.register("app-1", "video", new JSONObject().put("Type", "video").put("AdTag", VAST)
                .put("Copyright", "http://127.0.0.1/c.png").put("CopyrightLanding", "http://127.0.0.1/about"));
    }

    @After
    public void tearDown() {
        unity.close();
        server.stop();
    }

    /** Plays Android's part: starts the activity that the plug-in asked for. */
    private <T extends Activity> T startedActivity(Class<T> type) {
        // The start can follow a background answer, so the method waits until an intent is
        // recorded before taking it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ViewGroup screen(Activity activity) {
        // Returns the activity's own root layout, which is the only child of android.R.id.content.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void fullscreenShowsTheAdWithItsBadgeAndATouchRunsTheAction() {
        AdsNationRunner.StartFullscreenAdsNation();
        FenteNorActivity activity = startedActivity(FenteNorActivity.class);
        // On the fullscreen screen, child 0 is the ad group, holding the image WebView and then
        // the badge WebView, and child 1 is the cross.
        ViewGroup ad = (ViewGroup) screen(activity).getChildAt(0);
        WebView image = (WebView) ad.getChildAt(0);
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("http://127.0.0.1/full.png"));
        assertTrue(shadowOf((WebView) ad.getChildAt(1)).getLastLoadDataWithBaseURL().data.contains("http://127.0.0.1/c.png"));

        ad.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(unity.has("adsNation.onFullscreenCallback(true)"));
        assertEquals("http://127.0.0.1/about", shadowOf(app).getNextStartedActivity().getDataString());

        // Touching the image reports true and opens ClickAddress.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(unity.has("adsNation.onFullscreenCallback(true)"));
        assertEquals("http://127.0.0.1/landing", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void fullscreenCrossAndBackReportFalseAndClose() {
        AdsNationRunner.StartFullscreenAdsNation();
        FenteNorActivity activity = startedActivity(FenteNorActivity.class);
        // The cross finishes the activity and sends exactly one onFullscreenCallback(false).
        screen(activity).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, unity.all().stream().filter("adsNation.onFullscreenCallback(false)"::equals).count());

        // A second activity is built directly from an intent carrying a minimal result JSON, to
        // test the back key alone. Its false is the second one, so each close path reports once.
        Intent intent = new Intent(app, FenteNorActivity.class).putExtra("result", "{\"Type\":\"fullscreen\"}");
        FenteNorActivity second = Robolectric.buildActivity(FenteNorActivity.class, intent).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(2, unity.all().stream().filter("adsNation.onFullscreenCallback(false)"::equals).count());
    }

    @Test
    public void videoAdIsHandedToThePlayerWhoseScreenPlaysIt() {
        AdsNationRunner.StartVideoAdsNation();
        // FenteNorActivity is started first to load the ad. It then starts VASTActivity and
        // finishes itself.
        FenteNorActivity loading = startedActivity(FenteNorActivity.class);
        VASTActivity player = startedActivity(VASTActivity.class);
        assertTrue(loading.isFinishing());
        VideoView video = (VideoView) screen(player).getChildAt(0);
        // The VideoView gets the media file URL taken from the VAST and starts playing.
        assertEquals("http://127.0.0.1/video.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void backWhileTheVideoLoadsReportsZeroAndAnAnswerThatIsNoJsonMinusOne() {
        // With only isVast set, pressing back while the ad is still loading reports
        // onVideoCallback(0).
        Intent intent = new Intent(app, FenteNorActivity.class).putExtra("isVast", true);
        Robolectric.buildActivity(FenteNorActivity.class, intent).setup().get().onBackPressed();
        assertTrue(unity.has("adsNation.onVideoCallback(0)"));

        // With the server unreachable, the fetch fails; the activity reports -1 and finishes,
        // which the test waits for.
        DataController.SERVER_URL = "http://127.0.0.1:1/";
        FenteNorActivity activity = Robolectric.buildActivity(FenteNorActivity.class, intent).setup().get();
        waitFor(() -> unity.has("adsNation.onVideoCallback(-1)"));
        assertTrue(activity.isFinishing());
    }
}
