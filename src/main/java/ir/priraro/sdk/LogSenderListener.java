/*
 * Volley response listener that holds a LogSender and ignores every response it receives.
 */
package ir.priraro.sdk;

import com.android.volley.Response;

final class LogSenderListener implements Response.Listener {

    final LogSender sender;

    LogSenderListener(LogSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onResponse(Object obj) {
    }
}
