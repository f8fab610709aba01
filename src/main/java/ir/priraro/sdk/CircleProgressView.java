/*
 * Draws a ring clockwise from twelve o'clock with centred text; setText and setProgress store a
 * value and invalidate, so onDraw repaints.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The countdown ring of a video: an arc of the given degrees with the seconds left in its middle.
 */
final class CircleProgressView extends View {
  int color = 0xFFFFFFFF;
  String text = "";
  int degrees;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval = new RectF();

  CircleProgressView(Context context) {
    super(context);
  }

  void setText(String text) {
    this.text = text;
    invalidate();
  }

  void setProgress(int degrees) {
    this.degrees = degrees;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The stroke is a tenth of the width and the oval is inset by it on every side, e.g. 100px
    // wide gives a 10px stroke and an oval from 10 to 90.
    float stroke = getWidth() / 10f;
    oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(stroke);
    canvas.drawArc(oval, -90, degrees, false, paint);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(getHeight() / 2.5f);
    paint.setTextAlign(Paint.Align.CENTER);
    // A baseline at (height - ascent - descent) / 2 centres the glyphs vertically, since ascent is
    // negative.
    canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
  }
}
