package ir.tapsell.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson that reads and writes the SDK's JSON.
 */
public class GsonHelper {
    private static final Gson GSON = new GsonBuilder().create();

    public static Gson getCustomGson() {
        return GSON;
    }
}
