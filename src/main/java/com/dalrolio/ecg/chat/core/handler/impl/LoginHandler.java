/*
 * Runs the chat SDK's post-login work and then pulls message history over one of three paths
 * chosen by switches. The first is a single query via requestHistory. The second is the same query
 * with one retry via pollingRequestHistory. The third is a per-room path: it fetches the user's
 * rooms, splits them into buckets, and sends one batch request per bucket through
 * requestRoomMessages. On that path, the static requestCount holds the number of buckets, and two
 * atomic counters tally finished and successful buckets. When the finished tally reaches
 * requestCount, notifyHistoryRequestsCompleted runs its one-shot completion, guarded by the static
 * isHistoryRequestFinished flag. Failed attempts are reported through failDot.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.community.CommunityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.like.MessageLikeManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.service.model.BatchHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.service.model.SingleHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.UserRoomInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateLog;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import skin.support.content.res.SkinCompatUserThemeManager;

/**
 * Login callback: onLoginSuccess drives the whole flow, and onLoginFailed does nothing.
 */
public class LoginHandler implements LoginListener {
    private static final String TAG = "LoginHandler";
    private static final String HISTORY_TAG = "history";
    /**
     * Expected number of batch requests in the current room round. It is static, so every instance
     * shares it. The non-batch path resets it to 0 and then sums the partition counts, while the
     * batch path sets it straight to the map size. Both finished and successful tallies are
     * compared against it with ==.
     */
    private static volatile int requestCount = 0;
    /**
     * Set only after SkinCompatUserThemeManager.get() returns without throwing, so a failed
     * pre-warm is tried again on the next login.
     */
    private volatile static boolean skinPreWarmed = false;

    /**
     * These two tallies live on the instance and grow across requests. They are reset to 0 only
     * when the re-login switch is on and a round completes; otherwise they carry over into the
     * next round.
     */
    private final AtomicInteger requestSuccessCount = new AtomicInteger(0);
    private final AtomicInteger requestFinishedCount = new AtomicInteger(0);
    /**
     * One-shot guard for notifyHistoryRequestsCompleted. This class sets it to true and never back
     * to false, so within this class only the first completion marks the first pull and notifies
     * DynamicUIManager.
     */
    public static boolean isHistoryRequestFinished = false;

    /**
     * Pushes the current user to the user API, then refreshes community and like state. It starts
     * the skin pre-warm asynchronously, tells Unity that chat init finished, and registers the
     * server message dispatcher on the transport. It ends by starting the history pull.
     */
    @Override
    public void onLoginSuccess() {
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "login success.");
        SDKLog.d(TAG, "login success.handler 消息数量" + ChatThreadPoolManager.getMainLooperMessageCount());
        ChatApiManager.getInstance().getUserOpApi().updateUser(UserManager.getInstance().getCurrentUser());
        if (SwitchManager.get().isAllianceCommunityEnable()) {
            CommunityManager.getInstance().onReconnected();
        }
        refreshVisibleChannelLikeStatus();
        preWarmSkinIfNeeded();
        UnityManager.get().getAPI().notifyChatInitFinish();
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "notifyChatInitFinish");
        ChatTransportManager.getInstance().addObserver(ECKServerMessageDispatcher.getInstance());

        // Path choice: with polling opt plus the Android history opt, the user-rooms batch path
        // runs; with polling opt alone, the single query with one retry runs; otherwise the single
        // query runs without retry.
        if (SwitchManager.get().isPollingLoadHistoryMsgOptEnable()) {
            if (SwitchManager.get().isAndroidGetHistoryOptEnable()) {
                pollingRequestHistoryRooms();//适配 UserRooms 接口
            } else {
                pollingRequestHistory();
            }
        } else {
            requestHistory();
        }
    }

    /**
     * Re-syncs like status only for the fragment currently shown, and only when it is a
     * BaseChatFragment whose channel type is set. Any other fragment, or a null one, is skipped.
     */
    private void refreshVisibleChannelLikeStatus() {
        if (!SwitchManager.get().isMessageLikeEnable()) {
            return;
        }
        Fragment fragment = ChatFragmentManager.get().getNowFragment();
        if (fragment instanceof BaseChatFragment) {
            BaseChatFragment chatFragment = (BaseChatFragment) fragment;
            if (chatFragment.mChannelType != null) {
                MessageLikeManager.getInstance().onReconnected(chatFragment.getChannelId(), chatFragment.mChannelType.value());
            }
        }
    }

    /**
     * The outer check avoids queuing a task once warming has succeeded.
     */
    private void preWarmSkinIfNeeded() {
        if (!SwitchManager.get().isMainThreadActionOptEnable() || skinPreWarmed) {
            return;
        }
        // The work runs on the initialization pool, off the login callback's thread.
        ChatThreadPoolManager.getInstance().getInitializationPool().execute(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the task, because another queued task may have finished
                // warming after this one was submitted.
                if (skinPreWarmed) {
                    return;
                }
                try {
                    SkinCompatUserThemeManager.get();
                    skinPreWarmed = true;
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "preWarmSkinIfNeeded success");
                } catch (Throwable throwable) {
                    SDKLog.e(TAG, "preWarmSkinIfNeeded failed", throwable);
                }
            }
        });
    }

    /**
     * Single-query history pull with no retry. Success initializes UserManager and runs the
     * one-shot completion. Failure only signals readiness through notifyHotUpdateResourcesReady,
     * which leaves the completion flag and the first-pull marker untouched.
     */
    private void requestHistory() {
        final long start = System.currentTimeMillis();
        // The query covers everything after the one global last-history time kept in persistence.
        final HistoryParam param = new HistoryParam(ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId(), ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
        ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(param)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        SDKLog.d(TAG, "result:" + result);
                        UserManager.getInstance().init();
                        // As at the end of the user rooms pull: the senders not yet known are looked up.
                        if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
                            UserManager.getInstance().enableNetworkRequest();
                        }
                        notifyHistoryRequestsCompleted("request_history");
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable())
                            SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                        // Records the history failure in the config manager only when the
                        // toast-delay-disable switch is on.
                        if (SwitchManager.get().isShowToastDelayDisable()) {
                            ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                        }
                        // Signals DynamicUIManager even on failure, so readiness does not hang on
                        // a failed history pull.
                        notifyHotUpdateResourcesReady("request_history_error");
                        failDot(param, start, e);
                    }
                });
    }

    /**
     * Start of the user-rooms round, used to log the duration on completion. Only
     * pollingRequestHistoryRooms sets it; on the other paths it keeps its default 0, so the logged
     * duration equals elapsedRealtime.
     */
    long startRequestHistory;
    /**
     * Fetches the user's room list, then splits it into buckets and requests history per bucket. A
     * failure here sends no batch requests and never reaches notifyHistoryRequestsCompleted.
     */
    private void pollingRequestHistoryRooms() {
        startRequestHistory = SystemClock.elapsedRealtime();
        // 拉取历史房间
        ChatApiManager.getInstance().getChatOp().getUserRooms()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<UserRoomInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<UserRoomInfo> userRoomInfos) {
                        // An empty or null room list is reported as an error dot, but the flow
                        // still continues to the split. There an empty list yields zero requests
                        // and triggers an immediate completion.
                        if (userRoomInfos == null || userRoomInfos.isEmpty()) {
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                            }
                            if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("Api", "user_rooms");
                                map.put("userId", UserManager.getInstance().getCurrentUserId());
                                map.put("appId", ChatCommonManager.getInstance().getAppId());
                                map.put("message", "empty result");
                                ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, "history:user_rooms", null, map);
                            }
                        }

                        // A null list is passed on as well. Only the non-batch splitter checks for
                        // null; the V1 splitter iterates the list directly.
                        Map<String, List<UserRoomInfo>> spMap = splitUserRoomInfos(userRoomInfos);

                        requestHistoryRoomsMessages(spMap);

                        // With the init-opt switch on, UserManager is initialized here as soon as
                        // the rooms arrive. The success handler in requestRoomMessages skips its
                        // own init in that case.
                        if (SwitchManager.get().isAndroidUserManagerInitOptEnable()) {
                            UserManager.getInstance().init();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.d(TAG, "获取历史房间失败列:" + e.getMessage());
                        if (SwitchManager.get().isShowToastDelayDisable()) {
                            ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                        }
                        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("Api", "user_rooms");
                            map.put("userId", UserManager.getInstance().getCurrentUserId());
                            map.put("appId", ChatCommonManager.getInstance().getAppId());
                            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, "history:user_rooms", e, map);
                        }
                        // On failure, DynamicUIManager is still told that history is ready, by the
                        // same path requestHistory uses.
                        notifyHotUpdateResourcesReady("user_rooms_error");
                    }
                });
    }

    /**
     * Non-batch variant. The four category lists are each cut into partitions of
     * historyPartitionConfig rooms. Special rooms go out as one request, and each partition of
     * Group, Single and Others is one more. All requests are started from this thread in the order
     * Special, Group, Single, Others.
     */
    private void requestHistoryRoomsMessages(Map<String, List<UserRoomInfo>> spMap) {
        if (SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
            requestHistoryRoomsMessagesV1(spMap);
        } else {
            // A null map still completes the round, so readiness is always signalled.
            if (spMap == null) {
                // 即使没有历史房间，也要通知历史消息准备就绪
                notifyHistoryRequestsCompleted("rooms_map_null");
                return;
            }
            // Partition size from remote config; partition() divides by it, so a value of 0 would
            // throw ArithmeticException.
            int historyPartitionConfig = ChatApiManager.getInstance().getConfigManager().getConfig().getHistoryPartitionConfig();
            Map<Integer, List<UserRoomInfo>> roomsPartition = new HashMap<>();
            Map<Integer, List<UserRoomInfo>> singleRoomsPartition = new HashMap<>();
            Map<Integer, List<UserRoomInfo>> otherRoomsPartition = new HashMap<>();
            if (spMap.containsKey("Group")) {
                List<UserRoomInfo> groupRooms = spMap.get("Group");
                roomsPartition = partition(groupRooms, historyPartitionConfig);
            }
            if (spMap.containsKey("Others")) {
                List<UserRoomInfo> otherRooms = spMap.get("Others");
                otherRoomsPartition = partition(otherRooms, historyPartitionConfig);
            }
            if (spMap.containsKey("Single")) {
                List<UserRoomInfo> singleRooms = spMap.get("Single");
                singleRoomsPartition = partition(singleRooms, historyPartitionConfig);
            }

            // Counting happens before any request starts, so responses that return early compare
            // against the final total.
            requestCount = 0;
            List<UserRoomInfo> specialRooms = new ArrayList<>();
            if (spMap.containsKey("Special")) {
                specialRooms = spMap.get("Special");
                if (specialRooms != null && !specialRooms.isEmpty()) {
                    requestCount++;
                }
            }
            // Example: 1 non-empty Special list, 25 Group rooms and a config of 10 give 1 + 3 = 4.
            // An exact multiple adds an empty partition: 20 rooms give 3 partitions, the last one
            // empty, and it is counted too.
            requestCount += (roomsPartition.size() + otherRoomsPartition.size() + singleRoomsPartition.size());

            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "共需要请求：" + requestCount + "次");

            // 分优先级进行历史消息请求
            if (specialRooms != null && !specialRooms.isEmpty()) {
                // Special rooms are one request with countKey "Special" that starts on the primary
                // URL.
                requestRoomMessages(specialRooms, "Special", 0);
            }

            if (!roomsPartition.isEmpty()) {
                requestPartitionRooms(roomsPartition, "Group");
            }

            if (!singleRoomsPartition.isEmpty()) {
                requestPartitionRooms(singleRoomsPartition, "Single");
            }

            if (!otherRoomsPartition.isEmpty()) {
                requestPartitionRooms(otherRoomsPartition, "Others");
            }

            // All lists empty: nothing was sent, so completion must be triggered here or it would
            // never fire.
            if (requestCount == 0) {
                notifyHistoryRequestsCompleted("no_room_requests");
            }
        }
    }

    /**
     * Batch variant. Each map entry is already a bucket of at most historyPartitionConfig rooms.
     * Special runs on its own raised-priority thread, and every other bucket is submitted to the
     * history executor, so the requests run concurrently.
     */
    private void requestHistoryRoomsMessagesV1(Map<String, List<UserRoomInfo>> spMap) {
        if (spMap == null) {
            // 即使没有历史房间，也要通知历史消息准备就绪
            notifyHistoryRequestsCompleted("rooms_map_null");
            return;
        }

        // Counted before Special is removed, so Special's request is included. Example: Special,
        // Custom_1, Custom_2 and Others_1 give 4.
        requestCount = spMap.size();

        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "共需要请求：" + requestCount + "次");

        if (spMap.containsKey("Special")) {
            // The Special list is copied before its key is dropped, so the loop below does not
            // request those rooms a second time.
            final List<UserRoomInfo> spRooms = new ArrayList<>(spMap.get("Special"));
            spMap.remove("Special");
            // 特殊房间单独线程去处理，以保证比其它房间先拉取
            Thread requestSpRoomMessageThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            requestRoomMessages(spRooms,"Special",0);
                        }
                    }
            );
            // Priority 7 sits above Thread.NORM_PRIORITY (5), which favours the Special pull over
            // the executor's tasks.
            requestSpRoomMessageThread.setPriority(7);
            requestSpRoomMessageThread.start();
        }

        Set<Map.Entry<String, List<UserRoomInfo>>> entrySet = spMap.entrySet();

        for (Map.Entry<String, List<UserRoomInfo>> entry : entrySet) {
            final String countKey = entry.getKey();
            final List<UserRoomInfo> roomInfos = entry.getValue();
            // Each bucket is captured as final locals, because the task runs after the loop has
            // moved on.
            HttpManager.getInstance().getHistoryExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    requestRoomMessages(roomInfos, countKey, 0);
                }
            });
        }
        // An empty map means nothing was submitted, so completion is fired directly.
        if (requestCount == 0) {
            notifyHistoryRequestsCompleted("no_room_requests");
        }
    }

    /**
     * Issues the partitions of one category one after another from the calling thread, keyed as
     * prefix plus partition index, such as "Group0" or "Group1".
     */
    @Deprecated
    private void requestPartitionRooms(Map<Integer, List<UserRoomInfo>> roomsPartition, String prefixKey) {
        if (!roomsPartition.isEmpty()) {
            Set<Map.Entry<Integer, List<UserRoomInfo>>> entrySet = roomsPartition.entrySet();
            for (Map.Entry<Integer, List<UserRoomInfo>> entry : entrySet) {
                String countKey = prefixKey + entry.getKey();
                requestRoomMessages(entry.getValue(), countKey, 0);
            }
        }
    }

    /**
     * Sends one batch history request for a bucket and updates the shared tallies. Here count is
     * the attempt number (0 primary, 1 backup) and shadows the field of the same name used by
     * pollingRequestHistory. No subscribeOn is applied, so the subscription happens on the calling
     * thread.
     */
    private void requestRoomMessages(final List<UserRoomInfo> roomInfos, final String countKey, final int count) {
        // An empty bucket counts as both succeeded and finished without a network call. This is
        // how the trailing empty partition from partition() is accounted for.
        if (roomInfos == null || roomInfos.isEmpty()) {
            requestSuccessCount.incrementAndGet();
            if (requestFinishedCount.incrementAndGet() == requestCount) {
                notifyHistoryRequestsCompleted("empty_room_infos");
            }
            return;
        }
        // Attempt 0 uses the primary history URL; any retry uses the backup URL.
        final String url;
        if (count == 0) {
            url = ChatConstUrl.getHistoryUrl();
        } else {
            url = ChatConstUrl.getHistoryBackupUrl();
        }
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "requestRoomMessages 请求参数：countKey：" + countKey + " count:" + count + " url:" + url);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "requestRoomMessages 当前主handler消息数量:" + ChatThreadPoolManager.getMainLooperMessageCount());
        }
        final long start = System.currentTimeMillis();

        // The request payload is built fresh on each attempt, so per-channel last times and the
        // first-pull limit are re-read on a retry.
        final BatchHistoryMsgRequestParam param = getBatchHistoryMsgRequestParam(roomInfos);

        ChatApiManager.getInstance().getChatHistoryApi().batchQueryHistoryMessage(param, url)
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        SDKLog.d(TAG, "result:" + result);
                        // Snapshot of the success tally, advanced only on a TRUE result. A FALSE
                        // or null result still counts as finished but not as succeeded.
                        int successCount = requestSuccessCount.get();
                        if (Boolean.TRUE.equals(result)) {
                            successCount = requestSuccessCount.incrementAndGet();
                        }
                        // This local value, not the counter, is compared below, so a counter reset
                        // inside the branch still lets the completion check at the end see the
                        // round's final number.
                        int finishCount = requestFinishedCount.incrementAndGet();
                        // With the finish-opt switch, follow-up work is tied to all requests
                        // finishing, whatever their results. Without it, follow-up needs every
                        // request to succeed.
                        if (Boolean.TRUE.equals(result) || SwitchManager.get().isAndroidHistoryMsgFinishOptEnable()) {
                            SDKLog.d(TAG, "已经请求历史消息 " + requestSuccessCount + "次");
                            if (SwitchManager.get().isAndroidHistoryMsgFinishOptEnable()) {
                                // Example: with requestCount 4, only the response whose increment
                                // returns 4 runs the follow-up. The atomic increment gives exactly
                                // one caller that value.
                                if (finishCount == requestCount) {
                                    LuckyCardManager.getInstance().requestLuckyCardStatus(
                                            ECKDBManager.getInstance().getLuckyCardMessageDB().getAllNotFinishedLuckyCardInfosIds(),
                                            Schedulers.io());
                                    // UserManager is initialized here only when the rooms success
                                    // handler did not already do it under the init-opt switch.
                                    if (!SwitchManager.get().isAndroidUserManagerInitOptEnable()) {
                                        UserManager.getInstance().init();
                                    }
                                    if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
                                        UserManager.getInstance().enableNetworkRequest();
                                    }
                                    // The offline-kick message is fetched only on the batch path,
                                    // and its result and errors are only logged.
                                    if (SwitchManager.get().isAndroidHistoryBatchOptEnable() && SwitchManager.get().isOfflineKickMessageEnable()) {
                                        ChatApiManager.getInstance().getChatHistoryApi().requestOfflineKickMessage()
                                              .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                                              .subscribe(new SingleObserver<Boolean>() {
                                                  @Override
                                                  public void onSubscribe(Disposable d) {

                                                  }

                                                  @Override
                                                  public void onSuccess(Boolean result) {

                                                  }

                                                  @Override
                                                  public void onError(Throwable e) {
                                                      if (SDKLog.isDebugLoggable()) {
                                                          SDKLog.e("LoginHandler", e.toString());
                                                      }
                                                  }
                                              });


                                    }
                                    // Clears the tallies so that a later login round starts
                                    // counting from zero against its new requestCount.
                                    if (SwitchManager.get().isReLoginOptEnable()) {
                                        requestFinishedCount.set(0);
                                        requestSuccessCount.set(0);
                                    }
                                }
                            } else if (successCount == requestCount) {
                                // Without the finish-opt switch, this runs only when every request
                                // in the round returned TRUE. A round with any failed or FALSE
                                // request never gets here, and it skips the lucky-card refresh.
                                LuckyCardManager.getInstance().requestLuckyCardStatus(
                                        ECKDBManager.getInstance().getLuckyCardMessageDB().getAllNotFinishedLuckyCardInfosIds(),
                                        Schedulers.io());
                                if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
                                    UserManager.getInstance().enableNetworkRequest();
                                }
                                if (SwitchManager.get().isReLoginOptEnable()) {
                                    requestFinishedCount.set(0);
                                    requestSuccessCount.set(0);
                                }
                            }
                        }
                        // Completion fires once the finished tally reaches the total, whichever
                        // branch ran above.
                        if (finishCount == requestCount) {
                            notifyHistoryRequestsCompleted("requestRoomMessages_onSuccess");
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // Attempt 1 has failed, so the bucket is counted as finished but not as
                        // succeeded, and the round can still complete.
                        if (count >= 1) {
                            if (SDKLog.isDebugLoggable())
                                SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                            int finishCount = requestFinishedCount.incrementAndGet();
                            if (SwitchManager.get().isAndroidUserManagerOptEnable() && finishCount == requestCount) {
                                UserManager.getInstance().enableNetworkRequest();
                            }
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                            }
                            if (finishCount == requestCount) {
                                notifyHistoryRequestsCompleted("requestRoomMessages_onError");
                                if (SwitchManager.get().isReLoginOptEnable()) {
                                    requestFinishedCount.set(0);
                                    requestSuccessCount.set(0);
                                }
                            }
                        } else {
                            // First failure: after 3000 ms, posted via the main looper, the same
                            // bucket is resubmitted to the history executor as attempt 1 on the
                            // backup URL. Each bucket therefore gets at most two attempts.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HttpManager.getInstance().getHistoryExecutorService().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestRoomMessages(roomInfos, countKey, 1);
                                        }
                                    });
                                }
                            }, 3000);
                        }

                        // Reported on every failed attempt, so a bucket that fails twice produces
                        // two dots.
                        failDot(param, start, e);
                    }
                });
    }

    /**
     * One-shot end of a history round. It marks the first pull done for the app id, logs totals
     * and timing, and notifies DynamicUIManager that history is ready. The guard is checked and
     * set without a lock.
     */
    private void notifyHistoryRequestsCompleted(String source) {
        if (isHistoryRequestFinished) {
            return;
        }
        isHistoryRequestFinished = true;

        String appId = ChatCommonManager.getInstance().getAppId();
        // Once marked, later payloads from getBatchHistoryMsgRequestParam stop applying the
        // first-pull reserve limit.
        boolean firstPullDone = ChatApiManager.getInstance().getPersistence().isHistoryFirstPullDone(appId);
        if (!firstPullDone) {
            ChatApiManager.getInstance().getPersistence().markHistoryFirstPullDone(appId);
        }

        // Measured from startRequestHistory with elapsedRealtime, which is unaffected by changes
        // to the wall clock.
        long costTime = SystemClock.elapsedRealtime() - startRequestHistory;
        SDKLog.d(
                TAG,
                HotUpdateLog.flow(
                        "history room requests finished, source="
                                + source
                                + ", total="
                                + requestCount
                                + ", success="
                                + requestSuccessCount.get()
                                + ", finished="
                                + requestFinishedCount.get()
                                + ", duration="
                                + costTime
                )
        );
        SDKLog.d(
                TAG,
                "请求所有历史频道处理完成："
                        + "source=" + source
                        + "，共计" + requestCount + "次，成功=" + requestSuccessCount.get()
                        + "，完成=" + requestFinishedCount.get()
                        + "，共耗时：" + costTime
        );
        DynamicUIManager.getInstance().notifyHistoryMessagesReady();
    }

    /**
     * Readiness signal for failure paths. Unlike notifyHistoryRequestsCompleted, it has no
     * one-shot guard and leaves the first-pull marker unset.
     */
    private void notifyHotUpdateResourcesReady(String source) {
        SDKLog.d(TAG, HotUpdateLog.flow("notify hot update from history branch, source=" + source));
        DynamicUIManager.getInstance().notifyHistoryMessagesReady();
    }

    /**
     * Builds one batch payload with an entry per room. When the batch switch is off, every room
     * shares the global last-history time. When it is on, each room gets its own channel's last
     * time; the initial 0 is always overwritten inside the loop.
     */
    private BatchHistoryMsgRequestParam getBatchHistoryMsgRequestParam(List<UserRoomInfo> roomIdList) {
        List<SingleHistoryMsgRequestParam> paramList = new ArrayList<>();
        long lastHistoryTime = !SwitchManager.get().isAndroidHistoryBatchOptEnable()
                ? ChatApiManager.getInstance().getPersistence().getLastHistoryTime()
                : 0;

        String appId = ChatCommonManager.getInstance().getAppId();
        boolean isFirstPull = !ChatApiManager.getInstance().getPersistence().isHistoryFirstPullDone(appId);
        // The reserve limit applies only until notifyHistoryRequestsCompleted marks the first pull
        // done. Every bucket of the first round is built before that happens, so all of them carry
        // the limit.
        boolean isFirstPullByReserve = SwitchManager.get().isAndroidHistoryFirstPullByClearReserveEnable() && isFirstPull;
        int latencyClearReserveCount = 0;
        if (isFirstPullByReserve) {
            latencyClearReserveCount =
            ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveCountV1();
        }

        for (UserRoomInfo roomInfo : roomIdList) {
            if (SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
                lastHistoryTime = ChatApiManager.getInstance().getPersistence().getLastHistoryTimeByChannel(roomInfo.getChannelType(), roomInfo.getChannelId());
            }
            SingleHistoryMsgRequestParam param = new SingleHistoryMsgRequestParam(
                    roomInfo.getChannelType(),
                    roomInfo.getChannelId(), lastHistoryTime
            );
            if (SwitchManager.get().isAndroidHistoryRoomsDescEnable()) {
                param.setOrder("desc");
            }
            // 首次拉取时限制保留的消息数
            if (isFirstPullByReserve && latencyClearReserveCount > 0) {
                // A configured count of 0 or less leaves the request without a limit.
                param.setLimit(latencyClearReserveCount);
            }
            paramList.add(param);
        }
        return new BatchHistoryMsgRequestParam(appId, UserManager.getInstance().getCurrentUserId(), paramList);
    }

    /**
     * Splits a list into chunks of count rooms. It makes size/count + 1 chunks, so count must be
     * positive. Example with count 10: 25 rooms give [0,10), [10,20) and [20,25); 20 rooms give
     * [0,10), [10,20) and an empty [20,20). A null or empty list gives an empty map.
     */
    @Deprecated
    private Map<Integer, List<UserRoomInfo>> partition(List<UserRoomInfo> roomIdList, int count) {
        Map<Integer, List<UserRoomInfo>> map = new HashMap<>();
        if (roomIdList == null || roomIdList.isEmpty()) {
            return map;
        }
        int size = roomIdList.size();
        int partitionSize = size / count + 1;
        for (int i = 0; i < partitionSize; i++) {
            int rangeStart = i * count;
            int rangeEnd = Math.min(rangeStart + count, size);
            // Each chunk is copied out of subList, so it does not depend on the source list.
            map.put(i, new ArrayList<>(roomIdList.subList(rangeStart, rangeEnd)));
        }
        return map;
    }

    /**
     * Non-batch split into Special, Group, Single and Others. All four keys are always present,
     * possibly with empty lists, and a null input gives four empty lists. Special is checked
     * first, so a special channel never lands in another category.
     */
    private Map<String, List<UserRoomInfo>> splitUserRoomInfos(List<UserRoomInfo> userRoomInfos) {
        if (SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
            return splitUserRoomInfosV1(userRoomInfos);
        }

        Map<String, List<UserRoomInfo>> roomsMap = new HashMap<>();
        List<UserRoomInfo> spRooms = new ArrayList<>();
        List<UserRoomInfo> gRooms = new ArrayList<>();
        List<UserRoomInfo> sRooms = new ArrayList<>();
        List<UserRoomInfo> oRooms = new ArrayList<>();
        if (userRoomInfos != null) {
            for (UserRoomInfo userRoomInfo : userRoomInfos) {
                if (userRoomInfo == null) {
                    continue;
                }
                if (ChannelManager.isSpecialChannel(ChannelType.fromInt(userRoomInfo.getChannelType()))) {
                    spRooms.add(userRoomInfo);
                } else if (userRoomInfo.getChannelType() == ChannelType.GROUP.value()) {
                    gRooms.add(userRoomInfo);
                } else if (userRoomInfo.getChannelType() == ChannelType.SINGLE.value()) {
                    sRooms.add(userRoomInfo);
                } else {
                    oRooms.add(userRoomInfo);
                }
            }
        }
        if (SDKLog.isDebugLoggable())
            SDKLog.d("UserRoomsT", "Special有房间数：" + spRooms.size() + "\nGroup有房间数：" + gRooms.size() + "\nSingle有房间数：" + sRooms.size() + "\nOthers有房间数：" + oRooms.size());
        // add sp support
        roomsMap.put("Special", spRooms);
        roomsMap.put("Group", gRooms);
        roomsMap.put("Single", sRooms);
        roomsMap.put("Others", oRooms);
        return roomsMap;
    }

    /**
     * Batch split. Group and Single rooms share "Custom_n" buckets and all other non-special rooms
     * go into "Others_n" buckets. Each bucket is closed as soon as it reaches partitionConfig
     * rooms, numbering starts at 1, and no empty bucket is ever added. The input list must be
     * non-null.
     */
    private Map<String, List<UserRoomInfo>> splitUserRoomInfosV1(List<UserRoomInfo> userRoomInfos) {
        Map<String, List<UserRoomInfo>> roomsMap = new HashMap<>();
        int partitionConfig = ChatApiManager.getInstance().getConfigManager().getConfig().getHistoryPartitionConfig();
        List<UserRoomInfo> spRooms = new ArrayList<>();
        List<UserRoomInfo> gAndSRooms = new ArrayList<>(partitionConfig);
        List<UserRoomInfo> oRooms = new ArrayList<>(partitionConfig);
        int partitionMixIndex = 0;
        int partitionOtherIndex = 0;
        for (UserRoomInfo userRoomInfo : userRoomInfos) {
            if (userRoomInfo == null) {
                continue;
            }
            if (ChannelManager.isSpecialChannel(ChannelType.fromInt(userRoomInfo.getChannelType()))) {
                spRooms.add(userRoomInfo);
            } else if (userRoomInfo.getChannelType() == ChannelType.GROUP.value() ||
                    userRoomInfo.getChannelType() == ChannelType.SINGLE.value()) {
                gAndSRooms.add(userRoomInfo);
                // Example with partitionConfig 10 and 23 group or single rooms: Custom_1 and
                // Custom_2 are closed here with 10 rooms each. The remaining 3 become Custom_3
                // after the loop.
                if (gAndSRooms.size() >= partitionConfig) {
                    partitionMixIndex++;
                    // The bucket is copied before clearing, because the same list keeps collecting
                    // the next chunk.
                    roomsMap.put("Custom_" + partitionMixIndex, new ArrayList<>(gAndSRooms));
                    gAndSRooms.clear();
                }
            } else {
                oRooms.add(userRoomInfo);
                if (oRooms.size() >= partitionConfig) {
                    partitionOtherIndex++;
                    roomsMap.put("Others_" + partitionOtherIndex, new ArrayList<>(oRooms));
                    oRooms.clear();
                }
            }
        }
        // Special rooms stay in one bucket however many there are, and the key exists only when
        // there is at least one.
        if (!spRooms.isEmpty()) {
            roomsMap.put("Special", spRooms);
        }
        if (!gAndSRooms.isEmpty()) {
            partitionMixIndex++;
            roomsMap.put("Custom_" + partitionMixIndex, gAndSRooms);
        }
        if (!oRooms.isEmpty()) {
            partitionOtherIndex++;
            roomsMap.put("Others_" + partitionOtherIndex, oRooms);
        }
        if (SDKLog.isDebugLoggable())
            SDKLog.d("UserRoomsT", "Special有房间数：" + spRooms.size() + " 共有房间数：" + userRoomInfos.size() + " 共需要请求次数：" + roomsMap.size());
        return roomsMap;
    }


    /**
     * Attempt counter for pollingRequestHistory. It is read to choose the URL, raised before each
     * request, and reset to 0 on success or after the final failure.
     */
    private int count;
    /**
     * Single-query history pull with one retry. Trace: the first call sees count 0, uses the
     * primary URL and sets count to 1. On error 1 < 2, so it retries after 3 s. That call uses the
     * backup URL and sets count to 2; a second error reaches count >= 2, resets to 0 and gives up.
     */
    private void pollingRequestHistory() {
        final String url;
        if (count == 0) {
            url = ChatConstUrl.getHistoryUrl();
        } else {
            url = ChatConstUrl.getHistoryBackupUrl();
        }
        count++;
        final long start = System.currentTimeMillis();
        final HistoryParam param = new HistoryParam(ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId(), ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
        // The two branches differ only in threading. The chat-thread opt uses RxManager's UI data
        // scheduler and sleeps on the net thread pool before retrying. Otherwise it uses the io
        // scheduler and delays through the main looper before starting a new thread.
        if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
            ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(param, url)
                    .subscribeOn(RxManager.getUiDataScheduler())
                    .observeOn(RxManager.getUiDataScheduler())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            // Resetting here makes the next login start again on the primary URL.
                            count = 0;
                            SDKLog.d(TAG, "result:" + result);
                            UserManager.getInstance().init();
                            notifyHistoryRequestsCompleted("polling_history");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (count >= 2) {
                                count = 0;
                                if (SDKLog.isDebugLoggable())
                                    SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                                notifyHotUpdateResourcesReady("polling_history_error");
                            } else {
                                ChatThreadPoolManager.getInstance().runOnNetThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(3000);
                                        } catch (Exception ignored) {
                                        }
                                        pollingRequestHistory();
                                    }
                                });
                            }

                            failDot(param, start, e);
                        }
                    });
        } else {
            // Same flow as above, but subscribed and observed on Schedulers.io().
            ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(param, url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            count = 0;
                            SDKLog.d(TAG, "result:" + result);
                            UserManager.getInstance().init();
                            notifyHistoryRequestsCompleted("polling_history");
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (count >= 2) {
                                count = 0;
                                if (SDKLog.isDebugLoggable())
                                    SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                                notifyHotUpdateResourcesReady("polling_history_error");
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pollingRequestHistory();
                                            }
                                        }).start();
                                    }
                                }, 3000);
                            }
                            failDot(param, start, e);

                        }
                    });
        }
    }

    /**
     * Login failure needs no handling in this class.
     */
    @Override
    public void onLoginFailed() {
    }

    /**
     * Sends a history error dot when history dots are enabled. It records the user and app ids,
     * the last history time if the parameter is a HistoryParam, the server id, the start time, the
     * message and the current network type and state. Batch and single history parameters both
     * pass in through the shared BaseUserInfo type.
     */
    private void failDot(BaseUserInfo userInfo, long startTime, Throwable throwable) {
        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
            Map<String, Object> map = new HashMap<>();
            if (userInfo != null) {
                map.put("userId", userInfo.getUserId());
                map.put("appId", userInfo.getAppId());
                if (userInfo instanceof HistoryParam) {
                    map.put("lastTime", ((HistoryParam)userInfo).getLastTime());
                }
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("time", startTime);
            // The domain is always the primary history URL, even when the failed attempt used the
            // backup URL.
            map.put("domain", ChatConstUrl.getHistoryUrl());
            map.put("description", throwable != null ? throwable.getMessage() : "");
            // Any exception while reading connectivity is swallowed, so the dot is still sent
            // without the network fields.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "onReceive networkInfo: " + activeNetInfo);
                if (activeNetInfo != null) {
                    map.put("netType", activeNetInfo.getType());
                    map.put("netStatus", activeNetInfo.getState());
                }
            } catch (Exception ignored) {
            }
            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG, null, map);
            if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "map:" + map.toString());
        }
    }

}
