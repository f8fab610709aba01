package ir.priraro.sdk;

/**
 * Where an ad is shown.
 */
enum MagnetStepType {
  Interstitial,
  Native
}
