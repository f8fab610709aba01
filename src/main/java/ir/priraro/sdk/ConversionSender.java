package ir.priraro.sdk;

import android.content.Context;

/**
 * Reports that an ad was watched (its conversion) to the ad server.
 */
interface ConversionSender {
  void sendConversion(MagnetStepType stepType, long startTime, long endTime, ImpressionDetail impressionDetail, int refreshIndex, Context context, boolean isVideo);
}
