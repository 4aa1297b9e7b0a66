/*
 * Entry point that ignores calls with a null context, source or view, and otherwise hands the view
 * to the source's loadInto, using GifCacheOptions.DEFAULT when no options are given.
 */
package com.dalrolio.ecg.chatui.image.giffactory;

import android.content.Context;
import android.widget.ImageView;

public final class SkinGifLoader {

    private SkinGifLoader() {}

    public static void loadGif(Context ctx, GifSource source, ImageView target) {
        loadGif(ctx, source, target, GifCacheOptions.DEFAULT);
    }

    public static void loadGif(Context ctx, GifSource source, ImageView target, GifCacheOptions options) {
        if (ctx == null || source == null || target == null) return;
        source.loadInto(ctx, target, options == null ? GifCacheOptions.DEFAULT : options);
    }
}
