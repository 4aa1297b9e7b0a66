/*
 * Immutable pair of a memory-cache flag and a Glide disk-cache strategy that each GifSource
 * applies to its request, passing the flag inverted to skipMemoryCache. DEFAULT is one shared
 * constant, while the other presets build a new object on each call.
 */
package com.dalrolio.ecg.chatui.image.giffactory;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GifCacheOptions {

    public final boolean useMemoryCache;
    public final DiskCacheStrategy diskStrategy;

    public GifCacheOptions(boolean memory, DiskCacheStrategy disk) {
        this.useMemoryCache = memory;
        this.diskStrategy = disk;
    }

    /** 默认缓存方式（内存+磁盘） */
    public static final GifCacheOptions DEFAULT =
            new GifCacheOptions(true, DiskCacheStrategy.AUTOMATIC);

    /** 仅内存缓存 */
    public static GifCacheOptions memoryOnly() {
        return new GifCacheOptions(true, DiskCacheStrategy.NONE);
    }

    /** 仅磁盘缓存 */
    public static GifCacheOptions diskOnly() {
        return new GifCacheOptions(false, DiskCacheStrategy.AUTOMATIC);
    }

    /** 完全不缓存 */
    public static GifCacheOptions noCache() {
        return new GifCacheOptions(false, DiskCacheStrategy.NONE);
    }
}
