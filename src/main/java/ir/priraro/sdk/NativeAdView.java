package ir.priraro.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A native ad laid out by the app: AdViewFactory fills the views the app set here.
 */
final class NativeAdView extends FrameLayout {
  NativeAdContent content;
  ImageView coverImage;
  ImageView iconImage;
  ImageView backgroundImage;
  ImageView logoImage;
  ImageView shadowImage;
  TextView titleView;

  NativeAdView(Context context) {
    super(context);
  }

  /**
   * A click on the title counts as the native ad's conversion.
   */
  static final class TitleClickListener implements View.OnClickListener {
    private final NativeAdView view;
    private final ImpressionDetail impression;
    private final String zoneId;
    private final Context context;

    TitleClickListener(NativeAdView view, ImpressionDetail impression, String zoneId, Context context) {
      this.view = view;
      this.impression = impression;
      this.zoneId = zoneId;
      this.context = context;
    }

    @Override
    public void onClick(View v) {
      long now = System.currentTimeMillis() / 1000L;
      new ConversionTracker().sendConversion(impression.getContent(zoneId).getStepType(), view.content.getStartTime(), now,
          impression, 0, context, false);
    }
  }
}
