package ir.priraro.sdk;

import java.util.List;

/**
 * The errors the ad server answers with, as {"errors":[{"code":..,"message":..}]}.
 */
final class MagnetErrors {
  private List<Errors> errors;

  List<Errors> getErrors() {
    return errors;
  }

  void setErrors(List<Errors> errors) {
    this.errors = errors;
  }
}
