package ir.priraro.sdk;

/**
 * The server's answer to a conversion: what proves the reward to the app's own server.
 */
final class ConversionDetail {
  private String verificationToken;
  private String trackingId;

  String getVerificationToken() {
    return verificationToken;
  }

  String getTrackingId() {
    return trackingId;
  }
}
