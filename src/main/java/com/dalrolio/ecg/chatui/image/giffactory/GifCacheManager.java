/*
 * Holds the version strings that make up every GIF request's Glide signature: one global version
 * plus optional per-resource versions in a synchronized map. getSignature joins them, so changing
 * either part yields a new cache key and Glide ignores earlier cached entries. invalidateResource
 * does this with the current time, while clearAllCaches removes Glide's disk and memory caches
 * outright.
 */
package com.dalrolio.ecg.chatui.image.giffactory;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.dalrolio.chat.thread.ChatThreadPoolManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GifCacheManager {

    private static String globalVersion = "1.0.0";
    private static final Map<String, String> RES_VERSION_MAP = Collections.synchronizedMap(new HashMap<String, String>());

    private GifCacheManager() {}

    /* =============== version =============== */

    /** 全局版本。 */
    public static void setGlobalVersion(String version) {
        // Null falls back to the same "1.0.0" default as the field, so the global part of a
        // signature is never null.
        globalVersion = (version == null) ? "1.0.0" : version;
    }

    public static String getGlobalVersion() {
        return globalVersion;
    }

    /** 设置某个资源的版本。 */
    public static void setResourceVersion(String resKey, String version) {
        if (resKey == null || version == null) return;
        RES_VERSION_MAP.put(resKey, version);
    }

    /** 移除某个资源的版本（签名回到 default）。 */
    public static void removeResourceVersion(String resKey) {
        RES_VERSION_MAP.remove(resKey);
    }

    /** 组合签名，供所有 GifSource 统一使用。 */
    public static ObjectKey getSignature(String resKey) {
        // For example, global "1.0.0", key "res:5" and no stored version give
        // "1.0.0#res:5#default"; an empty stored version also maps to "default".
        String v = RES_VERSION_MAP.get(resKey);
        if (TextUtils.isEmpty(v)) v = "default";
        // 最终版本 = 全局版本 + 资源标识 + 资源版本
        return new ObjectKey(globalVersion + "#" + resKey + "#" + v);
    }

    /* =============== invalid API =============== */

    /**
     * 立即使某个资源的缓存失效（不删旧文件也能生效，因为 signature 变了）。
     */
    public static void invalidateResource(String resKey) {
        // 用时间戳，确保每次都是新 signature
        setResourceVersion(resKey, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 全部清缓存。
     */
    public static void clearAllCaches(final Context context) {
        // 磁盘需在后台线程执行
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
        // 内存需在主线程执行
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });
    }
}
