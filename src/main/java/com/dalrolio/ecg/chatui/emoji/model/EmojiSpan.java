/*
 * A DynamicDrawableSpan that draws an emoji as a square of size pixels, centred on the text's
 * midline, with left and right padding. SwitchManager's main-thread option is checked on every
 * call. When it is off, getDrawable loads and caches the drawable on the calling thread. When it
 * is on, getDrawableOpt returns a transparent placeholder and loads on the UI pool; on the main
 * thread it then invalidates the host view and re-sets the span to trigger a relayout. That
 * refresh relies on attachToText, and optionally attachToView, having been called before the load
 * finishes.
 */
package com.dalrolio.ecg.chatui.emoji.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.EmojiSendDisplayHelper;

import java.lang.ref.WeakReference;

public final class EmojiSpan extends DynamicDrawableSpan {

  private final Context context;
  private final Emoji emoji;
  private float paddingLeft;
  private float paddingRight;
  private final float size;
  /**
   * Holds the real, sized drawable; once set, both paths return it directly.
   */
  private Drawable deferredDrawable;
  /**
   * A transparent square of the same size, so the line layout does not change when the real
   * drawable replaces it.
   */
  private Drawable placeholderDrawable;

  // ===== 懒加载 =====
  private boolean isLoading = false; // 防止重复加载
  /**
   * Weak references, so a pending load does not keep the text or the view from being collected.
   */
  private WeakReference<Spannable> textRef; // 弱引用持有文本
  private WeakReference<View> hostViewRef; // 弱引用持有宿主View

  public EmojiSpan(Context c, Emoji emoji, float size, float paddingLeft, float paddingRight) {
    context = c;
    this.emoji = emoji;
    this.size = size;
    this.paddingLeft = paddingLeft;
    this.paddingRight = paddingRight;
  }

  public EmojiSpan(Context c, Emoji emoji, float size) {
    // Zero padding on both sides.
    this(c, emoji, size, 0);
  }

  public EmojiSpan(Context c, Emoji emoji, float size, float padding) {
    this(c, emoji, size, padding, padding);
  }

  public Emoji getEmoji() {
    return emoji;
  }

  @Override
  public Drawable getDrawable() {
    if(SwitchManager.get().isMainThreadActionOptEnable()){
      return getDrawableOpt();
    }else {
      // A null emoji, or a null result, leaves the drawable null; draw then paints nothing and the
      // next call tries again.
      if (deferredDrawable == null && null != emoji) {
        deferredDrawable = emoji.getDrawable(context);
        if(deferredDrawable != null) {
          // The bounds sit at the origin; draw moves the canvas to place the image.
          deferredDrawable.setBounds(0, 0, (int) size, (int) size);
        }
      }
      return deferredDrawable;
    }
  }

  /**
   * 传递Spannable引用，用于刷新显示
   */
  public void attachToText(Spannable spannable) {
    this.textRef = new WeakReference<>(spannable);
  }

  /**
   * 传递宿主View引用，用于 view.invalidate() 强制重绘。
   */
  public void attachToView(View view) {
    // Passing null clears a previously attached view.
    this.hostViewRef = (view == null) ? null : new WeakReference<>(view);
  }

  /**
   * 获取Drawable：如果缓存里有就直接返回，
   * 如果没有，就异步加载，先返回占位图。
   */
  public Drawable getDrawableOpt() {
    if (deferredDrawable != null) {
      return deferredDrawable; // 已经有图，直接返回
    }

    if (placeholderDrawable == null) {
      placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
      placeholderDrawable.setBounds(0, 0, (int)size, (int)size);
    }

    // 如果没有图，并且没有在加载中，就开始异步加载
    if (!isLoading) {
      // Set before submitting the task, so draws during the load return the placeholder without
      // queueing another load.
      isLoading = true;

      ChatThreadPoolManager.getInstance().getUiPool().execute(() -> {
        Drawable realDrawable = emoji.getDrawable(context);
        if (realDrawable != null){
          realDrawable.setBounds(0, 0, (int) size, (int) size);
          // Set on the worker thread; the next getDrawableOpt on the main thread returns it.
          deferredDrawable = realDrawable;
          // 图加载完毕，强制刷新UI
          ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
            invalidateContainingTextView();
          });
        } else if (EmojiSendDisplayHelper.isDiagEnable()) {
          String emojiUni = emoji == null ? "" : emoji.getUnicode();
          EmojiSendDisplayHelper.report(EmojiSendDisplayHelper.EVENT_SPAN_INVALIDATE,
                  "span drawable null, emoji=" + emojiUni,
                  emojiUni);
        }

        // Cleared on success and on failure, so after a null drawable a later draw starts a new
        // load.
        isLoading = false;
      });
    }

    // 返回一张空白/占位图
    return placeholderDrawable;
  }

  /**
   * 【worker 线程 → main 线程回调】在拿到真实 drawable 后调用。
   * 两步走：
   *  1) hostView.invalidate()  —— 让底层 View 重绘
   *  2) spannable.setSpan(this, ...)  —— 重新设置 span，通知文本层 relayout
   */
  private void invalidateContainingTextView() {
    boolean fix = EmojiSendDisplayHelper.isFixEnable();
    View host = hostViewRef == null ? null : hostViewRef.get();

    // 1) 直接 invalidate host view
    if (EmojiSendDisplayHelper.shouldInvalidateHostView(fix) && host != null) {
      // Whether the view is invalidated depends on EmojiSendDisplayHelper's decision and on the
      // view still being reachable.
      host.invalidate();
    }

    if (EmojiSendDisplayHelper.isDiagEnable()) {
      String emojiUni = emoji == null ? "" : emoji.getUnicode();
      EmojiSendDisplayHelper.report(EmojiSendDisplayHelper.EVENT_SPAN_INVALIDATE,
              "span loaded, hostAttached=" + (host != null) + ", fix=" + fix + ", emoji=" + emojiUni,
              emojiUni);
    }

    // 2) setSpan 通知文本层 re-layout
    Spannable spannable = textRef != null ? textRef.get() : null;
    if (spannable == null) return;
    int start = spannable.getSpanStart(this);
    int end = spannable.getSpanEnd(this);
    int flags = spannable.getSpanFlags(this);
    // getSpanStart and getSpanEnd return -1 once the span has been removed from the text, so a
    // detached span is not re-added.
    if (start >= 0 && end >= 0) {
      // Setting the span again with its own range and flags notifies the text's listeners, which
      // remeasure the line with the loaded drawable.
      spannable.setSpan(this, start, end, flags);
    }
  }

  // 用于临时计算 FontMetrics，减少频繁分配对象
  private static final Paint.FontMetrics TMP_FM = new Paint.FontMetrics();

  @Override
  public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
    // Example: ascent -30 and descent 10 give textHeight 40 and a midline at -10. With size 48,
    // ascent and top become -34 and descent and bottom become 14, so the line grows to fit the
    // image.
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
    // Width is padding plus size, truncated, for example 4 + 48 + 4 = 56.
    return (int) (paddingLeft + size + paddingRight);
  }

  @Override
  public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    if(SwitchManager.get().isMainThreadActionOptEnable()){
      drawOpt(canvas, charSequence, start, end, x, top, y, bottom, paint);
    }else {
      Drawable drawable = getDrawable();
      if (drawable != null) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // Example: baseline y 100, descent 10, textHeight 40, size 48 gives 100 + 10 - 20 - 24 =
        // 66. The image covers 66..114, centred on 90, the text midline.
        float transY = y + fontMetrics.descent - textHeight / 2 - size / 2;
        float transX = x + paddingLeft;
        canvas.save();
        canvas.translate(transX, transY);
        drawable.draw(canvas);
        canvas.restore();
      }
    }
  }

  /**
   * Uses the same placement as the other path, but reads the metrics into the shared TMP_FM
   * instead of allocating, and restores to the saved count.
   */
  public void drawOpt(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y_baseline, int bottom, Paint paint) {
    Drawable drawable = getDrawable();
    if (drawable == null) return;

    // 计算垂直居中位置
    // y_baseline 是文本基线的位置
    Paint.FontMetrics fm = TMP_FM;
    paint.getFontMetrics(fm);

    float textHeight = fm.descent - fm.ascent;
    // 基线向下偏移 descent，然后向上回缩一半高度，再减去图片一半高度，实现垂直居中
    float transY = y_baseline + fm.descent - (textHeight / 2) - (size / 2);
    float transX = x + paddingLeft;

    // 使用 canvas.save() 配合 canvas.translate()，只修改当前图层的偏移矩阵
    int saveCount = canvas.save();
    canvas.translate(transX, transY);

    drawable.draw(canvas);

    // 恢复画布状态
    canvas.restoreToCount(saveCount);
  }

}
