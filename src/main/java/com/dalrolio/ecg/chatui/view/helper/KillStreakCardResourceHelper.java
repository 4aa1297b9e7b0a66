/*
 * Resolves the background, overlay and hero images of kill-streak cards from a resource name. It
 * normalizes the name, then tries a local drawable (a name-to-id cache map, then skin resources),
 * then a CDN download through Glide when the CDN switch is on, and finally a caller-supplied
 * fallback resource. Each load first tags the view with the normalized name, so asynchronous
 * callbacks for a name the view no longer shows are dropped. Hero images are also given an image
 * matrix after the drawable is set: it scales the image to the view height and shifts it
 * horizontally by slot.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.helper.NinePatchUtil;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.image.ninepatch.decoder.NinePatchChunk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import skin.support.content.res.SkinCompatResources;

/**
 * 十连杀与共享击杀 MVP 卡片资源解析工具
 * <p>
 * 统一处理：
 * 1. 资源名归一化（移除 png 后缀）
 * 2. 本地优先（drawable / skin）+ CDN 兜底
 * 3. 共享击杀英雄裁切矩阵计算
 */
public final class KillStreakCardResourceHelper {

    /**
     * 卡片背景（九宫格）默认本地资源
     */
    public static final String BG_10_KILL = "ui_10kill_02_di";
    public static final String BG_5_KILL = "ui_5kill_02_di";

    /**
     * 叠加层图片默认本地资源
     */
    public static final String OVERLAY_10_KILL = "ui_10kill_01_di";
    public static final String OVERLAY_5_KILL = "ui_5kill_01_di";

    /**
     * 荣誉勋章默认本地资源
     */
    public static final String HONOR_BADGE_10_KILL = "ui_10kill_tx_di";

    /**
     * 英雄图像透明边距比例（共享击杀用于计算矩阵裁切）
     */
    public static final float HERO_LEFT_PADDING_RATIO = 0.21390374f;
    public static final float HERO_RIGHT_PADDING_RATIO = 0.28520498f;

    /**
     * 英雄图像源素材尺寸（共享击杀矩阵计算用）
     */
    public static final float HERO_SOURCE_WIDTH = 561f;
    /**
     * Used as the drawable size only when the drawable reports no positive intrinsic width or
     * height.
     */
    public static final float HERO_SOURCE_HEIGHT = 270f;

    /**
     * 中间英雄叠加比例（共享击杀）
     */
    public static final float MIDDLE_OVERLAP_RATIO = 0.2f;

    /**
     * 两侧英雄高度缩放比例（共享击杀）
     */
    public static final float SIDE_HERO_HEIGHT_RATIO = 0.9f;

    private KillStreakCardResourceHelper() {
    }

    /**
     * 绑定九宫格背景（优先本地，其次 CDN）
     *
     * @param view               目标 View
     * @param resName            资源名（可带 .png 后缀）
     * @param fallbackDrawableRes 默认兜底资源
     */
    public static void loadNinePatchBackground(View view, String resName, int fallbackDrawableRes) {
        Context context = view.getContext();
        // Null, empty, ".png" and ".9.png" names all go through the same normalization before any
        // lookup.
        String normalized = normalizeResourceName(resName);
        if (TextUtils.isEmpty(normalized)) {
            // The key is updated even for an empty name, so a CDN download still pending for an
            // earlier name will see a different key and be ignored.
            markLoadKey(view, normalized);
            applyDefaultBackground(view, fallbackDrawableRes);
            return;
        }

        // The key must be set before either the local or the CDN path, because the CDN callbacks
        // compare against it when they return.
        markLoadKey(view, normalized);

        if (tryApplyLocalNinePatch(view, normalized)) {
            return;
        }

        // The CDN is tried only when the switch is on and a URL can be built. Every other miss
        // falls through to the fallback at the end.
        if (SwitchManager.get().isCdnResourceEnable()) {
            String url = NinePatchUtil.getNinePatchUrl(normalized);
            if (!TextUtils.isEmpty(url)) {
                // Downloads the raw file rather than a decoded drawable, so the file can be
                // decoded here and checked for a nine-patch chunk.
                Glide.with(context)
                        .download(url)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate()
                        .into(new CustomTarget<File>() {
                            @Override
                            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                // The view may have been rebound to another name while the
                                // download ran, in which case the result must not overwrite its
                                // current background.
                                if (!isSameLoadKey(view, normalized)) {
                                    return;
                                }
                                // A file that cannot be decoded is treated like a failed download.
                                if (!applyNinePatchFromFile(view, resource, normalized)) {
                                    applyDefaultBackground(view, fallbackDrawableRes);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                if (!isSameLoadKey(view, normalized)) {
                                    return;
                                }
                                applyDefaultBackground(view, fallbackDrawableRes);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // no-op
                            }
                        });
                return;
            }
        }

        applyDefaultBackground(view, fallbackDrawableRes);
    }

    /**
     * 绑定普通 CDN 图片
     */
    public static void loadCdnImage(ImageView imageView, String resName, int fallbackDrawableRes) {
        if (TextUtils.isEmpty(resName)) {
            imageView.setVisibility(View.GONE);
            return;
        }

        // Visibility is restored because an earlier bind may have hidden this view, either for an
        // empty name or for a missing fallback.
        imageView.setVisibility(View.VISIBLE);
        loadImageInternal(imageView, normalizeResourceName(resName), fallbackDrawableRes, false, null);
    }

    /**
     * 绑定英雄图片（支持 left/middle/right 裁切矩阵）
     */
    public static void loadHeroImage(final ImageView imageView,
                                     String resName,
                                     int fallbackDrawableRes,
                                     final HeroSlot heroSlot) {
        if (TextUtils.isEmpty(resName)) {
            imageView.setVisibility(View.GONE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        loadImageInternal(imageView, normalizeResourceName(resName), fallbackDrawableRes, true, heroSlot);
    }

    /**
     * Shared by plain and hero images. The flag only adds matrix scaling; the
     * local-then-CDN-then-fallback order is the same as for backgrounds.
     */
    private static void loadImageInternal(final ImageView imageView,
                                          final String normalized,
                                          final int fallbackDrawableRes,
                                          final boolean applyHeroMatrix,
                                          final HeroSlot heroSlot) {
        Context context = imageView.getContext();
        markLoadKey(imageView, normalized);

        if (tryApplyLocalImage(imageView, normalized, applyHeroMatrix, heroSlot)) {
            return;
        }

        if (SwitchManager.get().isCdnResourceEnable()) {
            // Image URLs come from a different builder than the nine-patch URLs used for
            // backgrounds.
            String url = MessageItemViewHelper.getRightIconUrl(normalized);
            if (!TextUtils.isEmpty(url)) {
                if (applyHeroMatrix) {
                    // Matrix mode is set before the download, as on the local path;
                    // applyHeroMatrix sets it again once it runs.
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }

                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e,
                                                        Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                if (!isSameLoadKey(imageView, normalized)) {
                                    return true;
                                }
                                applyDefaultImage(imageView, fallbackDrawableRes);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                // Returning false lets Glide deliver the drawable to the target
                                // below.
                                return false;
                            }
                        })
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource,
                                                        @Nullable Transition<? super Drawable> transition) {
                                // Drops a result that arrives after the view was rebound to a
                                // different name.
                                if (!isSameLoadKey(imageView, normalized)) {
                                    return;
                                }

                                imageView.setImageDrawable(resource);
                                // The matrix depends on the new drawable's intrinsic size, so it
                                // is computed only after the drawable is set.
                                postApplyHeroMatrix(imageView, applyHeroMatrix, heroSlot);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                if (!isSameLoadKey(imageView, normalized)) {
                                    return;
                                }
                                applyDefaultImage(imageView, fallbackDrawableRes);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // no-op
                            }
                        });
                return;
            }
        }

        // Reached when the CDN switch is off or no URL could be built for the name.
        applyDefaultImage(imageView, fallbackDrawableRes);
    }

    /**
     * Returns false only when no local drawable exists, which lets the caller move on to the CDN.
     */
    private static boolean tryApplyLocalImage(ImageView imageView,
                                              String normalized,
                                              boolean applyHeroMatrix,
                                              HeroSlot heroSlot) {
        Drawable local = getLocalDrawable(imageView.getContext(), normalized);
        if (local == null) {
            return false;
        }

        if (applyHeroMatrix) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }

        imageView.setImageDrawable(local);
        postApplyHeroMatrix(imageView, applyHeroMatrix, heroSlot);
        return true;
    }

    /**
     * With no fallback id (0) the view is hidden rather than left showing a previous image.
     */
    private static void applyDefaultImage(ImageView imageView, int fallbackDrawableRes) {
        if (fallbackDrawableRes != 0) {
            imageView.setImageResource(fallbackDrawableRes);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The matrix needs the view's measured size, which is 0 before layout, so it is posted to run
     * later. Plain images (flag false) or a null slot skip it.
     */
    private static void postApplyHeroMatrix(final ImageView imageView,
                                            boolean applyHeroMatrix,
                                            final HeroSlot heroSlot) {
        if (!applyHeroMatrix || heroSlot == null) {
            return;
        }

        imageView.post(new Runnable() {
            @Override
            public void run() {
                // The drawable may have been cleared between posting and running.
                if (imageView.getDrawable() == null) {
                    return;
                }
                applyHeroMatrix(imageView, heroSlot);
            }
        });
    }

    /**
     * Uses the local drawable as the background as-is, without any nine-patch chunk check.
     */
    private static boolean tryApplyLocalNinePatch(View view, String normalized) {
        Drawable local = getLocalDrawable(view.getContext(), normalized);
        if (local == null) {
            return false;
        }

        view.setBackground(local);
        return true;
    }

    /**
     * Unlike applyDefaultImage, a 0 fallback leaves whatever background the view already has.
     */
    private static void applyDefaultBackground(View view, int fallbackDrawableRes) {
        if (fallbackDrawableRes != 0) {
            view.setBackgroundResource(fallbackDrawableRes);
        }
    }

    /**
     * Returns false on a null decode or any exception, so the caller applies the fallback instead.
     */
    private static boolean applyNinePatchFromFile(View view, File file, String resName) {
        try {
            Bitmap bitmap;
            // Files.newInputStream needs API 26 (O). Older devices open the file with
            // FileInputStream instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                try (InputStream in = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }

            if (bitmap == null) {
                return false;
            }

            byte[] chunk = bitmap.getNinePatchChunk();
            // Only a valid chunk gets a stretchable nine-patch drawable. Otherwise the bitmap is
            // set as a plain BitmapDrawable.
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                view.setBackground(NinePatchChunk.create9PatchDrawable(view.getContext(), bitmap, resName));
            } else {
                view.setBackground(new BitmapDrawable(view.getContext().getResources(), bitmap));
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Checks the cached name-to-id map first. A missing, null or 0 id falls through to the skin
     * lookup, and a null result means no local resource.
     */
    private static Drawable getLocalDrawable(Context context, String normalizedResName) {
        if (LocalResourceHelper.sShareBgCache.containsKey(normalizedResName)) {
            Integer resId = LocalResourceHelper.sShareBgCache.get(normalizedResName);
            if (resId != null && resId != 0) {
                return context.getResources().getDrawable(resId);
            }
        }

        return SkinCompatResources.getDrawable(context, normalizedResName);
    }

    private static void markLoadKey(View view, String normalizedResName) {
        // A dedicated tag id keeps this key from colliding with other tags set on the view.
        view.setTag(R.id.ecg_kill_streak_load_key, normalizedResName);
    }

    private static boolean isSameLoadKey(View view, String normalizedResName) {
        Object tag = view.getTag(R.id.ecg_kill_streak_load_key);
        // The name is never null here, so a view with no tag compares as different.
        return normalizedResName.equals(tag);
    }

    /**
     * 资源名归一化：
     * - trim
     * - 去掉末尾 .9.png
     * - 去掉末尾 .png
     */
    public static String normalizeResourceName(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return "";
        }

        String normalized = resName.trim();
        if (normalized.endsWith(".9.png")) {
            normalized = normalized.substring(0, normalized.length() - 6);
        } else if (normalized.endsWith(".png")) {
            normalized = normalized.substring(0, normalized.length() - 4);
        }
        return normalized;
    }

    /**
     * 共享击杀英雄矩阵计算（left/middle/right）
     */
    public static void applyHeroMatrix(ImageView imageView, HeroSlot heroSlot) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        int parentWidth = imageView.getWidth();
        int parentHeight = imageView.getHeight();
        // Before layout the size is 0, so nothing is applied and the current matrix is kept.
        if (parentWidth <= 0 || parentHeight <= 0) {
            return;
        }

        // Drawables without an intrinsic size (reported as -1) use the source dimensions instead.
        float drawableWidth = drawable.getIntrinsicWidth() > 0
                ? drawable.getIntrinsicWidth()
                : HERO_SOURCE_WIDTH;
        float drawableHeight = drawable.getIntrinsicHeight() > 0
                ? drawable.getIntrinsicHeight()
                : HERO_SOURCE_HEIGHT;

        // The hero fills the view height, and its width follows the aspect ratio.
        float scaleRatio = parentHeight / drawableHeight;
        float scaledWidth = drawableWidth * scaleRatio;
        float leftPadding = scaledWidth * HERO_LEFT_PADDING_RATIO;
        float rightPadding = scaledWidth * HERO_RIGHT_PADDING_RATIO;
        float visibleWidth = scaledWidth - leftPadding - rightPadding;

        Matrix matrix = new Matrix();
        // The translation is added after the scale, so it is measured in view pixels.
        matrix.setScale(scaleRatio, scaleRatio);

        float xTranslate;
        switch (heroSlot) {
            case LEFT:
                xTranslate = -leftPadding + ((parentWidth - visibleWidth) * 0.15f);
                break;
            case RIGHT:
                xTranslate = -leftPadding - ((visibleWidth - parentWidth) * 0.85f);
                break;
            case MIDDLE:
            default:
                xTranslate = -leftPadding - ((visibleWidth - parentWidth) / 2.0f);
                break;
        }

        matrix.postTranslate(xTranslate, 0f);
        // The image matrix only takes effect in MATRIX mode, so it is set here for callers that
        // invoke this method directly.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
    }

    /**
     * 英雄图像裁切槽位
     */
    public enum HeroSlot {
        LEFT,
        MIDDLE,
        RIGHT
    }
}
