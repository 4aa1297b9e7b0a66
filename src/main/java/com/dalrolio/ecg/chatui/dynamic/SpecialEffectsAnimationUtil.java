/*
 * Loads frame-by-frame special-effect animations from a directory of PNG files into ImageViews,
 * decoding frames on a bounded background pool at a size matched to the view and applying results
 * on the main thread. loadInternal resolves the resource path and may defer until the resource is
 * downloaded or the view is laid out. It then builds a cache key and either reuses a displayed or
 * weakly cached animation, joins an in-flight Future, or submits a new decode task. Each view is
 * tagged with its cache key so late callbacks for a rebound view are dropped. Per-key usage counts
 * decide when an evicted or cleared animation is stopped, and every view gets its own clone that
 * shares the decoded bitmaps.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dynamic.metrics.DynamicResourceMetrics;
import com.dalrolio.ecg.chatui.dynamic.model.AnimationConfig;
import com.dalrolio.ecg.chatui.dynamic.model.ViewSize;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 特效帧动画加载器
 */
public class SpecialEffectsAnimationUtil {

    private static final String TAG = "SEffectsAnimationUtil";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SpecialEffectsAnimationUtil instance;
    /**
     * Cache key to the decode Future still running for it; loadInternal adds the entry right after
     * submitting, and handleNewTask removes it once the task finishes or fails, so later requests
     * for the same key join the task instead of decoding twice.
     */
    private final ConcurrentHashMap<String, Future<AnimationDrawable>> loadingTasks = new ConcurrentHashMap<>();
    /**
     * Per cache key, how many uses are holding the animation. With the
     * isSpecialEffectsBindOptEnable switch on, it counts distinct bound views through
     * bindViewUsage; with it off, attachDisplayed and decrementUsage change it directly.
     * entryRemoved and scheduleRelease read it to decide whether a stop is deferred.
     */
    private final ConcurrentHashMap<String, AtomicInteger> usageCounter = new ConcurrentHashMap<>();
    /**
     * Strong references to animations currently bound to views while the switch is on.
     * animationCache holds only weak references, so this map keeps a shown animation reachable and
     * lets getCachedAnimation return it first.
     */
    private final ConcurrentHashMap<String, AnimationDrawable> displayedAnimations = new ConcurrentHashMap<>();
    /**
     * Per cache key, the identity hash codes of the views bound to it; bindViewUsage and
     * unbindViewUsage change the usage count only when a view is actually added to or removed from
     * this set, so repeated binds of one view count once.
     */
    private final ConcurrentHashMap<String, Set<Integer>> boundViewIds = new ConcurrentHashMap<>();
    /**
     * Views waiting for a resource that had no local directory yet, keyed by resource name;
     * reloadPendingBinds takes the whole list when the resource becomes ready.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<PendingBind>> pendingBinds = new ConcurrentHashMap<>();
    /**
     * Guards the compound get, check and remove on animationCache in getCachedAnimation,
     * putAnimationToCache and decrementUsage.
     */
    private final Object cacheLock = new Object();
    /**
     * Holds up to 40 entries, since sizeOf is not overridden and each entry counts as one. Values
     * are weak references, so an entry can go stale once nothing else strongly holds its
     * animation. getCachedAnimation drops such stale entries.
     */
    private final LruCache<String, WeakReference<AnimationDrawable>> animationCache = new LruCache<String, WeakReference<AnimationDrawable>>(40) {
        @Override
        protected void entryRemoved(boolean evicted, String key, WeakReference<AnimationDrawable> oldValue, WeakReference<AnimationDrawable> newValue) {
            Log.d(TAG, "LruCache entryRemoved key:" + key);
            if (oldValue != null) {
                AnimationDrawable anim = oldValue.get();
                if (anim != null) {
                    // With the switch on, an animation still counted in use or still held in
                    // displayedAnimations is left running. Dropping the cache entry then only
                    // loses the weak handle, and decrementUsage stops the animation later.
                    if (SwitchManager.get().isSpecialEffectsBindOptEnable()
                            && (isUsagePositive(key) || displayedAnimations.containsKey(key))) {
                        Log.d(TAG, "skip release, still displayed: " + key);
                        return;
                    }
                    scheduleRelease(key, anim);
                }
            }
        }
    };
    
    /**
     * Two core threads and at most four, with a queue of 80. Extra threads start only once the
     * queue is full. When the queue and all four threads are busy, submit throws
     * RejectedExecutionException, which loadInternal's catch turns into setError. Idle non-core
     * threads end after 60 seconds.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(
            2,
            4,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(80),
            new ThreadFactory() {
                // Numbers the pool threads in creation order, so thread names read
                // SpecialEffectsAnim-1, SpecialEffectsAnim-2 and so on.
                private final java.util.concurrent.atomic.AtomicInteger threadNumber = new java.util.concurrent.atomic.AtomicInteger(1);
                
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "SpecialEffectsAnim-" + threadNumber.getAndIncrement());
                    t.setDaemon(true);
                    return t;
                }
            }
    );
    
    /**
     * Used by loadInternal whenever a caller passes a null config, so the rest of the load path
     * never sees null.
     */
    private final AnimationConfig defaultConfig = new AnimationConfig.Builder().build();

    private SpecialEffectsAnimationUtil() {
        // The constructor starts the metrics sampler and hooks resource-ready events to
        // reloadPendingBinds. Both therefore exist from the first getInstance call onward.
        startThreadPoolSampling();
        DynamicResourceManager.getInstance().setOnSpecialEffectsResourceReadyListener(new DynamicResourceManager.OnSpecialEffectsResourceReadyListener() {
            @Override
            public void onResourceReady(String name) {
                reloadPendingBinds(name);
            }
        });
    }

    private void startThreadPoolSampling() {
        // Uses its own single daemon thread, separate from the decode pool, so sampling never
        // waits behind decode work.
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "AnimPool-Sampler");
            t.setDaemon(true);
            return t;
        }).scheduleAtFixedRate(() -> {
            try {
                if (!DynamicResourceMetrics.isEnabled()) return;
                if (executorService instanceof ThreadPoolExecutor) {
                    ThreadPoolExecutor ste = (ThreadPoolExecutor) executorService;
                    DynamicResourceMetrics.recordThreadPoolStatus(
                            "SpecialEffectsAnim",
                            ste.getActiveCount(),
                            ste.getQueue().size(),
                            ste.getCompletedTaskCount()
                    );
                }
            } catch (Exception ignored) {
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    /**
     * Double-checked lazy singleton. The unsynchronized first check avoids taking the lock once
     * the instance exists.
     */
    public static SpecialEffectsAnimationUtil getInstance() {
        if (instance == null) {
            synchronized (SpecialEffectsAnimationUtil.class) {
                if (instance == null) {
                    instance = new SpecialEffectsAnimationUtil();
                }
            }
        }
        return instance;
    }
    
    /**
     * 加载特效帧动画作为 ImageView 的背景图
     * @param imageView 目标ImageView
     * @param resourceName 特效资源名称（用于判断缓存）
     * @param config 加载配置，为null时使用默认配置
     */
    public void loadAsBackground(ImageView imageView, String resourceName, AnimationConfig config) {
        // Asks loadInternal to wait for layout, so the view's real size feeds both the cache key
        // and the decode size.
        loadInternal(imageView, resourceName, config, true, true);
    }
    
    /**
     * 加载特效帧动画作为 ImageView 的图片
     * @param imageView 目标ImageView
     * @param resourceName 特效资源名称（用于判断缓存）
     * @param config 加载配置，为null时使用默认配置
     */
    public void loadAsImage(ImageView imageView, String resourceName, AnimationConfig config) {
        loadInternal(imageView, resourceName, config, false, true);
    }

    /**
     * Reports true only with the switch on, when the view's resource-name tag equals resourceName
     * and either its image or its background is an AnimationDrawable. It does not check which of
     * the two slots was requested, so loadInternal skips a reload in both cases.
     */
    public boolean isShowingResource(ImageView imageView, String resourceName) {
        if (!SwitchManager.get().isSpecialEffectsBindOptEnable() || imageView == null || TextUtils.isEmpty(resourceName)) {
            return false;
        }
        if (!resourceName.equals(imageView.getTag(R.id.animation_resource_name))) {
            return false;
        }
        Drawable currentDrawable = imageView.getDrawable();
        if (currentDrawable instanceof AnimationDrawable) {
            return true;
        }
        currentDrawable = imageView.getBackground();
        return currentDrawable instanceof AnimationDrawable;
    }

    /**
     * Releases this view's usage and also removes the key from animationCache. That differs from
     * clearAnimation, which leaves the cache alone.
     */
    public void clear(ImageView imageView) {
        if (imageView == null) return;
        Object cacheKeyTag = imageView.getTag(R.id.animation_cache_key);
        if (cacheKeyTag instanceof String) {
            String cacheKey = (String) cacheKeyTag;
            // Usage is dropped before the cache entry is removed. That way, when entryRemoved runs
            // for the removal, it already sees this view gone and can schedule the stop if nobody
            // else uses the key.
            if (SwitchManager.get().isSpecialEffectsBindOptEnable()) {
                unbindViewUsage(cacheKey, imageView);
            } else {
                decrementUsage(cacheKey);
            }
            animationCache.remove(cacheKey);
        }
        imageView.setTag(R.id.animation_cache_key, null);
        imageView.setTag(R.id.animation_resource_name, null);
        // Removes a layout listener that might still be waiting, so it cannot re-bind the view
        // after it has been cleared.
        removeLayoutListener(imageView);
        // Stops whatever animations sit in either slot, then empties both slots, whichever slot
        // the animation was loaded into.
        Drawable currentBackground = imageView.getBackground();
        if (currentBackground instanceof AnimationDrawable) {
            releaseAnimation((AnimationDrawable) currentBackground);
        }
        Drawable currentDrawable = imageView.getDrawable();
        if (currentDrawable instanceof AnimationDrawable) {
            releaseAnimation((AnimationDrawable) currentDrawable);
        }
        imageView.setBackground(null);
        imageView.setImageDrawable(null);
    }

    /**
     * evictAll calls entryRemoved for each entry, so animations no longer in use are scheduled to
     * stop, and those still displayed are kept under the switch.
     */
    public void onTrimMemory() {
        animationCache.evictAll();
    }

    /**
     * Returns quickly in each case. It may skip because the same resource is already showing,
     * defer for a download or for layout, apply from cache, join an existing task, or start a new
     * one. Any exception, including a rejected submit, ends in setError. The waitForLayout flag is
     * false only when the layout listener calls back, so a view is never deferred twice.
     */
    private void loadInternal(ImageView imageView, String resourceName, AnimationConfig config, boolean asBackground, boolean waitForLayout) {
        if (imageView == null || TextUtils.isEmpty(resourceName)) {
            SDKLog.w(TAG, "loadInternal skip invalid input imageView=" + imageView + " resourceName=" + resourceName);
            return;
        }
        // Reassigning config before the try block means the catch handler's setError also gets a
        // non-null config.
        if (config == null) {
            config = defaultConfig;
        }
        String localZipFile = "";
        try {
            HotUpdateNativeMemLog.log("SpecialEffects", "loadInternal start, resource=" + resourceName
                    + ", asBackground=" + asBackground + ", view=" + System.identityHashCode(imageView));
            SDKLog.d(TAG, "loadInternal start view=" + System.identityHashCode(imageView)
                    + " resourceName=" + resourceName + " asBackground=" + asBackground);
            if (isShowingResource(imageView, resourceName)) {
                SDKLog.d(TAG, "loadInternal skip same visible resource view=" + System.identityHashCode(imageView) + " resourceName=" + resourceName);
                return;
            }
            final Context context = imageView.getContext().getApplicationContext();
            // An empty directory means the resource is not available locally yet. Otherwise the
            // frames live in a subfolder named after the resource, for example dir "/fx" and
            // resource "fire" give "/fx/fire".
            localZipFile = DynamicResourceManager.getInstance().getLocalSourceDir(context, resourceName);
            String finalLocalZipPath = "";
            if (!TextUtils.isEmpty(localZipFile)) {
                finalLocalZipPath = localZipFile + "/" + resourceName;
            }
            if (TextUtils.isEmpty(finalLocalZipPath)) {
                SDKLog.w(TAG, "loadInternal localZipPath empty view=" + System.identityHashCode(imageView)
                        + " resourceName=" + resourceName + " localZipFile=" + localZipFile);
                // With the download switch on, the view is tagged and queued so reloadPendingBinds
                // can retry when the resource is ready. The tag lets that retry check the view was
                // not rebound to another resource meanwhile.
                if (SwitchManager.get().isSpecialEffectsDownloadOptEnable()) {
                    imageView.setTag(R.id.animation_resource_name, resourceName);
                    rememberPendingBind(imageView, resourceName, config, asBackground);
                    DynamicResourceManager.getInstance().prioritizeSpecialEffectsResource(resourceName);
                    return;
                }
                setError(imageView, config, asBackground);
                return;
            }
            // Only explicit layout sizes or a real measured size count as ready. Loading early
            // would key and decode at the 100dp fallback size of measureViewSize.
            if (waitForLayout && SwitchManager.get().isSpecialEffectsBindOptEnable() && !isViewSizeReady(imageView)) {
                imageView.setTag(R.id.animation_resource_name, resourceName);
                scheduleLoadAfterLayout(imageView, resourceName, config, asBackground);
                SDKLog.d(TAG, "loadInternal wait layout view=" + System.identityHashCode(imageView) + " resourceName=" + resourceName);
                return;
            }
            final AnimationConfig finalConfig = config;
            // The cache key includes width and height. The same resource shown at two sizes is
            // therefore decoded and cached twice, once per size.
            final ViewSize viewSize = measureViewSize(imageView);
            final String cacheKey = generateCacheKey(resourceName, finalLocalZipPath, viewSize, finalConfig);
            HotUpdateNativeMemLog.log("SpecialEffects", "bind cacheKey, resource=" + resourceName
                    + ", cacheKey=" + cacheKey + ", size=" + viewSize.width + "x" + viewSize.height
                    + ", maxFrames=" + finalConfig.maxFrames + ", quality=" + finalConfig.quality
                    + ", skipMemoryCache=" + finalConfig.skipMemoryCache);
            // With the switch on, a view already tagged with this key and either animating or
            // waiting on a running task is left alone. This makes repeated binds from list
            // recycling cheap. A different old key is unbound so its usage count drops.
            if (SwitchManager.get().isSpecialEffectsBindOptEnable()) {
                String currentCacheKey = (String) imageView.getTag(R.id.animation_cache_key);
                Drawable currentDrawable = asBackground ? imageView.getBackground() : imageView.getDrawable();
                if (cacheKey.equals(currentCacheKey) && (currentDrawable instanceof AnimationDrawable || loadingTasks.containsKey(cacheKey))) {
                    SDKLog.d(TAG, "loadInternal skip same cacheKey view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey);
                    return;
                }
                if (currentCacheKey != null && !currentCacheKey.equals(cacheKey)) {
                    unbindViewUsage(currentCacheKey, imageView);
                }
                imageView.setTag(R.id.animation_resource_name, resourceName);
            } else if (imageView.getTag(R.id.animation_cache_key) instanceof String) {
                decrementUsage((String) imageView.getTag(R.id.animation_cache_key));
            }
            // The view is tagged before any async work starts. The completion callbacks compare
            // against this tag to decide whether their result is still wanted.
            imageView.setTag(R.id.animation_cache_key, cacheKey);
            SDKLog.d(TAG, "loadInternal bind cacheKey view=" + System.identityHashCode(imageView)
                    + " cacheKey=" + cacheKey + " size=" + viewSize.width + "x" + viewSize.height);
            // A placeholder resource of 0 means none. In that case whatever the slot already shows
            // stays visible until the animation or the error arrives.
            if (finalConfig.placeholderRes != 0) {
                if (asBackground) {
                    imageView.setBackgroundResource(finalConfig.placeholderRes);
                } else {
                    imageView.setImageResource(finalConfig.placeholderRes);
                }
            }
            // A hit is applied synchronously on the calling thread without touching the pool.
            AnimationDrawable cachedAnimation = getCachedAnimation(cacheKey);
            if (cachedAnimation != null) {
                HotUpdateNativeMemLog.log("SpecialEffects", "cache hit, cacheKey=" + cacheKey
                        + ", frameCount=" + cachedAnimation.getNumberOfFrames());
                SDKLog.d(TAG, "loadInternal cache hit view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey);
                // The sampling check decides whether this hit is recorded as a full load metric or
                // only reported as a first-ready event.
                if (DynamicResourceMetrics.shouldSample("anim_cache_hit", 10)) {
                    DynamicResourceMetrics.recordAnimationLoad(resourceName, 0, true, cachedAnimation.getNumberOfFrames(), 0, true);
                } else {
                    DynamicResourceMetrics.tryRecordFirstResourceReady("animation");
                }
                attachDisplayed(cacheKey, imageView, cachedAnimation);
                setAnimationToView(imageView, cachedAnimation, cacheKey, finalConfig, asBackground);
                return;
            }
            SDKLog.d(TAG, "loadInternal cache miss view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey);
            HotUpdateNativeMemLog.log("SpecialEffects", "cache miss, cacheKey=" + cacheKey);
            Future<AnimationDrawable> existingTask = loadingTasks.get(cacheKey);
            // Only a task that is not done yet is joined. A done Future whose entry lingers here
            // is ignored, and a fresh task is submitted that overwrites it.
            if (existingTask != null && !existingTask.isDone()) {
                HotUpdateNativeMemLog.log("SpecialEffects", "reuse loading task, cacheKey=" + cacheKey);
                SDKLog.d(TAG, "loadInternal reuse task view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey);
                handleExistingTask(existingTask, imageView, cacheKey, resourceName, finalConfig, asBackground);
                return;
            }
            // Copied into an effectively final local so the anonymous Callable can capture it.
            final String finalLocalZipPath2 = finalLocalZipPath;
            Callable<AnimationDrawable> animationTask = new Callable<AnimationDrawable>() {
                @Override
                public AnimationDrawable call() throws Exception {
                    // Unzipping and decoding both happen on a pool thread. A null result, from a
                    // failed unzip or from zero decodable frames, reaches handleNewTask as a null
                    // animation and becomes setError.
                    String frameDir = ensureUnzipped(context, resourceName, finalLocalZipPath2);
                    if (TextUtils.isEmpty(frameDir)) {
                        SDKLog.w(TAG, "async ensureUnzipped failed resource=" + resourceName + " localZipPath=" + finalLocalZipPath2);
                        return null;
                    }
                    return createAnimationDrawable(frameDir, viewSize, finalConfig);
                }
            };
            // Submitting before the put leaves a short window where a concurrent call for the same
            // key finds no task and submits its own. The later put replaces the earlier entry.
            Future<AnimationDrawable> future = executorService.submit(animationTask);
            loadingTasks.put(cacheKey, future);
            HotUpdateNativeMemLog.log("SpecialEffects", "new loading task created, cacheKey=" + cacheKey);
            SDKLog.d(TAG, "loadInternal new task view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey);
            handleNewTask(future, imageView, cacheKey, resourceName, finalConfig, asBackground);
        } catch (Exception e) {
            SDKLog.e(TAG, "loadInternal failed: " + resourceName, e);
            setError(imageView, config, asBackground);
        }
    }

    /**
     * Waits for a task started by another request, on a pool thread so the caller is not blocked.
     * It leaves loadingTasks alone, because the handleNewTask of the original request owns
     * removing that entry. The waiting runnable holds one pool thread until get returns.
     */
    private void handleExistingTask(Future<AnimationDrawable> task, final ImageView imageView, final String cacheKey,
            final String resourceName, final AnimationConfig config, final boolean asBackground) {
        final long waitStartTime = System.currentTimeMillis();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AnimationDrawable animation = task.get();
                    HotUpdateNativeMemLog.log("SpecialEffects", "existing task finished, cacheKey=" + cacheKey
                            + ", animationNull=" + (animation == null)
                            + ", frames=" + (animation == null ? 0 : animation.getNumberOfFrames()));
                    long waitDuration = System.currentTimeMillis() - waitStartTime;
                    // The -1 memory value marks that no memory estimate was made for a joined
                    // task.
                    DynamicResourceMetrics.recordAnimationLoad(resourceName, waitDuration, true,
                            animation != null ? animation.getNumberOfFrames() : 0, -1, animation != null);
                    ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is applied only if the view is still tagged with this
                            // key. A view rebound or cleared while the task ran has a different or
                            // null tag, so the stale result is dropped.
                            if (cacheKey.equals(imageView.getTag(R.id.animation_cache_key))) {
                                if (animation != null) {
                                    attachDisplayed(cacheKey, imageView, animation);
                                    setAnimationToView(imageView, animation, cacheKey, config, asBackground);
                                } else {
                                    SDKLog.w(TAG, "handleExistingTask animation null setError view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey);
                                    setError(imageView, config, asBackground);
                                }
                            } else {
                                SDKLog.d(TAG, "handleExistingTask stale callback dropped view=" + System.identityHashCode(imageView)
                                        + " expected=" + cacheKey + " actual=" + imageView.getTag(R.id.animation_cache_key));
                            }
                        }
                    });
                } catch (Exception e) {
                    // get throws when the underlying Callable threw or the wait was interrupted.
                    // Either way the view shows the error state if it still wants this key.
                    SDKLog.e(TAG, "Error waiting for existing task", e);
                    long waitDuration = System.currentTimeMillis() - waitStartTime;
                    DynamicResourceMetrics.recordAnimationLoad(resourceName, waitDuration, true, 0, 0, false);
                    ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cacheKey.equals(imageView.getTag(R.id.animation_cache_key))) {
                                setError(imageView, config, asBackground);
                                SDKLog.w(TAG, "handleExistingTask setError view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey + " reason=task_exception");
                            } else {
                                SDKLog.d(TAG, "handleExistingTask exception stale callback dropped view=" + System.identityHashCode(imageView)
                                        + " expected=" + cacheKey + " actual=" + imageView.getTag(R.id.animation_cache_key));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Waits for the task this request submitted, on a pool thread. It clears loadingTasks, caches
     * the result unless skipMemoryCache is set, records metrics, then applies the result on the
     * main thread under the same stale-tag check as handleExistingTask.
     */
    private void handleNewTask(final Future<AnimationDrawable> task, final ImageView imageView, final String cacheKey,
            final String resourceName, final AnimationConfig config, final boolean asBackground) {
        final long loadStartTime = System.currentTimeMillis();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AnimationDrawable animation = task.get();
                    HotUpdateNativeMemLog.log("SpecialEffects", "new task finished, cacheKey=" + cacheKey
                            + ", animationNull=" + (animation == null)
                            + ", frames=" + (animation == null ? 0 : animation.getNumberOfFrames()));
                    // Removed before caching, so there is no moment when a finished key sits in
                    // neither map that later lookups could miss. Lookups after this point hit the
                    // cache.
                    loadingTasks.remove(cacheKey);
                    // Even with skipMemoryCache set, attachDisplayed still records the animation
                    // in displayedAnimations under the switch. Other views can then reuse it while
                    // it stays displayed.
                    if (animation != null && !config.skipMemoryCache) {
                        Log.d(TAG, "开始添加资源：" + cacheKey);
                        HotUpdateNativeMemLog.log("SpecialEffects", "put animation to cache, cacheKey=" + cacheKey
                                + ", frames=" + animation.getNumberOfFrames());
                        putAnimationToCache(cacheKey, animation);
                    }

                    long loadDuration = System.currentTimeMillis() - loadStartTime;
                    int frameCount = animation != null ? animation.getNumberOfFrames() : 0;

                    // Stays -1 unless metrics are enabled and the sampling check passes, because
                    // the estimate walks every frame.
                    long memoryBytes = -1;
                    if (animation != null && DynamicResourceMetrics.isEnabled()
                        && DynamicResourceMetrics.shouldSample("anim_memory", 5)) {
                        memoryBytes = estimateAnimationMemory(animation);
                    }
                    DynamicResourceMetrics.recordAnimationLoad(resourceName, loadDuration,
                            false, frameCount,
                            memoryBytes, animation != null);

                    ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cacheKey.equals(imageView.getTag(R.id.animation_cache_key))) {
                                if (animation != null) {
                                    attachDisplayed(cacheKey, imageView, animation);
                                    setAnimationToView(imageView, animation, cacheKey, config, asBackground);
                                } else {
                                    SDKLog.w(TAG, "handleNewTask animation null setError view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey);
                                    setError(imageView, config, asBackground);
                                }
                            } else {
                                SDKLog.d(TAG, "handleNewTask stale callback dropped view=" + System.identityHashCode(imageView)
                                        + " expected=" + cacheKey + " actual=" + imageView.getTag(R.id.animation_cache_key));
                            }
                        }
                    });
                } catch (Exception e) {
                    // The entry is removed on failure too, so the next request for this key
                    // submits a fresh task instead of joining the failed one.
                    loadingTasks.remove(cacheKey);
                    SDKLog.e(TAG, "load animation failed: " + resourceName, e);
                    long loadDuration = System.currentTimeMillis() - loadStartTime;
                    DynamicResourceMetrics.recordAnimationLoad(resourceName, loadDuration, false, 0, 0, false);
                    ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cacheKey.equals(imageView.getTag(R.id.animation_cache_key))) {
                                setError(imageView, config, asBackground);
                                SDKLog.w(TAG, "handleNewTask setError view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey + " reason=task_exception");
                            } else {
                                SDKLog.d(TAG, "handleNewTask exception stale callback dropped view=" + System.identityHashCode(imageView)
                                        + " expected=" + cacheKey + " actual=" + imageView.getTag(R.id.animation_cache_key));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sums getByteCount over live bitmap frames. For example, 30 ARGB_8888 frames of 300x300 come
     * to 30 × 300 × 300 × 4 = 10,800,000 bytes. Recycled bitmaps and non-bitmap frames add
     * nothing.
     */
    private long estimateAnimationMemory(AnimationDrawable animation) {
        long total = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            Drawable frame = animation.getFrame(i);
            if (frame instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    total += bitmap.getByteCount();
                }
            }
        }
        return total;
    }
    
    /**
     * With the switch on, a displayed animation wins over the weak cache because it is strongly
     * held. Otherwise the weak reference is read under cacheLock, and an entry whose referent was
     * collected is removed and reported as a miss.
     */
    private AnimationDrawable getCachedAnimation(String cacheKey) {
        if (SwitchManager.get().isSpecialEffectsBindOptEnable()) {
            AnimationDrawable displayed = displayedAnimations.get(cacheKey);
            if (displayed != null) {
                return displayed;
            }
        }
        synchronized (cacheLock) {
            WeakReference<AnimationDrawable> ref = animationCache.get(cacheKey);
            if (ref != null) {
                AnimationDrawable cached = ref.get();
                if (cached != null) {
                    return cached;
                }
                // The referent here is already null, so the entryRemoved call this triggers finds
                // nothing to release.
                animationCache.remove(cacheKey);
            }
            return null;
        }
    }
    
    /**
     * Putting a key that already exists replaces the old weak reference. entryRemoved then runs
     * for the replaced animation and may schedule it to stop.
     */
    private void putAnimationToCache(String cacheKey, AnimationDrawable animation) {
        synchronized (cacheLock) {
            animationCache.put(cacheKey, new WeakReference<>(animation));
        }
    }

    /**
     * Creates the counter with putIfAbsent, so two threads creating it together end up
     * incrementing the same AtomicInteger.
     */
    private void incrementUsage(String cacheKey) {
        AtomicInteger counter = usageCounter.get(cacheKey);
        if (counter == null) {
            counter = new AtomicInteger(0);
            AtomicInteger existing = usageCounter.putIfAbsent(cacheKey, counter);
            if (existing != null) {
                counter = existing;
            }
        }
        int count = counter.incrementAndGet();
        Log.d(TAG, "incrementUsage: " + cacheKey + " count: " + count);
        HotUpdateNativeMemLog.logSampled("special_usage_" + cacheKey, 3, 20, "SpecialEffects",
                "incrementUsage cacheKey=" + cacheKey + ", count=" + count);
    }

    /**
     * Does nothing for a key with no counter. At zero or below, the counter is removed. Under the
     * switch, the displayed animation is stopped only when the cache no longer holds a live
     * reference to it. Otherwise it is left for a later eviction to stop through entryRemoved.
     */
    private void decrementUsage(final String cacheKey) {
        AtomicInteger counter = usageCounter.get(cacheKey);
        if (counter != null) {
            int count = counter.decrementAndGet();
            Log.d(TAG, "decrementUsage: " + cacheKey + " count: " + count);
            HotUpdateNativeMemLog.logSampled("special_usage_down_" + cacheKey, 3, 20, "SpecialEffects",
                    "decrementUsage cacheKey=" + cacheKey + ", count=" + count);
            if (count <= 0) {
                usageCounter.remove(cacheKey);
                if (SwitchManager.get().isSpecialEffectsBindOptEnable()) {
                    AnimationDrawable anim = displayedAnimations.remove(cacheKey);
                    boolean stillInCache;
                    synchronized (cacheLock) {
                        WeakReference<AnimationDrawable> ref = animationCache.get(cacheKey);
                        stillInCache = ref != null && ref.get() != null;
                    }
                    if (anim != null && !stillInCache) {
                        releaseAnimation(anim);
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread and stops the animation if its usage count is zero or absent. With
     * the switch on and usage still positive, it stops trying. With the switch off, it retries
     * every 500 ms until usage falls to zero. A key that stays in use keeps the retry going.
     */
    private void scheduleRelease(final String key, final AnimationDrawable drawable) {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AtomicInteger counter = usageCounter.get(key);
                int currentUsage = counter != null ? counter.get() : 0;

                if (currentUsage <= 0) {
                    HotUpdateNativeMemLog.log("SpecialEffects", "scheduleRelease release now, cacheKey=" + key);
                    releaseAnimation(drawable);
                } else {
                    if (SwitchManager.get().isSpecialEffectsBindOptEnable()) {
                        Log.d(TAG, "skip delayed release, still displayed: " + key);
                        return;
                    }
                    Log.d(TAG, "Animation still in use, delaying release: " + key + " usage: " + currentUsage);
                    HotUpdateNativeMemLog.logSampled("special_release_delay_" + key, 2, 20, "SpecialEffects",
                            "scheduleRelease delay, cacheKey=" + key + ", usage=" + currentUsage);
                    ChatThreadPoolManager.getInstance().runOnMainThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            scheduleRelease(key, drawable);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * An errorRes of 0 means none, and the view is hidden instead of showing an image. The view is
     * not made visible again here, so a later successful load into the same view does not undo
     * GONE.
     */
    private void setError(ImageView imageView, AnimationConfig config, boolean asBackground) {
        if (config.errorRes != 0) {
            if (asBackground) {
                imageView.setBackgroundResource(config.errorRes);
            } else {
                imageView.setImageResource(config.errorRes);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the path is not a directory, holds no PNG files, or every file fails to
     * decode. The handlers turn that null into setError. Frames that fail to decode are skipped,
     * not counted.
     */
    private AnimationDrawable createAnimationDrawable(String frameDir, ViewSize viewSize, AnimationConfig config) {
        File dir = new File(frameDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        
        List<File> frames = getFrameFiles(dir, config.maxFrames);
        if (frames.isEmpty()) {
            return null;
        }
        
        AnimationDrawable animation = new AnimationDrawable();
        int actualFrameCount = 0;
        long bytesSum = 0;
        
        for (File frameFile : frames) {
            Bitmap bitmap = decodeBitmap(frameFile, viewSize, config);
            if (bitmap != null) {
                bytesSum += bitmap.getByteCount();
                BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
                animation.addFrame(drawable, config.frameDuration);
                actualFrameCount++;

                if (actualFrameCount >= config.maxFrames) {
                    break;
                }
            }
        }
        
        // A looping config is built as a repeating animation. Otherwise it plays once and stops on
        // the last frame.
        animation.setOneShot(!config.loop);
        HotUpdateNativeMemLog.log("SpecialEffects", "createAnimationDrawable result, frameDir=" + frameDir
                + ", requestedFrames=" + frames.size()
                + ", addedFrames=" + actualFrameCount
                + ", estimatedDecoded=" + HotUpdateNativeMemLog.formatBytes(bytesSum)
                + ", targetSize=" + viewSize.width + "x" + viewSize.height
                + ", quality=" + config.quality);

        return animation.getNumberOfFrames() > 0 ? animation : null;
    }

    /**
     * Decodes in two passes. The first reads only the image bounds, so inSampleSize can be picked
     * before any pixels are allocated.
     */
    private Bitmap decodeBitmap(File file, ViewSize viewSize, AnimationConfig config) {
        if (file == null || !file.exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // The target size is the view size scaled by sizeMultiplier and truncated to int. A
        // product of zero or below skips subsampling, and the image decodes at full size.
        int targetWidth = (int) (viewSize.width * config.sizeMultiplier);
        int targetHeight = (int) (viewSize.height * config.sizeMultiplier);

        if (targetWidth > 0 && targetHeight > 0) {
            options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        }

        options.inJustDecodeBounds = false;

        // HIGH keeps ARGB_8888. MEDIUM and LOW both use RGB_565 with dithering, which halves bytes
        // per pixel and drops the alpha channel. Any other quality keeps the default config of the
        // options.
        switch (config.quality) {
            case HIGH:
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                break;
            case MEDIUM:
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                break;
            case LOW:
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                break;
        }

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Doubles the sample size while halving the image still keeps both sides at or above the
     * request. For example, 1000x800 against a 300x200 target has halves of 500x400. A sample size
     * of 2 passes, since 400 ≥ 200 and 500 ≥ 300. A sample size of 4 fails, since 250 < 300, so
     * the result is 2 and the decode comes out about 500x400. When bounds failed and the sizes are
     * -1, the result stays 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return Math.max(1, inSampleSize);
    }

    /**
     * Keeps only regular files ending in .png, in any case. They are ordered by their embedded
     * number, with the full name as tie-break. At most maxFrames are returned, except that a
     * maxFrames of zero or below still returns the first file, since the size check runs after the
     * add.
     */
    private List<File> getFrameFiles(File dir, int maxFrames) {
        List<File> frames = new ArrayList<>();
        File[] files = dir.listFiles();

        if (files == null || files.length == 0) {
            return frames;
        }

        List<File> pngFiles = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                pngFiles.add(file);
            }
        }

        // A numeric sort puts frame_1, frame_2, frame_10 in that order, where a plain string sort
        // would give frame_1, frame_10, frame_2.
        Collections.sort(pngFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                int num1 = extractNumber(f1.getName());
                int num2 = extractNumber(f2.getName());
                if (num1 != num2) {
                    return num1 - num2;
                }
                return f1.getName().compareTo(f2.getName());
            }
        });

        for (File pngFile : pngFiles) {
            frames.add(pngFile);
            if (frames.size() >= maxFrames) {
                break;
            }
        }

        return frames;
    }

    /**
     * Joins every digit in the name into one number, not just the first run of digits.
     * "frame_012.png" gives 12, and "a1b2.png" gives 12 too. A name without digits sorts last as
     * Integer.MAX_VALUE. More than nine digits can exceed int range and wrap.
     */
    private int extractNumber(String filename) {
        int number = 0;
        int length = 0;
        for (int i = 0; i < filename.length(); i++) {
            char c = filename.charAt(i);
            if (c >= '0' && c <= '9') {
                number = number * 10 + (c - '0');
                length++;
            }
        }
        return length == 0 ? Integer.MAX_VALUE : number;
    }

    /**
     * Uses the measured size. If either side is unknown, it uses explicit layout params, where
     * MATCH_PARENT and WRAP_CONTENT are negative and don't count. Any side still unknown falls
     * back to 100dp at the system density, for example 300 px at density 3.0.
     */
    private ViewSize measureViewSize(ImageView imageView) {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (width <= 0 || height <= 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                width = params.width > 0 ? params.width : (int) (100 * Resources.getSystem().getDisplayMetrics().density);
                height = params.height > 0 ? params.height : (int) (100 * Resources.getSystem().getDisplayMetrics().density);
            }
        }
        if (width <= 0) {
            width = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        }
        if (height <= 0) {
            height = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        }
        return new ViewSize(width, height);
    }

    /**
     * Drops any usage held under a different key still tagged on the view, then stops the
     * animation currently in the slot being replaced. The other slot is left untouched. It re-tags
     * the view and installs a fresh clone, starting it only when autoPlay is set.
     */
    private void setAnimationToView(ImageView imageView, AnimationDrawable animation, String cacheKey, AnimationConfig config, boolean asBackground) {
        String oldKey = (String) imageView.getTag(R.id.animation_cache_key);
        if (oldKey != null && !oldKey.equals(cacheKey)) {
            if (SwitchManager.get().isSpecialEffectsBindOptEnable()) {
                unbindViewUsage(oldKey, imageView);
            } else {
                decrementUsage(oldKey);
            }
        }

        AnimationDrawable oldBackgroundAnim = null;
        if (asBackground && imageView.getBackground() instanceof AnimationDrawable) {
            oldBackgroundAnim = (AnimationDrawable) imageView.getBackground();
        }
        AnimationDrawable oldImageAnim = null;
        if (!asBackground && imageView.getDrawable() instanceof AnimationDrawable) {
            oldImageAnim = (AnimationDrawable) imageView.getDrawable();
        }

        if (oldBackgroundAnim != null) {
            oldBackgroundAnim.stop();
        }
        if (oldImageAnim != null) {
            oldImageAnim.stop();
        }

        imageView.setTag(R.id.animation_cache_key, cacheKey);

        // If the clone has no usable frames, nothing is set and the placeholder or previous
        // drawable stays in place.
        AnimationDrawable targetDrawable = cloneAnimationDrawable(animation);
        if (targetDrawable == null) {
            return;
        }
        if (asBackground) {
            imageView.setBackground(targetDrawable);
        } else {
            imageView.setImageDrawable(targetDrawable);
        }

        HotUpdateNativeMemLog.log("SpecialEffects", "setAnimationToView, cacheKey=" + cacheKey
                + ", frames=" + targetDrawable.getNumberOfFrames()
                + ", asBackground=" + asBackground
                + ", view=" + System.identityHashCode(imageView));

        if (config.autoPlay) {
            targetDrawable.start();
        }
    }

    /**
     * Gives each view its own AnimationDrawable with the source's frames, durations and one-shot
     * flag. Playing or stopping one view never changes another view's copy, while the bitmaps
     * themselves are wrapped again rather than decoded twice.
     */
    private AnimationDrawable cloneAnimationDrawable(AnimationDrawable source) {
        if (source == null) {
            return null;
        }
        AnimationDrawable clone = new AnimationDrawable();
        clone.setOneShot(source.isOneShot());
        int frameCount = source.getNumberOfFrames();
        for (int i = 0; i < frameCount; i++) {
            Drawable frame = source.getFrame(i);
            Drawable target = null;
            if (frame instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    target = new BitmapDrawable(Resources.getSystem(), bitmap);
                }
            }
            // Frames that are not bitmaps, or whose bitmap was recycled, are copied through their
            // ConstantState when they have one. Frames without a ConstantState are left out.
            if (target == null && frame != null && frame.getConstantState() != null) {
                target = frame.getConstantState().newDrawable().mutate();
            }
            if (target != null) {
                clone.addFrame(target, source.getDuration(i));
            }
        }
        return clone.getNumberOfFrames() > 0 ? clone : null;
    }

    /**
     * Drops this view's usage and empties both slots, but leaves animationCache as it is. The
     * animation can therefore still be served to other views, or to this one later.
     */
    public void clearAnimation(ImageView imageView) {
        if (imageView == null) return;
        removeLayoutListener(imageView);
        String cacheKey = (String) imageView.getTag(R.id.animation_cache_key);
        if (cacheKey != null) {
            if (SwitchManager.get().isSpecialEffectsBindOptEnable()) {
                unbindViewUsage(cacheKey, imageView);
            } else {
                decrementUsage(cacheKey);
            }
            imageView.setTag(R.id.animation_cache_key, null);
            imageView.setTag(R.id.animation_resource_name, null);
            SDKLog.d(TAG, "clearAnimation view=" + System.identityHashCode(imageView) + " cacheKey=" + cacheKey);
            HotUpdateNativeMemLog.log("SpecialEffects", "clearAnimation, cacheKey=" + cacheKey
                    + ", view=" + System.identityHashCode(imageView));
        }
        imageView.setImageDrawable(null);
        imageView.setBackground(null);
        // Clears the resource-name tag even when no cache key was bound. This also cancels a
        // pending bind for this view, since reloadPendingBinds skips views whose tag no longer
        // matches.
        if (cacheKey == null) {
            imageView.setTag(R.id.animation_resource_name, null);
        }
    }

    /**
     * Releasing an animation here only stops it. No bitmap is recycled.
     */
    private void releaseAnimation(AnimationDrawable animation) {
        if (animation != null) {
            HotUpdateNativeMemLog.log("SpecialEffects", "releaseAnimation, frames=" + animation.getNumberOfFrames());
            animation.stop();
        }
    }

    private boolean isUsagePositive(String key) {
        AtomicInteger counter = usageCounter.get(key);
        return counter != null && counter.get() > 0;
    }

    /**
     * Matches the sources measureViewSize prefers, a real measured size or explicit positive
     * layout params. When this returns true, the size used is never the 100dp fallback.
     */
    private boolean isViewSizeReady(ImageView imageView) {
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            return true;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        return params != null && params.width > 0 && params.height > 0;
    }

    /**
     * Keeps at most one listener per view by removing the previous one first. The listener is
     * stored in a view tag so removeLayoutListener can find it. Once the view has a positive size,
     * it detaches itself. It loads only if the view is still tagged with this resource name, which
     * means it was not rebound or cleared meanwhile.
     */
    private void scheduleLoadAfterLayout(final ImageView imageView, final String resourceName, final AnimationConfig config, final boolean asBackground) {
        removeLayoutListener(imageView);
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getWidth() > 0 && v.getHeight() > 0) {
                    removeLayoutListener(imageView);
                    if (!resourceName.equals(imageView.getTag(R.id.animation_resource_name))) {
                        return;
                    }
                    loadInternal(imageView, resourceName, config, asBackground, false);
                }
            }
        };
        imageView.setTag(R.id.animation_bind_listener, listener);
        imageView.addOnLayoutChangeListener(listener);
    }

    private void removeLayoutListener(ImageView imageView) {
        if (imageView == null) return;
        Object listener = imageView.getTag(R.id.animation_bind_listener);
        if (listener instanceof View.OnLayoutChangeListener) {
            imageView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) listener);
        }
        imageView.setTag(R.id.animation_bind_listener, null);
    }

    /**
     * With the switch on, usage counts distinct views and the animation is held strongly while
     * shown. With it off, every attach increments the counter once, balanced by one decrement when
     * the view changes key or is cleared.
     */
    private void attachDisplayed(String cacheKey, ImageView imageView, AnimationDrawable animation) {
        if (SwitchManager.get().isSpecialEffectsBindOptEnable()) {
            bindViewUsage(cacheKey, imageView);
            if (animation != null) {
                displayedAnimations.put(cacheKey, animation);
            }
        } else {
            incrementUsage(cacheKey);
        }
    }

    private void bindViewUsage(String cacheKey, ImageView imageView) {
        if (TextUtils.isEmpty(cacheKey) || imageView == null) {
            return;
        }
        Set<Integer> viewIds = boundViewIds.get(cacheKey);
        if (viewIds == null) {
            viewIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
            Set<Integer> existing = boundViewIds.putIfAbsent(cacheKey, viewIds);
            if (existing != null) {
                viewIds = existing;
            }
        }
        int viewId = System.identityHashCode(imageView);
        if (viewIds.add(viewId)) {
            incrementUsage(cacheKey);
        }
    }

    private void unbindViewUsage(String cacheKey, ImageView imageView) {
        if (TextUtils.isEmpty(cacheKey) || imageView == null) {
            return;
        }
        Set<Integer> viewIds = boundViewIds.get(cacheKey);
        if (viewIds == null) {
            return;
        }
        int viewId = System.identityHashCode(imageView);
        if (viewIds.remove(viewId)) {
            decrementUsage(cacheKey);
        }
        if (viewIds.isEmpty()) {
            boundViewIds.remove(cacheKey);
        }
    }

    /**
     * Keeps one list per resource name and drops entries for views already collected or for this
     * same view. A view therefore has at most one pending entry per resource. Removing from a
     * CopyOnWriteArrayList while iterating it is allowed, since the loop walks a snapshot.
     */
    private void rememberPendingBind(ImageView imageView, String resourceName, AnimationConfig config, boolean asBackground) {
        PendingBind bind = new PendingBind(imageView, resourceName, config, asBackground);
        CopyOnWriteArrayList<PendingBind> binds = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<PendingBind> existing = pendingBinds.putIfAbsent(resourceName, binds);
        if (existing != null) {
            binds = existing;
        }
        for (PendingBind pendingBind : binds) {
            ImageView target = pendingBind.view.get();
            if (target == null || target == imageView) {
                binds.remove(pendingBind);
            }
        }
        binds.add(bind);
    }

    /**
     * Removes the list as one atomic step, so a repeated ready event finds nothing left, and binds
     * queued afterwards go into a new list. Views that were collected or rebound to another
     * resource are skipped.
     */
    private void reloadPendingBinds(final String resourceName) {
        final CopyOnWriteArrayList<PendingBind> binds = pendingBinds.remove(resourceName);
        if (binds == null || binds.isEmpty()) {
            return;
        }
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PendingBind pendingBind : binds) {
                    ImageView target = pendingBind.view.get();
                    if (target == null) {
                        continue;
                    }
                    Object boundName = target.getTag(R.id.animation_resource_name);
                    if (!pendingBind.resourceName.equals(boundName)) {
                        continue;
                    }
                    // Clearing the tag keeps the isShowingResource check at the start of
                    // loadInternal from skipping this reload. The load paths that defer or bind
                    // set the tag again.
                    target.setTag(R.id.animation_resource_name, null);
                    loadInternal(target, pendingBind.resourceName, pendingBind.config, pendingBind.asBackground, true);
                }
            }
        });
    }
    
    /**
     * Combines the resource name, its local path, view width and height, the quality ordinal and
     * sizeMultiplier. For example, "fire" under "/fx/fire" at 300x200 with multiplier 1.0 gives
     * "fire_/fx/fire_300x200_q" + ordinal + "_m1.0". A change to any of these parts causes a
     * separate decode.
     */
    private String generateCacheKey(String resourceName, String frameDir, ViewSize viewSize, AnimationConfig config) {
        return resourceName + "_" + frameDir + "_" + viewSize.width + "x" + viewSize.height + "_q" + config.quality.ordinal() + "_m" + config.sizeMultiplier;
    }
    
    /**
     * Runs on a decode thread. An existing directory at the path is returned as it is. Otherwise
     * the manager is asked to unzip into that path, and any exception it throws is only logged.
     * The path is then checked again, so the result is null unless a directory exists afterwards.
     */
    private String ensureUnzipped(final Context context, String resourceName, String localZipPath) {
        if (TextUtils.isEmpty(localZipPath) || TextUtils.isEmpty(resourceName)) {
            return null;
        }
        File targetFile = new File(localZipPath);
        if (targetFile.exists() && targetFile.isDirectory()) {
            return targetFile.getAbsolutePath();
        }
        try {
            DynamicResourceManager.getInstance().unzipLocalResource(context, resourceName, localZipPath);
        } catch (Exception e) {
            SDKLog.w(TAG, "unzip failed: " + localZipPath, e);
        }
        File unzippedFile = new File(localZipPath);
        if (unzippedFile.exists() && unzippedFile.isDirectory()) {
            return unzippedFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Records a bind made before the resource was available, so reloadPendingBinds can repeat it
     * with the same config and slot. The view is held weakly so a queued entry does not keep a
     * discarded view in memory.
     */
    private static final class PendingBind {
        private final WeakReference<ImageView> view;
        private final String resourceName;
        private final AnimationConfig config;
        private final boolean asBackground;

        private PendingBind(ImageView imageView, String resourceName, AnimationConfig config, boolean asBackground) {
            this.view = new WeakReference<>(imageView);
            this.resourceName = resourceName;
            this.config = config;
            this.asBackground = asBackground;
        }
    }
}
