package ir.tapsell.sdk.network.api;

/**
 * Told by HttpClient when a request starts, and then of its response (2xx, or 401 so that the
 * listener can re-send) or of its error.
 */
public interface RequestListener {
    void onStart();

    void onResponse(int statusCode, String response);

    void onError(Integer statusCode, Throwable throwable);
}
