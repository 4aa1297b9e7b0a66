/*
 * Keeps the process-wide record of chat users: the logged-in user, an in-memory cache backed by
 * the user database, and a background fetch for users no local source knows. getUser tries the
 * current user, alliance members, the cache and the database in turn. For an unknown id it returns
 * a bare placeholder and queues the id; with batching on, queued ids collect in
 * pendingNetworkUsers until a single-thread scheduler sends them in batches of at most 100 and
 * caches the replies through insertUsers. Batching runs only after enableNetworkRequest and once
 * the history request has finished, and destroy resets the session. It also reads per-channel ids
 * and end times from the current user's extra channel list.
 */
package com.dalrolio.ecg.chat.user;

import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.core.destroyeduserlist.listener.DestroyedUserListListener;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance. Its state is shared by caller threads, the Rx threads
 * that deliver fetch results and the single-thread network scheduler, so the pending set, the
 * disposable and the request flags use monitors or atomics rather than plain fields.
 */
public class UserManager implements DestroyedUserListListener {
    /**
     * Milliseconds that must pass after the last interaction start before AppStateManager treats a
     * foreground app as idle; with an interaction starting at t=0, a foreground app counts as idle
     * only after t=3000.
     */
    private static final long USER_IDLE_THRESHOLD = 3000;
    /**
     * Only stored and read through setBanToTime and getBanToTime and reset to 0 by destroy; this
     * class never interprets the value.
     */
    private long mBanToTime;
    /**
     * Ids whose info fetch is queued or in flight. Ids are added only while the
     * AndroidGetNetUserOpt switch is on, so with it off the contains checks in getUser never stop
     * a repeat request. Entries leave when a reply or error arrives, and destroy clears them all.
     */
    private final Set<String> queryingUsers = Collections.synchronizedSet(new HashSet<>());

    /**
     * Minimum gap in milliseconds between two true answers from isMainThreadIdleFallback.
     */
    private static final long IDLE_CHECK_INTERVAL = 5000;

    private static final String TAG = "UserManager";
    private static final String USER_TAG = "getUserSize";

    /**
     * Holder idiom: the JVM builds the singleton when getInstance first touches this class, so the
     * constructor and its SwitchManager reads run once, lazily and thread-safely.
     */
    private static class Instance {
        public static final UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return Instance.instance;
    }

    // 网络请求相关字段
    private final Set<String> pendingNetworkUsers = Collections.synchronizedSet(new HashSet<>());
    /**
     * Starts false, so queued ids just accumulate until enableNetworkRequest is called; pause and
     * destroy turn it off again.
     */
    private final AtomicBoolean isNetworkRequestEnabled = new AtomicBoolean(false);
    /**
     * Keeps at most one batch in flight. It is claimed by compareAndSet in executeNetworkRequest
     * and cleared by that method's early returns, by onSuccess and onError, by
     * cancelCurrentNetworkRequest and by destroy.
     */
    private final AtomicBoolean isNetworkRequesting = new AtomicBoolean(false);
    /**
     * One thread runs the 10-second scan, the 100 ms idle check and the 1-second follow-up after a
     * batch, so those checks never overlap one another.
     */
    private ScheduledExecutorService networkRequestScheduler;
    /**
     * Subscription of the batch now in flight. It is written in onSubscribe and cleared in
     * onSuccess or onError under networkRequestDisposableLock, so pause and destroy can dispose
     * it.
     */
    private volatile Disposable currentNetworkRequestDisposable;
    private final Object networkRequestLock = new Object();
    private final Object networkRequestDisposableLock = new Object();

    // 配置常量
    private static final int BATCH_SIZE = 100;
    /**
     * In seconds: both the delay before the first scheduled scan and the gap between scans.
     */
    private static final long SCAN_INTERVAL = 10;
    /**
     * Milliseconds before the main_thread_idle check that addToPendingNetworkRequest queues for
     * calls made on the main thread.
     */
    private static final long MAIN_THREAD_IDLE_CHECK_DELAY = 100;

    // 主线程空闲状态跟踪
    private volatile long lastMainThreadIdleCheck = 0;
    private volatile boolean handlerExecuted = false;
    private volatile long handlerPostTime = 0;

    // 对象池
    private final ObjectPool<BatchRequestData> batchRequestPool;
    /**
     * The three pools exist only if the AndroidUserManagerOpt switch was on when the singleton was
     * built, and are null otherwise; each use in this class checks for null first.
     */
    private final ObjectPool<NetworkRequestResult> networkResultPool;
    private final ObjectPool<ArrayList<String>> stringListPool;

    // 对象池配置常量
    private static final int INITIAL_POOL_SIZE = 10;
    /**
     * Caps both the objects handed out and the idle objects kept by each pool; INITIAL_POOL_SIZE
     * objects are created up front.
     */
    private static final int MAX_POOL_SIZE = 50;

    /**
     * Built with this manager in the constructor, initialised by init and cleared by destroy.
     */
    private final UserRelationManager mUserRelation;

    /**
     * 批量请求数据容器
     */
    private static class BatchRequestData {
        List<String> userIds = new ArrayList<>();
        String reason = "";
        long createTime = System.currentTimeMillis();

        /**
         * Restores the state of a new instance so a pooled object looks fresh; createTime becomes
         * the time of the reset.
         */
        void reset() {
            userIds.clear();
            reason = "";
            createTime = System.currentTimeMillis();
        }

        /**
         * Keeps ids in insertion order without duplicates through a linear contains check; adding
         * a, b, a leaves [a, b].
         */
        void addUser(String userId) {
            if (!userIds.contains(userId)) {
                userIds.add(userId);
            }
        }

        void addUsers(List<String> users) {
            for (String userId : users) {
                addUser(userId);
            }
        }
    }

    /**
     * 网络请求结果容器
     */
    private static class NetworkRequestResult {
        /**
         * Holder that handleBatchNetworkResponse fills for one reply. reset drops the reply and id
         * list references, so an object sitting idle in the pool does not keep them reachable.
         */
        List<QueryUserInfoData> data;
        List<String> requestedUsers;
        boolean success;
        Throwable error;
        long processTime;

        void reset() {
            data = null;
            requestedUsers = null;
            success = false;
            error = null;
            processTime = 0;
        }
    }

    /**
     * 泛型对象池
     */
    private static class ObjectPool<T> {
        /**
         * Idle objects used as a stack: acquire takes from the end, so the most recently released
         * object is reused first.
         */
        private final List<T> available = new ArrayList<>();
        private final Set<T> inUse = new HashSet<>();
        private final ObjectFactory<T> factory;
        private final int maxSize;
        /**
         * Guards both collections, because acquire and release can run on different threads, such
         * as the caller thread and the Rx callback thread.
         */
        private final ReentrantLock lock = new ReentrantLock();

        interface ObjectFactory<T> {
            T create();
            void reset(T obj);
        }

        /**
         * Pre-fills available with initialSize objects that are not in inUse until acquired; with
         * 10 created up front and a maximum of 50, up to 50 can be out at once.
         */
        public ObjectPool(ObjectFactory<T> factory, int maxSize, int initialSize) {
            this.factory = factory;
            this.maxSize = maxSize;

            // 预创建初始对象
            for (int i = 0; i < initialSize; i++) {
                available.add(factory.create());
            }
        }

        /**
         * Returns an idle object, else a new one while fewer than maxSize are out, else null. With
         * maxSize 50 and 50 out it returns null; callers here then make a plain object, which
         * release later ignores because it never entered inUse.
         */
        public T acquire() {
            lock.lock();
            try {
                T obj;
                if (!available.isEmpty()) {
                    obj = available.remove(available.size() - 1);
                } else if (inUse.size() < maxSize) {
                    obj = factory.create();
                } else {
                    // 池已满，返回null让调用方创建新对象
                    return null;
                }
                inUse.add(obj);
                return obj;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Only objects found in inUse are reset and kept. A null, an object the pool never handed
         * out, or a second release of the same object does nothing, and at most maxSize idle
         * objects are retained.
         */
        public void release(T obj) {
            if (obj == null) return;

            lock.lock();
            try {
                if (inUse.remove(obj)) {
                    factory.reset(obj);
                    if (available.size() < maxSize) {
                        available.add(obj);
                    }
                    // 如果池已满，让对象被GC回收
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Used only by the debug status strings; taken under the lock so the count matches a
         * consistent state.
         */
        public int getAvailableCount() {
            lock.lock();
            try {
                return available.size();
            } finally {
                lock.unlock();
            }
        }

        public int getInUseCount() {
            lock.lock();
            try {
                return inUse.size();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Forgets idle and handed-out objects alike; anything acquired before clear is no longer
         * in inUse, so its later release is a no-op.
         */
        public void clear() {
            lock.lock();
            try {
                available.clear();
                inUse.clear();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Runs once, inside the Instance holder. SwitchManager must be usable by then, because the
     * final pool fields fix the batching setup for the life of the process; mUserRelation receives
     * this before the remaining fields are assigned.
     */
    private UserManager() {
        mUserRelation = new UserRelationManager(this);

        // ✨ 初始化对象池
        if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
            batchRequestPool = new ObjectPool<>(
                    new ObjectPool.ObjectFactory<BatchRequestData>() {
                        @Override
                        public BatchRequestData create() {
                            return new BatchRequestData();
                        }

                        @Override
                        public void reset(BatchRequestData obj) {
                            obj.reset();
                        }
                    },
                    MAX_POOL_SIZE,
                    INITIAL_POOL_SIZE
            );

            networkResultPool = new ObjectPool<>(
                    new ObjectPool.ObjectFactory<NetworkRequestResult>() {
                        @Override
                        public NetworkRequestResult create() {
                            return new NetworkRequestResult();
                        }

                        @Override
                        public void reset(NetworkRequestResult obj) {
                            obj.reset();
                        }
                    },
                    MAX_POOL_SIZE,
                    INITIAL_POOL_SIZE
            );

            // Each list holds one batch of ids, and its initial capacity equals BATCH_SIZE.
            stringListPool = new ObjectPool<>(
                    new ObjectPool.ObjectFactory<ArrayList<String>>() {
                        @Override
                        public ArrayList<String> create() {
                            return new ArrayList<>(100); // 预设容量提高性能
                        }

                        @Override
                        public void reset(ArrayList<String> obj) {
                            obj.clear();
                        }
                    },
                    MAX_POOL_SIZE,
                    INITIAL_POOL_SIZE
            );

            // The scheduler is created here, and again by setCurrentUser after destroy() shut it
            // down. It is null whenever the switch was off at construction.
            initNetworkRequestScheduler();
        } else {
            // 如果开关关闭，对象池为null
            batchRequestPool = null;
            networkResultPool = null;
            stringListPool = null;
        }
    }

    /**
     * 初始化网络请求调度器
     */
    private void initNetworkRequestScheduler() {
        // 使用单线程调度器
        networkRequestScheduler = Executors.newSingleThreadScheduledExecutor();

        // 每10秒扫描一次待请求的用户
        networkRequestScheduler.scheduleWithFixedDelay(() -> {
            // With a fixed delay, the gap is measured from the end of each run, so a slow check
            // pushes the next scan back; the first scan fires 10 s after creation. An exception
            // escaping this task would stop every later scan, because scheduleWithFixedDelay
            // cancels a task that throws.
            checkAndExecuteNetworkRequest("scheduled_scan");
        }, SCAN_INTERVAL, SCAN_INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * ✨ 启用网络请求功能
     */
    public void enableNetworkRequest() {
        enableNetworkRequest("manual_enable");
    }

    /**
     * ✨ 启用网络请求功能 - 带原因参数
     */
    public void enableNetworkRequest(String reason) {
        // compareAndSet lets only the call that flips the flag from false to true log and trigger;
        // repeated enables do nothing. The enable_trigger check sends a batch only when 100 or
        // more ids are already pending; a smaller backlog waits for the scan or an idle trigger.
        if (isNetworkRequestEnabled.compareAndSet(false, true)) {
            SDKLog.d(TAG, "Network request enabled, reason: " + reason);
            checkAndExecuteNetworkRequest("enable_trigger");
        }
    }

    /**
     * ✨ 暂停网络请求功能
     */
    public void pauseNetworkRequest() {
        pauseNetworkRequest("manual_pause");
    }

    /**
     * ✨ 暂停网络请求功能 - 带原因参数
     */
    public void pauseNetworkRequest(String reason) {
        // Only the call that flips the flag from true to false cancels the batch in flight.
        // Disposing it runs doOnDispose in executeNetworkRequest, which puts those ids back into
        // the pending set, so a pause loses nothing that was queued.
        if (isNetworkRequestEnabled.compareAndSet(true, false)) {
            SDKLog.d(TAG, "Network request paused, reason: " + reason);

            // 立即取消当前正在进行的网络请求
            cancelCurrentNetworkRequest(reason);

            // 打印当前状态
            logPauseState(reason);
        } else {
            SDKLog.d(TAG, "Network request already paused, reason: " + reason);
        }
    }

    /**
     * 取消当前正在进行的网络请求
     */
    private void cancelCurrentNetworkRequest(String reason) {
        // Clears isNetworkRequesting here because a disposed Single calls neither onSuccess nor
        // onError; without this the flag would stay set and block every later batch.
        synchronized (networkRequestDisposableLock) {
            if (currentNetworkRequestDisposable != null && !currentNetworkRequestDisposable.isDisposed()) {
                currentNetworkRequestDisposable.dispose();
                SDKLog.d(TAG, "Cancelled current network request due to: " + reason);
                isNetworkRequesting.set(false);
            }
        }
    }

    /**
     * 检查并执行网络请求
     */
    private void checkAndExecuteNetworkRequest(String trigger) {
        // Guards run in this order: LoginHandler's history flag, the enabled flag, then the
        // in-flight flag. A failing guard drops only this trigger; the ids stay pending for a
        // later one, such as the 10-second scan.
        if (!LoginHandler.isHistoryRequestFinished) {
            SDKLog.d(TAG, "History request not finished, skip network request");
            return;
        }
        if (!isNetworkRequestEnabled.get()) {
            SDKLog.d(TAG, "Network request disabled, skip");
            return;
        }

        if (isNetworkRequesting.get()) {
            SDKLog.d(TAG, "Network request in progress, skip");
            return;
        }

        // The decision and the draining in executeNetworkRequest both hold the set's own monitor,
        // which is also the one Collections.synchronizedSet uses, so no id can be added between
        // the size check and the removal. executeNetworkRequest re-enters this monitor, which Java
        // allows.
        synchronized (pendingNetworkUsers) {
            if (pendingNetworkUsers.isEmpty()) {
                return;
            }

            // 检查是否达到批量上限或满足空闲条件
            boolean shouldExecute = false;
            String executeReason = "";

            // With 250 pending, any trigger sends. With 40 pending, scheduled_scan always sends,
            // main_thread_idle and app_state_check send only if isGoodTimeForNetworkRequest
            // agrees, and user_added, enable_trigger and batch_complete_check send nothing.
            if (pendingNetworkUsers.size() >= BATCH_SIZE) {
                shouldExecute = true;
                executeReason = "batch_size_reached";
            } else if ("scheduled_scan".equals(trigger)) {
                shouldExecute = true;
                executeReason = "scheduled_scan";
            } else if (("main_thread_idle".equals(trigger) || "app_state_check".equals(trigger)) &&
                    isGoodTimeForNetworkRequest()) {
                shouldExecute = true;
                executeReason = "good_time_for_request";
            }

            if (shouldExecute) {
                executeNetworkRequest(executeReason);
            }
        }
    }

    /**
     * 判断是否是好的网络请求时机
     */
    private boolean isGoodTimeForNetworkRequest() {
        // 优先使用 AppStateManager 的判断
        if (AppStateManager.isGoodTimeForNetworkRequest()) {
            // A positive answer from the app state wins at once; otherwise the state of the main
            // looper's queue decides.
            return true;
        }

        // 主线程空闲检测
        try {
            // isIdle is true when the main queue has no message due now; an Exception from this
            // query falls back to the time-based check below.
            MessageQueue queue = Looper.getMainLooper().getQueue();
            return queue.isIdle();
        } catch (Exception e) {
            SDKLog.w(TAG, "Failed to check main thread idle: " + e.getMessage());
            return isMainThreadIdleFallback();
        }
    }

    /**
     * 主线程空闲检测的后备实现
     */
    private boolean isMainThreadIdleFallback() {
        // Answers true at most once per 5000 ms and records that moment: true at t=0, false at
        // t=3000, true again at t=5001. The first call is true because the field starts at 0.
        long currentTime = System.currentTimeMillis();

        // 简单的时间间隔判断
        if (currentTime - lastMainThreadIdleCheck > IDLE_CHECK_INTERVAL) {
            lastMainThreadIdleCheck = currentTime;
            return true;
        }

        return false;
    }

    /**
     * 执行网络请求
     */
    private void executeNetworkRequest(String reason) {
        // compareAndSet claims the single in-flight slot, so a concurrent second caller returns at
        // once and two batches never run together.
        if (!isNetworkRequesting.compareAndSet(false, true)) {
            return;
        }

        // ✨ 使用对象池获取列表
        ArrayList<String> usersToRequest = stringListPool != null ? stringListPool.acquire() : null;
        // acquire gives null both when the pool does not exist and when 50 lists are already out;
        // in either case a plain list is used.
        if (usersToRequest == null) {
            usersToRequest = new ArrayList<>(); // 池耗尽时创建新对象
        }

        synchronized (pendingNetworkUsers) {
            // The set can be empty if another path drained it after the check; the list is handed
            // back and the in-flight slot freed.
            if (pendingNetworkUsers.isEmpty()) {
                if (stringListPool != null) {
                    stringListPool.release(usersToRequest);
                }
                isNetworkRequesting.set(false);
                return;
            }

            // 取出最多 BATCH_SIZE 个用户进行请求
            int count = 0;
            // HashSet iteration order is unspecified, so which 100 of, say, 250 pending ids go
            // first cannot be predicted; removeAll then leaves the other 150 for later rounds.
            for (String userId : pendingNetworkUsers) {
                usersToRequest.add(userId);
                if (++count >= BATCH_SIZE) {
                    break;
                }
            }

            // 从待请求集合中移除这些用户
            pendingNetworkUsers.removeAll(usersToRequest);
        }

        // Reached only if nothing was copied, which the loop above prevents whenever the set was
        // non-empty; it frees the same resources as the check above.
        if (usersToRequest.isEmpty()) {
            if (stringListPool != null) {
                stringListPool.release(usersToRequest);
            }
            isNetworkRequesting.set(false);
            return;
        }

        SDKLog.d(TAG, "Executing batch network request for " + usersToRequest.size() +
                " users, reason: " + reason);

        // 执行网络请求
        String[] userIds = usersToRequest.toArray(new String[0]);
        // All ids of the batch go in one call, and handleBatchNetworkResponse matches the reply
        // back to them. The request is subscribed at the end of this method on the scheduler
        // chosen by the thread switch.
        Single<List<QueryUserInfoData>> userInfoSingle = ChatApiManager.getInstance().getChatOp().getUserInfo(userIds);

        // The observer owns this list from here on. It goes back to the pool in onSuccess,
        // onError or on dispose. A list created because the pool was exhausted is not in the
        // pool's inUse set, so release() ignores it.
        final ArrayList<String> finalUsersToRequest = usersToRequest;

        // A disposed request delivers no callback, so its ids go back to the pending set here.
        userInfoSingle = userInfoSingle.doOnDispose(() -> {
            // Runs when pause or destroy disposes the batch. destroy clears the pending set after
            // pausing, so ids re-added here during destroy are dropped there.
            synchronized (pendingNetworkUsers) {
                pendingNetworkUsers.addAll(finalUsersToRequest);
            }
            if (stringListPool != null) {
                stringListPool.release(finalUsersToRequest);
            }
        });

        // This observer is the only place a completed batch frees the in-flight slot and the list;
        // a disposed batch takes the doOnDispose path instead.
        SingleObserver<List<QueryUserInfoData>> observer = new SingleObserver<List<QueryUserInfoData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                synchronized (networkRequestDisposableLock) {
                    // Stored so cancelCurrentNetworkRequest and destroy can reach and dispose this
                    // batch.
                    currentNetworkRequestDisposable = d;
                }
            }

            @Override
            public void onSuccess(final List<QueryUserInfoData> data) {
                synchronized (networkRequestDisposableLock) {
                    // Cleared first, so a pause that arrives while the reply is being handled
                    // finds no live request to dispose and does not requeue ids already answered.
                    currentNetworkRequestDisposable = null;
                }

                // ✨ 使用对象池处理结果
                handleBatchNetworkResponse(data, finalUsersToRequest);

                // ✨ 释放列表到对象池
                if (stringListPool != null) {
                    stringListPool.release(finalUsersToRequest);
                }

                // The slot is freed only after the reply has been cached, so the follow-up check
                // cannot start a new batch before then.
                isNetworkRequesting.set(false);

                // 如果还有待处理的用户，继续下一轮请求
                if (!pendingNetworkUsers.isEmpty() && isNetworkRequestEnabled.get()) {
                    // The follow-up runs after 1 s, but batch_complete_check sends only at 100 or
                    // more pending. With 150 left, 100 go in that follow-up and the last 50 wait
                    // for the next scan or an idle trigger.
                    networkRequestScheduler.schedule(() -> {
                        checkAndExecuteNetworkRequest("batch_complete_check");
                    }, 1, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onError(Throwable e) {
                synchronized (networkRequestDisposableLock) {
                    currentNetworkRequestDisposable = null;
                }

                SDKLog.e(TAG, "Batch getUserInfo error: ", e);

                // 网络请求失败，检查是否应该重新加入待请求队列
                if (isNetworkRequestEnabled.get()) {
                    // 如果功能仍然启用，将用户重新加入待请求队列
                    synchronized (pendingNetworkUsers) {
                        // Failed ids go back to pending for a later trigger. They stay in
                        // queryingUsers, so getUser keeps returning placeholders for them without
                        // queuing them again.
                        pendingNetworkUsers.addAll(finalUsersToRequest);
                    }
                } else {
                    // 如果功能已禁用，清理 queryingUsers 中的用户状态
                    if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                        // While requests are paused the ids are not requeued; removing them from
                        // queryingUsers lets a later getUser queue them afresh.
                        for (String userId : finalUsersToRequest) {
                            queryingUsers.remove(userId);
                        }
                    }
                }

                // ✨ 释放列表到对象池
                if (stringListPool != null) {
                    stringListPool.release(finalUsersToRequest);
                }

                isNetworkRequesting.set(false);
            }
        };

        // The switch picks the SDK's user-manager scheduler or Schedulers.io for the subscription;
        // single-user fetches and database inserts make the same choice.
        if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
            userInfoSingle.subscribeOn(RxManager.getUserManagerScheduler()).subscribe(observer);
        } else {
            userInfoSingle.subscribeOn(Schedulers.io()).subscribe(observer);
        }
    }

    /**
     * ✨ 批量请求响应处理
     */
    private void handleBatchNetworkResponse(List<QueryUserInfoData> data, List<String> requestedUsers) {
        // Returns at once when the result pool was never created; in that case the reply is not
        // cached and queryingUsers is left as it was.
        if (networkResultPool == null) {
            return;
        }

        // ✨ 使用对象池获取结果对象
        NetworkRequestResult result = networkResultPool.acquire();
        if (result == null) {
            result = new NetworkRequestResult(); // 池耗尽时创建新对象
        }

        try {
            // 设置基本信息
            result.data = data;
            result.requestedUsers = requestedUsers;
            // Success means a non-null, non-empty list. An empty reply takes the else branch,
            // which only unmarks the requested ids.
            result.success = (data != null && !data.isEmpty());
            result.processTime = System.currentTimeMillis();

            if (result.success) {
                final List<UserInfo> finalUsers = new ArrayList<>();
                Set<String> returnedUserIds = new HashSet<>();

                // Entries without a UserInfo are skipped. If a, b and c were requested and only a
                // and c came back, a and c are cached and unmarked here, and b is unmarked by the
                // loop below (both only with the AndroidGetNetUserOpt switch on), so every
                // requested id ends up unmarked.
                for (QueryUserInfoData eckUserInfoData : data) {
                    if (eckUserInfoData != null && eckUserInfoData.getUserInfo() != null) {
                        UserInfo userInfo = eckUserInfoData.getUserInfo();
                        finalUsers.add(userInfo);
                        returnedUserIds.add(userInfo.getUserId());

                        if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                            queryingUsers.remove(userInfo.getUserId());
                        }
                    }
                }

                if (!finalUsers.isEmpty()) {
                    insertUsers(finalUsers);
                    SDKLog.d(TAG, "Batch update: received " + finalUsers.size() + " users");
                }

                if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                    for (String userId : requestedUsers) {
                        if (!returnedUserIds.contains(userId)) {
                            queryingUsers.remove(userId);
                        }
                    }
                }
            } else {
                if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                    for (String userId : requestedUsers) {
                        queryingUsers.remove(userId);
                    }
                }
            }
        } finally {
            // ✨ 归还对象到池中以便重用
            networkResultPool.release(result);
        }
    }

    /**
     * 将用户添加到待网络请求队列
     */
    private void addToPendingNetworkRequest(String userId) {
        // Adding an id that is already pending leaves the set unchanged; the logged total includes
        // the new id.
        synchronized (pendingNetworkUsers) {
            pendingNetworkUsers.add(userId);
            SDKLog.d(TAG, "Added user to pending network request: " + userId +
                    ", total pending: " + pendingNetworkUsers.size());
        }
        // Sends at once only if this addition brings the set to 100 or more.
        checkAndExecuteNetworkRequest("user_added");

        // 检查是否需要立即处理
        if (Looper.myLooper() == Looper.getMainLooper()
                && networkRequestScheduler != null && !networkRequestScheduler.isShutdown()) {
            // Only calls made on the main thread queue this check, which runs 100 ms later on the
            // scheduler thread. It sends a smaller batch only if isGoodTimeForNetworkRequest
            // agrees at that moment; otherwise the ids wait for the scan.
            networkRequestScheduler.schedule(() -> {
                checkAndExecuteNetworkRequest("main_thread_idle");
            }, MAIN_THREAD_IDLE_CHECK_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 打印暂停状态信息
     */
    private void logPauseState(String reason) {
        // Built only when debug logging is on. Each pool shows available/in use, or -1/-1 when the
        // pool was never created.
        if (SDKLog.isDebugLoggable()) {
            synchronized (pendingNetworkUsers) {
                StringBuilder stateLog = new StringBuilder();
                stateLog.append("Network request paused state:\n");
                stateLog.append("Reason: ").append(reason).append("\n");
                stateLog.append("Pending users count: ").append(pendingNetworkUsers.size()).append("\n");
                stateLog.append("Querying users count: ").append(queryingUsers.size()).append("\n");

                // ✨ 对象池状态日志
                stateLog.append("Object pool status - BatchRequest: ")
                        .append(batchRequestPool != null ? batchRequestPool.getAvailableCount() : -1).append("/")
                        .append(batchRequestPool != null ? batchRequestPool.getInUseCount() : -1).append("\n");
                stateLog.append("Object pool status - NetworkResult: ")
                        .append(networkResultPool != null ? networkResultPool.getAvailableCount() : -1).append("/")
                        .append(networkResultPool != null ? networkResultPool.getInUseCount() : -1).append("\n");
                stateLog.append("Object pool status - StringList: ")
                        .append(stringListPool != null ? stringListPool.getAvailableCount() : -1).append("/")
                        .append(stringListPool != null ? stringListPool.getInUseCount() : -1).append("\n");

                SDKLog.d(TAG, stateLog.toString());
            }
        }
    }

    /**
     * 网络请求功能是否已启用
     */
    public boolean isNetworkRequestEnabled() {
        return isNetworkRequestEnabled.get();
    }

    public boolean isNetworkRequestInProgress() {
        return isNetworkRequesting.get();
    }

    /**
     * Read under the set's monitor, like the compound operations on it elsewhere.
     */
    public int getPendingNetworkUsersCount() {
        synchronized (pendingNetworkUsers) {
            return pendingNetworkUsers.size();
        }
    }

    /**
     * ✨ 获取网络请求状态信息，包含对象池状态（用于调试）
     */
    public String getNetworkRequestStatus() {
        // The pairs after B, N and S are available/in-use counts for the batch, result and
        // string-list pools, with -1 for a pool that does not exist.
        synchronized (pendingNetworkUsers) {
            return String.format("Enabled: %s, InProgress: %s, Pending: %d, Querying: %d, " +
                            "Pools: B%d/%d N%d/%d S%d/%d",
                    isNetworkRequestEnabled.get(),
                    isNetworkRequesting.get(),
                    pendingNetworkUsers.size(),
                    queryingUsers.size(),
                    batchRequestPool != null ? batchRequestPool.getAvailableCount() : -1,
                    batchRequestPool != null ? batchRequestPool.getInUseCount() : -1,
                    networkResultPool != null ? networkResultPool.getAvailableCount() : -1,
                    networkResultPool != null ? networkResultPool.getInUseCount() : -1,
                    stringListPool != null ? stringListPool.getAvailableCount() : -1,
                    stringListPool != null ? stringListPool.getInUseCount() : -1);
        }
    }

    /**
     * init
     */
    public void init() {
        // Only initialises the relation manager; network batching still needs
        // enableNetworkRequest.
        mUserRelation.initUserRelation();
    }

    /**
     * 获得当前用户userId
     */
    public String getCurrentUserId() {
        // null when no current user is set, for example after destroy.
        UserInfo userInfo = getCurrentUser();
        return userInfo != null ? userInfo.getUserId() : null;
    }

    /**
     * 获得当前用户服务器id
     */
    public int getCurrentUserServerId() {
        UserInfo userInfo = getCurrentUser();
        // -1 stands for no current user.
        return userInfo != null ? userInfo.getServerId() : -1;
    }

    /**
     * 获得kvk赛季赛区id
     */
    public String getKvkId() {
        // Returns an empty string, not null, when the KVK switch is off, no user is set, or the
        // season chat id is empty.
        if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
            UserInfo userInfo = getCurrentUser();
            // 添加 null 检查
            if (userInfo != null && userInfo.getExtra() != null &&
                    !TextUtils.isEmpty(userInfo.getExtra().getSeasonChatId())) {
                return userInfo.getExtra().getSeasonChatId();
            }
        }
        return "";
    }


    /**
     * 判断群组里是否能编辑群置顶消息
     */
    public boolean isTopMsgEnable(String channelType, String channelId) {
        // True if it is a single chat.
        boolean isGroupManager = false;
        // True if it is the group and the current user is the group's owner.
        boolean isGroupOwner = false;
        // True if the topMsgEnable field returned by the server allows top messages for this channel type.
        boolean topMsgEnable = false;
        // True if the current user is one of the channel's managers.
        boolean isGroupInfoPermissionEnable = false;

        // The channel type picks one of three sources: a group checks ownership, a single chat
        // always allows, and any other type asks the current user's extra for a per-type flag.
        if (ChannelType.GROUP.toString().equals(channelType)) {
            isGroupOwner = GroupHelper.isGroupOwner(channelId);
        } else if (ChannelType.SINGLE.toString().equals(channelType)) {
            isGroupManager = true;
        } else {
            UserInfo user = getCurrentUser();
            if (user != null && user.getExtra() != null) {
                topMsgEnable = user.getExtra().isTopMsgEnable(channelType);
            }
        }

        // Channel managers are allowed when the group info permission switch is on.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            // Integer.valueOf needs channelType to be a decimal number here; a non-numeric string
            // makes this method throw NumberFormatException when the permission switch is on.
            ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(Integer.valueOf(channelType), channelId);
            if (channelInfo != null && channelInfo.getManagers() != null
                    && channelInfo.getManagers().size() > 0) {
                // Manager membership can only add permission on top of the branch above, never
                // take it away.
                isGroupInfoPermissionEnable = channelInfo.getManagers().contains(UserManager.getInstance().getCurrentUserId());
            }
        }

        return isGroupOwner || isGroupManager || topMsgEnable
                || isGroupInfoPermissionEnable;
    }

    public String getCorpsChatId() {
        return getCorpsChatId(getCurrentUser()); // 使用共享实现
    }

    public boolean isShowCamp() {
        // Each isShow method needs a non-empty chat id and a channel not yet ended for the current
        // user. A disabled feature switch yields an empty id, so the method returns false.
        return !TextUtils.isEmpty(getInstance().getCampChatId()) && !getInstance().isCampEnd();
    }

    public boolean isShowCorps() {
        return !TextUtils.isEmpty(getInstance().getCorpsChatId()) && !getInstance().isCorpsEnd();
    }

    public boolean isShowTvt() {
        return !TextUtils.isEmpty(getInstance().getTvtChatId()) && !getInstance().isTvtEnd();
    }

    public boolean isShowDtc() {
        return !TextUtils.isEmpty(getInstance().getDtcChatId()) && !getInstance().isDtcEnd();
    }

    public boolean isShowQw() {
        return !TextUtils.isEmpty(getInstance().getQwChatId()) && !getInstance().isQwEnd();
    }


    public boolean isShowTvtCr() {
        return !TextUtils.isEmpty(getInstance().getTvtCreateRoomChatId()) && !getInstance().isTvtCrEnd();
    }


    public boolean isShowMigrateServerRoom() {
        return !TextUtils.isEmpty(getInstance().getMigrateServerRoomChatId()) && !getInstance().isMigrateServerRoomEnd();
    }

    public boolean isShowPlunder() {
        return !TextUtils.isEmpty(getInstance().getPlunderLandChatId()) && !getInstance().isPlunderEnd();
    }


    public String getTvtChatId() {
        return getTvtChatId(getCurrentUser()); // 使用共享实现
    }

    public String getDtcChatId() {
        return getDtcChatId(getCurrentUser()); // 使用共享实现
    }

    public String getQwChatId() {
        return getQwChatId(getCurrentUser()); // 使用共享实现
    }

    public String getTvtCreateRoomChatId() {
        return getTvtCreateRoomChatId(getCurrentUser());
    }

    public String getMigrateServerRoomChatId() {
        return getMigrateServerRoomChatId(getCurrentUser());
    }

    /**
     * Converts the extra's channel map to a JSONObject and passes it through
     * ECKMapJsonUtil.mapForJsonObject, then looks for the entry keyed by channelType.toString()
     * whose value is a map with a channelId. The result is that channelId, or an empty string when
     * the entry, the id or the parse is missing; a null channelId becomes "null" through
     * String.valueOf and is rejected.
     */
    public String resolveChannelIdFromChannelList(UserInfo userInfo, ChannelType channelType) {
        if (userInfo == null || channelType == null) return "";
        if (userInfo.getExtra() == null || userInfo.getExtra().getChannelList() == null) return "";

        HashMap<String, Object> channelList = userInfo.getExtra().getChannelList();
        try {
            Map<String, Object> channelMap = ECKMapJsonUtil.mapForJsonObject(new JSONObject(channelList));
            if (channelMap == null) return "";

            for (Map.Entry<String, Object> entry : channelMap.entrySet()) {
                if (entry == null || TextUtils.isEmpty(entry.getKey())) continue;
                if (!channelType.toString().equals(entry.getKey())) continue;

                HashMap<String, Object> item = null;
                try {
                    // A value that is not a HashMap makes the cast throw; the exception is
                    // swallowed and the loop moves on.
                    item = (HashMap<String, Object>) entry.getValue();
                } catch (Exception e) {
                    // ignore
                }
                if (item != null && item.containsKey("channelId")) {
                    String channelId = String.valueOf(item.get("channelId"));
                    if (!TextUtils.isEmpty(channelId) && !"null".equals(channelId)) {
                        return channelId;
                    }
                }
            }
        } catch (JSONException e) {
            SDKLog.e(TAG, "resolveChannelIdFromChannelList err:", e);
        } catch (Exception e) {
            SDKLog.e(TAG, "resolveChannelIdFromChannelList err:", e);
        }

        return "";
    }

    /**
     * Each type checked here returns an empty string while its feature switch is off; types not
     * listed are resolved without a switch check.
     */
    public String getSpecialChatId(UserInfo userInfo, ChannelType channelType) {
        if (channelType == ChannelType.BATTLEFIELD_CORPS && !SwitchManager.get().isTwdBattlefieldCorpsenable()) {
            return "";
        }
        if (channelType == ChannelType.BATTLEFIELD_TVT && !SwitchManager.get().isTwdBattlefieldTvtenable()) {
            return "";
        }
        if (channelType == ChannelType.BATTLEFIELD_DTC && !SwitchManager.get().isTwdBattlefieldDtcEnable()) {
            return "";
        }
        if (channelType == ChannelType.BATTLEFIELD_QW && !SwitchManager.get().isTwdBattlefieldQwEnable()) {
            return "";
        }
        if (channelType == ChannelType.BATTLEFIELD_CAMP && !SwitchManager.get().isTwdBattlefieldCampenable()) {
            return "";
        }
        if (channelType == ChannelType.PLUNDER_LAND && !SwitchManager.get().isPlunderLandEnable()) {
            return "";
        }
        if (channelType == ChannelType.TvTCreateRoom && !SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()) {
            return "";
        }
        if (channelType == ChannelType.MigrateServer && !SwitchManager.get().isTwdMigrateServerRoomEnable()) {
            return "";
        }
        return resolveChannelIdFromChannelList(userInfo, channelType);
    }

    /**
     * These wrappers only fix the channel type. They take the user as a parameter so callers can
     * ask about a user other than the current one.
     */
    public String getCorpsChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_CORPS);
    }

    public String getTvtChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_TVT);
    }

    public String getDtcChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_DTC);
    }

    public String getQwChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_QW);
    }

    public String getTvtCreateRoomChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.TvTCreateRoom);
    }

    public String getMigrateServerRoomChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.MigrateServer);
    }

    /**
     * Each is...End method checks the current user's channel of one type; see isSpecialChannelEnd
     * for the rules.
     */
    public boolean isCorpsEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_CORPS, getCurrentUser()); // 使用共享实现
    }

    public boolean isCampEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_CAMP, getCurrentUser());
    }

    public boolean isTvtEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_TVT, getCurrentUser());
    }


    public boolean isDtcEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_DTC, getCurrentUser());
    }

    public boolean isQwEnd() {
        return isSpecialChannelEnd(ChannelType.BATTLEFIELD_QW, getCurrentUser());
    }

    public boolean isTvtCrEnd() {
        return isSpecialChannelEnd(ChannelType.TvTCreateRoom, getCurrentUser());
    }

    public boolean isMigrateServerRoomEnd() {
        return isSpecialChannelEnd(ChannelType.MigrateServer, getCurrentUser());
    }

    public boolean isPlunderEnd() {
        return isSpecialChannelEnd(ChannelType.PLUNDER_LAND, getCurrentUser());
    }

    /**
     * 判断特殊频道战斗结束
     *
     * @param channelType ChannelType
     * @return 是否结束
     */
    public boolean isSpecialChannelEnd(ChannelType channelType, UserInfo userInfo) {
        // A disabled feature counts as not ended and returns false. MigrateServer has no switch
        // check in this method, unlike in getSpecialChatId.
        if (channelType == ChannelType.BATTLEFIELD_CORPS && !SwitchManager.get().isTwdBattlefieldCorpsenable()) {
            return false;
        }
        if (channelType == ChannelType.BATTLEFIELD_TVT && !SwitchManager.get().isTwdBattlefieldTvtenable()) {
            return false;
        }
        if (channelType == ChannelType.BATTLEFIELD_DTC && !SwitchManager.get().isTwdBattlefieldDtcEnable()) {
            return false;
        }
        if (channelType == ChannelType.BATTLEFIELD_QW && !SwitchManager.get().isTwdBattlefieldQwEnable()) {
            return false;
        }
        if (channelType == ChannelType.TvTCreateRoom && !SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()) {
            return false;
        }
        if (channelType == ChannelType.BATTLEFIELD_CAMP && !SwitchManager.get().isTwdBattlefieldCampenable()) {
            return false;
        }

        if (channelType == ChannelType.PLUNDER_LAND && !SwitchManager.get().isPlunderLandEnable()) {
            return false;
        }

        // Finds the entry keyed by channelType.toString() and compares its endTime, a decimal
        // string, with getCurrentGameServerTimeMS, so both must be in milliseconds. An endTime of
        // "1000" against a server time of 1500 returns true, and equal values return false. A
        // missing or empty endTime, a value that will not parse, a value that is not a map, or no
        // matching key all return false.
        if (userInfo != null) {
            if (userInfo.getExtra() != null && userInfo.getExtra().getChannelList() != null) {
                HashMap<String, Object> channelList = userInfo.getExtra().getChannelList();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e("UserManager", "getTvtChatId channelList = " + channelList);
                }
                try {
                    Map<String, Object> json = ECKMapJsonUtil.mapForJsonObject(new JSONObject(channelList));
                    if (json != null) {
                        for (Map.Entry<String, Object> next : json.entrySet()) {
                            if (next != null) {
                                String key = next.getKey();
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.e("UserManager", "key = " + next.getKey() + ", value = " + next.getValue());
                                }
                                if (channelType.toString().equals(key)) {
                                    @SuppressWarnings("unchecked")
                                    HashMap<String, Object> value = null;
                                    try {
                                        value = (HashMap<String, Object>) next.getValue();
                                    } catch (Exception e) {
                                    }
                                    if (value != null && value.containsKey("endTime")) {
                                        String endTime = (String) value.get("endTime");
                                        if (!TextUtils.isEmpty(endTime)) {
                                            // Read only when an endTime is present, so the clock
                                            // is queried once per call at most.
                                            long ct = TimeManager.getInstance().getCurrentGameServerTimeMS();
                                            try {
                                                return Long.valueOf(endTime) < ct;
                                            } catch (Exception e) {
                                                return false;
                                            }
                                        }
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public String getCampChatId() {
        return getCampChatId(getCurrentUser()); // 使用共享实现
    }

    public String getPlunderLandChatId() {
        return getPlunderLandChatId(getCurrentUser()); // 使用共享实现
    }

    public String getPlunderLandChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.PLUNDER_LAND);
    }

    public String getCampChatId(UserInfo userInfo) {
        return getSpecialChatId(userInfo, ChannelType.BATTLEFIELD_CAMP);
    }

    /**
     * Returns an empty string instead of null when no user is set; the user's own alliance id may
     * still be null.
     */
    public String getCurrentUserAllianceId() {
        UserInfo userInfo = getCurrentUser();
        return userInfo != null ? userInfo.getAllianceId() : "";
    }

    /**
     * volatile, so readers on Rx and scheduler threads see the latest user without locking; every
     * current-user helper in this class reads through getCurrentUser.
     */
    private volatile UserInfo mCurrentUser;

    /**
     * 获得当前用户
     */
    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * 设置当前用户
     */
    public void setCurrentUser(UserInfo userInfo) {
        // Only the reference is replaced; the user is not put into mUserCache or the database
        // here.
        mCurrentUser = userInfo;
        // A new session after destroy(), which shut the scheduler down, gets a new one.
        if (networkRequestScheduler != null && networkRequestScheduler.isShutdown()) {
            initNetworkRequestScheduler();
        }
    }

    /**
     * 判断是否为当前用户
     */
    public boolean isCurrentUser(String userId) {
        // An id that fails UserUtil.check and a missing current user both give false.
        if (!UserUtil.check(userId)) return false;
        String currentUserId = getCurrentUserId();
        if (null == currentUserId) {
            return false;
        }
        return currentUserId.equals(userId);
    }

    /**
     * 判断是否已经有用户
     */
    public boolean hasUser(String userId) {
        // Checks memory only: the current user, alliance members, then the cache. A user stored in
        // the database but not yet loaded into the cache gives false, and nothing is fetched.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        if (isCurrentUser(userId)) {
            return true;
        }

        UserInfo userInfo = AllianceManager.getInstance().getAllianceMember(userId);
        if (userInfo != null) {
            return true;
        }

        if (mUserCache.containsKey(userId)) {
            return true;
        }

        return false;
    }

    /**
     * get userInfo
     */
    public UserInfo getUser(String userId) {
        // Defaults to including alliance members in the lookup.
        return getUser(userId, true);
    }

    /**
     * get userInfo
     */
    public UserInfo getUser(final String _userId, boolean isGetAlliance) {
        // Lookup order is current user, alliance member, cache, database, then a network fetch.
        // Only ids that fail UserUtil.check give null. An unknown user gets a placeholder holding
        // just the id, and the real data reaches the cache later through insertUsers, so callers
        // have to call again to see it.
        if (!UserUtil.check(_userId)) {
            return null;
        }
        // 判断是否是自己
        if (isCurrentUser(_userId)) {
            return getCurrentUser();
        }

        UserInfo user = null;

        UserInfo allianceMember = null;
        if (isGetAlliance) {
            allianceMember = AllianceManager.getInstance().getAllianceMember(_userId);

            // Alliance members without a user name are ignored, and the lookup falls through to
            // the cache.
            if (allianceMember != null && !TextUtils.isEmpty(allianceMember.getUserName())) {
                FixUserInfoExtraInfoBugHelper.fixUserExtraInfoBug(allianceMember, _userId, mUserCache);

                // The destroyed mark is applied to the returned object each time it is returned,
                // whatever state it was stored in.
                if (SwitchManager.get().isUserDestroyEnable() &&
                        DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(_userId)) {
                    allianceMember.setDestroyed(1);
                }

                // With the user-name switch off, the first source found wins. With it on, both the
                // alliance and the cache candidates are collected and compared further down.
                if (!SwitchManager.get().isUserNameBugFixDisable()) {
                    return allianceMember;
                }
            } else {
                allianceMember = null;
            }
        }

        if (mUserCache.containsKey(_userId)) {
            user = mUserCache.get(_userId);
            if (SwitchManager.get().isUserDestroyEnable() &&
                    DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(_userId)) {
                user.setDestroyed(1);
            }

            if (!SwitchManager.get().isUserNameBugFixDisable()) {
                return user;
            }
        }

        if (SwitchManager.get().isUserNameBugFixDisable()) {
            if (allianceMember != null && user != null) {
                // The newer lastUpdateTime wins and a tie returns the cached user; alliance at 200
                // against cache at 150 returns the alliance member.
                if (allianceMember.getLastUpdateTime() > user.getLastUpdateTime()) {
                    return allianceMember;
                } else {
                    return user;
                }
            } else if (null != allianceMember || null != user) {
                if (null == allianceMember) {
                    return user;
                } else {
                    return allianceMember;
                }
            }
        }

        // AndroidSysUserInfoOpt decides where the system-user check runs: before the database when
        // on, after a database miss when off. Either way, with the system-user request switch on,
        // a configured system id gets an uncached placeholder and no network request.
        if (SwitchManager.get().isAndroidSysUserInfoOptEnable()) {
            if (SwitchManager.get().isFixSystemUserRequestEnable()) {
                boolean isSystemUser = isSystemUser(_userId);
                if (isSystemUser) {
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "系统用户");
                    return new UserInfo(_userId);
                }
            }
        }

        // A database hit is cached, so the next call for this id stops at the cache.
        user = ECKDBManager.getInstance().getUserDB().queryUser(_userId);

        if (user != null) {
            if (SwitchManager.get().isUserDestroyEnable() &&
                    DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(_userId)) {
                user.setDestroyed(1);
            }
            if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "getUser from db:" + mUserCache.size());
            mUserCache.put(_userId, user);
            return user;
        }

        if (!SwitchManager.get().isAndroidSysUserInfoOptEnable()) {
            if (SwitchManager.get().isFixSystemUserRequestEnable()) {
                boolean isSystemUser = isSystemUser(_userId);
                if (isSystemUser) {
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "系统用户");
                    return new UserInfo(_userId);
                }
            }
        }

        // AndroidUserManagerOpt chooses between batching through the pending set and one direct
        // request per id. With AndroidGetNetUserOpt on, queryingUsers stops an id from being
        // queued or requested twice while a fetch is outstanding.
        if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
            // 加入待网络请求队列，批量请求
            if (!queryingUsers.contains(_userId)) {
                if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                    queryingUsers.add(_userId);
                }
                addToPendingNetworkRequest(_userId);
            } else {
                Log.d("UserManager", "已经在请求" + _userId + "的用户信息，请稍候重试。。。。");
            }
        } else {
            // 单个用户直接请求
            if (!queryingUsers.contains(_userId)) {
                if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                    queryingUsers.add(_userId);
                }
                // Single-id request. No Disposable is kept on this path, so pause and destroy
                // cannot cancel it.
                Single<List<QueryUserInfoData>> userInfoSingle = ChatApiManager.getInstance().getChatOp().getUserInfo(_userId);
                SingleObserver<List<QueryUserInfoData>> observer = new SingleObserver<List<QueryUserInfoData>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // no disposable
                    }

                    @Override
                    public void onSuccess(final List<QueryUserInfoData> data) {
                        if (data != null && !data.isEmpty()) {
                            // Only the first entry of the reply is used.
                            QueryUserInfoData eckUserInfoData = data.get(0);
                            UserInfo userInfo = eckUserInfoData.getUserInfo();
                            if (userInfo != null) {
                                if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "updateUserName queryUserInfo: " + userInfo.toString());
                                insertUsers(Collections.singletonList(userInfo));
                            }
                            if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                                if (userInfo != null && queryingUsers.contains(userInfo.getUserId())) {
                                    queryingUsers.remove(userInfo.getUserId());
                                }
                            }
                        }
                        // The requested id is unmarked even when the reply was empty or carried a
                        // different id, so a lookup that found nothing can be retried on the next
                        // getUser.
                        if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                            queryingUsers.remove(_userId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable()) SDKLog.e(TAG, "getUserInfo result err: ", e);
                        if (SwitchManager.get().isAndroidGetNetUserOptEnable()) {
                            if (queryingUsers.contains(_userId)) {
                                queryingUsers.remove(_userId);
                            }
                        }
                    }
                };
                if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
                    userInfoSingle.subscribeOn(RxManager.getUserManagerScheduler()).subscribe(observer);
                } else {
                    userInfoSingle.subscribeOn(Schedulers.io()).subscribe(observer);
                }
            } else {
                Log.d("UserManager", "已经在请求" + _userId + "的用户信息，请稍候重试。。。。");
            }
        }

        // The placeholder is created on each call and never cached, so repeated calls return
        // different objects until the fetch fills the cache.
        UserInfo temUser = createTemUser(_userId);
        if (SwitchManager.get().isUserDestroyEnable() &&
                DestroyedUserManager.getInstance().getAllDestroyedUserListCache().contains(_userId)) {
            temUser.setDestroyed(1);
        }
        return temUser;
    }

    /**
     * 根据SDK传入的用户类更新或插入数据库
     */
    public void updateOrInsertUserInfo(UserInfo thatUser) {
        // Merges an incoming user into the stored one. For anyone other than the current user,
        // getUser(id, false) skips alliance members and may queue a fetch and return a
        // placeholder; the merge goes into whatever object it returns, and that object is then put
        // into the cache.
        if (thatUser != null) {
            String thatUserId = thatUser.getUserId();
            if (!TextUtils.isEmpty(thatUserId)) {
                if (isCurrentUser(thatUserId)) {
                    if (mCurrentUser == null) {
                        setCurrentUser(thatUser);
                    }
                    updateOrInsert(mCurrentUser, thatUser);
                } else {
                    // A null here means the id failed UserUtil.check; thatUser then becomes its
                    // own merge target.
                    UserInfo existingUser = getUser(thatUserId, false);
                    if (existingUser == null) {
                        existingUser = thatUser;
                    }
                    updateOrInsert(existingUser, thatUser);
                    mUserCache.put(thatUserId, existingUser);
                }
            }
        }
    }

    /**
     * user must be non-null, because its id is read before the null check, and a cached entry must
     * have a non-null extra. A non-empty incoming tag copies the tag and its colour; otherwise
     * both are blanked. A user not yet cached is stored as given.
     */
    public void updateCachedUserAllianceTag(UserInfo user) {
        if (mUserCache.containsKey(user.getUserId())) {
            UserInfo cacheUser = mUserCache.get(user.getUserId());
            if (user != null && user.getExtra() != null && !TextUtils.isEmpty(user.getExtra().getAllianceTag())) {
                cacheUser.getExtra().setAllianceTag(user.getExtra().getAllianceTag());
                cacheUser.getExtra().setAllianceTagBgColor(user.getExtra().getAllianceTagBgColor());
            } else {
                cacheUser.getExtra().setAllianceTag("");
                cacheUser.getExtra().setAllianceTagBgColor("");
            }
        } else {
            mUserCache.put(user.getUserId(), user);
        }
    }

    /**
     * dest must be non-null. Only a strictly newer lastUpdateTime, or a destroyed flag while the
     * user-destroy switch is on, lets the update through: dest at 100 and incoming at 100 is
     * skipped unless destroyed.
     */
    public void updateOrInsert(UserInfo dest, UserInfo thatUser) {
        if (thatUser != null && !TextUtils.isEmpty(thatUser.getUserId())) {
            if (!thatUser.getUserId().equals(dest.getUserId())) {
                return;
            }

            if (!(thatUser.getLastUpdateTime() > dest.getLastUpdateTime() ||
                    SwitchManager.get().isUserDestroyEnable() && thatUser.isDestrayed())) {
                return;
            }

            // Null strings keep dest's value, but the server id, levels and alliance rank are
            // always copied, and extra is replaced as a whole object rather than merged.
            if (thatUser.getUserName() != null) {
                dest.setUserName(thatUser.getUserName());
            }
            if (thatUser.getPhotoUrl() != null) {
                dest.setPhotoUrl(thatUser.getPhotoUrl());
            }
            dest.setServerId(thatUser.getServerId());
            dest.setCityLevel(thatUser.getCityLevel());
            dest.setLordLevel(thatUser.getLordLevel());
            if (thatUser.getUserLanguage() != null) {
                dest.setUserLanguage(thatUser.getUserLanguage());
            }
            if (thatUser.getAllianceId() != null) {
                dest.setAllianceId(thatUser.getAllianceId());
            }
            if (thatUser.getAllianceName() != null) {
                dest.setAllianceName(thatUser.getAllianceName());
            }
            dest.setAllianceRank(thatUser.getAllianceRank());
            if (thatUser.getExtra() != null) {
                dest.setExtra(thatUser.getExtra());
            }

            // Copying the time makes an identical later update fail the newer-than check above.
            dest.setLastUpdateTime(thatUser.getLastUpdateTime());

            if (SwitchManager.get().isUserDestroyEnable() && thatUser.isDestrayed()) {
                dest.setDestroyed(thatUser.getDestroyed());
            }

            // dest is written to the database asynchronously, and the result is only logged.
            ECKDBManager.getInstance().getUserDB().asyncUpdateOrInsertUser(dest).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "asyncUpdateOrInsertUser result:" + aBoolean);
                }
            });
        }
    }

    /**
     * 获得当前用户关系
     */
    public UserRelationManager getUserRelation() {
        return mUserRelation;
    }

    // 本地存东西
    private final Map<String, UserInfo> mUserCache = new ConcurrentHashMap<>();

    /**
     * Placeholder for an id not yet known; it carries only the id.
     */
    private UserInfo createTemUser(final String userId) {
        return new UserInfo(userId);
    }

    /**
     * 获得联系人列表
     */
    List<UserInfo> getUserList() {
        // Walks the whole cache and keeps at most contactListLimitCount valid users in the map's
        // unspecified order; a limit of 200 with 500 cached users returns an arbitrary 200, and a
        // limit of 0 or less returns an empty list.
        int contactListLimitCount = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
        List<UserInfo> list = new ArrayList<>(mUserCache.size());
        for (Map.Entry<String, UserInfo> userInfoEntry : mUserCache.entrySet()) {
            if (UserUtil.check(userInfoEntry.getValue())) {
                if (list.size() < contactListLimitCount) {
                    list.add(userInfoEntry.getValue());
                }
            }
        }
        return list;
    }

    /**
     * 批量插入用户
     * 1,内存
     * 2,数据库
     */
    public void insertUsers(final List<UserInfo> users) {
        insertUsers(users,false);
    }

    /**
     * 批量插入用户
     * 1,内存
     * 2,数据库
     */
    public void insertUsers(final List<UserInfo> users , boolean onlyMemoryCache) {
        // The cache is updated synchronously on the calling thread before the database write
        // starts, so getUser sees the new users at once. Users are keyed by id, so a later entry
        // with the same id replaces an earlier one.
        if(users != null && !users.isEmpty()) {
            int size = users.size();
            for (int i = 0; i < size; i++) {
                UserInfo user = users.get(i);
                if(user != null) {
                    mUserCache.put(user.getUserId(), user);
                }
            }
            if(onlyMemoryCache) return;

            // The database write runs only when the Single is subscribed on the chosen scheduler
            // and reads the same list then, so callers should not change the list after this call.
            Single<Boolean> single = Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "users.size: " + users.size());
                    boolean result = DBManager.getInstance().insertUsers(users);
                    e.onSuccess(result);
                }
            });

            Consumer<Boolean> consumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // The user count is read only after the write finishes, so it includes the
                    // rows just written.
                    if (SwitchManager.get().isUserCountEnable()) {
                        getUserCount();
                    }
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "insertUsers result: " + aBoolean);
                }
            };
            if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
                single.subscribeOn(RxManager.getUserManagerScheduler()).observeOn(RxManager.getUserManagerScheduler()).subscribe(consumer);
            } else {
                single.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(consumer);
            }

        }
    }

    private void getUserCount() {
        // Reads the count asynchronously from the channel database and, when the dot reporter
        // allows it, reports it through dotError under the getUserSize key.
        ECKDBManager.getInstance().getChannelDB().asyncGetUserCount().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (ChatApiManager.getInstance().getDot().isUserDotEnable()) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(USER_TAG, integer);
                    ChatApiManager.getInstance().getDot().dotError(USER_TAG, USER_TAG, null, map);
                }
                if (SDKLog.isDebugLoggable()) SDKLog.d(USER_TAG, "getUserCount:" + integer);
            }
        });
    }

    public void setBanToTime(long banToTime) {
        mBanToTime = banToTime;
    }

    public long getBanToTime() {
        return mBanToTime;
    }

    /**
     * destroy
     * 清理网络请求调度器和缓存数据
     */
    public void destroy() {
        // Order matters here. Pausing disposes the batch, whose doOnDispose puts its ids back, and
        // the pending set is cleared only afterwards, so no queued id survives into the next
        // session.
        if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
            // 暂停网络请求功能
            pauseNetworkRequest("destroy");

            // 取消当前正在进行的网络请求
            synchronized (networkRequestDisposableLock) {
                if (currentNetworkRequestDisposable != null && !currentNetworkRequestDisposable.isDisposed()) {
                    currentNetworkRequestDisposable.dispose();
                    currentNetworkRequestDisposable = null;
                }
            }

            // 关闭调度器
            if (networkRequestScheduler != null) {
                networkRequestScheduler.shutdown();
                try {
                    // Waits up to 1 s for a running check to finish, then forces shutdown; an
                    // interrupt also forces shutdown and restores the thread's interrupt flag.
                    if (!networkRequestScheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                        networkRequestScheduler.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    networkRequestScheduler.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }

            // 清理待请求用户列表
            synchronized (pendingNetworkUsers) {
                pendingNetworkUsers.clear();
            }

            // 清理正在查询的用户列表
            queryingUsers.clear();

            // 重置状态
            isNetworkRequestEnabled.set(false);
            // Batching stays off until enableNetworkRequest is called again.
            isNetworkRequesting.set(false);

            // ✨ 清理对象池
            if (batchRequestPool != null) {
                // Clearing the pools after the batch is cancelled means a list still held anywhere
                // is ignored when it is released.
                batchRequestPool.clear();
            }
            if (networkResultPool != null) {
                networkResultPool.clear();
            }
            if (stringListPool != null) {
                stringListPool.clear();
            }
        }

        // 清理缓存
        mCurrentUser = null;
        // This part runs whatever the switch says, so the cache, ban time, current user and
        // relations are reset even when batching was never set up.
        mBanToTime = 0;
        mUserCache.clear();
        mUserRelation.clearUserRelation();
    }

    @Override
    public void onDestroyedUserListReceived(final List<String> destroyedUserIdList) {
        // For each non-empty id, getUser may queue a fetch and return a placeholder. The destroyed
        // flag is set on the returned object, which for a cached user is the cache entry itself,
        // and is then saved through updateOrInsertUserInfo, where the flag passes updateOrInsert's
        // time check only while the user-destroy switch is on.
        if (destroyedUserIdList != null && destroyedUserIdList.size() > 0) {
            for (String userId : destroyedUserIdList) {
                if (!TextUtils.isEmpty(userId)) {
                    UserInfo userInfo = getUser(userId);
                    if (userInfo == null) {
                        userInfo = new UserInfo(userId);
                    }
                    userInfo.setDestroyed(1);
                    updateOrInsertUserInfo(userInfo);
                }
            }
        }
    }


    public boolean isSystemUser(String userId) {
        // Plain membership in the configured system id list; a missing or empty list means no id
        // counts as a system user.
        boolean isSystemUser = false;
        List<String> systemUserIds = ChatApiManager.getInstance().getConfigManager().getConfig().getSystemUserIds();
        if(systemUserIds != null && systemUserIds.size() > 0) {
            if(systemUserIds.contains(userId)) {
                isSystemUser = true;
            }
        }

        return isSystemUser;
    }


    /**
     * ✨ 静态方法：设置应用前后台状态
     */
    public static void setAppInForeground(boolean isForeground) {
        // Feeds AppStateManager, which the main_thread_idle and app_state_check triggers consult
        // through isGoodTimeForNetworkRequest.
        AppStateManager.setAppInForeground(isForeground);
    }

    /**
     * ✨ 静态方法：设置用户交互状态
     */
    public static void setUserInteracting(boolean isInteracting) {
        AppStateManager.setUserInteracting(isInteracting);
    }

    private void initObjectPools() {
    }

    /**
     * ✨ 应用状态管理
     */
    private static class AppStateManager {
        /**
         * Static, so this state is shared process-wide and survives destroy; it starts as
         * foreground and not interacting.
         */
        private static volatile boolean isAppInForeground = true;
        private static volatile boolean isUserInteracting = false;
        /**
         * Set when the class loads, so a foreground app counts as idle only 3 s after this class
         * is first used.
         */
        private static volatile long lastUserInteractionTime = System.currentTimeMillis();

        public static void setAppInForeground(boolean isForeground) {
            isAppInForeground = isForeground;
        }

        public static void setUserInteracting(boolean isInteracting) {
            isUserInteracting = isInteracting;
            // Only the start of an interaction records the time; ending it leaves the timestamp
            // alone, so the 3 s threshold counts from the last start. Starting at t=0 and stopping
            // at t=1000 gives a good time only after t=3000.
            if (isInteracting) {
                lastUserInteractionTime = System.currentTimeMillis();
            }
        }

        public static boolean isGoodTimeForNetworkRequest() {
            long currentTime = System.currentTimeMillis();

            // 应用在后台时，可以进行网络请求
            if (!isAppInForeground) {
                // In the background any moment counts as good, whatever the interaction state.
                return true;
            }

            // 用户不在交互状态且距离上次交互超过3秒
            return !isUserInteracting &&
                    (currentTime - lastUserInteractionTime) > USER_IDLE_THRESHOLD;
        }
    }
}
