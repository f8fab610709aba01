package ir.priraro.sdk;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Keeps the most recently used bitmaps, at most maxEntries of them.
 */
final class LruBitmapCache extends LruCache<String, Bitmap> {
  LruBitmapCache(int maxEntries) {
    super(maxEntries);
  }
}
