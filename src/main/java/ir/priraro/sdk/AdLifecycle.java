package ir.priraro.sdk;

/**
 * An ad view that reports its state and holds resources to release when its screen closes.
 */
interface AdLifecycle {
  void release();

  void setStateListener(AdStateListener stateListener);
}
