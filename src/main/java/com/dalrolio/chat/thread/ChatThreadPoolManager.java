package com.dalrolio.chat.thread;

import android.os.Handler;
import android.os.Looper;

import com.dalrolio.chat.log.SDKLog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Chat SDK Thread Pool Manager
 * 
 * Thread Pool Classification:
 * - initializationPool: Initialization tasks
 * - networkPool: Network requests
 * - databasePool: Database operations
 * - configPool: Configuration tasks
 * - messagePool: Message processing
 * - userSyncPool: User synchronization
 * - scheduledPool: Scheduled tasks
 * - uiPool: UI updates
 */
public class ChatThreadPoolManager {
    private static final String TAG = "ChatThreadPoolManager";

    /**
     * The handler is bound to the main Looper, so posts from any thread run on the main thread,
     * whichever thread built the manager.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // Singleton instance
    private static volatile ChatThreadPoolManager instance;

    // Thread pool instances
    private final ExecutorService initializationPool;    // Initialization tasks
    private final ExecutorService networkPool;           // Network requests
    private final ExecutorService databasePool;          // Database operations
    private final ExecutorService configPool;            // Configuration tasks
    private final ExecutorService messagePool;           // Message processing
    private final ExecutorService userSyncPool;          // User synchronization
    private final ScheduledExecutorService scheduledPool; // Scheduled tasks
    private final ExecutorService uiPool;                // UI updates

    /**
     * Bounded pools with CallerRunsPolicy add threads beyond core only once their queue is full.
     * Once max threads are also busy, they run the task on the submitting thread, which may be the
     * main thread. For the init pool, 3 tasks run, 20 wait and 3 more threads start, so the 27th
     * concurrent task runs on the caller.
     */
    private ChatThreadPoolManager() {
        // Initialization thread pool
        initializationPool = new ThreadPoolExecutor(
            3,                                    // Core threads
            6,                                    // Max threads
            60L, TimeUnit.SECONDS,               // Idle thread keep-alive time
            new LinkedBlockingQueue<>(20),       // Bounded task queue
            new ThreadFactory("ChatSDK-Init"),
            new ThreadPoolExecutor.CallerRunsPolicy()
        );

        // Network thread pool
        networkPool = new ThreadPoolExecutor(
            2,                                    // Core threads
            8,                                    // Max threads
            60L, TimeUnit.SECONDS,               // Idle thread keep-alive time
            new LinkedBlockingQueue<>(100),      // Bounded task queue
            new ThreadFactory("ChatSDK-Network"),
            new ThreadPoolExecutor.CallerRunsPolicy()
        );

        // Database thread pool: Single thread, tasks run in order
        databasePool = Executors.newSingleThreadExecutor(
            new ThreadFactory("ChatSDK-Database")
        );

        // Configuration thread pool: Single thread, tasks run in order
        configPool = Executors.newSingleThreadExecutor(
            new ThreadFactory("ChatSDK-Config")
        );

        // Message thread pool: sized from the number of CPU cores
        int messageCpuCores = Math.max(2, Runtime.getRuntime().availableProcessors() / 2);
        // For example, 8 cores give 4 core and 8 max threads. 2 or 3 cores still give 2 and 4,
        // since the core count never drops below 2.
        messagePool = new ThreadPoolExecutor(
            messageCpuCores,                     // Core threads: based on CPU cores
            messageCpuCores * 2,                 // Max threads
            30L, TimeUnit.SECONDS,               // Idle thread keep-alive time
            new LinkedBlockingQueue<>(200),      // Bounded task queue
            new ThreadFactory("ChatSDK-Message"),
            new ThreadPoolExecutor.CallerRunsPolicy()
        );

        // User synchronization thread pool: Few threads
        userSyncPool = new ThreadPoolExecutor(
            1,                                    // Core threads
            4,                                    // Max threads
            30L, TimeUnit.SECONDS,               // Idle thread keep-alive time
            new LinkedBlockingQueue<>(50),       // Task queue
            new ThreadFactory("ChatSDK-UserSync"),
            new ThreadPoolExecutor.CallerRunsPolicy()
        );

        // Scheduled task thread pool
        scheduledPool = Executors.newScheduledThreadPool(
            2,                                    // Core threads
            new ThreadFactory("ChatSDK-Scheduled")
        );

        // UI update thread pool: Small capacity
        uiPool = new ThreadPoolExecutor(
            1,                                    // Core threads
            3,                                    // Max threads
            10L, TimeUnit.SECONDS,               // Short keep-alive time
            new LinkedBlockingQueue<>(30),       // Bounded task queue
            new ThreadFactory("ChatSDK-UI"),
            new ThreadPoolExecutor.CallerRunsPolicy()
        );
    }
    
    /**
     * Get singleton instance (double-checked locking)
     */
    public static ChatThreadPoolManager getInstance() {
        // The volatile field and the second null check under the lock ensure only one manager, and
        // so one set of pools, is ever created.
        if (instance == null) {
            synchronized (ChatThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ChatThreadPoolManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Get initialization thread pool (used for initialization tasks)
     */
    public ExecutorService getInitializationPool() {
        return initializationPool;
    }
    
    /**
     * Get network thread pool (used for network requests)
     */
    public ExecutorService getNetworkPool() {
        return networkPool;
    }
    
    /**
     * Get database thread pool (used for database operations)
     */
    public ExecutorService getDatabasePool() {
        return databasePool;
    }
    
    /**
     * Get configuration thread pool (used for configuration tasks)
     */
    public ExecutorService getConfigPool() {
        return configPool;
    }
    
    /**
     * Get message thread pool (used for message processing)
     */
    public ExecutorService getMessagePool() {
        return messagePool;
    }
    
    /**
     * Get user synchronization thread pool (used for user synchronization)
     */
    public ExecutorService getUserSyncPool() {
        return userSyncPool;
    }
    
    /**
     * Get scheduled task thread pool (used for scheduled tasks)
     */
    public ScheduledExecutorService getScheduledPool() {
        return scheduledPool;
    }
    
    /**
     * Get UI update thread pool (used for UI communication)
     */
    public ExecutorService getUiPool() {
        return uiPool;
    }

    /**
     * Return current thread pool status snapshot
     */
    public JSONObject getThreadPoolSnapshot() {
        // Any exception is swallowed, so the result may hold only the pools written before the
        // failure.
        JSONObject obj = new JSONObject();
        try {
            obj.put("initializationPool", getThreadPoolStatusJson(initializationPool));
            obj.put("networkPool", getThreadPoolStatusJson(networkPool));
            obj.put("databasePool", getThreadPoolStatusJson(databasePool));
            obj.put("configPool", getThreadPoolStatusJson(configPool));
            obj.put("messagePool", getThreadPoolStatusJson(messagePool));
            obj.put("userSyncPool", getThreadPoolStatusJson(userSyncPool));
            obj.put("scheduledPool", getScheduledThreadPoolStatusJson(scheduledPool));
            obj.put("uiPool", getThreadPoolStatusJson(uiPool));
        } catch (Exception ignored) {}
        return obj;
    }
    
    /**
     * Print all thread pool status information
     */
    public void printThreadPoolStatus() {
        ChatThreadPoolManager manager = ChatThreadPoolManager.getInstance();
        SDKLog.d(TAG, " - Initialization Pool: " + getThreadPoolStatus(manager.initializationPool));
        SDKLog.d(TAG, " - Network Pool: " + getThreadPoolStatus(manager.networkPool));
        SDKLog.d(TAG, " - Database Pool: " + getThreadPoolStatus(manager.databasePool));
        SDKLog.d(TAG, " - Config Pool: " + getThreadPoolStatus(manager.configPool));
        SDKLog.d(TAG, " - Message Pool: " + getThreadPoolStatus(manager.messagePool));
        SDKLog.d(TAG, " - User Sync Pool: " + getThreadPoolStatus(manager.userSyncPool));
        SDKLog.d(TAG, " - Scheduled Pool: " + getScheduledThreadPoolStatus(manager.scheduledPool));
        SDKLog.d(TAG, " - UI Pool: " + getThreadPoolStatus(manager.uiPool));
    }
    
    /**
     * Get single thread pool status information
     */
    private String getThreadPoolStatus(ExecutorService pool) {
        // Executors.newSingleThreadExecutor returns a wrapper that is not a ThreadPoolExecutor, so
        // the database and config pools report N/A here.
        if (pool instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
            return String.format("Active=%d, PoolSize=%d, Largest=%d, Core=%d, Max=%d, TaskCount=%d, Completed=%d, Queue=%d, Shutdown=%s, Terminated=%s",
                executor.getActiveCount(), executor.getPoolSize(), executor.getLargestPoolSize(),
                executor.getCorePoolSize(), executor.getMaximumPoolSize(), 
                executor.getTaskCount(), executor.getCompletedTaskCount(),
                executor.getQueue().size(),
                executor.isShutdown(), executor.isTerminated());
        } else {
            return "N/A";
        }
    }
    
    /**
     * Get scheduled thread pool status information
     */
    private String getScheduledThreadPoolStatus(ScheduledExecutorService pool) {
        // Executors.newScheduledThreadPool returns a ThreadPoolExecutor subclass, so this yields
        // full stats rather than N/A.
        return getThreadPoolStatus(pool);
    }

    private JSONObject getThreadPoolStatusJson(ExecutorService pool) {
        JSONObject res = new JSONObject();
        try {
            if (pool instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor ex = (ThreadPoolExecutor) pool;
                res.put("available", true);
                res.put("active", ex.getActiveCount());
                res.put("poolSize", ex.getPoolSize());
                res.put("largestPoolSize", ex.getLargestPoolSize());
                res.put("corePoolSize", ex.getCorePoolSize());
                res.put("maxPoolSize", ex.getMaximumPoolSize());
                res.put("taskCount", ex.getTaskCount());
                res.put("completed", ex.getCompletedTaskCount());
                // -1 marks a missing queue, kept distinct from an empty one (0).
                res.put("queueSize", ex.getQueue() != null ? ex.getQueue().size() : -1);
                res.put("isShutdown", ex.isShutdown());
                res.put("isTerminated", ex.isTerminated());
            } else {
                // The single-thread pools land here, and their entry holds only available=false.
                res.put("available", false);
            }
        } catch (Exception ignored) {}
        return res;
    }

    private JSONObject getScheduledThreadPoolStatusJson(ScheduledExecutorService pool) {
        return getThreadPoolStatusJson(pool);
    }
    
    /**
     * Custom thread factory (add unified naming prefix)
     */
    private static class ThreadFactory implements java.util.concurrent.ThreadFactory {
        /**
         * Numbering is per factory and starts at 1, so names read "ChatSDK-Network-1",
         * "ChatSDK-Network-2" and so on.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        
        ThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }
        
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement());
            thread.setDaemon(true);  // Daemon thread, does not keep the process alive
            thread.setPriority(Thread.NORM_PRIORITY);  // Normal priority
            return thread;
        }
    }

    /**
     * Execute task on main thread after a delay
     * @param runnable Task to execute
     * @param delay Delay in milliseconds
     */
    public void runOnMainThreadDelay(Runnable runnable,long delay) {
        // This always posts, even from the main thread. The delay is in milliseconds, counted from
        // the post.
        mMainHandler.postDelayed(runnable,delay);
    }

    /**
     * Execute task on main thread
     * @param runnable Task to execute
     */
    public void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs before this returns. From other threads it is queued
        // and runs later, so callers must not rely on either ordering.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Execute task on main thread and wait for completion
     * @param runnable Task to execute
     */
    public void runOnMainThreadAndWait(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on main thread, execute directly
            runnable.run();
        } else {
            // Not on main thread, need to wait for execution
            final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);

            // Counting down in finally releases the waiting thread even if the task throws. The
            // exception still propagates on the main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        latch.countDown();
                    }
                }
            });

            // The await result is ignored. After 10 seconds this returns even if the task has not
            // run, and the task can still run later.
            try {
                // Wait for task completion, set timeout to avoid deadlock
                latch.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets callers see the interruption. This returns
                // without knowing whether the task ran.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Execute task on network thread pool when called from the main thread,
     * otherwise run it on the calling thread
     * @param runnable Task to execute
     */
    public void runOnNetThreadPool(final Runnable runnable) {
        // Only main-thread calls are offloaded. Background callers run the task inline and block
        // until it finishes. If the network pool is saturated, CallerRunsPolicy runs the task on
        // the main thread after all.
        if (isMainThread()) {
            networkPool.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Check if currently on main thread
     * @return true if on the main thread, or if the check fails
     */
    public boolean isMainThread() {
        // This starts true, so if the Looper check throws the caller is treated as on the main
        // thread, and runOnNetThreadPool then offloads.
        boolean isMainThread = true;
        try {
            isMainThread = Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
        }
        return isMainThread;
    }

    /**
     * Get message queue size on main Looper
     * Warning: Internal implementation may change with Android version
     * @return Number of messages in queue, -1 if cannot be obtained
     */
    public static int getMainLooperMessageCount() {
        try {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper == null) {
                return -1;
            }

            // Get Looper's mQueue
            Field queueField = Looper.class.getDeclaredField("mQueue");
            // Reading hidden framework fields can throw depending on the platform. Every failure
            // in this method returns -1.
            queueField.setAccessible(true);
            Object messageQueue = queueField.get(mainLooper);

            if (messageQueue == null) {
                return -1;
            }

            // Try to get MessageQueue's message count
            return getMessageQueueSize(messageQueue);

        } catch (Exception e) {
            SDKLog.e(TAG, "Failed to get main looper message count", e);
            return -1;
        }
    }

    /**
     * Get message count in MessageQueue
     */
    private static int getMessageQueueSize(Object messageQueue) {
        try {
            // Method 1: Try to read mMessages field
            try {
                // A NoSuchFieldException falls through to the toString parser. Any other
                // reflection error returns -1 from the outer catch.
                Field messagesField = messageQueue.getClass().getDeclaredField("mMessages");
                messagesField.setAccessible(true);
                Object firstMessage = messagesField.get(messageQueue);

                return countMessages(firstMessage);
            } catch (NoSuchFieldException e) {
                // Field may not exist, try other methods
            }

            // Method 2: Parse from toString() output
            String queueInfo = messageQueue.toString();
            return parseMessageCountFromString(queueInfo);

        } catch (Exception e) {
            SDKLog.e(TAG, "Failed to get message queue size", e);
            return -1;
        }
    }

    /**
     * Count messages in linked list
     */
    private static int countMessages(Object firstMessage) {
        int count = 0;
        Object message = firstMessage;
        // The cap also bounds the result, so a count of 1000 means 1000 or more.
        final int MAX_COUNT = 1000; // Prevent infinite loop

        while (message != null && count < MAX_COUNT) {
            count++;
            try {
                // Get next field
                Field nextField = message.getClass().getDeclaredField("next");
                nextField.setAccessible(true);
                message = nextField.get(message);
            } catch (Exception e) {
                SDKLog.e(TAG, "Error counting messages", e);
                break;
            }
        }

        return count;
    }

    /**
     * Parse message count from queue's string representation (fallback method)
     */
    private static int parseMessageCountFromString(String queueInfo) {
        try {
            // Takes the number inside the first pair of parentheses
            if (queueInfo.contains("(")) {
                String[] parts = queueInfo.split("\\(");
                if (parts.length > 1) {
                    String countPart = parts[1].split("\\)")[0].trim();
                    return Integer.parseInt(countPart);
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }
}
