/*
 * Asks the server for the config with a blocking GET that carries the app's package and SDK
 * version, and parses the answer with Gson. Every failure, whether a bad status, an I/O or parse
 * error, or an empty body, ends in initialConfigFailed before anything is written. Only a fully
 * parsed config is copied into MagnetSettings and AdConfig.
 */
package ir.priraro.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the SDK's config from the ad server on the calling thread, applies it to the settings
 * and AdConfig, then tells the listener on that thread.
 */
final class ConfigLoader {
  static final String configUrl = Constants.serverUrl + "/v2/android/config";

  /**
   * The config as the server sends it.
   */
  static final class Config {
    @SerializedName("loggingEnabled")
    boolean loggingEnabled;
    @SerializedName("adsEnabled")
    boolean adsEnabled;
    @SerializedName("locationEnabled")
    boolean locationEnabled;
    @SerializedName("confirmBannerPortraitUrl")
    String confirmBannerPortraitUrl;
    @SerializedName("confirmBannerLandscapeUrl")
    String confirmBannerLandscapeUrl;
  }

  final void loadConfig(Context context, InitialConfigListener listener) {
    Config config;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(configUrl + "?package=" + context.getPackageName()
          + "&sdkVersion=" + SdkUtils.getSdkVersion()).openConnection();
      try {
        // Only status 200 is accepted; any other code is thrown so that the catch below reports
        // failure.
        if (connection.getResponseCode() != 200) {
          throw new IllegalStateException("config answered " + connection.getResponseCode());
        }
        config = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), Config.class);
      } finally {
        // The connection is closed whether parsing succeeds or throws.
        connection.disconnect();
      }
      // Gson yields null for an empty body, so that case becomes a failure as well.
      if (config == null) {
        throw new IllegalStateException("empty config");
      }
    } catch (Exception e) {
      listener.initialConfigFailed();
      return;
    }
    // Settings change only after a successful parse, so a failure never applies half a config.
    MagnetSettings settings = MagnetSDK.getSettings();
    settings.loggingEnabled = config.loggingEnabled;
    settings.adsEnabled = config.adsEnabled;
    settings.locationEnabled = config.locationEnabled;
    AdConfig.confirmBannerPortraitUrl = config.confirmBannerPortraitUrl;
    AdConfig.confirmBannerLandscapeUrl = config.confirmBannerLandscapeUrl;
    listener.initialConfigSuccessful();
  }
}
