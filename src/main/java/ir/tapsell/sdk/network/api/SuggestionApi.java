/*
 * Sends requests to the ad server by wrapping each typed ResponseCallback in a CallbackWrapper and
 * handing it to the shared HttpClient. Queued requests are replayed through suggest, which returns
 * the HttpResult so the queue worker can decide whether to keep the request. The fetch and
 * tracking calls deliver results only through their callbacks and pass false for retrying.
 */
package ir.tapsell.sdk.network.api;

import android.content.Context;

import ir.tapsell.sdk.network.queue.QueuedRequest;
import ir.tapsell.sdk.network.suggestion.CachingStrategy;
import ir.tapsell.sdk.network.suggestion.QueuedRequestResponse;
import ir.tapsell.sdk.network.suggestion.SuggestionsResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to the ad server API.
 */
public class SuggestionApi {

    public static HttpResult suggest(Context context, QueuedRequest request) {
        // Null inputs produce an error result instead of an exception, so the queue worker always
        // gets a value back.
        if (request == null)
            return HttpResult.fromError(new NullPointerException("Null Request"));
        if (context == null)
            return HttpResult.fromError(new NullPointerException("Null Context"));
        // Type 1 requests pass through CallbackWrapper, which adds its 401 resend step and parses
        // the body as QueuedRequestResponse, while the callback given to it ignores every event.
        // Other types run with no listener. Both paths ask HttpClient to retry.
        if (request.getType() == 1) {
            ResponseCallback<QueuedRequestResponse> callback = new ResponseCallback<QueuedRequestResponse>() {
                @Override
                public void onSuccess(QueuedRequestResponse result) {

                }

                @Override
                public void onFailure(int responseCode, Throwable throwable) {

                }

                @Override
                public void onStart() {

                }
            };
            return dispatchRequest(context, request.getUrl(), request.getHeaders(), request.getBody(), request.getMethod(),
                    QueuedRequestResponse.class, callback, true);
        } else {
            return HttpClient.getInstance().execute(context, request.getUrl(), request.getHeaders(), request.getBody()
                    , request.getMethod(), null, true);
        }
    }

    private static <T> HttpResult dispatchRequest(Context context, String url, Map<String, String> headers,
                                         Object body, HttpMethod method,
                                         Class<T> typeRef, ResponseCallback<T> callback,
                                         boolean shouldRetry) {
        // The wrapper receives the same url, headers, body and method that are sent, so a 401
        // resend repeats this exact request.
        RequestListener callbackWrapper =
                new CallbackWrapper(context, url, headers, body, method, callback, typeRef);
        return HttpClient.getInstance().execute(context, url, headers, body, method, callbackWrapper, shouldRetry);
    }

    /**
     * builds the status URL of a suggestion
     */
    static String buildStatusUrl(String suggestionId) {
        // The id is inserted as given between the suggestions path and the status suffix.
        return "https://api.adserver.example/v2/suggestions/" + suggestionId + "/status/";
    }

    public static void fetchSuggestions(Context context, ResponseCallback<SuggestionsResponse> callback,
                                        Object requestModel
    ) {
        String url = "https://api.adserver.example/v2/suggestions/";

        // No extra headers are passed; the request model is sent as the JSON body and the reply is
        // parsed as SuggestionsResponse.
        dispatchRequest(
                context, url, null,
                requestModel, HttpMethod.POST_JSON, SuggestionsResponse.class, callback, false);
    }


    public static void fetchCachingStrategy(Context context, String zoneId, int doneCount, int doingCount,
                                            ResponseCallback<CachingStrategy> callback) {

        String url = "https://api.adserver.example/v2/strategies/caching";

        Map<String, String> headers = new HashMap<>();
        // The counts and the optional zone id travel as request headers, because this GET carries
        // no body.
        headers.put("doneCount", String.valueOf(doneCount));
        headers.put("doingCount", String.valueOf(doingCount));
        if (zoneId != null) {
            headers.put("zoneId", zoneId);
        }

        dispatchRequest(
                context, url, headers,
                null, HttpMethod.GET, CachingStrategy.class, callback, false);
    }


    public static void trackDone(Context context, ResponseCallback<String> callback, Object requestModel
    ) {
        String url = "https://api.adserver.example/v2/suggestions/tracker/done/";
        // String.class makes CallbackWrapper pass the raw response text to the callback without
        // JSON parsing.
        dispatchRequest(context, url, null, requestModel, HttpMethod.POST_JSON, String.class, callback, false);
    }


}
