/*
 * Loads a GIF from an app resource id into an ImageView with Glide, using a GifCacheManager
 * signature keyed "res:" plus the id, so invalidating that key forces a fresh load.
 */
package com.dalrolio.ecg.chatui.image.giffactory;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ResourceGifSource implements GifSource {

    private final int resId;

    public ResourceGifSource(int resId) {
        this.resId = resId;
    }

    @Override
    public void loadInto(Context ctx, ImageView target, GifCacheOptions options) {
        String key = getKey();
        Glide.with(ctx).asGif().load(resId)
                .signature(GifCacheManager.getSignature(key))
                .diskCacheStrategy(options.diskStrategy)
                .skipMemoryCache(!options.useMemoryCache)
                .into(target);
    }

    @Override
    public String getKey() {
        return "res:" + resId;
    }
}
