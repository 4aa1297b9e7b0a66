/*
 * Builds the thread pools behind the chat SDK's RxJava work: one that replaces RxJava's io
 * scheduler and three exposed as named schedulers for user data, UI data and translation. Each
 * pool names its threads with its own atomic counter. initRxTask installs the global RxJava hooks
 * and affects only Schedulers.io() calls made after it runs. getRxThreadPoolParams reports a live
 * snapshot of the four pools as JSON.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.chat.log.SDKLog;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class RxManager {

    private static final String TAG = "RxManager";

    private static final int RX_THREAD_MAX = 5000;
    //活跃时间
    private static final int RX_THREAD_ALIVE_TIME = 30;
    //核心线程数量
    private static final int RX_THREAD_CORE = 2;

    /**
     * 封装自己的线程池
     */
    private static AtomicInteger sNumber = new AtomicInteger(0);

    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor starts threads beyond the core
     * count only when the queue rejects a task, which never happens here. At most 2 threads
     * therefore run io work, and extra tasks wait in the queue. Keep-alive is in milliseconds
     * here, unlike the seconds used by the other pools.
     */
    public static final ExecutorService service = new ThreadPoolExecutor(
            RX_THREAD_CORE,
            RX_THREAD_MAX,
            RX_THREAD_ALIVE_TIME, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    // Numbers come from a counter shared by all threads of this pool, giving
                    // ChatSDK-RxIo-0, ChatSDK-RxIo-1 and so on.
                    return new Thread(r, "ChatSDK-RxIo-" + sNumber.getAndIncrement());
                }
            }
    );

    // 用来管理用户信息的线程池
    private static AtomicInteger sUserNumber = new AtomicInteger(0);
    /**
     * Core size 0 with an unbounded queue means the executor starts a single worker when none is
     * alive, so user-data tasks run one at a time. The worker exits after 30 seconds idle.
     */
    private static ThreadPoolExecutor userExecutor = new ThreadPoolExecutor(0,
            RX_THREAD_MAX,
            RX_THREAD_ALIVE_TIME, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    return new Thread(r, "ChatSDK-RxUserManager-" + sUserNumber.getAndIncrement());
                }
            }
    );


    private static final Scheduler userScheduler = Schedulers.from(userExecutor);

    // 用来管理UI相关数据的线程池
    private static AtomicInteger sUiDataNumber = new AtomicInteger(0);
    /**
     * Core 1 with an unbounded queue keeps this pool at one thread, so UI-data tasks run in
     * submission order.
     */
    private static ThreadPoolExecutor uiDataExecutor = new ThreadPoolExecutor(1,
            4,
            RX_THREAD_ALIVE_TIME, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    return new Thread(r, "ChatSDK-UiData-" + sUiDataNumber.getAndIncrement());
                }
            }
    );

    private static final Scheduler uiDataScheduler = Schedulers.from(uiDataExecutor);

    private static AtomicInteger sTranslateNumber = new AtomicInteger(0);
    /**
     * Also runs on one thread under the same queue rule; the maximum of 50 is not reached.
     */
    private static ThreadPoolExecutor translateExecutor = new ThreadPoolExecutor(1,
            50,
            RX_THREAD_ALIVE_TIME, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    return new Thread(r, "ChatSDK-Translate-" + sTranslateNumber.getAndIncrement());
                }
            }
    );

    private static final Scheduler translateScheduler = Schedulers.from(translateExecutor);

    public static Scheduler getUserManagerScheduler() {
        return userScheduler;
    }

    public static Scheduler getUiDataScheduler() {
        return uiDataScheduler;
    }

    public static Scheduler getTranslateExecutorScheduler() {
        return translateScheduler;
    }

    /**
     * Both handlers are global to RxJava in the process. Without the error handler, undeliverable
     * errors would go to the thread's uncaught-exception handler. Here they are logged in debug
     * builds and otherwise dropped.
     */
    public static void initRxTask() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "RxJavaPlugins err:", throwable);
                }
            }
        });
        //获取可用CPU核数
        int count = Runtime.getRuntime().availableProcessors();
        // 不超过最大线程数，仅用于日志输出
        count = count < RX_THREAD_MAX ? count : RX_THREAD_MAX;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "RxJavaPlugins count:" + count);
        }
        //替换RxJava线程池
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) throws Exception {
                // Called on each Schedulers.io() lookup, so each lookup gets a new Scheduler
                // wrapper around the same shared executor.
                return Schedulers.from(service);
            }
        });
    }

    /**
     * The instanceof check is needed because service is declared as ExecutorService. A failed put
     * stops filling, and the partly filled object is returned.
     */
    public static JSONObject getRxThreadPoolParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("rxIoTaskCount", toPoolJson(service instanceof ThreadPoolExecutor ? (ThreadPoolExecutor) service : null));
            params.put("rxUiDataTaskCount", toPoolJson(uiDataExecutor));
            params.put("rxtTranslateTaskCount", toPoolJson(translateExecutor));
            params.put("rxtUserTaskCount", toPoolJson(userExecutor));
        } catch (Exception ignored) {
        }

        return params;
    }

    /**
     * Null yields only available=false. All counts are approximate snapshots taken one after
     * another, not at one instant. A failure mid-way returns the fields written so far.
     */
    private static JSONObject toPoolJson(ThreadPoolExecutor executor) {
        JSONObject pool = new JSONObject();
        try {
            if (executor == null) {
                pool.put("available", false);
                return pool;
            }
            pool.put("available", true);
            pool.put("active", executor.getActiveCount());
            pool.put("poolSize", executor.getPoolSize());
            pool.put("largestPoolSize", executor.getLargestPoolSize());
            pool.put("corePoolSize", executor.getCorePoolSize());
            pool.put("maxPoolSize", executor.getMaximumPoolSize());
            pool.put("taskCount", executor.getTaskCount());
            pool.put("completed", executor.getCompletedTaskCount());
            pool.put("queueSize", executor.getQueue() == null ? -1 : executor.getQueue().size());
            pool.put("isShutdown", executor.isShutdown());
            pool.put("isTerminated", executor.isTerminated());
        } catch (Exception ignored) {
        }
        return pool;
    }
}
