/*
 * Keeps an in-memory map from job title id to stroke and text colors, filled from a JSON file on
 * disk. initJobTitle starts an asynchronous load: the file is read and parsed on an io thread,
 * retried on error, and the result replaces the whole map on the main thread. Readers get the live
 * concurrent map, which is empty or still holds the previous contents until the load finishes.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.internal.Util;

/**
 * 定制化职位底层color信息收集
 */
public class JobTitleManager {

    private static final String TAG = "JobTitleManager";

    private static final int RETRY_COUNT = 3;

    /**
     * A concurrent map, so lookups from any thread can run while refreshCache replaces the
     * contents on the main thread.
     */
    private Map<String, JobTitleColor> mNetWorkJobTitleMap = new ConcurrentHashMap<>();

    /**
     * Cleared when a load starts and set once that load's result has been copied in.
     */
    private volatile boolean mCacheValid;

    /**
     * Holder idiom: the instance is created on the first call, and JVM class initialization
     * guarantees a single instance even if several threads make that first call.
     */
    public static JobTitleManager getInstance() {
        return Instance.instance;
    }

    private JobTitleManager() {
    }

    private static class Instance {
        public static final JobTitleManager instance = new JobTitleManager();
    }

    /**
     * Each call starts a new load. If two loads overlap, both end in refreshCache, and the one
     * that finishes last decides the contents.
     */
    public void initJobTitle(Context context, String filePath) {
        prepareJobTitle(context, filePath);
    }

    private void prepareJobTitle(Context context, String filePath) {
        mCacheValid = false;
        loadJobTitleFromNet(filePath);
    }

    private void loadJobTitleFromNet(String filePath) {
        // retry(3) resubscribes up to three times, so the file is read and parsed at most four
        // times. If every attempt fails, the empty map is delivered, which clears any earlier
        // colors.
        loadJobTitle(filePath)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(new HashMap<String, JobTitleColor>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<String, JobTitleColor>>() {
                    @Override
                    public void accept(HashMap<String, JobTitleColor> jobTitleMap) {
                        refreshCache(jobTitleMap);
                    }
                });
    }

    /**
     * Replaces the contents in place rather than swapping the map, so references already returned
     * by getJobTitleMap see the new entries.
     */
    private void refreshCache(HashMap<String, JobTitleColor> jobTitleMap) {
        mNetWorkJobTitleMap.clear();
        mNetWorkJobTitleMap.putAll(jobTitleMap);
        mCacheValid = true;
    }

    /**
     * Returns null for an unknown id and before the first load completes.
     */
    public JobTitleColor getJobTitleColor(String id) {
        return mNetWorkJobTitleMap.get(id);
    }

    public Map<String, JobTitleColor> getJobTitleMap() {
        return mNetWorkJobTitleMap;
    }

    private Single<HashMap<String, JobTitleColor>> loadJobTitle(final String filePath) {
        return Single.create(new SingleOnSubscribe<HashMap<String, JobTitleColor>>() {
            @Override
            public void subscribe(SingleEmitter<HashMap<String, JobTitleColor>> emitter) throws Exception {
                // An exception thrown while building the map reaches the emitter as an error, and
                // that error is what triggers retry.
                emitter.onSuccess(getJobTitleMap(filePath));
            }
        });
    }

    private HashMap<String, JobTitleColor> getJobTitleMap(String filePath) {
        HashMap<String, JobTitleColor> jobTitleColorMap = new HashMap<>();
        String jobTitleBuffer = readJobTitleBuffer(filePath).toString();

        if (TextUtils.isEmpty(jobTitleBuffer)) {
            return jobTitleColorMap;
        }

        // The file is expected to hold a JSON object whose keys are job title ids and whose values
        // are objects with strokeColor and textColor. A missing color key gives null for that
        // color.
        Map<String, Map<String, String>> map = JSONHelper.fromJson(jobTitleBuffer, Map.class);
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, Map<String, String>> entry : map.entrySet()) {
                Map<String, String> jobColorMap = entry.getValue();
                JobTitleColor jobTitleColor = new JobTitleColor(
                        jobColorMap.get("strokeColor"),
                        jobColorMap.get("textColor")
                );
                jobTitleColorMap.put(entry.getKey(), jobTitleColor);
            }
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "jobTitleColorMap = " + jobTitleColorMap.toString());
        }

        return jobTitleColorMap;
    }

    /**
     * Reads the whole file in 1024-byte chunks, trimming the decoded text before it is appended.
     */
    private StringBuffer readJobTitleBuffer(String jobTitleFilePath) {
        StringBuffer jobTitleBuffer = new StringBuffer();

        // A null or empty path, a missing file or a read error all produce an empty buffer rather
        // than an exception. These cases therefore end as an empty map without any retry.
        if (!TextUtils.isEmpty(jobTitleFilePath)) {
            File jobTitleFile = new File(jobTitleFilePath);
            if (jobTitleFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(jobTitleFile);
                    byte[] buf = new byte[1024];
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        bos.write(buf, 0, len);
                    }
                    jobTitleBuffer.append(bos.toString().trim());

                } catch (Exception e) {
                    SDKLog.e(TAG, "readJobTitleBuffer", e);
                } finally {
                    Util.closeQuietly(fis);
                }
            }
        }
        return jobTitleBuffer;
    }
}
