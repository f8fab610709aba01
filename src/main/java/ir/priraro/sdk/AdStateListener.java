package ir.priraro.sdk;

interface AdStateListener {
  void onVideoStarted();

  void onVideoFinished();

  /**
   * The ad may be closed from now on.
   */
  void onCloseEnabled();
}
