package ir.tapsell.sdk.caching;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * The caching plan the SDK was given: its type (0: cache all, 1: a bandwidth in kbps to scale
 * against the measured one, 2: a percentage) and its value.
 */
public class CachingPlanStore {
    private static final String PREFERENCES = "tapsell_caching_plan";
    private static final String TYPE = "type";
    private static final String VALUE = "value";

    public static void setCachingPlan(Context context, int type, long value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(TYPE, type).putLong(VALUE, value).apply();
    }

    /**
     * The stored plan as (type, value), or null when none is stored.
     */
    public static Pair<Integer, Long> getCachingPlan(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains(TYPE))
            return null;
        return new Pair<>(preferences.getInt(TYPE, 0), preferences.getLong(VALUE, 0));
    }
}
