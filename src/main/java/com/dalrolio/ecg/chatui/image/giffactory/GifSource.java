package com.dalrolio.ecg.chatui.image.giffactory;

import android.content.Context;
import android.widget.ImageView;

/**
 * Where a GIF comes from (file, resource, skin apk); it loads itself into a view under its cache
 * key.
 */
public interface GifSource {
    void loadInto(Context ctx, ImageView target, GifCacheOptions options);

    String getKey();
}
