/*
 * Routes server push payloads by their "cmd" string to handlers that update channel state, the
 * database, users, alliance data and game callbacks. onReceiveServerData(Map) is the entry point:
 * it handles alliance member, alliance tag and like-count pushes first, then requires a non-empty
 * "data" map before dispatching chat sends, user status, deletes, group pushes, top-message
 * changes and card updates. Mutable state lives in ChannelManager's channel wrappers, UserManager
 * and the DB managers, not in this class. Top-message changes are announced as sticky EventBus
 * events, and new messages can trigger a "chat.ClientLog" report of send-to-receive latency.
 */
package com.lanvetor.manager;

import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.TopMsgEvent;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.like.MessageLikeManager;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.LuckyCardInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.model.ChatSendReceiveDurationParam;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ECKServerMessageDispatcher extends ChatTransportObserverImpl  {

    private static final String TAG = "ECKServerMessageDispatcher";
    /**
     * Eagerly created single instance; the private constructor keeps getInstance() as the only way
     * to reach it.
     */
    private static final ECKServerMessageDispatcher ourInstance = new ECKServerMessageDispatcher();

    private ECKServerMessageDispatcher() {
    }

    public static ECKServerMessageDispatcher getInstance() {
        return ourInstance;
    }

    /**
     * 处理服务器收到其它人发送的新消息
     *
     * @param messageData
     */
    private void handleReceiveOtherSendMessage(Map<String, Object> messageData) {
        // When the V1 switch is on, the V1 handler below replaces this whole path, including the
        // channel-list refresh that only this path performs.
        if (SwitchManager.get().isReceiveSendMessageV1Enable()) {
            handleReceiveOtherSendMessageV1(messageData);
            return;
        }
        // A payload that doesn't parse gives null, and then the method does nothing.
        MessageInfo messageInfo = MessageInfoHelper.parseServerMessage(messageData );
        if (messageInfo != null) {
            // Expired messages are dropped before any channel, list or latency work.
            if (MessageInfoHelper.isGveMessageExpired(messageInfo)) {
                return;
            }
            // A null wrapper or channelInfo skips the treasure notification and channel delivery,
            // but the channel-list update further down still runs.
            ChannelInfoWrapper channelController = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
            if (channelController != null && channelController.channelInfo!=null) {
                if (isTreasureMessage(messageInfo)){
                    //处理聊天返回的宝藏消息是否需要奖励图标
                    ChatApiManager.getInstance().getGameManager().notifyGameShowTreasureIcon(channelController,messageInfo);
                }
            }
            

            // Echoes of the current user's own messages are filtered only for special channel
            // types, and only when the config says the server does not send messages for this game
            // type. With top messages enabled, pin and unpin show types still pass even when sent
            // by the current user, so that user's own pin changes reach the channel.
            String currentUserId = UserManager.getInstance().getCurrentUserId();
            if(ChannelManager.isSpecialChannel(messageInfo.getChannelType())){
                if(!ChatApiManager.getInstance().getConfigManager().getConfig().isServerSendMsg(messageInfo.getGameType())){
                    if(SwitchManager.get().isTopMsgEnable()){
                        //如果当前用户id等于发送者id，且消息展示类型不是1009/1008，就不进行消息更新
                        if(messageInfo.getShowType()!=MessageShowType.GROUPCANCELTOPMSG && messageInfo.getShowType()!=MessageShowType.GROUPTOPMSG && currentUserId.equals(messageInfo.getSenderUserId())){
                            return;
                        }
                    }else{
                        //如果当前用户id等于发送者id，就不进行消息更新
                        if(currentUserId.equals(messageInfo.getSenderUserId())){
                            return;
                        }
                    }
                }
            }
            // Delivery to the channel happens before the channel list is refreshed, so the list
            // sees the message the channel already holds.
            if (channelController != null && channelController.channelInfo!=null) {
                channelController.handleServerPushMessageInfo(messageInfo);
            }
            //转发完之后，再刷新会话列表
            ChannelManager.getInstance().updateChannelListWithLatestMessageInfo(messageInfo);
            //上报消息从发送到接收的时长
            if(SwitchManager.get().isDurationBetweenMsgSendAndReceiveEnable()
                    && messageInfo.getAppExtra()!=null
                    && !TextUtils.isEmpty(messageInfo.getAppExtra().getSendServerTime())
                    && Long.parseLong(messageInfo.getAppExtra().getSendServerTime())>0){
                // The condition above guarantees a positive parsed value. Both times are
                // server-clock milliseconds, so the difference is the transit time measured
                // against the server clock.
                long remoteSendServerTime=Long.parseLong(messageInfo.getAppExtra().getSendServerTime());
                long localServerTime=TimeManager.getInstance().getCurrentServerTimeMS();
                if(remoteSendServerTime>0 && localServerTime>0){
                    // Example: remote 10000 and local 10350 give 350, which is reported only if it
                    // exceeds the configured minimum interval. If the local server time is behind
                    // the sender's, the duration is negative and is reported only if the minimum
                    // is lower still.
                    int duration = (int) (localServerTime - remoteSendServerTime);
                    if(duration > ChatApiManager.getInstance().getConfigManager().getConfig().getMinTimeInterval()){
                        if(SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "remoteSendServerTime:" + remoteSendServerTime + ",localServerTime = "
                                    + localServerTime + ",duration = " + duration);
                        }
                        // The report carries the channel type as its int value, the channel id,
                        // the server UUID, both timestamps and the computed duration.
                        ChatSendReceiveDurationParam.DurationParam durationParam=new ChatSendReceiveDurationParam.DurationParam(messageInfo.getChannelType().value(),messageInfo.getChannelId()
                                ,messageInfo.getServerUUID(),remoteSendServerTime
                                ,localServerTime,duration);
                        ChatSendReceiveDurationParam chatSendReceiveDurationParam
                                =new ChatSendReceiveDurationParam(ChatCommonManager.getInstance().getAppId(),UserManager.getInstance().getCurrentUserId(),durationParam);

                        // The request timestamp uses the local clock, not the server clock used
                        // for the duration.
                        long tStamp= TimeManager.getInstance().getCurrentTimeMS();
                        // The reply observer only logs the server's answer; a failed report has no
                        // effect on message handling.
                        ChatTransportManager.getInstance().sendChatMessage("chat.ClientLog",tStamp,chatSendReceiveDurationParam,new ChatTransportObserverImpl() {
                            @Override
                            public void onReceiveServerData(Map<String, Object> serverData) {
                                if(SDKLog.isDebugLoggable()){
                                    SDKLog.d(TAG,"serverData------------"+serverData);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 判断是否是宝藏消息
     * @param messageInfo
     * @return
     */
    private boolean isTreasureMessage(MessageInfo messageInfo) {
        // Only game type 24 counts; the check is an exact integer match.
        return messageInfo.getGameType()== 24;
    }

    /**
     * 服务器收到其它人发送的新消息V1版本
     *
     * @param messageData
     */
    private void handleReceiveOtherSendMessageV1(Map<String, Object> messageData) {
        // Same steps as the non-V1 handler, except that own-message filtering applies to every
        // channel type, delivery uses handleServerPushMessageInfoV1, and the channel list is not
        // refreshed here.
        MessageInfo messageInfo = MessageInfoHelper.parseServerMessage(messageData );
        if (messageInfo != null) {
            if (MessageInfoHelper.isGveMessageExpired(messageInfo)) {
                return;
            }
            ChannelInfoWrapper channelController = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
            if (channelController != null && channelController.channelInfo!=null) {
                if (isTreasureMessage(messageInfo)){
                    //处理聊天返回的宝藏消息是否需要奖励图标
                    ChatApiManager.getInstance().getGameManager().notifyGameShowTreasureIcon(channelController,messageInfo);
                }
            }

            String currentUserId = UserManager.getInstance().getCurrentUserId();
            // Filtering depends only on the game-type config here. There is no special-channel
            // check, so own echoes are dropped in ordinary channels too.
            if(!ChatApiManager.getInstance().getConfigManager().getConfig().isServerSendMsg(messageInfo.getGameType())){
                if(SwitchManager.get().isTopMsgEnable()){
                    //如果当前用户id等于发送者id，且消息展示类型不是1009/1008，就不进行消息更新
                    if(messageInfo.getShowType()!=MessageShowType.GROUPCANCELTOPMSG && messageInfo.getShowType()!=MessageShowType.GROUPTOPMSG && currentUserId.equals(messageInfo.getSenderUserId())){
                        return;
                    }
                }else{
                    //如果当前用户id等于发送者id，就不进行消息更新
                    if(currentUserId.equals(messageInfo.getSenderUserId())){
                        return;
                    }
                }
            }
            if (channelController != null && channelController.channelInfo!=null) {
                // A missing wrapper or channelInfo means the message is not delivered, but the
                // latency report below can still be sent.
                channelController.handleServerPushMessageInfoV1(messageInfo);
            }
            //上报消息从发送到接收的时长
            if(SwitchManager.get().isDurationBetweenMsgSendAndReceiveEnable()
                    && messageInfo.getAppExtra()!=null
                    && !TextUtils.isEmpty(messageInfo.getAppExtra().getSendServerTime())
                    && Long.parseLong(messageInfo.getAppExtra().getSendServerTime())>0){
                // Latency reporting is identical to the non-V1 path: it needs the switch, a
                // positive sendServerTime and a duration above the configured minimum.
                long remoteSendServerTime=Long.parseLong(messageInfo.getAppExtra().getSendServerTime());
                long localServerTime=TimeManager.getInstance().getCurrentServerTimeMS();
                if(remoteSendServerTime>0 && localServerTime>0){
                    int duration = (int) (localServerTime - remoteSendServerTime);
                    if(duration > ChatApiManager.getInstance().getConfigManager().getConfig().getMinTimeInterval()){
                        if(SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "remoteSendServerTime:" + remoteSendServerTime + ",localServerTime = "
                                    + localServerTime + ",duration = " + duration);
                        }
                        ChatSendReceiveDurationParam.DurationParam durationParam=new ChatSendReceiveDurationParam.DurationParam(messageInfo.getChannelType().value(),messageInfo.getChannelId()
                                ,messageInfo.getServerUUID(),remoteSendServerTime
                                ,localServerTime,duration);
                        ChatSendReceiveDurationParam chatSendReceiveDurationParam
                                =new ChatSendReceiveDurationParam(ChatCommonManager.getInstance().getAppId(),UserManager.getInstance().getCurrentUserId(),durationParam);

                        long tStamp= TimeManager.getInstance().getCurrentTimeMS();
                        ChatTransportManager.getInstance().sendChatMessage("chat.ClientLog",tStamp,chatSendReceiveDurationParam,new ChatTransportObserverImpl() {
                            @Override
                            public void onReceiveServerData(Map<String, Object> serverData) {
                                if(SDKLog.isDebugLoggable()){
                                    SDKLog.d(TAG,"serverData------------"+serverData);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 公告通知：处理服务器是否有新的置顶消息
     *
     * @param messageData
     */
    private void handleReceiveTopMsg(Map<String, Object> messageData) {
        // The pinned message is nested under "msg", while "topTime" and "topBy" sit beside it in
        // the same payload.
        try {
            MessageInfo messageInfo = MessageInfoHelper.parseServerMessage(ECKSafe.mapForMapKey(messageData, "msg"));

            if (messageInfo == null) {
                return;
            }

            // Without a wrapper that has channelInfo, the push is ignored and no event is posted.
            ChannelInfoWrapper controller = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
            if (controller != null && controller.channelInfo!=null) {
                TopMsgInfo topMsgInfo = controller.channelInfo.getTopMsg();
                if (topMsgInfo != null) {
                    // 更新置顶信息
                    long currentTopTime = topMsgInfo.getTopTime();
                    long newTopTime = ECKSafe.longForMapKey(messageData, "topTime");
                    // Only a strictly newer topTime replaces the pin, so a late or repeated push
                    // cannot roll it back. Example: stored 5000 and incoming 4000 are ignored, and
                    // 5000 against 5000 is ignored too. This branch does not reset collapse or
                    // topMsgId itself; the check after the branches does that.
                    if (newTopTime > currentTopTime) {
                        TopMsgInfo newTopMsgInfo = new TopMsgInfo();
                        newTopMsgInfo.setMsg(messageInfo);
                        newTopMsgInfo.setTopBy(ECKSafe.stringForMapKey(messageData, "topBy"));
                        newTopMsgInfo.setTopTime(newTopTime);
                        controller.channelInfo.setTopMsg(newTopMsgInfo);

                        //通知置顶消息变化
                        TopMsgEvent topMsgEvent = new TopMsgEvent(messageInfo.getChannelType().value(), messageInfo.getChannelId(), newTopMsgInfo);
                        // Sticky posting keeps the latest TopMsgEvent so that subscribers
                        // registering later still receive the current pin.
                        EventBus.getDefault().postSticky(topMsgEvent);
                    }

                } else {
                    // With no existing pin, the push is always accepted whatever its topTime, and
                    // the pin starts expanded with its id recorded.
                    TopMsgInfo newTopMsgInfo = new TopMsgInfo();
                    newTopMsgInfo.setMsg(messageInfo);
                    newTopMsgInfo.setTopBy(ECKSafe.stringForMapKey(messageData, "topBy"));
                    newTopMsgInfo.setTopTime(ECKSafe.longForMapKey(messageData, "topTime"));
                    controller.channelInfo.setTopMsg(newTopMsgInfo);
                    controller.channelInfo.setIsCollapse(0); // 置顶后默认展开
                    if (newTopMsgInfo.getMsg() != null) {
                        controller.channelInfo.setTopMsgId(newTopMsgInfo.getMsg().getServerUUID());
                    }

                    //通知置顶消息变化
                    TopMsgEvent topMsgEvent = new TopMsgEvent(messageInfo.getChannelType().value(), messageInfo.getChannelId(), newTopMsgInfo);
                    EventBus.getDefault().postSticky(topMsgEvent);
                }

                // The reference comparison is true only when one of the branches above just stored
                // this parsed message. The collapse state is reset only when the pinned message's
                // UUID differs from the recorded topMsgId. Example: recorded id A and a newer pin
                // of message B give expanded with id B; re-pinning A with a newer time keeps the
                // user's collapse state.
                if (controller.channelInfo.getTopMsg() != null && controller.channelInfo.getTopMsg().getMsg() == messageInfo
                        && !TextUtils.equals(controller.channelInfo.getTopMsgId(), messageInfo.getServerUUID())) {
                    controller.channelInfo.setIsCollapse(0); // 置顶消息变化时默认展开
                    controller.channelInfo.setTopMsgId(messageInfo.getServerUUID());
                }

            }
        } catch (Exception e) {
            // Any failure while parsing or updating is swallowed and only logged in debug builds,
            // so a bad push cannot break the dispatcher.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * 公告通知：处理服务器是否有取消置顶消息
     *
     * @param messageData
     */
    private void handleReceiveCancelTopMsg(Map<String, Object> messageData) {
        try {
            // Unlike a pin push, an unpin push carries the channel fields directly, with no nested
            // message.
            int channelType = ECKSafe.intForMapKey(messageData, "channelType");
            String channelId = ECKSafe.stringForMapKey(messageData, "channelId");
             String cancelBy = ECKSafe.stringForMapKey(messageData, "cancelBy");
            SDKLog.d("jdoe---cancelBy:",cancelBy);
            ChannelInfoWrapper controller = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.fromInt(channelType));
            // The channel's pin state is cleared only if a wrapper exists, but the unpin event
            // below is posted either way.
            if (controller != null && controller.channelInfo!=null) {
                controller.channelInfo.setTopMsg(null);
                controller.channelInfo.setTopMsgId(null);
            }

            //通知取消置顶消息
            if(channelType==ChannelType.SINGLE.value()){
                UserInfo currentUserInfo=UserManager.getInstance().getCurrentUser();
                if(currentUserInfo!=null){
                    if(TextUtils.equals(currentUserInfo.getUserId(),cancelBy)){
                        TopMsgEvent topMsgEvent = new TopMsgEvent(channelType, channelId, null);
                        EventBus.getDefault().postSticky(topMsgEvent);
                    }else{
                        TopMsgEvent topMsgEvent = new TopMsgEvent(channelType, cancelBy, null);
                        EventBus.getDefault().postSticky(topMsgEvent);
                    }
                }
            }else{
                // Non-single channels always post the event with the channel id from the payload.
                TopMsgEvent topMsgEvent = new TopMsgEvent(channelType, channelId, null);
                EventBus.getDefault().postSticky(topMsgEvent);
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * 处理幸运卡状态更新的推送消息
     * @param messageData
     */
    public void handleReceiveUpdateLuckyCardMsg(Map<String,Object> messageData){
        // In debug builds every payload entry is logged before parsing.
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleReceiveUpdateLuckyCardMsg");
            if(messageData!=null) {
                for (Map.Entry<String, Object> entry : messageData.entrySet()) {
                    SDKLog.d(TAG, "handleReceiveUpdateLuckyCardMsg key:" + entry.getKey() + " value" + entry.getValue());
                }
            }
        }
        try {
            int channelType = ECKSafe.intForMapKey(messageData, "channelType");
            String channelId = ECKSafe.stringForMapKey(messageData, "channelId");
            ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.fromInt(channelType));

            String gameEventId = ECKSafe.stringForMapKey(messageData, "gameEventId");
            int status = ECKSafe.intForMapKey(messageData, "status");
            // Builds a one-entry JSON object mapping the event id to its status, for example "e1"
            // and 2 give {"e1":2}. putOpt adds nothing when the key is null, so a missing
            // gameEventId yields an empty object.
            JSONObject jsonObject=new JSONObject();
            jsonObject.putOpt(gameEventId,status);
            String jsLuckyCardStatus = jsonObject.toString();
            if(!TextUtils.isEmpty(jsLuckyCardStatus)){
                LuckyCardManager.getInstance().updateLuckyCardStatus(jsLuckyCardStatus);
            }
            if(SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleReceiveUpdateLuckyCardMsg channelType:" + channelType + " channelId:" + channelId
                        + " gameEventId:" + gameEventId + " status:" + status);
            }

            // 更新/插入关联的接收到的幸运卡消息状态
            if (SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()){
                LuckyCardInfo luckyCardInfo=ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo(gameEventId);
                if (luckyCardInfo!=null){
                    if(SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "handleReceiveUpdateLuckyCardMsg gameEventId:" + gameEventId
                                + " " + "已经存在，更新数据库中数据");
                    }
                    luckyCardInfo.setStatus(status);
                }else{
                    if(SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "handleReceiveUpdateLuckyCardMsg gameEventId:" + gameEventId
                                + " " + "不存在，数据库中插入数据");
                    }
                    luckyCardInfo=new LuckyCardInfo(channelId,ChannelType.fromInt(channelType));
                    luckyCardInfo.setLuckyCardId(gameEventId);
                    luckyCardInfo.setStatus(status);
                }
                // One call covers both the update and the insert case.
                ECKDBManager.getInstance().getLuckyCardMessageDB().updateOrLuckyCardInfo(luckyCardInfo);
            }
        }catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, e.getMessage());
            }
        }
    }

    /***
     * Handler server message list.
     * @param messages
     */
    @Deprecated
    public void onReceiveServerData(ArrayList<Map<String, Object>> messages) {
        // Every message in the batch goes to the channel of the first message, so the batch is
        // assumed to come from a single channel. An empty or unparsable batch does nothing.
        List<MessageInfo> messageInfos = MessageInfoHelper.parseServerMessages(messages);
        if (messageInfos == null || messageInfos.size() < 1) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "messages：" + messageInfos.size());
        }
        ChannelInfoWrapper channelController = ChannelManager.getInstance().getChannelInfoWrapper(messageInfos.get(0).getChannelId(), messageInfos.get(0).getChannelType());
        if (channelController != null && channelController.channelInfo!=null) {
            channelController.handleServerPushMessages(messageInfos);
            // The unread count is recomputed from the database after delivery, not adjusted by the
            // batch size.
            channelController.channelInfo.updateUnreadMessageCount(DBManager.getInstance().queryUnreadMessageCount(channelController.channelInfo, UserManager.getInstance().getCurrentUserId()));
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "unreadMessageCount：" + channelController.channelInfo.getUnreadMessageCount());
            }
        }
    }

    /***
     * Handler server message data.
     * @param messageData
     */
    @Override
    public void onReceiveServerData(Map<String, Object> messageData) {
        // A null or empty payload is ignored before "cmd" is read.
        if (messageData == null || messageData.isEmpty()) {
            return;
        }

        // The first three commands read "data" in their own shapes: a list for alliance members
        // and a map for the tag and like pushes. They return before the generic map check below.
        String strCmd = ECKSafe.stringForMapKey(messageData, "cmd");
        if ("push.allianceMembersUpdate".equals(strCmd)) { // 联盟成员变化后的推送消息
            if(!SwitchManager.get().isSDKVersionAllianceMembersUpdateEnable()){
                return;
            }
            ArrayList<Map<String, Object>> memberInfoList = ECKSafe.arryListForMapKey(messageData, "data");
            // The member handler runs only for a non-empty list.
            if (!TextUtils.isEmpty(strCmd) && memberInfoList.size() >= 1) {
                handleAllianceMembersUpdateMessage(memberInfoList);
            }
            return;
        } else if ("push.user.allianceTagUpdated".equals(strCmd)) { // 联盟简称变化后的推送消息
            if(!SwitchManager.get().isChatAllianceTagEnable()){
                return;
            }
            Map<String, Object> memberInfo = ECKSafe.mapForMapKey(messageData, "data");
            if (!TextUtils.isEmpty(strCmd) && memberInfo.size() >= 1) {
                handleAllianceTagUpdateMessage(memberInfo);
            }
            return;
        } else if(SwitchManager.get().isMessageLikeEnable() && "push.like.count".equals(strCmd)){
            Map<String, Object> data = ECKSafe.mapForMapKey(messageData, "data");
            if (data != null && !data.isEmpty()){
                MessageLikeManager.getInstance().handlePush(data);
            }
            return;
        }

        // From here on every command needs a non-empty "data" map and a non-empty "cmd"; anything
        // else is dropped.
        Map<String, Object> data =(Map<String, Object>) messageData.get("data");
        if(TextUtils.isEmpty(strCmd) || !(data instanceof Map) || data.size()<1){
            return;
        }

        // New chat messages from other users are handled first and stop dispatch.
        if(strCmd.equals("push.chat.send")){
            handleReceiveOtherSendMessage(data);
            return;
        }

        // A user-status push is fully handled there, and the true result ends dispatch.
        if (handleBandToTimeCmd(strCmd, data)) {
            return;
        }

        // Without a "groupInfo" map the channel type is taken as 0.
        Map<String, Object> groupInfo = ECKSafe.mapForMapKey(data, "groupInfo");
        int enumChannelType = groupInfo != null ? ECKSafe.intForMapKey(groupInfo,"channelType") : 0;
        // && binds tighter than ||, so this matches quit or disband in a group that is not an
        // alliance management group, or any command in an alliance management group while that
        // group switch is off. In both cases a push whose nested message was sent by the current
        // user is dropped. Example: the current user's own quit in an ordinary group stops here,
        // while another member's quit continues.
        if ((StringUtils.equals(strCmd,"push.group_v2.quit") || StringUtils.equals(strCmd,"push.group_v2.disband")) && enumChannelType != ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()
                || enumChannelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value() && !SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            Map<String, Object> messageInfoMap = ECKSafe.mapForMapKey(data, "message");
            String senderId = ECKSafe.stringForMapKey(messageInfoMap, "senderUserId");
            if(StringUtils.equals(UserManager.getInstance().getCurrentUserId(), senderId)){
                return;
            }
        }

        // Delete is checked before the group-push test, so a delete command never reaches the
        // group-push path.
        if ("push.chat.delete".equals(strCmd)) {
            onHandlerDeleteMessage(data);
        } else if (GroupPushHandler.isGroupPushCommand(messageData)) {
            Map<String, Object> messageInfoMap = ECKSafe.mapForMapKey(data, "message");
            handleReceiveOtherSendMessage(messageInfoMap);
        } else {

            // Pin and unpin commands are ignored entirely while the top-message switch is off.
            if (SwitchManager.get().isTopMsgEnable()) {
                if (strCmd.equals("push.chat.topMsg")) { //  处理消息置顶
                    handleReceiveTopMsg(data);
                } else if (strCmd.equals("push.chat.cancelTopMsg")) { //  处理取消消息置顶
                    handleReceiveCancelTopMsg(data);
                }
            }
            
            // Card updates are handled when either the lucky-card switch or the witch-card switch
            // is on.
            if(SwitchManager.get().isLuckyCardEnable()||SwitchManager.get().isWitchCardEnable()){
                if (strCmd.equals("push.cardMessageUpdate")) {
                    handleReceiveUpdateLuckyCardMsg(data);
                }
            }
        }

    }

    /**
     * 处理联盟成员变化后的消息
     * @param memberInfoList
     */
    private void handleAllianceMembersUpdateMessage(ArrayList<Map<String, Object>> memberInfoList) {
        // The member list is logged before its null and size check.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "messageData : " + memberInfoList.toString());
        }

        // The parsed list replaces the alliance members through AllianceManager rather than
        // merging member by member.
        if (memberInfoList != null && memberInfoList.size() > 0) {
            List<UserInfo> userList = UserUtil.parseUserInfo(memberInfoList);
            AllianceManager.getInstance().setAllianceMembers(userList);
        }
    }

    /**
     * 处理联盟简称修改后的消息
     * @param userInfo
     */
    private void handleAllianceTagUpdateMessage(Map<String, Object> userInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "messageData : " + userInfo.toString());
        }

        if (userInfo != null && userInfo.size() > 0) {
            // Both tag fields and the user id are cast to String, so non-string values in the
            // payload would throw here. They may be null, and are passed to updateAllianceTag as
            // they are.
            Map<String, Object> extra = ECKSafe.mapForMapKey(userInfo, "extra");
            if (extra != null && extra.size() > 0){
                String tagLocalizationId = (String)extra.get("tagLocalizationId");
                String tagBackgroundColor = (String)extra.get("tagBackgroundColor");
                String userId = (String)userInfo.get("userId");
                AllianceManager.getInstance().updateAllianceTag(userId, tagLocalizationId, tagBackgroundColor);
            }
        }
    }


    /***
     * 处理封禁Cmd
     * @param strCmd
     * @param messageData
     * @return
     */
    @Deprecated
    private boolean handleBandToTimeCmd(String strCmd, Map<String, Object> messageData) {
        // Only "push.user.status" is handled. The ban end time is stored in UserManager and
        // forwarded to the Unity side, and true tells the caller to stop dispatch.
        if ("push.user.status".equals(strCmd)) {
            long banToTime = ECKSafe.longForMapKey(messageData, "banToTime");
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "messageData: " + messageData.toString());
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "banToTime : " + banToTime);
            }
            UserManager.getInstance().setBanToTime(banToTime);
            UnityManager.get().getAPI().notifyBanEndTime(banToTime);
            return true;
        }
        return false;
    }

    /***
     * Handler server delete message.
     * @param messageData
     */
    private void onHandlerDeleteMessage(Map<String, Object> messageData) {
        // Both failure checks throw so that the single catch logs them. The game's last-message
        // notification runs first, then the DB row is removed before the in-memory copy, then
        // listeners are notified.
        try {
            // The server UUID is required because it identifies which message to remove from the
            // database and from memory.
            MessageInfo messageInfo = MessageInfoHelper.parseServerMessage(messageData);
            if (messageInfo == null || TextUtils.isEmpty(messageInfo.getServerUUID())) {
                throw new IllegalArgumentException("Message is null!");
            }

            ChannelInfoWrapper channelController = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
            if (channelController == null || channelController.channelInfo==null) {
                throw new IllegalArgumentException("Not found channel!");
            }

            // This runs while the message is still stored, so the channel's last two messages can
            // still include it and the game can be told which message becomes the latest.
            notifyLastMessage(messageInfo);
            ECKDBManager.getInstance().getMessageDB().deleteMessage(channelController.channelInfo, messageInfo);
            channelController.channelInfo.deleteMessage(messageInfo);

            MessageWrapper.getInstance().onMessageDelete(messageInfo);
        }catch (Exception e){
            SDKLog.e(TAG,"onHandlerDeleteMessage err:",e);
        }
    }

    /**
     * Fetches up to two last messages from the special channel for this channel type and sorts
     * them ascending. Only when the newest one has the deleted message's UUID is the game told
     * about the one before it. Example: the last two are X then Y; deleting Y notifies X, while
     * deleting X notifies nothing. With fewer than two messages nothing is sent, and errors are
     * only logged.
     */
    private void notifyLastMessage(MessageInfo msgInfo){
        if(msgInfo == null){
            return;
        }
        try {
            List<MessageInfo> listMsgInfo = new ArrayList<>();
            ChannelInfoWrapper channelController = ChannelManager.getInstance().getSpecialChannelInfoWrapper(msgInfo.getChannelType());
            if (channelController != null && channelController.channelInfo!=null) {
                List<MessageInfo> listLastMsgInfo = channelController.channelInfo.getLastMessages(2);
                if(listLastMsgInfo == null || listLastMsgInfo.isEmpty()){
                    return;
                }
                //取出最后两条消息
                listMsgInfo.add(listLastMsgInfo.get(0));
                if(listLastMsgInfo.size()>1){
                    listMsgInfo.add(listLastMsgInfo.get(1));
                }
                if(listMsgInfo.size()<2){
                    return;
                }
                //升序排列，最后一项为待删除的消息,倒数第二项为待通知的消息
                Collections.sort(listMsgInfo, MessageInfo.ASC_COMPARATOR);
                MessageInfo msgDeleteInfo = listMsgInfo.get(listMsgInfo.size() -1);
                if(msgDeleteInfo == null || TextUtils.isEmpty(msgDeleteInfo.getServerUUID())){
                    return;
                }
                if(!msgDeleteInfo.getServerUUID().equals(msgInfo.getServerUUID())){
                    return;
                }
                //最后一条消息为待删除消息，通知倒数第二条消息给业务层
                MessageInfo msgNotityInfo = listMsgInfo.get(listMsgInfo.size() -2);
                ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(channelController, msgNotityInfo);
            }
        }catch (Exception e){
            SDKLog.e(TAG,"notifyLastMessage err:",e);
        }
    }

    /***
     * Handler history message.
     * @param historyMessageInfos
     */
    public void onHandlerHistoryMessage(ChannelInfoWrapper channelController, List<MessageInfo> historyMessageInfos) {
        // It returns early only when there is no history and the channel has no pinned message, so
        // a pinned channel still refreshes with an empty list.
        if ((historyMessageInfos == null || historyMessageInfos.isEmpty())
                && !(channelController != null && channelController.channelInfo != null && channelController.channelInfo.getTopMsg() != null)) {
            return;
        }
        if (historyMessageInfos == null) {
            historyMessageInfos = new ArrayList<>();
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onHandlerHistoryMessage size：" + historyMessageInfos.size());
        }
        // Senders are stored from here only when the history-loading optimisation is off.
        if (!SwitchManager.get().isLoadHistoryMsgOptEnable()) {
            onHandlerHistoryMessageSender(historyMessageInfos);
        }

        if (channelController != null && channelController.channelInfo!=null) {
            // Messages are handed over as pushed messages first, then as pulled history, and the
            // unread count is recomputed from the database before listeners are notified.
            channelController.handleServerPushMessages(historyMessageInfos);
            channelController.handlePullFromServerHistoryMessageInfos(channelController.channelInfo, historyMessageInfos);
            channelController.channelInfo.updateUnreadMessageCount(DBManager.getInstance().queryUnreadMessageCount(channelController.channelInfo, UserManager.getInstance().getCurrentUserId()));
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "unreadMessageCount：" + channelController.channelInfo.getUnreadMessageCount());
            }
            // With the V3 refresh switch on, listeners are notified through the onReceive overload
            // that takes an extra true argument.
            if (SwitchManager.get().isAndroidCustomFrgRefreshOptV3Enable()){
                MessageWrapper.getInstance().onReceive(channelController.channelInfo, true);
            }else{
                MessageWrapper.getInstance().onReceive(channelController.channelInfo);
            }
        }
    }

    /**
     * Deduplicates senders by user id, keeping the copy with the latest lastUpdateTime; on a tie
     * the first one seen wins. Example: u1 at 100 and then at 200 keeps 200. Senders with no id
     * are skipped, and insertUsers is called even when no users remain.
     */
    public void onHandlerHistoryMessageSender(List<MessageInfo> historyMessageInfos) {
        Map<String, UserInfo> usersMap = new HashMap<>(historyMessageInfos.size());
        for (MessageInfo historyMessageInfo : historyMessageInfos) {
            UserInfo userInfo = historyMessageInfo.getSenderInfo();
            if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
                continue;
            }
            UserInfo mapUserInfo = usersMap.get(userInfo.getUserId());
            if (mapUserInfo != null && mapUserInfo.getLastUpdateTime() >= userInfo.getLastUpdateTime()) {
                continue;
            }
            usersMap.put(userInfo.getUserId(), userInfo);
        }
        Collection<UserInfo> allUsers = usersMap.values();
        UserManager.getInstance().insertUsers(new ArrayList<>(allUsers));
    }

}
