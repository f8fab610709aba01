/*
 * Sends HTTP requests synchronously on the caller's thread and reports each outcome both as an
 * HttpResult and through an optional RequestListener. reexecute merges the caller's headers with
 * SdkHeaders, optionally dropping the authorization header. send then opens the connection, writes
 * a JSON body for POST_JSON, reads the whole response and records its size and time with
 * BandwidthMeter. An IOException may be retried once, and any failure becomes an HttpResult with
 * status -1. handleUnauthorized clears the stored access token.
 */
package ir.tapsell.sdk.network.api;

import android.content.Context;

import ir.tapsell.sdk.TapsellStorage;
import ir.tapsell.sdk.caching.BandwidthMeter;
import ir.tapsell.sdk.logging.DebugLogger;
import ir.tapsell.sdk.utils.GsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's requests to the ad server, with the SDK's headers, on the calling thread.
 */
public class HttpClient {
    /**
     * Connect and read timeouts, each 30 seconds in milliseconds.
     */
    private static final int TIMEOUT = 30000;
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sends a request and tells the listener (when given) of its start and outcome: a 2xx or 401
     * response as onResponse, any other status or a failure as onError. With shouldRetry, a
     * request that got no response is sent once more.
     */
    public HttpResult execute(Context context, String url, Map<String, String> headers, Object body,
                              HttpMethod method, RequestListener listener, boolean shouldRetry) {
        // A first attempt keeps whatever authorization header the caller gave.
        return reexecute(context, url, headers, body, method, listener, shouldRetry, false);
    }

    /**
     * As execute; withoutAuthorization re-sends a request that was refused as unauthorized
     * without the authorization header it was given.
     */
    public HttpResult reexecute(Context context, String url, Map<String, String> headers, Object body,
                                HttpMethod method, RequestListener listener, boolean shouldRetry,
                                boolean withoutAuthorization) {
        if (listener != null)
            listener.onStart();
        HttpResult result;
        try {
            // A fresh map, so the caller's map is changed neither by the removal nor by the SDK
            // headers.
            Map<String, String> allHeaders = new HashMap<>();
            if (headers != null)
                allHeaders.putAll(headers);
            // The removal happens before the SDK headers are added, so an authorization header
            // that buildHeaders supplies is still sent.
            if (withoutAuthorization)
                allHeaders.remove(SdkHeaders.authorizationKey);
            // On a clash of keys, the SDK headers replace the caller's.
            allHeaders.putAll(SdkHeaders.buildHeaders(context));
            try {
                result = send(url, allHeaders, body, method);
            } catch (IOException e) {
                // Only an IOException from the first attempt is retried, and only once; a second
                // failure, or any other throwable, falls to the outer catch.
                if (!shouldRetry)
                    throw e;
                DebugLogger.log("Request to " + url + " failed, retrying: " + e);
                result = send(url, allHeaders, body, method);
            }
        } catch (Throwable e) {
            // onError gets a null status because no response arrived.
            if (listener != null)
                listener.onError(null, e);
            return HttpResult.fromError(e);
        }
        if (listener != null) {
            int status = result.getStatusCode();
            // A 401 counts as a response so the listener can act on it. Any other status goes to
            // onError; a 404 with body "x" gives onError(404, "HTTP 404: x").
            if (result.isSuccessful() || status == 401)
                listener.onResponse(status, result.getBody());
            else
                listener.onError(status, new IOException("HTTP " + status + ": " + result.getBody()));
        }
        return result;
    }

    /**
     * Drops the access token that the server refused, so that requests go without it.
     */
    public void handleUnauthorized(Context context) {
        TapsellStorage.getInstance().removeAccessToken(context);
    }

    /**
     * Each call opens its own connection and always disconnects it in finally.
     */
    private HttpResult send(String url, Map<String, String> headers, Object body, HttpMethod method) throws IOException {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Headers with a null value are skipped.
            for (Map.Entry<String, String> header : headers.entrySet())
                if (header.getValue() != null)
                    connection.setRequestProperty(header.getKey(), header.getValue());
            if (method == HttpMethod.POST_JSON) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GsonHelper.getCustomGson().toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more the body comes from the error stream, which may be null;
            // the body is then "".
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; )
                        response.write(buffer, 0, n);
                }
            }
            // The elapsed time covers connecting, writing and reading. For example, 50,000 bytes
            // in 400 ms add a sample that BandwidthMeter turns into 50000 * 8 / 400 = 1000 kbps.
            BandwidthMeter.getInstance().addSample(response.size(), System.currentTimeMillis() - start);
            return new HttpResult(status, response.toString("UTF-8"), null);
        } finally {
            connection.disconnect();
        }
    }
}
