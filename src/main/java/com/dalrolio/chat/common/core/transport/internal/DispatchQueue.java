/*
 * Runs posted Runnables one at a time, in post order, on a dedicated HandlerThread started in the
 * constructor.
 */
package com.dalrolio.chat.common.core.transport.internal;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 串行任务队列：一个 HandlerThread 依次执行投递的任务
 */
public class DispatchQueue {
    private final Handler handler;

    public DispatchQueue(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    /**
     * The delay is in milliseconds; a delay of 0 still queues the task behind tasks already
     * posted.
     */
    public void postRunnable(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void cancelRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void cleanupQueue() {
        // A null token removes every pending Runnable and message, but not one already running,
        // and the thread keeps running.
        handler.removeCallbacksAndMessages(null);
    }
}
