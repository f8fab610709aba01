package ir.priraro.sdk;

/**
 * What the SDK's config (ConfigLoader) sets besides the settings' flags.
 */
final class AdConfig {
  static String confirmBannerPortraitUrl;
  static String confirmBannerLandscapeUrl;

  private AdConfig() {
  }
}
