/*
 * Downloads a URL to a fixed directory and file name through OkDownload, and reports only whether
 * the task finished. The constructor installs a process-wide OkDownload instance. Its OkHttp
 * client has 60-second connect, write and read timeouts and a user-agent interceptor, so tasks
 * built afterwards use that client. download builds a single-connection task and runs it with
 * DefaultDownloadListener. That listener logs each stage in debug builds and turns the final
 * EndCause into one call on the caller's Listener.
 */
package com.dalrolio.ecg.chat.filetransfer.interval;

import com.dalrolio.chat.http.interceptor.UserAgentInterceptor;
import com.dalrolio.chat.log.SDKLog;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import skin.support.utils.ContextUtil;

public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * Adapts OkDownload's many lifecycle callbacks to the two-method Listener. Every callback
     * except taskEnd only writes a debug log, so progress, response codes and block details never
     * reach the caller.
     */
    private class DefaultDownloadListener implements DownloadListener {
        /**
         * May be null; then the task still runs, but nobody is told how it ended.
         */
        private Listener listener;

        DefaultDownloadListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void taskStart(DownloadTask downloadTask) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "taskStart downloadTask:" + downloadTask);
            }
        }

        @Override
        public void connectTrialStart(DownloadTask downloadTask, Map<String, List<String>> requestHeaderFields) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connectTrialStart downloadTask:" + downloadTask);
            }
        }

        @Override
        public void connectTrialEnd(DownloadTask downloadTask, int responseCode, Map<String, List<String>> responseHeaderFields) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connectTrialEnd downloadTask:" + downloadTask + ", responseCode:" + responseCode);
            }
        }

        @Override
        public void downloadFromBeginning(DownloadTask downloadTask, BreakpointInfo breakpointInfo, ResumeFailedCause resumeFailedCause) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "downloadFromBeginning breakpointInfo:" + breakpointInfo + ", resumeFailedCause:" + resumeFailedCause);
            }
        }

        @Override
        public void downloadFromBreakpoint(DownloadTask downloadTask, BreakpointInfo breakpointInfo) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "downloadFromBreakpoint breakpointInfo:" + (breakpointInfo == null ? "null" : breakpointInfo));
            }
        }

        @Override
        public void connectStart(DownloadTask downloadTask, int blockIndex, Map<String, List<String>> requestHeaderFields) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connectStart downloadTask:" + downloadTask + ", blockIndex:" + blockIndex);
            }
        }

        @Override
        public void connectEnd(DownloadTask downloadTask, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connectEnd downloadTask:" + downloadTask + ", blockIndex:" + blockIndex + ", responseCode:" + responseCode);
            }
        }

        @Override
        public void fetchStart(DownloadTask downloadTask, int blockIndex, long contentLength) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "fetchStart downloadTask:" + downloadTask + ", blockIndex:" + blockIndex + ", contentLength:" + contentLength);
            }
        }

        @Override
        public void fetchProgress(DownloadTask downloadTask, int blockIndex, long increaseBytes) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "fetchProgress downloadTask:" + downloadTask + ", blockIndex:" + blockIndex + ", increaseBytes:" + increaseBytes);
            }
        }

        @Override
        public void fetchEnd(DownloadTask downloadTask, int blockIndex, long contentLength) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "fetchEnd downloadTask:" + downloadTask + ", blockIndex:" + blockIndex + ", contentLength:" + contentLength);
            }
        }

        @Override
        public void taskEnd(DownloadTask downloadTask, EndCause endCause, Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "taskEnd endCause:" + endCause + ", e:" + (e == null ? "null" : e));
            }
            // Only EndCause.COMPLETED counts as success. Any other cause, such as cancellation or
            // an error, reaches onDownloadError, and neither the cause nor the exception is passed
            // on.
            if (listener != null) {
                if (endCause == EndCause.COMPLETED) {
                    listener.onDownloadComplete();
                } else {
                    listener.onDownloadError();
                }
            }
        }
    }

    /**
     * Configuring OkDownload is a side effect of construction, so the timeouts and interceptor
     * here apply to OkDownload use across the process, not just to this object's downloads.
     */
    public DownloadManager() {
        OkDownload.setSingletonInstance(
                new OkDownload.Builder(ContextUtil.getAppContext())
                        .connectionFactory(
                                new DownloadOkHttp3Connection.Factory()
                                        .setBuilder(
                                                new OkHttpClient.Builder()
                                                        .connectTimeout(60, TimeUnit.SECONDS)
                                                        .writeTimeout(60, TimeUnit.SECONDS)
                                                        .readTimeout(60, TimeUnit.SECONDS)
                                                        .addInterceptor(
                                                                UserAgentInterceptor
                                                                        .forOptionalEClient(
                                                                                "chat")))
                        )
                        .build());
    }

    /**
     * 文件下载
     *
     * @param url       文件的下载地址
     * @param storeDir  文件的存储目录
     * @param storeName 文件的存储名称
     */
    public void download(String url, String storeDir, String storeName, Listener listener) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "download url:" + url + ", storeDir:" + storeDir + ", storeName" + storeName);
            }
            // Turns on OkDownload's own console logging on every call, whatever SDKLog's debug
            // flag says.
            Util.enableConsoleLog();
            // Keeps storeName instead of taking a name from the response headers. It downloads
            // again even when a finished file is already present, and uses one connection so the
            // file is fetched as a single block. Callbacks stay on OkDownload's threads instead of
            // the main thread, so Listener code runs off the UI thread.
            DownloadTask task = new DownloadTask.Builder(url, storeDir, storeName)
                    .setFilenameFromResponse(false)
                    .setPassIfAlreadyCompleted(false)
                    .setConnectionCount(1)
                    .setAutoCallbackToUIThread(false)
                    .build();
            // execute runs the transfer on the calling thread, so this method blocks until taskEnd
            // has fired and the Listener has been called.
            task.execute(new DefaultDownloadListener(listener));
        } catch (Exception e) {
            // Exceptions while building or starting the task are only logged; in that case the
            // Listener receives no callback.
            SDKLog.e(TAG, "download err:", e);
        }
    }

    /**
     * Outcome of one download: DefaultDownloadListener.taskEnd calls exactly one of these two
     * methods.
     */
    public interface Listener {
        void onDownloadComplete();

        void onDownloadError();
    }
}
