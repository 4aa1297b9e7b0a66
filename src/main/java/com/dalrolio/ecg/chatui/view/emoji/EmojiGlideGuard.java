/*
 * Guards Glide loads for emoji and sticker images whose files may not exist yet. load asks modelOf
 * whether the path is a remote http(s) url or an existing local file. If it is, and a
 * RequestManager is given, load clears any pending entry and starts a sized Glide request. If not,
 * it stores the caller's reload Runnable in the view's tag and adds a weak reference to the shared
 * PENDING list. The first registration hooks one ready listener on DynamicResourceManager, and
 * ready events coalesce into a main-thread flush that empties PENDING and runs each stored
 * Runnable.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.dynamic.DynamicResourceManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 表情贴图通用加载保护：
 * <p>
 * <b>背景</b>：表情/贴纸资源可能尚未就绪。此时目标路径并不存在（既非本地文件、亦非 http url），
 * Glide 无法加载。
 * <p>
 * <b>做法</b>：{@link #load} 统一前置判定：能加载（本地存在 / 远程 url）才走 Glide；
 * 否则不调用 Glide，并将该 {@link ImageView} 登记为"补加载"目标——当资源就绪时
 * （{@link DynamicResourceManager.OnSpecialEffectsResourceReadyListener}），遍历尚存的视图，
 * 执行其登记的 reload 回调。
 */
public final class EmojiGlideGuard {

    /**
     * 解码方式（对应 Glide 的 asBitmap / asDrawable / asGif）。
     */
    public enum Decode {
        /**
         * 普通 Drawable（默认）。
         */
        DRAWABLE,
        /**
         * 静态 Bitmap。
         */
        BITMAP,
        /**
         * 动图 GIF。
         */
        GIF
    }

    private static final String TAG = "EmojiGlideGuard";

    /**
     * Flushes are posted here so the reload callbacks, which touch views, run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 等待资源就绪后重新加载的视图（弱引用，避免泄漏）
     */
    private static final List<WeakReference<ImageView>> PENDING = new CopyOnWriteArrayList<>();
    /**
     * True while a flush is posted but has not yet run, so a burst of ready events produces a
     * single flush.
     */
    private static final AtomicBoolean FLUSH_POSTED = new AtomicBoolean(false);
    /**
     * volatile backs the double-checked registration in ensureListener; once set it is never
     * cleared, so the listener is added at most once.
     */
    private static volatile boolean listenerRegistered = false;

    private EmojiGlideGuard() {
    }

    /**
     * 资源是否能交给 Glide：本地文件存在，或远程 http(s) url。
     */
    public static boolean isLoadable(String pathOrUrl) {
        return modelOf(pathOrUrl) != null;
    }

    /**
     * 判断能否加载并安全加载；不能加载时登记 reload 回调，待资源就绪后执行。
     *
     * @param pathOrUrl       本地文件路径 或远程 url；为空/不存在时走"等待资源就绪"补加载
     * @param sizeW           期望宽 px；&lt;=0 时使用 48dp
     * @param sizeH           期望高 px；&lt;=0 时与宽相同
     * @param decode          {@link Decode#BITMAP} 静态；{@link Decode#GIF} 动图；其余走通用 Drawable
     * @param reloadWhenReady 资源未就绪时的回调，资源就绪后执行
     * @return true 已发起加载；false 资源未就绪或无法加载
     */
    public static boolean load(ImageView target,
                               RequestManager manager,
                               String pathOrUrl,
                               int sizeW, int sizeH,
                               Decode decode,
                               Runnable reloadWhenReady) {
        if (target == null) {
            return false;
        }

        // A null manager is handled like a missing resource: nothing is loaded and the reload
        // callback is queued.
        Object model = modelOf(pathOrUrl);
        if (model != null && manager != null) {
            // 已能加载时
            forget(target);

            // For example, sizeW 0 on a density 2.0 screen gives 96 px, and sizeH 0 then copies
            // that width, for a square override.
            int tw = sizeW > 0 ? sizeW : fallbackSize(target);
            int th = sizeH > 0 ? sizeH : tw;

            if (decode == Decode.BITMAP) {
                manager.asBitmap().load(model).override(tw, th).into(target);
            } else if (decode == Decode.GIF) {
                manager.asGif().load(model).override(tw, th).into(target);
            } else {
                manager.load(model).override(tw, th).into(target);
            }
            return true;
        }

        // 无法加载时
        if (reloadWhenReady != null) {
            // With a null callback nothing new is queued, and any entry left by an earlier call
            // for this view stays in place.
            remember(target, reloadWhenReady);
        }
        return false;
    }

    /**
     * 清理目标在等待队列中的记录，避免重复重载。
     */
    public static void forget(ImageView target) {
        if (target == null) {
            return;
        }
        // Clearing the tag means a flush that still reaches this view skips it, since flush only
        // runs tags that are Runnables.
        target.setTag(R.id.emoji_glide_reload, null);

        // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is allowed.
        // The same pass also drops references whose views were collected.
        for (WeakReference<ImageView> ref : PENDING) {
            ImageView v = ref.get();
            if (v == null || v == target) {
                PENDING.remove(ref);
            }
        }
    }

    private static Object modelOf(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        // Only these two prefixes count as remote; any other string is tried as a file path.
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            return pathOrUrl;
        }
        File file = new File(pathOrUrl);
        // A directory or a missing path yields null, so the load is deferred.
        return file.isFile() ? file : null;
    }

    private static void remember(ImageView target, Runnable reloadWhenReady) {
        ensureListener();
        // The tag holds only the latest callback, so registering the same view again replaces its
        // earlier reload.
        target.setTag(R.id.emoji_glide_reload, reloadWhenReady);
        // 同一视图只保留一条记录，同时清理已回收的引用
        for (WeakReference<ImageView> ref : PENDING) {
            ImageView v = ref.get();
            if (v == null || v == target) {
                PENDING.remove(ref);
            }
        }
        // The entry is added after pruning, so one view keeps one entry.
        PENDING.add(new WeakReference<>(target));
    }

    private static void ensureListener() {
        if (listenerRegistered) {
            return;
        }
        synchronized (EmojiGlideGuard.class) {
            if (listenerRegistered) {
                return;
            }
            listenerRegistered = true;
            // The listener ignores resourceName, so any ready resource triggers a retry of every
            // pending view.
            DynamicResourceManager.getInstance().addOnSpecialEffectsResourceReadyListener(
                    new DynamicResourceManager.OnSpecialEffectsResourceReadyListener() {
                        @Override
                        public void onResourceReady(String resourceName) {
                            scheduleFlush();
                        }
                    });
        }
    }

    private static void scheduleFlush() {
        if (!FLUSH_POSTED.compareAndSet(false, true)) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Reset before flushing, so a ready event that arrives during this flush posts a
                // new one.
                FLUSH_POSTED.set(false);
                flush();
            }
        });
    }

    private static void flush() {
        List<ImageView> targets = new ArrayList<>();
        // Entries are removed before any callback runs, so a callback that calls load and fails
        // again registers a fresh entry for the next flush.
        for (WeakReference<ImageView> ref : PENDING) {
            PENDING.remove(ref);
            ImageView v = ref.get();
            if (v != null) {
                targets.add(v);
            }
        }
        for (ImageView view : targets) {
            Object reload = view.getTag(R.id.emoji_glide_reload);
            view.setTag(R.id.emoji_glide_reload, null);
            if (reload instanceof Runnable) {
                // A failing callback is logged, and the remaining views still get their reloads.
                try {
                    ((Runnable) reload).run();
                } catch (Exception e) {
                    SDKLog.w(TAG, "emoji reload failed", e);
                }
            }
        }
    }

    private static int fallbackSize(ImageView target) {
        // 48dp in pixels, truncated toward zero.
        return (int) (48 * target.getResources().getDisplayMetrics().density);
    }

}
