/*
 * Routes game-side calls into the chat SDK, handing most of them to a named pool of
 * ChatThreadPoolManager or to the main thread and then forwarding them to the ChatSDKApi held in
 * mChatSDKApi. initSDK starts one run at a time on the initialization pool. Each run does
 * main-thread setup of ChatCommonManager and its transport, then two parallel tasks that build the
 * API and GameContext and process the avatar, then completion for the user. initState,
 * initializationLatch and isInitializing share run progress, and the send, share and show-chat
 * calls first wait through waitForInitialization. The current user id and init flag change
 * together under mLock, and destroySDK clears them first.
 */
package com.cyvalia.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.cyvalia.manager.api.ChatSDKApi;
import com.cyvalia.manager.api.impl.ChatSDKApiImpl;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.AsyncWrapper;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.transport.ChatRoomManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.AvatarHelper;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class has no access modifier, so only code in this package can reach it. All state is held
 * in instance fields, so init, the forwarding calls and destroy must go through the same instance
 * to see each other's work.
 */
class ChatSDKInternalNew {

    private static final String TAG = "ChatSDKInternalNew";

    // 当前初始化状态
    private volatile InitializationState initState = InitializationState.NOT_STARTED;

    /**
     * Returns whatever the latest init run created; it is null until phase 2 of the first run
     * assigns it.
     */
    public ChatSDKApi getChatSDKApi() {
        return mChatSDKApi;
    }

    /**
     * Volatile because it is assigned on an initialization-pool thread and read from the main
     * thread and other pools. Every method here that uses it checks for null first and otherwise
     * does nothing.
     */
    private volatile ChatSDKApi mChatSDKApi;
    /**
     * Replaced on each init run by a context built from the config string and the game callback.
     * completeInitialization reads its config to decide whether a forced init is requested.
     */
    private volatile GameContext mGameContext;
    /**
     * Read without the lock in onApplicationPauseInternal, hence volatile. It is written only
     * through setInitState, together with mCurrentUserId.
     */
    private volatile boolean mInit;
    /**
     * Guarded by mLock. It is null after destroySDK, so hasInit fails for every user until the
     * next completed run.
     */
    private String mCurrentUserId;
    /**
     * A single lock, so the user id and the init flag are always read and written as a pair.
     */
    private final Object mLock = new Object();

    // 统一的线程池管理器
    private final ChatThreadPoolManager threadPoolManager = ChatThreadPoolManager.getInstance();

    public GameContext getGameContext() {
        return mGameContext;
    }

    /**
     * Replaces the context built by initSDK; the next init run overwrites it again in phase 2.
     */
    public void setGameContext(GameContext gameContext) {
        this.mGameContext = gameContext;
    }

    // initSDK方法 - 使用AsyncWrapper异步处理
    void initSDK(final Activity context, final String appID, final String gameID, final UserInfo userInfo,
                 final String config, final UnityFunCall unityFunCall, final int areaType) {
        // The compareAndSet lets only one run start at a time. A second call made while a run is
        // active logs and returns, and its arguments are dropped, even when they name a different
        // user. The flag is cleared again in initSDKAsync's finally block.
        if (!isInitializing.compareAndSet(false, true)) {
            SDKLog.w(TAG, "SDK initialization already in progress");
            return;
        }
        // The latch and the state are set before returning, so calls made right after this see
        // the run as in progress.
        initializationLatch = new CountDownLatch(1);
        initState = InitializationState.IN_PROGRESS;
        // Hands the work to the initialization pool, so initSDK returns at once. Callers learn the
        // outcome only through initState, which waitForInitialization reads.
        AsyncWrapper.runAsync(
                () -> initSDKAsync(context, appID, gameID, userInfo, config, unityFunCall, areaType),
                threadPoolManager.getInitializationPool()
        );
    }

    // 同步初始化方法 - 用于内部并发控制
    private void initSDKAsync(Activity context, String appID, String gameID, UserInfo userInfo,
                              String config, UnityFunCall unityFunCall, int areaType) {
        // Sets the state again on the worker thread; initSDK has already set it to IN_PROGRESS
        // before handing off.
        initState = InitializationState.IN_PROGRESS;
        // elapsedRealtime is monotonic, so the logged durations are not affected by changes to the
        // wall clock.
        long startTime = SystemClock.elapsedRealtime();

        try {
            boolean success = initSDKInternal(context, appID, gameID, userInfo, config, unityFunCall, areaType);
            long duration = SystemClock.elapsedRealtime() - startTime;

            // A true result maps to COMPLETED and a false one to FAILED. waitForInitialization
            // returns false at once on FAILED until initSDK is called again.
            if (success) {
                initState = InitializationState.COMPLETED;
                SDKLog.i(TAG, "SDK initialization completed successfully in " + duration + "ms");
            } else {
                initState = InitializationState.FAILED;
                SDKLog.e(TAG, "SDK initialization failed in " + duration + "ms");
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initSDK duration: " + duration + "ms");
            }
        } catch (Exception e) {
            // Reached for exceptions thrown outside initSDKInternal's own try, such as a null
            // userInfo at its first log line. The run still ends FAILED.
            long duration = SystemClock.elapsedRealtime() - startTime;
            initState = InitializationState.FAILED;
            SDKLog.e(TAG, "SDK initialization failed with exception in " + duration + "ms", e);
        } finally {
            // The finally block releases waiters and the isInitializing guard on every path. A
            // failed or timed-out run therefore neither blocks a later initSDK call nor holds
            // callers for the full five-second wait.
            initializationLatch.countDown();
            isInitializing.set(false);
        }
    }

    // 内部初始化逻辑
    private boolean initSDKInternal(Activity context, String appID, String gameID, UserInfo userInfo, String config, UnityFunCall unityFunCall, int areaType) {
        // userInfo must not be null: it is dereferenced here, before the try block.
        SDKLog.i(TAG, "Starting ChatSDK initialization for user: " + userInfo.getUserId());

        try {
            // Phase 1: 主线程关键操作
            CountDownLatch mainThreadLatch = new CountDownLatch(1);
            // The latch tells this worker thread that the main-thread task has ended, and the flag
            // tells it whether that task succeeded; the latch alone could not carry the result.
            AtomicBoolean mainThreadSuccess = new AtomicBoolean(false);

            ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
                try {
                    SDKLog.d(TAG, "Phase 1: Main thread critical operations");
                    // Applies when a user other than the one being initialized is already marked
                    // initialized and an API exists. In that case the old API is torn down, not
                    // kicked, before the shared managers are set up again. The same user, or no
                    // earlier completed run, skips this step.
                    if (isOtherUser(userInfo.getUserId()) && mChatSDKApi != null) {
                        mChatSDKApi.destroySDK(false);
                    }
                    // Order matters here: ChatCommonManager is initialized before getTransport is
                    // used. The transport then gets the application context rather than the
                    // activity.
                    ChatCommonManager.getInstance().init(context, appID, gameID, userInfo, areaType, "chat");
                    ChatCommonManager.getInstance().getTransport().init(context.getApplicationContext());
                    ChatCommonManager.getInstance().getTransport().setAnotherLogin(false);
                    // Set only after all three calls have returned. Any exception leaves it false,
                    // and Phase 1 then fails.
                    mainThreadSuccess.set(true);
                } catch (Exception e) {
                    SDKLog.e(TAG, "Main thread operations failed", e);
                } finally {
                    mainThreadLatch.countDown();
                }
            });

            // Waits up to 15 seconds. On a timeout the run returns false, although the posted
            // main-thread task may still execute later.
            if (!waitWithTimeoutLogging(mainThreadLatch, 15, "Main Thread Operations")) {
                return false;
            }

            if (!mainThreadSuccess.get()) {
                SDKLog.e(TAG, "Main thread initialization failed");
                return false;
            }

            SDKLog.d(TAG, "Phase 1: Main thread operations completed");

            // Each of the two tasks below counts this down once, in its finally block, so the
            // count reaches zero whether the tasks succeed or throw.
            CountDownLatch parallelLatch = new CountDownLatch(2);
            // Starts true and is cleared by either task on an exception, so one failing task fails
            // the whole phase.
            AtomicBoolean parallelSuccess = new AtomicBoolean(true);

            AsyncWrapper.runAsync(() -> {
                try {
                    SDKLog.d(TAG, "Phase 2.1: Creating core components - Thread: " + Thread.currentThread().getName());
                    // A new API object is created on every run, replacing any earlier one. That
                    // earlier object was destroyed in Phase 1 only when the user changed.
                    mChatSDKApi = new ChatSDKApiImpl();
                    SDKLog.d(TAG, "ChatSDKApi created");
                    mGameContext = new GameContext(config, unityFunCall);
                    SDKLog.d(TAG, "GameContext created");
                } catch (Exception e) {
                    SDKLog.e(TAG, "Core components creation failed", e);
                    parallelSuccess.set(false);
                } finally {
                    parallelLatch.countDown();
                    SDKLog.d(TAG, "Phase 2.1: Core components task completed, remaining: " + parallelLatch.getCount());
                }
            }, threadPoolManager.getInitializationPool());

            AsyncWrapper.runAsync(() -> {
                try {
                    SDKLog.d(TAG, "Phase 2.2: Processing avatar - Thread: " + Thread.currentThread().getName());
                    // Runs on the UI pool at the same time as the task above. It works on the same
                    // userInfo object that completeInitialization later passes to the API.
                    AvatarHelper.compatibleAvatarUrl(userInfo);
                    SDKLog.d(TAG, "Avatar processing completed");
                } catch (Exception e) {
                    SDKLog.e(TAG, "Avatar processing failed", e);
                    parallelSuccess.set(false);
                } finally {
                    parallelLatch.countDown();
                    SDKLog.d(TAG, "Phase 2.2: Avatar task completed, remaining: " + parallelLatch.getCount());
                }
            }, threadPoolManager.getUiPool());

            SDKLog.d(TAG, "Waiting for parallel operations to complete...");
            // Phase 2 gets 5 seconds, against 15 for Phase 1.
            if (!waitWithTimeoutLogging(parallelLatch, 5, "Parallel Operations")) {
                return false;
            }

            if (!parallelSuccess.get()) {
                SDKLog.e(TAG, "Parallel initialization failed");
                return false;
            }

            SDKLog.d(TAG, "Phase 3: Completing initialization");
            // Values written by the pool threads are visible here through the volatile fields and
            // the latch. A null means the task ended without assigning the field.
            if (mChatSDKApi == null) {
                SDKLog.e(TAG, "ChatSDKApi is null after initialization");
                return false;
            }

            if (mGameContext == null) {
                SDKLog.e(TAG, "GameContext is null after initialization");
                return false;
            }

            // Throws a RuntimeException on failure; the catch below turns that into a false
            // result.
            completeInitialization(userInfo);

            SDKLog.i(TAG, "SDK initialization completed successfully");
            return true;

        } catch (Exception e) {
            SDKLog.e(TAG, "SDK initialization failed", e);
            return false;
        }
    }

    //    带进度日志的等待方法
    private boolean waitWithTimeoutLogging(CountDownLatch latch, long timeoutSeconds, String phase) {
        try {
            long startTime = System.currentTimeMillis();
            long timeoutMillis = timeoutSeconds * 1000;
            // Slices the wait so progress can be logged. For 15 s, timeoutMillis is 15000 and the
            // slice is min(3750, 2000) = 2000, giving up to seven 2000 ms waits and then one of
            // 1000 ms. For 5 s the slice is min(1250, 2000) = 1250, giving four waits.
            long loggingInterval = Math.min(timeoutMillis / 4, 2000); // 每2秒或超时时间的1/4记录一次

            // The loop ends when the time budget is used up or the latch count is zero.
            while (timeoutMillis > 0 && latch.getCount() > 0) {
                long waitTime = Math.min(loggingInterval, timeoutMillis);
                // await returns true as soon as the count reaches zero, so a fast phase returns
                // before its slice ends.
                if (latch.await(waitTime, TimeUnit.MILLISECONDS)) {
                    SDKLog.d(TAG, phase + " completed in " + (System.currentTimeMillis() - startTime) + "ms");
                    return true;
                }

                // The budget is reduced by the slice that was requested, not by the time measured.
                // The total elapsed time can therefore run somewhat past the timeout when an await
                // wakes late or logging is slow.
                timeoutMillis -= waitTime;
                SDKLog.d(TAG, phase + " progress: remaining tasks=" + latch.getCount() +
                        ", remaining time=" + timeoutMillis + "ms");

                // 记录线程池状态
                ChatThreadPoolManager.getInstance().printThreadPoolStatus();
            }

            SDKLog.e(TAG, phase + " timed out after " + (System.currentTimeMillis() - startTime) +
                    "ms, remaining tasks: " + latch.getCount());
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so code higher up the stack can
            // still see the interrupt.
            Thread.currentThread().interrupt();
            SDKLog.e(TAG, phase + " interrupted", e);
            return false;
        }
    }

    // 完成初始化
    private void completeInitialization(UserInfo userInfo) {
        SDKLog.d(TAG, "Completing initialization for user: " + userInfo.getUserId());

        try {
            // Unless the config forces init, a repeat run for a user already marked initialized
            // skips mChatSDKApi.initSDK and the post-init services, and only marks the user again.
            // A null mGameContext takes the force branch, which only logs.
            if (mGameContext != null && !mGameContext.getConfig().isForceInit()) {
                if (hasInit(userInfo.getUserId())) {
                    SDKLog.d(TAG, "Current user: " + userInfo.getUserId() + " has already been initialized.");
                    setInitState(userInfo.getUserId(), true);
                    return;
                }
            } else {
                SDKLog.d(TAG, "Game user: " + userInfo.getUserId() + " force init sdk.");
            }

            if (mChatSDKApi != null) {
                // Initializes the API for this user. setInitState then records the user id, so
                // that hasInit and isOtherUser can compare against it on the next run.
                mChatSDKApi.initSDK(userInfo);
            }
            // Runs after the API init, so an exception there leaves the previous user id and flag
            // unchanged.
            setInitState(userInfo.getUserId(), true);

            // 异步执行后续操作，不阻塞主流程
            startPostInitializationServices();

            SDKLog.d(TAG, "Initialization completion successful");

        } catch (Exception e) {
            // The exception is logged and rethrown, so initSDKInternal returns false after this.
            SDKLog.e(TAG, "Completion phase failed", e);
            // Wraps the exception so it propagates as unchecked; initSDKInternal catches it and
            // returns false.
            throw new RuntimeException(e);
        }
    }

    // 初始化完成后的服务启动
    private void startPostInitializationServices() {
        // 启用网络请求
        AsyncWrapper.runAsyncSafe(
                () -> UserManager.getInstance().enableNetworkRequest("sdk_initialized"),
                threadPoolManager.getUserSyncPool(),
                "enableNetworkRequest"
        );
    }

    // 操作互斥
    private final AtomicBoolean isInitializing = new AtomicBoolean(false);
    /**
     * Recreated when each initialization run starts and counted down at its end, so
     * waitForInitialization blocks for the run that is currently in progress.
     */
    private volatile CountDownLatch initializationLatch = new CountDownLatch(1);

    /**
     * Returns true at once when COMPLETED and false at once when NOT_STARTED or FAILED. Otherwise
     * it blocks the calling thread for up to 5 seconds. For example, a run that fails after 2 s
     * makes this return false after about 2 s.
     */
    private boolean waitForInitialization() {
        if (initState == InitializationState.COMPLETED) {
            return true;
        }

        // With no run started, or a failed one, it returns false without waiting. Calls made
        // before initSDK are therefore dropped, not queued.
        if (initState == InitializationState.NOT_STARTED ||
                initState == InitializationState.FAILED) {
            return false;
        }

        try {
            // initSDK replaces the latch before it sets IN_PROGRESS, and both fields are volatile.
            // A caller that sees IN_PROGRESS therefore waits on the current run's latch. The state
            // is checked again because a released latch may mean failure.
            return initializationLatch.await(5, TimeUnit.SECONDS) &&
                    initState == InitializationState.COMPLETED;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    // updateUser方法
    void updateUser(final UserInfo userInfo) {
        // Does not wait for init. If the API has not been created yet, only the avatar step takes
        // effect.
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    updateUserInternal(userInfo);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateUser duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getUiPool(),
                "updateUser"
        );
    }

    private void updateUserInternal(UserInfo userInfo) {
        // The avatar is processed before the API call, as it is during init.
        AvatarHelper.compatibleAvatarUrl(userInfo);
        if (mChatSDKApi != null) {
            mChatSDKApi.updateUser(userInfo);
        }
    }

    // showChatActivity方法 - 确保UI操作在主线程
    void showChatActivity(final Activity context, final int channelType, final String channelId, final boolean isFull, final float radio) {
        // Can block the calling thread for up to five seconds while a run is in progress.
        if (!waitForInitialization()) {
            SDKLog.e(TAG, "Cannot show chat activity: SDK not initialized");
            return;
        }
        // Both timestamps are taken before the work is posted, so they mark when the request was
        // made, not when the view appears.
        TimeManager.eventNow = System.currentTimeMillis();
        TimeManager.eventOpenChatTime = System.currentTimeMillis();

        // 使用单独的主线程执行器确保UI操作
        ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
            long startTime = SystemClock.elapsedRealtime();
            showChatActivityInternal(context, channelType, channelId, isFull, radio);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "showChatActivity duration: " + (SystemClock.elapsedRealtime() - startTime));
            }
        });
    }

    /**
     * Defaults to full screen with a ratio of 1.
     */
    void showChatActivity(final Activity context, final int channelType, final String channelId) {
        showChatActivity(context, channelType, channelId, true, 1f);
    }

    private void showChatActivityInternal(final Activity context, int channelType, String channelId, boolean isFull, float radio) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showChatActivity channelType: " + channelType + ", channelId: " + channelId + ", isFullScreen: " + isFull);
        }
        if (mChatSDKApi != null) {
            // Pauses user network requests while chat is open, tagged with its own reason string,
            // as the enable after init uses "sdk_initialized".
            UserManager.getInstance().pauseNetworkRequest("open_chat_view");
            ChatFragmentManager.addChatView(context, ChannelType.fromInt(channelType), channelId, isFull, radio);
            // The channel list is recomputed off the main thread after the view has been added.
            AsyncWrapper.runAsyncSafe(
                    () -> updateChannelTypeList(),
                    threadPoolManager.getUiPool(),
                    "updateChannelTypeList"
            );
        }
    }

    // 汇总当前可用的频道类型并通知游戏
    void updateChannelTypeList() {
        // For example, a user whose extra has a season chat id, with only the camp chat id also
        // set, yields KVK, CAMP, COUNTRY, ALLIANCE, GROUP and SINGLE, in that order.
        List<Integer> list = new ArrayList<>();
        UserInfo user = UserManager.getInstance().getCurrentUser();
        // The battlefield-style channels are considered only when a current user and its extra
        // exist. Each one is added when its chat id is not empty, in this fixed order.
        if (user != null && user.getExtra() != null) {
            if (!TextUtils.isEmpty(user.getExtra().getSeasonChatId())) {
                list.add(ChannelType.BATTLEFIELD_KVK.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getCorpsChatId())) {
                list.add(ChannelType.BATTLEFIELD_CORPS.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getTvtChatId())) {
                list.add(ChannelType.BATTLEFIELD_TVT.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getTvtCreateRoomChatId())) {
                list.add(ChannelType.TvTCreateRoom.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getMigrateServerRoomChatId())) {
                list.add(ChannelType.MigrateServer.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getCampChatId())) {
                list.add(ChannelType.BATTLEFIELD_CAMP.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getPlunderLandChatId())) {
                list.add(ChannelType.PLUNDER_LAND.value());
            }
        }
        // These four base types are always appended, even when there is no current user.
        list.add(ChannelType.COUNTRY.value());
        list.add(ChannelType.ALLIANCE.value());
        list.add(ChannelType.GROUP.value());
        list.add(ChannelType.SINGLE.value());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.i("---updateChannelTypeList-----", list.toString());
        }
        // Delivered on the main thread as list.toString(), in the "[a, b]" form with comma-space
        // separators.
        ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
            UnityManager.get().getAPI().updateChannelTypeList(list.toString());
        });
    }

    // sendMessage方法 - 使用AsyncWrapper和消息池
    void sendMessage(final int channelType, final String channelId, final String message, final String param) {
        // The same gate as the other sends: it may block the caller for up to 5 s, and it drops
        // the message when init has not completed.
        if (!waitForInitialization()) {
            SDKLog.e(TAG, "Cannot send message: SDK not initialized");
            return;
        }

        // 消息发送使用消息池
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    sendMessageInternal(channelType, channelId, message, param);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getMessagePool(),
                "sendMessage"
        );
    }

    private void sendMessageInternal(int channelType, String channelId, String message, String param) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", content: " + message + "，extra: " + param);
        }
        if (mChatSDKApi != null) {
            // Passes 1 as the show type, 0 as the game type and null as the game parameter.
            mChatSDKApi.sendMessage(channelType, channelId, message, 1, param, 0, null);
        }
    }

    /**
     * Variant that takes the extra and the game data as strings.
     */
    void sendMessage(final int channelType, final String channelId, final String message, final int showType, final String param, final int gameType, final String gameParam) {
        if (!waitForInitialization()) {
            SDKLog.e(TAG, "Cannot send message: SDK not initialized");
            return;
        }

        // 消息发送使用消息池
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    sendMessageInternal(channelType, channelId, message, showType, param, gameType, gameParam);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getMessagePool(),
                "sendMessage"
        );
    }

    /**
     * Variant that takes a MessageInfoExtra and a JSONObject for the game data.
     */
    void sendMessage(final int channelType, final String channelId, final String message, final int showType, final MessageInfoExtra extra, final int gameType, final JSONObject gameExtra) {
        if (!waitForInitialization()) {
            SDKLog.e(TAG, "Cannot send message: SDK not initialized");
            return;
        }

        // 消息发送使用消息池
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    sendMessageInternal(channelType, channelId, message, showType, extra, gameType, gameExtra);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getMessagePool(),
                "sendMessage"
        );
    }

    private void sendMessageInternal(int channelType, String channelId, String message, int showType, String param, int gameType, String gameParam) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", content: " + message + ", showType: " + showType + ", extra: " + param + ", gameType: " + gameType + ", gameExtra: " + gameParam);
        }
        if (mChatSDKApi != null) {
            // The int show type is converted with MessageShowType.fromInt before forwarding.
            mChatSDKApi.sendMessage(channelType, channelId, message, MessageShowType.fromInt(showType), param, gameType, gameParam);
        }
    }

    private void sendMessageInternal(int channelType, String channelId, String message, int showType, MessageInfoExtra param, int gameType, JSONObject gameParam) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", content: " + message + ", showType: " + showType + ", extra: " + param + ", gameType: " + gameType + ", gameExtra: " + gameParam);
        }
        if (mChatSDKApi != null) {
            mChatSDKApi.sendMessage(channelType, channelId, message, MessageShowType.fromInt(showType), param, gameType, gameParam);
        }
    }

    /**
     * Runs on the message pool, so the activity is passed to the API from a pool thread, not from
     * the main thread.
     */
    void shareMessage(final Activity context, final String content, final int type, final String param, final int gameType, final String gameParam, final boolean isSupportMultiple, final boolean isBackGame) {
        if (!waitForInitialization()) {
            SDKLog.e(TAG, "Cannot share message: SDK not initialized");
            return;
        }

        // 分享消息同样使用消息池
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    shareMessageInternal(context, content, type, param, gameType, gameParam, isSupportMultiple, isBackGame);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "shareMessage duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getMessagePool(),
                "shareMessage"
        );
    }

    private void shareMessageInternal(Activity context, String content, int type, String param, int gameType, String gameParam, boolean isSupportMultiple, boolean isBackGame) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "shareMessageInternal content: " + content + ", showType: " + type + ", extra: " + param + ", gameType: " + gameType + ", gameExtra: " + gameParam + ",isSupportMultiple = " + isSupportMultiple + ",isBackGame = " + isBackGame);

        }
        if (mChatSDKApi != null) {
            mChatSDKApi.shareMessage(context, content, MessageShowType.fromInt(type), param, gameType, gameParam, isSupportMultiple, isBackGame);
        }
    }

    // 同步查询历史消息，未就绪或频道被屏蔽时返回空数组
    synchronized String queryHistoryMessage(int channelType, String channelId, long beginTime, int limit,
                                            boolean isUp) {

        // synchronized on the instance, so concurrent queries run one at a time. It runs on the
        // caller's thread and does not use waitForInitialization.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryHistoryMessage channelType: " + channelType + ", channelId: " + channelId + ", time: " + beginTime + "，count: " + limit + ", reverse: " + isUp);
        }


        // Each readiness check returns "[]" from an empty JSONArray rather than null, so the
        // caller still gets valid JSON.
        if (!ChannelManager.isInited()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:ChannelManager not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        }

        // Fails only when both sources lack a user. Past this point, an empty UserManager id
        // implies that ChatCommonManager has a user, so the fallback below has an id to use.
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) && ChatCommonManager.getInstance().getUser() == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:UserId not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        }

        if (ChatCommonManager.getInstance().getContext() == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:ChatCommonManager not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        }

        //判断是否屏蔽了当前频道
        String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
        // The visibility map is loaded only when the switch is on and the server config list is
        // not empty. Otherwise it stays empty and no channel is blocked.
        Map<String, String> channelVisibilitys = new HashMap<>();
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable() && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()) {
            channelVisibilitys = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
        }
        // Keys are channel types as decimal strings, and the value "1" blocks. For example,
        // channelType 2 with {"2":"1"} returns "[]", while {"2":"0"} or a missing key goes on to
        // the query.
        if (!channelVisibilitys.isEmpty() && "1".equals(channelVisibilitys.get(String.valueOf(channelType)))) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:channelType " + channelType + " is blocked by User");
            }
            return new JSONArray().toString();
        }

        if (mChatSDKApi != null) {
            String result = mChatSDKApi.queryHistoryMessage(channelType, channelId, beginTime, limit, isUp);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage json: " + result);
            }
            return result;
        }

        // Returns null when no API exists, unlike the "[]" results above, so callers must handle
        // both.
        return null;
    }

    /**
     * Runs synchronously on the caller's thread and does not wait for init.
     */
    String queryLastMessage(final int channelType, final String channelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLastMessage channelType: " + channelType + ", channelId" + channelId);
        }

        if (mChatSDKApi != null) {
            return mChatSDKApi.queryLastMessage(channelType, channelId);
        }

        return null;
    }

    String queryLastMessage(final int tabType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLastMessage tabType: " + tabType);
        }
        if (mChatSDKApi != null) {
            return mChatSDKApi.queryLastMessage(tabType);
        }

        return null;
    }

    /**
     * Runs on the config pool, so the caller is not blocked.
     */
    void onApplicationPause(final boolean isPause) {
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    onApplicationPauseInternal(isPause);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onApplicationPause duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getConfigPool(),
                "onApplicationPause"
        );
    }

    private void onApplicationPauseInternal(boolean isPause) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onApplicationPause pauseStatus: " + isPause);
        }
        try {
            // mInit is true only between completeInitialization and destroySDK. Pause events
            // outside that window are ignored.
            if (mInit) {
                ChatCommonManager.getInstance().onApplicationPause(isPause);
                // The transport receives the inverse: true means the app is active.
                ChatCommonManager.getInstance().getTransport().onApplicationStatus(!isPause);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onApplicationPauseInternal err:", e);
        }
    }

    /**
     * The room calls below run on the network pool and do not wait for init.
     */
    void joinGlobalRoom() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinGlobalRoom");
        }
        AsyncWrapper.runAsyncSafe(
                () -> ChatRoomManager.joinGlobalRoom(),
                threadPoolManager.getNetworkPool(),
                "joinGlobalRoom"
        );
    }

    void joinSpecialRoom(final String language) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinSpecialRoom language: " + language);
        }
        AsyncWrapper.runAsyncSafe(
                () -> ChatRoomManager.joinSpecialRoom(language),
                threadPoolManager.getNetworkPool(),
                "joinSpecialRoom"
        );
    }

    void joinRoom(final String channelId, final int channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinRoom channelId: " + channelId + ", channelType: " + channelType);
        }
        AsyncWrapper.runAsyncSafe(
                () -> ChatRoomManager.joinRoom(channelId, ChannelType.fromInt(channelType)),
                threadPoolManager.getNetworkPool(),
                "joinRoom"
        );
    }

    void quitRoom(final String channelId, final int channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "quitRoom channelId: " + channelId + ", channelType: " + channelType);
        }
        AsyncWrapper.runAsyncSafe(
                () -> ChatRoomManager.quitRoom(channelId, ChannelType.fromInt(channelType)),
                threadPoolManager.getNetworkPool(),
                "quitRoom"
        );
    }

    /**
     * Synchronous on the caller's thread; returns false when no API exists.
     */
    boolean isInChat(Activity context) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isInChat");
        }
        if (mChatSDKApi != null) {
            return mChatSDKApi.isInChat(context);
        }
        return false;
    }

    // updateAllianceInfo - 使用AsyncWrapper异步处理
    void updateAllianceInfo(final String result) {
        // Runs on the user-sync pool.
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    updateAllianceInfoInternal(result);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateAllianceInfo duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getUserSyncPool(),
                "updateAllianceInfo"
        );
    }

    private void updateAllianceInfoInternal(String result) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateAllianceInfo");
        }
        if (mChatSDKApi != null) {
            mChatSDKApi.updateAllianceInfo(result);
        }
    }

    /**
     * Runs on the network pool.
     */
    void reportAvatar(final String userId) {
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    reportAvatarInternal(userId);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "reportAvatar duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getNetworkPool(),
                "reportAvatar"
        );
    }

    private void reportAvatarInternal(String userId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reportAvatar userId: " + userId);
        }
        if (mChatSDKApi != null) {
            mChatSDKApi.reportAvatar(userId);
        }
    }

    /**
     * Reads the value directly from UserManager, without an init check.
     */
    long getUserBanEndTime() {
        long endTime = UserManager.getInstance().getBanToTime();

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getUserBanEndTime : " + endTime);
        }

        return endTime;
    }

    void cancelMessage(String uuid) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "cancelMessage param: " + uuid);
        }
    }

    void gotoSettingUI(Activity activity) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "gotoSettingUI");
        }
        gotoSettingUIInternal(activity);
    }

    // gotoSettingUIInternal方法 - 确保UI操作在主线程
    void gotoSettingUIInternal(final Activity context) {
        // Posted to the main thread because it starts an activity.
        ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
            try {
                long startTime = SystemClock.elapsedRealtime();
                // A null or finishing activity makes the call end quietly.
                if (context == null || context.isFinishing()) {
                    return;
                }
                final String packageName = context.getPackageName();
                // Opens the system app-details screen for this app's own package through the
                // "package" URI scheme.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null));
                context.startActivity(intent);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "gotoSettingUIInternal duration: " + (SystemClock.elapsedRealtime() - startTime));
                }
            } catch (Exception e) {
                // Exceptions from startActivity, such as ActivityNotFoundException, are logged and
                // not rethrown.
                SDKLog.e(TAG, "gotoSettingUIInternal err: ", e);
            }
        });
    }

    // destroySDK方法 - 确保清理操作的完整性
    void destroySDK(final boolean kicked) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "destroySDK kicked:" + kicked);
        }

        destroySDKInterval(kicked);
    }

    void destroySDKInterval(final boolean kicked) {
        // Cleared synchronously, before the async work starts. hasInit and isOtherUser report no
        // initialized user at once, and onApplicationPause stops forwarding.
        setInitState(null, false);
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();

                    // initState is reset on the pool thread, so waitForInitialization can still
                    // see COMPLETED briefly after destroySDK returns.
                    initState = InitializationState.NOT_STARTED;

                    // 确保在主线程销毁SDK
                    ChatThreadPoolManager.getInstance().runOnMainThreadAndWait(() -> {
                        if (mChatSDKApi != null) {
                            mChatSDKApi.destroySDK(kicked);
                        }
                    });

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "destroySDKInterval duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getInitializationPool(),
                "destroySDK"
        );
    }

    // 其他方法 - 使用统一的AsyncWrapper处理
    void notifyDynamicEmojiState(final String param) {
        // Runs on the UI pool.
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.notifyDynamicEmojiState(param);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "notifyDynamicEmojiState duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getUiPool(),
                "notifyDynamicEmojiState"
        );
    }

    void updateUserSetPushSwitch(final String param) {
        // Runs on the config pool.
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.updateUserSetPushSwitch(param);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateUserSetPushSwitch duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getConfigPool(),
                "updateUserSetPushSwitch"
        );
    }

    void notifyApkChannel(final String param) {
        // Runs on the config pool.
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.notifyApkChannel(param);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "channel duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getConfigPool(),
                "notifyApkChannel"
        );
    }

    void updateRedEnvelopeStatus(final String jsonStr) {
        // Runs on the UI pool.
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.updateRedEnvelopeStatus(jsonStr);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateRedEnvelopeStatus numJson:" + jsonStr);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateRedEnvelopeStatus duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getUiPool(),
                "updateRedEnvelopeStatus"
        );
    }

    /**
     * Still forwards to the API.
     */
    @Deprecated
    void updateLuckyCardStatus(final String jsonStr) {
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.updateLuckyCardStatus(jsonStr);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateLuckyCardStatus numJson:" + jsonStr);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateLuckyCardStatus duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getUiPool(),
                "updateLuckyCardStatus"
        );
    }

    public void selectGiftRecipients(final String jsonStr) {
        // Runs on the main thread.
        ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
            long startTime = SystemClock.elapsedRealtime();
            if (mChatSDKApi != null) {
                mChatSDKApi.selectGiftRecipients(jsonStr);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "selectGiftRecipients:" + jsonStr);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "selectGiftRecipients duration: " + (SystemClock.elapsedRealtime() - startTime));
            }
        });
    }

    public void onGetGiftRecipientsLimit(final String param) {
        // Runs on the UI pool.
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.onGetGiftRecipientsLimit(param);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onGetGiftRecipientsLimit numJson:" + param);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onGetGiftRecipientsLimit duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getUiPool(),
                "onGetGiftRecipientsLimit"
        );
    }

    // UI操作需要确保在主线程执行
    void showChatChannelListForSelect() {
        // Runs on the main thread.
        ChatThreadPoolManager.getInstance().runOnMainThread(() ->{
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.showChatChannelListForSelect();
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "showChatChannelListForSelect duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                }
        );
    }

    /**
     * Forwards mark and gameType to the V1 method of the API.
     */
    void showChatChannelListForSelect(final String mark , final int gameType) {
        ChatThreadPoolManager.getInstance().runOnMainThread(() ->{
            long startTime = SystemClock.elapsedRealtime();
            if (mChatSDKApi != null) {
                mChatSDKApi.showChatChannelListForSelectV1(mark,gameType);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "showChatChannelListForSelect duration: " + (SystemClock.elapsedRealtime() - startTime));
            }
        }
        );
    }

    // UI操作需要确保在主线程执行
    void jumpRedEnvelope(final String jsonStr, final boolean isFullScreen, final float radio) {
        // Runs on the main thread.
        ChatThreadPoolManager.getInstance().runOnMainThread(() ->{
            long startTime = SystemClock.elapsedRealtime();
            if (mChatSDKApi != null) {
                mChatSDKApi.jumpRedEnvelope(jsonStr,isFullScreen ,radio);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "jumpRedEnvelope numJson: " + jsonStr);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "jumpRedEnvelope duration: " + (SystemClock.elapsedRealtime() - startTime));
            }
        }
        );
    }

    void hideChat(final boolean isHidden) {
        // Runs on the main thread; the log tags reuse the name isHidden.
        ChatThreadPoolManager.getInstance().runOnMainThread(() -> {
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.hideChat(isHidden);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "isHidden: " + isHidden);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "isHidden duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                }
        );
    }

    void switchRedPackagePosition(final boolean isInMorePanel) {
        // Runs on the main thread.
        ChatThreadPoolManager.getInstance().runOnMainThread(() ->{
            long startTime = SystemClock.elapsedRealtime();
            if (mChatSDKApi != null) {
                mChatSDKApi.switchRedPackagePosition(isInMorePanel);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "switchRedPackagePosition isInMorePanel: " + isInMorePanel);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "switchRedPackagePosition duration: " + (SystemClock.elapsedRealtime() - startTime));
            }
        }
        );
    }

    void updateVoiceBtnStatus(final boolean openVoiceBtn) {
        // Runs on the UI pool.
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    if (mChatSDKApi != null) {
                        mChatSDKApi.updateVoiceBtnStatus(openVoiceBtn);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateVoiceBtnStatus duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getUiPool(),
                "updateVoiceBtnStatus"
        );
    }

    void showToast(final String message) {
        // Runs on the main thread.
        ChatThreadPoolManager.getInstance().runOnMainThread(() ->{
            long startTime = SystemClock.elapsedRealtime();
            if (mChatSDKApi != null) {
                mChatSDKApi.showToast(message);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "showToast duration: " + (SystemClock.elapsedRealtime() - startTime));
            }
        }
        );
    }

    // gameCallChat方法 - 使用统一的AsyncWrapper处理
    void gameCallChat(String method, String chatParams) {
        AsyncWrapper.runAsyncSafe(
                () -> {
                    long startTime = SystemClock.elapsedRealtime();
                    // Dispatches by method name to GameMethodDispatcher on the UI pool; the caller
                    // gets no result back.
                    GameMethodDispatcher.getInstance().dispatchMethod(method, chatParams);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "gameCallChat methodName: " + method + " duration: " + (SystemClock.elapsedRealtime() - startTime));
                    }
                },
                threadPoolManager.getUiPool(),
                "gameCallChat"
        );
    }

    /**
     * hasInit(mCurrentUserId) reduces to a non-empty id with mInit set. For example, with
     * mCurrentUserId "a", mInit true and userId "b", this returns true; after destroy has stored
     * (null, false), it returns false.
     */
    private boolean isOtherUser(String userId) {
        // hasInit locks mLock again while it is already held, which Java's reentrant monitors
        // allow.
        synchronized (mLock) {
            if (hasInit(mCurrentUserId)) {
                return !mCurrentUserId.equals(userId);
            }
            return false;
        }
    }

    /**
     * All three conditions must hold, so a user is initialized only when its id matches a
     * non-empty stored id and mInit is true.
     */
    private boolean hasInit(String userId) {
        synchronized (mLock) {
            return !TextUtils.isEmpty(mCurrentUserId) &&
                    mCurrentUserId.equals(userId) && mInit;
        }
    }

    /**
     * Writes both fields under one lock, so a reader never sees a new id with an old flag.
     */
    private void setInitState(String userId, boolean init) {
        synchronized (mLock) {
            mCurrentUserId = userId;
            mInit = init;
        }
    }

    // 初始化状态枚举
    private enum InitializationState {
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED,
        FAILED
    }
}
