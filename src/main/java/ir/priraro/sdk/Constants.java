package ir.priraro.sdk;

/**
 * The ad server's images that the SDK copies into its folder at start, and the test mode that
 * every ad request carries.
 */
final class Constants {
  static final String serverUrl = "https://api.adserver.example";
  static final String magnetLogoUrl = serverUrl + "/static/magnet-logo.png";
  static final String closeUrl = serverUrl + "/static/close.png";
  static final String soundUrl = serverUrl + "/static/sound.png";
  static final String muteUrl = serverUrl + "/static/mute.png";
  static final String replayUrl = serverUrl + "/static/replay.png";
  static final String bannerConfirmPortraitUrl = serverUrl + "/static/banner-confirm-portrait.png";
  static final String bannerConfirmLandscapeUrl = serverUrl + "/static/banner-confirm-landscape.png";
  static final String shadowUrl = serverUrl + "/static/shadow.9.png";

  static boolean testMode = false;

  private Constants() {
  }
}
