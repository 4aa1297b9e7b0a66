/*
 * Registers custom Glide decoders and clears Glide's caches when a caller passes a newer
 * image-cache version than the one stored for the current user. init adds a nine-patch decoder for
 * input streams and a loader that turns GroupMember models into bytes, then lowers Glide's memory
 * category. checkCacheValid compares versions, clears the disk cache on the calling thread, saves
 * the new version, and posts the memory clear to the main thread.
 */
package com.dalrolio.ecg.chatui.image;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.groupavatar.CombineAvatarModelLoader;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupMember;
import com.dalrolio.ecg.chatui.image.ninepatch.StreamNinePatchDecoder;

import java.io.InputStream;
import java.nio.ByteBuffer;

import skin.support.utils.ContextUtil;

public class ImageLoader {
    private final static String TAG = "ImageLoader";

    /**
     * Returns the single instance, which is created lazily when the holder class Instance is first
     * loaded.
     */
    public static ImageLoader getInstance() {
        return Instance.instance;
    }

    private ImageLoader() {
    }

    public void init(final Context context) {
        Glide.get(context).getRegistry().append(InputStream.class, NinePatchDrawable.class, new StreamNinePatchDecoder(context));
        Glide.get(context).getRegistry().append(GroupMember.class, ByteBuffer.class, new CombineAvatarModelLoader.CombineAvatarModelLoaderFactory());
        // Glide requires setMemoryCategory to run on the main thread, so the call is posted there
        // rather than run on whatever thread calls init.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
            }
        });
    }

    /**
     * Glide only allows clearDiskCache off the main thread, so call this from a background thread;
     * on the main thread the exception is caught and logged, and the version is not saved.
     */
    public void checkCacheValid(final int imageCacheVersion) {
        if (isImageCacheClear(imageCacheVersion)) {
            try {
                Glide.get(ContextUtil.getAppContext()).clearDiskCache();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "checkCacheValid imageCacheVersion: " + imageCacheVersion + ", thread: " + Thread.currentThread().getName());
                }
                // The version is saved only after the disk clear succeeds, so a failed clear is
                // retried on the next call with the same version.
                saveImageCacheVersion(imageCacheVersion);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(ContextUtil.getAppContext()).clearMemory();
                    }
                });
            } catch (Exception e) {
                SDKLog.e(TAG, "checkCacheValid err:", e);
            }
        }
    }

    private boolean isImageCacheClear(int imageCacheVersion) {
        boolean isClear = false;
        if (imageCacheVersion <= 0) {
            return false;
        }
        try {
            // The stored value is read under a key built from the current user id and the version,
            // defaulting to 0. For example, version 3 with nothing stored reads 0, and 0 < 3 so
            // the cache is cleared; after 3 is saved, the next call with 3 reads 3 and returns
            // false.
            int currentVersion = SPUtil.getInt(UserManager.getInstance().getCurrentUserId() + imageCacheVersion, 0);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "isImageCacheClear-currentVersion:" + currentVersion);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "isImageCacheClear-imageCacheVersion:" + imageCacheVersion);
            }
            if (currentVersion < imageCacheVersion) {
                isClear = true;
            }
        } catch (Exception e) {
            isClear = false;
            SDKLog.e(TAG, "isGlideCacheClear err:", e);
        }
        return isClear;
    }

    private void saveImageCacheVersion(int imageCacheVersion) {
        try {
            SPUtil.setInt(UserManager.getInstance().getCurrentUserId() + imageCacheVersion, imageCacheVersion);
        } catch (Exception e) {
            SDKLog.e(TAG, "saveGlideCacheVersion err:", e);
        }
    }

    private static class Instance {
        public static ImageLoader instance = new ImageLoader();
    }
}
