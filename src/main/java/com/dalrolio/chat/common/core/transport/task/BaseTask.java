/*
 * Base for work items run on a DispatchQueue, each with an id and a timeout window. run either
 * starts the task or reports a timeout, going through the *Internal methods so that the timer is
 * armed on start, and cleared on timeout or error, before the subclass hook runs. startTimer
 * records an elapsed-realtime start and posts timeoutTask on the same queue, delayed by the
 * timeout; cancelTimer clears both. Subclasses supply onStartTask, onTimeout and onError, and can
 * turn timeout handling off by overriding timeoutEnable.
 */
package com.dalrolio.chat.common.core.transport.task;

import android.os.SystemClock;
import android.util.Log;

import com.dalrolio.chat.common.core.transport.internal.DispatchQueue;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTask implements Runnable {
    private final static String TAG = "BaseTask";
    public final static int ERROR_UNKNOWN = -1;
    public final static int ERROR_RETRY_MAX_COUNT = -2;
    public final static int ERROR_TASK_DESTROY = 3;
    private final static long TIME_OUT = 30 * 1000;
    private static AtomicInteger sTaskId = new AtomicInteger();
    final String taskId;
    final DispatchQueue dispatch;
    final long timeout;
    /**
     * A value of -1 means no timer is running, and timeout() only compares elapsed time once a
     * start has been recorded.
     */
    long startTime = -1;
    final Runnable timeoutTask;

    public BaseTask(DispatchQueue dispatch) {
        this(generateTaskId(), dispatch);
    }

    public BaseTask(DispatchQueue dispatch, final long timeout) {
        this(generateTaskId(), dispatch, timeout);
    }

    public BaseTask(String taskId, DispatchQueue dispatch) {
        this(taskId, dispatch, TIME_OUT);
    }

    public BaseTask(String taskId, DispatchQueue dispatch, final long timeout) {
        this.taskId = taskId;
        this.dispatch = dispatch;
        this.timeout = timeout;
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Calls onTimeout directly rather than onTimeoutInternal, so startTime stays set
                // after the timer fires.
                if (BaseTask.this.timeoutEnable()) {
                    BaseTask.this.onTimeout();
                }
            }
        };
    }

    public boolean timeoutEnable() {
        return true;
    }


    public String getTaskId() {
        return taskId;
    }

    @Override
    public void run() {
        try {
            // On a rerun, a start time older than timeout makes run report a timeout instead of
            // starting again; after cancelTimer, startTime is -1 and this check is false.
            if (timeoutEnable() && timeout()) {
                onTimeoutInternal();
            } else {
                onStartTaskInternal();
            }
        } catch (Exception e) {
            // Any exception from starting or from timeout handling becomes ERROR_UNKNOWN, with the
            // full stack trace as the message.
            onErrorInternal(ERROR_UNKNOWN, Log.getStackTraceString(e));
        }
    }

    boolean timeout() {
        return startTime > 0 && SystemClock.elapsedRealtime() - startTime > timeout;
    }

    public void startTimer() {
        startTime = SystemClock.elapsedRealtime();
        dispatch.postRunnable(timeoutTask, timeout);
    }

    public void cancelTimer() {
        startTime = -1;
        dispatch.cancelRunnable(timeoutTask);
    }

    protected void onStartTaskInternal() throws Exception {
        startTimer();
        onStartTask();
    }

    protected void onTimeoutInternal() {
        cancelTimer();
        onTimeout();
    }

    protected void onErrorInternal(int code, String err) {
        cancelTimer();
        onError(code, err);
    }

    public abstract void onStartTask() throws Exception;

    public abstract void onTimeout();

    public abstract void onError(int code, String err);

    /**
     * Every task draws from one static atomic counter, so even concurrent constructors get
     * distinct decimal ids such as "0", "1" and "2".
     */
    static String generateTaskId() {
        return sTaskId.getAndIncrement() + "";
    }
}
