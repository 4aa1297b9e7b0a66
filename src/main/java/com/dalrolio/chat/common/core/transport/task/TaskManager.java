/*
 * Registry of tasks awaiting completion, keyed by task id, together with the single dispatch queue
 * on which those tasks and their timers run. Every map change happens under pendingLock. Adding a
 * task also posts it inside the lock, so the map and the queue agree. A later task with the same
 * id replaces the earlier entry.
 */
package com.dalrolio.chat.common.core.transport.task;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.transport.Statistics;
import com.dalrolio.chat.common.core.transport.internal.DispatchQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class TaskManager {
    private final HashMap<String, BaseTask> pendingTasks = new HashMap<>();
    private final Object pendingLock = new Object();
    private final DispatchQueue dispatch = new DispatchQueue("Transport-Task-Queue");

    public DispatchQueue getDispatch() {
        return dispatch;
    }

    public void destroy() {
        // The queue is cleaned first, so no queued task or timer runs while the others are being
        // failed. Callbacks run outside the lock, with ERROR_TASK_DESTROY.
        dispatch.cleanupQueue();
        List<BaseTask> tasks;
        synchronized (pendingLock) {
            tasks = new ArrayList<>(pendingTasks.values());
            pendingTasks.clear();
        }
        for (BaseTask task : tasks) {
            if (null != task) {
                task.onError(BaseTask.ERROR_TASK_DESTROY, "task destroy");
            }
        }
    }

    public void addTask(BaseTask task) {
        synchronized (pendingLock) {
            pendingTasks.put(task.getTaskId(), task);
            dispatch.postRunnable(task);
        }
        Statistics.sTaskAddCount.incrementAndGet();
    }

    public void addTaskDelay(BaseTask task, long time) {
        synchronized (pendingLock) {
            pendingTasks.put(task.getTaskId(), task);
            dispatch.postRunnable(task, time);
        }
        Statistics.sTaskAddCount.incrementAndGet();
    }

    /**
     * Reruns every pending task at once. Each task's timer and any delayed run are cancelled
     * before it is posted again, so each task is queued only once.
     */
    public void handlerTasks() {
        synchronized (pendingLock) {
            Collection<BaseTask> tasks = pendingTasks.values();
            for (BaseTask task : tasks) {
                task.cancelTimer();
                dispatch.cancelRunnable(task);
                dispatch.postRunnable(task);
            }
        }
    }

    public BaseTask removeTask(String taskId) {
        // A null or empty id returns null without touching the map, and the removal counter counts
        // only actual removals.
        if (TextUtils.isEmpty(taskId)) return null;
        BaseTask task = null;
        synchronized (pendingLock) {
            task = pendingTasks.remove(taskId);
        }
        if (null != task) {
            Statistics.sTaskRemoveTask.incrementAndGet();
        }
        return task;
    }
}
