/*
 * Shows one Emoji as an animated or still image using the android-gif-drawable view, and reports
 * clicks, long presses and touch-ups for it to listeners set beforehand. setEmoji is the entry
 * point: it returns early if the emoji equals the current one, clears the old image, installs
 * listeners that read currentEmoji when an event arrives, and starts a load either right away or
 * posted to the UI queue. The load prefers a local file through Glide, then a skin resource as a
 * GifDrawable, then a remote URL through Glide. currentEmoji is the shared state: Glide loads and
 * their retries go ahead only while it is the same object, and detaching resets it, so the next
 * setEmoji reloads even an equal emoji.
 */
package com.dalrolio.ecg.chatui.view.emoji.gif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateLog;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.view.emoji.EmojiGlideGuard;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import skin.support.content.res.SkinCompatResources;

public final class GifImageView extends pl.droidsonroids.gif.GifImageView {
    private static final String TAG = "GifImageView";

    /**
     * Set only through the setters; the long-press and touch handlers call longClickListener
     * without a null check, so it must be set before the user can press.
     */
    OnEmojiClickListener clickListener;
    OnEmojiLongClickListener longClickListener;
    /**
     * Compared by identity in loadGifWithGlide to drop loads for an emoji the view no longer
     * shows.
     */
    Emoji currentEmoji;


    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // When exactly one side measures to zero, the other side is copied to make a square; for
        // example, width 120 and height 0 become 120 by 120. Both zero or both positive stay
        // unchanged.
        if (width > 0 && height == 0) {
            setMeasuredDimension(width, width);
        } else if (height > 0 && width == 0) {
            setMeasuredDimension(height, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the guard's bookkeeping, the drawable and any pending Glide request, then
        // clears currentEmoji so the equality check in setEmoji does not skip reloading after
        // reattachment.
        EmojiGlideGuard.forget(this);
        setImageDrawable(null);
        clearGlideRequest();
        currentEmoji = null;
    }

    private void clearGlideRequest() {
        // glide() returns null when there is nothing valid to bind to, and then there is no
        // request to clear.
        RequestManager g = glide();
        if (g != null) {
            g.clear(this);
        }
    }

    private RequestManager glide() {
        // With the switch off, Glide is always taken from the context. With it on, null is
        // returned for a null context or a destroyed or finishing Activity, because Glide.with
        // throws for a destroyed Activity.
        if (!SwitchManager.get().isGifGlideDestroyFixEnable()) {
            return Glide.with(getContext());
        }
        final Context c = getContext();
        if (c == null) {
            return null;
        }
        if (c instanceof Activity) {
            final Activity a = (Activity) c;
            if (a.isDestroyed() || a.isFinishing()) {
                return null;
            }
            return Glide.with(a);
        }
        return Glide.with(c);
    }

    /**
     * 设置表情数据
     */
    public void setEmoji(final Emoji emoji) {
        // Calling equals on the argument means emoji must not be null. Equality, not identity,
        // decides the skip, so an equal but distinct Emoji object does not trigger a reload.
        if (emoji.equals(this.currentEmoji)) {
            return;
        }
        // Clears the previous image so it does not show under the new emoji while the new one
        // loads.
        setImageDrawable(null);
        this.currentEmoji = emoji;

        // The handler reads currentEmoji when the click happens instead of capturing the argument,
        // so it always reports the emoji shown at that moment.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (clickListener != null) {
                    clickListener.onEmojiClick(GifImageView.this, currentEmoji);
                }
                // 如果listener为null，不执行任何操作
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.onEmojiLongClick(GifImageView.this, currentEmoji);
                // Returning true consumes the long press, so no click follows when the finger
                // lifts.
                return true;
            }
        });

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    longClickListener.onEmojiTouchUp(GifImageView.this, currentEmoji);
                }
                return false;
            }
        });

        // With the switch on, loading is deferred to the UI queue. The runnable reads currentEmoji
        // when it runs, so a later setEmoji before then makes it load the newer emoji. It does
        // nothing if the view was detached in between.
        if (SwitchManager.get().isMainThreadActionOptEnable()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (currentEmoji == null) return;
                    try {
                        loadEmojiInternal(currentEmoji);
                    } catch (IOException e) {
                        SDKLog.e(TAG, HotUpdateLog.emoji("loadEmojiInternal  failed, emoji=" + currentEmoji.getUnicode() + ", resId=" + currentEmoji.getResId()), e);
                    }
                }
            });
            return;
        }

        // The priority order is local path, then resource id, then URL, and the local path counts
        // only while the hot-update switch is on. This immediate path always asks Glide for a
        // still bitmap, while the posted path can ask for an animated GIF.
        if (SwitchManager.get().isHotUpdateResourceOptEnable() && !TextUtils.isEmpty(currentEmoji.getLocalPath())) {
            HotUpdateNativeMemLog.log(TAG, "load local gif emoji, emoji=" + currentEmoji.getUnicode()
                    + ", path=" + currentEmoji.getLocalPath()
                    + ", view=" + System.identityHashCode(this));
            SDKLog.d(TAG, HotUpdateLog.emoji("load gif from local path, emoji=" + currentEmoji.getUnicode() + ", path=" + currentEmoji.getLocalPath()));
            loadGifWithGlide(currentEmoji, false);
        } else if (currentEmoji.getResId() != 0) {
            try {
                HotUpdateNativeMemLog.log(TAG, "load gif emoji from resource, emoji=" + currentEmoji.getUnicode()
                        + ", resId=" + currentEmoji.getResId());
                SDKLog.d(TAG, HotUpdateLog.emoji("load gif from skin resource, emoji=" + currentEmoji.getUnicode() + ", resId=" + currentEmoji.getResId()));
                // A failure to build the GifDrawable from skin resources is logged, and the view
                // stays empty.
                setImageDrawable(new GifDrawable(SkinCompatResources.getInstance().getSkinResources(), currentEmoji.getResId()));
            } catch (Exception e) {
                SDKLog.e(TAG, HotUpdateLog.emoji("load gif from skin resource failed, emoji=" + currentEmoji.getUnicode() + ", resId=" + currentEmoji.getResId()), e);
            }
        } else if (!TextUtils.isEmpty(currentEmoji.getUrl())) {
            SDKLog.w(TAG, HotUpdateLog.emoji("load gif from remote url fallback, emoji=" + currentEmoji.getUnicode() + ", url=" + currentEmoji.getUrl()));
            loadGifWithGlide(currentEmoji, false);
        } else {
            SDKLog.w(TAG, HotUpdateLog.emoji("gif load failed: no local path, no resId, no url, emoji=" + currentEmoji.getUnicode()));
        }
    }

    /**
     * 加载emoji资源（由 post 的 Runnable 调用）
     */
    private void loadEmojiInternal(Emoji emoji) throws IOException {

        // 优先级：本地路径 > 资源ID > URL
        if (SwitchManager.get().isHotUpdateResourceOptEnable() && !TextUtils.isEmpty(emoji.getLocalPath())) {
            // Decodes as an animated GIF only when the pre-as-bitmap switch is off.
            loadGifWithGlide(emoji, !SwitchManager.get().isAndroidEmojiPreAsBitmapEnable());
        } else if (emoji.getResId() != 0) {
            // Reads the resource id from currentEmoji, which is the same object as emoji when
            // called from the posted runnable. An IOException from GifDrawable propagates to that
            // runnable, which logs it.
            setImageDrawable(new GifDrawable(SkinCompatResources.getInstance().getSkinResources(), this.currentEmoji.getResId()));
        } else if (!TextUtils.isEmpty(emoji.getUrl())) {
            loadGifWithGlide(emoji, false);
        }

    }

    /**
     * 使用Glide加载GIF
     */
    private void loadGifWithGlide(final Emoji emoji, final boolean animated) {

        // Identity check: a load started for an emoji the view has since replaced or dropped is
        // abandoned.
        if (emoji == null || emoji != currentEmoji) {
            return;
        }


        final RequestManager manager = glide();
        final String source = gifCandidate(emoji);
        // GIF decoding is used only when animation was requested and the source is loadable and
        // not an http or https URL; remote sources are always decoded as bitmaps.
        final boolean preferLocalGif = animated && EmojiGlideGuard.isLoadable(source)
                && !source.startsWith("http://") && !source.startsWith("https://");
        final EmojiGlideGuard.Decode decode = preferLocalGif ? EmojiGlideGuard.Decode.GIF : EmojiGlideGuard.Decode.BITMAP;
        // The target size falls back from the laid-out width to the measured width to 48dp; for
        // example, at density 2.75 the result is 132 pixels.
        int size = getWidth();
        if (size <= 0) {
            size = getMeasuredWidth();
        }
        if (size <= 0) {
            size = (int) (48 * getResources().getDisplayMetrics().density);
        }
        // The runnable is the guard's retry hook; it reloads only if the view still shows the very
        // same emoji object.
        EmojiGlideGuard.load(this, manager, source, size, size, decode, new Runnable() {
            @Override
            public void run() {
                if (emoji == GifImageView.this.currentEmoji) {
                    loadGifWithGlide(emoji, animated);
                }
            }
        });
    }

    /**
     * Returns the local path if the guard can load it, otherwise the URL if loadable. Otherwise it
     * returns a non-empty local path, or else the URL, which may itself be empty or null.
     */
    private String gifCandidate(final Emoji emoji) {
        if (emoji == null) {
            return null;
        }
        final String local = emoji.getLocalPath();
        if (EmojiGlideGuard.isLoadable(local)) {
            return local;
        }
        final String url = emoji.getUrl();
        if (EmojiGlideGuard.isLoadable(url)) {
            return url;
        }
        return !TextUtils.isEmpty(local) ? local : url;
    }

    // 设置点击监听器的方法
    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnEmojiLongClickListener(OnEmojiLongClickListener listener) {
        this.longClickListener = listener;
    }

}
