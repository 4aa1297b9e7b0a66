/*
 * A DynamicDrawableSpan that shows a game resource as a square of size pixels. It loads the
 * resource's drawable synchronously on the first getDrawable and caches it once it is non-null.
 * getSize reserves the padded width and stretches the line metrics so the square sits centred on
 * the text midline. draw places the square at that same centre.
 */
package com.dalrolio.ecg.chatui.emoji.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 游戏资源 ImageSpan
 */
public final class GameResourceSpan extends DynamicDrawableSpan {

  private final Context context;
  private final Emoji emoji;
  private float paddingLeft;
  private float paddingRight;
  private final float size;
  private Drawable deferredDrawable;

  public GameResourceSpan(Context context, Emoji emoji, float size) {
    // Zero padding on both sides.
    this(context, emoji, size, 0);
  }

  public GameResourceSpan(Context context, Emoji emoji, float size, float padding) {
    this(context, emoji, size, padding, padding);
  }

  public GameResourceSpan(Context context, Emoji emoji, float size, float paddingLeft, float paddingRight) {
    this.context = context;
    this.emoji = emoji;
    this.size = size;
    this.paddingLeft = paddingLeft;
    this.paddingRight = paddingRight;
  }

  @Override
  public Drawable getDrawable() {
    // While the drawable is null, every call tries again; draw skips painting in the meantime.
    if (deferredDrawable == null) {
      deferredDrawable = emoji.getDrawable(context);
      if (deferredDrawable != null) {
        // The bounds sit at the origin; draw translates the canvas to the right position.
        deferredDrawable.setBounds(0, 0, (int)size, (int)size);
      }
    }
    return deferredDrawable;
  }

  @Override
  public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
    // Example: ascent -30 and descent 10 put the midline at -10. A size of 40 then gives ascent
    // and top -30 and descent and bottom 10, while 60 widens them to -40 and 20.
    if (fm != null) {
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      float textHeight = fontMetrics.descent - fontMetrics.ascent;
      // 获取文本中线的位置
      float textMiddleLine = fontMetrics.ascent + textHeight / 2;

      // 根据 size 来计算emoji的上下边距
      float newTop = textMiddleLine - size /2;
      float newBottom = textMiddleLine + size /2;

      fm.ascent = (int) newTop;
      fm.top = fm.ascent;
      fm.bottom = (int) newBottom;
      fm.descent = fm.bottom;
    }
    // Width is paddingLeft + size + paddingRight, truncated to an int.
    return (int) (paddingLeft + size + paddingRight);
  }

  @Override
  public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      float textHeight = fontMetrics.descent - fontMetrics.ascent;
      // Baseline plus descent minus half the text height is the midline; subtracting half of size
      // makes that midline the image's centre.
      float transY = y + fontMetrics.descent - textHeight / 2 - size / 2;
      float transX = x + paddingLeft;
      canvas.save();
      canvas.translate(transX, transY);
      drawable.draw(canvas);
      canvas.restore();
    }
  }
}
