/*
 * The kinds of content a zone can serve, None included.
 */
package ir.priraro.sdk;

enum MagnetFormats {
  Video,
  Html,
  Image,
  None
}
