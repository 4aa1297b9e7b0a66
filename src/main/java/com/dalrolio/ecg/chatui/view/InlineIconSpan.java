/*
 * A text span that draws a named square icon inline, vertically centred on the surrounding text.
 * Loading starts in the constructor. Local drawables are tried first (shared cache, package
 * identifier, skin lookup by name), and Glide fetches a CDN URL only when none matches. Until a
 * drawable arrives, a transparent square of the same size holds the space. When one arrives, the
 * span is re-set on the attached `Spannable` and the `TextView` is invalidated on the main thread.
 * The `loadStarted` flag prevents repeat loads, and `attachToView` clears it while nothing has
 * loaded yet.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.ReplaceWord;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;

import java.lang.ref.WeakReference;

import skin.support.content.res.SkinCompatResources;

/**
 * 文字中的行内图标：
 * 先从 {@link LocalResourceHelper#sShareBgCache} 及主包/换肤资源解析本地 drawable，
 * 若不存在再走 CDN；控制占位与最终 drawable 的尺寸，加载出图后置换并触发 TextView 刷新。
 */
public final class InlineIconSpan extends DynamicDrawableSpan {
    private static final String TAG = "InlineIconSpan";
    /** 复用的字体度量，避免 {@link #getSize} 与 {@link #draw} 中频繁分配 {@link Paint.FontMetrics}。 */
    private static final Paint.FontMetrics TMP_FM = new Paint.FontMetrics();

    /**
     * Name after trimming and extension stripping; an empty name means no load is ever attempted.
     */
    private final String imageName;
    /**
     * Width and height in pixels of the placeholder, of the final drawable's bounds, and of the
     * value `getSize` returns.
     */
    private final int sizePx;
    private final Context appContext;
    /**
     * Held weakly so the span does not keep its text alive; `refreshHost` re-sets the span on it.
     */
    private WeakReference<Spannable> textRef;
    /** 用于 refreshHost（invalidate）以及解析本地资源时取 Context。 */
    private WeakReference<TextView> viewRef;

    /**
     * Non-null once an icon has loaded. From then on `getDrawable` returns it and `attachToView`
     * stops restarting the load.
     */
    private Drawable deferredDrawable;
    private Drawable placeholderDrawable;
    /**
     * Set when a load begins and checked in `startLoadIfNeeded` to avoid starting twice.
     */
    private boolean loadStarted;
    private boolean loading;

    /**
     * @param context 用于尺寸换算；内部只保留 ApplicationContext
     */
    public InlineIconSpan(Context context, String rawImageName, int imageSizeDp) {
        // Only the application context is stored, so the span does not keep an Activity alive.
        this.appContext = context.getApplicationContext();
        this.imageName = normalizeImageName(rawImageName);
        // The dp value passes through `ReplaceWord.resolveImageSizeDp` before conversion. For
        // example, 20 dp at density 2.75 becomes 55 px, truncated to an int.
        this.sizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                ReplaceWord.resolveImageSizeDp(imageSizeDp),
                context.getResources().getDisplayMetrics()
        );
        // At this point `viewRef` is still null, so local lookup uses the application context.
        startLoadIfNeeded();
    }

    /**
     * For example, " star.9.png " becomes "star" and "star.png" becomes "star". The ".9.png" check
     * comes first, because stripping only ".png" would leave "star.9".
     */
    private static String normalizeImageName(String rawImageName) {
        if (TextUtils.isEmpty(rawImageName)) {
            return "";
        }
        String name = rawImageName.trim();
        if (name.endsWith(".9.png")) {
            return name.substring(0, name.length() - 6);
        }
        if (name.endsWith(".png")) {
            return name.substring(0, name.length() - 4);
        }
        return name;
    }

    public void attachToText(Spannable text) {
        this.textRef = new WeakReference<>(text);
    }

    /**
     * 设置 {@link #refreshHost()} 的 invalidate 目标；尚未出图时用新的 Context 重新开始加载。
     */
    public void attachToView(TextView view) {
        // If nothing has loaded yet, resetting both flags lets the next lookup run again with this
        // view's context instead of the application context.
        this.viewRef = view == null ? null : new WeakReference<>(view);
        if (deferredDrawable == null) {
            loadStarted = false;
            loading = false;
            startLoadIfNeeded();
        }
    }

    @Override
    public Drawable getDrawable() {
        if (deferredDrawable != null) {
            return deferredDrawable;
        }
        // The placeholder is created once, as a transparent square with bounds 0..`sizePx`, so the
        // text reserves the icon's space before it arrives.
        if (placeholderDrawable == null) {
            placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
            placeholderDrawable.setBounds(0, 0, sizePx, sizePx);
        }
        startLoadIfNeeded();
        // Checked again because `startLoadIfNeeded` can set `deferredDrawable` synchronously on a
        // local hit.
        return deferredDrawable != null ? deferredDrawable : placeholderDrawable;
    }

    private void startLoadIfNeeded() {
        if (loadStarted || TextUtils.isEmpty(imageName)) {
            return;
        }
        // The flag is set before any lookup, so later `getDrawable` or `draw` calls during the
        // load do not start another one.
        loadStarted = true;
        loading = true;
        // 本地优先：主包/换肤命中则直接展示，不走 CDN
        Drawable local = resolveLocalDrawable();
        if (local != null) {
            applyDrawable(local);
            loading = false;
            return;
        }
        // 本地未命中：走 CDN
        loadFromCdn();
    }

    /**
     * 依次通过 sShareBgCache、getIdentifier、按名称的换肤加载解析本地 drawable。
     */
    private Drawable resolveLocalDrawable() {
        // Tries each source in turn and returns the first non-null drawable. Any exception in the
        // whole chain ends in null, which sends the caller to the CDN.
        try {
            final Context context = resolveLoadContext();
            if (LocalResourceHelper.sShareBgCache.containsKey(imageName)) {
                final Integer res = LocalResourceHelper.sShareBgCache.get(imageName);
                // A cached entry that is null or 0 is skipped, and lookup continues with the
                // resource identifier.
                if (res != null && res != 0) {
                    // 换肤优先
                    Drawable skinD = SkinCompatResources.getDrawable(context, res);
                    if (skinD != null) {
                        return skinD;
                    }
                    try {
                        return context.getResources().getDrawable(res);
                    } catch (Exception ignore) {
                        // 降级到其他方式
                    }
                }
            }
            // `getIdentifier` returns 0 when the context's package has no drawable with this name.
            final int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            if (id != 0) {
                try {
                    Drawable d1 = SkinCompatResources.getDrawable(context, id);
                    if (d1 != null) {
                        return d1;
                    }
                    return context.getResources().getDrawable(id);
                } catch (Exception ignore) {
                }
            }
            // 按名称加载
            Drawable skinDrawable = SkinCompatResources.getDrawable(context, imageName);
            if (skinDrawable != null) {
                return skinDrawable;
            }
            // The last local option. A null here means nothing matched locally.
            return SkinCompatResources.getDrawableLocalOnly(context, imageName);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "resolveLocalDrawable err, imageName=" + imageName, e);
            }
            return null;
        }
    }

    /**
     * 解析绑定 TextView 的 Context；View 已回收时退回 Application Context。
     */
    private Context resolveLoadContext() {
        TextView t = (viewRef != null) ? viewRef.get() : null;
        if (t != null && t.getContext() != null) {
            return t.getContext();
        }
        return appContext;
    }

    private void loadFromCdn() {
        // With CDN disabled or no URL for the name, the transparent placeholder stays in place for
        // good.
        if (!SwitchManager.get().isCdnResourceEnable()) {
            loading = false;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.w(TAG, "cdn disabled, skip load imageName=" + imageName);
            }
            return;
        }
        final String url = MessageItemViewHelper.getRightIconUrl(imageName);
        if (TextUtils.isEmpty(url)) {
            loading = false;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.w(TAG, "cdn url empty, imageName=" + imageName);
            }
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "loadFromCdn imageName=" + imageName + ", url=" + url);
        }
        try {
            // The request is bound to the application context rather than the view, and the target
            // asks for a `sizePx` square. `DiskCacheStrategy.ALL` keeps both the source data and
            // the decoded resource on disk.
            Glide.with(appContext)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(new CustomTarget<Drawable>(sizePx, sizePx) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Success swaps in the image and refreshes the host. Clear and failure
                            // only reset `loading` and keep the placeholder.
                            applyDrawable(resource);
                            loading = false;
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            loading = false;
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            loading = false;
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.w(TAG, "cdn load failed, imageName=" + imageName + ", url=" + url);
                            }
                        }
                    });
        } catch (Exception e) {
            loading = false;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "loadFromCdn err, imageName=" + imageName, e);
            }
        }
    }

    private void applyDrawable(Drawable drawable) {
        // `mutate` gives this span its own drawable state, so setting bounds here does not change
        // other drawables that share the same resource state.
        drawable = drawable.mutate();
        // 与 getSize 返回的 sizePx 一致
        drawable.setBounds(0, 0, sizePx, sizePx);
        deferredDrawable = drawable;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "applyDrawable imageName=" + imageName
                    + ", sizePx=" + sizePx + ", bounds=" + drawable.getBounds());
        }
        refreshHost();
    }

    /**
     * Re-setting the span on the same range with the same flags makes the `Spannable` report a
     * span change, so layout re-measures with the new drawable. Negative start or end means the
     * span is no longer in the text, so it is skipped. The work is posted to the main thread
     * because it touches views.
     */
    private void refreshHost() {
        Runnable refresh = () -> {
            Spannable host = textRef != null ? textRef.get() : null;
            if (host != null) {
                int st = host.getSpanStart(this);
                int en = host.getSpanEnd(this);
                int fl = host.getSpanFlags(this);
                if (st >= 0 && en >= 0) {
                    host.setSpan(this, st, en, fl);
                }
            }
            TextView tv = viewRef != null ? viewRef.get() : null;
            if (tv != null) {
                tv.invalidate();
                tv.requestLayout();
            }
        };
        // 在主线程刷新
        ChatThreadPoolManager.getInstance().runOnMainThread(refresh);
    }

    /**
     * The line's metrics are widened so the icon is centred on the text's midline. For example,
     * ascent −30 and descent 10 give a height of 40 and a centre of −10. With `sizePx` 60, ascent
     * and top become −40, and bottom and descent become 20. The return value is the horizontal
     * advance.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetrics(TMP_FM);
            // 以文字垂直中线为中心，行高按图标尺寸撑开
            float textHeight = (TMP_FM.descent - TMP_FM.ascent);
            float centerY = TMP_FM.ascent + textHeight / 2f;
            fm.ascent = (int) (centerY - sizePx / 2f);
            fm.top = fm.ascent;
            fm.bottom = (int) (centerY + sizePx / 2f);
            fm.descent = fm.bottom;
        }
        return sizePx;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        paint.getFontMetrics(TMP_FM);
        // `y` is the baseline, so the text's midline is at `y + (ascent + descent) / 2`. For
        // example, y 100, ascent −30 and descent 10 give a centre of 90. With `sizePx` 60 the icon
        // is drawn from 60 to 120.
        float centerY = y + TMP_FM.descent - (TMP_FM.descent - TMP_FM.ascent) / 2f;
        float transY = centerY - sizePx / 2f;
        // The save count is kept so the translation is undone after drawing and does not shift
        // later drawing on this canvas.
        int save = canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restoreToCount(save);
    }
}
