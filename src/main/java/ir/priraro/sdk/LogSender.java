/*
 * Reads the log to send, then posts it as UTF-8 plain text through the shared Volley queue;
 * success goes to LogSenderListener, and errors are only logged.
 */
package ir.priraro.sdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * Uploads the previous session's log (MagnetLogger.readSendLog) to the ad server.
 */
final class LogSender {
  static final String logUrl = Constants.serverUrl + "/v2/android/log";

  @SuppressWarnings("unchecked")
  final void send(Context context) {
    final String log;
    // If reading the log fails, the exception is logged and no request is made.
    try {
      log = MagnetLogger.readSendLog();
    } catch (Exception e) {
      Logger.logException(e);
      return;
    }
    StringRequest request = new StringRequest(Request.Method.POST, logUrl, new LogSenderListener(this), new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Logger.logException(error);
      }
    }) {
      @Override
      public String getBodyContentType() {
        return "text/plain; charset=utf-8";
      }

      @Override
      public byte[] getBody() {
        // The log is read once before the request is built, so every call to getBody sends the
        // same text.
        return log.getBytes(StandardCharsets.UTF_8);
      }
    };
    VolleyManager.INSTANCE.addToRequestQueue(context, request);
  }
}
