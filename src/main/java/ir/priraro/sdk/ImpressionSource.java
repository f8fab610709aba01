/*
 * Contract for fetching one impression and reporting it to a handler.
 */
package ir.priraro.sdk;

import android.content.Context;

interface ImpressionSource {

    void requestImpression(MagnetStepType stepType, String zoneId, Context context, ImpressionHandler callback, int width, int height, boolean rewarded);
}
