/*
 * Loads fonts from the current skin's assets, caches them by asset path and applies them to
 * TextViews, including views that asked before their font was ready. A switch picks one of two
 * modes. The original mode loads synchronously, locking on the cache map itself. The optimized
 * mode reads the cache; on a miss it loads on the calling thread, or, when called from the main
 * thread, returns null, loads on a pool thread, and then posts the result to waiting views on the
 * main looper. notifyUpdateFont turns on reload mode, so cached fonts are read again from assets,
 * and resetState turns it off and empties the cache and the waiting map.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.ApkChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.ContextUtil;

public class TypeFaceUtil {
    private static final String TAG = "TypeFaceUtils";
    /**
     * Path-to-typeface cache. The optimized mode guards it with CACHE_LOCK, but getOriginal
     * synchronizes on this map itself, so the two modes use different monitors.
     */
    private static final SimpleArrayMap<String, Typeface> TYPEFACE_CACHE = new SimpleArrayMap<>();

    /**
     * Paths whose load failed outside reload mode. getOpt returns null for these without touching
     * assets until a later success, notifyUpdateFont or resetState removes them.
     */
    private static final ConcurrentHashMap<String, Boolean> FAILED_FONTS = new ConcurrentHashMap<>();

    /**
     * Paths whose failure logFontFailureOnce has already logged. A successful load removes the
     * path, so a later failure is logged again.
     */
    private static final ConcurrentHashMap<String, Boolean> LOGGED_FONT_FAILURES = new ConcurrentHashMap<>();

    /**
     * Per-path in-progress flag. Its entry is removed after each attempt, so the map only holds
     * paths with a load underway.
     */
    private static final ConcurrentHashMap<String, AtomicBoolean> LOADING_FONTS = new ConcurrentHashMap<>();

    /**
     * Views waiting for a font, keyed by weak reference so that waiting does not keep a view
     * alive. WeakReference keeps identity equality, so adding the same view twice creates two
     * keys.
     */
    private static HashMap<WeakReference<TextView>, String> mFontTextViewHashmap = new HashMap<>();
    /**
     * Reload mode. notifyUpdateFont sets it and only resetState clears it; while it is set, cache
     * hits are refreshed and failures are not recorded in FAILED_FONTS.
     */
    private static final AtomicBoolean sNotifyUpdateFontCalled = new AtomicBoolean(false);

    private static final Object CACHE_LOCK = new Object();
    private static final Object TEXTVIEW_MAP_LOCK = new Object();

    /**
     * Used by pool threads to post typeface changes to the main thread.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final String fontPath_ARIAL = "fonts/ARIAL.TTF";
    private static final String fontPath_DroidSansFallbackBd = "fonts/DroidSansFallbackBd.ttf";
    private static final String fontPath_DroidSansFallback = "fonts/DroidSansFallback.ttf";
    private static final String fontPath_UTMAlterGothic = "fonts/UTMAlterGothic.ttf";

    /**
     * Neither mode reads the Context argument; the switch is checked on each call.
     */
    public static Typeface get(Context c, String assetPath) {
        if (SwitchManager.get().isAndroidTypeFaceUtilOptEnable()) {
            return getOpt(c, assetPath);
        } else {
            return getOriginal(c, assetPath);
        }
    }

    private static Typeface getOpt(Context c, String assetPath) {
        // Read once, so both the hit branch and the miss branch below act on the same reload state
        // even if notifyUpdateFont runs during the call.
        boolean isReloading = sNotifyUpdateFontCalled.get();

        // Fast path: direct cache read
        Typeface cached = getCachedTypefaceNoLock(assetPath);

        if (cached != null) {
            // If reloading is requested, refresh the typeface (in background when on the main thread)
            if (isReloading) {
                return tryReloadTypeface(assetPath, cached);
            }
            return cached;
        }

        // Cache miss
        if (!isReloading) {
            // Check quick-fail to avoid repeated failures
            if (FAILED_FONTS.containsKey(assetPath)) {
                // Returns null without reading assets, so setTypeface puts the view on the waiting
                // list instead.
                return null;
            }
            // Try to load with single-entry protection
            return tryLoadNewTypeface(assetPath);
        } else {
            // During reload & cache miss: load without consulting the failed list
            return tryLoadNewTypeface(assetPath);
        }
    }


    // Quick cache check under the cache lock.
    private static Typeface getCachedTypefaceNoLock(String assetPath) {
        synchronized (CACHE_LOCK) {
            return TYPEFACE_CACHE.get(assetPath);
        }
    }

    /**
     * Reload path: when cached typeface exists but we want to refresh it.
     * If we are on main thread, schedule background refresh and return fallback.
     * If on background thread, refresh synchronously and update cache.
     */
    private static Typeface tryReloadTypeface(String assetPath, Typeface fallback) {
        // Only the thread that wins compareAndSet reloads; a concurrent caller gets the old cached
        // typeface back.
        AtomicBoolean flag = getOrCreateLoadingFlag(assetPath);

        if (!flag.compareAndSet(false, true)) {
            return fallback;
        }

        try {
            // On the main thread the flag is released as soon as the task is queued, so it only
            // serializes queuing and not the background read. While reload mode stays on, each
            // main-thread cache hit queues another reload.
            if (isMainThread()) {
                asyncReloadTypeface(assetPath);
                return fallback;
            } else {
                return syncLoadTypeface(assetPath, fallback);
            }
        } finally {
            flag.set(false);
            LOADING_FONTS.remove(assetPath);
        }
    }

    /**
     * Load new: called when cache doesn't have the typeface.
     * Single-entry protected via LOADING_FONTS.
     */
    private static Typeface tryLoadNewTypeface(String assetPath) {
        AtomicBoolean flag = getOrCreateLoadingFlag(assetPath);

        // Another thread is loading this path: wait 50 ms once and return whatever the cache holds
        // then, which is still null if that load has not finished.
        if (!flag.compareAndSet(false, true)) {
            return waitAndGetCachedTypeface(assetPath);
        }

        try {
            // Keeps asset reads off the main thread and returns null; setTypeface then queues the
            // view, and asyncLoadTypeface restyles it once the load succeeds.
            if (isMainThread()) {
                asyncLoadTypeface(assetPath);
                return null;
            } else {
                // Background callers load inline and also push a successful result to views
                // already waiting for this path.
                Typeface loaded = syncLoadTypeface(assetPath, null);
                if (loaded != null) {
                    updateWaitingTextViewsForFont(assetPath, loaded);
                }
                return loaded;
            }
        } finally {
            flag.set(false);
            LOADING_FONTS.remove(assetPath);
        }
    }

    /**
     * putIfAbsent makes threads racing on one path end up with the same flag object, so only one
     * of their compareAndSet calls can succeed.
     */
    private static AtomicBoolean getOrCreateLoadingFlag(String assetPath) {
        AtomicBoolean flag = LOADING_FONTS.get(assetPath);
        if (flag == null) {
            flag = new AtomicBoolean(false);
            AtomicBoolean existing = LOADING_FONTS.putIfAbsent(assetPath, flag);
            if (existing != null) {
                flag = existing;
            }
        }
        return flag;
    }

    /**
     * The whole asset read runs under CACHE_LOCK, so cache reads on other threads, the main thread
     * included, block until it finishes.
     */
    private static Typeface syncLoadTypeface(String assetPath, Typeface fallback) {
        synchronized (CACHE_LOCK) {
            Typeface cached = TYPEFACE_CACHE.get(assetPath);
            // Another thread may have filled the cache after the caller's miss. Outside reload
            // mode that entry is reused; in reload mode it is replaced by a fresh read.
            if (cached != null && !sNotifyUpdateFontCalled.get()) {
                return cached;
            }

            // Load from assets
            Typeface newTypeface = createTypefaceFromAssets(assetPath);

            if (newTypeface != null) {
                TYPEFACE_CACHE.put(assetPath, newTypeface);
                FAILED_FONTS.remove(assetPath);
                LOGGED_FONT_FAILURES.remove(assetPath);
                SDKLog.d(TAG,"Font '" + assetPath + "' loaded successfully");
                return newTypeface;
            } else {
                // Mark as failed unless a reload was requested via notifyUpdateFont()
                if (!sNotifyUpdateFontCalled.get()) {
                    FAILED_FONTS.put(assetPath, true);
                }
                SDKLog.w(TAG,"Font '" + assetPath + "' failed to load");
                return fallback;
            }
        }
    }

    private static void asyncLoadTypeface(final String assetPath) {
        // Runs on the chat UI pool; success posts the font to waiting views through sMainHandler.
        ChatThreadPoolManager.getInstance().getUiPool().execute(new Runnable() {
            @Override
            public void run() {
                Typeface loaded = syncLoadTypeface(assetPath, null);
                // First loads and reloads both update waiting views on success.
                if (loaded != null) {
                    // Update TextViews waiting for this font
                    updateWaitingTextViewsForFont(assetPath, loaded);
                }
            }
        });
    }

    /**
     * Same effect as asyncLoadTypeface; called from the reload path.
     */
    private static void asyncReloadTypeface(final String assetPath) {
        ChatThreadPoolManager.getInstance().getUiPool().execute(new Runnable() {
            @Override
            public void run() {
                Typeface loaded = syncLoadTypeface(assetPath, null);
                if (loaded != null) {
                    updateWaitingTextViewsForFont(assetPath, loaded);
                }
            }
        });
    }

    private static Typeface waitAndGetCachedTypeface(String assetPath) {
        try {
            // A single fixed wait with no retry. The interrupt flag is restored so the caller can
            // still see the interruption.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return getCachedTypefaceNoLock(assetPath);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static Typeface createTypefaceFromAssets(String assetPath) {
        // With the guard on, null skin resources or assets are caught explicitly and each path is
        // logged once. With it off, any exception, including one thrown by a null in the call
        // chain, is logged on every call.
        if (SwitchManager.get().isSkinNullResGuardEnable()) {
            try {
                Resources resources = SkinCompatResources.getInstance().getSkinResources();
                if (resources == null || resources.getAssets() == null) {
                    logFontFailureOnce(assetPath, "skin assets unavailable");
                    return null;
                }
                return Typeface.createFromAsset(resources.getAssets(), assetPath);
            } catch (Exception e) {
                logFontFailureOnce(assetPath, e.getMessage());
                return null;
            }
        } else {
            try {
                return Typeface.createFromAsset(
                    SkinCompatResources.getInstance().getSkinResources().getAssets(),
                    assetPath
                );
            } catch (Exception e) {
                SDKLog.e(TAG,"Could not get typeface '" + assetPath + "' because " + e.getMessage());
                return null;
            }
        }
    }

    private static void logFontFailureOnce(String assetPath, String reason) {
        if (assetPath == null) {
            return;
        }
        // putIfAbsent returns null only to the first caller for a path, so the warning is logged
        // once until a successful load removes the record.
        if (LOGGED_FONT_FAILURES.putIfAbsent(assetPath, true) == null) {
            SDKLog.w(TAG,"Could not get typeface '" + assetPath + "' because " + reason);
        }
    }

    /**
     * Keeps no failure list, so a missing font is read and fails again on every call, all under
     * the cache map's lock.
     */
    private static Typeface getOriginal(Context c, String assetPath) {
        synchronized (TYPEFACE_CACHE) {
            if (!TYPEFACE_CACHE.containsKey(assetPath)) {
                if (SwitchManager.get().isSkinNullResGuardEnable()) {
                    try {
                        Resources resources = SkinCompatResources.getInstance().getSkinResources();
                        if (resources == null || resources.getAssets() == null) {
                            logFontFailureOnce(assetPath, "skin assets unavailable");
                            return null;
                        }
                        Typeface t = Typeface.createFromAsset(resources.getAssets(), assetPath);
                        TYPEFACE_CACHE.put(assetPath, t);
                        LOGGED_FONT_FAILURES.remove(assetPath);
                    } catch (Exception e) {
                        logFontFailureOnce(assetPath, e.getMessage());
                        return null;
                    }
                } else {
                    try {
                        Typeface t = Typeface.createFromAsset(SkinCompatResources.getInstance().getSkinResources().getAssets(), assetPath);
                        TYPEFACE_CACHE.put(assetPath, t);
                    } catch (Exception e) {
                        SDKLog.e(TAG,"Could not get typeface '" + assetPath + "' because " + e.getMessage());
                        return null;
                    }
                }
            }
            return TYPEFACE_CACHE.get(assetPath);
        }
    }

    public static void setTypeface(TextView textView, String typefacePath) {
        // A null view or an empty path does nothing.
        if (textView == null || TextUtils.isEmpty(typefacePath)) {
            return;
        }

        try {
            Typeface typeface = get(ContextUtil.getAppContext(), typefacePath);
            if (typeface == null) {
                // No typeface yet (first main-thread load, earlier failure or missing skin
                // assets): the view waits for a later post or for notifyUpdateFont.
                addToWaitingList(textView, typefacePath);
            } else {
                textView.setTypeface(typeface);
                // Keeps this view's entry for the same path, so notifyUpdateFont still restyles it
                // after a skin change, and drops its entries for other paths.
                removeWaitingEntries(textView, typefacePath);
            }
        } catch (Exception e) {
            SDKLog.e(TAG,"Error in setTypeface: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void addToWaitingList(TextView textView, String typefacePath) {
        // The optimized mode only adds. Each failed call for the same view adds another key, and
        // these stay until setTypeface succeeds for that view or the view is collected.
        if (SwitchManager.get().isAndroidTypeFaceUtilOptEnable()) {
            synchronized (TEXTVIEW_MAP_LOCK) {
                WeakReference<TextView> textViewReference = new WeakReference<>(textView);
                mFontTextViewHashmap.put(textViewReference, typefacePath);
            }
        } else {
            // The original mode first drops every entry for this view, so each view has at most
            // one.
            removeWaitingEntries(textView, null);
            WeakReference<TextView> textViewReference = new WeakReference<>(textView);
            mFontTextViewHashmap.put(textViewReference, typefacePath);
        }
    }

    /**
     * Drops entries whose view was collected, and entries of the given view whose path differs
     * from keepPath (all of them when keepPath is null).
     */
    private static void removeWaitingEntries(TextView textView, String keepPath) {
        synchronized (TEXTVIEW_MAP_LOCK) {
            Iterator<Map.Entry<WeakReference<TextView>, String>> it = mFontTextViewHashmap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<WeakReference<TextView>, String> entry = it.next();
                TextView tv = entry.getKey() == null ? null : entry.getKey().get();
                // Example: view V waits for A and B. keepPath "A" removes only the B entry, while
                // keepPath null removes both, because TextUtils.equals(null, "A") is false.
                if (tv == null || (tv == textView && !TextUtils.equals(keepPath, entry.getValue()))) {
                    it.remove();
                }
            }
        }
    }

    public static void replaceSystemDefaultFont(Context context, String fontPath) {
        // If get returns null, which the optimized mode does on a first main-thread load, the
        // field is left unchanged.
        replaceTypefaceField("SANS_SERIF", get(context, fontPath));
    }

    private static void replaceTypefaceField(String fieldName, Object value) {
        if (value == null) {
            return;
        }

        try {
            Field defaultField = Typeface.class.getDeclaredField(fieldName);
            defaultField.setAccessible(true);
            // The null target sets the static field on Typeface.
            defaultField.set(null, value);
        } catch (NoSuchFieldException e) {
            SDKLog.e(TAG,"NoSuchFieldException: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            SDKLog.e(TAG,"IllegalAccessException: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void notifyUpdateFont(Context context) {
        SDKLog.i(TAG,"notifyUpdateFont called");

        if (SwitchManager.get().isAndroidTypeFaceUtilOptEnable()) {
            sNotifyUpdateFontCalled.set(true);
            // Fonts that failed under the previous skin become eligible again.
            FAILED_FONTS.clear();  // Reset failed fonts, allow retry
            updateAllWaitingTextViews();
        } else {
            // In this mode live entries are kept, so views are re-styled on every call.
            if (mFontTextViewHashmap != null && mFontTextViewHashmap.size() > 0) {
                for (Map.Entry<WeakReference<TextView>, String> entry : mFontTextViewHashmap.entrySet()) {
                    WeakReference<TextView> textViewReference = entry.getKey();
                    String fontPath = entry.getValue();
                    if (textViewReference != null && textViewReference.get() != null && !TextUtils.isEmpty(fontPath)) {
                        TextView textView = textViewReference.get();
                        // The original mode sets whatever get returns, including null when the
                        // load fails.
                        Typeface typeface = get(ContextUtil.getAppContext(), fontPath);
                        textView.setTypeface(typeface);
                    }
                }
            }
        }

        // Replaced after reload mode is on, so the default font is read again from the new skin
        // (from the main thread in the background, for the next replacement). A null context only
        // skips the replacement; waiting views are still updated.
        if (context != null) {
            replaceSystemDefaultFont(context, getFontPath_ARIAL());
        }
    }

    private static void updateAllWaitingTextViews() {
        // get is called while this lock is held. Cached fonts are applied now, and reloads queued
        // from the main thread restyle the views later by post.
        synchronized (TEXTVIEW_MAP_LOCK) {
            if (mFontTextViewHashmap == null || mFontTextViewHashmap.isEmpty()) {
                return;
            }

            // Counts every entry, including collected views and empty paths, so the logged total
            // can exceed the number of views that could be updated.
            int totalCount = mFontTextViewHashmap.size();
            int updatedCount = 0;

            for (Map.Entry<WeakReference<TextView>, String> entry : mFontTextViewHashmap.entrySet()) {
                WeakReference<TextView> textViewReference = entry.getKey();
                String fontPath = entry.getValue();

                if (textViewReference != null && textViewReference.get() != null && !TextUtils.isEmpty(fontPath)) {
                    TextView textView = textViewReference.get();

                    // Get typeface; getOpt() only loads when necessary
                    Typeface typeface = get(ContextUtil.getAppContext(), fontPath);

                    if (typeface != null) {
                        textView.setTypeface(typeface);
                        updatedCount++;
                    }
                }
            }

            // cleanupTextViewMap takes no lock itself and relies on this block holding
            // TEXTVIEW_MAP_LOCK.
            cleanupTextViewMap();

            SDKLog.i(TAG,"Updated " + updatedCount + "/" + totalCount + " TextViews");
        }
    }

    private static void updateWaitingTextViewsForFont(final String fontPath, final Typeface typeface) {
        // Posting keeps setTypeface on the main thread. Entries stay in the map, so later reloads
        // restyle the same views again.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TEXTVIEW_MAP_LOCK) {
                    for (Map.Entry<WeakReference<TextView>, String> entry : mFontTextViewHashmap.entrySet()) {
                        WeakReference<TextView> textViewReference = entry.getKey();
                        String textViewFontPath = entry.getValue();

                        if (fontPath.equals(textViewFontPath) && textViewReference != null && textViewReference.get() != null) {
                            TextView tv = textViewReference.get();
                            tv.setTypeface(typeface);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes only entries whose view was collected. Callers must hold TEXTVIEW_MAP_LOCK.
     */
    private static void cleanupTextViewMap() {
        Iterator<Map.Entry<WeakReference<TextView>, String>> it = mFontTextViewHashmap.entrySet().iterator();
        while (it.hasNext()) {
            WeakReference<TextView> ref = it.next().getKey();
            if (ref == null || ref.get() == null) {
                it.remove();
            }
        }
    }

    /**
     * Returns to first-load behavior. LOADING_FONTS and LOGGED_FONT_FAILURES are left as they are.
     */
    public static void resetState() {
        sNotifyUpdateFontCalled.set(false);
        FAILED_FONTS.clear();

        synchronized (CACHE_LOCK) {
            TYPEFACE_CACHE.clear();
        }

        synchronized (TEXTVIEW_MAP_LOCK) {
            mFontTextViewHashmap.clear();
        }
    }

    public static String getFontPath_ARIAL() {
        // On the Vietnam channel all three getters return the same asset, so they share one cache
        // entry and one waiting-map path.
        if(ApkChannelManager.getInstance().isVietnam()){
            return fontPath_UTMAlterGothic;
        }
        return fontPath_ARIAL;
    }

    public static String getFontPath_DroidSansFallbackBd() {
        if(ApkChannelManager.getInstance().isVietnam()){
            return fontPath_UTMAlterGothic;
        }
        return fontPath_DroidSansFallbackBd;
    }

    public static String getFontPath_DroidSansFallback() {
        if(ApkChannelManager.getInstance().isVietnam()){
            return fontPath_UTMAlterGothic;
        }
        return fontPath_DroidSansFallback;
    }
}
