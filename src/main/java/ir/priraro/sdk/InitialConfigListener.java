package ir.priraro.sdk;

/**
 * Told whether the SDK's config could be loaded and applied.
 */
interface InitialConfigListener {
  void initialConfigSuccessful();

  void initialConfigFailed();
}
