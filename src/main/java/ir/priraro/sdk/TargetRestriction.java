package ir.priraro.sdk;

/**
 * Which audience the ads are restricted to; sent with each ad request.
 */
public enum TargetRestriction {
  Both
}
