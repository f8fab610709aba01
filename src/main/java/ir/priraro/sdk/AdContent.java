package ir.priraro.sdk;

/**
 * One zone's ad in an impression.
 */
class AdContent {
  String zoneId;
  MagnetStepType stepType;
  MagnetFormats format;
  MediaFile mediaFile;
  /** ms after the video is prepared until the ad may be closed */
  long closeDelay;
  /** ms after the view is built until the ad may be closed */
  long nativeCloseDelay;
  /** when the video started, in seconds */
  long startTime;

  static final class MediaFile {
    public String FileId;
    public String FileUrl;
    /** the MD5 of the file, when the server gives one */
    public String Checksum;
  }

  MagnetStepType getStepType() {
    return stepType;
  }

  MagnetFormats getFormat() {
    return format;
  }

  MediaFile getMediaFile() {
    return mediaFile;
  }

  long getCloseDelay() {
    return closeDelay;
  }

  long getNativeCloseDelay() {
    return nativeCloseDelay;
  }

  long getStartTime() {
    return startTime;
  }

  void setStartTime(long startTime) {
    this.startTime = startTime;
  }
}
