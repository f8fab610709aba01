/*
 * One entry of the server's error list: a numeric code and its message.
 */
package ir.priraro.sdk;

final class Errors {
  private int code;
  private String message;

  Errors(int code, String message) {
    this.code = code;
    this.message = message;
  }

  int getCode() {
    return code;
  }

  String getMessage() {
    return message;
  }
}
