package ir.priraro.sdk;

/**
 * A conversion as sent to the server: the ad was watched from startTime to endTime (seconds).
 */
final class MagnetConversion {
  final RequestParams params;
  final String impressionId;
  final long startTime;
  final long endTime;
  final int refreshIndex;

  MagnetConversion(RequestParams params, ImpressionDetail impression, long startTime, long endTime, int refreshIndex) {
    this.params = params;
    this.impressionId = impression.impressionId;
    this.startTime = startTime;
    this.endTime = endTime;
    this.refreshIndex = refreshIndex;
  }
}
