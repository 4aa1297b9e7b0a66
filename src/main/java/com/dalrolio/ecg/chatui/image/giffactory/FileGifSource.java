/*
 * Loads a GIF from a file into an ImageView with Glide, using a GifCacheManager signature keyed by
 * the file's absolute path, so invalidating that key forces a reload of that file.
 */
package com.dalrolio.ecg.chatui.image.giffactory;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class FileGifSource implements GifSource {

    private final File file;

    public FileGifSource(File file) {
        this.file = file;
    }

    @Override
    public void loadInto(Context ctx, ImageView target, GifCacheOptions options) {
        String key = getKey();
        Glide.with(ctx).asGif().load(file)
                .signature(GifCacheManager.getSignature(key))
                .diskCacheStrategy(options.diskStrategy)
                .skipMemoryCache(!options.useMemoryCache)
                .into(target);
    }

    @Override
    public String getKey() {
        return "file:" + file.getAbsolutePath();
    }
}
