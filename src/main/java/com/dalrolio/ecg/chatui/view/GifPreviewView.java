/*
 * Shows one emoji's GIF in a popup sized to the full screen and centred over an anchor view;
 * tapping anywhere on the content dismisses it. `show` sizes and opens the window, then starts
 * loading, so the image view may not be laid out yet and both load paths handle a zero width. A
 * config switch picks the path. With the switch on, `doLoadGifInternal` tries the local file, then
 * the resource id, then the URL, and builds any `GifDrawable` on a worker pool. With it off,
 * `loadImage` decodes resource GIFs on the calling thread.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateLog;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.image.giffactory.GifCacheOptions;
import com.dalrolio.ecg.chatui.image.giffactory.SkinApkGifSource;
import com.dalrolio.ecg.chatui.image.giffactory.SkinGifLoader;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import java.io.File;
import java.io.IOException;

import net.londatiga.android.PopupWindows;

import pl.droidsonroids.gif.GifImageView;

import skin.support.content.res.SkinCompatResources;

public class GifPreviewView extends PopupWindows {
    private static final String TAG = "GifPreviewView";

    /**
     * Set in `initView` and read by `show` to get the screen width.
     */
    private Context context;
    private Emoji emoji;
    private ViewGroup mRootView;
    private GifImageView iv_gif_preview;

    public GifPreviewView(Context context, Emoji emoji) {
        super(context);
        this.emoji = emoji;
        initView(context);
    }

    private void initView(Context context) {
        mRootView = (ViewGroup) View.inflate(
                context, R.layout.ecg_chatui_chat_gif_preview_layout, null
        );
        setContentView(mRootView);
        setIsSetSystemUiVisibility(true);
        this.context = context;
        iv_gif_preview = (GifImageView) mRootView.findViewById(R.id.iv_gif_preview);
        // Clicks on the root content close the popup; the null check covers a click arriving when
        // no window exists.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
    }

    /**
     * The anchor view's context must be an `Activity`, because it is cast to one to read the total
     * screen height.
     */
    public void show(View view) {
        // `preShow` runs before `mWindow` is sized and shown. The image load is started only after
        // `showAtLocation`.
        preShow();
        mWindow.setWidth(UILibUtils.getScreenRealWidth(context));
        mWindow.setHeight(UILibUtils.getScreenTotalHeight((Activity) view.getContext()));
        mWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        loadImage();
    }

    private void loadImage() {
        if (iv_gif_preview == null || emoji == null) {
            SDKLog.w(TAG, HotUpdateLog.emoji("preview gif skipped, imageView or emoji null"));
            return;
        }
        // When this switch is on, the newer source order in `doLoadGifInternal` handles everything
        // and the code below is skipped.
        if (SwitchManager.get().isMainThreadActionOptEnable()) {
            doLoadGifInternal();
            return;
        }
        try {
            if (!TextUtils.isEmpty(emoji.getLocalPath())) {
                HotUpdateNativeMemLog.log(TAG, "preview local gif, emoji=" + emoji.getUnicode()
                        + ", path=" + emoji.getLocalPath());
                SDKLog.d(TAG, HotUpdateLog.emoji("preview gif from local file, emoji="
                        + emoji.getUnicode() + ", path=" + emoji.getLocalPath()));
                // Right after the popup opens the measured width can still be 0. Only a positive
                // width forces a square `width`×`width` decode; otherwise Glide sizes the request
                // from the target view.
                int width = iv_gif_preview.getMeasuredWidth();
                if (width > 0) {
                    Glide.with(iv_gif_preview).
                            asGif()
                            .load(new File(emoji.getLocalPath()))
                            .override(width, width)
                            .into(iv_gif_preview);
                } else {
                    Glide.with(iv_gif_preview).
                            asGif()
                            .load(new File(emoji.getLocalPath()))
                            .addListener(new RequestListener<GifDrawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                        Target<GifDrawable> target, boolean isFirstResource) {
                                    // Returning false in both callbacks keeps Glide's default
                                    // handling: on success the GIF is still set into
                                    // `iv_gif_preview`, and on failure Glide's own error handling
                                    // runs.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, Object model,
                                        Target<GifDrawable> target, DataSource dataSource,
                                        boolean isFirstResource) {
                                    SDKLog.d(TAG, "onResourceReady?:" + dataSource.name());
                                    return false;
                                }
                            })
                            .into(iv_gif_preview);
                }
            } else if (SwitchManager.get().isAndroidGifViewPlanBEnable()) {
                HotUpdateNativeMemLog.log(TAG, "preview gif from resource planB, emoji=" + emoji.getUnicode()
                        + ", resId=" + emoji.getResId());
                SDKLog.d(TAG, HotUpdateLog.emoji("preview gif from skin resource, emoji=" + emoji.getUnicode()
                        + ", resId=" + emoji.getResId()));
                Resources res = SkinCompatResources.getInstance().getSkinResources();
                SkinGifLoader.loadGif(
                        mContext,
                        new SkinApkGifSource(res, emoji.getResId(),
                                SkinCompatResources.getInstance().getSkinPkgName()),
                        iv_gif_preview,
                        GifCacheOptions.DEFAULT
                );
            } else {
                HotUpdateNativeMemLog.log(TAG, "preview gif from GifDrawable, emoji=" + emoji.getUnicode()
                        + ", resId=" + emoji.getResId());
                SDKLog.d(TAG, HotUpdateLog.emoji("preview gif from gif drawable, emoji="
                        + emoji.getUnicode() + ", resId=" + emoji.getResId()));
                // The `GifDrawable` is decoded synchronously on the calling thread from the skin
                // resources. An `IOException` ends in the catch below and leaves the view
                // unchanged.
                pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(
                        SkinCompatResources.getInstance().getSkinResources(),
                        emoji.getResId()
                );
                iv_gif_preview.setImageDrawable(gifDrawable);
            }
        } catch (IOException e) {
            SDKLog.e(TAG, HotUpdateLog.emoji("preview gif load failed, emoji=" + emoji.getUnicode()
                    + ", resId=" + emoji.getResId()), e);
        }
    }

    /**
     * Picks the first usable source in this order: local path, non-zero resource id, URL. If none
     * is set it only logs. Any exception is caught and logged, so a bad source never escapes
     * `show`.
     */
    private void doLoadGifInternal() {
        try {
            int width = iv_gif_preview.getWidth();
            // A view that is not laid out yet falls back to 48dp. For example, density 3.0 gives
            // 144 px.
            if (width <= 0) {
                width = (int) (48 * iv_gif_preview.getResources().getDisplayMetrics().density);
            }
            if (!TextUtils.isEmpty(emoji.getLocalPath())) {
                loadFromLocalFile(emoji.getLocalPath(), width);
            } else if (emoji.getResId() != 0) {
                if (SwitchManager.get().isAndroidGifViewPlanBEnable()) {
                    loadFromSkinGifResource(width);
                } else {
                    loadFromGifDrawableAsync(width);
                }
            } else if (!TextUtils.isEmpty(emoji.getUrl())) {
                loadFromUrl(emoji.getUrl(), width);
            } else {
                SDKLog.w(TAG, HotUpdateLog.emoji("preview gif failed: no valid source, emoji="
                        + emoji.getUnicode()));
            }
        } catch (Exception e) {
            SDKLog.e(TAG, HotUpdateLog.emoji("preview gif load failed, emoji="
                    + emoji.getUnicode()), e);
        }
    }

    /**
     * Decodes the file as a square of `width` pixels and logs the outcome under the "local"
     * action.
     */
    private void loadFromLocalFile(String localPath, int width) {
        HotUpdateNativeMemLog.log(TAG, "preview local gif path=" + localPath);
        SDKLog.d(TAG, HotUpdateLog.emoji("preview gif from local file, path=" + localPath));
        Glide.with(iv_gif_preview)
                .asGif()
                .load(new File(localPath))
                .override(width, width)
                .listener(getLoggingListener("local"))
                .into(iv_gif_preview);
    }

    /**
     * Fetches the remote GIF at the same square size; the listener tags its logs "url".
     */
    private void loadFromUrl(String url, int width) {
        HotUpdateNativeMemLog.log(TAG, "preview gif from url " + url);
        SDKLog.d(TAG, HotUpdateLog.emoji("preview gif from remote url, url=" + url));
        Glide.with(iv_gif_preview).
                asGif()
                .load(url)
                .override(width, width)
                .listener(getLoggingListener("url"))
                .into(iv_gif_preview);
    }

    /**
     * Builds a skin-APK source from the current skin resources and package name plus the emoji's
     * resource id. It hands that source, the view and the default cache options to
     * `SkinGifLoader`.
     */
    private void loadFromSkinGifResource(int width) {
        HotUpdateNativeMemLog.log(TAG, "preview gif from resource planB, resId="
                + emoji.getResId());
        SDKLog.d(TAG, HotUpdateLog.emoji("preview gif from skin resource planB, resId="
                + emoji.getResId()));
        Resources res = SkinCompatResources.getInstance().getSkinResources();
        SkinGifLoader.loadGif(
                mContext,
                new SkinApkGifSource(res, emoji.getResId(),
                        SkinCompatResources.getInstance().getSkinPkgName()),
                iv_gif_preview,
                GifCacheOptions.DEFAULT
        );
    }

    private void loadFromGifDrawableAsync(int width) {
        HotUpdateNativeMemLog.log(TAG, "preview gif drawable, resId=" + emoji.getResId());
        SDKLog.d(TAG, HotUpdateLog.emoji("preview gif from GifDrawable, resId=" + emoji.getResId()));
        // Decoding runs on the pool returned by `getUiPool`, and only `setImageDrawable` is posted
        // back to the main thread, where view updates belong.
        ChatThreadPoolManager.getInstance().getUiPool().execute(() -> {
            try {
                pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(
                        SkinCompatResources.getInstance().getSkinResources(),
                        emoji.getResId()
                );
                ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
                    iv_gif_preview.setImageDrawable(gifDrawable);
                });
            } catch (IOException e) {
                SDKLog.e(TAG, HotUpdateLog.emoji("create GifDrawable failed, resId="
                        + emoji.getResId()), e);
            }
        });
    }

    /**
     * Each call builds a new listener that logs failures and successes with `action` in the
     * message. Returning false leaves result delivery to Glide.
     */
    private RequestListener<GifDrawable> getLoggingListener(String action) {
        return new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                    Target<GifDrawable> target, boolean isFirstResource) {
                SDKLog.e(TAG, "Glide load failed (" + action + "): " + model, e);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model,
                    Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                SDKLog.d(TAG, "Gif loaded (" + action + ") from " + dataSource);
                return false;
            }
        };
    }
}
