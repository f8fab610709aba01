package ir.priraro.sdk;

import android.content.Context;
import android.os.Looper;

import java.io.File;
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
        for (int i = 0; i < 500 && SdkUtils.getAppUid(app).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String[] files = folder.list();
        Arrays.sort(files);
        System.out.println("SDK folder " + folder.getName() + ": " + Arrays.toString(files));
        System.out.println("stored app UID: " + SdkUtils.getAppUid(app));
        MagnetSettings settings = MagnetSDK.getSettings();
        System.out.println("settings: logging " + settings.loggingEnabled + ", ads " + settings.adsEnabled + ", location "
                + settings.locationEnabled + ", sound " + settings.soundEnabled + ", test mode " + Constants.testMode
                + ", target " + settings.getTargetRestriction());
    }
}
