/*
 * Reports a completed ad step to the conversion endpoint and, for rewarded impressions, passes the
 * outcome to the current MagnetRewardAd's reward listener. sendConversion builds the request body
 * from device parameters, the impression and its timing, then queues it on the shared Volley
 * queue. On success it posts onRewardSuccessful with the server's verification token and tracking
 * id; on failure it reports a reward error through notifyRewardError.
 */
package ir.priraro.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

final class ConversionTracker implements ConversionSender {

    ConversionTracker() {
    }
    
    /**
     * Sends a single generic error with code -1. Does nothing for non-rewarded impressions or when
     * no MagnetRewardAd instance exists.
     */
    static void notifyRewardFailure(final ImpressionDetail impressionDetail) {
        if (impressionDetail.rewarded) {
            List<Errors> errors = new ArrayList<Errors>();
            errors.add(new Errors(-1, "unexpected error happened"));
            MagnetErrors magnetErrors = new MagnetErrors();
            magnetErrors.setErrors(errors);
            MagnetRewardAd rewardAd = MagnetRewardAd.getInstance();
            if (rewardAd != null) {
                rewardAd.notifyRewardError(magnetErrors);
            }
        }
    }

    @Override
    public final void sendConversion(MagnetStepType stepType, long startTime, long endTime, final ImpressionDetail impressionDetail, int refreshIndex, final Context context, final boolean isVideo) {
        // Parameters are built with no zone id; the impression goes into the MagnetConversion body
        // together with start time, end time and refresh index.
        RequestParams params = new RequestParams.Builder(context, null, stepType, isVideo).build();
        MagnetConversion conversion = new MagnetConversion(params, impressionDetail, startTime, endTime, refreshIndex);
        GsonRequest<ConversionDetail> request = new GsonRequest<ConversionDetail>("https://api.adserver.example/v2/android/conversion", ConversionDetail.class, conversion, new Response.Listener<ConversionDetail>() {
            @Override
            public final void onResponse(ConversionDetail response) {
                // Any exception while reading the response or posting the callback becomes a
                // generic reward failure, which is again limited to rewarded impressions.
                try {
                    if (impressionDetail.rewarded) {
                        final MagnetRewardAd rewardAd = MagnetRewardAd.getInstance();
                        if (rewardAd != null) {
                            final String verificationToken = response.getVerificationToken();
                            final String trackingId = response.getTrackingId();
                            // The listener is read inside run, so a listener set after the
                            // response arrives but before the Runnable executes still receives the
                            // result.
                            SdkUtils.post(new Runnable() {
                                public void run() {
                                    if (rewardAd.rewardListener != null) {
                                        rewardAd.rewardListener.onRewardSuccessful(verificationToken, trackingId);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    notifyRewardFailure(impressionDetail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                try {
                    if (error != null & error.getMessage() != null) {

                        Gson gson = new Gson();
                        // The error message is parsed as the server's JSON error list; if parsing
                        // throws, the catch below falls back to the generic error.
                        MagnetErrors serverErrors = gson.fromJson(error.getMessage(), MagnetErrors.class);
                        if (impressionDetail.rewarded) {
                            final MagnetRewardAd rewardAd = MagnetRewardAd.getInstance();
                            if (rewardAd != null) {
                                rewardAd.notifyRewardError(serverErrors);
                            }
                        }
                    } else {
                        notifyRewardFailure(impressionDetail);
                    }
                    Logger.logException(error);
                } catch (Exception e) {
                    notifyRewardFailure(impressionDetail);
                }
            }
        }, Request.Priority.NORMAL);
        VolleyManager.INSTANCE.addToRequestQueue(context, request);
    }
}
