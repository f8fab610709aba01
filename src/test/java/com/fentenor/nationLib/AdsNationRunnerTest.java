/*
 * Drives the AdsNationRunner ad plug-in under Robolectric against a local AdsNationServer. It
 * checks the views the plug-in adds to a host activity's content, the activities and services it
 * starts and stops, and the messages it sends to Unity as captured by UnityMessages. Each test
 * registers an ad for an app id and placement with register before the call that fetches it.
 * Answers to the plug-in's requests come back through the main looper, so tests poll with waitFor
 * instead of asserting right after a start call. tearDown restores System.out and stops the
 * server.
 */
package com.fentenor.nationLib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenor.nationLib.controller.DataController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AdsNationServer;

import static com.fentenor.nationLib.UnityMessages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsNationRunnerTest {
    private AdsNationServer server;
    private UnityMessages unity;
    private Activity host;
    private FrameLayout gameView;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AdsNationServer();
        // SERVER_URL is static, so it is set again before every test; that is what undoes tests
        // that point it at an unreachable port.
        DataController.SERVER_URL = server.url();
        unity = new UnityMessages();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        gameView = new FrameLayout(host);
        host.setContentView(gameView);
        // developerMode is static as well; only developerModeShowsTheServersMessageOfAFailedAd
        // turns it on, so it is switched off here.
        AdsNationRunner.developerMode = false;
        // init sends the first onInitialCallback(true), which
        // initReportsAndTheFirstServiceStartReportsAgain reads as message 0. That is why the
        // UnityMessages capture is created before this call.
        AdsNationRunner.init(host, "app-1");
    }

    @After
    public void tearDown() {
        unity.close();
        server.stop();
    }

    /**
     * Builds one ad answer in the shape the server returns. Tests override fields with put, for
     * example ad("text", 2) with an empty ClickAddress and an e-mail ActionValue. In these tests,
     * ActionId 2 makes a touch send mail to ActionValue and ActionId 4 makes it open ClickAddress.
     */
    private JSONObject ad(String type, int actionId) throws Exception {
        return new JSONObject().put("Type", type).put("ActionId", actionId)
                .put("ClickAddress", server.url() + "Click/" + type).put("ActionValue", "market://details?id=game")
                .put("ImageUrlBanner", "http://127.0.0.1/banner.png").put("Copyright", "http://127.0.0.1/c.png")
                .put("CopyrightLanding", "http://127.0.0.1/about").put("MainText", "Main").put("ExplainText", "Explain")
                .put("BgColor", "blue").put("AdTag", "<div id='tag'>tag</div>").put("Pixel", "");
    }

    /**
     * A lone ACTION_DOWN with no matching UP is enough for the plug-in's touch handlers, because
     * the tests check their effects right after it.
     */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * mode is a RelativeLayout rule such as ALIGN_PARENT_BOTTOM, and the banner's layout params
     * carry it. The plug-in adds one container to gameView, and the banner is that container's
     * first child.
     */
    private RelativeLayout showBanner(int mode, boolean isCross) {
        AdsNationRunner.StartBannerAdsNation(mode, isCross);
        waitFor(() -> gameView.getChildCount() == 1);
        return (RelativeLayout) ((ViewGroup) gameView.getChildAt(0)).getChildAt(0);
    }

    /**
     * Nothing renders under Robolectric, so the WebView's content is read as the HTML last passed
     * to loadDataWithBaseURL.
     */
    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void initReportsAndTheFirstServiceStartReportsAgain() {
        assertEquals("adsNation.onInitialCallback(true)", unity.all().get(0));
        // Clearing the static instance makes the service start behave as a first start. Its
        // onStartCommand then reports init again, which gives a count of two.
        AdsNationRunner.instance = null;
        Robolectric.buildService(AdsNationRunner.class, new Intent(host, AdsNationRunner.class)).create().startCommand(0, 1);
        assertEquals(2, unity.all().stream().filter("adsNation.onInitialCallback(true)"::equals).count());
    }

    @Test
    public void developerModeShowsTheServersMessageOfAFailedAd() {
        // DeveloperMode reports its new state through onExceptionCallback, with the double space
        // exactly as the plug-in sends it.
        AdsNationRunner.DeveloperMode(true);
        assertTrue(unity.has("adsNation.onExceptionCallback(DeveloperMode is  ==> true)"));
        AdsNationRunner.StartBannerAdsNation(RelativeLayout.ALIGN_PARENT_BOTTOM, true);
        // No ad is registered for app-1, so the server answers with its error text. Developer mode
        // shows that text as a toast, and no banner is added.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("app app-1 is not registered", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gameView.getChildCount());
    }

    @Test
    public void textBannerShowsAndItsEmailActionOpensAChooser() throws Exception {
        // With an empty ClickAddress and ActionId 2, a touch opens a chooser that wraps an e-mail
        // intent addressed to ActionValue.
        server.register("app-1", "banner", ad("text", 2).put("ClickAddress", "").put("ActionValue", "ads@example.com"));
        RelativeLayout banner = showBanner(RelativeLayout.ALIGN_PARENT_BOTTOM, false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals("Main", ((TextView) banner.findViewById(R.id.mainText)).getText().toString());
        // The touch goes to the image view, not to the banner layout, and it reports
        // onBannerCallback(true) before the chooser starts.
        touch(banner.findViewById(R.id.image));
        assertTrue(unity.has("adsNation.onBannerCallback(true)"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ads@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void imageBannerWithCrossReportsTheClickRunsItsActionAndCloses() throws Exception {
        server.register("app-1", "banner", ad("ad", 4));
        RelativeLayout banner = showBanner(RelativeLayout.ALIGN_PARENT_TOP, true);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        WebView image = (WebView) banner.getChildAt(0);
        assertTrue(loaded(image).contains("http://127.0.0.1/banner.png"));
        ImageView cross = (ImageView) banner.getChildAt(2);
        assertEquals(View.VISIBLE, cross.getVisibility());

        touch(banner.getChildAt(1));
        assertFalse(unity.has("adsNation.onBannerCallback(true)"));
        assertEquals("http://127.0.0.1/about", shadowOf(app).getNextStartedActivity().getDataString());
        touch(image);
        assertTrue(unity.has("adsNation.onBannerCallback(true)"));
        assertEquals(server.url() + "Click/ad", shadowOf(app).getNextStartedActivity().getData().toString());
        // The click is reported to the server by a background request, so the test waits for the
        // server's click count instead of asserting it.
        waitFor(() -> server.clicks() == 1);

        // The cross sends onBannerCallback(false), removes the container and stops the
        // AdsNationRunner service.
        cross.performClick();
        assertTrue(unity.has("adsNation.onBannerCallback(false)"));
        assertEquals(0, gameView.getChildCount());
        assertEquals(AdsNationRunner.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void adTagBannerRunsTheTagAndHidesTheCrossWhenNotAsked() throws Exception {
        server.register("app-1", "banner", ad("adtag", 3));
        RelativeLayout banner = showBanner(RelativeLayout.CENTER_VERTICAL, false);
        // An adtag banner loads the AdTag HTML as it is. Here child 1 is the cross, hidden because
        // isCross was false, and child 2 is the badge, which is the reverse of the image banner's
        // order.
        assertEquals("<div id='tag'>tag</div>", loaded((WebView) banner.getChildAt(0)));
        assertEquals(View.GONE, banner.getChildAt(1).getVisibility());
        banner.getChildAt(2).performClick();
        assertEquals("http://127.0.0.1/about", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void fullscreenAnswerToABannerRequestOpensTheFullscreenScreen() throws Exception {
        server.register("app-1", "banner", ad("fullscreen", 3));
        AdsNationRunner.StartBannerAdsNation(RelativeLayout.ALIGN_PARENT_BOTTOM, true);
        // A fullscreen answer to a banner request adds no view. It starts FenteNorActivity and
        // passes the server's JSON in the "result" extra.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FenteNorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("result").contains("\"Type\":\"fullscreen\""));
    }

    @Test
    public void unreachableServerReportsMinusOneAndNoBanner() {
        // Port 1 refuses the connection, so the request fails without any answer.
        DataController.SERVER_URL = "http://127.0.0.1:1/";
        AdsNationRunner.StartBannerAdsNation(RelativeLayout.ALIGN_PARENT_BOTTOM, true);
        waitFor(() -> unity.has("adsNation.onBannerCallback(false)"));
        // A failed request sends onExceptionCallback(-1) in addition to onBannerCallback(false).
        assertTrue(unity.has("adsNation.onExceptionCallback(-1)"));
        assertEquals(0, gameView.getChildCount());
    }

    @Test
    public void closeBannerAdsRemovesTheShownBannerAndStopsTheService() throws Exception {
        server.register("app-1", "banner", ad("ad", 4));
        showBanner(RelativeLayout.ALIGN_PARENT_BOTTOM, false);
        // CloseBannerAds removes the banner at once. Unlike the cross, it sends no
        // onBannerCallback(false).
        AdsNationRunner.CloseBannerAds();
        assertEquals(0, gameView.getChildCount());
        assertEquals(AdsNationRunner.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(unity.has("adsNation.onBannerCallback(false)"));
    }

    @Test
    public void checkVideoAvailabilityAnswersWhetherTheServerHasAVideo() throws Exception {
        // At first the server has no video for app-1, so the answer is false. After register, the
        // same call answers true, which shows that the first answer is not reused.
        AdsNationRunner.CheckVideoAvailability();
        waitFor(() -> unity.has("adsNation.onVideoAvailableCallback(false)"));
        server.register("app-1", "video", ad("video", 3));
        AdsNationRunner.CheckVideoAvailability();
        waitFor(() -> unity.has("adsNation.onVideoAvailableCallback(true)"));
    }
}
