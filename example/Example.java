/*
 * Drives four plug-in libraries end to end inside one Robolectric test and prints what each one
 * shows or reports. run calls the ad plug-in, the billing bridge, the network layer and the
 * rewarded-video SDK in that order. Each part starts its own server object and stops it at the
 * end, so the parts share only the application and the intents recorded on its shadow. Robolectric
 * starts nothing on its own, so the helpers act as Android. startRequestedService and
 * startRequestedActivity build what the libraries asked for, runIabActivity completes a store
 * screen round trip, and waitFor drains the main looper until a condition holds or time runs out.
 */
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentenor.nationLib.AdsNationRunner;
import com.fentenor.nationLib.controller.DataController;
import com.ixreto.bazaar.iab.ServiceBillingBazaar;
import com.ixreto.bazaar.iab.util.IabHelper;

import ir.tapsell.sdk.TapsellStorage;
import ir.tapsell.sdk.network.api.HttpMethod;
import ir.tapsell.sdk.network.api.ResponseCallback;
import ir.tapsell.sdk.network.api.SdkHeaders;
import ir.tapsell.sdk.network.api.SuggestionApi;
import ir.tapsell.sdk.network.queue.QueueRunner;
import ir.tapsell.sdk.network.queue.QueuedRequest;
import ir.tapsell.sdk.network.queue.RequestQueue;
import ir.tapsell.sdk.utils.GsonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import ir.priraro.sdk.MagnetExample;
import standin.AdServer;
import standin.AdsNationServer;
import standin.BazaarBillingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, under Robolectric: what a game (through Unity) and Android do with the plug-in.
 * Unity's messages are printed by the UnityPlayer stand-in; this prints what is on screen.
 * Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The one Robolectric application of the test. Its shadow records every activity and service
     * the libraries ask to start, and the helpers below read those intents back from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Each call runs to completion, and stops its own server, before the next one begins.
        adPlugin();
        billingBridge();
        networkLayer();
        rewardedVideo();
    }

    /**
     * The two MagnetExample steps run while an AdServer answers the SDK's requests. The server is
     * stopped afterwards so the next part starts without it.
     */
    private void rewardedVideo() throws Exception {
        System.out.println("== rewarded video SDK (ir.priraro.sdk), on the ad server stand-in");
        AdServer server = new AdServer();
        MagnetExample.initializeAndSettings(app);
        MagnetExample.loadAndShow(app);
        server.stop();
    }

    /**
     * Builds a callback that prints each event of one network call, prefixed with the call's name.
     * A successful result is serialised to JSON with the Gson instance from GsonHelper.
     */
    private static <T> ResponseCallback<T> printing(String call) {
        return new ResponseCallback<T>() {
            public void onStart() { System.out.println(call + ": onStart"); }
            public void onSuccess(T result) { System.out.println(call + ": onSuccess " + GsonHelper.getCustomGson().toJson(result)); }
            public void onFailure(int responseCode, Throwable throwable) { System.out.println(call + ": onFailure " + responseCode + " " + throwable); }
        };
    }

    /**
     * Registers canned answers first, so that the fetch and the status report find a response. It
     * then makes each API call once, queues one status report, drains the queue and prints what is
     * left.
     */
    private void networkLayer() throws Exception {
        System.out.println("== ad network layer (ir.tapsell.sdk.network), on the ad server stand-in");
        AdServer server = new AdServer();
        // The suggestionId returned here is the same id that trackDone and the queued request
        // below use in their paths.
        server.answer("/v2/suggestions/", 200, "{\"suggestions\":[{\"suggestionId\":\"6f1c5a8e-0000-4000-8000-000000000001\","
                + "\"creative\":{\"ctaType\":2,\"ctaUrl\":\"https://shop.example\"}}]}");
        server.answer("/v2/suggestions/6f1c5a8e-0000-4000-8000-000000000001/status/", 200, "{}");
        // The permission and the developer key are put in place before the first API call, so
        // every call below finds them already set.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TapsellStorage.getInstance().setDeveloperKey(app, "demo-developer-key");
        SuggestionApi.fetchSuggestions(app, printing("fetchSuggestions"), Collections.singletonMap("zoneId", "demo-zone"));
        SuggestionApi.fetchCachingStrategy(app, "demo-zone", 1, 2, printing("fetchCachingStrategy"));
        SuggestionApi.trackDone(app, printing("trackDone"), Collections.singletonMap("suggestionId", "6f1c5a8e-0000-4000-8000-000000000001"));
        // Queued rather than sent directly: it is a POST_JSON request with null in its third
        // argument and a single "status" field in its body.
        RequestQueue.getInstance(app).add(app, new QueuedRequest(1, "https://api.adserver.example/v2/suggestions/6f1c5a8e-0000-4000-8000-000000000001/status/",
                null, Collections.singletonMap("status", "shown"), HttpMethod.POST_JSON));
        // get() blocks until the queue run has finished, so the size printed next reflects its
        // outcome.
        QueueRunner.run(app).get();
        System.out.println("queued requests left: " + RequestQueue.getInstance(app).size());
        // Copied into a TreeMap so the headers print sorted by name and the output stays the same
        // between runs.
        System.out.println("SDK headers: " + new TreeMap<>(SdkHeaders.buildHeaders(app)));
        server.stop();
    }

    /**
     * Walks the ad plug-in through its banner, fullscreen and video formats. Each format's answer
     * is registered on an AdsNationServer whose address replaces the plug-in's SERVER_URL.
     */
    private void adPlugin() throws Exception {
        System.out.println("== ad plug-in (com.fentenor.nationLib)");
        AdsNationServer server = new AdsNationServer();
        // Set before init and before any registration, so every request the plug-in makes goes to
        // this server.
        DataController.SERVER_URL = server.url();
        // A minimal linear VAST document. It holds one mp4 MediaFile, which VASTPlayer accepts as
        // playable, served from this same server, and one ClickThrough address.
        String vast = "<VAST version='3.0'><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type='video/mp4'>" + server.url() + "media/ad.mp4</MediaFile></MediaFiles>"
                + "<VideoClicks><ClickThrough>https://shop.example/video</ClickThrough></VideoClicks>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        // Each registration gives the server its answer for one app id and placement. The banner's
        // ClickAddress points back at the server, so a click report can be counted by clicks().
        server.register("demo-app", "banner", new JSONObject().put("Type", "ad").put("ActionId", 4)
                .put("ClickAddress", server.url() + "Click/1").put("ImageUrlBanner", "https://shop.example/banner.png")
                .put("Copyright", "https://shop.example/badge.png").put("CopyrightLanding", "https://shop.example/about"));
        server.register("demo-app", "fullscreen", new JSONObject().put("Type", "fullscreen").put("ActionId", 3)
                .put("ClickAddress", "https://shop.example/sale").put("ImageUrlBanner", "https://shop.example/full.png")
                .put("Copyright", "https://shop.example/badge.png").put("CopyrightLanding", "https://shop.example/about"));
        // The video placement carries the VAST XML as its AdTag instead of an image and a click
        // address.
        server.register("demo-app", "video", new JSONObject().put("Type", "video").put("AdTag", vast)
                .put("Copyright", "https://shop.example/badge.png").put("CopyrightLanding", "https://shop.example/about"));

        // Unity's activity, with its content view
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in attaches its banner to this content view, so the children of this view are
        // what the game screen shows.
        FrameLayout gameView = new FrameLayout(game);
        game.setContentView(gameView);

        AdsNationRunner.init(game, "demo-app");
        AdsNationRunner.DeveloperMode(true);
        // Any service the plug-in asked for by now is built and started by hand. A waitFor whose
        // condition never holds then serves as a 1.5 s pause that keeps the main looper running.
        AdsNationRunner.CheckVideoAvailability();
        startRequestedService();
        waitFor(() -> false, 1500);

        AdsNationRunner.StartBannerAdsNation(RelativeLayout.ALIGN_PARENT_BOTTOM, true);
        // Polls for up to 10 s until the plug-in has added its banner to the game view.
        waitFor(() -> gameView.getChildCount() > 0, 10000);
        System.out.println("screen of the game:");
        print(gameView, "  ");
        // The banner sits three levels down: it is the first child of the first child of the game
        // view's first child.
        View banner = ((ViewGroup) ((ViewGroup) gameView.getChildAt(0)).getChildAt(0)).getChildAt(0);
        System.out.println("the player touches the banner");
        touch(banner);
        // The touch makes the plug-in start an activity. Its data string is the address Android
        // would open.
        System.out.println("Android is asked to open: " + shadowOf(app).getNextStartedActivity().getDataString());
        // The click report reaches the server asynchronously, so this waits until the server has
        // counted at least one.
        waitFor(() -> server.clicks() > 0, 10000);
        System.out.println("click reports the server counted: " + server.clicks());
        AdsNationRunner.CloseBannerAds();
        System.out.println("after CloseBannerAds the game view holds " + gameView.getChildCount() + " banner(s)");

        AdsNationRunner.StartFullscreenAdsNation();
        // startRequestedActivity first builds any service the plug-in asked for, then the activity
        // it requested.
        Activity fullscreen = startRequestedActivity();
        System.out.println("fullscreen screen:");
        print(fullscreen.findViewById(android.R.id.content), "  ");
        // Back closes the fullscreen screen before the video format starts.
        fullscreen.onBackPressed();

        AdsNationRunner.StartVideoAdsNation();
        // For video two activities start in turn. The first is only built, and the second is the
        // player screen that gets printed.
        startRequestedActivity();
        Activity player = startRequestedActivity();
        System.out.println("video player screen:");
        print(player.findViewById(android.R.id.content), "  ");
        player.onBackPressed();
        server.stop();
    }

    /**
     * Registers the store's billing service so IabHelper can find it and bind to it. It then runs
     * a purchase, a purchase-and-consume and an ownership check through ServiceBillingBazaar,
     * completing each screen round trip by hand.
     */
    private void billingBridge() throws Exception {
        System.out.println("== billing bridge (com.ixreto.bazaar.iab), on the unpaid store stand-in");
        // Android's part: the store's billing service is installed and binds
        BazaarBillingService store = Robolectric.buildService(BazaarBillingService.class).create().get();
        // Without this resolve info, queryIntentServices in IabHelper.startSetup finds no service
        // and setup reports billing unavailable. The bind mapping hands the service's onBind
        // binder to whoever binds with this intent.
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.STORE_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = IabHelper.STORE_PACKAGE;
        info.serviceInfo.name = BazaarBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(IabHelper.STORE_PACKAGE, info.serviceInfo.name), store.onBind(bind));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceBillingBazaar.setContext(game);
        // A new 1024-bit RSA key pair is made, and only its public half is handed over,
        // X.509-encoded and then base64-encoded. IabHelper checks every purchase signature against
        // this key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        ServiceBillingBazaar.instance().setPublicKey(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        ServiceBillingBazaar.instance().startIabServiceInBg();
        // A 200 ms pause that idles the main looper, so the service connection callback can finish
        // setup before the first purchase.
        waitFor(() -> false, 200);
        ServiceBillingBazaar.instance().launchPurchaseFlow("gem", "level-3");
        // Each bridge call opens an IabActivity, and runIabActivity carries it through the store's
        // screen and back.
        runIabActivity();
        ServiceBillingBazaar.instance().PurchaseAndConsume("gem", "level-3");
        runIabActivity();
        ServiceBillingBazaar.instance().checkHasPurchase("gem");
        runIabActivity();
        waitFor(() -> false, 500);
        ServiceBillingBazaar.instance().stopIabHelper();
        // Prints how many connections the app has unbound, which shows whether stopIabHelper
        // released the store binding.
        System.out.println("store connections unbound: " + shadowOf(app).getUnboundServiceConnections().size());
    }

    /** Android's part: runs the IabActivity the bridge started, and the store's screen it opens. */
    private void runIabActivity() throws Exception {
        // If the activity launched an intent sender, sending it starts the store's screen. That
        // screen's result code and intent are then passed back to onActivityResult under the
        // original request code, as Android would. If no intent sender was launched, the activity
        // is left as built.
        Activity activity = startRequestedActivity();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request != null) {
            request.send();
            Activity screen = startRequestedActivity();
            shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    private void startRequestedService() {
        // getNextStartedService removes the intent it returns, so each requested service is built
        // and started at most once. startCommand(0, 1) delivers the intent with flags 0 and start
        // id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null)
            Robolectric.buildService(AdsNationRunner.class, intent).create().startCommand(0, 1);
    }

    /** Android's part: starts the service and the activity that the plug-in asked for. */
    private Activity startRequestedActivity() throws Exception {
        // The service is handled first because the plug-in may start a service that then starts
        // the activity. peek leaves the intent queued, so only the get that follows removes it.
        startRequestedService();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("Android starts " + intent.getComponent().getShortClassName());
        // The activity class is loaded by the name in the intent's component and built with that
        // intent.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static void touch(View view) {
        // A single ACTION_DOWN at (0, 0) with no matching UP. It is enough for listeners that act
        // on the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * Prints one line per view, depth first, indented two more spaces per level. Views that are
     * not VISIBLE are marked hidden.
     */
    private static void print(View view, String indent) {
        String what = view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        if (view instanceof TextView)
            what += " \"" + ((TextView) view).getText() + "\"";
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
            what += " showing " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll(".*<body[^>]*>|</body>.*", "");
        if (view instanceof VideoView)
            what += " playing " + shadowOf((VideoView) view).getVideoURIString();
        System.out.println(indent + what);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    /**
     * Runs the main looper's queued tasks and sleeps 10 ms between checks. It returns as soon as
     * the condition holds, or once millis have passed. A timeout is silent, so with a condition
     * that is always false this is just a timed pause.
     */
    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
