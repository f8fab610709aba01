package ir.priraro.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container of a banner ad; an image ad in it is anchored to its bottom.
 */
final class BannerContainer extends FrameLayout {
  BannerContainer(Context context) {
    super(context);
  }
}
