package ir.priraro.sdk;

/**
 * Told how loading an ad went: onPreload (manual loading), then onReceive once the ad is ready to
 * show, or onFail with the server's code and message.
 */
public interface MagnetAdLoadListener {
  void onReceive();

  void onPreload(int status, String message);

  void onFail(int error, String message);
}
