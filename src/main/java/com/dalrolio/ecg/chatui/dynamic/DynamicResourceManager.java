/*
 * Downloads versioned resource archives, checks them against a stored version number and an MD5,
 * unzips them into a "sources" folder beside the archive, and keeps both the version JSON and the
 * extracted folder path in the "dynamic_resources" SharedPreferences. Plain resources go through
 * checkUpdate or checkUpdateWithFilePath. Special-effects animations and expressions go through
 * checkUpdateSpecialEffectsResources, which either prepares every task in order or, when the
 * download switch is on, runs ready and prioritized tasks at once and defers the rest to a queue.
 * That queue is drained on IO threads after the main looper has looked idle for a few ticks. The
 * queue, batch emitters, aggregate result and flags are guarded by specialEffectsDownloadLock, and
 * each pending Single completes once no drain, queued task, posted idle check or priority task
 * remains.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.metrics.DynamicResourceMetrics;
import com.dalrolio.ecg.chatui.dynamic.model.SpecialEffectsResourceConfig;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DynamicResourceManager {
    /**
     * Tag of the error dot sent by reportRetryFailure when the second download or its unzip fails.
     */
    private static final String DYNAMIC_RESOURCE_RETRY_FAIL_TAG = "dynamic_resource_retry_fail";
    public static final String DYNAMIC_RESOURCE = "dynamic_resources";
    /**
     * Folder name created next to each downloaded archive; unzipLocalResource extracts into it and
     * checkSpecialEffectsExtracted looks inside it.
     */
    public static final String DYNAMIC_RESOURCE_UNZIP_DIR = "sources";

    /**
     * The idle check is posted every 400 ms, so 20 ticks cap the wait at about 8 s; 3 idle
     * readings in a row (about 1.2 s) start the drain earlier.
     */
    private static final int SPECIAL_EFFECTS_IDLE_WAIT_MS = 400;
    private static final int SPECIAL_EFFECTS_IDLE_WAIT_MAX_TICKS = 20;
    private static final int SPECIAL_EFFECTS_IDLE_STREAK = 3;

    /**
     * One special-effects resource to fetch: its config map key, its effect entry (version, hash,
     * path) and whether it came from the expression map, which picks the URL builders used for it.
     */
    private static class SpecialEffectsTask {
        private final String resourceName;
        private final SpecialEffectsResourceConfig.SpecialEffects effect;
        private final boolean isExpression;

        private SpecialEffectsTask(String resourceName, SpecialEffectsResourceConfig.SpecialEffects effect, boolean isExpression) {
            this.resourceName = resourceName;
            this.effect = effect;
            this.isExpression = isExpression;
        }
    }

    /**
     * Holder idiom: the single instance is created when Instance is first loaded, on the first
     * call here.
     */
    public static DynamicResourceManager getInstance() {
        return Instance.instance;
    }

    /**
     * Result of one download-and-unzip attempt; only UNZIP_FAILED leads to a second download,
     * while DOWNLOAD_FAILED ends the chain with false.
     */
    private enum DownloadUnzipStatus {
        SUCCESS,
        DOWNLOAD_FAILED,
        UNZIP_FAILED
    }

    /**
     * Called with the resource name after a special-effects task succeeds, on whichever thread ran
     * that task.
     */
    public interface OnSpecialEffectsResourceReadyListener {
        void onResourceReady(String resourceName);
    }

    private DynamicResourceManager() {
    }

    /**
     * Volatile so the IO thread that notifies reads the latest listener assigned from another
     * thread.
     */
    private volatile OnSpecialEffectsResourceReadyListener readyListener;

    /**
     * Replaces the single primary listener; it is kept apart from extraReadyListeners, and notify
     * skips an extra that is the same object so it is not called twice.
     */
    public void setOnSpecialEffectsResourceReadyListener(OnSpecialEffectsResourceReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * Null and already-registered listeners are ignored, so adding the same one twice still gives
     * one callback per resource.
     */
    public void addOnSpecialEffectsResourceReadyListener(OnSpecialEffectsResourceReadyListener listener) {
        if (listener == null || extraReadyListeners.contains(listener)) {
            return;
        }
        extraReadyListeners.add(listener);
    }

    public void removeOnSpecialEffectsResourceReadyListener(OnSpecialEffectsResourceReadyListener listener) {
        if (listener == null) {
            return;
        }
        extraReadyListeners.remove(listener);
    }

    /**
     * Marks a name as urgent. The name stays in priorityNames: later batches put its task in the
     * immediate list, and a running drain picks it ahead of queue order. While the queue waits for
     * idle with no drain, its queued tasks are pulled out here and run at once on an IO thread.
     */
    public void prioritizeSpecialEffectsResource(String resourceName) {
        if (TextUtils.isEmpty(resourceName) || !SwitchManager.get().isSpecialEffectsDownloadOptEnable()) {
            return;
        }
        List<SpecialEffectsTask> now = new ArrayList<>();
        Context context;
        SpecialEffectsResourceConfig config;
        synchronized (specialEffectsDownloadLock) {
            priorityNames.add(resourceName);
            // During a drain, pollNextSpecialEffectsTaskLocked already prefers this name; with an
            // empty queue there is nothing to pull now.
            if (drainRunning || networkQueue.isEmpty()) {
                return;
            }
            now.addAll(pollPriorityTasksLocked());
            if (now.isEmpty()) {
                return;
            }
            // Counted before the lock is released so completeSpecialEffectsBatch cannot finish the
            // batch while these tasks still run.
            priorityInFlight += now.size();
            // Context and config are copied under the lock because a new batch may overwrite the
            // shared fields.
            context = queuedContext;
            config = queuedConfig;
        }
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                runPriorityTasks(context, config, now);
            }
        });
    }

    /**
     * Ready means the stored version number is at least the requested one and the file at the
     * name/md5 path matches the md5; extraction is not checked here.
     */
    public boolean isLocalResourceReady(Context context, DynamicResourceVersion currentVersion) {
        if (context == null){
            return false;
        }
        if (currentVersion == null || currentVersion.isEmpty()){
            return false;
        }
        if(!checkResourceInfo(context, currentVersion) || !checkResourceFile(context, currentVersion)){
            return false;
        }
        return true;
    }

    /**
     * Emits false without network when the local copy is current; otherwise emits the download
     * result. The version is saved only on success, and the archive is not unzipped.
     */
    public Single<Boolean> checkUpdate(final Context context, final DynamicResourceVersion currentVersion) {
        if (currentVersion == null || currentVersion.isEmpty()){
            return Single.just(false);
        }
        boolean update = false;
        // Either an older or unparsable stored version, or a missing or mismatching file, triggers
        // the download.
        if(!checkResourceInfo(context, currentVersion) || !checkResourceFile(context, currentVersion)){
            update = true;
        }
        if (!update) return Single.just(false);
        String dstFile = getLocalResourceDir(context, currentVersion);
        return ChatApiManager.getInstance().getFileTransfer().downloadFile(currentVersion.getUrl(), dstFile).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean b) throws Exception {
                if (b){
                    saveLocalVersion(context, currentVersion);
                }
                return b;
            }
        });
    }

    /**
     * Emits the archive path when the local copy is current or the download succeeded, and an
     * empty string for an empty version or a failed download.
     */
    public Single<String> checkUpdateWithFilePath(final Context context, final DynamicResourceVersion currentVersion) {
        if (currentVersion == null || currentVersion.isEmpty()){
            return Single.just("");
        }
        boolean update = false;
        if(!checkResourceInfo(context, currentVersion) || !checkResourceFile(context, currentVersion)){
            update = true;
        }
        // Computing the path also creates the per-name folder through getDynamicResFile, before
        // any download starts.
        String dstFile = getLocalResourceDir(context, currentVersion);
        if (update){
            return ChatApiManager.getInstance().getFileTransfer().downloadFile(currentVersion.getUrl(), dstFile).map(new Function<Boolean,String>() {
                @Override
                public String apply(Boolean aBoolean) throws Exception {
                    // Only a true download result records the new version, so a failed download
                    // leaves the next check still asking for an update.
                    if (aBoolean & (aBoolean != null)){
                        Log.d("Dynamicm", currentVersion.toString());
                        saveLocalVersion(context, currentVersion);
                        return dstFile;
                    }else {
                        return "";
                    }
                }
            });
        }else {
            return Single.just(dstFile);
        }
    }

    /**
     * Builds one task per animation and expression entry. With the download switch on, tasks go
     * through the idle-aware queue; otherwise they are prepared one after another on an IO thread.
     */
    public Single<Boolean> checkUpdateSpecialEffectsResources(final Context context, final SpecialEffectsResourceConfig config, final String uid) {
        if (config == null || config.isEmpty()) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("checkUpdateSpecialEffectsResources skipped: config empty"));
            return Single.just(false);
        }

        List<SpecialEffectsTask> tasks = new ArrayList<>();
        addSpecialEffectsTasks(tasks, config.getAnimationResources(), false);
        addSpecialEffectsTasks(tasks, config.getExpressionResources(), true);

        if (tasks.isEmpty()) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("checkUpdateSpecialEffectsResources skipped: no valid tasks"));
            return Single.just(false);
        }

        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("checkUpdateSpecialEffectsResources start, totalTasks=" + tasks.size() + ", uid=" + uid));

        if (SwitchManager.get().isSpecialEffectsDownloadOptEnable()) {
            return downloadSpecialEffectsWhenIdle(context, config, tasks);
        }

        // Tasks without an effect are dropped; concatMapSingle runs the rest in order, and reduce
        // emits true only if every result was true, or true when all were dropped, since the seed
        // is true.
        return Observable.fromIterable(tasks)
            .filter(task -> task != null && task.effect != null && !task.effect.isEmpty())
            .concatMapSingle(task -> prepareSpecialEffectsTask(context, config, task))
            .reduce(true, (processSuccess, result) -> processSuccess && Boolean.TRUE.equals(result))
            .subscribeOn(Schedulers.io());
    }

    /**
     * Decides per task between three outcomes: already ready, recovered by unzipping the existing
     * archive, or downloaded and unzipped with at most one retry. Every outcome records a load
     * start and end pair in the metrics.
     */
    private Single<Boolean> prepareSpecialEffectsTask(final Context context, final SpecialEffectsResourceConfig config, final SpecialEffectsTask task) {
        // A null name becomes "" for logs, metrics and the prefs lookups below, while the version
        // object keeps the raw name.
        String resourceName = TextUtils.isEmpty(task.resourceName) ? "" : task.resourceName;
        String fullUrl = task.isExpression ? config.getExpressionFullUrl(task.resourceName) : config.getFullUrl(task.resourceName);
        String baseUrl = task.isExpression ? config.getExpressionDownloadBaseUrl() : config.getAnimationBaseUrl();
        String type = task.isExpression ? "expression" : "animation";
        String baseUrlType = task.isExpression ? config.getExpressionDownloadBaseUrlType() : "specialEffectsBaseUrl";
        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("check resource need update, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + ", baseUrl=" + baseUrl + ", downloadUrl=" + fullUrl + ", config=" + task.effect));
        // An empty URL is only logged; the checks continue and a needed download then fails
        // through the normal path.
        if (TextUtils.isEmpty(fullUrl)) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("resource download url empty, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + ", baseUrl=" + baseUrl + ", path=" + (task.effect == null ? "" : task.effect.getPath())));
        }

        // The effect hash is passed as the md5, which both names the archive file and verifies it.
        DynamicResourceVersion version = new DynamicResourceVersion(task.resourceName, UserManager.getInstance().getCurrentUserId(), fullUrl, task.effect.getVersion(), task.effect.getHash());
        boolean infoNeedUpdate = !checkResourceInfo(context, version);
        boolean fileNeedUpdate = !checkResourceFile(context, version);
        boolean extractedExists = checkSpecialEffectsExtracted(context, resourceName);
        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("resource check result, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + ", infoOk=" + !infoNeedUpdate + ", zipOk=" + !fileNeedUpdate + ", extractedOk=" + extractedExists));

        // All three checks pass: version current, archive md5 matches and the extracted folder is
        // non-empty, so nothing is fetched.
        if (!infoNeedUpdate && !fileNeedUpdate && extractedExists) {
            SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("resource ready, skip download, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType));
            DynamicResourceMetrics.recordLoadStart(resourceName, type);
            DynamicResourceMetrics.recordLoadEnd(resourceName, type, true, "already_ready");
            return Single.just(true);
        }

        String dstFile = getLocalResourceDir(context, version);
        // The archive is intact but the sources folder is missing or empty, so a local unzip is
        // tried before any network use. If it fails, control falls through to a fresh download.
        if (!fileNeedUpdate && !extractedExists) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("zip valid but extracted files missing, retry local unzip, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + ", zipPath=" + dstFile));
            if (unzipLocalResource(context, resourceName, dstFile)) {
                SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("local unzip recovered resource, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType));
                // The version is written only when the stored one was stale, since the archive
                // itself already matched.
                if (infoNeedUpdate) saveLocalVersion(context, version);
                DynamicResourceMetrics.recordLoadStart(resourceName, type);
                DynamicResourceMetrics.recordLoadEnd(resourceName, type, true, "local_unzip_recovered");
                return Single.just(true);
            }
        }
        DynamicResourceMetrics.recordLoadStart(resourceName, type);
        // The load end is recorded with "download_unzip_failed" whenever the chain emits false.
        return downloadAndUnzipWithSingleRetry(context, resourceName, type, baseUrlType, version, dstFile)
            .map(result -> {
                DynamicResourceMetrics.recordLoadEnd(resourceName, type, Boolean.TRUE.equals(result), Boolean.TRUE.equals(result) ? null : "download_unzip_failed");
                return result;
            });
    }

    /**
     * Entries are copied as they are; entries with a null effect are filtered out later by the
     * callers.
     */
    private void addSpecialEffectsTasks(List<SpecialEffectsTask> target, Map<String, SpecialEffectsResourceConfig.SpecialEffects> resources, boolean isExpression) {
        if (resources == null || resources.isEmpty()) {
            return;
        }
        for (Map.Entry<String, SpecialEffectsResourceConfig.SpecialEffects> entry : resources.entrySet()) {
            if (entry == null) {
                continue;
            }
            target.add(new SpecialEffectsTask(entry.getKey(), entry.getValue(), isExpression));
        }
    }

    /**
     * Guards every field below except priorityNames and extraReadyListeners, which are concurrent
     * collections.
     */
    private final Object specialEffectsDownloadLock = new Object();
    /**
     * Deferred tasks in arrival order; tasks for prioritized names are taken out of order by the
     * poll helpers.
     */
    private final ArrayDeque<SpecialEffectsTask> networkQueue = new ArrayDeque<>();
    /**
     * A concurrent set because downloadSpecialEffectsWhenIdle reads it outside the lock.
     */
    private final Set<String> priorityNames = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Emitters of every call that joined the current batch; all of them receive the same aggregate
     * result.
     */
    private final List<SingleEmitter<Boolean>> batchEmitters = new ArrayList<>();
    /**
     * True from the first joining call until completeSpecialEffectsBatch emits; a call arriving
     * while it is true joins the open batch.
     */
    private boolean batchActive;
    private boolean drainRunning;
    /**
     * AND of every task result in the batch, reset to true when a batch opens and after it
     * completes.
     */
    private boolean aggregateOk = true;
    /**
     * Set by the latest joining call, so all queued tasks, including those from earlier calls, run
     * with this context and config.
     */
    private Context queuedContext;
    private SpecialEffectsResourceConfig queuedConfig;
    /**
     * Number of priority tasks taken from the queue but not yet finished; the batch cannot
     * complete while it is above zero.
     */
    private int priorityInFlight;
    /**
     * Ticks since the current idle wait began and the current run of idle readings; both reset
     * when a new wait starts.
     */
    private int idleWaitTicks;
    private int consecutiveIdleTicks;
    /**
     * True while specialEffectsIdleWaitRunnable is posted on the main handler, so it is never
     * posted twice at once.
     */
    private boolean idleWaitPosted;
    private Handler mainHandler;
    /**
     * One shared runnable instance, so removeCallbacks can cancel the posted idle check.
     */
    private final Runnable specialEffectsIdleWaitRunnable = new Runnable() {
        @Override
        public void run() {
            onSpecialEffectsIdleWait();
        }
    };

    private final List<OnSpecialEffectsResourceReadyListener> extraReadyListeners = new CopyOnWriteArrayList<>();

    /**
     * First download, then handleDownloadedArchive. UNZIP_FAILED triggers exactly one more
     * download to the same path, whose result must be SUCCESS; DOWNLOAD_FAILED emits false without
     * retrying. Retry metrics use the name with a "_retry" suffix.
     */
    private Single<Boolean> downloadAndUnzipWithSingleRetry(final Context context, final String resourceName, final String type, final String baseUrlType, final DynamicResourceVersion version, final String filePath) {
        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("start download resource, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + ", url=" + (version == null ? "" : version.getUrl()) + ", filePath=" + filePath));
        DynamicResourceMetrics.recordDownloadStart(resourceName, version != null ? version.getUrl() : "", 0L);
        return ChatApiManager.getInstance().getFileTransfer().downloadFile(version.getUrl(), filePath)
            .subscribeOn(Schedulers.io())
            .flatMap(downloadResult -> {
                // Bytes actually on disk after the download; File.length gives 0 when the file
                // does not exist.
                long downloadBytes = filePath != null ? new File(filePath).length() : 0L;
                DynamicResourceMetrics.recordDownloadEnd(resourceName, Boolean.TRUE.equals(downloadResult), Boolean.TRUE.equals(downloadResult) ? null : "download_failed", downloadBytes);
                DownloadUnzipStatus status = handleDownloadedArchive(context, resourceName, type, baseUrlType, version, filePath, downloadResult, false);
                if (status == DownloadUnzipStatus.SUCCESS) {
                    return Single.just(true);
                }
                if (status == DownloadUnzipStatus.UNZIP_FAILED) {
                    SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("unzip failed, retry download once, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + ", filePath=" + filePath));
                    DynamicResourceMetrics.recordDownloadStart(resourceName + "_retry", version != null ? version.getUrl() : "", 0L);
                    return ChatApiManager.getInstance().getFileTransfer().downloadFile(version.getUrl(), filePath)
                        .subscribeOn(Schedulers.io())
                        .map(retryDownloadResult -> {
                            long retryDownloadBytes = filePath != null ? new File(filePath).length() : 0L;
                            DynamicResourceMetrics.recordDownloadEnd(resourceName + "_retry", Boolean.TRUE.equals(retryDownloadResult), Boolean.TRUE.equals(retryDownloadResult) ? null : "retry_download_failed", retryDownloadBytes);
                            return handleDownloadedArchive(context, resourceName, type, baseUrlType, version, filePath, retryDownloadResult, true) == DownloadUnzipStatus.SUCCESS;
                        });
                }
                return Single.just(false);
            });
    }

    /**
     * Both failure paths delete the archive, so the next md5 check fails and forces a fresh
     * download. The version is saved only after a successful unzip, so this path never records a
     * version whose files were not extracted. Failure dots are sent only on the retry pass.
     */
    private DownloadUnzipStatus handleDownloadedArchive(final Context context, final String resourceName, final String type, final String baseUrlType, final DynamicResourceVersion version, final String filePath, final Boolean downloadResult, final boolean isRetry) {
        if (downloadResult == null || !downloadResult) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("download failed" + (isRetry ? " (retry)" : "") + ", skip unzip, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + " filePath=" + filePath));
            if (isRetry) {
                reportRetryFailure(resourceName, version, filePath, "download_failed");
            }
            deleteQuietly(new File(filePath));
            return DownloadUnzipStatus.DOWNLOAD_FAILED;
        }

        boolean unzipOk = unzipLocalResource(context, resourceName, filePath);
        if (!unzipOk) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("unzip failed" + (isRetry ? " (retry)" : "") + ", clean corrupted file, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + " filePath=" + filePath));
            if (isRetry) {
                reportRetryFailure(resourceName, version, filePath, "unzip_failed");
            }
            deleteQuietly(new File(filePath));
            return DownloadUnzipStatus.UNZIP_FAILED;
        }

        Log.d("Dynamicm2", version.toString());
        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("resource update success, resource=" + resourceName + ", type=" + type + ", baseUrlType=" + baseUrlType + ", localZip=" + filePath + ", version=" + (version == null ? "" : version.getVersion()) + ", md5=" + (version == null ? "" : version.getMd5())));
        saveLocalVersion(context, version);
        return DownloadUnzipStatus.SUCCESS;
    }

    /**
     * Sends an error dot only when dots are enabled; any exception is logged and swallowed so
     * reporting cannot break the download chain.
     */
    private void reportRetryFailure(String resourceName, DynamicResourceVersion version, String filePath, String reason) {
        try {
            if (!ChatApiManager.getInstance().getDot().isDotEnable()) {
                return;
            }
            HashMap<String, Object> values = new HashMap<>();
            values.put("resourceName", resourceName);
            values.put("md5", version != null ? version.getMd5() : "");
            values.put("url", version != null ? version.getUrl() : "");
            values.put("filePath", filePath);
            values.put("reason", reason);
            ChatApiManager.getInstance().getDot().dotError(DYNAMIC_RESOURCE_RETRY_FAIL_TAG, "dynamic resource retry failed", null, values);
        } catch (Exception e) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("reportRetryFailure error"), e);
        }
    }
    /**
     * Extracts every entry into a "sources" folder beside the archive and, on success, stores that
     * folder under the resource name in prefs. Entries whose names contain ".." or start with "/"
     * are skipped. Any failed entry aborts the run, deletes the whole sources folder and returns
     * false.
     */
    public boolean unzipLocalResource(final Context context, String resourceName, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("start unzipLocalResource, filePath=" + filePath + ", resource=" + resourceName));
        File zipFile = new File(filePath);
        if (!zipFile.exists()) {
            SDKLog.e(DYNAMIC_RESOURCE, HotUpdateLog.res("unzip skipped, file not exists: " + filePath));
            return false;
        }

        // For an archive at base/fire/abc123 the target is base/fire/sources, so all versions of
        // one name share a single sources folder.
        String unzipTarget = new File(zipFile.getParent(), DYNAMIC_RESOURCE_UNZIP_DIR).getAbsolutePath();
        File unzipDir = new File(unzipTarget);
        if (!unzipDir.exists() && !unzipDir.mkdirs()) {
            SDKLog.e(DYNAMIC_RESOURCE, HotUpdateLog.res("failed to create unzip target directory: " + unzipTarget));
            return false;
        }

        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("prepare unzip target, filePath=" + filePath + ", unzipTarget=" + unzipTarget));
        ZipInputStream zis = null;
        int totalFiles = 0;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                if (entryName.contains("..") || entryName.startsWith("/")) {
                    SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("skip unsafe zip entry: " + entryName));
                    zis.closeEntry();
                    continue;
                }

                // Entries keep their relative paths, so an entry "fire/a.png" lands at
                // sources/fire/a.png, the layout checkSpecialEffectsExtracted expects.
                File targetFile = new File(unzipDir, entryName);
                if (zipEntry.isDirectory()) {
                    if (!targetFile.exists() && !targetFile.mkdirs()) {
                        SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("failed to create unzip directory: " + targetFile.getPath()));
                    }
                } else {
                    File parentDir = targetFile.getParentFile();
                    // A failure here is only logged; opening the output then fails, extractFile
                    // returns false and the whole unzip is aborted.
                    if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                        SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("failed to create unzip parent directory: " + parentDir.getPath()));
                    }
                    if (!extractFile(zis, targetFile)) {
                        // Thrown so the catch below removes the partly written folder instead of
                        // leaving incomplete files.
                        throw new IOException("extract entry failed: " + entryName);
                    }
                    totalFiles++;
                    SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("extracted file: " + entryName));
                }
                zis.closeEntry();
            }

            // Saved only after every entry is written, so a recorded path points at a complete
            // extraction.
            saveSourceDir(context, resourceName, unzipTarget);
            SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("unzip completed. totalFiles=" + totalFiles + ", resource=" + resourceName));

        } catch (IOException e) {
            SDKLog.e(DYNAMIC_RESOURCE, HotUpdateLog.res("error unzipping file: " + filePath), e);
            // Deletes the whole shared sources folder, including files left there by an earlier
            // successful extraction.
            deleteQuietly(unzipDir);
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("error closing ZipInputStream"), e);
                }
            }
        }
        return true;
    }

    /**
     * Copies the current zip entry until read returns -1, which marks the end of that entry rather
     * than the end of the archive. Returns false on any write or read error; the stream is closed
     * in every case.
     */
    private boolean extractFile(ZipInputStream zis, File targetFile) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = zis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            SDKLog.e(DYNAMIC_RESOURCE, HotUpdateLog.res("error extracting file: " + targetFile.getPath()), e);
            return false;
        } finally {
            // Ensure the file output stream is closed
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("error closing FileOutputStream"), e);
                }
            }
        }
        return true;
    }

    /**
     * Reads the rest of the current entry fully into memory in 8 KB chunks.
     */
    private byte[] readZipEntryData(ZipInputStream zis) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = zis.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        return baos.toByteArray();
    }

    /**
     * Deletes depth-first, children before their directory, because a directory must be empty to
     * delete; individual delete results are ignored.
     */
    private void deleteQuietly(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteQuietly(child);
                }
            }
        }
        file.delete();
    }
    /**
     * Returns the archive path for the version stored under this name, or null when nothing is
     * stored.
     */
    public String getLocalDynamicResourceFile(Context context, String resourceName) {
        DynamicResourceVersion localVersion = getLocalVersion(context, resourceName);
        if (localVersion == null || localVersion.isEmpty()){
            return null;
        }
        return getLocalResourceDir(context, localVersion);
    }
    /**
     * Compares version numbers as integers. For example stored "3" and requested "2" gives true;
     * nothing stored counts as 0, so any requested value above 0 gives false. A non-numeric
     * version on either side gives false, which forces an update.
     */
    private boolean checkResourceInfo(Context context, DynamicResourceVersion currentVersion){
        if (currentVersion == null || currentVersion.isEmpty()){
            return false;
        }

        try{
            DynamicResourceVersion localVersion = getLocalVersion(context, currentVersion);
            int localVer = localVersion != null ? Integer.parseInt(localVersion.getVersion()) : 0;
            int curVer = Integer.parseInt(currentVersion.getVersion());
            return localVer >= curVer;
        }catch (NumberFormatException e){
            if (SDKLog.isDebugLoggable()){
                SDKLog.e(DynamicResourceManager.class.getName(), e.toString());
            }
            return false;
        }
    }

    /**
     * Checks the md5 of the file at the name/md5 path; the switch only selects between two helper
     * implementations of that check.
     */
    private boolean checkResourceFile(Context context, DynamicResourceVersion currentVersion){
        String localFile = getLocalResourceDir(context, currentVersion);

        if(SwitchManager.get().isAndroidFileMd5CheckOptEnable()){
            // 优化后的md5校验方法
            return ResourceFileHelper.checkFileMd5New(localFile, currentVersion.getMd5());
        }else {
            // 原始md5校验方法
            return ResourceFileHelper.checkFileMd5(localFile, currentVersion.getMd5());
        }
    }

    /**
     * Null when the context or version is missing or the base folder cannot be determined.
     */
    private String getLocalResourceDir(Context context, DynamicResourceVersion currentVersion){
        if (context == null || currentVersion == null || currentVersion.isEmpty()) return null;

        String resourceDir = ResourceFileHelper.getDynamicResourceDir(context);
        if (TextUtils.isEmpty(resourceDir)) return null;

        return getDynamicResFile(resourceDir, currentVersion);
    }

    /**
     * Creates the per-name folder with mkdir, which needs the base folder to exist already, and
     * returns base/name/md5, for example base/fire/abc123. A new hash therefore gets a new file
     * while the old archive stays in place.
     */
    private String getDynamicResFile(String resourceDir, DynamicResourceVersion currentVersion){
        String resourceChildDir = resourceDir+ File.separator +currentVersion.getName();
        File dynamicResourceDir = new File(resourceChildDir);
        if (!dynamicResourceDir.exists()){
            dynamicResourceDir.mkdir();
        }
        return resourceDir + File.separator + currentVersion.getName()+File.separator+currentVersion.getMd5();
    }

    /**
     * Prefs key comes from the version's getKey, which may differ from the plain name used by
     * getLocalDynamicResourceFile.
     */
    private DynamicResourceVersion getLocalVersion(Context context, DynamicResourceVersion currentVersion){
        String resourceName = currentVersion.getKey();
        return getLocalVersion(context, resourceName);
    }

    /**
     * Versions are stored as JSON strings; an empty or missing entry returns null.
     */
    private DynamicResourceVersion getLocalVersion(Context context, String resourceName){
        SharedPreferences sp = context.getSharedPreferences(DYNAMIC_RESOURCE, Context.MODE_PRIVATE);
        String localResource = sp.getString(resourceName, null);
        if (TextUtils.isEmpty(localResource)) return null;
        return JSONHelper.fromJson(localResource, DynamicResourceVersion.class);
    }

    /**
     * apply writes asynchronously; the in-memory prefs update is visible immediately to later
     * reads.
     */
    private void saveLocalVersion(Context context, DynamicResourceVersion currentVersion){
        SharedPreferences sp = context.getSharedPreferences(DYNAMIC_RESOURCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        String json = JSONHelper.toJson(currentVersion);
        e.putString(currentVersion.getKey(), json);
        e.apply();
    }

    /**
     * With the switch on, commit writes synchronously so the path is on disk before this returns;
     * otherwise apply writes in the background.
     */
    private void saveSourceDir(Context context, String name, String path){
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(DYNAMIC_RESOURCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(name, path);
        if (SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
            e.commit();
        } else {
            e.apply();
        }
        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("saveSourceDir success, sourceName=" + name + ", path=" + path));
    }

    public String getLocalSourceDir(Context context, String name){
        if (context == null || TextUtils.isEmpty(name)) return null;
        SharedPreferences sp = context.getSharedPreferences(DYNAMIC_RESOURCE, Context.MODE_PRIVATE);
        String sourceDir = sp.getString(name, null);
        if (TextUtils.isEmpty(sourceDir)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("getLocalSourceDir miss, sourceName=" + name));
            }
            return null;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("getLocalSourceDir hit, sourceName=" + name + ", dir=" + sourceDir));
        }
        return sourceDir;
    }

    /**
     * Extraction counts only if sources/<resourceName> is a directory with at least one entry, so
     * the archive must contain a top-level folder named after the resource. For example,
     * sources/fire holding a.png passes, while an archive with loose files at its root never does.
     */
    private boolean checkSpecialEffectsExtracted(Context context, String resourceName) {
        String sourceDir = getLocalSourceDir(context, resourceName);
        if (TextUtils.isEmpty(sourceDir)) {
            return false;
        }
        File exactRoot = new File(sourceDir, resourceName);
        if (exactRoot.exists() && exactRoot.isDirectory()) {
            File[] files = exactRoot.listFiles();
            return files != null && files.length > 0;
        }
        return false;
    }

    /**
     * Splits tasks into immediate ones, prioritized or already local, and deferred ones. On an IO
     * thread the immediate tasks run one by one; the call then joins the batch, queues the
     * deferred tasks, starts any waiting priority work and posts the idle check. The Single may
     * emit later, from whichever thread finishes the batch's last work.
     */
    private Single<Boolean> downloadSpecialEffectsWhenIdle(final Context context, final SpecialEffectsResourceConfig config, final List<SpecialEffectsTask> tasks) {
        List<SpecialEffectsTask> immediate = new ArrayList<>();
        List<SpecialEffectsTask> queued = new ArrayList<>();
        for (SpecialEffectsTask task : tasks) {
            if (task == null || task.effect == null || task.effect.isEmpty()) {
                continue;
            }
            // A prioritized name runs now even when it still needs a download.
            if (priorityNames.contains(task.resourceName) || isSpecialEffectsTaskLocalReady(context, config, task)) {
                immediate.add(task);
            } else {
                queued.add(task);
            }
        }
        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("special effects download opt, immediate=" + immediate.size() + ", deferred=" + queued.size()));
        return Single.<Boolean>create(emitter -> {
                boolean immediateAggregate = true;
                for (SpecialEffectsTask task : immediate) {
                    // A disposed subscriber stops here without emitting, and its deferred tasks
                    // are never queued.
                    if (emitter.isDisposed()) {
                        return;
                    }
                    boolean ok = runSpecialEffectsTask(context, config, task);
                    immediateAggregate = immediateAggregate && ok;
                    if (ok) {
                        notifySpecialEffectsResourceReady(task.resourceName);
                    }
                }

                List<SpecialEffectsTask> priorityNow = new ArrayList<>();
                Context priorityContext = null;
                SpecialEffectsResourceConfig priorityConfig = null;
                synchronized (specialEffectsDownloadLock) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    batchEmitters.add(emitter);
                    // The first call into a batch opens it and resets the aggregate; later calls
                    // add their emitter and AND in their own immediate result.
                    if (!batchActive) {
                        batchActive = true;
                        aggregateOk = true;
                    }
                    aggregateOk = aggregateOk && immediateAggregate;
                    // The application context is stored when available because queued tasks may
                    // run long after this call returns.
                    queuedContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    queuedConfig = config;
                    networkQueue.addAll(queued);

                    // While a drain runs, priority tasks are left queued because the drain already
                    // picks them first.
                    if (!drainRunning) {
                        priorityNow.addAll(pollPriorityTasksLocked());
                        if (!priorityNow.isEmpty()) {
                            priorityInFlight += priorityNow.size();
                            priorityContext = queuedContext;
                            priorityConfig = queuedConfig;
                        }
                    }

                    // The idle wait starts only when deferred work exists, no drain runs and no
                    // check is posted, and it restarts its counters from zero.
                    if (!networkQueue.isEmpty() && !drainRunning && !idleWaitPosted) {
                        idleWaitTicks = 0;
                        consecutiveIdleTicks = 0;
                        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("special effects wait for idle, deferred=" + networkQueue.size()));
                        postSpecialEffectsIdleWaitLocked();
                    }
                }
                if (!priorityNow.isEmpty()) {
                    runPriorityTasks(priorityContext, priorityConfig, priorityNow);
                }
                // Returns without emitting while any work remains; the last piece of work to
                // finish emits for every joined call.
                completeSpecialEffectsBatch();
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Blocks the current thread until the task's Single finishes; any error counts as failure.
     */
    private boolean runSpecialEffectsTask(Context context, SpecialEffectsResourceConfig config, SpecialEffectsTask task) {
        try {
            Boolean result = prepareSpecialEffectsTask(context, config, task).blockingGet();
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("special effects task failed, resource=" + (task == null ? "" : task.resourceName)), e);
            return false;
        }
    }

    /**
     * The same three checks as prepareSpecialEffectsTask, without logging or metrics; an empty URL
     * counts as not ready.
     */
    private boolean isSpecialEffectsTaskLocalReady(Context context, SpecialEffectsResourceConfig config, SpecialEffectsTask task) {
        if (context == null || config == null || task == null || task.effect == null) {
            return false;
        }
        String fullUrl = task.isExpression ? config.getExpressionFullUrl(task.resourceName) : config.getFullUrl(task.resourceName);
        if (TextUtils.isEmpty(fullUrl)) {
            return false;
        }
        DynamicResourceVersion version = new DynamicResourceVersion(task.resourceName, UserManager.getInstance().getCurrentUserId(), fullUrl, task.effect.getVersion(), task.effect.getHash());
        return checkResourceInfo(context, version) && checkResourceFile(context, version) && checkSpecialEffectsExtracted(context, task.resourceName);
    }

    /**
     * Runs on the main thread each tick. It completes the batch when the queue is empty, starts
     * the drain after enough idle readings or the tick limit, and otherwise sends priority tasks
     * to IO and reposts itself.
     */
    private void onSpecialEffectsIdleWait() {
        List<SpecialEffectsTask> priorityNow = new ArrayList<>();
        boolean completeBatch = false;
        boolean startDrain = false;
        Context priorityContext = null;
        SpecialEffectsResourceConfig priorityConfig = null;
        synchronized (specialEffectsDownloadLock) {
            // Cleared first so completeSpecialEffectsBatch and later posts see that no check is
            // pending.
            idleWaitPosted = false;
            if (!batchActive) {
                return;
            }
            if (drainRunning) {
                return;
            }
            if (networkQueue.isEmpty()) {
                completeBatch = true;
            } else {
                // Example: readings busy, busy, idle, idle, idle reach 5 ticks with a streak of 3
                // and start the drain; a main thread that is never idle starts it at tick 20.
                idleWaitTicks++;
                boolean maxWaitReached = idleWaitTicks >= SPECIAL_EFFECTS_IDLE_WAIT_MAX_TICKS;
                boolean idleNow = isMainThreadIdle();
                if (idleNow) {
                    consecutiveIdleTicks++;
                } else {
                    consecutiveIdleTicks = 0;
                }
                if (maxWaitReached || consecutiveIdleTicks >= SPECIAL_EFFECTS_IDLE_STREAK) {
                    startDrain = true;
                } else {
                    // Between ticks, queued tasks for names prioritized since the last tick are
                    // taken out and run at once.
                    priorityNow.addAll(pollPriorityTasksLocked());
                    if (!priorityNow.isEmpty()) {
                        priorityInFlight += priorityNow.size();
                        priorityContext = queuedContext;
                        priorityConfig = queuedConfig;
                    }
                    if (!networkQueue.isEmpty()) {
                        postSpecialEffectsIdleWaitLocked();
                    } else if (priorityNow.isEmpty()) {
                        completeBatch = true;
                    }
                }
            }
        }
        if (!priorityNow.isEmpty()) {
            final Context runPriorityContext = priorityContext;
            final SpecialEffectsResourceConfig runPriorityConfig = priorityConfig;
            Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    runPriorityTasks(runPriorityContext, runPriorityConfig, priorityNow);
                }
            });
        }
        if (completeBatch) {
            completeSpecialEffectsBatch();
            return;
        }
        if (startDrain) {
            // The lock is taken again because it was released above; the drain start rechecks
            // drainRunning.
            synchronized (specialEffectsDownloadLock) {
                startSpecialEffectsDrainLocked();
            }
        }
    }

    /**
     * Caller must hold specialEffectsDownloadLock; a second post while one is pending is ignored.
     */
    private void postSpecialEffectsIdleWaitLocked() {
        if (idleWaitPosted) {
            return;
        }
        idleWaitPosted = true;
        mainHandler().postDelayed(specialEffectsIdleWaitRunnable, SPECIAL_EFFECTS_IDLE_WAIT_MS);
    }

    /**
     * Caller must hold the lock; cancels the pending idle check so it cannot run once the drain
     * has begun.
     */
    private void cancelSpecialEffectsIdleWaitLocked() {
        idleWaitPosted = false;
        if (mainHandler != null) {
            mainHandler.removeCallbacks(specialEffectsIdleWaitRunnable);
        }
    }

    /**
     * Caller must hold the lock; marks the drain running before scheduling so a second start is
     * ignored.
     */
    private void startSpecialEffectsDrainLocked() {
        if (drainRunning) {
            return;
        }
        drainRunning = true;
        cancelSpecialEffectsIdleWaitLocked();
        SDKLog.d(DYNAMIC_RESOURCE, HotUpdateLog.res("special effects catalog drain start, queued=" + networkQueue.size() + ", idleTicks=" + idleWaitTicks + ", consecutiveIdle=" + consecutiveIdleTicks));
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                drainSpecialEffectsQueue();
            }
        });
    }

    /**
     * Runs exactly one queued task per call and then schedules the next through the main handler,
     * so every download step is separated by a turn of the main looper. It stops and tries to
     * complete the batch when the queue is empty.
     */
    private void drainSpecialEffectsQueue() {
        SpecialEffectsTask task;
        Context context;
        SpecialEffectsResourceConfig config;
        boolean hasMore = true;
        synchronized (specialEffectsDownloadLock) {
            task = pollNextSpecialEffectsTaskLocked();
            context = queuedContext;
            config = queuedConfig;
            // Missing task, context or config ends this drain step; the branch below reschedules
            // only if work and state are still present.
            if (task == null || context == null || config == null) {
                drainRunning = false;
                if (networkQueue.isEmpty() || queuedContext == null || queuedConfig == null) {
                    hasMore = false;
                } else {
                    drainRunning = true;
                    Schedulers.io().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            drainSpecialEffectsQueue();
                        }
                    });
                    return;
                }
            }
        }
        if (task == null || context == null || config == null) {
            completeSpecialEffectsBatch();
            return;
        }
        // The task runs outside the lock so priority calls and new batches can proceed meanwhile.
        boolean ok = runSpecialEffectsTask(context, config, task);
        if (ok) {
            notifySpecialEffectsResourceReady(task.resourceName);
        }
        synchronized (specialEffectsDownloadLock) {
            aggregateOk = aggregateOk && ok;
            hasMore = !networkQueue.isEmpty();
            // drainRunning is cleared once the queue is empty, letting the batch complete or a
            // later batch start its own wait.
            if (!hasMore) {
                drainRunning = false;
                hasMore = !networkQueue.isEmpty() && queuedContext != null && queuedConfig != null;
                if (hasMore) {
                    drainRunning = true;
                }
            }
        }
        if (!hasMore) {
            completeSpecialEffectsBatch();
            return;
        }
        // Hopping through the main looper before the next IO task gives the UI thread a turn
        // between downloads.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                Schedulers.io().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        drainSpecialEffectsQueue();
                    }
                });
            }
        });
    }

    /**
     * Runs priority tasks in order, decrementing priorityInFlight after each one and yielding one
     * main-looper turn between them. The final completion attempt emits only if nothing else
     * remains.
     */
    private void runPriorityTasks(Context context, SpecialEffectsResourceConfig config, List<SpecialEffectsTask> priorityNow) {
        if (priorityNow == null || priorityNow.isEmpty()) {
            return;
        }
        for (int i = 0; i < priorityNow.size(); i++) {
            SpecialEffectsTask task = priorityNow.get(i);
            // A missing context, config or task counts as a failed task and still lowers the
            // in-flight count.
            boolean ok = context != null && config != null && task != null && runSpecialEffectsTask(context, config, task);
            if (ok) {
                notifySpecialEffectsResourceReady(task.resourceName);
            }
            synchronized (specialEffectsDownloadLock) {
                aggregateOk = aggregateOk && ok;
                if (priorityInFlight > 0) {
                    priorityInFlight--;
                }
            }
            if (i < priorityNow.size() - 1) {
                yieldOneMainFrame();
            }
        }
        completeSpecialEffectsBatch();
    }

    /**
     * Waits until the main looper has processed one posted message, for at most 1 s. It returns at
     * once on the main thread, because waiting there would block the very message it waits for.
     */
    private void yieldOneMainFrame() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            latch.await(1000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the first queued task whose name is prioritized, or else the head of the queue, or
     * null when the queue is empty.
     */
    private SpecialEffectsTask pollNextSpecialEffectsTaskLocked() {
        Iterator<SpecialEffectsTask> iterator = networkQueue.iterator();
        while (iterator.hasNext()) {
            SpecialEffectsTask task = iterator.next();
            if (task != null && priorityNames.contains(task.resourceName)) {
                iterator.remove();
                return task;
            }
        }
        return networkQueue.pollFirst();
    }

    /**
     * Removes and returns every queued task with a prioritized name, keeping their queue order.
     */
    private List<SpecialEffectsTask> pollPriorityTasksLocked() {
        List<SpecialEffectsTask> priorityTasks = new ArrayList<>();
        Iterator<SpecialEffectsTask> iterator = networkQueue.iterator();
        while (iterator.hasNext()) {
            SpecialEffectsTask task = iterator.next();
            if (task != null && priorityNames.contains(task.resourceName)) {
                iterator.remove();
                priorityTasks.add(task);
            }
        }
        return priorityTasks;
    }

    /**
     * Any exception counts as busy, in which case only the tick limit can start the drain.
     */
    private boolean isMainThreadIdle() {
        try {
            return Looper.getMainLooper().getQueue().isIdle();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Created lazily on the main looper; the lock keeps two threads from both creating it.
     */
    private Handler mainHandler() {
        if (mainHandler == null) {
            synchronized (specialEffectsDownloadLock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Emits only when no drain runs, the queue is empty, no idle check is posted and no priority
     * task is in flight, so whichever path finishes last does the emitting. Emitters are taken and
     * state reset under the lock, and the results are delivered outside it.
     */
    private void completeSpecialEffectsBatch() {
        List<SingleEmitter<Boolean>> emitters;
        boolean result;
        synchronized (specialEffectsDownloadLock) {
            if (drainRunning || !networkQueue.isEmpty() || idleWaitPosted || priorityInFlight > 0) {
                return;
            }
            // Nothing to emit: no open batch and no waiting emitters.
            if (!batchActive && batchEmitters.isEmpty()) {
                return;
            }
            emitters = new ArrayList<>(batchEmitters);
            batchEmitters.clear();
            result = aggregateOk;
            aggregateOk = true;
            batchActive = false;
        }
        for (SingleEmitter<Boolean> singleEmitter : emitters) {
            if (singleEmitter == null || singleEmitter.isDisposed()) {
                continue;
            }
            singleEmitter.onSuccess(result);
        }
    }

    /**
     * Calls the primary listener first and then every extra one except the primary object, on the
     * thread that finished the task.
     */
    private void notifySpecialEffectsResourceReady(String resourceName) {
        if (TextUtils.isEmpty(resourceName)) {
            return;
        }
        OnSpecialEffectsResourceReadyListener primary = readyListener;
        if (primary != null) {
            dispatchReadyListener(primary, resourceName);
        }
        for (OnSpecialEffectsResourceReadyListener listener : extraReadyListeners) {
            if (listener == null || listener == primary) {
                continue;
            }
            dispatchReadyListener(listener, resourceName);
        }
    }

    /**
     * A throwing listener is logged so it cannot abort the batch loop or the drain.
     */
    private void dispatchReadyListener(OnSpecialEffectsResourceReadyListener listener, String resourceName) {
        try {
            listener.onResourceReady(resourceName);
        } catch (Exception e) {
            SDKLog.w(DYNAMIC_RESOURCE, HotUpdateLog.res("special effects ready callback failed, resource=" + resourceName), e);
        }
    }

    /**
     * Loaded on the first getInstance call, which gives lazy and thread-safe creation through
     * class initialization.
     */
    private static class Instance{
        public static final DynamicResourceManager instance = new DynamicResourceManager();
    }
}
