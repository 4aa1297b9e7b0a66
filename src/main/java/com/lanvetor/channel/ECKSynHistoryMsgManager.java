/*
 * Fetches the chat history held on the server since the last sync and applies it to the local
 * channels. requestHistoryMsgs signs a URL built by getRequestHistoryMsgsUrl, posts it, and walks
 * each channel record in the reply. For each record it refreshes group or channel info, raises the
 * read mark, passes the messages to the server message dispatcher, loads history and offers the
 * channel to translateHistoryMsgs. The largest lastMsgTime seen is persisted through
 * updateLastUpdateTime, and the next URL reads it back as last_time.
 */
package com.lanvetor.channel;

import android.text.TextUtils;

import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.dalrolio.ecg.chatui.http.ECKOkHttpManager;
import com.dalrolio.ecg.chatui.iInterface.HttpExceptionHandler;
import com.dalrolio.ecg.chatui.iInterface.OkHttpFinishHandler;
import com.dalrolio.ecg.chatui.utils.SPUtil;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ECKSynHistoryMsgManager {
    /**
     * Created lazily by getInstance. All per-request data lives in locals captured by the
     * callback, so several requests never share state here.
     */
    private static ECKSynHistoryMsgManager instance;
    private final String GZIP = "1";
    private final String TAG = "ECKSynHistoryMsgManager";

    private ECKSynHistoryMsgManager() {
    }

    /**
     * The first null check lets later calls skip the lock. The second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static ECKSynHistoryMsgManager getInstance() {
        if (instance == null) {
            synchronized (ECKSynHistoryMsgManager.class) {
                if (instance == null) {
                    instance = new ECKSynHistoryMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * The result arrives asynchronously through ECKOkHttpManager's callback. finishHander may be
     * null, and every call to it is guarded. The posted body is an empty map, so every parameter
     * travels in the URL query.
     */
    public void requestHistoryMsgs(final HttpExceptionHandler finishHander) {
        // This one timestamp becomes both the t query parameter and an input of the signature, so
        // the server sees matching values.
        long curTimestamp = TimeManager.getInstance().getCurrentTimeMS();
        final String strUrl = getRequestHistoryMsgsUrl(curTimestamp);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "requestHistoryMsgs,strUrl:" + strUrl);
        }

        HashMap<String, Object> urlMap = new HashMap<>();
        urlMap.put("requestHistoryMsgsUrl", strUrl);
        // Device-clock start time, used only to compute costTime once the records are processed.
        final long beginHistoryTime = System.currentTimeMillis();
        HashMap<String, Object> postMap = new HashMap<>();
        ECKOkHttpManager.getInstance().postMap(strUrl, postMap, new OkHttpFinishHandler() {
            @Override
            public void requestFinish(Map<String, Object> map, Exception e) {
                try {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "requestHistoryMsgs,返回:" + map + ", Exception:" + e);
                    }
                    if (map == null) {
                        if (finishHander != null) {
                            finishHander.finish(e != null ? e : new Exception("requestHistoryMsgs: empty response"));
                        }
                        return;
                    }
                    // A reply counts as success only when message equals "success" and code equals
                    // 1. If either differs, finishHander gets the transport exception when there
                    // is one, otherwise a new Exception.
                    if (!StringUtils.equals("success", ECKSafe.stringForMapKey(map, "message")) || ECKSafe.intForMapKey(map, "code") != 1) {
                        SDKLog.e(TAG, "返回历史信息失败!!!");
                        if (finishHander != null) {
                            finishHander.finish(e != null ? e : new Exception("requestHistoryMsgs: request failed"));
                        }
                        return;
                    }
                    // The cast is unchecked. If data is not a list of maps, or is absent, the
                    // failure lands in the outer catch and goes to finishHander.
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) map.get("data");
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "requestHistoryMsgs-dataList.size():" + dataList.size());
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "requestHistoryMsgs-dataList:" + Arrays.asList(dataList).toString());
                    }
                    //无消息直接结束
                    if (dataList.size() <= 0) {
                        // Returning here skips notifyChatTip and leaves the persisted last history
                        // time unchanged.
                        return;
                    }
                    //新消息最后时间
                    long lastMaxMsgTime = -1;
                    //最后一条消息
                    ArrayList<Map<String, Object>> lastMsgList = null;
                    //各频道消息统计
                    List<Map<String, Object>> channelInfoList = new ArrayList<>();
                    /**
                     * 每条数据为一个频道消息，频道的id在对象的channelId字段中
                     */
                    for (Map<String, Object> record : dataList) {
                        // A record without a channelId is skipped before it can add a summary
                        // entry or move lastMaxMsgTime.
                        String channelId = ECKSafe.stringForMapKey(record, "channelId");
                        //频道没有id跳过
                        if (TextUtils.isEmpty(channelId)) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "普通群聊信息里面没有 channelId 字段？");
                            }
                            continue;
                        }
                        // channelId2 starts as the raw id, and only SINGLE channels rewrite it to
                        // the peer's id. With current user u1, "u1_u2" gives "u2" and "u3_u1"
                        // gives "u3". "a_b_c" splits into three parts and stays unchanged. "u1_"
                        // splits into one part, because String.split drops the trailing empty
                        // string, so it also stays unchanged.
                        String channelId2 = channelId;
                        //频道类型判断
                        ChannelType channelType = ChannelType.fromInt(ECKSafe.intForMapKey(record, "channelType"));
                        //处理单聊的逻辑
                        if (ChannelType.SINGLE == channelType) {
                            //channelId 为 id1_id2 格式时：第一段是当前用户id则取第二段，否则取第一段
                            String[] split = channelId.split("_");
                            if (split.length == 2) {
                                String channelId1 = split[0];
                                String mcurrentUserId = UserManager.getInstance().getCurrentUserId();
                                if (!StringUtils.isEmpty(channelId1) && !StringUtils.isEmpty(mcurrentUserId) && channelId1.equals(mcurrentUserId)) {
                                    channelId2 = split[1];
                                } else {
                                    channelId2 = split[0];
                                }
                            }
                        }
                        // Alliance management groups follow the group path only while the SDK
                        // switch is on. With the switch off they fall to the last branch and get
                        // only a wrapper lookup.
                        if (ChannelType.GROUP == channelType || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
                            //更新user、channel
                            Map<String, Object> groupInfo = ECKSafe.mapForMapKey(record, "groupInfo");
                            // Only a non-empty groupInfo updates the locally stored channel data.
                            if (!groupInfo.isEmpty()) {
                                GroupPushHandler.updateLocalChannelInfoByServerData(groupInfo);
                            }

                        } else if (ChannelType.SINGLE == channelType) {
                            // An id such as "_u2" has an empty first part, which the else branch
                            // above picks. The record is then skipped here, before its messages
                            // are dispatched.
                            if (TextUtils.isEmpty(channelId2)) {
                                continue;
                            }
                            ChannelManager.getInstance().getChannelInfoWrapper(channelId2, channelType);
                        } else {
                            ChannelManager.getInstance().getChannelInfoWrapper(channelId2, channelType);
                        }
                        // A record without msgs gives a null list, and msgList.size() then throws.
                        // The catch at the bottom ends the whole response at that point, so
                        // records after it are not handled and finishHander gets the exception.
                        ArrayList<Map<String, Object>> msgList = (ArrayList<Map<String, Object>>) record.get("msgs");
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestHistoryMsgs,channelType:" + channelType);
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestHistoryMsgs,channelId:" + channelId2);
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestHistoryMsgs,msgList.size():" + msgList.size());
                        }
                        // Holds one summary per handled channel: its type, resolved id and message
                        // count. The list is later turned into the responseData string.
                        Map<String, Object> userLogData = new LinkedHashMap<>();
                        userLogData.put("channelType", channelType);
                        userLogData.put("channelId", channelId2);
                        userLogData.put("msgCount", msgList.size());
                        channelInfoList.add(userLogData);
                        // The wrapper is looked up again for every channel type. The read mark
                        // only moves forward: a local 500 with a server value of 300 stays 500,
                        // while a server value of 800 sets it to 800.
                        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId2, channelType);
                        long newHasReadMessageTime = ECKSafe.longForMapKey(record, "hasReadTimePoint");
                        if (channelInfoWrapper != null) {
                            ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                            if (channelInfo != null) {
                                if (channelInfo.getLastReadMessageTime() < newHasReadMessageTime) {
                                    channelInfo.setLastReadMessageTime(newHasReadMessageTime);
                                }
                            }
                        }
                        //处理消息列表
                        ECKServerMessageDispatcher.getInstance().onReceiveServerData(msgList);
                        long localSystemCurTime = System.currentTimeMillis();
                        //加载历史消息
                        if (channelInfoWrapper != null) {
                            // Uses the device clock, not TimeManager, as the time argument.
                            channelInfoWrapper.loadHistoryMessage(localSystemCurTime, 1);
                        }
                        //获得最新时间
                        long lastMsgTime = ECKSafe.longForMapKey(record, "lastMsgTime");
                        // lastMaxMsgTime starts at -1, so the first record with a lastMsgTime of 0
                        // or more counts as newer. For records with times 100, 300 and 200, the
                        // stored value becomes 100, then 300, and the 200 record writes nothing.
                        // Because each increase is persisted immediately, a record that throws
                        // later still leaves the largest time seen so far stored.
                        if (lastMaxMsgTime < lastMsgTime) {
                            // lastMsgList only changes when this record has a newer lastMsgTime
                            // and a non-empty msgs list, so a later record with an empty list
                            // keeps the previous record's messages.
                            if (!msgList.isEmpty()) {
                                lastMsgList = msgList;
                            }
                            updateLastUpdateTime(lastMsgTime);
                            lastMaxMsgTime = lastMsgTime;
                        }
                        // With the 2.3.0 switch on, each handled channel id is pushed to the
                        // conversation manager's subject, once per record.
                        if (SwitchManager.get().isSDKVersion230Enable() && !TextUtils.isEmpty(channelId2)) {
                            ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(channelId2);
                        }
                        // This runs for every record, not only the newest one. The wrapper and
                        // the messages both belong to the current channel.
                        ChatApiManager.getInstance().getGameManager().notifyLastMessage(channelInfoWrapper, msgList);
                        //翻译历史消息
                        translateHistoryMsgs(channelType, channelId2);
                    }
                    // notifyChatTip is reached only when the response has at least one record.
                    // A null map or a failure code reports to finishHander before returning; an
                    // empty data list returns early, so finishHander is not called in that case.
                    ChatApiManager.getInstance().getGameManager().notifyChatTip(true);
                    Map<String, Object> taskRequestParamsMap = new LinkedHashMap<>();
                    taskRequestParamsMap.put("strUrl", strUrl);
                    taskRequestParamsMap.put("costTime", System.currentTimeMillis() - beginHistoryTime);
                    // e is the transport exception handed to the callback. It can be non-null even
                    // when a parsable map arrived, and it is also what finishHander receives
                    // below.
                    if (e != null) {
                        taskRequestParamsMap.put("errorMsg", e.getMessage());
                    }
                    taskRequestParamsMap.put("responseData", Arrays.asList(channelInfoList).toString());
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "requestHistoryMsgs-lastMaxMsgTime:" + lastMaxMsgTime);
                    }
                    if (finishHander != null) {
                        // On the success path finishHander gets e itself, which is null unless the
                        // transport reported an exception alongside a usable reply.
                        finishHander.finish(e);
                    }
                } catch (Exception e1) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "requestHistoryMsgs-dot-e1:" + e1);
                    }
                    if (finishHander != null) {
                        finishHander.finish(e1);
                    }
                }
            }
        });
    }

    /**
     * Translation needs three gates to pass: the remote auto-translate switch, the local
     * "auto_translate" preference, and a COUNTRY or ALLIANCE channel. The conversation query runs
     * on the io scheduler and its result is handled on the Android main thread. An error from the
     * query ends the chain without any further action.
     */
    private void translateHistoryMsgs(ChannelType channelType, String channelId) {
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            return;
        }
        if (!SPUtil.getBoolean("auto_translate")) {
            // 聊天翻译开关
            return;
        }
        if (ChannelType.COUNTRY == channelType || ChannelType.ALLIANCE == channelType) {
            // 翻译历史消息
            ChatApiManager.getInstance().getConversationManager()
                    .querySingleConversation(channelId, channelType)
                    .map(new Function<IConversation, IConversationView>() {
                        @Override
                        public IConversationView apply(IConversation iConversation) {
                            // Wraps the conversation in a view item so its messages can be read as
                            // IMessageView entries.
                            return BaseConversationItem.wrap(iConversation);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IConversationView>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(IConversationView conversationView) {
                            List<IMessageView> historyMessages = conversationView.getMessages();
                            if (historyMessages == null || historyMessages.size() == 0) {
                                return;
                            }
                            // 获取历史消息翻译条数
                            int historyTranslateCount = ChatApiManager.getInstance()
                                    .getConfigManager()
                                    .getConfig().getHistoryCount();
                            //每个群组对应的所有消息
                            int translateToPos = historyMessages.size() - 1;
                            List translatetMessages = new ArrayList<>();
                            int translateFromPos;
                            //每个群组需要的翻译的消息集合
                            if (historyMessages.size() <= historyTranslateCount) {
                                translateFromPos = 0;
                            } else {
                                translateFromPos = historyMessages.size() - historyTranslateCount;
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "translateHistoryMsgs-historyTranslateCount: " + historyTranslateCount);
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "translateHistoryMsgs-translateFromPos: " + translateFromPos);
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "translateHistoryMsgs-translateToPos: " + translateToPos);
                            }
                            for (int j = translateFromPos; j <= translateToPos; j++) {
                                // Collects the underlying message of each view, in list order
                                // within the window.
                                translatetMessages.add(historyMessages.get(j).getMessage());
                            }
                            // 自动批量服务器翻译
                            TranslateHelper.autoMultiTranslate(channelType, channelId, translatetMessages);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });


        }
    }

    /**
     * The signature is derived from the timestamp string, appId and the current user id, so all
     * three must match the values placed in the query.
     */
    private String getRequestHistoryMsgsUrl(long curTimestamp) {
        String appId = ChatCommonManager.getInstance().getAppId();
        String uid = UserManager.getInstance().getCurrentUserId();
        String sign = EncryptHelper.stringTimeMD5(Long.toString(curTimestamp), appId, uid);
        // 首次同步时 last_time 传 0，并标记 isSyncHistoryMessages 为 true
        long lastHistoryTime;
        // On the first call with the 2.2.0 switch on, last_time is 0. The flag is persisted as
        // true before the request is sent, so later calls read the stored last history time even
        // if this first request fails.
        if (SwitchManager.get().isSDKVersion220Enable() && !ChatApiManager.getInstance().getPersistence().getIsSyncHistoryMessages()) {
            lastHistoryTime = 0;
            ChatApiManager.getInstance().getPersistence().putIsSyncHistoryMessages(true);
        } else {
            lastHistoryTime = ChatApiManager.getInstance().getPersistence().getLastHistoryTime();
        }
        // The query carries the app id, user id, timestamp, signature and last_time. The server
        // uses last_time to decide how far back to return messages.
        return "https://chat-history.example/history/get" + "?a=" + appId + "&u=" + uid + "&t=" + curTimestamp + "&s=" + sign + "&last_time=" + lastHistoryTime;
    }

    /**
     * Writes the value that the next getRequestHistoryMsgsUrl call reads for last_time, unless
     * that call takes the first-sync branch.
     */
    private void updateLastUpdateTime(long time) {
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(time);
    }
}
