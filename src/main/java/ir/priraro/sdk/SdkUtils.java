package ir.priraro.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The SDK's helpers: its folder on the device, the app's identity, permissions and the main thread.
 */
final class SdkUtils {
  static final String sdkVersion = "1.0.0";
  static final String appIdGroup = "APP_ID_GROUP";
  static final String appUidKey = "APP_UID_KEY";
  static final String deviceIdKey = "DEVICE_ID_KEY";
  static final String locationKey = "LOCATION_KEY";
  /**
   * cleanFolder keeps the SDK's folder under this size.
   */
  static final long maxFolderBytes = 100L * 1024 * 1024;

  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  private SdkUtils() {
  }

  /**
   * Keeps the location that LocationFinder found as "latitude,longitude", for later ad requests.
   */
  static final class LocationHandler extends LocationFinder.LocationCallback {
    private final Context context;

    LocationHandler(Context context) {
      this.context = context;
    }

    @Override
    final void onLocationFound(Location found) {
      if (found != null) {
        context.getSharedPreferences(appIdGroup, Context.MODE_PRIVATE).edit()
            .putString(locationKey, found.getLatitude() + "," + found.getLongitude()).commit();
      }
    }
  }

  /**
   * The last location found, or "" when none was.
   */
  static String getLocation(Context context) {
    return context.getSharedPreferences(appIdGroup, Context.MODE_PRIVATE).getString(locationKey, "");
  }

  static String getSdkVersion() {
    return sdkVersion;
  }

  static String getSdkInfo() {
    return "Magnet SDK " + sdkVersion;
  }

  static boolean hasPermission(Context context, String permission) {
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The app's UID stored by initialize, or "" when none is stored yet.
   */
  static String getAppUid(Context context) {
    return context.getSharedPreferences(appIdGroup, Context.MODE_PRIVATE).getString(appUidKey, "");
  }

  /**
   * Stores the device's id beside the app's UID once, for the ad requests to name the device.
   */
  static void ensureAppIdentity(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(appIdGroup, Context.MODE_PRIVATE);
    if (!preferences.contains(deviceIdKey)) {
      String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      preferences.edit().putString(deviceIdKey, androidId == null ? "" : androidId).commit();
    }
  }

  static String getDeviceId(Context context) {
    return context.getSharedPreferences(appIdGroup, Context.MODE_PRIVATE).getString(deviceIdKey, "");
  }

  /**
   * The SDK's folder in the app's private storage, created when missing. It holds the copied
   * images, the downloaded media and the log files.
   */
  static File getStorageDir(Context context) {
    File dir = new File(context.getFilesDir(), "magnet");
    if (!dir.exists() && !dir.mkdirs()) {
      throw new IllegalStateException("can't create " + dir);
    }
    return dir;
  }

  /**
   * Where the images and media files are kept: the SDK's folder.
   */
  static File getFilesFolder(Context context) {
    return getStorageDir(context);
  }

  /**
   * Deletes the least recently modified files until the folder holds at most maxFolderBytes.
   */
  static void cleanFolder(File folder) {
    File[] files = folder.listFiles();
    if (files == null) {
      return;
    }
    long total = 0;
    for (File file : files) {
      total += file.length();
    }
    Arrays.sort(files, new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
      }
    });
    for (int i = 0; i < files.length && total > maxFolderBytes; i++) {
      long length = files[i].length();
      if (files[i].isFile() && files[i].delete()) {
        total -= length;
      }
    }
  }

  /**
   * Downloads url into the SDK's files folder under name, on the calling thread; the listener, when
   * given, runs on the main thread once the file is there.
   */
  static void copyResource(Context context, String url, String name, Runnable listener) throws IOException {
    File target = new File(getFilesFolder(context), name);
    File partial = new File(target.getPath() + ".part");
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      if (connection.getResponseCode() != 200) {
        throw new IOException(url + " answered " + connection.getResponseCode());
      }
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
        }
      }
    } finally {
      connection.disconnect();
    }
    if (!partial.renameTo(target)) {
      throw new IOException("can't write " + target);
    }
    if (listener != null) {
      post(listener);
    }
  }

  static void post(Runnable runnable) {
    mainHandler.post(runnable);
  }
}
