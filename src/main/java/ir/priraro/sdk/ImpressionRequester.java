/*
 * Fetches an ad impression from the impression endpoint and reports the result to an
 * ImpressionHandler. Request parameters, including width and height, are serialized into the query
 * string, and the request goes to the shared Volley queue. The response is prepared and delivered
 * through onSuccess; error responses and unexpected exceptions end in onFailure.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

final class ImpressionRequester implements ImpressionSource {

    ImpressionRequester() {
    }

    /**
     * Builds a new single-entry error list with code -1 for failures that carry no server detail.
     */
    private static MagnetErrors createUnexpectedError() {
        List<Errors> errors = new ArrayList<Errors>();
        errors.add(new Errors(-1, "unexpected error happened"));
        MagnetErrors magnetErrors = new MagnetErrors();
        magnetErrors.setErrors(errors);
        return magnetErrors;
    }

    @Override
    public final void requestImpression(MagnetStepType stepType, String zoneId, Context context, final ImpressionHandler callback, int width, int height, final boolean rewarded) {
        RequestParams.Builder builder = new RequestParams.Builder(context, zoneId, stepType, rewarded);
        builder.width = width;
        builder.height = height;
        RequestParams params = builder.build();
        Log.i("Magnet SDK", "Ad request");
        String url = "https://api.adserver.example/v2/android/impression?" + params.toQueryString();
        GsonRequest<ImpressionDetail> request = new GsonRequest<ImpressionDetail>(url, ImpressionDetail.class, new Response.Listener<ImpressionDetail>() {
            @Override
            public final void onResponse(ImpressionDetail response) {
                try {
                    // prepare runs before the handler sees the response. If prepare or the handler
                    // throws, onFailure receives the generic error, so a handler exception can be
                    // followed by a failure callback.
                    response.prepare();
                    // The flag is only set to true here, never cleared, so a true value already in
                    // the response is kept.
                    if (rewarded) {
                        response.rewarded = true;
                    }
                    callback.onSuccess(response);

                } catch (Exception e) {
                    callback.onFailure(createUnexpectedError());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                try {

                    if (error != null & error.getMessage() != null) {

                        Gson gson = new Gson();
                        // An error body carried in the message is parsed into its error list and
                        // passed on unchanged.
                        MagnetErrors serverErrors = gson.fromJson(error.getMessage(), MagnetErrors.class);
                        callback.onFailure(serverErrors);

                    } else {
                        callback.onFailure(createUnexpectedError());
                    }
                    Logger.logException(error);
                } catch (Exception e) {
                    callback.onFailure(createUnexpectedError());
                }
            }
        }, Request.Priority.NORMAL);
        VolleyManager.INSTANCE.addToRequestQueue(context, request);
    }
}
