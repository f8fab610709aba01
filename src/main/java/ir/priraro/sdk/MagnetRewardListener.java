package ir.priraro.sdk;

/**
 * Told whether the user earned the reward: the server's verification token and tracking id, or
 * its error.
 */
public interface MagnetRewardListener {
  void onRewardSuccessful(String token, String transactionCode);

  void onRewardFail(int code, String message);
}
