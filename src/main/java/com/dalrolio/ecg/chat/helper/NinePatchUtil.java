/*
 * Loads a named nine-patch image from a configurable URL and applies it as a view's background.
 * getNinePatchUrl fills the name into a URL template, and Glide downloads the file into its disk
 * cache. The callback then decodes the file and checks it for a nine-patch chunk: a valid chunk
 * becomes a NinePatchDrawable, otherwise the fallback resource is set. The background changes
 * asynchronously, after setBgWithNinePatch has returned.
 */
package com.dalrolio.ecg.chat.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chatui.image.ninepatch.decoder.NinePatchChunk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

public class NinePatchUtil {
    public static void setBgWithNinePatch(final String ninePatch, final View target, final int defaultRes) {
        String url = getNinePatchUrl(ninePatch);

        // DiskCacheStrategy.DATA caches the downloaded source bytes, so repeat calls for the same
        // URL can reuse the file.
        Glide.with(target.getContext())
                .download(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        try {
                            Bitmap bmp = null;
                            // Files.newInputStream needs API 26; older devices use
                            // FileInputStream. try-with-resources closes either stream.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try (InputStream in = Files.newInputStream(resource.toPath())) {
                                    bmp = BitmapFactory.decodeStream(in);
                                }
                            } else {
                                try (InputStream in = new FileInputStream(resource)) {
                                    bmp = BitmapFactory.decodeStream(in);
                                }
                            }

                            // If decoding gave null, this throws and the empty catch leaves the
                            // background as it was; the default resource is used only for a
                            // decoded image without a valid chunk.
                            byte[] chunk = bmp.getNinePatchChunk();
                            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                                SDKLog.d("Nine_Patch", ninePatch + " is ninePatch");
                                NinePatchDrawable drawable = NinePatchChunk.create9PatchDrawable(target.getContext(), bmp, ninePatch);
                                target.setBackgroundDrawable(drawable);
                            } else {
                                // bitmap不是九宫格
                                SDKLog.d("Nine_Patch", ninePatch + " is not ninePatch");
                                target.setBackgroundResource(defaultRes);
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Nothing to release: the target keeps no reference to the downloaded file.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * The server config's template is used when present, otherwise the built-in constant. An empty
     * or null template yields an empty string, and a null name fills the {ninePatchImage}
     * placeholder with nothing.
     */
    public static String getNinePatchUrl(String ninePatch) {
        String url;
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null
                && ChatApiManager.getInstance().getConfigManager().getConfig().getNinePatchImage() != null) {
            url = ChatApiManager.getInstance().getConfigManager().getConfig().getNinePatchImage().getUrl();
        } else {
            url = ChatConstUrl.getNinePatchImageUrl();
        }

        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replace("{ninePatchImage}", ninePatch == null ? "" : ninePatch);
    }
}
