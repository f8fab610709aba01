package ir.priraro.sdk;

/**
 * A native ad's content: the parts a NativeAdView shows.
 */
final class NativeAdContent extends AdContent {
  MediaFile iconFile;
  String logo;
  String shadow;
  String title;
  boolean preview;

  MediaFile getIconFile() {
    return iconFile;
  }

  String getLogo() {
    return logo;
  }

  String getShadow() {
    return shadow;
  }

  String getTitle() {
    return title;
  }

  boolean isPreview() {
    return preview;
  }
}
