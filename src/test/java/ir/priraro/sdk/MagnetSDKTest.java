/*
 * Exercises MagnetSDK.initialize end to end under Robolectric, against a local AdServer that
 * records every request. It covers the config fetch and its retry after a failure, the copying of
 * bundled images, the stored app uid, pruning of old files, location requests that depend on a
 * permission, and uploading then resetting the previous session's log. freshProcess clears the
 * SDK's static state before each test, and in the middle of one, so each initialize call acts as
 * the first in a process. Background work is observed through waitFor, which polls a condition
 * while draining the main looper.
 */
package ir.priraro.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagnetSDKTest {
    /**
     * File names that imagesCopied expects in the SDK's files folder after initialize; every one
     * must exist as a regular file for the check to pass.
     */
    static final String[] IMAGES = {"magnetLogo", "close", "sound", "mute", "replay", "bannerConfirmPortrait", "bannerConfirmLandscape", "shadow.9.png"};
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;

    /** The SDK keeps its state in statics; each test starts from a fresh process's. */
    static void freshProcess() throws Exception {
        // Setting initialized back to false lets the next initialize run as a first call; the
        // first test shows that, without this reset, a repeat call after success sends no second
        // config request.
        Field initialized = MagnetSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field settings = MagnetSDK.class.getDeclaredField("settings");
        settings.setAccessible(true);
        // Nulling settings drops values such as the sound flag that an earlier test set through
        // getSettings.
        settings.set(null, null);
        Constants.testMode = false;
    }

    /**
     * Checks the condition, then idles the Robolectric main looper so callbacks posted to the main
     * thread run, and sleeps 10 ms before checking again. It throws AssertionError once 10 seconds
     * pass; a condition that is already true returns at once.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
        server = new AdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Matches the exact path only; Request.path excludes the query string, so a fetch of
     * "/static/x.png?v=1" counts under "/static/x.png".
     */
    private long requestsTo(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    private boolean imagesCopied() {
        for (String image : IMAGES)
            if (!new File(SdkUtils.getFilesFolder(app), image).isFile())
                return false;
        return true;
    }

    @Test
    public void initializeAppliesTheConfigCopiesTheImagesStoresTheUidAndPrunesOldFiles() throws Exception {
        // Files aged 50 and 47 hours bracket the pruning age: the old one must be deleted and the
        // recent one kept, so the cutoff initialize uses lies between the two.
        File old = new File(SdkUtils.getFilesFolder(app), "old-video");
        File recent = new File(SdkUtils.getFilesFolder(app), "recent-video");
        assertTrue(old.createNewFile() && recent.createNewFile());
        assertTrue(old.setLastModified(System.currentTimeMillis() - 50L * 3600 * 1000));
        assertTrue(recent.setLastModified(System.currentTimeMillis() - 47L * 3600 * 1000));
        // The default config answer says nothing about sound, so soundEnabled must stay false
        // through initialize.
        MagnetSDK.getSettings().setSound(false);

        MagnetSDK.initialize(app);
        // Pruning happens in the background, so the test waits for the old file to vanish before
        // checking the rest.
        waitFor(() -> !old.exists());
        assertTrue(recent.exists());
        assertTrue(imagesCopied());
        assertTrue(MagnetSDK.getSettings().loggingEnabled && MagnetSDK.getSettings().adsEnabled);
        assertFalse(MagnetSDK.getSettings().soundEnabled);
        // This URL is the one in AdServer's default config body, so matching it shows the response
        // was parsed into AdConfig.
        assertEquals("https://api.adserver.example/static/banner-confirm-portrait.png?v=1", AdConfig.confirmBannerPortraitUrl);
        String uid = SdkUtils.getAppUid(app);
        // 36 characters matches the length of a hyphenated UUID string.
        assertEquals(36, uid.length());

        // After the 300 ms pause there is still one config request and the uid is unchanged, so a
        // repeat call neither refetches nor regenerates it.
        MagnetSDK.initialize(app);
        Thread.sleep(300);
        assertEquals(1, requestsTo("/v2/android/config"));
        assertEquals(uid, SdkUtils.getAppUid(app));
    }

    @Test
    public void aConfigThatFailsStillCopiesTheImagesAndALaterCallTriesAgain() throws Exception {
        // With a 500 config answer, adsEnabled stays false, but the images and the uid must still
        // appear.
        server.answer("/v2/android/config", 500, "{}");
        MagnetSDK.initialize(app);
        waitFor(() -> imagesCopied() && !SdkUtils.getAppUid(app).isEmpty());
        String uid = SdkUtils.getAppUid(app);
        assertFalse(MagnetSDK.getSettings().adsEnabled);

        // Only adsEnabled is checked here; turning it on takes the second config request, and the
        // uid from the failed attempt is kept.
        server.answer("/v2/android/config", 200, "{\"adsEnabled\":true,\"confirmBannerPortraitUrl\":\"p?1\",\"confirmBannerLandscapeUrl\":\"l?1\"}");
        MagnetSDK.initialize(app);
        waitFor(() -> MagnetSDK.getSettings().adsEnabled);
        assertEquals(2, requestsTo("/v2/android/config"));
        assertEquals(uid, SdkUtils.getAppUid(app));
    }

    @Test
    public void locationIsAskedOnlyWithAPermissionAndItsFixIsKept() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's shadow records location requests; with the network provider enabled, the
        // missing permission is the only reason for none to be made in the first half.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MagnetSDK.initialize(app);
        // Either the log upload or the image fetch shows initialize has progressed, and the 300 ms
        // sleep gives a location request time to appear if one were made.
        waitFor(() -> requestsTo("/v2/android/log") + requestsTo("/static/shadow.9.png") > 0);
        Thread.sleep(300);
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // The statics are reset so the second initialize runs fully, this time with
        // ACCESS_COARSE_LOCATION granted.
        freshProcess();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MagnetSDK.initialize(app);
        waitFor(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        // Three fixes at latitudes 35.7, 36.7 and 37.7 arrive 2 looper-seconds apart; the stored
        // value "37.7,51.4" is the last one, so each fix overwrites the previous.
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(35.7 + i);
            fix.setLongitude(51.4);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals("37.7,51.4", SdkUtils.getLocation(app));

        // Once the last known location is cleared, the stored value 40.7,51.4 can only come from
        // the fix given to onLocationChanged, which this finder with a 100 ms timeout must keep
        // and report.
        LocationFinder finder = new LocationFinder();
        finder.timeoutMillis = 100;
        assertTrue(finder.requestLocation(app, new SdkUtils.LocationHandler(app)));
        Location kept = new Location(LocationManager.NETWORK_PROVIDER);
        kept.setLatitude(40.7);
        kept.setLongitude(51.4);
        finder.onLocationChanged(kept);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        waitFor(() -> SdkUtils.getLocation(app).equals("40.7,51.4"));
    }

    @Test
    public void theLastSessionsLogIsUploadedAndNewMessagesAreAppended() throws Exception {
        // The log left by an earlier run must be POSTed to /v2/android/log verbatim. The file is
        // then recreated without the old text and must contain INITIALIZED...
        File log = new File(SdkUtils.getStorageDir(app), "MagnetLog.txt");
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("previous session\n");
        }
        MagnetSDK.initialize(app);
        waitFor(() -> requestsTo("/v2/android/log") == 1);
        AdServer.Request upload = server.requests().stream().filter(r -> r.path.equals("/v2/android/log")).findFirst().get();
        assertEquals("POST", upload.method);
        assertEquals("previous session\n", upload.body());
        waitFor(() -> log.exists() && read(log).contains("INITIALIZED..."));
        assertFalse(read(log).contains("previous session"));

        // No wait is used here: logException writes the exception text to the file before
        // returning.
        Logger.logException(new IllegalStateException("broken player"));
        assertTrue(read(log).contains("java.lang.IllegalStateException: broken player"));
    }

    /**
     * Returns an empty string when the file is missing or unreadable, so waitFor conditions can
     * poll it before it exists.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
