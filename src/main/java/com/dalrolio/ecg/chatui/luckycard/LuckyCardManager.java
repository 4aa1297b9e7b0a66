/*
 * Keeps lucky-card status in memory and passes it to UI listeners. requestLuckyCardStatus fetches
 * a status JSON for a list of card ids and hands a non-empty result to updateLuckyCardStatus. That
 * method parses the JSON on an io thread into an id-to-status cache, can write each status into
 * the stored chat message through updateLuckyCardMessageDB and notifyLuckyStatusDB, and delivers a
 * serverUUid-to-status map to OnLuckyCardCallback listeners on the main thread; any error clears
 * the cache through resetCache. getMemoryStatus reads that cache first and the card table second,
 * jumpLuckyCard opens the chat holding a card, and switchRedPackagePosition forwards a flag to the
 * position listeners.
 */
package com.dalrolio.ecg.chatui.luckycard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.LuckyCardInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyCardManager {
    private static final String TAG = "LuckyCardManager";
    /**
     * Maps a card id (a key of the status JSON) to its parsed value. It stays null until the first
     * non-empty update. The optimized path merges into it, the other path replaces it with a newly
     * built map, and getMemoryStatus and resetCache read it.
     */
    private ConcurrentHashMap<String, Object> mLuckyCardIdStateCache;
    private String mLuckyCardMsgId;
    private String mServerUUId;
    private String mNumJson;
    private int mStatus;
    /**
     * Count of cards whose parsed status is Integer 0. Only the non-optimized branch of
     * updateLuckyCardStatus recounts it, resetCache sets it to 0, and clearLuckyCardCache sets it
     * to -1.
     */
    private AtomicInteger mLuckyCardNumsAtomic = new AtomicInteger(0);
    /**
     * Last map returned by updateLuckyCardMessageDB, written from the io thread; it becomes null
     * when that call got an empty status map.
     */
    private Map<String, Integer> messageStatusMap;
    private final static String LUCKY_CARD_TAG = "luckyCard";
    /**
     * Soft references let a listener that nothing else holds be collected under memory pressure;
     * notifyLuckyUI and resetCache skip such entries, and only removeOnLuckyCardCallback prunes
     * them.
     */
    private List<SoftReference<OnLuckyCardCallback>> callbacks = new ArrayList<>();
    /**
     * Weak references drop a listener as soon as nothing else holds it; switchRedPackagePosition
     * skips cleared entries.
     */
    private List<WeakReference<OnLuckyCardPositionCallback>> luckyCardPositionCallbacks = new ArrayList<>();
    @Deprecated
    private String luckyCardStatusJson;

    public interface OnLuckyCardCallback {
        /**
         * 锦鲤数据和UI状态
         * @param messageInfoMap key serverUUid(messageId), value 状态
         */
        void onLuckyUI(Map<String, Integer> messageInfoMap);

        /**
         * 锦鲤红包数量
         */
        void onLuckyNum(int num);

        /**
         * 锦鲤数据和UI状态
         */
        @Deprecated
        void onLuckyCardUI(String numberJson, String luckyCardMessageId, int status);
    }

    public interface OnLuckyCardPositionCallback {
        /**
         * 切换锦鲤位置定位
         * @param isPauseChatList 是否在更多tab上
         */
        void onLuckyCardPosition(boolean isPauseChatList);
    }

    /**
     * Nothing checks for duplicates, so a callback added twice is notified twice until
     * removeOnLuckyCardCallback removes both copies.
     */
    public void addOnLuckyCardCallback(OnLuckyCardCallback callback) {
        SoftReference<OnLuckyCardCallback> callbackReference = new SoftReference<OnLuckyCardCallback>(callback);
        callbacks.add(callbackReference);
    }

    public void removeOnLuckyCardCallback(OnLuckyCardCallback callback) {
        if (null != callbacks) {
            // Walking from the end keeps the indexes still to visit valid after a removal; cleared
            // references are pruned in the same pass.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                SoftReference<OnLuckyCardCallback> callbackReference = callbacks.get(i);
                if (callbackReference != null && callbackReference.get() != null) {
                    if (callbackReference.get() == callback) {
                        // remove(Object) matches the reference by identity here, so this drops
                        // exactly this entry even when the same callback was added more than once.
                        callbacks.remove(callbackReference);
                    }
                } else {
                    callbacks.remove(callbackReference);
                }
            }
        }
    }

    /**
     * 红包位置定位
     */
    public void addOnLuckyCardPositionCallback(OnLuckyCardPositionCallback callback) {
        WeakReference<OnLuckyCardPositionCallback> callbackWeakReference = new WeakReference<OnLuckyCardPositionCallback>(callback);
        luckyCardPositionCallbacks.add(callbackWeakReference);
    }

    public void removeOnLuckyCardPositionCallback(OnLuckyCardPositionCallback callback) {
        if (null != luckyCardPositionCallbacks) {
            // Same backward scan as removeOnLuckyCardCallback: it removes entries that wrap this
            // callback and prunes cleared weak references.
            for (int i = luckyCardPositionCallbacks.size() - 1; i >= 0; i--) {
                WeakReference<OnLuckyCardPositionCallback> callbackReference = luckyCardPositionCallbacks.get(i);
                if (callbackReference != null && callbackReference.get() != null) {
                    if (callbackReference.get() == callback) {
                        luckyCardPositionCallbacks.remove(callbackReference);
                    }
                } else {
                    luckyCardPositionCallbacks.remove(callbackReference);
                }
            }
        }
    }


    /**
     * The holder class builds the singleton on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class Instance {
        public static final LuckyCardManager instance = new LuckyCardManager();
    }

    private LuckyCardManager() {
    }

    public static LuckyCardManager getInstance() {
        return Instance.instance;
    }

    public String getNumJson() {
        return mNumJson;
    }



    public String getServerUUId() {
        return mServerUUId;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getLuckyCardNums() {
        // The field starts with a value and is only reassigned to new AtomicIntegers, so the null
        // check matters only as a guard.
        if (null != mLuckyCardNumsAtomic) {
            return mLuckyCardNumsAtomic.get();
        }
        return 0;
    }

    @Deprecated
    public void setluckyCardStatusJson(String json) {
        luckyCardStatusJson = json;
    }

    @Deprecated
    public String getluckyCardStatusJson() {
        return luckyCardStatusJson;
    }

    public String getmLuckyCardMsgId() {
        return mLuckyCardMsgId;
    }

    public void setmLuckyCardMsgId(String mLuckyCardMsgId) {
        this.mLuckyCardMsgId = mLuckyCardMsgId;
    }


    public void setmServerUUId(String mServerUUId) {
        this.mServerUUId = mServerUUId;
    }

    public void setmNumJson(String mNumJson) {
        this.mNumJson = mNumJson;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public Map<String, Integer> getMessageStatusMap() {
        return messageStatusMap;
    }

    public void setMessageStatusMap(Map<String, Integer> messageStatusMap) {
        this.messageStatusMap = messageStatusMap;
    }

    public void setmLuckyCardNums(int mLuckyCardNums) {
        if (null != mLuckyCardNumsAtomic) {
            this.mLuckyCardNumsAtomic.set(mLuckyCardNums);
        }
    }

    /**
     * Marks the scalar fields as unset with -1 and empty strings; the id cache and mLuckyCardMsgId
     * are left alone, and clearLuckCardMsgIdCache clears the id.
     */
    public void clearLuckyCardCache() {
        setmStatus(-1);
        setmLuckyCardNums(-1);
        setmNumJson("");
        setmServerUUId("");
    }

    public void clearLuckCardMsgIdCache() {
        setmLuckyCardMsgId("");
    }


    /**
     * Parses a status JSON and refreshes the cache, the message table and the listeners. When the
     * lucky-card switch is on, only the optimized path runs and the counter is not recounted; if
     * the optimize switch is off as well, nothing happens. When the lucky-card switch is off, the
     * cache is rebuilt from this JSON alone and the counter is recounted.
     */
    public void updateLuckyCardStatus(final String numJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateLuckyCardStatus:" + numJson);
        }
        // The Single below runs asynchronously, so the logged duration covers only the synchronous
        // setup and scheduling, not the parsing or the database work.
        long duration = SystemClock.elapsedRealtime();
        boolean luckyCardEnable = SwitchManager.get().isLuckyCardEnable();
        if (luckyCardEnable) {
            if (TextUtils.isEmpty(numJson)) {
                return;
            }
            boolean luckyCardUpdateOptEnable = SwitchManager.get().isAndroidLuckyCardUpdateOptEnable();
            if (luckyCardUpdateOptEnable && !TextUtils.isEmpty(numJson)) {
                if (null == mLuckyCardIdStateCache) {
                    mLuckyCardIdStateCache = new ConcurrentHashMap<>();
                }
                if (null == mLuckyCardNumsAtomic) {
                    mLuckyCardNumsAtomic = new AtomicInteger(0);
                }
                // The parsing and database work run on the io scheduler, and the result is
                // observed on the Android main thread, where the listeners are called.
                Single.create(new SingleOnSubscribe<Map<String, Integer>>() {
                    @Override
                    public void subscribe(SingleEmitter<Map<String, Integer>> emitter) throws Exception {
                        //获取status
                        try {
                            if (!TextUtils.isEmpty(numJson)) {

                                Map<String, Object> result = ECKMapJsonUtil.mapForJsonObject(new JSONObject(numJson));
                                // putAll merges the new statuses: ids missing from this JSON keep
                                // their earlier values. For example, a cache {a:0} updated with
                                // {"b":1} becomes {a:0, b:1}.
                                mLuckyCardIdStateCache.putAll(result);
                            }
                            boolean updateMessageDbEnable = SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB();
                            //是否支持更新锦鲤消息数据库
                            if (updateMessageDbEnable) {
                                // The whole accumulated cache is passed, so every id seen since
                                // the last reset is looked up and written to the database again on
                                // each update.
                                messageStatusMap = updateLuckyCardMessageDB(mLuckyCardIdStateCache);
                                // Null means the status map was empty; the error leads to
                                // resetCache in onError.
                                if (null == messageStatusMap) {
                                    emitter.onError(new NullPointerException());
                                    return;
                                }
                                emitter.onSuccess(messageStatusMap);
                            } else {
                                // When database updates are off, an empty map is emitted;
                                // notifyLuckyUI ignores empty maps, so listeners are not called in
                                // this case.
                                emitter.onSuccess(new ConcurrentHashMap<>());
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here. Single.create passes any other
                            // exception thrown in subscribe to onError, which also ends in
                            // resetCache.
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Map<String, Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Map<String, Integer> messageStatusMap) {
                        notifyLuckyUI(messageStatusMap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        resetCache();
                    }
                });
            }
        } else {
            if (!TextUtils.isEmpty(numJson)) {
                // The cache and counter are emptied right away, before the async parse. Until the
                // parse finishes, getMemoryStatus finds no cached entry and falls back to the
                // database.
                if (null != mLuckyCardIdStateCache) {
                    mLuckyCardIdStateCache.clear();
                } else {
                    mLuckyCardIdStateCache = new ConcurrentHashMap<>();
                }
                if (null == mLuckyCardNumsAtomic) {
                    mLuckyCardNumsAtomic = new AtomicInteger(0);
                } else {
                    mLuckyCardNumsAtomic.set(0);
                }
                Single.create(new SingleOnSubscribe<Map<String, Integer>>() {
                    @Override
                    public void subscribe(SingleEmitter<Map<String, Integer>> emitter) throws Exception {
                        //获取status
                        ConcurrentHashMap<String, Object> stateCache = new ConcurrentHashMap<>();
                        try {
                            if (!TextUtils.isEmpty(numJson)) {
                                Map<String, Object> result = ECKMapJsonUtil.mapForJsonObject(new JSONObject(numJson));
                                stateCache.putAll(result);
                                int luckyCardNums = 0;

                                for (Map.Entry<String, Object> entry : stateCache.entrySet()) {
                                    if (entry != null) {
                                        //获取红包id
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.i(TAG, "redPacageId = " + entry.getKey() + ", status = " + entry.getValue());
                                        }
                                        // A value counts only if it is an Integer equal to 0. For
                                        // example, {"a":0,"b":1,"c":0} gives 2; a value stored as
                                        // another number type or as a string is not counted.
                                        if (entry.getValue() instanceof Integer && (Integer) entry.getValue() == 0) {
                                            luckyCardNums++;
                                        }
                                    }
                                }
                                mLuckyCardIdStateCache = stateCache;
                                mLuckyCardNumsAtomic.set(luckyCardNums);
                            }
                            boolean updateMessageDbEnable = SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB();
                            //是否支持更新锦鲤消息数据库
                            if (updateMessageDbEnable) {
                                // Unlike the optimized branch, only the ids from this JSON are
                                // written to the database.
                                messageStatusMap = updateLuckyCardMessageDB(stateCache);
                                if (null == messageStatusMap) {
                                    emitter.onError(new NullPointerException());
                                    return;
                                }
                                emitter.onSuccess(messageStatusMap);
                            } else {
                                emitter.onSuccess(new ConcurrentHashMap<>());
                            }
                        } catch (JSONException e) {
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Map<String, Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Map<String, Integer> messageStatusMap) {
                        notifyLuckyUI(messageStatusMap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On any failure, listeners get a count of 0 and the cache and counter are
                        // cleared.
                        resetCache();
                    }
                });
            }
        }

        if (SDKLog.isDebugLoggable()) {
            duration = SystemClock.elapsedRealtime() - duration;
            Log.d(TAG, TAG + " updateLuckyCardStatus duration = " + duration);
        }
    }

    /**
     * Runs on the main thread through observeOn; listeners are skipped when the map is null or
     * empty, and cleared references are skipped without being removed.
     */
    private void notifyLuckyUI(Map<String, Integer> messageInfoMap) {
        if (null != callbacks && callbacks.size() > 0) {
            for (SoftReference<OnLuckyCardCallback> callback : callbacks) {
                if (null != callback && null != callback.get()) {
                    if (null != messageInfoMap && messageInfoMap.size() > 0) {
                        callback.get().onLuckyUI(messageInfoMap);
                    }
                }
            }
        }
    }

    /**
     * Callbacks get a count of 0. The cache and counter are cleared whether or not a callback is
     * registered.
     */
    private void resetCache() {
        if (null != callbacks && callbacks.size() > 0) {
            for (SoftReference<OnLuckyCardCallback> callback : callbacks) {
                if (null != callback && null != callback.get()) {
                    callback.get().onLuckyNum(0);
                }
            }
        }
        if (null != mLuckyCardIdStateCache) {
            mLuckyCardIdStateCache.clear();
        }
        mLuckyCardNumsAtomic.set(0);
    }


    /**
     * 更新红包消息Db的状态
     *
     * @param statusMap 红包id与状态
     * @return key serverUUid, value 状态
     */
    private Map<String, Integer> updateLuckyCardMessageDB(Map<String, Object> statusMap) {
        if (null == statusMap || statusMap.size() <= 0) {
            return null;
        }
        Map<String, Integer> messageStatusMap = new ConcurrentHashMap<>();
        for (Map.Entry<String, Object> entry : statusMap.entrySet()) {
            String luckyCardId = entry.getKey();
            // One database read per id, run on whichever thread calls this method; from
            // updateLuckyCardStatus that is the io scheduler.
            LuckyCardInfo luckyCardInfo = ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo(luckyCardId);
            if (null != luckyCardInfo) {
                String serverUUid = luckyCardInfo.getServerUUid();
                ChannelInfo luckyChannelInfo = new ChannelInfo();
                luckyChannelInfo.setChannelId(luckyCardInfo.getChannelId());
                luckyChannelInfo.setChannelType(luckyCardInfo.getChannelType());
                luckyChannelInfo.setRoomId(luckyCardInfo.getRoomId());

                if (!TextUtils.isEmpty(serverUUid)) {
                    // Finds the stored message using the card row's channel, serverUUid, local
                    // message uuid and stored status.
                    MessageInfo oldMessageInfo = ECKDBManager.getInstance().getMessageDB().getMessage(luckyChannelInfo, serverUUid, luckyCardInfo.getLocalMessageUuid(), luckyCardInfo.getStatus());
                    // The unboxing cast needs an Integer value. Any other value type throws
                    // ClassCastException, which the enclosing Single turns into onError and then
                    // resetCache.
                    int state = (Integer) statusMap.get(luckyCardId);
                    notifyLuckyStatusDB(oldMessageInfo, luckyCardInfo, state);
                    // The entry is added even when no message row was found, because
                    // notifyLuckyStatusDB returns early in that case, so listeners can get
                    // statuses for cards whose message was not updated.
                    messageStatusMap.put(serverUUid, state);
                }
            }
        }
        return messageStatusMap;
    }

    /**
     * 更新messageInfo消息的extra字段
     */
    private void notifyLuckyStatusDB(MessageInfo messageInfo, LuckyCardInfo luckyCardInfo, int state) {
        if (messageInfo == null || messageInfo.getAppExtra() == null || null == luckyCardInfo) {
            return;
        }
        MessageInfoExtra extra = messageInfo.getAppExtra();
        extra.setStatus(state);
        messageInfo.setAppExtra(extra);
        ChannelInfo luckyChannelInfo = new ChannelInfo();
        luckyChannelInfo.setChannelId(luckyCardInfo.getChannelId());
        luckyChannelInfo.setChannelType(luckyCardInfo.getChannelType());
        luckyChannelInfo.setRoomId(luckyCardInfo.getRoomId());
        ECKDBManager.getInstance().getMessageDB().updateMessage(luckyChannelInfo, messageInfo);
    }

    public void switchRedPackagePosition(boolean isPauseChatList) {
        // Calls each position listener that is still alive with the flag; cleared weak references
        // are skipped and stay in the list.
        if (null != luckyCardPositionCallbacks && luckyCardPositionCallbacks.size() > 0) {
            for (WeakReference<OnLuckyCardPositionCallback> callback : luckyCardPositionCallbacks) {
                if (null != callback && null != callback.get()) {
                    callback.get().onLuckyCardPosition(isPauseChatList);
                }
            }
        }
    }

    /**
     * 跳转至锦鲤所在聊天，找不到消息时打开国家频道
     */
    public void jumpLuckyCard(String luckyCardMessageId, boolean isFullScreen, float radio) {
        LuckyCardInfo luckyCardInfo = ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo(luckyCardMessageId);
        if (null != luckyCardInfo) {
            String serverUUid = luckyCardInfo.getServerUUid();

            ChannelInfo luckyChannelInfo = new ChannelInfo();
            luckyChannelInfo.setChannelId(luckyCardInfo.getChannelId());
            luckyChannelInfo.setChannelType(luckyCardInfo.getChannelType());
            luckyChannelInfo.setRoomId(luckyCardInfo.getRoomId());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "jumpLuckyCard luckyChannelInfo: " + luckyChannelInfo.toString());
            }
            if (!TextUtils.isEmpty(serverUUid)) {
                MessageInfo oldMessageInfo = ECKDBManager.getInstance().getMessageDB().getMessage(luckyChannelInfo, serverUUid, luckyCardInfo.getLocalMessageUuid(), luckyCardInfo.getStatus());

                if (null == oldMessageInfo || null == oldMessageInfo.getChannelType() || TextUtils.isEmpty(oldMessageInfo.getChannelId())) {
                    ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
                } else {
                    ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), oldMessageInfo.getChannelType().value(), oldMessageInfo.getChannelId(), isFullScreen, radio);
                    setmLuckyCardMsgId(oldMessageInfo.getServerUUID());
                }
            } else {
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
            }
        } else {
            ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), ChannelType.COUNTRY.value(), "");
        }
    }

    /**
     * 获取内存中锦鲤状态，有缓存用缓存，无缓存使用数据库或者defaultStatus
     */
    public int getMemoryStatus(String eventId, int defaultStatus) {
        if (TextUtils.isEmpty(eventId)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getMemoryStatus:eventId is empty,return default value 0");
            }
            return 0;
        }
        if (null != mLuckyCardIdStateCache && !TextUtils.isEmpty(eventId) && mLuckyCardIdStateCache.containsKey(eventId)) {
            Object eventIdStatus = mLuckyCardIdStateCache.get(eventId);
            if (null != eventIdStatus) {
                String status = String.valueOf(eventIdStatus);
                if (!TextUtils.isEmpty(status)) {
                    try {
                        return Integer.parseInt(status);
                    } catch (Exception e) {
                    }
                }
            }
        }
        LuckyCardInfo luckyCardInfo = ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo(eventId);
        if (null != luckyCardInfo) {
            return luckyCardInfo.getStatus();
        }
        return defaultStatus;
    }

    /**
     * 请求锦鲤状态
     */
    public void requestLuckyCardStatus(final List<String> luckyIds, final Scheduler subscribeOn) {
        // Wall-clock start time, taken before validation; failDot reports it as the request time.
        final long start = System.currentTimeMillis();
        if (luckyIds == null || luckyIds.isEmpty()) {
            SDKLog.d(TAG, "requestLuckyCardStatus paramsLuckIds is empty,dropped request");
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "requestLuckyCardStatus luckyIds size " + luckyIds.size());
        }
        for (int index = 0; index < luckyIds.size(); index++) {
            // Each id is written with android.util.Log whatever the debug flag is, so a long list
            // produces one log line per id.
            Log.d(TAG, "requestLuckyCardStatus luckyId position: " + index + " value:" + luckyIds.get(index));
        }
        // The request runs on a new thread, and the result is observed on the scheduler the caller
        // passes in.
        ChatApiManager.getInstance().getChatOp().getCardMsgStatus(luckyIds).subscribeOn(Schedulers.newThread()).observeOn(subscribeOn)
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestLuckyCardStatus[SUCCESS]  success result: " + result);
                        }
                        if (!TextUtils.isEmpty(result)) {
                            LuckyCardManager.getInstance().updateLuckyCardStatus(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestLuckyCardStatus[ERROR] error msg:" + e.getMessage());
                        }

                        // Failures are only logged and reported; the cache and listeners are not
                        // touched on this path.
                        failDot(luckyIds, start, e, ChatConstUrl.getChatCommonUrl());
                    }
                });
    }

    /**
     * Sends an error report only when lucky-card reporting is enabled. The report has the card
     * count, the current user's server id, the start time, the domain, the error message, and the
     * network type and state when they can be read.
     */
    private void failDot(List<String> luckyIds, long startTime, Throwable e, String domain) {
        if(ChatApiManager.getInstance().getDot().isLuckyCardDotEnable()){
            Map<String, Object> localMap = new HashMap();
            if (luckyIds != null && !luckyIds.isEmpty()) {
                localMap.put("cardSize", luckyIds.size());
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                localMap.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            localMap.put("time", startTime);
            localMap.put("domain", domain);
            localMap.put("description", e != null ? e.getMessage() : "");
            // Any exception while reading connectivity is swallowed, so the report is still sent
            // without the network fields.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    localMap.put("netType", networkInfo.getType());
                    localMap.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e1) {
            }
            // The same tag is used for both of the first two arguments of dotError.
            ChatApiManager.getInstance().getDot().dotError(LUCKY_CARD_TAG,LUCKY_CARD_TAG,null,localMap);
            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG,"map:" +localMap.toString()  );
            }
        }
    }


}
