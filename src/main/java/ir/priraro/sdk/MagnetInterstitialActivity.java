package ir.priraro.sdk;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * The screen of a full-screen ad. Once the video has been watched the conversion is sent (that is
 * what earns a reward) and the confirmation banner shows. The close button appears when the ad
 * allows it; for a view that reports no state of its own, the content's nativeCloseDelay after it
 * is built.
 */
public final class MagnetInterstitialActivity extends Activity implements AdStateListener {
  /**
   * The ad that show() opened this screen for.
   */
  static MagnetInterstitialAd ad;

  private FrameLayout layout;
  private View adView;
  private ImageView closeButton;
  private boolean converted;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    adView = ad == null || ad.impression == null ? null : AdViewFactory.createView(null, ad.impression, ad.zoneId, this);
    if (adView == null) {
      finish();
      return;
    }
    layout = new FrameLayout(this);
    layout.setBackgroundColor(Color.BLACK);
    if (adView instanceof AdLifecycle) {
      ((AdLifecycle) adView).setStateListener(this);
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          onCloseEnabled();
        }
      }, ad.impression.getContent(ad.zoneId).getNativeCloseDelay());
    }
    layout.addView(adView);

    closeButton = new ImageView(this);
    closeButton.setContentDescription("Close");
    File closeImage = new File(SdkUtils.getFilesFolder(this), "close");
    if (closeImage.exists()) {
      closeButton.setImageBitmap(BitmapFactory.decodeFile(closeImage.getPath()));
    }
    int size = (int) (36 * getResources().getDisplayMetrics().density);
    FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
    closeParams.setMargins(size / 3, size / 3, size / 3, size / 3);
    closeButton.setLayoutParams(closeParams);
    closeButton.setVisibility(View.GONE);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    layout.addView(closeButton);
    setContentView(layout);
    RefreshState.setSuspended(true);
  }

  @Override
  public void onVideoStarted() {
  }

  @Override
  public void onVideoFinished() {
    if (converted) {
      return;
    }
    converted = true;
    AdContent content = ad.impression.getContent(ad.zoneId);
    ConversionSender sender = new ConversionTracker();
    sender.sendConversion(content.getStepType(), content.getStartTime(), System.currentTimeMillis() / 1000L,
        ad.impression, 0, this, true);
    BannerWebView banner = new BannerWebView(this, 320, 50);
    ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    layout.addView(banner);
    onCloseEnabled();
  }

  @Override
  public void onCloseEnabled() {
    closeButton.setVisibility(View.VISIBLE);
    closeButton.bringToFront();
  }

  /**
   * Back closes the ad only once the close button shows.
   */
  @Override
  public void onBackPressed() {
    if (closeButton == null || closeButton.getVisibility() == View.VISIBLE) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    if (adView instanceof AdLifecycle) {
      ((AdLifecycle) adView).release();
    }
    RefreshState.setSuspended(false);
    super.onDestroy();
  }
}
