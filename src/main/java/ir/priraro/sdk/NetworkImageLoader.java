package ir.priraro.sdk;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Loads an image from the network into a view, through VolleyManager's cached ImageLoader.
 */
final class NetworkImageLoader {
  private NetworkImageLoader() {
  }

  /**
   * Does nothing when there is no view or no url.
   */
  static void loadImage(ImageView view, String url) {
    if (view == null || url == null) {
      return;
    }
    VolleyManager.INSTANCE.getImageLoader(view.getContext()).get(url, ImageLoader.getImageListener(view, 0, 0));
  }
}
