/*
 * Writes debug log lines with a memory snapshot under their own tag, gated by one process-wide
 * switch that starts off. log adds the scene and the snapshot, and logSampled keeps a counter per
 * key to thin out repeated messages. buildMemSnapshot and formatBytes are also called by
 * HotUpdateLog to append memory figures to its strings.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 热更 Native Heap 观测（独立 Tag 与总开关）。
 *
 * 说明：
 * 1) 使用独立 Tag，便于与热更 INFO 日志分开过滤；
 * 2) 支持开关与抽样日志，避免高频链路导致日志刷屏；
 * 3) 信息来自 Runtime 与 android.os.Debug API，可在任意线程调用。
 */
public final class HotUpdateNativeMemLog {

    public static final String TAG = "HOT_UPDATE_NATIVE_MEM";

    /**
     * Declared volatile so that a change made by setEnabled is seen by the next call on any
     * thread.
     */
    private static volatile boolean enabled = false;
    /**
     * Holds one counter per sampling key, kept for the life of the process; nothing here removes
     * or resets a counter.
     */
    private static final ConcurrentHashMap<String, AtomicInteger> SAMPLE_COUNTERS = new ConcurrentHashMap<>();

    private HotUpdateNativeMemLog() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        // The change is logged even when the switch is turned off, because this method does not
        // check enabled.
        Log.d(TAG, "logger_enabled=" + value);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String scene, String message) {
        if (!enabled) {
            return;
        }
        Log.d(TAG, "[" + scene + "] " + message + " | " + buildMemSnapshot());
    }

    /**
     * 抽样输出：前 firstN 条必打，之后每 everyN 条打一条。
     */
    public static void logSampled(String key, int firstN, int everyN, String scene, String message) {
        if (!enabled) {
            return;
        }
        // get followed by putIfAbsent means that two threads racing on a new key both end up using
        // the first counter stored.
        AtomicInteger counter = SAMPLE_COUNTERS.get(key);
        if (counter == null) {
            counter = new AtomicInteger(0);
            AtomicInteger prev = SAMPLE_COUNTERS.putIfAbsent(key, counter);
            if (prev != null) {
                counter = prev;
            }
        }
        int currentCount = counter.incrementAndGet();
        // With firstN 3 and everyN 10, calls 1, 2, 3, 10, 20 and 30 are logged. An everyN of 0 or
        // less logs only the first firstN calls. Calls made while disabled return early and do not
        // advance the count.
        boolean shouldLog = currentCount <= firstN || (everyN > 0 && currentCount % everyN == 0);
        if (shouldLog) {
            log(scene, "sample#" + currentCount + " " + message);
        }
    }

    public static String buildMemSnapshot() {
        Runtime runtime = Runtime.getRuntime();
        // Java used is the total heap minus its free part; the native figures come straight from
        // Debug.
        long javaUsed = runtime.totalMemory() - runtime.freeMemory();
        long javaTotal = runtime.totalMemory();
        long nativeAllocated = Debug.getNativeHeapAllocatedSize();
        long nativeSize = Debug.getNativeHeapSize();
        long nativeFree = Debug.getNativeHeapFreeSize();
        long uptimeMs = SystemClock.uptimeMillis();
        return String.format(
                Locale.US,
                "thread=%s uptime=%d javaUsed=%s javaTotal=%s nativeAllocated=%s nativeSize=%s nativeFree=%s",
                Thread.currentThread().getName(),
                uptimeMs,
                formatBytes(javaUsed),
                formatBytes(javaTotal),
                formatBytes(nativeAllocated),
                formatBytes(nativeSize),
                formatBytes(nativeFree)
        );
    }

    /**
     * Steps by 1024 and shows one decimal below gigabytes and two at gigabytes. For example, 1536
     * gives 1.5KB and 3221225472 gives 3.00GB.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024L) {
            return bytes + "B";
        }
        double kb = bytes / 1024.0d;
        if (kb < 1024.0d) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024.0d;
        if (mb < 1024.0d) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        double gb = mb / 1024.0d;
        return String.format(Locale.US, "%.2fGB", gb);
    }
}
