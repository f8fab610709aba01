/*
 * Adapts low-level request listener events to a typed ResponseCallback. Start and error events
 * pass straight through. A response is first checked for status 401: handleUnauthorized is called
 * and the same request is sent again with the captured url, headers, body and method, and the
 * returned result replaces the original. The final body then goes to the callback either as the
 * raw string or parsed into the requested type.
 */
package ir.tapsell.sdk.network.api;

import android.content.Context;

import ir.tapsell.sdk.logging.DebugLogger;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.Map;

final class CallbackWrapper implements RequestListener {

    /**
     * Every part of the request is kept so that a 401 can be answered by resending exactly the
     * same request.
     */
    final Context context;
    final String url;
    final Map headers;
    final Object body;
    final HttpMethod method;
    final ResponseCallback callback;
    final Class responseType;

    CallbackWrapper(Context context, String url, Map headers, Object body, HttpMethod method, ResponseCallback callback
            , Class typeRef) {
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.method = method;
        this.callback = callback;
        this.responseType = typeRef;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onResponse(int statusCode, String response) {
        // The request is rerun once; if reexecute returns null, the original 401 body and status
        // are kept and still delivered below.
        if (statusCode == 401) {
            HttpClient.getInstance().handleUnauthorized(context);
            HttpResult res =
                    HttpClient.getInstance().reexecute(context, url, headers, body,
                            method, null, true, true);
            if (res != null) {
                response = res.getBody();
                statusCode = res.getStatusCode();
            }
        }
        DebugLogger.log("AdServer Response :" + response + ", statusCode: " + statusCode);
        // Apart from 401, no status is checked here, so any body that parses reaches onSuccess.
        if (callback != null) {
            // Parse errors and exceptions thrown from onSuccess both end up in onFailure, carrying
            // the final status code.
            try {
                if (responseType == String.class) {
                    callback.onSuccess(response);
                } else {
                    Object res = GsonHelper.getCustomGson().fromJson(response, responseType);
                    callback.onSuccess(res);
                }
            } catch (Throwable e) {
                callback.onFailure(statusCode, e);
            }
        }
    }

    @Override
    public void onError(Integer statusCode, Throwable throwable) {
        // A missing status code is reported as 0.
        if (callback != null) {
            callback.onFailure(statusCode == null ? 0 : statusCode, throwable);
        }
    }
}
