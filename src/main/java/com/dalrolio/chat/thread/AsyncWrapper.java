package com.dalrolio.chat.thread;

import com.dalrolio.chat.log.SDKLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

public class AsyncWrapper {
    private static final String TAG = "AsyncWrapper";

    // Runs the task on the given executor
    public static void runAsync(Runnable task, ExecutorService threadPool) {
        // The future is dropped, so the caller cannot wait on the task, and an exception it throws
        // is neither logged nor rethrown.
        CompletableFuture.runAsync(task, threadPool);
    }

    // Runs the task on the given executor and logs any failure
    public static void runAsyncSafe(Runnable task, ExecutorService threadPool, String taskName) {
        CompletableFuture.runAsync(task, threadPool)
                .exceptionally(throwable -> {
                    // Returning null completes the derived future normally, so a failure ends with
                    // this single log line.
                    SDKLog.e(TAG, taskName + " failed", throwable);
                    return null;
                });
    }

    // Runs the task on the calling thread and logs any exception
    private static void runTaskSafely(Runnable task, String taskName) {
        try {
            task.run();
        } catch (Exception e) {
            SDKLog.e(TAG, taskName + " failed", e);
        }
    }
}
