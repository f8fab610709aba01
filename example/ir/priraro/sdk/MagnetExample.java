/*
 * Drives the rewarded-video SDK from the app's side. initializeAndSettings sets up the SDK and
 * prints the files, app UID and settings it stored. loadAndShow loads one ad, shows it and plays
 * its video to the end, until the reward listener fires. Both methods pump the main looper by
 * hand, because posted work runs only when the looper is idled.
 */
package ir.priraro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part for ir.priraro.sdk in the example, in the SDK's package so that it can print the
 * state the SDK keeps to itself.
 */
public class MagnetExample {

    public static void initializeAndSettings(Context app) throws InterruptedException {
        MagnetSDK.initialize(app);
        MagnetSDK.getSettings().setSound(false);
        MagnetSDK.getSettings().setTestMode(true);
        MagnetSDK.getSettings().setTargetRestriction(TargetRestriction.Both);
        File folder = SdkUtils.getFilesFolder(app);
        // Polls up to 500 times, 10 ms apart, idling the looper each time, until an app UID has
        // been stored. The folder listing below then sees the files written during initialisation.
        for (int i = 0; i < 500 && SdkUtils.getAppUid(app).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Sorted so the listing prints in a stable order.
        String[] files = folder.list();
        Arrays.sort(files);
        System.out.println("SDK folder " + folder.getName() + ": " + Arrays.toString(files));
        System.out.println("stored app UID: " + SdkUtils.getAppUid(app));
        MagnetSettings settings = MagnetSDK.getSettings();
        System.out.println("settings: logging " + settings.loggingEnabled + ", ads " + settings.adsEnabled + ", location "
                + settings.locationEnabled + ", sound " + settings.soundEnabled + ", test mode " + Constants.testMode
                + ", target " + settings.getTargetRestriction());
    }

    public static void loadAndShow(final Context app) throws Exception {
        final MagnetRewardAd ad = MagnetRewardAd.create(app);
        // One-element arrays let the anonymous listeners set a flag that idleUntil can poll.
        final boolean[] received = {false};
        ad.setAdLoadListener(new MagnetAdLoadListener() {
            public void onReceive() { received[0] = true; System.out.println("onReceive"); }
            public void onPreload(int status, String message) { System.out.println("onPreload " + status + " " + message); }
            public void onFail(int error, String message) { System.out.println("onFail " + error + " " + message); }
        });
        ad.load("demo-zone");
        idleUntil(received);
        final boolean[] rewarded = {false};
        ad.show(new MagnetRewardListener() {
            public void onRewardSuccessful(String token, String transactionCode) {
                rewarded[0] = true;
                System.out.println("onRewardSuccessful token " + token + ", tracking id " + transactionCode);
            }
            public void onRewardFail(int code, String message) { rewarded[0] = true; System.out.println("onRewardFail " + code + " " + message); }
        });

        // Android's part: start the screen the SDK asked for, then play its video to the end
        Intent intent = org.robolectric.Shadows.shadowOf((android.app.Application) app).getNextStartedActivity();
        System.out.println("Android starts " + intent.getComponent().getShortClassName());
        Activity screen = Robolectric.buildActivity(MagnetInterstitialActivity.class, intent).setup().get();
        // The code below relies on this child order: the first child of the layout is the video
        // view and the second is the close button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        VideoAdView video = (VideoAdView) layout.getChildAt(0);
        View close = layout.getChildAt(1);
        String path = shadowOf(video.videoView).getVideoURIString();
        // Gives the video's path a 12000 ms duration, so a player prepared on that path reports 12
        // s. onPrepared is then called by hand with that player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(video.videoView).getOnPreparedListener().onPrepared(player);
        System.out.println("screen: video " + new File(path).getName() + ", sound toggle shows "
                + (((ViewSwitcher) video.getChildAt(2)).getDisplayedChild() == 0 ? "sound" : "mute")
                + ", close button " + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // Moving the looper clock 6 s advances the countdown ring. A further 7 s goes past the 12
        // s length, and then the reward listener is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("after 6 s: countdown ring " + video.progressView.text + " s (" + video.progressView.degrees
                + " degrees), close button " + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        idleUntil(rewarded);
        // The layout's second child is read again because after the video ends a BannerWebView may
        // sit in that place.
        System.out.println("after the video: confirmation banner " + (layout.getChildAt(1) instanceof BannerWebView ? "shown" : "missing"));
        close.performClick();
    }

    /**
     * Idles the main looper up to 1000 times, 10 ms apart (about 10 s in all), and stops once the
     * flag is set. A timeout is silent.
     */
    private static void idleUntil(boolean[] flag) throws InterruptedException {
        for (int i = 0; i < 1000 && !flag[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
