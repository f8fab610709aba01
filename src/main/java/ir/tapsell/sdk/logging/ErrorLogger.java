/*
 * Writes a throwable with its stack trace to the Android error log, under "Tapsell" unless another
 * tag is given.
 */
package ir.tapsell.sdk.logging;

import android.util.Log;

public class ErrorLogger {
    private static final String TAG = "Tapsell";

    public static void log(Throwable throwable) {
        logWithTag(TAG, throwable);
    }

    public static void logWithTag(String tag, Throwable throwable) {
        // String.valueOf turns a null message into "null".
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
