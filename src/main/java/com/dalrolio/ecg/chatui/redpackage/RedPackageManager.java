/*
 * Keeps one shared store of red packet state, fed by a JSON object that maps red packet IDs to
 * status values, where a status of 0 counts toward the unclaimed total. updateRedEnvelopeStatus
 * picks one of two paths from SwitchManager. With isFixRedPackageStuckEnable on, it parses on an
 * io thread under a lock into a concurrent cache and an atomic counter, optionally writes each
 * status into the stored chat message, and reports to listeners on the main thread. With it off,
 * it parses synchronously into a list and a plain int and notifies at once. Listeners must be
 * registered before an update to receive its results; the class also opens the chat screen for a
 * red packet.
 */
package com.dalrolio.ecg.chatui.redpackage;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RedPackageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示红包信息
 */
public class RedPackageManager {

    private static final String TAG = "RedPackageManager";

    /**
     * Written only through setmStatus; clearRedPackageCache sets it to -1 as its cleared value.
     */
    private int mStatus;
    private String mServerUUId;
    private String mNumJson;
    private String mRedEnvelopeMsgId; //红包消息ID

    /**
     * Holds the last non-empty numJson, but only the path taken when isFixRedPackageStuckEnable is
     * off stores it.
     */
    @Deprecated
    private String redPackageStatusJson;

    /**
     * IDs from the last parsed JSON on the switch-off path, in the map's iteration order; cleared
     * before each parse and passed to the deprecated DB overload.
     */
    @Deprecated
    private List<String> redPackageIdList;
    /**
     * Count of entries whose value is the Integer 0, on the switch-off path only;
     * getRedPackageNums reads it only while the switch is off.
     */
    @Deprecated
    private int mRedPackageNums = 0;

    /**
     * Counter for the switch-on path; it is reset to 0 on the calling thread before the background
     * parse and recounted inside the lock, so readers see 0 until parsing ends.
     */
    private AtomicInteger mRedPackageNumsAtomic = new AtomicInteger(0);

    /**
     * Raw ID-to-value map from the last parsed JSON; stays null until the first non-empty numJson
     * on the switch-on path, and is reused when a later call passes empty input.
     */
    private ConcurrentHashMap<String, Object> mRedPackageIdStateCache;

    /**
     * Listeners are held through soft references, so one the GC clears drops out silently; the
     * list is a plain ArrayList with no locking.
     */
    private List<SoftReference<OnRedPackageCallback>> callbacks;
    //开关fixRedPackageStuck开启
    private Map<String, Integer> messageStatusMap;

    //切换红包消息在聊天弹框更多按钮层或者展示到更多按钮层之外的回调
    private List<WeakReference<OnRedPackagePositionCallback>> redPackagePositionCallback;


    /**
     * The nested holder class builds the single instance the first time getInstance touches it,
     * and the JVM runs that class initialization only once.
     */
    public static RedPackageManager getInstance() {
        return Instance.instance;
    }

    /**
     * messageStatusMap and mRedPackageIdStateCache are left null here; the cache is created on
     * first use in updateRedEnvelopeStatus.
     */
    private RedPackageManager() {
        redPackageIdList = new ArrayList<>();
        callbacks = new ArrayList<>();
        redPackagePositionCallback = new ArrayList<>();
    }

    /**
     * Each call wraps the listener in a new SoftReference, so adding the same listener twice adds
     * two entries and it is notified twice per event.
     */
    public void addOnRedPackageCallback(OnRedPackageCallback callback) {
        SoftReference<OnRedPackageCallback> softReference = new SoftReference<>(callback);
        callbacks.add(softReference);
    }

    /**
     * Walks from the end so that removing an entry does not shift the unvisited ones; it removes
     * every entry pointing to this listener and also sweeps out references whose target was
     * cleared.
     */
    public void removeOnRedPackageCallback(OnRedPackageCallback callback) {
        if (callbacks != null) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                SoftReference<OnRedPackageCallback> softReference = callbacks.get(i);
                if (softReference.get() != null) {
                    if (softReference.get() == callback) {
                        callbacks.remove(softReference);
                    }
                } else {
                    //清理不需要的软引用
                    callbacks.remove(softReference);
                }
            }
        }


    }


    /**
     * Position listeners are held weakly, so one that nothing else references is dropped at the
     * next GC.
     */
    public void addOnRedPackagePositionCallback(OnRedPackagePositionCallback callback) {
        WeakReference<OnRedPackagePositionCallback> weakReference = new WeakReference<>(callback);
        redPackagePositionCallback.add(weakReference);
    }

    /**
     * Same backward sweep as removeOnRedPackageCallback: removes every match and any cleared
     * references.
     */
    public void removeOnRedPackagePostionCallback(OnRedPackagePositionCallback callback) {
        if (redPackagePositionCallback != null) {
            for (int i = redPackagePositionCallback.size() - 1; i >= 0; i--) {
                WeakReference<OnRedPackagePositionCallback> weakReference = redPackagePositionCallback.get(i);
                if (weakReference.get() != null) {
                    if (weakReference.get() == callback) {
                        redPackagePositionCallback.remove(weakReference);
                    }
                } else {
                    //清理不需要的弱引用
                    redPackagePositionCallback.remove(weakReference);
                }
            }
        }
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

    /**
     * Which counter is read depends on the switch; for example, after clearRedPackageCache the
     * switch-on branch returns -1, while the switch-off branch returns mRedPackageNums unchanged.
     */
    public int getRedPackageNums() {

        if (SwitchManager.get().isFixRedPackageStuckEnable()) {
            if (mRedPackageNumsAtomic != null) {
                return mRedPackageNumsAtomic.get();
            } else {
                return 0;
            }

        } else {
            return mRedPackageNums;
        }

    }


    @Deprecated
    public void setRedPackageStatusJson(String json) {
        redPackageStatusJson = json;
    }

    @Deprecated
    public String getRedPackageStatusJson() {
        return redPackageStatusJson;
    }

    public String getRedEnvelopeMsgId() {
        return mRedEnvelopeMsgId;
    }

    public void setRedEnvelopeMsgId(String mRedEnvelopeMsgId) {
        this.mRedEnvelopeMsgId = mRedEnvelopeMsgId;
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

    /**
     * Writes only the atomic counter, so while isFixRedPackageStuckEnable is off,
     * getRedPackageNums does not see this value.
     */
    public void setmRedPackageNums(int mRedPackageNums) {
        if(mRedPackageNumsAtomic != null){
            mRedPackageNumsAtomic.set(mRedPackageNums);
        }

    }

    /**
     * 清理红包的状态、数量、状态json以及服务器消息ID
     */
    public void clearRedPackageCache(){
        // -1 marks the status and count as unknown, and the JSON and server ID become empty
        // strings.
        setmStatus( -1);
        setmRedPackageNums(-1);
        setmNumJson("");
        setmServerUUId("");

    }

    /**
     * 清理红包消息ID的缓存
     */
    public void clearRedEnvelopeMsgIdCache(){
        setRedEnvelopeMsgId("");
    }



    /**
     * 更新红包的状态以及红包的UI
     */
    public void updateRedEnvelopeStatus(final String numJson) {
        // Taken before the branch so the debug log at the end can report elapsed milliseconds.
        long startTime = SystemClock.elapsedRealtime();

        if(SwitchManager.get().isFixRedPackageStuckEnable()){//开关fixRedPackageStuck开
            if(SwitchManager.get().isRedPackageEnable()){
                if(SwitchManager.get().isAndroidRedPackageUpdateOptEnable()){//开关AndroidRedPackageUpdateOpt开
                    // With AndroidRedPackageUpdateOpt on, an empty input is ignored and the
                    // existing cache, counter and listeners are left untouched.
                    if(TextUtils.isEmpty(numJson)){
                        return;
                    }
                }else{//开关AndroidRedPackageUpdateOpt关
                    if(TextUtils.isEmpty(numJson)){
                        // With it off, an empty input continues only if earlier entries are
                        // cached, so the DB sync and UI notification below rerun on the old data.
                        if(mRedPackageIdStateCache != null && mRedPackageIdStateCache.size() > 0){
                            //获取之前的红包缓存数据,直接能够更新红包UI
                        }else{
                            return;
                        }
                    }
                }

                // Clearing here, before the async work, means a caller that reads the count right
                // after this method returns sees 0 rather than a stale number.
                if(!TextUtils.isEmpty(numJson)){
                    //如果numJson不为空,那么更新数据
                    if(mRedPackageIdStateCache != null){
                        mRedPackageIdStateCache.clear();
                    }else{
                        mRedPackageIdStateCache = new ConcurrentHashMap<>();
                    }

                    //如果numJson不为空,重置红包数量
                    if(mRedPackageNumsAtomic == null){
                        mRedPackageNumsAtomic = new AtomicInteger(0);
                    }else{
                        mRedPackageNumsAtomic.set(0);
                    }
                }


                // Runs on Schedulers.io and locks the manager instance, so overlapping updates
                // parse one after another; each recomputes from its own numJson, so the last one
                // to take the lock decides the final cache.
                Single.create(new SingleOnSubscribe<Map<String, Integer>>() {
                    @Override
                    public void subscribe(SingleEmitter<Map<String, Integer>> emitter) throws Exception {
                        try {
                            synchronized (RedPackageManager.this) {
                            // Skipped for empty input, in which case the cached entries from the
                            // previous call are used as they stand.
                            if(!TextUtils.isEmpty(numJson)){
                                JSONObject json = new JSONObject(numJson);
                                Map<String, Object> redPackageIdStateCache = ECKMapJsonUtil.mapForJsonObject(json);
                                mRedPackageIdStateCache.clear();
                                mRedPackageNumsAtomic.set(0);
                                mRedPackageIdStateCache.putAll(redPackageIdStateCache);

                                for(Map.Entry<String, Object> entry : mRedPackageIdStateCache.entrySet()){
                                    if(entry != null){
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.i(TAG, "redPacageId = " + entry.getKey() + ", status = " + entry.getValue());
                                        }

                                        // Only an Integer 0 counts; for example
                                        // {"a":0,"b":1,"c":0} gives 2, while a value of another
                                        // type, such as a string "0", is not counted.
                                        if(entry.getValue() instanceof Integer && (Integer)entry.getValue() == 0){
                                            mRedPackageNumsAtomic.incrementAndGet();
                                        }
                                    }
                                }
                            }

                            // The DB sync returns a serverUUid-to-status map; it returns null only
                            // when the cache is empty, and that case is turned into an error so
                            // resetCache runs.
                            if(SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()){
                                messageStatusMap = updateRedPackageMessageDB(mRedPackageIdStateCache);
                                if(messageStatusMap == null){
                                    emitter.onError(new NullPointerException());
                                }else{
                                    emitter.onSuccess(messageStatusMap);
                                }

                            }else{
                                //告诉RedPackageManager存储数据成功
                                emitter.onSuccess(new ConcurrentHashMap<String, Integer>());
                            }
                            }
                        } catch (JSONException e) {
                            // Single.create also routes any other exception thrown in subscribe to
                            // onError, such as a cast failure in the DB sync, so every failure
                            // ends in resetCache.
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Map<String, Integer>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Map<String, Integer> messageStatusMap) {
                                notifyRedPackageUI(messageStatusMap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On any failure, listeners are told the count is 0 and the cache
                                // is emptied.
                                resetCache();
                            }
                        });

            }
        }else{
            //原逻辑的更新
            if(SwitchManager.get().isRedPackageEnable()){
                // The switch-off path runs entirely on the caller's thread, including the DB reads
                // and writes in the deprecated overload.
                if (!TextUtils.isEmpty(numJson)) {
                    if (redPackageIdList != null) {
                        redPackageIdList.clear();
                    }
                    mRedPackageNums = 0;
                    redPackageStatusJson = numJson;
                    try {
                        JSONObject json = new JSONObject(numJson);
                        Map<String, Object> redPackageIdStateCache = ECKMapJsonUtil.mapForJsonObject(json);
                        for (Map.Entry<String, Object> entry : redPackageIdStateCache.entrySet()) {
                            if (entry != null) {
                                redPackageIdList.add(entry.getKey());
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.i(TAG, "redPacageId = " + entry.getKey() + ", status = " + entry.getValue());
                                }
                                if (entry.getValue() instanceof Integer && (Integer) entry.getValue() == 0) {
                                    mRedPackageNums++;
                                }
                            }
                        }
                        // Listeners get the new count before the DB sync, so the count arrives
                        // even when the sync is switched off.
                        if (callbacks != null && callbacks.size() > 0) {
                            for (SoftReference<OnRedPackageCallback> callback : callbacks) {
                                if(callback != null && callback.get() != null){
                                    callback.get().onRedPackageNum(mRedPackageNums);
                                }

                            }
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.i(TAG, "redPackageIdList = " + redPackageIdList.toString());
                        }

                        //支持开关的分开操作
                        if(SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()){
                            updateRedPackageMessageDB(numJson, redPackageIdList, redPackageIdStateCache);
                        }
                    } catch (JSONException e) {
                        // A parse failure reports 0 to every live listener in place of a count.
                        if (callbacks != null && callbacks.size() > 0) {
                            for (SoftReference<OnRedPackageCallback> callback : callbacks) {
                                if(callback != null && callback.get() != null){
                                    callback.get().onRedPackageNum(0);
                                }

                            }
                            if (redPackageIdList != null) {
                                redPackageIdList.clear();
                            }
                            mRedPackageNums = 0;
                        }
                    }
                }
            }

        }


        // On the switch-on path, this measures only the synchronous part, because parsing and DB
        // work finish later on the io thread.
        if (SDKLog.isDebugLoggable()) {
            long endTime = SystemClock.elapsedRealtime();
            long duration = endTime - startTime;
            Log.d(TAG, "RedPackageManager" + " updateRedEnvelopeStatus duration = " + duration);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////更新红包的状态以及红包UI的新方法,支持开关fix_red_package_stuck开启////////////////////////////////////////////////////////////////////
    private void notifyRedPackageUI(Map<String, Integer> messageStatusMap){
        // For each live listener, the status map goes out only if it is non-empty, while the count
        // is sent whenever the counter exists, so an empty DB result still updates the number.
        if (callbacks != null && callbacks.size() > 0) {
            for (SoftReference<OnRedPackageCallback> callback : callbacks) {
                if (callback != null) {
                    if(callback.get() != null){
                        if(messageStatusMap != null && messageStatusMap.size() > 0){
                            //通知红包通知栏的UI更新
                            callback.get().onRedPackageUI(messageStatusMap);
                        }

                        if(mRedPackageNumsAtomic != null){
                            //更新红包的数量
                            callback.get().onRedPackageNum(mRedPackageNumsAtomic.get());
                        }
                    }
                }

            }
        }
    }

    /**
     * 重置所有的缓存和状态位
     */
    private void resetCache(){
        // Listeners are sent 0 first; then the cache and counter are emptied, so the next empty
        // input on the AndroidRedPackageUpdateOpt-off path returns early.
        if (callbacks != null && callbacks.size() > 0) {
            for (SoftReference<OnRedPackageCallback> callback : callbacks) {
                if(callback != null && callback.get() != null){
                    callback.get().onRedPackageNum(0);
                }
            }
        }

        if(mRedPackageIdStateCache != null){
            mRedPackageIdStateCache.clear();
        }
        mRedPackageNumsAtomic.set(0);
    }

    /**
     * For each red packet ID, looks up its red packet record, builds the channel from it, loads
     * the matching message and writes the status into it. IDs with no record or an empty
     * serverUUid are skipped. For example, {"a":1} where record a has serverUUid s1 yields {s1:1}.
     * Returns null for null or empty input and an empty map when every ID is skipped.
     */
    private Map<String, Integer> updateRedPackageMessageDB(Map<String, Object> redPackageIdStateCache ){
        if(redPackageIdStateCache != null && redPackageIdStateCache.size() > 0){
            Map<String, Integer> updateMessageDBFinishMap = new ConcurrentHashMap<>();

            for(Map.Entry<String, Object> entry : redPackageIdStateCache.entrySet()){
                String redPacketId = entry.getKey();

                RedPackageInfo redPackageInfo = ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage(redPacketId);
                if (redPackageInfo != null) {
                    String serverUUid = redPackageInfo.getServerUUid();
                    ChannelInfo redPackageChannelInfo = new ChannelInfo();
                    redPackageChannelInfo.setChannelId(redPackageInfo.getChannelId());
                    redPackageChannelInfo.setChannelType(redPackageInfo.getChannelType());
                    redPackageChannelInfo.setRoomId(redPackageInfo.getRoomId());
                    if (!TextUtils.isEmpty(serverUUid)) {
                        MessageInfo messageInfo = ECKDBManager.getInstance().getMessageDB().getMessage(
                                redPackageChannelInfo,
                                serverUUid,
                                redPackageInfo.getLocalMessageUuid(),
                                redPackageInfo.getStatus()
                        );

                        // The cast unboxes the raw value, so a value that is not an Integer throws
                        // ClassCastException, which the caller's Single turns into its error path.
                        int status = (int) redPackageIdStateCache.get(redPacketId); //统一返回整型

                        notifyRedPackageStatusDB(messageInfo, redPackageInfo, status);

                        //装载serverUUid和status的映射
                        updateMessageDBFinishMap.put(serverUUid, status);
                    }
                }
            }
            return updateMessageDBFinishMap;
        }
        return null;
    }


    /**
     * Older per-ID variant, driven by the ID list; after each message update, it notifies every
     * live listener with the raw JSON, that message's serverUUid and its status.
     */
    @Deprecated
    private void updateRedPackageMessageDB(final String numJson, final List<String> redPackageIdList, Map<String, Object> redPackageIdStateCache){
        if(redPackageIdList != null && redPackageIdList.size() > 0){
            for (int i = 0; i < redPackageIdList.size(); i++) {
                String redPacketId = redPackageIdList.get(i);

                RedPackageInfo redPackageInfo = ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage(redPacketId);
                if (redPackageInfo != null) {
                    String serverUUid = redPackageInfo.getServerUUid();
                    ChannelInfo redPackageChannelInfo = new ChannelInfo();
                    redPackageChannelInfo.setChannelId(redPackageInfo.getChannelId());
                    redPackageChannelInfo.setChannelType(redPackageInfo.getChannelType());
                    redPackageChannelInfo.setRoomId(redPackageInfo.getRoomId());
                    if (!TextUtils.isEmpty(serverUUid)) {
                        MessageInfo messageInfo = ECKDBManager.getInstance().getMessageDB().getMessage(redPackageChannelInfo, serverUUid, redPackageInfo.getLocalMessageUuid(), redPackageInfo.getStatus());
                        int status = (int) redPackageIdStateCache.get(redPacketId); //统一返回整型

                        notifyRedPackageStatusDB(messageInfo, redPackageInfo, status);

                        if(callbacks != null && callbacks.size() > 0){
                            for(SoftReference<OnRedPackageCallback> callback : callbacks){
                                if(callback != null){
                                    if(callback.get() != null){
                                        callback.get().onRedPackageUI(numJson, serverUUid, status);

                                    }
                                }
                            }
                        }


                    }
                }
            }
        }


    }

    /**
     * Writes only when the message, its app extra and the red packet record all exist; the status
     * goes into the extra, and the message is saved under a channel rebuilt from the record.
     */
    private void notifyRedPackageStatusDB(MessageInfo messageInfo, RedPackageInfo redPackageInfo, int status){
        if (messageInfo != null && messageInfo.getAppExtra() != null && redPackageInfo != null) {
            MessageInfoExtra messageExtraInfo = messageInfo.getAppExtra();
            messageExtraInfo.setStatus(status);
            messageInfo.setAppExtra(messageExtraInfo); //更新appExtra

            ChannelInfo redPackageChannelInfo = new ChannelInfo();
            redPackageChannelInfo.setChannelId(redPackageInfo.getChannelId());
            redPackageChannelInfo.setChannelType(redPackageInfo.getChannelType());
            redPackageChannelInfo.setRoomId(redPackageInfo.getRoomId());
            ECKDBManager.getInstance().getMessageDB().updateMessage(redPackageChannelInfo, messageInfo);
        }
    }

    /**
     * Calls every position listener still reachable; cleared weak references are skipped but stay
     * in the list until a remove call sweeps them.
     */
    public void switchRedPackagePosition(boolean isInMorePanel){
        if(redPackagePositionCallback != null && redPackagePositionCallback.size() > 0){
            for(WeakReference<OnRedPackagePositionCallback> weakReference : redPackagePositionCallback){
                OnRedPackagePositionCallback callback = weakReference != null ? weakReference.get() : null;
                if(callback != null){
                    callback.onRedPackagePosition(isInMorePanel);
                }
            }
        }
    }


    /**
     * Resolves the local red packet ID to its record, then to the stored chat message, and opens
     * the chat at that message's channel. Any miss along the way, whether no record, an empty
     * serverUUid or a message without a channel, falls back to the COUNTRY channel with an empty
     * ID, and then isFullScreen and radio are not passed on.
     */
    public void jumpRedEnvelope(String redEnvelopeId, boolean isFullScreen, float radio) {
        //通过本地数据库查询服务器端redPacketId
        RedPackageInfo redPackageInfo = ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage(redEnvelopeId);
        if (redPackageInfo != null) {
            String serverUUid = redPackageInfo.getServerUUid();
            ChannelInfo redPackageChannelInfo = new ChannelInfo();
            redPackageChannelInfo.setChannelId(redPackageInfo.getChannelId());
            redPackageChannelInfo.setChannelType(redPackageInfo.getChannelType());
            redPackageChannelInfo.setRoomId(redPackageInfo.getRoomId());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "jumpRedEnvelope redPackageChannelInfo: " + redPackageChannelInfo.toString());
            }
            if (!TextUtils.isEmpty(serverUUid)) {
                //从本地数据库查询通过本地数据库查询服务器端pushMsgId的redpacket对应的聊天消息
                MessageInfo messageInfo = ECKDBManager.getInstance().getMessageDB().getMessage(redPackageChannelInfo, serverUUid, redPackageInfo.getLocalMessageUuid(), redPackageInfo.getStatus());
                if (messageInfo != null && messageInfo.getChannelType() != null && !TextUtils.isEmpty(messageInfo.getChannelId())) {
                    ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(),messageInfo.getChannelType().value(), messageInfo.getChannelId(), isFullScreen,radio);
                    // Remembered after the chat opens so that later code can find the red packet
                    // message through getRedEnvelopeMsgId.
                    setRedEnvelopeMsgId(messageInfo.getServerUUID());
                } else {
                    ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(),ChannelType.COUNTRY.value(), "");
                }
            } else {
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(),ChannelType.COUNTRY.value(), "");
            }
        } else {
            ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(),ChannelType.COUNTRY.value(), "");
        }
    }
    /**
     * Returns the game config's isShowRedPackageTips flag, or false when there is no game context
     * or config; when the flag is true, it also shows the localized ranking030 text as a centred
     * toast.
     */
    public boolean isCrossServer(){
        boolean isTips = false;
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if(gameContext !=null && gameContext.getConfig()!=null){
            isTips =  gameContext.getConfig().isShowRedPackageTips();
        }
        if(isTips){
            String tips = LanguageManager.getInstance().getDialogFromGame("ranking030");
            ToastUtil.showShortToastCenter(tips);
        }
        return isTips;
    }


    /**
     * onRedPackageNum is called on both paths, the map variant of onRedPackageUI only on the
     * switch-on path, and the deprecated variant only from the older per-ID DB update.
     */
    public interface OnRedPackageCallback {
        void onRedPackageNum(int num);

        @Deprecated
        void onRedPackageUI(String numJson, String serverUUId, int status);

        void onRedPackageUI(Map<String, Integer> messageStatusMap);
    }

    public interface OnRedPackagePositionCallback{
        void onRedPackagePosition(boolean isInMorePanel);
    }


    /**
     * Holder class whose static field is created only when getInstance first reads it.
     */
    private static class Instance {
        public static final RedPackageManager instance = new RedPackageManager();
    }
}
