/*
 * Holds SDK-wide options that other classes read through MagnetSDK.getSettings(); logging and ads
 * start off, while location and sound start on.
 */
package ir.priraro.sdk;

public class MagnetSettings {
  boolean loggingEnabled = false;
  boolean adsEnabled = false;
  boolean locationEnabled = true;
  boolean soundEnabled = true;
  private TargetRestriction targetRestriction;

  public TargetRestriction getTargetRestriction() {
    // A restriction that was never set reads as Both.
    return targetRestriction == null ? TargetRestriction.Both : targetRestriction;
  }

  public void setSound(boolean value) {
    soundEnabled = value;
  }

  public void setTargetRestriction(TargetRestriction targetRestriction) {
    this.targetRestriction = targetRestriction;
  }

  public void setTestMode(boolean value) {
    // This writes a static flag, so it affects the whole SDK rather than only this settings
    // object.
    Constants.testMode = value;
  }

}
