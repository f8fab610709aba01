package ir.tapsell.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps on the device, in its shared preferences.
 */
public class TapsellStorage {
    static final String PREFERENCES = "tapsell_storage";
    static final String DEVELOPER_KEY = "developer_key";
    static final String ACCESS_TOKEN = "access_token";
    static final String USER_ID = "user_id";
    static final String CUSTOMER_USER_ID = "customer_user_id";

    private static final TapsellStorage INSTANCE = new TapsellStorage();

    public static TapsellStorage getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The key the app was given for the ad server; every request's headers need it.
     */
    public void setDeveloperKey(Context context, String developerKey) {
        preferences(context).edit().putString(DEVELOPER_KEY, developerKey).apply();
    }

    public String getDeveloperKey(Context context) {
        return preferences(context).getString(DEVELOPER_KEY, null);
    }

    public String getAccessToken(Context context) {
        return preferences(context).getString(ACCESS_TOKEN, null);
    }

    /**
     * Forgets the access token, once the server has refused it as stale.
     */
    public void removeAccessToken(Context context) {
        preferences(context).edit().remove(ACCESS_TOKEN).apply();
    }

    public String getUserId(Context context) {
        return preferences(context).getString(USER_ID, null);
    }

    public String getCustomerUserId(Context context) {
        return preferences(context).getString(CUSTOMER_USER_ID, null);
    }
}
