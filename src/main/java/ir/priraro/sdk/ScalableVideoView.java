/*
 * Video view that, once videoWidth and videoHeight are set, measures itself to the video's aspect
 * ratio so the video fits inside the view's current size.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Click toggles pause and resume using the playing flag, which start() sets and a pausing click
 * clears.
 */
final class ScalableVideoView extends VideoView implements View.OnClickListener {
  /**
   * Set from the MediaPlayer after preparation; while either value is zero, default measuring
   * applies.
   */
  int videoWidth;
  int videoHeight;
  boolean playing = false;
  private Context context;

  ScalableVideoView(final Context context) {
    super(context);
    this.context = context;
    this.setOnClickListener(this);
  }

  @Override
  public final void onClick(View v) {
    Toast.makeText(context, "Video player clicked", Toast.LENGTH_SHORT).show();

    if (playing) {
      pause();
      playing = false;
    } else {
      start();
    }
  }

  @Override
  protected final void onMeasure(int widthSpecs, int heightSpecs) {
    if (videoWidth > 0 && videoHeight > 0) {
      int width;
      int height;

      int viewHeight = this.getHeight();
      int viewWidth = this.getWidth();

      float heightRatio = (float) videoHeight / viewHeight;
      float widthRatio = (float) videoWidth / viewWidth;

      if (heightRatio > widthRatio) {
        height = (int) Math.ceil(videoHeight / heightRatio);
        width = (int) Math.ceil(videoWidth / heightRatio);
      } else {
        height = (int) Math.ceil(videoHeight / widthRatio);
        width = (int) Math.ceil(videoWidth / widthRatio);
      }
      setMeasuredDimension(width, height);
    } else {
      super.onMeasure(widthSpecs, heightSpecs);
    }
  }

  @Override
  public final void start() {
    super.start();
    playing = true;
  }
}
