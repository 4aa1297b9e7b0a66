package com.dalrolio.ecg.chat.core.model;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.db.api.DBUpdate;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.RedPackageDispatcherManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.listener.ChannelListener;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.helper.BitmapUtils;
import com.dalrolio.ecg.chat.helper.DateUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dialog.SendImageDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.widget.InputView;
import com.soundcloud.android.crop.CropUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 包装Channel数据与功能 包装类
 */
public class ChannelInfoWrapper {
    private static final String TAG = "ChannelInfoWrapper";

    public ChannelInfo channelInfo;

    private final List<ChannelListener> channelControllerListeners = new CopyOnWriteArrayList<>();

    public ChannelInfoWrapper(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "hash = " + this.hashCode() + ",ChannelInfoWrapper channleType = " + channelInfo.getChannelType() + ", channelId = " + channelInfo.getChannelId());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "channelInfo------------" + channelInfo);
        }
    }

    public void addListener(ChannelListener listener) {
        if(listener==null){
            return;
        }
        // Duplicates are ignored, so each listener is called once per event. The copy-on-write
        // list also lets listeners remove themselves while being notified.
        if (!channelControllerListeners.contains(listener)) {
            channelControllerListeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        channelControllerListeners.remove(listener);
    }

    /**
     * The shared message wrapper is told after all per-channel listeners have run.
     */
    public void notifyListenerReceiveMessage(MessageInfo info) {
        for (ChannelListener listener : channelControllerListeners) {
            listener.receiveMessage(info);
        }
        MessageWrapper.getInstance().onReceive(channelInfo);
    }

    public void notifyListenerSendMessageSuccess(MessageInfo info) {
        for (ChannelListener listener : channelControllerListeners) {
            listener.sendMessageSuccess(info);
        }
    }

    public void notifyListenerLoadHistoryMessageFinish(final String channelId, final ChannelType channelType, boolean hasMore) {
    }

    /**
     * 发送文字消息
     */
    public void sendText(
            String text, boolean isGif,
            MessageInfoExtra messageExtra,
            ArrayList<String> themeList,
            MessageInfo repliedMessageInfo
    ) {
        if (TextUtils.isEmpty(text)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "消息不能为空！！！");
            }
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "hash = " + this.hashCode() + ",sendText channelType = " + channelInfo.getChannelType() + ", channelId = " + channelInfo.getChannelId());
        }

        final MessageInfo msgInfo = MessageInfoHelper.createTextMessage(
                channelInfo.getChannelId(),
                channelInfo.getRoomId(),
                channelInfo.getChannelType(),
                text,
                isGif,
                messageExtra,
                themeList,
                repliedMessageInfo);

        // In mainland builds with the verify switch disabled, the message is not pre-inserted or
        // shown before the server answers. Instead, vertifySendMsg decides on the reply whether it
        // is stored at all. Every other path pre-inserts it as pending.
        if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()){
            if (!SwitchManager.get().isVertifySendMsgOpDisable()){
                handleMessageBeforeSend(msgInfo);
            }
        } else {
            handleMessageBeforeSend(msgInfo);
        }

        long time = TimeManager.getInstance().getCurrentTimeMS();

        ChatTransportManager.getInstance().sendChatMessage("chat.send", time, msgInfo, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "serverData: " + serverData);
                }
                if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()){
                    if (!SwitchManager.get().isVertifySendMsgOpDisable()){
                        handleMessageAfterSendSuccess(msgInfo, serverData, true);
                    } else {
                        vertifySendMsg(msgInfo, serverData);
                    }
                } else {
                    handleMessageAfterSendSuccess(msgInfo, serverData, true);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);

                handleMessageAfterSendFailed(msgInfo,true);
            }
        });

        //统计
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, msgInfo);
    }

    /**
     * Runs only on the verify path. A message is committed as sent only when "result" carries no
     * "errorCode". Error 100001 shows a ban toast, using the ban end time when both it and a
     * message key are present, and falls back to a fixed key otherwise. Other errors toast only if
     * an error message key exists. On any error, or a missing "result", nothing is stored and no
     * listener is notified.
     */
    private void vertifySendMsg(MessageInfo msgInfo, Map<String, Object> serverData) {
        if (serverData != null && serverData.containsKey("result")) {
            HashMap resultData = (HashMap) serverData.get("result");

            if (resultData != null) {
                if (!resultData.containsKey("errorCode")) {
                    handleMessageAfterSendSuccess(msgInfo, serverData, true);
                } else {
                    // This cast assumes the server sends errorCode as an Integer. Any other boxed
                    // type throws ClassCastException here.
                    int errorCode = (int) resultData.get("errorCode");
                    if (errorCode == 100001) { //禁言处理
                        long banEndUnixTime = ECKSafe.longForMapKey(resultData, "banEndUnixTime");
                        String errorMessage = ECKSafe.stringForMapKey(resultData, "errorMessage");
                        if(!TextUtils.isEmpty(errorMessage) && banEndUnixTime > 0 ) {
                            String banInfo = LanguageManager.getLangKey(errorMessage, DateUtil.getTime(banEndUnixTime));
                            ToastUtil.showShortToastCenter(banInfo);
                        } else {
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105513"));
                        }
                    } else {
                        String errorMessage = ECKSafe.stringForMapKey(resultData, "errorMessage");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            String msg = LanguageManager.getLangKey(errorMessage);
                            ToastUtil.showShortToastCenter(msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * 撤回消息
     * @param recallMessage
     */
    public void recallMessage(RecallMessage recallMessage) {

        long time = TimeManager.getInstance().getCurrentTimeMS();

        ChatTransportManager.getInstance().sendChatMessage("chat.sdkRecallMessage", time, recallMessage, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "recallMessage-serverData:" + serverData.toString());
                }
            }
        });
    }

    /**
     * resendMessage 重发消息
     *
     * @param iMessage
     */
    public void resendMessage(final IMessage iMessage) {
        if (!(iMessage.getMessage() instanceof MessageInfo)) {
            return;
        }
        final MessageInfo msgInfo = (MessageInfo) iMessage.getMessage();
        msgInfo.setDataVersion(MessageInfo.DATA_VERSION);
        msgInfo.setSenderServerId(UserManager.getInstance().getCurrentUserServerId());
        MessageInfoHelper.setMessageExtraInfo(msgInfo);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText localMessageUuid:" + msgInfo.getLocalUUID()
                    + ", sendLocalTime: " + msgInfo.getSendLocalTime() + ", serverTime: " + msgInfo.getServerTime());
        }

        // A true result means the send is rate-limited, compared against lastSendTime in seconds.
        // The message is immediately shown as failed (status 2) instead of being sent.
        boolean isLimited = InputView.sendMsgLimit(msgInfo.getContent(), channelInfo.getChannelType(), lastSendTime);
        if (isLimited) {
            // 5: 图片消息
            if (msgInfo.getShowType() == MessageShowType.IMAGE) {
                FileTransferListener uploadListener = msgInfo.getUploadListener();
                if (uploadListener != null) {
                    uploadListener.onTransferError(null, null);
                }
            }

            //设置消息为失败状态
            msgInfo.setStatus(MessageStatus.SEND_FAIL);
            notifyListenerSendMessageSuccess(msgInfo);
            return;
        }
        notifyListenerSendMessageSuccess(msgInfo);

        // The timestamp is in seconds and is updated only when a resend actually proceeds.
        lastSendTime = System.currentTimeMillis() / 1000;

        MessageInfoExtra appExtra = msgInfo.getAppExtra();
        // 4: 语音消息
        if (msgInfo.getShowType() == MessageShowType.VOICE) {
            if (appExtra == null || TextUtils.isEmpty(appExtra.getMediaUrl())) {

                String filePath = msgInfo.getLocalFilePath();
                String md5 = EncryptHelper.calculateMD5(new File(filePath));
                uploadVoice(msgInfo.getLocalFilePath(), md5, msgInfo);
                return;
            }
        } else if (msgInfo.getShowType() == MessageShowType.IMAGE) {
            if (appExtra == null
                    || appExtra.getPhotoInfo() == null
                    || TextUtils.isEmpty(appExtra.getPhotoInfo().getPhotoThumbUrl())
                    || TextUtils.isEmpty(appExtra.getPhotoInfo().getPhotoUrl())) {
                compressPicture(Uri.parse(msgInfo.getLocalFilePath()), msgInfo);
                return;
            }
        }

        long time = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("chat.send", time, msgInfo, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                // false: the message is already in the channel list, so its last-message
                // bookkeeping is not repeated.
                handleMessageAfterSendSuccess(msgInfo, serverData, false);
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);

                handleMessageAfterSendFailed(msgInfo,false);
            }
        });
    }

    /**
     * 发送游戏消息
     *
     * @param text
     * @param gameType 游戏类型
     * @param info     消息扩展实体
     * @param gameLof  入口常量标志
     * @param gameText 游戏文案
     */
    public void sendGameMessage(String text, int gameType, MessageInfoExtra info, int gameLof, JSONObject gameText) {
        if (TextUtils.isEmpty(text)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "消息不能为空！！！");
            }
            return;
        }

        final MessageInfo msgInfo = MessageInfoHelper.createGameMessage(
                channelInfo.getChannelId(),
                channelInfo.getRoomId(),
                channelInfo.getChannelType(),
                text,
                gameType,
                info,
                gameLof,
                gameText);

        if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()){
            if (!SwitchManager.get().isVertifySendMsgOpDisable()){
                handleMessageBeforeSend(msgInfo);
            }
        } else {
            handleMessageBeforeSend(msgInfo);
        }

        long time = TimeManager.getInstance().getCurrentTimeMS();

        ChatTransportManager.getInstance().sendChatMessage("chat.send", time, msgInfo, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()){
                    if (!SwitchManager.get().isVertifySendMsgOpDisable()){
                        handleMessageAfterSendSuccess(msgInfo, serverData, true);
                    } else {
                        vertifySendMsg(msgInfo, serverData);
                    }
                } else {
                    handleMessageAfterSendSuccess(msgInfo, serverData, true);
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "游戏调用发消息接口回调:" + serverData);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);

                handleMessageAfterSendFailed(msgInfo,true);
            }
        });

        //统计
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, msgInfo);
    }

    /**
     * 收到服务器推送消息
     * @param messageInfos
     */
    public void handleServerPushMessages(List<MessageInfo> messageInfos) {
        if(SwitchManager.get().isUpdateMessageOpEnable()){
            DBUpdate.insertOrUpdateMessages(channelInfo, messageInfos, UserManager.getInstance().getCurrentUserId());
        } else {
            //存messageInfos
            ECKDBManager.getInstance().getMessageDB().insertMessageList(channelInfo, messageInfos);
        }

        //messageInfos 最后一条 作为channel lastMessage
        updateWithLatestMessages(messageInfos);
    }

    /**
     * Adds to the in-memory list only messages not already in it, skipping senders marked
     * destroyed when that switch is on. A message already held that is the user's own is moved to
     * state 3 when the update switch is on. With the recall switch on, every non-null message is
     * appended, duplicates included. The last-message time and channel row change only if
     * something was added.
     */
    private void updateWithLatestMessages(List<MessageInfo> messageInfos) {
        if (channelInfo == null) {
            return;
        }
        List<MessageInfo> newMessageInfos = new ArrayList<>();

        for (MessageInfo msg : messageInfos) {
            if(msg != null) {
                if (!channelInfo.containMessage(msg)) {
                    if (SwitchManager.get().isUserDestroyEnable() && !TextUtils.isEmpty(msg.getSenderUserId())) {
                        if (UserManager.getInstance().getUser(msg.getSenderUserId()).isDestrayed()) {
                            continue;
                        }
                    }
                    if(!SwitchManager.get().isRecallMessageBugEnable()){
                        newMessageInfos.add(msg);
                    }

                } else {
                    if(SwitchManager.get().isUpdateMessageOpEnable() && channelInfo != null && MessageInfoHelper.isSelfMessage(msg)) {
                        channelInfo.updateMessageState(msg, MessageStatus.SEND_SUCCESS);
                    }
                }
                if(SwitchManager.get().isRecallMessageBugEnable()){
                    newMessageInfos.add(msg);
                }
            }
        }
        channelInfo.addMessages(newMessageInfos);

        if (!newMessageInfos.isEmpty()) {
            List<MessageInfo> messages = channelInfo.getMessageList();
            //数组末尾元素作为lastMessage
            MessageInfo singleMessageInfo = messages.get(messages.size() - 1);

            // Falls back to index 1 only when the tail element is null and the list has more than
            // one entry.
            if (singleMessageInfo == null && messages.size() > 1) {
                singleMessageInfo = messages.get(1);
            }

            //update messageInfo
            if (singleMessageInfo != null) {
                channelInfo.setLastMessageTime(singleMessageInfo.getServerTime());
            }

            ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo);
        }
    }

    /**
     * 处理来自服务器的单条消息信息
     * @param messageInfo
     */
    public void handleServerPushMessageInfo(MessageInfo messageInfo) {
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, messageInfo);
        updateWithLatestMessageInfo(messageInfo, true);

        notifyListenerReceiveMessage(messageInfo);

        //红包消息同步
        if(SwitchManager.get().isRedPackageEnable()) {
            // 9: 红包消息
            if(messageInfo != null && messageInfo.getShowType() == MessageShowType.REDPACKAGE ){
                RedPackageDispatcherManager.getInstance().notifyListenerReceiveMessage(messageInfo);
                if(SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()) {
                    ECKDBManager.getInstance().getRedPackageMessageDB().insertRedPackage(channelInfo, messageInfo);
                }
            }
        }
        // 10: 幸运卡消息（MessageShowType.LUCKYCARD），记下它的 gameEventId，之后按它更新状态
        if (messageInfo != null && messageInfo.getShowType() == MessageShowType.LUCKYCARD && SwitchManager.get().isLuckyCardEnable()
                && SwitchManager.get().isSupportTapUpdateLuckyCardMessageDB()) {
            ECKDBManager.getInstance().getLuckyCardMessageDB().insertLuckyCard(channelInfo, messageInfo);
        }
    }
    /**
     * The V1 receive path: a message the channel already holds (the same push delivered again) is
     * dropped; any other goes through handleServerPushMessageInfo.
     */
    public void handleServerPushMessageInfoV1(MessageInfo messageInfo) {
        if (messageInfo == null || channelInfo.containMessage(messageInfo)) {
            return;
        }
        handleServerPushMessageInfo(messageInfo);
    }

    /**
     * Stores red-package messages (show type 9) from the fetched page, then refreshes the
     * red-envelope status on the UI thread. This happens only when an activity is available. With
     * the stuck-fix switch on, the saved status JSON is not reused.
     */
    public void handlePullFromServerHistoryMessageInfos(ChannelInfo channelInfo, List<MessageInfo> messageInfoList){
        //红包消息同步
        for(int i = 0; i < messageInfoList.size();i++) {
            MessageInfo messageInfo = messageInfoList.get(i);
            if(messageInfo != null && SwitchManager.get().isRedPackageEnable()) {
                if(messageInfo != null && messageInfo.getShowType() == MessageShowType.REDPACKAGE && SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()){
                    ECKDBManager.getInstance().getRedPackageMessageDB().insertRedPackage(channelInfo, messageInfo);
                }
            }
        }

        if(SwitchManager.get().isFixRedPackageStuckEnable()){
            //更新红包消息状态
            Activity activity = ChatCommonManager.getInstance().getActivity();

            if(activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RedPackageManager.getInstance().updateRedEnvelopeStatus(null);
                    }
                });
            }
        } else if(!TextUtils.isEmpty(RedPackageManager.getInstance().getRedPackageStatusJson())){
            //更新红包消息状态
            Activity  activity = ChatCommonManager.getInstance().getActivity();
            if(activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RedPackageManager.getInstance().updateRedEnvelopeStatus(RedPackageManager.getInstance().getRedPackageStatusJson());
                    }
                });
            }
        }
    }


    /**
     * Called with needIncrement false for the user's own pending or sent messages. Unread count,
     * @-mention tracking and the chat-tip notification then apply only to pushed messages. A
     * pushed message from someone else counts as unread unless the user's per-game-type visibility
     * config maps its gameType to "1".
     */
    private void updateWithLatestMessageInfo(MessageInfo singleMessageInfo, boolean needIncrement) {
        channelInfo.setLastMessageTime(singleMessageInfo.getServerTime());
        if( SwitchManager.get().isAndroidUserInfoUpdateFixEnable()){
            if(SwitchManager.get().isUserNameBugFixDisable()){
                if(singleMessageInfo.senderInfo != null && singleMessageInfo.isRecalled()){
                    if(singleMessageInfo.senderInfo.getLastUpdateTime() > 0){
                        UserManager.getInstance().insertUsers(Arrays.asList(singleMessageInfo.senderInfo));
                    }
                }
            }
        } else {
            if(SwitchManager.get().isUserNameBugFixDisable() && singleMessageInfo.senderInfo != null){
                UserManager.getInstance().insertUsers(Arrays.asList(singleMessageInfo.senderInfo));
            }
        }

        if (needIncrement
                && !singleMessageInfo.isSystemMessage()
                && singleMessageInfo.getSenderUserId() != null
                && !singleMessageInfo.getSenderUserId().equals(UserManager.getInstance().getCurrentUserId())) {

            Map<String, String> configs = new HashMap<>();
            if(SwitchManager.get().isUserConfigChannelVisibilityEnable()
                    && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty()){
                String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
                configs = LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(),userId);
            }

            // The config value is passed through String.valueOf, so a missing key becomes "null"
            // and still counts as unread.
            if (configs.isEmpty() || !"1".equals(String.valueOf(configs.get(String.valueOf(singleMessageInfo.gameType))))) {
                channelInfo.updateUnreadMessageCount();
            }
        }
        if (needIncrement) {
            //新推送过来的消息,更新一下新@消息
            if (singleMessageInfo.mentioned > 0) {
                if(SwitchManager.get().isMentionFunctionOptimizeEnable()){
                    channelInfo.addEarliestAtMessage(singleMessageInfo);
                }else{
                    channelInfo.setEarliestAtMessage(singleMessageInfo);
                }
            }
        }

        channelInfo.addMessage(singleMessageInfo);
        ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo);

        if (needIncrement) {
            if (singleMessageInfo != null && !MessageInfoHelper.isMessageGameTypeBlockedByUser(singleMessageInfo, TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId())) {
                ChatApiManager.getInstance().getGameManager().notifyChatTip(singleMessageInfo.getChannelType());
            }
        }
        ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(this, singleMessageInfo);
    }

    private long lastSendTime = 0;

    /**
     * Merges a page of stored messages older than the given time, skipping ones already loaded.
     * hasMore is true when the page came back full. For example, 20 rows with a limit of 20 means
     * more may exist.
     */
    public void loadHistoryMessage(final long receiveLastMessageTime, final int limitCount) {
        ECKDBManager.getInstance().getMessageDB().asyncQueryMessageListByTime(
                channelInfo, receiveLastMessageTime, limitCount).observeOn(Schedulers.io())
                .subscribe(new Consumer<List<MessageInfo>>() {
                    @Override
                    public void accept(List<MessageInfo> messageInfoList) {

                        List<MessageInfo> newMessageInfos = new ArrayList<>();
                        List<String> preLoadSenderUserIds = null;

                        if(!SwitchManager.get().isLoadingSlowlyBugFixEnable()){
                            preLoadSenderUserIds = new ArrayList();
                        }

                        for (MessageInfo msg : messageInfoList) {
                            if (!channelInfo.containMessage(msg)) {
                                newMessageInfos.add(msg);

                                //批量查User
                                if(!SwitchManager.get().isLoadingSlowlyBugFixEnable()){
                                    // Only ids the user manager already reports having are
                                    // collected for the batch database lookup.
                                    if (UserManager.getInstance().hasUser(msg.getSenderUserId()) && !TextUtils.isEmpty(msg.getSenderUserId())) {
                                        preLoadSenderUserIds.add(msg.getSenderUserId());
                                    }
                                }
                            }
                        }

                        if(!SwitchManager.get().isLoadingSlowlyBugFixEnable()){
                            //预加载用户信息
                            List<UserInfo> preLoadUsers = ECKDBManager.getInstance().getUserDB().queryUser(preLoadSenderUserIds);
                            //批量插入到UserWrapper中
                            UserManager.getInstance().insertUsers(preLoadUsers, true);
                        }

                        channelInfo.addMessages(newMessageInfos);
                        channelInfo.setHasMoreMessage(messageInfoList.size() >= limitCount);
                        if(SwitchManager.get().isMentionFunctionOptimizeEnable()){
                            channelInfo.updateEarliestAtMessageList();
                        }else{
                            channelInfo.updateEarliestAtMessage();
                        }

                        notifyListenerLoadHistoryMessageFinish(channelInfo.getChannelId(), channelInfo.getChannelType(), messageInfoList.size() >= limitCount);
                    }
                });
    }

    /**
     * Special channel types are looked up by type alone, and others by id and type. Returns null
     * if no wrapper or channel exists.
     */
    public static ChannelInfo getChannelInfo(int msgChannelType, String channelId) {
        ChannelType channelType = ChannelType.fromInt(msgChannelType);
        ChannelInfoWrapper channelInfoWrapper;
        if (ChannelManager.isSpecialChannel(channelType)) {
            channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
        }
        if(channelInfoWrapper != null && channelInfoWrapper.channelInfo != null){
            return channelInfoWrapper.channelInfo;
        }
        return null;
    }

    /**
     * 是否支持新频道 频道消息推送通知
     */
    public boolean isChannelNotifyLastMsgEnable() {
        try {
            List<Integer> list = ChatApiManager.getInstance().getConfigManager().getConfig().getNewMessageChannel();
            if (list != null && list.size() != 0) {
                return list.contains(channelInfo.getChannelType().value()) &&  !isChannelBlockedByUser();
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 频道被设置免打扰
     */
    public boolean isChannelBlockedByUser() {
        Map<String, String> configs = new HashMap<>();
        if(SwitchManager.get().isUserConfigChannelVisibilityEnable()
                && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()){
            configs = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId());
        }

        // A channel counts as muted only when the local visibility config maps its channel type
        // value to "1".
        if (!configs.isEmpty() && "1".equals(configs.get(String.valueOf(channelInfo.getChannelType().value())))) {
            return true;
        }
        return false;
    }

    /**
     * Clears the unread state locally first, then reports it to the server on an io thread. The
     * result is only logged.
     */
    public void markAsRead(ChannelInfo channelInfo) {
        if (channelInfo == null) return;

        channelInfo.markAsRead();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                ChatApiManager.getInstance().getChannelOp().markAsRead(channelInfo.getChannelId(), channelInfo.getChannelType());
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "markAsRead result:" + aBoolean);
                }
            }
        });
    }

    public void sendVoice(String path, int duration) {

        try {
            if(!checkFile(path)){
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Check send file failed!!!");
                }
                return;
            }

            String md5 = EncryptHelper.calculateMD5(new File(path));
            ChannelType channelType = channelInfo.getChannelType();
            final MessageInfo msgItem = MessageInfoHelper.createVoiceMessage(
                    channelInfo.getChannelId(),
                    channelInfo.getRoomId(),
                    channelType,
                    "[" + LanguageManager.getLangKey("132156") + "]",
                    path, md5, duration);

            if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()){
                if (!SwitchManager.get().isVertifySendMsgOpDisable()){
                    handleMessageBeforeSend(msgItem);
                }
            } else {
                handleMessageBeforeSend(msgItem);
            }

            uploadVoice(path, md5, msgItem);

            //统计
            ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, msgItem);

        } catch (Exception e) {
            SDKLog.e(TAG, "sendVoice err:");
        }
    }

    /**
     * Sends the message only after an "http" URL comes back. A complete callback without such a
     * URL leaves the message in its sending state. An upload error stores status 2 in the database
     * but does not notify listeners.
     */
    private void uploadVoice(String localPath, String md5, final MessageInfo msgItem) {
        ChatApiManager.getInstance().getFileTransfer().uploadVoice(localPath, md5, msgItem.getLocalUUID(), new FileTransferAdapter() {
            @Override
            public void onTransferComplete(String fileUrl, String extra) {
                SDKLog.d(TAG, "onUploadComplete fileUrl:" + fileUrl + ", extra:" + extra);
                if (!TextUtils.isEmpty(fileUrl) && fileUrl.startsWith("http")) {
                    msgItem.setMediaUrl(fileUrl);
                    MessageInfoExtra info = msgItem.getAppExtra();
                    if (info == null) {
                        info = new MessageInfoExtra();
                    }
                    info.setDuration(msgItem.getDuration());
                    info.setFileMd5(msgItem.getFileMd5());
                    info.setMediaUrl(msgItem.getMediaUrl());
                    msgItem.setAppExtra(info);
                    sendMessage(msgItem);
                }
            }

            @Override
            public void onTransferError(String fileUrl, String extra) {
                SDKLog.d(TAG, "onUploadError message:" + fileUrl + ", extra:" + extra);
                msgItem.setStatus(MessageStatus.SEND_FAIL);
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgItem);
                if(SwitchManager.get().isShowToastDisable()){
                    ChatSDKManager.getInstance().showToast(LanguageManager.getLangKey("105501"));
                }
            }
        });
    }

    public void sendPicture(Uri pictureUri, int sourceType, int serialNumber) {
        File file = CropUtil.getFromMediaUri(ChatCommonManager.getInstance().getContext(), ChatCommonManager.getInstance().getContext().getContentResolver(), pictureUri);
        if(!checkFile(file!=null?file.getAbsolutePath():null)){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Check send file failed!!!");
            }
            DotParam dotParam = new DotParam(DotParam.ERROR,"ChannelInfoWrapper","Check send file failed!!!",null);
            ChatCommonManager.getInstance().getDot().dot(dotParam);
            return;
        }

        ChannelType channelType = channelInfo.getChannelType();
        final MessageInfo messageInfo = MessageInfoHelper.createImageMessage(
                channelInfo.getChannelId(),
                channelInfo.getRoomId(),
                channelType, "[" + LanguageManager.getLangKey("132157") + "]",
                pictureUri, sourceType, serialNumber);


        // If the fix switch is on, the pending insert is deferred to the dialog's confirm button
        // in compressPicture, so a cancelled picture never appears in the channel. If the dialog
        // switch is off as well, no pending row is inserted on this path.
        if(!SwitchManager.get().isFixSendPicBeforeDialogBugEnable()){
            if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()){
                if (!SwitchManager.get().isVertifySendMsgOpDisable()){
                    handleMessageBeforeSend(messageInfo);
                }
            } else {
                handleMessageBeforeSend(messageInfo);
            }
        }

        compressPicture(pictureUri, messageInfo);

        //统计
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, messageInfo);
    }

    /**
     * Compresses the image with a size limit of 500 and makes a 270x270 thumbnail on an io thread,
     * then records the compressed image's pixel size in the photo info. If either output is empty,
     * an empty list is emitted, and the message fails as on an upload error.
     */
    private void compressPicture(final Uri photoUri, final MessageInfo msgItem) {
        FileTransferListener uploadListener = msgItem.getUploadListener();
        if (uploadListener != null) {
            uploadListener.onTransferProgress(100, 0);
        }

        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                String compressPath = BitmapUtils.compressFile(photoUri, ChatCommonManager.getInstance().getContext().getContentResolver(), 500);
                String thumbPath = BitmapUtils.getImageThumbnail(photoUri, ChatCommonManager.getInstance().getContext().getContentResolver(), 270, 270);
                if (!TextUtils.isEmpty(compressPath) && !TextUtils.isEmpty(thumbPath)) {
                    ArrayList<String> outputs = new ArrayList<>();
                    outputs.add(compressPath);
                    outputs.add(thumbPath);
                    MessageInfoExtra info = msgItem.getAppExtra();
                    if (info == null) {
                        info = new MessageInfoExtra();
                    }
                    PhotoInfo photoInfo = info.getPhotoInfo();
                    if (photoInfo == null) {
                        photoInfo = new PhotoInfo();
                    }
                    BitmapFactory.Options options = CropUtil.getPictureOptions(compressPath);
                    photoInfo.setPhotoWidth(options.outWidth);
                    photoInfo.setPhotoHeight(options.outHeight);
                    info.setPhotoInfo(photoInfo);
                    msgItem.setAppExtra(info);
                    e.onNext(outputs);
                } else {
                    e.onNext(new ArrayList<String>());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(final List<String> outputs) throws Exception {
                if (outputs != null && outputs.isEmpty()) {
                    onUploadPicError(msgItem, null, null);
                    return;
                }
                if (outputs != null) {

                    // When this switch is on, nothing is sent until the user confirms in the
                    // preview dialog, and the message is first recorded as pending on confirm.
                    // Cancelling drops it without any status change.
                    if(SwitchManager.get().isSendImgConfigEnable()){
                        if (outputs != null && outputs.size() == 2) {
                            String url = outputs.get(0);
                            String content = LanguageManager.getLangKey("105506");
                            String pos = LanguageManager.getLangKey("confirm");
                            String neg = LanguageManager.getLangKey("cancel_btn_label");
                            final SendImageDialog dialog = new SendImageDialog(ChatCommonManager.getInstance().getActivity());
                            dialog.setPositive(pos).
                                    setNegative(neg).
                                    setDialogType(4)
                                    .setDialogContent(content)
                                    .setImgUrl(url)
                                    .setOnButtonClickListener(new SendImageDialog.OnButtonClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            dialog.dismiss();

                                            handleMessageBeforeSend(msgItem);
                                            uploadPicture(msgItem, outputs, 0);
                                        }

                                        public void onNegtiveClick() {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    } else {
                        uploadPicture(msgItem, outputs, 0);
                    }
                }
            }
        });
    }

    /**
     * Uploads the compressed image at index 0, then the thumbnail at index 1, one after the other.
     * The message is sent only after both URLs are set. Any failure, or a returned URL not
     * starting with "http", stops the chain and marks the message failed. Out-of-range input is
     * ignored.
     */
    private void uploadPicture(final MessageInfo msgItem, final List<String> outputs, final int uploadIndex) {
        if (outputs == null || outputs.size() != 2 || uploadIndex >= 2) {
            return;
        }

        String path = outputs.get(uploadIndex);
        String md5 = EncryptHelper.calculateMD5(new File(path));
        FileTransferListener uploadListener = msgItem.getUploadListener();
        if (uploadIndex == 0 && uploadListener != null) {
            uploadListener.onTransferProgress(100, 0);
        }
        // The boolean flags the upload as the thumbnail, which is true only for index 1.
        ChatApiManager.getInstance().getFileTransfer().uploadImage(path, md5, msgItem.getLocalUUID(), uploadIndex == 1, new FileTransferAdapter() {
            @Override
            public void onTransferComplete(String fileUrl, String extra) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onUploadComplete fileUrl:" + fileUrl + ", extra:" + extra);
                }
                if (!TextUtils.isEmpty(fileUrl) && fileUrl.startsWith("http")) {
                    msgItem.setMediaUrl(fileUrl);
                    MessageInfoExtra info = msgItem.getAppExtra();
                    if (info == null) {
                        info = new MessageInfoExtra();
                    }
                    PhotoInfo photoInfo = info.getPhotoInfo();
                    if (photoInfo == null) {
                        photoInfo = new PhotoInfo();
                    }
                    if (uploadIndex == 0) {
                        photoInfo.setPhotoUrl(fileUrl);
                    } else {
                        photoInfo.setPhotoThumbUrl(fileUrl);
                    }
                    info.setPhotoInfo(photoInfo);
                    msgItem.setAppExtra(info);
                    if (uploadIndex == 0) {
                        if (uploadListener != null) {
                            uploadListener.onTransferProgress(100, 70);
                            msgItem.setCurrentPicUploadProgress(70);
                        }
                        uploadPicture(msgItem, outputs, 1);
                    } else {
                        if (uploadListener != null) {
                            uploadListener.onTransferProgress(100, 90);
                            msgItem.setCurrentPicUploadProgress(90);
                        }
                        sendMessage(msgItem);
                    }
                } else {
                    onUploadPicError(msgItem, fileUrl, extra);
                }
            }

            @Override
            public void onTransferError(String fileUrl, String extra) {
                onUploadPicError(msgItem, fileUrl, extra);
            }

            @Override
            public void onTransferProgress(long totalLength, long currentLength) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onTransferProgress totalLength:" + totalLength + ", mCurrentLength:" + currentLength);
                }
                FileTransferListener uploadListener = msgItem.getUploadListener();
                if (uploadListener != null) {
                    if (uploadIndex == 0) {
                        // The main image covers 0 to 70 of the overall 100 progress range, and the
                        // thumbnail covers 70 to 90. The final 100 is set only after the server
                        // accepts the message. For example, 512 of 1024 bytes gives 35 on the main
                        // image and 80 on the thumbnail.
                        long currentPicUploadProgress = (long) (currentLength * 70.0f / totalLength);
                        uploadListener.onTransferProgress(100, currentPicUploadProgress);
                        msgItem.setCurrentPicUploadProgress(currentPicUploadProgress);
                    } else {
                        long currentPicUploadProgress = (long) (currentLength * 20.0f / totalLength) + 70;
                        uploadListener.onTransferProgress(100, currentPicUploadProgress);
                        msgItem.setCurrentPicUploadProgress(currentPicUploadProgress);
                    }
                }
            }
        });
    }

    /**
     * The "image is not safe" reply is mapped to error code 1000000 so the UI can tell moderation
     * rejects apart from other failures. The channel's last message and the listeners are
     * refreshed only when an upload listener is attached.
     */
    private void onUploadPicError(MessageInfo msgItem, String fileUrl, String extra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onUploadError message:" + fileUrl + ", extra:" + extra);
        }
        msgItem.setStatus(MessageStatus.SEND_FAIL);

        if("image is not safe".equals(fileUrl)){
            msgItem.sendErrorCode = MessageInfo.SEND_UNSAFE_PICTURE;
        }
        ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgItem);
        FileTransferListener uploadListener = msgItem.getUploadListener();

        if (uploadListener != null) {
            uploadListener.onTransferError(fileUrl, null);
            updateWithLatestMessageInfo(msgItem, false);
            notifyListenerSendMessageSuccess(msgItem);
        }
        if(SwitchManager.get().isShowToastDisable()){
            ChatSDKManager.getInstance().showToast(LanguageManager.getLangKey("105501"));
        }

    }

    private void handleMessageBeforeSend(MessageInfo messageInfo){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleMessageBeforeSend channelType:" + channelInfo.getChannelType() + ", channelId: " + channelInfo.getChannelId());
        }

        final MessageInfo lastMessageInfo = channelInfo.getLastMessage();
        if (lastMessageInfo != null) {
            // The pending message gets the last message's server time plus one, so it sorts
            // strictly after everything already in the channel. For example, a last time of
            // 1700000000000 gives 1700000000001. If the channel is empty, the current clock time
            // is used instead.
            messageInfo.setServerTime(lastMessageInfo.getServerTime() + 1);
        } else {
            messageInfo.setServerTime(TimeManager.getInstance().getCurrentTimeMS());
        }

        //以失败状态入库，内存中置为发送中
        messageInfo.setStatus(MessageStatus.SEND_FAIL);
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, messageInfo);
        messageInfo.setStatus(MessageStatus.SENDING);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText localMessageUuid:" + messageInfo.getLocalUUID() + ", sendLocalTime: "
                    + messageInfo.getSendLocalTime() + ", serverTime: " + messageInfo.getServerTime());
        }

        updateWithLatestMessageInfo(messageInfo, false);
        notifyListenerSendMessageSuccess(messageInfo);
    }

    /**
     * 处理发送消息成功返回
     * @param msgInfo
     * @param serverData
     * @param isNewMessage true 表示没有调用过的updateWithLatestMessageInfo，需要调用updateWithLatestMessageInfo
     */
    private void handleMessageAfterSendSuccess(final MessageInfo msgInfo, Map<String, Object> serverData, boolean isNewMessage) {
        msgInfo.updateAfterSendSuccess(serverData);
        // With the mainland send-verify switch disabled, the server's "result.content" replaces
        // the local text. In that mode handleMessageBeforeSend was skipped, so no row exists yet
        // and the message is inserted rather than updated below.
        if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()){
            if (SwitchManager.get().isVertifySendMsgOpDisable()){
                Map result = (Map) serverData.get("result");
                if(result != null) {
                    String content = ECKSafe.stringForMapKey(result, "content");
                    msgInfo.content = content;
                }
            }
        }

        if (isNewMessage){
            updateWithLatestMessageInfo(msgInfo, false);
        }
        if(ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, msgInfo);
            } else {
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgInfo);
            }
        } else {
            ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgInfo);
        }
        notifyListenerSendMessageSuccess(msgInfo);
    }

    /**
     * isNewMessage is true for first sends, whose message still needs the channel's last-message
     * update. Resends pass false.
     */
    private void handleMessageAfterSendFailed(final MessageInfo msgInfo, boolean isNewMessage) {
        //设置消息为失败状态
        msgInfo.setStatus(MessageStatus.SEND_FAIL);

        if (isNewMessage){
            updateWithLatestMessageInfo(msgInfo, false);
        }

        ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgInfo);

        notifyListenerSendMessageSuccess(msgInfo);
    }

    /**
     * Accepts only an existing regular file. Null, empty paths and directories are rejected.
     */
    private boolean checkFile(String path) {
        if(TextUtils.isEmpty(path)){
            return false;
        }
        File file = new File(path);
        if(!file.exists() || !file.isFile()){
            return false;
        }
        return true;
    }

    /**
     * Final server send after media upload. On success the progress is pinned to 100, and the
     * upload listener gets its completion callback.
     */
    private void sendMessage(final MessageInfo messageInfo) {
        FileTransferListener uploadListener = messageInfo.getUploadListener();
        long time = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("chat.send", time, messageInfo, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                handleMessageAfterSendSuccess(messageInfo, serverData, true);

                if (uploadListener != null) {
                    messageInfo.setCurrentPicUploadProgress(100);
                    uploadListener.onTransferComplete(null, null);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                handleMessageAfterSendFailed(messageInfo, true);
            }
        });

        //统计
        ChatApiManager.getInstance().getDot().sendMessageDot(channelInfo, messageInfo);
    }

    /**
     * 统一创建一个频道
     */
    public static ChannelInfoWrapper createChannel(final String channelId, final ChannelType channelType) {
        ChannelInfo channelInfo = new ChannelInfo();
        //SET channelType
        channelInfo.setChannelType(channelType);
        //SET channelId
        channelInfo.setChannelId(channelId);
        //SET roomId
        String roomId = ChannelHelper.getRoomId(channelType, channelId);
        channelInfo.setRoomId(roomId);
        //SET lastTime
        channelInfo.setLastMessageTime(TimeManager.getInstance().getCurrentTimeMS());

        ECKDBManager.getInstance().getChannelDB().asyncInsertChannel(channelInfo).observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insert Channel channelId: " + channelId + ", channelType: " + String.valueOf(channelType) );
                }
            }
        });

        return new ChannelInfoWrapper(channelInfo);
    }
}
