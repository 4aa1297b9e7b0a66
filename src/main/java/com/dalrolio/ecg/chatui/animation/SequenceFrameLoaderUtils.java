/*
 * Loads numbered frame drawables for a sequence animation on a shared thread pool and caches each
 * frame list in an LRU cache keyed by prefix plus id. It then builds a separate AnimationDrawable
 * for every requesting target. A request either uses cached frames at once, or records the target
 * in pendingTargets and starts at most one LoadingTask per key; later requests for that key only
 * join the waiting list. The task posts its result to the main handler, which clears the task
 * entry, caches the frames if the memory budget allows, and notifies each still-valid waiting
 * target. currentMemoryUsage holds the estimated MB of cached lists; it is lowered on eviction and
 * reset by clearCache.
 */
package com.dalrolio.ecg.chatui.animation;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dalrolio.chat.thread.ChatThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import skin.support.content.res.SkinCompatResources;

/**
 * 序列帧动画加载工具：在线程池中加载帧资源，在主线程中创建AnimationDrawable并通知目标
 */
public class SequenceFrameLoaderUtils {
    private static final String TAG = "SequenceFrameLoader";

    // 配置常量
    private static final int MAX_FRAME_CACHE_SIZE = 20;
    private static final int THREAD_POOL_SIZE = 3;
    /**
     * About 15 frames per second (1000 / 67 ≈ 14.9).
     */
    private static final int DEFAULT_FRAME_DURATION = 67;
    /**
     * Default upper bound on the frame index probed; loading stops earlier at the first missing
     * frame.
     */
    private static final int MAX_FRAMES_PER_ANIMATION = 100;

    // 单例实例
    private static volatile SequenceFrameLoaderUtils instance;

    // 内存监控
    private final AtomicInteger currentMemoryUsage = new AtomicInteger(0);
    /**
     * In MB, so it can be compared directly with currentMemoryUsage and estimateFrameListSize.
     */
    private final int maxMemoryLimit;

    // 线程池和主线程Handler
    private final ExecutorService executorService;
    private final Handler mainHandler;

    // 缓存和任务管理
    private final LruCache<String, List<Drawable>> frameCache;
    private final ConcurrentHashMap<String, LoadingTask> loadingTasks;
    /**
     * Weak references keep waiting targets collectable. CopyOnWriteArrayList lets the worker
     * thread iterate a list while the main thread adds or removes entries.
     */
    private final ConcurrentHashMap<String, List<WeakReference<AnimationTarget>>> pendingTargets;

    private SequenceFrameLoaderUtils() {
        this.executorService = ChatThreadPoolManager.getInstance().getMessagePool();
        this.mainHandler = new Handler(Looper.getMainLooper());

        // 计算最大内存限制（MB）
        final int maxMemoryMB = (int) (Runtime.getRuntime().maxMemory() / 1024L / 1024L / 32L);
        // For example, a 512 MB maximum heap gives 512 / 32 = 16 MB.
        this.maxMemoryLimit = maxMemoryMB; // 使用1/32的堆内存作为动画缓存

        // 初始化内存缓存
        this.frameCache = new LruCache<String, List<Drawable>>(MAX_FRAME_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, List<Drawable> value) {
                // Uses the same estimate that is added to currentMemoryUsage on put, so the amount
                // subtracted on eviction matches what was added.
                return estimateFrameListSize(value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, List<Drawable> oldValue, List<Drawable> newValue) {
                // evictAll, called from clearCache, also reports evicted as true. Replacements and
                // explicit removals are not subtracted here.
                if (evicted && oldValue != null) {
                    int freedMemory = estimateFrameListSize(oldValue);
                    currentMemoryUsage.addAndGet(-freedMemory);
                    Log.d(TAG, "Evicted frame cache: " + key + " (-" + freedMemory + "MB)");
                }
            }
        };

        this.loadingTasks = new ConcurrentHashMap<>();
        this.pendingTargets = new ConcurrentHashMap<>();

        Log.d(TAG, "SequenceFrameLoaderUtils initialized, memory limit: " + maxMemoryLimit + "MB");
    }

    /**
     * Double-checked locking; the volatile field makes a fully constructed instance visible to
     * other threads.
     */
    public static SequenceFrameLoaderUtils getInstance() {
        if (instance == null) {
            synchronized (SequenceFrameLoaderUtils.class) {
                if (instance == null) {
                    instance = new SequenceFrameLoaderUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 加载配置类
     */
    public static class LoadConfig {
        private String resourcePrefix;
        private int frameDuration = DEFAULT_FRAME_DURATION;
        private int maxFrames = MAX_FRAMES_PER_ANIMATION;
        private boolean oneShot = false;
        private int resourceId;

        public LoadConfig(String resourcePrefix, int resourceId) {
            this.resourcePrefix = resourcePrefix;
            this.resourceId = resourceId;
        }

        public LoadConfig setFrameDuration(int frameDuration) {
            this.frameDuration = frameDuration;
            return this;
        }

        public LoadConfig setMaxFrames(int maxFrames) {
            this.maxFrames = maxFrames;
            return this;
        }

        public LoadConfig setOneShot(boolean oneShot) {
            this.oneShot = oneShot;
            return this;
        }

        public String getResourcePrefix() { return resourcePrefix; }
        public int getResourceId() { return resourceId; }
        public int getFrameDuration() { return frameDuration; }
        public int getMaxFrames() { return maxFrames; }
        public boolean isOneShot() { return oneShot; }

        /**
         * There is no separator between prefix and id. Duration and oneShot are not part of the
         * key and are applied per target, while maxFrames only affects the load that first fills
         * the key.
         */
        public String getCacheKey() {
            return resourcePrefix + resourceId;
        }
    }

    /**
     * 动画目标接口
     */
    public interface AnimationTarget {
        ImageView getImageView();
        String getTargetId();
        /**
         * Checked before every callback and when pruning waiting lists; a target that returns
         * false gets no callback.
         */
        boolean isTargetValid();
        /**
         * Receives a new AnimationDrawable on each call. With cached frames it runs on the
         * caller's thread; after a load it runs on the main thread.
         */
        void onAnimationReady(AnimationDrawable animationDrawable);
        void onLoadFailed(String error);
    }

    /**
     * 加载序列帧动画
     */
    public void loadSequenceAnimation(LoadConfig config, AnimationTarget target) {
        // A non-null ImageView is required, because its context is used to resolve frames and its
        // resources to copy them.
        if (config == null || target == null || target.getImageView() == null) {
            Log.w(TAG, "Invalid parameters for loadSequenceAnimation");
            if (target != null) {
                target.onLoadFailed("Invalid parameters");
            }
            return;
        }

        String cacheKey = config.getCacheKey();

        // 检查内存使用情况
        if (currentMemoryUsage.get() > maxMemoryLimit) {
            Log.w(TAG, "Memory limit exceeded, clearing cache");
            clearCache();
        }

        // 尝试从缓存获取
        List<Drawable> cachedFrames = frameCache.get(cacheKey);
        // An empty cached list is treated as a miss.
        if (cachedFrames != null && !cachedFrames.isEmpty()) {
            Log.d(TAG, "Using cached frames for: " + cacheKey);
            createAndSetAnimation(cachedFrames, config, target);
            return;
        }

        // 异步加载，先添加到pending列表
        addPendingTarget(cacheKey, target);

        // 检查是否已有相同的加载任务
        LoadingTask existingTask = loadingTasks.get(cacheKey);
        // A load is already running for this key and will notify this target when it finishes.
        if (existingTask != null) {
            Log.d(TAG, "Already loading frames for: " + cacheKey);
            return;
        }

        // 创建新的加载任务
        Log.d(TAG, "Starting new loading task for: " + cacheKey);
        // Registered before submission, so a request arriving while the task is queued joins it
        // instead of starting another.
        LoadingTask task = new LoadingTask(this, config);
        loadingTasks.put(cacheKey, task);

        // 提交到线程池执行
        executorService.execute(task);
    }

    /**
     * 加载头像框动画
     */
    public void loadAvatarFrameAnimation(int headBoxId, AnimationTarget target) {
        // For example, id 5 gives the key "ecgnc_background_head_box_5" and frame names
        // "ecgnc_background_head_box_5_1", "_2", and so on.
        LoadConfig config = new LoadConfig("ecgnc_background_head_box_", headBoxId);
        loadSequenceAnimation(config, target);
    }

    /**
     * 加载称号框动画
     */
    public void loadTitleFrameAnimation(int titleId, AnimationTarget target) {
        // This prefix has no trailing underscore, so id 3 gives key "ui_com_chengwei3" and first
        // frame "ui_com_chengwei3_1".
        LoadConfig config = new LoadConfig("ui_com_chengwei", titleId);
        loadSequenceAnimation(config, target);
    }

    /**
     * 添加待处理的目标
     */
    private void addPendingTarget(String cacheKey, AnimationTarget target) {
        List<WeakReference<AnimationTarget>> targets = pendingTargets.get(cacheKey);
        if (targets == null) {
            targets = new CopyOnWriteArrayList<>();
            pendingTargets.put(cacheKey, targets);
        }

        // 清理无效的弱引用
        cleanupPendingTargets(targets);

        // 添加新目标
        targets.add(new WeakReference<>(target));
    }

    /**
     * 清理无效的pending目标
     */
    private void cleanupPendingTargets(List<WeakReference<AnimationTarget>> targets) {
        if (targets == null) return;

        // Iterates backwards so that removing by index does not skip elements; drops targets that
        // were collected or report themselves invalid.
        for (int i = targets.size() - 1; i >= 0; i--) {
            WeakReference<AnimationTarget> ref = targets.get(i);
            AnimationTarget target = ref.get();
            if (target == null || !target.isTargetValid()) {
                targets.remove(i);
            }
        }
    }

    /**
     * 在主线程中处理加载完成
     */
    private void onFramesLoadedOnMainThread(String cacheKey, List<Drawable> frames, LoadConfig config) {
        try {
            // An empty result means frame 1 was not found or no waiting target could supply a
            // context; this is reported to waiters as a failure.
            if (frames == null || frames.isEmpty()) {
                Log.w(TAG, "No frames loaded for: " + cacheKey);
                onLoadFailedOnMainThread(cacheKey, "No frames found");
                return;
            }

            // 更新内存使用统计
            int memorySize = estimateFrameListSize(frames);
            // For example, with a limit of 8, usage of 6 and 100 frames estimated at 4 MB, 10 > 8,
            // so the list is not cached; waiting targets are still served from it.
            if (currentMemoryUsage.get() + memorySize <= maxMemoryLimit) {
                frameCache.put(cacheKey, frames);
                currentMemoryUsage.addAndGet(memorySize);
                Log.d(TAG, "Cached frames for: " + cacheKey + " (+" + memorySize + "MB, total: " + currentMemoryUsage.get() + "MB)");
            } else {
                Log.w(TAG, "Memory limit would be exceeded, not caching: " + cacheKey);
            }

            // 通知所有等待的目标
            List<WeakReference<AnimationTarget>> targets = pendingTargets.remove(cacheKey);
            if (targets != null) {
                for (WeakReference<AnimationTarget> ref : targets) {
                    AnimationTarget target = ref.get();
                    if (target != null && target.isTargetValid()) {
                        createAndSetAnimation(frames, config, target);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error handling loaded frames for: " + cacheKey, e);
            onLoadFailedOnMainThread(cacheKey, e.getMessage());
        }
    }

    /**
     * 在主线程中处理加载失败
     */
    private void onLoadFailedOnMainThread(String cacheKey, String error) {
        try {
            // Takes the whole waiting list, so each target is notified at most once and a later
            // request triggers a new load.
            List<WeakReference<AnimationTarget>> targets = pendingTargets.remove(cacheKey);
            if (targets != null) {
                for (WeakReference<AnimationTarget> ref : targets) {
                    AnimationTarget target = ref.get();
                    if (target != null && target.isTargetValid()) {
                        target.onLoadFailed(error);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error handling load failure for: " + cacheKey, e);
        }
    }

    /**
     * 创建动画并通知目标
     */
    private void createAndSetAnimation(List<Drawable> frames, LoadConfig config, AnimationTarget target) {
        try {
            // Guards the cached path, where the target has not passed through a pending-list
            // validity check.
            if (!target.isTargetValid()) {
                Log.d(TAG, "Target is no longer valid, skipping animation creation");
                return;
            }

            AnimationDrawable animation = new AnimationDrawable();
            for (Drawable frame : frames) {
                // Each target gets its own drawable instance from the constant state. mutate keeps
                // per-target state changes from reaching the cached frames shared with other
                // targets.
                Drawable.ConstantState constantState = frame.getConstantState();
                if (constantState != null) {
                    ImageView imageView = target.getImageView();
                    // If the ImageView has gone, frames with a constant state are skipped, which
                    // can leave the animation empty and trigger onLoadFailed below.
                    if (imageView != null) {
                        Drawable newDrawable = constantState.newDrawable(imageView.getResources());
                        animation.addFrame(newDrawable.mutate(), config.getFrameDuration());
                    }
                } else {
                    // Without a constant state the cached drawable instance itself is added, so it
                    // is shared with any other target built from these frames.
                    animation.addFrame(frame, config.getFrameDuration());
                }
            }

            animation.setOneShot(config.isOneShot());

            // No frames added (for example, every frame was skipped above) is reported as a
            // failure rather than delivering an empty animation.
            if (animation.getNumberOfFrames() > 0) {
                target.onAnimationReady(animation);
                Log.d(TAG, "Animation created successfully with " + animation.getNumberOfFrames() + " frames for target: " + target.getTargetId());
            } else {
                target.onLoadFailed("No valid frames in animation");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating animation for target: " + target.getTargetId(), e);
            target.onLoadFailed("Error creating animation: " + e.getMessage());
        }
    }

    /**
     * 从缓存键的等待列表中移除指定目标及已回收的目标
     */
    public void cancelLoad(String cacheKey, AnimationTarget target) {
        // Only detaches the target; a running task keeps going, and its frames are still cached
        // when it finishes.
        List<WeakReference<AnimationTarget>> targets = pendingTargets.get(cacheKey);
        if (targets != null) {
            // 倒序删除，避免索引错乱
            for (int i = targets.size() - 1; i >= 0; i--) {
                WeakReference<AnimationTarget> ref = targets.get(i);
                AnimationTarget t = ref.get();
                // Targets are matched by identity; references already collected are pruned in the
                // same pass.
                if (t == null || t == target) {
                    targets.remove(i);
                }
            }

            // Drops the empty list, so a finishing task finds no waiters and notifies nobody.
            if (targets.isEmpty()) {
                pendingTargets.remove(cacheKey);
            }
        }
    }

    /**
     * 估算帧列表的内存占用（MB）
     */
    private int estimateFrameListSize(List<Drawable> frames) {
        if (frames == null || frames.isEmpty()) {
            return 0;
        }
        // 假设每帧50KB
        return Math.max(1, frames.size() * 50 / 1024);
    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        Log.d(TAG, "Clearing all caches");
        frameCache.evictAll();
        // evictAll has already subtracted each evicted list through entryRemoved, so this reset
        // only guards against drift. The next step keeps waiting lists whose key still has a task
        // running, so those targets are still notified.
        currentMemoryUsage.set(0);

        // 清空没有正在加载任务的pending targets
        pendingTargets.keySet().retainAll(loadingTasks.keySet());

        // 建议垃圾回收
        System.gc();
    }

    /**
     * 获取内存使用信息
     */
    public MemoryInfo getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long maxMemory = runtime.maxMemory();

        // The totalMemoryMB value passed here is the used heap (total minus free), not the total
        // heap size.
        return new MemoryInfo(
                currentMemoryUsage.get(),
                maxMemoryLimit,
                frameCache.size(),
                loadingTasks.size(),
                pendingTargets.size(),
                (totalMemory - freeMemory) / (1024 * 1024), // 已用内存MB
                maxMemory / (1024 * 1024) // 最大内存MB
        );
    }

    /**
     * 内存信息类
     */
    public static class MemoryInfo {
        public final int cacheMemoryMB;
        public final int maxMemoryLimitMB;
        public final int cacheCount;
        public final int loadingTaskCount;
        public final int pendingTargetCount;
        public final long totalMemoryMB;
        public final long maxMemoryMB;

        MemoryInfo(int cacheMemoryMB, int maxMemoryLimitMB, int cacheCount,
                   int loadingTaskCount, int pendingTargetCount,
                   long totalMemoryMB, long maxMemoryMB) {
            this.cacheMemoryMB = cacheMemoryMB;
            this.maxMemoryLimitMB = maxMemoryLimitMB;
            this.cacheCount = cacheCount;
            this.loadingTaskCount = loadingTaskCount;
            this.pendingTargetCount = pendingTargetCount;
            this.totalMemoryMB = totalMemoryMB;
            this.maxMemoryMB = maxMemoryMB;
        }

        @Override
        public String toString() {
            // The percentage is guarded so a zero maximum prints 0.0 instead of dividing by zero.
            return String.format("MemoryInfo{cache=%dMB/%dMB, cached=%d, loading=%d, pending=%d, total=%dMB/%dMB (%.1f%%)}",
                    cacheMemoryMB, maxMemoryLimitMB, cacheCount, loadingTaskCount, pendingTargetCount,
                    totalMemoryMB, maxMemoryMB,
                    maxMemoryMB > 0 ? (double) totalMemoryMB / maxMemoryMB * 100 : 0.0);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        Log.d(TAG, "Releasing SequenceFrameLoaderUtils");
        // Clearing the field makes the next getInstance build a new loader with empty cache and
        // maps; tasks already submitted keep only a weak reference to this one.
        clearCache();

        // The message pool is the chat SDK's shared one and is not shut down here; tasks still
        // queued skip this instance once it is collected.

        instance = null;
    }

    /**
     * 内部加载任务类
     */
    private static class LoadingTask implements Runnable {
        /**
         * Weak, so a queued task does not keep a released loader reachable; run exits early once
         * it has been collected.
         */
        private final WeakReference<SequenceFrameLoaderUtils> utilsRef;
        private final LoadConfig config;
        private final String cacheKey;

        LoadingTask(SequenceFrameLoaderUtils utils, LoadConfig config) {
            this.utilsRef = new WeakReference<>(utils);
            this.config = config;
            this.cacheKey = config.getCacheKey();
        }

        @Override
        public void run() {
            SequenceFrameLoaderUtils utils = utilsRef.get();
            if (utils == null) {
                Log.w(TAG, "SequenceFrameLoaderUtils has been garbage collected");
                return;
            }

            // Records whether a main-thread callback was queued. If post fails, the finally block
            // clears the task entry here so the key is not blocked forever.
            boolean posted = false;
            try {
                Log.d(TAG, "Starting to load frames for: " + cacheKey);

                // 加载帧资源
                List<Drawable> frames = loadFramesFromResource(utils, config);

                // 在主线程中处理结果
                posted = utils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Two-argument remove clears the entry only if it still maps to this task,
                        // so it never removes a newer task for the same key.
                        utils.loadingTasks.remove(cacheKey, LoadingTask.this);
                        utils.onFramesLoadedOnMainThread(cacheKey, frames, config);
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Error loading frames for: " + cacheKey, e);

                // 在主线程中处理错误
                posted = utils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        utils.loadingTasks.remove(cacheKey, LoadingTask.this);
                        utils.onLoadFailedOnMainThread(cacheKey, e.getMessage());
                    }
                });
            } finally {
                // 移除加载任务标记
                if (!posted) {
                    utils.loadingTasks.remove(cacheKey, this);
                }
            }
        }

        /**
         * 从资源文件加载帧
         */
        private List<Drawable> loadFramesFromResource(SequenceFrameLoaderUtils utils, LoadConfig config) {
            List<Drawable> frames = new ArrayList<>();

            // Frames are numbered from 1 as prefix + id + "_" + index and are probed in order
            // until the first gap or maxFrames.
            for (int i = 1; i <= config.getMaxFrames(); i++) {
                String id = config.getResourcePrefix() + config.getResourceId() + "_" + i;
                try {
                    // The waiting list is read again for each frame, because targets can be added,
                    // cancelled or collected while loading.
                    List<WeakReference<AnimationTarget>> targets = utils.pendingTargets.get(config.getCacheKey());
                    if (targets != null && !targets.isEmpty()) {
                        for (WeakReference<AnimationTarget> ref : targets) {
                            AnimationTarget target = ref.get();
                            if (target != null && target.getImageView() != null) {
                                // Resolved by resource name through the skin library, using the
                                // context of the first waiting target that still has an ImageView.
                                Drawable drawable = SkinCompatResources.getDrawable(target.getImageView().getContext(),id);
                                if (drawable != null){
                                    frames.add(drawable);
                                    Log.v(TAG, "Loaded frame " + i + " for: " + config.getCacheKey());
                                } else {
                                    Log.d(TAG, "No more frames found at position " + i + " for: " + config.getCacheKey());
                                }
                                break; // 只需要用第一个有效目标来获取Context
                            }
                        }
                    }
                    // The frame count equals i only if frame i was added. If frames 1 to 7 exist,
                    // at i = 8 the size stays 7 and the loop stops with 7 frames; an empty or
                    // invalid waiting list stops it the same way.
                    if (frames.size() != i) { // 如果这一帧没成功加载，就停止
                        break;
                    }

                } catch (Exception e) {
                    // An exception on one frame ends loading and keeps the frames loaded so far,
                    // rather than failing the whole load.
                    Log.w(TAG, "Failed to load frame: " + id, e);
                    break;
                }
            }

            Log.d(TAG, "Loaded " + frames.size() + " frames for: " + config.getCacheKey());
            return frames;
        }
    }
}
