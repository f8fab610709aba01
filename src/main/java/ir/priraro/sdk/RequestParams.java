/*
 * Collects the values that each ad request sends and turns them into a URL query. Builder is given
 * the zone, step and rewarded flag up front. Its build reads the device, app, settings and stored
 * location at the moment it is called, and copies the width and height that were set on the
 * builder beforehand. toQueryString then writes every field in a fixed order, with each value
 * encoded as UTF-8.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * What every ad request and conversion tells the server: the device, the app, the zone and step,
 * the test mode, the target restriction and the last location found.
 */
final class RequestParams {
  String deviceId;
  String appUid;
  String packageName;
  String deviceModel;
  int osVersion;
  String sdkVersion;
  String zoneId;
  MagnetStepType stepType;
  boolean rewarded;
  boolean testMode;
  TargetRestriction targetRestriction;
  String location;
  int width;
  int height;

  static final class Builder {
    private final Context context;
    private final String zoneId;
    private final MagnetStepType stepType;
    private final boolean rewarded;
    /**
     * The caller sets width and height directly before build; if left unset they are sent as 0.
     */
    int width;
    int height;

    Builder(Context context, String zoneId, MagnetStepType stepType, boolean rewarded) {
      this.context = context;
      this.zoneId = zoneId;
      this.stepType = stepType;
      this.rewarded = rewarded;
    }

    /**
     * Each call reads the identity, settings and location afresh, so a location stored after one
     * build shows up in the next one.
     */
    RequestParams build() {
      RequestParams params = new RequestParams();
      params.deviceId = SdkUtils.getDeviceId(context);
      params.appUid = SdkUtils.getAppUid(context);
      params.packageName = context.getPackageName();
      params.deviceModel = Build.MODEL;
      params.osVersion = Build.VERSION.SDK_INT;
      params.sdkVersion = SdkUtils.getSdkVersion();
      params.zoneId = zoneId;
      params.stepType = stepType;
      params.rewarded = rewarded;
      params.testMode = Constants.testMode;
      params.targetRestriction = MagnetSDK.getSettings().getTargetRestriction();
      params.location = SdkUtils.getLocation(context);
      params.width = width;
      params.height = height;
      return params;
    }
  }

  /**
   * The parameters as a URL query, without the "?"; a parameter with no value is left out.
   */
  String toQueryString() {
    StringBuilder query = new StringBuilder();
    // Keys and values alternate, so the loop steps by two. Primitives are boxed and never null, so
    // osVersion, rewarded, testMode, width and height are always sent; for example, a stepType of
    // Native gives "stepType=Native".
    Object[] pairs = {"deviceId", deviceId, "appUid", appUid, "packageName", packageName, "deviceModel", deviceModel,
        "osVersion", osVersion, "sdkVersion", sdkVersion, "zoneId", zoneId, "stepType", stepType, "rewarded", rewarded,
        "testMode", testMode, "targetRestriction", targetRestriction, "location", location, "width", width, "height", height};
    try {
      for (int i = 0; i < pairs.length; i += 2) {
        // Only a null value is skipped; getLocation's "" is not null and goes out as "location=".
        // The first pair written gets no "&".
        if (pairs[i + 1] != null) {
          query.append(query.length() == 0 ? "" : "&").append(pairs[i]).append('=')
              .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
        }
      }
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not reached in practice.
      throw new IllegalStateException(e);
    }
    return query.toString();
  }
}
