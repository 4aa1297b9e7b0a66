/*
 * Shows a GIF stored as a raw resource in a skin package's Resources. The bytes are copied into a
 * file in the app cache directory, and Glide then loads that file's URI with a GifCacheManager
 * signature keyed by package name and resource id.
 */
package com.dalrolio.ecg.chatui.image.giffactory;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SkinApkGifSource implements GifSource {

    private final Resources skinRes;
    private final int resId;
    private final String pkgName;

    public SkinApkGifSource(Resources skinRes, int resId, String pkgName) {
        this.skinRes = skinRes;
        this.resId = resId;
        this.pkgName = pkgName;
    }

    @Override
    public void loadInto(Context ctx, ImageView target, GifCacheOptions options) {
        // With no skin resources or a zero id, nothing is loaded and the view keeps its current
        // content.
        if (skinRes == null || resId == 0) return;

        String key = getKey();
        File cacheFile = new File(ctx.getCacheDir(), makeCacheName(key));

        // 不存在 / 为空才复制
        if (!cacheFile.exists() || cacheFile.length() == 0) {
            copyToCache(cacheFile);
        }

        // A view not yet laid out reports 0, so 200 pixels is used for that side; for example, a
        // 0×0 view decodes at 200×200.
        int width = target.getWidth() > 0 ? target.getWidth() : 200;
        int height = target.getHeight() > 0 ? target.getHeight() : 200;

        RequestOptions ro = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .override(width, height)
                .diskCacheStrategy(options.diskStrategy)
                .skipMemoryCache(!options.useMemoryCache)
                .disallowHardwareConfig();

        Glide.with(ctx)
                .asGif()
                .apply(ro)
                .load(Uri.fromFile(cacheFile))
                .signature(GifCacheManager.getSignature(key))
                .into(target);
    }

    /**
     * On a read or write failure the partial file is deleted, so the next loadInto finds it
     * missing and copies again.
     */
    private void copyToCache(File cacheFile) {
        try (InputStream is = skinRes.openRawResource(resId);
             FileOutputStream fos = new FileOutputStream(cacheFile)) {
            byte[] buf = new byte[8192];
            int r;
            while ((r = is.read(buf)) != -1) fos.write(buf, 0, r);
        } catch (Exception e) {
            e.printStackTrace();
            cacheFile.delete();
        }
    }

    private String makeCacheName(String key) {
        // The name includes the global version, so changing that version makes a new file name and
        // a fresh copy; older files stay in place.
        return "gifcache_" + Math.abs(key.hashCode()) + "_" + GifCacheManager.getGlobalVersion() + ".gif";
    }

    @Override
    public String getKey() {
        return "skin:" + pkgName + "#" + resId;
    }
}
