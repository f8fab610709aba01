/*
 * Gathers device, display and ad helpers. It reads device identity, network and screen facts,
 * sizes and scales image ads to the screen, opens an ad's action, wraps HTML fragments and reads
 * JSON fields with defaults. Static state is shared: getInstance stores the context that
 * dependOnActionType later starts activities from, and getDeviceImei fills the imei field that
 * getImei returns.
 */
package com.fentenor.nationLib.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fentenor.nationLib.R;
import com.fentenor.nationLib.controller.enumeration.AdsActionType;

import java.util.UUID;

import org.json.JSONObject;

public class Utility {


    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    public static boolean isCanceled = false;


    public static String OS = "android";
    private static SharedPreferences sharedPreferencesFenteNor;

    private static Context mContext;
    private static UUID uuid;

    /**
     * Returns the value cached by getDeviceImei; it stays null until that read has run.
     */
    public static String getImei() {
        return imei;
    }

    public static String imei;
    public static String appId;


    public static String parseString(String data) {
        if (TextUtils.isEmpty(data))
            return "";
        else return data;
    }

    /**
     * Null or empty gives 0; any other text must be a valid int, or Integer.parseInt throws
     * NumberFormatException.
     */
    public static int parseInt(String data) {
        if (TextUtils.isEmpty(data))
            return 0;
        else return Integer.parseInt(data);
    }

    private static Utility instance;


    /**
     * Every call replaces the shared context, even when the singleton already exists, so the
     * latest caller's context is the one dependOnActionType uses. The preferences handle is also
     * reopened each time.
     */
    public static Utility getInstance(Context context) {
        mContext = context;
        if (instance == null)
            instance = new Utility();


        sharedPreferencesFenteNor = mContext.getSharedPreferences("FenteNor", Context.MODE_PRIVATE);
        return instance;
    }

    public static Typeface getTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/IRANSans(FaNum).ttf");
    }

    /**
     * Returns versionName for the calling app's own package.
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * Inserts a comma every three characters counting from the right, after trimming. For
     * "1234567", (7 - 1) / 3 gives 2 passes: the cut at index 4 makes "1234,567", then the cut at
     * index 1 makes "1,234,567". Cut points use the original length, which works because each
     * comma lands to the right of every later cut. No digit check is made.
     */
    public static String addCommas(String value) {
        if (TextUtils.isEmpty(value))
            return "";

        value = value.trim();
        if (value.length() <= 3)
            return value;
        String ret = value;
        for (int i = 0; i < (value.length() - 1) / 3; i++)
            ret = ret.substring(0, value.length() - 3 - i * 3) + "," + ret.substring(value.length() - 3 - i * 3);
        return ret;


    }


    /**
     * Picks an ad size from screen height in pixels. Up to 400 gives 320x50, 401 to 720 gives
     * 320x100, and above 720 gives 468x60, or 728x90 on a large-layout screen. Height is tested
     * first, so a large screen at 720 pixels or less still gets a phone size. Every height matches
     * one branch, so neither value is ever zero.
     */
    public int[] getDimensionOfImageAds(Activity activity) {
        int width = 0, height = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightInPixels = displayMetrics.heightPixels;
        if (heightInPixels <= 400) {
            //mobile
            width = 320;
            height = 50;
        } else if (heightInPixels > 400 && heightInPixels <= 720) {
            //large moble
            width = 320;
            height = 100;
        } else if (heightInPixels > 720 && !isTablet(activity)) {
            //smarttablet

            width = 468;
            height = 60;
        } else if (isTablet(activity)) {
            width = 728;
            height = 90;
        }
        return new int[]{width, height};
    }

    /**
     * Hashes the build properties, joined with no separators, into a name-based UUID, so identical
     * build values always yield the same UUID.
     */
    public static UUID generateDeviceUuid() {
        final StringBuilder data = new StringBuilder();
        data.append(Build.BOARD)
                .append(Build.BRAND)
                .append(Build.CPU_ABI)
                .append(Build.DEVICE)
                .append(Build.DISPLAY)
                .append(Build.FINGERPRINT)
                .append(Build.HOST)
                .append(Build.ID)
                .append(Build.MANUFACTURER)
                .append(Build.MODEL)
                .append(Build.PRODUCT)
                .append(Build.TAGS)
                .append(Build.TYPE)
                .append(Build.USER);

        return UUID.nameUUIDFromBytes(data.toString().getBytes());
    }


    public int getWidthOfDevice(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public int getHeightOfDevice(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }


    /**
     * Treats the large and extra-large screen size classes as tablets by masking the size bits of
     * screenLayout.
     */
    private boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * actionValue must be non-null because it is trimmed. The concatenation equals "null" only
     * when the trimmed value is empty. A null actionType opens a plain view intent, and checking
     * it before the switch keeps null out of the enum switch, which would throw. Webpage and
     * install also open a view intent; email opens a mail chooser for that address.
     */
    public void dependOnActionType(AdsActionType actionType, String actionValue) {
        // Blank action values are ignored
        if (!("null".equals(actionValue.trim() + "null")))
            if ("null".equals((actionType + "").trim())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue));
                mContext.startActivity(intent);
            } else
                switch (actionType) {
                    case webpage:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue));
                        mContext.startActivity(intent);
                        break;
                    case install:
                        Intent intentInstall = new Intent(Intent.ACTION_VIEW, Uri.parse(actionValue));
                        mContext.startActivity(intentInstall);
                        break;
                    case email:

                        Intent intentEmail = new Intent(Intent.ACTION_SEND);
                        intentEmail.setType("message/rfc822");
                        intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{actionValue});
                        mContext.startActivity(Intent.createChooser(intentEmail, mContext.getResources().getString(R.string.send_email)));
                        break;
                    default:
                        break;
                }
    }

    /**
     * Name matching is case-sensitive: "Orange" needs a capital O while the other names are
     * lowercase. An unknown name returns "", and a null name makes the string switch throw.
     */
    public String getBackgroundColor(String color) {
        String resolvedColor = "";

        switch (color) {
            case "red":
                resolvedColor = "#DE4364";
                break;
            case "blue":
                resolvedColor = "#3745DE";
                break;
            case "green":
                resolvedColor = "#298A40";
                break;
            case "yellow":
                resolvedColor = "#EDED15";
                break;
            case "purple":
                resolvedColor = "#AD10CC";
                break;
            case "Orange":
                resolvedColor = "#F56C36";
                break;
        }
        return resolvedColor;
    }

    /**
     * Gives screen width as a truncated percentage of the ad width. For example, 1080 / 468 * 100
     * = 230.7, which is returned as 230. The ad width is never zero, so the division is always
     * defined.
     */
    public int getScale(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int adsDim[] = getDimensionOfImageAds(activity);
        return (int) ((double) width / adsDim[0] * 100);
    }

    /**
     * Same calculation for height: a 1920-pixel screen with a 60-pixel-high ad gives 3200.
     */
    public int getScaleHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int adsDim[] = getDimensionOfImageAds(activity);
        return (int) ((double) height / adsDim[1] * 100);
    }

    /**
     * Inserts the fragment unescaped into a page whose viewport matches the device width and
     * allows user zoom.
     */
    public static String injectDirectionToHtml(
            String htmlData) {
        return "<head><meta name='viewport' content='width=device-width, user-scalable=yes' /></head><html>"
                + "<body  style='margin: 0 0 0 1;back-groud:#95DDDDDD''" + " >" +

                htmlData + "</body></html>";

    }

    /**
     * The same wrapper, but with the body fixed at 300 by 250 CSS pixels.
     */
    public static String injectDirectionToHtmlWithSize(
            String htmlData) {
        return "<head><meta name='viewport' content='width=device-width, user-scalable=yes' /></head><html>"
                + "<body  style='margin: 0 0 0 1; width:300px;height:250px ' >" +

                htmlData + "</body></html>";

    }

    /*
   * Get device model
   */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The startsWith test is case-sensitive. Manufacturer "acme" with model "acme x1" gives
        // "Acme X1", while model "x1" gives "Acme x1", because only the manufacturer is
        // capitalised there.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases the first letter at the start and after each whitespace. Non-letters leave the
     * flag set, so "3d view" becomes "3D View".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Reports the API level number as text.
     */
    public String getOSVersion() {
        return "" + android.os.Build.VERSION.SDK_INT;
    }

    public String getOperator(Context context) {
        TelephonyManager myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return myTelephonyManager.getNetworkOperatorName();
    }

    /**
     * On API 23 and above without READ_PHONE_STATE, this only requests the permission on the given
     * activity with code 999 and leaves imei unset. Otherwise the IMEI is read at once.
     */
    public static void getDeviceImei(Activity activity) {
        PermissionIMEI permissionIMEI = new PermissionIMEI(activity);

        permissionIMEI.checkGetStatePermission();

    }


    private static void getImei(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();

    }

    public static String getSDKVersion() {
        return "1.0.0";
    }

    /**
     * Wi-Fi is checked first, so a Wi-Fi connection reports "WIFI" whatever the mobile type. Any
     * mobile type not listed falls to "Unknown".
     */
    public String getNetworkClass(Context context) {
        String networkType = "";
        if (Connectivity.isConnectedWifi(context)) {
            networkType = "WIFI";
        } else {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int networkTypeInt = mTelephonyManager.getNetworkType();
            switch (networkTypeInt) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkType = "Unknown";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = "3G";
                    break;
                default:
                    networkType = "Unknown";
                    break;
            }
        }

        return networkType;
    }


    /**
     * Returns 0 and prints the stack trace when the key is missing or cannot be read as an int.
     */
    public static int parseIntJson(JSONObject json, String name) {
        int result = 0;
        try {
            result = json.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Returns "" and prints the stack trace instead of throwing when the key is missing or the
     * read fails.
     */
    public static String parseStringJson(JSONObject json, String name) {
        String result = "";
        try {
            result = json.getString(name);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Constructed directly rather than launched; every permission check and request goes through
     * the stored mActivity.
     */
    private static class PermissionIMEI extends Activity {


        private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

        private Activity mActivity;

        public PermissionIMEI(Activity mActivity) {
            this.mActivity = mActivity;
        }

        public void checkGetStatePermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            PERMISSIONS_REQUEST_READ_PHONE_STATE);

                } else {
                    Utility.getImei(mActivity);
                    // Permission has already been granted
                }
            } else {
                Utility.getImei(mActivity);
            }

        }

        /**
         * Reads the IMEI only when the request code matches the one sent by
         * checkGetStatePermission and the first result is granted.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               String permissions[], int[] grantResults) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_READ_PHONE_STATE: {

                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Utility.getImei(mActivity);
                    }

                }
            }
        }
    }
}
