/*
 * Starts the SDK on a background thread. initialize asks ConfigLoader for configuration, and its
 * listener copies shared UI assets to local storage whatever the outcome. Only success also starts
 * file logging, requests a location and sets initialized. The same thread then makes sure an app
 * UID exists and prunes cached files older than 48 hours. Settings live in one lazily created
 * static MagnetSettings that other classes read through getSettings.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class MagnetSDK {
  private static MagnetSettings settings;
  private static boolean initialized;

  private MagnetSDK() {

  }

  public static MagnetSettings getSettings() {
    if (settings == null) {
      settings = new MagnetSettings();
    }
    return settings;
  }

  public static void initialize(final Context context) {
    // initialized becomes true only inside initialConfigSuccessful and is reset on failure, so
    // each call made before success starts another worker thread.
    if (!initialized) {
      Runnable sdkThread = new Runnable() {
        @Override
        public final void run() {
          try {
            ConfigLoader loader = new ConfigLoader();
            loader.loadConfig(context, new InitialConfigListener() {
              @Override
              public final void initialConfigFailed() {
                try {
                  // Each asset is stored under a local file name that other views look up later,
                  // such as "sound" and "mute" for VideoAdView's toggle.
                  SdkUtils.copyResource(context, Constants.magnetLogoUrl, "magnetLogo", null);
                  SdkUtils.copyResource(context, Constants.closeUrl, "close", null);
                  SdkUtils.copyResource(context, Constants.soundUrl, "sound", null);
                  SdkUtils.copyResource(context, Constants.muteUrl, "mute", null);
                  SdkUtils.copyResource(context, Constants.replayUrl, "replay", null);
                  SdkUtils.copyResource(context, Constants.bannerConfirmPortraitUrl, "bannerConfirmPortrait", null);
                  SdkUtils.copyResource(context, Constants.bannerConfirmLandscapeUrl, "bannerConfirmLandscape", null);
                  SdkUtils.copyResource(context, Constants.shadowUrl, "shadow.9.png", null);
                } catch (Exception e) {
                }
                // Resetting the flag lets a later initialize call retry loading the configuration.
                initialized = false;
              }

              @Override
              public final void initialConfigSuccessful() {
                if (getSettings().loggingEnabled) {
                  MagnetLogger.init(context);
                }

                try {
                  SdkUtils.copyResource(context, Constants.magnetLogoUrl, "magnetLogo", null);
                  SdkUtils.copyResource(context, Constants.closeUrl, "close", null);
                  SdkUtils.copyResource(context, Constants.soundUrl, "sound", null);
                  SdkUtils.copyResource(context, Constants.muteUrl, "mute", null);
                  SdkUtils.copyResource(context, Constants.replayUrl, "replay", null);
                  SdkUtils.copyResource(context, Constants.bannerConfirmPortraitUrl, "bannerConfirmPortrait", null);
                  SdkUtils.copyResource(context, Constants.bannerConfirmLandscapeUrl, "bannerConfirmLandscape", null);
                  SdkUtils.copyResource(context, Constants.shadowUrl, "shadow.9.png", null);
                } catch (Exception e) {
                }

                if (getSettings().locationEnabled) {
                  // A location is requested only when either coarse or fine permission is granted;
                  // the resulting fix goes to SdkUtils.LocationHandler.
                  if (SdkUtils.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) ||
                      SdkUtils.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    try {
                      SdkUtils.LocationHandler handler = new SdkUtils.LocationHandler(context);

                      LocationFinder locationFinder = new LocationFinder();
                      locationFinder.requestLocation(context, handler);
                    } catch (Exception e) {
                      Logger.logError("setLocation");
                      Logger.logException(e);
                    }
                  }
                }
                initialized = true;
                Logger.logMessage("INITIALIZED...");
              }
            });

            // The UID is read before ensureAppIdentity runs; when it is empty, a fresh random UUID
            // is stored under appUidKey.
            String appUID = SdkUtils.getAppUid(context);

            SdkUtils.ensureAppIdentity(context);

            if (appUID.equals("")) {
              SharedPreferences sharedPref = context.getSharedPreferences(SdkUtils.appIdGroup, Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sharedPref.edit();
              editor.putString(SdkUtils.appUidKey, UUID.randomUUID().toString());
              // commit writes synchronously, which is acceptable because this code runs off the
              // main thread.
              editor.commit();
            }

            try {
              File filesFolder = SdkUtils.getFilesFolder(context);
              if (filesFolder.exists()) {
                for (File file : filesFolder.listFiles()) {
                  if (!file.isDirectory()) {
                    Date lastMod = new Date(file.lastModified());
                    long diff = new Date().getTime() - lastMod.getTime();
                    // Integer division drops partial hours, so a file 48 h 59 min old gives 48 and
                    // is kept, while at 49 hours it is deleted.
                    long diffHours = diff / 1000L / 60L / 60L;
                    if (diffHours > 48L) {
                      file.delete();
                    }
                  }
                }
                SdkUtils.cleanFolder(filesFolder);
              }
            } catch (Exception e) {
              Logger.logError("checkFilesFolderSizeAndUptodateness");
              Logger.logException(e);
            }
          } catch (Exception e) {
            // Any uncaught failure ends the worker with a single logcat line and leaves
            // initialized unchanged.
            Log.e("Magnet SDK", "magnetInitialize Failed");
          }
        }
      };

      new Thread(sdkThread).start();
    }
  }

}
