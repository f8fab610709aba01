/*
 * Receives the outcome of an impression request: the detail or the server's errors.
 */
package ir.priraro.sdk;

interface ImpressionHandler {
  void onSuccess(ImpressionDetail impressionDetail);

  void onFailure(MagnetErrors error);
}
