/*
 * Builds the header map sent with ad server requests from build and device facts, credentials kept
 * in TapsellStorage, the current network type and a bandwidth reading. The bandwidth is sampled
 * once and feeds both the bandwidth header and a cache-capacity percentage derived from the stored
 * caching plan. Helpers normalize the device model name and turn the developer key into a
 * repeatable number that is mixed into the device identifier header.
 */
package ir.tapsell.sdk.network.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import ir.tapsell.sdk.TapsellStorage;
import ir.tapsell.sdk.caching.BandwidthMeter;
import ir.tapsell.sdk.caching.CachingPlanStore;
import ir.tapsell.sdk.platform.PlatformInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SdkHeaders {
    public static String sdkVersionKey = "sdk-version";
    public static String sdkTypeKey = "sdk-type";
    public static String platformKey = "dev-platform";
    public static String developerKeyName = "developer-key";
    public static String deviceModelKey = "device-model";
    public static String deviceImeiKey = "device-imei";
    public static String deviceOsKey = "device-os";
    public static String deviceOsVersionKey = "device-os-version";
    public static String appPackageNameKey = "app-package-name";
    public static String clientDateKey = "device-client-date";
    public static String authorizationKey = "authorization";
    public static String secretTokenKey = "secret-token";
    public static String customerUserIdKey = "customer-user-id";
    public static String networkTypeKey = "t-network-type";
    public static String networkBandwidthKey = "t-network-bandwidth";
    public static String networkCacheCapacityKey = "t-network-cache-capacity";
    public static String userIdKey = "t-user-id";


    public static String androidPlatform = "android";

    /**
     * Returns the cache capacity in percent for the stored caching plan, kept between 10 and 100.
     */
    private static long getCacheCapacityPercent(Context context,long bandwidth){
        // The plan's first value is its kind and its second a number. Kind 0 means full capacity,
        // kind 2 uses the number directly as the percent, and kind 1 compares the number with the
        // bandwidth. With no stored plan the result is 100.
        Pair<Integer, Long> cachingPlan = CachingPlanStore.getCachingPlan(context);
        long res=100;
        if(cachingPlan != null) {
            // An unknown kind leaves -1 here, which the clamp below turns into 10.
            long temp = -1;
            if (cachingPlan.first == 0) {
                temp = 100;
            } else if (cachingPlan.first == 2) {
                temp = cachingPlan.second;
            } else if (cachingPlan.first == 1) {
                // Kind 1 caps the number at the bandwidth, so the ratio never exceeds 100. A
                // number of 500 with bandwidth 2000 gives 500*100/2000 = 25, while 3000 is first
                // cut to 2000 and gives 100.
                if(cachingPlan.second>bandwidth){
                    cachingPlan = new Pair<>(cachingPlan.first,bandwidth);
                }
                temp=cachingPlan.second*100/bandwidth;
            }
            // Clamps to the range 10..100. For example, kind 2 with number 5 yields 10, and with
            // 250 yields 100.
            res = temp < 10 ? 10 : temp <= 100 ? temp : 100;
        }
        return res;
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "maker" with model "maker X1" gives "Maker
        // X1", while model "X1" gives "Maker X1" by prefixing the capitalized manufacturer.
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    private static String capitalizeFirst(String s) {
        // Null or empty input yields an empty string instead of failing.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static Map<String, String> buildHeaders(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        String developerKeyValue = TapsellStorage.getInstance().getDeveloperKey(context);
        String packageName = context.getPackageName();
        Map<String, String> headersList = new HashMap<>();
        headersList.put(sdkVersionKey, "3.0.15");
        headersList.put(developerKeyName, developerKeyValue);
        headersList.put(deviceModelKey, getDeviceModel());
        // Concatenates the device id, the package name, a number derived from the developer key
        // and a fixed suffix, so one device gets a different value per app and per key.
        headersList.put(deviceImeiKey, imei + packageName + seedFromString(developerKeyValue) + "direct");
        headersList.put(deviceOsKey, androidPlatform);
        headersList.put(deviceOsVersionKey, String.valueOf(Build.VERSION.SDK_INT));
        headersList.put(appPackageNameKey, packageName);
        headersList.put(clientDateKey, String.valueOf(System.currentTimeMillis()));
        headersList.put(secretTokenKey, getSecretToken(context));
        String accessToken = TapsellStorage.getInstance().getAccessToken(context);
        headersList.put(sdkTypeKey, "video-sdk");
        headersList.put(networkTypeKey, getNetworkType(context));
        // Read once so that the bandwidth header and the capacity percentage agree.
        long bandwidth=BandwidthMeter.getInstance().getBandwidth();
        headersList.put(networkBandwidthKey, String.valueOf(bandwidth));
        headersList.put(networkCacheCapacityKey, String.valueOf(getCacheCapacityPercent(context,bandwidth)));
        headersList.put(platformKey, PlatformInfo.getDevPlatform());
        // Authorization, user id and customer user id are added only when stored; the other
        // entries are put even when their value is null.
        if (accessToken != null)
            headersList.put(authorizationKey, "bearer "+accessToken);
        String userId = TapsellStorage.getInstance().getUserId(context);
        if (userId != null) {
            headersList.put(userIdKey, userId);
        }
        String customer_user_id = TapsellStorage.getInstance().getCustomerUserId(context);
        if (customer_user_id != null) {
            headersList.put(customerUserIdKey, customer_user_id);
        }
        return headersList;
    }

    private static int seedFromString(String s) {
        int seed = 0;
        // Sums the character codes, so keys holding the same characters in any order share a seed.
        // A Random with a fixed seed then returns the same int every time for a given key.
        for (int i = 0; i < s.length(); i++) {
            seed += s.charAt(i);
        }
        return new Random(seed).nextInt();
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected or connecting, reports "none".
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) return "none";
        switch (netInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
            // All mobile sub-types collapse to "data", and any other transport type falls to the
            // default "none".
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return "data";
            default:
                return "none";
        }
    }

    private static String getSecretToken(Context activity) {
        return "YOUR_SECRET_TOKEN";
    }
}
