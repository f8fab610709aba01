package ir.priraro.sdk;

/**
 * Refreshing ads is suspended while a full-screen ad covers them.
 */
final class RefreshState {
  private static volatile boolean suspended;

  private RefreshState() {
  }

  static boolean isSuspended() {
    return suspended;
  }

  static void setSuspended(boolean value) {
    suspended = value;
  }
}
