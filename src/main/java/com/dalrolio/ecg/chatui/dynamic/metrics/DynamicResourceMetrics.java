/*
 * Builds event maps for dynamic resource loading, downloads, thread pool samples, animation loads
 * and emoji display, and sends each one through safeDot to the dot reporter from ChatApiManager.
 * Start methods store a monotonic timestamp in sStartTimeMap, and the matching end methods remove
 * it to compute a duration. markChatSessionOpen sets the session open time and resets the
 * first-ready flag. After that, the first successful load or animation load reports the time to
 * first readiness, once per session. clearCache resets all of this shared static state.
 */
package com.dalrolio.ecg.chatui.dynamic.metrics;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 动态资源指标上报.
 */
public final class DynamicResourceMetrics {
    public static final String TAG_FIRST_READY = "first_dyn_res_ready";
    public static final String TAG_LOAD_START = "dyn_res_load_start";
    public static final String TAG_LOAD_END = "dyn_res_load_end";
    public static final String TAG_PIPELINE = "dyn_res_pipeline";
    public static final String TAG_DOWNLOAD_START = "dyn_res_download_start";
    public static final String TAG_DOWNLOAD_END = "dyn_res_download_end";
    public static final String TAG_THREAD_POOL = "dyn_res_thread_pool";
    public static final String TAG_ANIM_LOAD = "anim_load_perf";
    public static final String TAG_EMOJI_SEND_DISPLAY = "emoji_send_display";

    public static final String STAGE_CONFIG_START = "config_start";
    public static final String STAGE_CONFIG_END = "config_end";
    public static final String STAGE_HOT_UPDATE_START = "hot_update_start";
    public static final String STAGE_WAIT_HISTORY = "wait_history";
    public static final String STAGE_LOAD_START = "load_start";
    public static final String STAGE_LOAD_END = "load_end";
    public static final String STAGE_DOWNLOAD_START = "download_start";
    public static final String STAGE_DOWNLOAD_END = "download_end";
    public static final String STAGE_FIRST_READY = "first_ready";
    public static final String STAGE_THREAD_POOL = "thread_pool";
    public static final String STAGE_ANIM_LOAD = "anim_load";
    public static final String STAGE_BATCH_END = "batch_end";
    public static final String STAGE_EMOJI_SEND_DISPLAY = "emoji_send_display";
    public static final String STAGE_PATH_MISS = "path_miss";
    public static final String STAGE_EMOJI_REINSTALL = "emoji_reinstall";
    public static final String TYPE_EMOJI_SEND_DISPLAY = "emoji_send_display";

    public static final String TYPE_SKIN = "skin";
    public static final String TYPE_LANGUAGE = "language";
    public static final String TYPE_EXPRESSION_CONFIG = "expression_config";
    public static final String TYPE_EXPRESSION_MANAGEMENT = "expression_management";
    public static final String TYPE_ANIMATION = "animation";
    public static final String TYPE_EMOJI = "emoji";

    private static final String TAG = "DynResMetrics";

    /**
     * Start times in elapsedRealtime milliseconds, keyed by buildKey output for loads or by
     * "download_" plus the name for downloads; a second start with the same key overwrites the
     * first, so overlapping loads of one resource share a single timing.
     */
    private static final ConcurrentHashMap<String, Long> sStartTimeMap = new ConcurrentHashMap<>();
    /**
     * One counter per sampling key, shared by all threads that call shouldSample with that key.
     */
    private static final ConcurrentHashMap<String, AtomicInteger> sSampleCounters = new ConcurrentHashMap<>();
    /**
     * Allows only one first-ready report per chat session; markChatSessionOpen and clearCache set
     * it back to false.
     */
    private static final AtomicBoolean sFirstReadyReported = new AtomicBoolean(false);
    /**
     * Wall-clock open time of the current chat session; 0 means no session is being timed, and
     * tryRecordFirstResourceReady then reports nothing.
     */
    private static volatile long sChatOpenTimeMs = 0;

    private DynamicResourceMetrics() {
    }

    public static boolean isEnabled() {
        return SwitchManager.get().isDynamicResourceMetricsEnable();
    }

    public static boolean isVerboseEnabled() {
        // Verbose output needs both the main switch and the verbose switch to be on.
        return isEnabled() && SwitchManager.get().isDynamicResourceMetricsVerboseEnable();
    }

    /**
     * 记录发出表情上屏事件.
     */
    public static void recordEmojiSendDisplay(String event, String message, String resourceName) {
        // Unlike the other recorders, this method does not check isEnabled; the same string serves
        // as both stage and resource type, so the type label becomes the display label.
        Map<String, Object> data = baseData(STAGE_EMOJI_SEND_DISPLAY, message, resourceName, TYPE_EMOJI_SEND_DISPLAY);
        data.put("event", event != null ? event : "");
        data.put("success", true);
        safeDot(TAG_EMOJI_SEND_DISPLAY, data);
    }

    /**
     * 记录流程阶段事件.
     */
    public static void recordPipeline(String stage, String message, String resourceName,
        String resourceType, boolean success, String reason) {
        if (!isEnabled()) {
            return;
        }
        Map<String, Object> data = baseData(stage, message, resourceName, resourceType);
        data.put("success", success);
        // The reason fields are added only for a non-empty reason, with a readable Chinese
        // translation next to the raw code.
        if (!TextUtils.isEmpty(reason)) {
            data.put("errorReason", reason);
            data.put("errorMessage", toChineseError(reason));
        }
        safeDot(TAG_PIPELINE, data);
    }

    /**
     * 记录资源加载开始.
     */
    public static void recordLoadStart(String resourceName, String resourceType) {
        if (!isEnabled()) {
            return;
        }
        String key = buildKey(resourceName, resourceType);
        // elapsedRealtime is monotonic, so a change to the wall clock between start and end cannot
        // distort the duration.
        sStartTimeMap.put(key, SystemClock.elapsedRealtime());
        Map<String, Object> data = baseData(STAGE_LOAD_START,
            "开始检查/加载资源：" + typeLabel(resourceType) + " / " + safeName(resourceName),
            resourceName, resourceType);
        data.put("threadName", Thread.currentThread().getName());
        data.put("threadCount", Thread.activeCount());
        // Verbose mode sends the same data under its own start tag, with an extra wall-clock start
        // time; otherwise the event goes to the shared pipeline tag.
        if (isVerboseEnabled()) {
            data.put("startTime", System.currentTimeMillis());
            safeDot(TAG_LOAD_START, data);
        } else {
            safeDot(TAG_PIPELINE, data);
        }
    }

    /**
     * 记录资源加载结束.
     */
    public static void recordLoadEnd(String resourceName, String resourceType,
        boolean success, String errorReason) {
        String key = buildKey(resourceName, resourceType);
        // The start entry is removed before the enabled check, so it does not stay in the map if
        // the switch was turned off between start and end.
        Long start = sStartTimeMap.remove(key);
        if (!isEnabled()) {
            return;
        }
        // -1 marks a missing start, for example when the start was skipped while metrics were
        // disabled, or was recorded under a different name and type pair.
        long duration = start != null ? SystemClock.elapsedRealtime() - start : -1;
        Map<String, Object> data = baseData(STAGE_LOAD_END,
            success ? "资源加载结束（成功）：" + typeLabel(resourceType) + " / " + safeName(resourceName)
                + "，耗时 " + duration + "ms，状态=" + statusLabel(errorReason)
                : "资源加载结束（失败）：" + typeLabel(resourceType) + " / " + safeName(resourceName)
                + "，耗时 " + duration + "ms，原因=" + toChineseError(errorReason),
            resourceName, resourceType);
        data.put("duration", duration);
        data.put("success", success);
        if (!TextUtils.isEmpty(errorReason)) {
            data.put("errorReason", errorReason);
            data.put("errorMessage", toChineseError(errorReason));
        }
        data.put("threadCount", Thread.activeCount());
        data.put("memoryUsed", Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        safeDot(TAG_LOAD_END, data);
        // A successful load may be the first resource ready in this session; the once-per-session
        // guard is applied inside tryRecordFirstResourceReady.
        if (success) {
            tryRecordFirstResourceReady(resourceType);
        }
    }

    /**
     * 记录下载开始.
     */
    public static void recordDownloadStart(String resourceName, String url, long fileSize) {
        if (!isEnabled()) {
            return;
        }
        // The "download_" prefix keeps download timings apart from load timings of the same name,
        // because load keys are built as type plus "_" plus name.
        String key = "download_" + resourceName;
        sStartTimeMap.put(key, SystemClock.elapsedRealtime());
        Map<String, Object> data = baseData(STAGE_DOWNLOAD_START,
            "开始下载资源包：" + safeName(resourceName)
                + (TextUtils.isEmpty(url) ? "（URL为空，后续必失败）" : ""), resourceName, null);
        data.put("url", url != null ? url : "");
        data.put("fileSize", fileSize);
        // Here success only means that a URL was supplied; the actual download outcome comes later
        // from recordDownloadEnd.
        data.put("success", !TextUtils.isEmpty(url));
        if (TextUtils.isEmpty(url)) {
            data.put("errorReason", "url_empty");
            data.put("errorMessage", toChineseError("url_empty"));
        }
        safeDot(TAG_DOWNLOAD_START, data);
    }

    /**
     * 记录下载结束.
     */
    public static void recordDownloadEnd(String resourceName, boolean success,
        String errorReason, long downloadedBytes) {
        String key = "download_" + resourceName;
        Long start = sStartTimeMap.remove(key);
        if (!isEnabled()) {
            return;
        }
        long duration = start != null ? SystemClock.elapsedRealtime() - start : -1;
        Map<String, Object> data = baseData(STAGE_DOWNLOAD_END,
            success ? "下载完成（成功）：" + safeName(resourceName) + "，耗时 "
                + duration + "ms，大小 " + downloadedBytes + "B"
                : "下载完成（失败）：" + safeName(resourceName) + "，耗时 "
                + duration + "ms，原因=" + toChineseError(errorReason),
            resourceName, null);
        data.put("duration", duration);
        data.put("success", success);
        data.put("downloadedBytes", downloadedBytes);
        if (!TextUtils.isEmpty(errorReason)) {
            data.put("errorReason", errorReason);
            data.put("errorMessage", toChineseError(errorReason));
        }
        // Both values must be positive, which avoids division by zero and the -1 no-start
        // duration. Example: 2,048,000 bytes in 1000 ms gives 2000 KB / 1 s = 2000 KBps.
        if (duration > 0 && downloadedBytes > 0) {
            double speedKBps = (downloadedBytes / 1024.0) / (duration / 1000.0);
            data.put("speedKBps", speedKBps);
        }
        safeDot(TAG_DOWNLOAD_END, data);
    }

    /**
     * 采样记录线程池状态.
     */
    public static void recordThreadPoolStatus(String poolName, int activeCount,
        int queueSize, long completedCount) {
        if (!isEnabled()) {
            return;
        }
        // Each pool name has its own 1-in-10 sample, so the 1st, 11th, 21st and later calls per
        // pool are reported.
        if (!shouldSample("thread_pool_" + poolName, 10)) {
            return;
        }
        Map<String, Object> data = baseData(STAGE_THREAD_POOL,
            "线程池采样：" + safeName(poolName) + "，活跃=" + activeCount
                + "，排队=" + queueSize + "，已完成=" + completedCount, poolName, null);
        data.put("poolName", poolName);
        data.put("activeCount", activeCount);
        data.put("queueSize", queueSize);
        data.put("completedCount", completedCount);
        data.put("timestamp", System.currentTimeMillis());
        safeDot(TAG_THREAD_POOL, data);
    }

    /**
     * 记录动画加载.
     */
    public static void recordAnimationLoad(String animKey, long duration,
        boolean fromCache, int frameCount, long memoryUsed, boolean success) {
        if (!isEnabled()) {
            return;
        }
        // A cache hit leaves the duration out of the message, since no decode took place; the
        // duration is still stored in loadDuration.
        Map<String, Object> data = baseData(STAGE_ANIM_LOAD,
            success ? (fromCache ? "动画加载成功（缓存命中）：" + safeName(animKey)
                + "，帧数=" + frameCount : "动画加载成功（解码）：" + safeName(animKey)
                + "，耗时 " + duration + "ms，帧数=" + frameCount)
                : "动画加载失败：" + safeName(animKey) + "，耗时 " + duration + "ms",
            animKey, TYPE_ANIMATION);
        data.put("loadDuration", duration);
        data.put("fromCache", fromCache);
        data.put("frameCount", frameCount);
        data.put("memoryBytes", memoryUsed);
        data.put("success", success);
        safeDot(TAG_ANIM_LOAD, data);
        if (success) {
            tryRecordFirstResourceReady(TYPE_ANIMATION);
        }
    }

    /**
     * 标记聊天页打开时间，启动首个就绪耗时统计.
     */
    public static void markChatSessionOpen() {
        if (!isEnabled()) {
            return;
        }
        // Wall-clock time is used because recordFirstResourceReady subtracts this value from
        // currentTimeMillis.
        sChatOpenTimeMs = System.currentTimeMillis();
        // Resetting the flag lets the first success in this new session report, even if an earlier
        // session already did.
        sFirstReadyReported.set(false);
        recordPipeline(STAGE_HOT_UPDATE_START, "聊天页打开，开始统计首个动态资源就绪耗时",
            null, null, true, null);
    }

    /**
     * 记录首个动态资源就绪.
     */
    public static void recordFirstResourceReady(long chatOpenTime, String resourceType) {
        if (!isEnabled()) {
            return;
        }
        // This method reports every time it is called; the once-per-session limit exists only in
        // tryRecordFirstResourceReady.
        long elapsed = System.currentTimeMillis() - chatOpenTime;
        Map<String, Object> data = baseData(STAGE_FIRST_READY,
            "首个动态资源就绪：" + typeLabel(resourceType) + "，距打开聊天 " + elapsed + "ms",
            null, resourceType);
        data.put("duration", elapsed);
        data.put("chatOpenTime", chatOpenTime);
        data.put("success", true);
        safeDot(TAG_FIRST_READY, data);
    }

    /**
     * 由各组件成功就绪后调用；仅在首次成功时上报.
     */
    public static void tryRecordFirstResourceReady(String resourceType) {
        if (!isEnabled()) {
            return;
        }
        // No session has been opened since startup or since clearCache, so there is no baseline to
        // measure from.
        if (sChatOpenTimeMs <= 0) {
            return;
        }
        // The compare-and-set lets exactly one of several concurrent successful callers win and
        // report; the others return.
        if (!sFirstReadyReported.compareAndSet(false, true)) {
            return;
        }
        recordFirstResourceReady(sChatOpenTimeMs, resourceType);
    }

    /**
     * Any exception from the reporter is swallowed, so a metrics failure cannot reach the loading
     * code that called in.
     */
    private static void safeDot(String tag, Map<String, Object> val) {
        try {
            ChatApiManager.getInstance().getDot().dot(tag, val);
        } catch (Exception e) {
        }
    }

    /**
     * 高频事件采样，按 key 维度 1:N 采样.
     */
    public static boolean shouldSample(String key, int sampleN) {
        // Returns false when metrics are off, when sampleN is not positive, or when the key is
        // empty, so none of these cases is ever sampled.
        if (!isEnabled() || sampleN <= 0 || TextUtils.isEmpty(key)) {
            return false;
        }
        // Uses get first and then putIfAbsent; a thread that loses the race uses the counter that
        // is already stored, so all threads count on one instance.
        AtomicInteger counter = sSampleCounters.get(key);
        if (counter == null) {
            counter = new AtomicInteger(0);
            AtomicInteger existing = sSampleCounters.putIfAbsent(key, counter);
            if (existing != null) {
                counter = existing;
            }
        }
        int count = counter.incrementAndGet();
        // The first call for a key is always sampled. With sampleN 3, counts 1, 4 and 7 return
        // true. With sampleN 1, every call returns true.
        return (count - 1) % sampleN == 0;
    }

    private static Map<String, Object> baseData(String stage, String message,
        String resourceName, String resourceType) {
        // A new HashMap is made on each call, so callers can add their own fields without
        // affecting other events.
        Map<String, Object> data = new HashMap<>();
        data.put("stage", stage != null ? stage : "");
        data.put("message", message != null ? message : "");
        if (!TextUtils.isEmpty(resourceName)) {
            data.put("resourceName", resourceName);
        }
        if (!TextUtils.isEmpty(resourceType)) {
            data.put("resourceType", resourceType);
            data.put("resourceTypeLabel", typeLabel(resourceType));
        }
        return data;
    }

    /**
     * Maps known type constants to display labels; an unknown non-empty type is returned
     * unchanged, and an empty or null type gets the unknown-type label.
     */
    private static String typeLabel(String resourceType) {
        if (TYPE_SKIN.equals(resourceType)) {
            return "皮肤";
        }
        if (TYPE_LANGUAGE.equals(resourceType)) {
            return "语言包";
        }
        if (TYPE_EXPRESSION_CONFIG.equals(resourceType)) {
            return "特效/表情配置";
        }
        if (TYPE_EXPRESSION_MANAGEMENT.equals(resourceType)) {
            return "表情管理配置";
        }
        if (TYPE_ANIMATION.equals(resourceType)) {
            return "动画/特效资源批量";
        }
        if (TYPE_EMOJI.equals(resourceType)) {
            return "表情";
        }
        if (TYPE_EMOJI_SEND_DISPLAY.equals(resourceType)) {
            return "发出表情上屏";
        }
        return TextUtils.isEmpty(resourceType) ? "未知类型" : resourceType;
    }

    /**
     * Used only in success messages, where the reason code describes how the resource became
     * ready; an unrecognized code is returned as it is.
     */
    private static String statusLabel(String errorReason) {
        if (TextUtils.isEmpty(errorReason)) {
            return "完成";
        }
        if ("already_ready".equals(errorReason)) {
            return "本地已就绪";
        }
        if ("downloaded".equals(errorReason)) {
            return "本次新下载";
        }
        if ("local_unzip_recovered".equals(errorReason)) {
            return "本地重解压恢复";
        }
        return errorReason;
    }

    /**
     * Translates known reason codes to Chinese text; an unknown code is returned as it is, and an
     * empty or null code gets the unknown-error text.
     */
    private static String toChineseError(String errorReason) {
        if (TextUtils.isEmpty(errorReason)) {
            return "未知错误";
        }
        switch (errorReason) {
            case "url_empty":
                return "下载URL为空（检查expression/specialEffects基址）";
            case "download_failed":
                return "文件下载失败";
            case "download_or_check_failed":
                return "检查更新失败或下载失败";
            case "download_unzip_failed":
                return "下载或解压失败";
            case "already_ready":
                return "本地已就绪，跳过下载";
            case "downloaded":
                return "下载成功";
            case "local_unzip_recovered":
                return "zip有效但解压目录缺失，本地重解压成功";
            case "config_download_failed":
                return "配置文件下载失败或本地路径为空";
            case "batch_update_failed":
                return "批量资源未全部成功（all-or-nothing）";
            case "retry_download_failed":
                return "重试下载仍失败";
            case "path_miss":
                return "本地解压目录或图片文件未找到";
            case "wait_history":
                return "等待历史消息就绪";
            default:
                return errorReason;
        }
    }

    private static String safeName(String name) {
        return TextUtils.isEmpty(name) ? "-" : name;
    }

    private static String buildKey(String resourceName, String resourceType) {
        // Null parts become the text "null" through string concatenation; for example, a null type
        // with name "a" gives "null_a". Start and end calls must pass the same pair for their keys
        // to match.
        return resourceType + "_" + resourceName;
    }

    /**
     * After a reset, sampling starts again with a reported call, and end calls whose start was
     * cleared get a duration of -1.
     */
    public static void clearCache() {
        sStartTimeMap.clear();
        sSampleCounters.clear();
        sChatOpenTimeMs = 0;
        sFirstReadyReported.set(false);
    }
}
