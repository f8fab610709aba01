/*
 * Writes debug messages to the Android log under the "Tapsell" tag.
 */
package ir.tapsell.sdk.logging;

import android.util.Log;

public class DebugLogger {
    private static final String TAG = "Tapsell";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
