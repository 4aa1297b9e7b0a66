/*
 * Drives one channel's message flow around a shared ChannelInfo. New outgoing text, voice and
 * image messages get a server time one past the channel's last listed message, are stored as
 * failed, raised to sending when the transport is connected, merged into the channel and announced
 * to listeners, then posted as "chat.send" requests whose reply updates the message, the channel
 * and the store. Voice and image files are uploaded first; images are compressed off the main
 * thread and uploaded original first, then thumbnail. Server pushes and history pages are merged
 * into the channel without duplicates and passed to the registered listeners.
 */
package com.lanvetor.channel;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.TimeManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.iInterface.MessageSendHandler;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.BitmapUtils;
import com.dalrolio.ecg.chatui.widget.InputView;
import com.soundcloud.android.crop.CropUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外部频道管理类
 *
 */
public class ECKChannelInfoWrapper {
    private static final String TAG = "ECKChannelInfoWrapper";

    // 频道基础信息对象
    public ChannelInfo channelInfo;

    // 监听聊天界面的事件
    private final List<ECKChannelListener> channelControllerListeners = new CopyOnWriteArrayList<>();

    /**
     * Keeps a reference to the given ChannelInfo; nothing is validated, and the object is printed
     * only when SDK debug logging is on.
     */
    public ECKChannelInfoWrapper(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "channelInfo------------" + this.channelInfo);
        }
    }

    /**
     * 添加频道监听器
     */
    public void addListener(ECKChannelListener listener) {

        // Null is ignored here, and this is the only way into the list, so the notification loops
        // never hold a null listener.
        if (listener == null) {
            return;
        }

        // contains uses the listener's equals, so registering the same listener twice leaves one
        // entry and it is notified once per event. The copy-on-write list lets listeners add or
        // remove themselves while a notification loop is running.
        if (!channelControllerListeners.contains(listener)) {
            channelControllerListeners.add(listener);
        }
    }

    /**
     * 移除频道监听器
     */
    public void removeListener(ECKChannelListener listener) {

        // Removing a listener that was never added, or null, leaves the list unchanged.
        channelControllerListeners.remove(listener);
    }

    /**
     * 收到新消息
     *
     * @param messageInfo
     */
    public void notifyListenerReceiveMessage(MessageInfo messageInfo) {

        // 通知频道监听器
        for (ECKChannelListener channelControllerListener : channelControllerListeners) {
            // Listeners get the message first; the global MessageWrapper callback then gets the
            // whole channel rather than the single message.
            channelControllerListener.receiveMessage(messageInfo);
        }

        // 回调开发者
        MessageWrapper.getInstance().onReceive(channelInfo);
    }

    /**
     * 拼装发送数据，直接提交到服务器
     */
    private Map<String, Object> formatParamsSendToServer(MessageInfo msgInfo) {

        // Builds the "chat.send" payload from the message, this wrapper's channel and the current
        // user's server id; the key names are what the server receives, so renaming one changes
        // the wire data. receiverUserId is added only for SINGLE channels.
        Map<String, Object> params = new HashMap<>();

        // Only the extra conversion can throw JSONException; if it does, the map keeps every key
        // put before "extra", lacks "extra" and "gameExtra", and is still returned and sent.
        try {
            // 通讯协议版本
            params.put("dataVersion", 1);

            // 游戏类型
            params.put("gameType", msgInfo.getGameType());

            // 频道类型
            params.put("channelType", channelInfo.getChannelType().value());

            // 频道ID
            params.put("channelId", channelInfo.getChannelId());

            // 发送者服务器ID
            params.put("senderServerId", UserManager.getInstance().getCurrentUserServerId());

            // 发送者用户ID
            params.put("senderUserId", msgInfo.getSenderUserId());

            // 单人频道需要带上接收者
            if (ChannelType.SINGLE == channelInfo.getChannelType()) {
                // 接收者用户ID
                params.put("receiverUserId", msgInfo.getReceiverUserId());
            }

            // 本地发送时间
            params.put("sendLocalTime", msgInfo.getSendLocalTime());

            // 本地消息唯一ID
            params.put("localUUid", msgInfo.getLocalUUID());

            // 消息内容
            params.put("content", msgInfo.getContent());

            // 消息类型
            params.put("showType", msgInfo.getShowType().value());

            // 消息扩展
            if (msgInfo.getAppExtra() != null) {
                // The app extra goes through JSONHelper to a JSON string and is parsed back into a
                // JSONObject, so it is sent as a nested object rather than as a string.
                params.put("extra", new JSONObject(JSONHelper.toJson(msgInfo.getAppExtra())));
            }

            // 游戏扩展
            params.put("gameExtra", msgInfo.getGameExtra());
        } catch (JSONException e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "formatParamsSendToServer err:", e);
            }
        }

        return params;
    }

    /**
     * 通知监听者消息发送状态已更新
     *
     * @param msgInfo
     */
    public void notifyListenerSendMessageSuccess(MessageInfo msgInfo) {

        // Called when a message is first stored, when a resend is refused, when an image fails,
        // and when the server replies, so listeners must read the message's status instead of
        // assuming success.
        for (ECKChannelListener channelControllerListener : channelControllerListeners) {
            channelControllerListener.sendMessageSuccess(msgInfo);
        }
    }

    /**
     * 1、本地入库 2、通知上层ui 3、向服务器发送请求
     */
    public void sendText(final String text, MessageInfoExtra extra, final MessageSendHandler handler) {

        // Empty or null text is dropped before anything is stored or sent.
        if (TextUtils.isEmpty(text)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "消息不能为空！！！");
            }
            return;
        }

        // 生成新的消息
        final MessageInfo msgInfo = MessageInfoHelper.createMessageInfoWithText(channelInfo.getChannelId(), channelInfo.getRoomId(), channelInfo.getChannelType(), text, extra);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-channelType:" + channelInfo.getChannelType());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-channelId:" + channelInfo.getChannelId());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-content:" + text);
        }

        // 游戏类型置为0
        msgInfo.setGameType(0);

        // 矫正时间及状态
        List<MessageInfo> list = channelInfo.getMessageList();
        // The new message's server time is one past the last entry in the channel list, so it
        // sorts after it even when the device clock lags; e.g. a last entry at 5000 gives 5001. An
        // empty list falls back to TimeManager's current time.
        if (list.size() > 0) {
            MessageInfo info = list.get(list.size() - 1);
            msgInfo.setServerTime(info.getServerTime() + 1);
        } else {
            msgInfo.setServerTime(TimeManager.getInstance().getCurrentTimeMS());
        }
        // The status is SEND_FAIL when the message is inserted; it becomes SENDING only after the
        // insert and only if the transport reports a connection, so a text started offline stays
        // failed.
        msgInfo.setStatus(MessageStatus.SEND_FAIL);

        // 入库
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, msgInfo);

        // 判断是否接入层已经建立连接
        if (ChatTransportManager.getInstance().isConnected()) {
            msgInfo.setStatus(MessageStatus.SENDING);
        }

        String localUuid = msgInfo.getLocalUUID();
        long sendTime = msgInfo.getSendLocalTime();
        long serverTime = msgInfo.getServerTime();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-localMessageUuid:" + localUuid);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-sendLocalTime:" + sendTime);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-serverTime:" + serverTime);
        }

        // 频道基础信息更新，不增加未读数
        updateWithLatestMessageInfo(msgInfo, false);

        // 通知监听者
        notifyListenerSendMessageSuccess(msgInfo);

        // 拼装发送数据
        Map<String, Object> params = formatParamsSendToServer(msgInfo);

        // 消息id
        String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());

        // 真正发送数据
        ChatTransportManager.getInstance().sendData("chat.send", requestId, params,
                new ECKWebSocketManagerObserver() {
                    // When the transport delivers the reply, the same message object takes the
                    // server's fields, the channel's last time is refreshed without raising the
                    // unread count, the stored row is updated and listeners are told, in that
                    // order.
                    @Override
                    public void onReceiveServerData(Map<String, Object> serverData) {

                        // 刷新发送数据
                        msgInfo.updateAfterSendSuccess(serverData);

                        // 频道基础信息更新，不增加未读数
                        updateWithLatestMessageInfo(msgInfo, false);

                        // 更新消息库
                        ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo,
                                msgInfo);

                        notifyListenerSendMessageSuccess(msgInfo);

                        // The handler is optional; null only skips handing the raw server reply
                        // back to the caller.
                        if (handler != null) {
                            handler.callback(serverData);
                        }
                    }
                });

        //活跃点
        ChatApiManager.getInstance().getChatDotManager().doChatDot(channelInfo, msgInfo);
    }

    /**
     * 撤回消息
     **/
    public void recallMessage(Map<String, Object> params) {

        // 消息id
        String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());

        // The request id is the current millisecond time as a string; the recall params are passed
        // through as given, and the reply is only logged, so no local message, channel or store
        // entry changes here.
        ChatTransportManager.getInstance().sendData("chat.sdkRecallMessage", requestId, params, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "recallMessage-serverData:" + serverData.toString());
                }
            }
        });
    }

    /**
     * 重发消息
     */
    public void resendMessage(final IMessage message) {

        // Only IMessage objects wrapping a MessageInfo can be resent; any other payload is
        // ignored. The message keeps its local id, times and status, and this method does not
        // insert it again.
        if (!(message.getMessage() instanceof MessageInfo)) {
            return;
        }

        final MessageInfo msgInfo = (MessageInfo) message.getMessage();
        String localUuid = msgInfo.getLocalUUID();
        long sendTime = msgInfo.getSendLocalTime();
        long serverTime = msgInfo.getServerTime();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "resendMessage-localMessageUuid:" + localUuid);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "resendMessage-sendLocalTime:" + sendTime);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-serverTime:" + serverTime);
        }

        // The payload is built before the rate check and before any upload, so the plain-resend
        // branch sends the extra exactly as it stands now.
        Map<String, Object> params = formatParamsSendToServer(msgInfo);

        // 消息id
        String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());

        // InputView.sendMsgLimit decides from content, channel type and lastSendTime whether the
        // resend is refused; if so the message is marked failed, an image's upload listener gets
        // an error when the 230 switch is on, listeners are notified and nothing is sent.
        if (InputView.sendMsgLimit(msgInfo.getContent(), channelInfo.getChannelType(), lastSendTime)) {
            if (SwitchManager.get().isSDKVersion230Enable() && msgInfo.getShowType() == MessageShowType.IMAGE) {
                FileTransferListener uploadListener = msgInfo.getUploadListener();
                if (uploadListener != null) {
                    uploadListener.onTransferError(null, null);
                }
            }

            msgInfo.setStatus(MessageStatus.SEND_FAIL);
            notifyListenerSendMessageSuccess(msgInfo);
            return;
        }
        // An allowed resend notifies listeners with the status unchanged, then records the time in
        // whole seconds, the unit lastSendTime holds; e.g. 1234567 ms gives 1234.
        notifyListenerSendMessageSuccess(msgInfo);
        lastSendTime = System.currentTimeMillis() / 1000;

        MessageInfoExtra infoExtra = msgInfo.getAppExtra();
        // With the 220 switch on, a voice resend without a recorded media URL recomputes the
        // file's MD5 and uploads again; one with a URL goes straight to the private sendMessage,
        // which skips insert and time correction.
        if (SwitchManager.get().isSDKVersion220Enable() && msgInfo.getShowType() == MessageShowType.VOICE) {
            if (infoExtra == null || TextUtils.isEmpty(infoExtra.getMediaUrl())) {
                String md5 = EncryptHelper.calculateMD5(new File(msgInfo.localFilePath));
                uploadVoice(msgInfo.localFilePath, md5, msgInfo);
            } else {
                sendMessage(msgInfo, null);
            }
        } else if (SwitchManager.get().isSDKVersion230Enable() && msgInfo.getShowType() == MessageShowType.IMAGE
                && (infoExtra == null || infoExtra.getPhotoInfo() == null ||
                TextUtils.isEmpty(infoExtra.getPhotoInfo().getPhotoThumbUrl()) || TextUtils.isEmpty(infoExtra.getPhotoInfo().getPhotoUrl()))) {
            // With the 230 switch on, an image resend is recompressed and re-uploaded when the
            // extra lacks photo info, the full URL or the thumbnail URL; an image with both URLs,
            // or any message when the switches are off, takes the plain send below.
            compressPicture(msgInfo.localFilePath, msgInfo);
        } else {
            // 真正发送数据
            ChatTransportManager.getInstance().sendData("chat.send", requestId, params,
                    new ECKWebSocketManagerObserver() {
                        // This reply handler updates the message, store and listeners, but does
                        // not refresh the channel's last-message time or call a caller handler.
                        @Override
                        public void onReceiveServerData(Map<String, Object> serverData) {

                            // 刷新发送数据
                            msgInfo.updateAfterSendSuccess(serverData);
                            // 更新消息库
                            ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo,
                                    msgInfo);

                            // 通知监听者
                            notifyListenerSendMessageSuccess(msgInfo);
                        }
                    });
        }
    }

    /**
     * 发送消息
     *
     * @param text
     * @param showType
     * @param messageInfoExtra
     * @param gameType
     * @param gameExtra
     * @param sendFinishHandler
     */
    public void sendMessage(String text, MessageShowType showType, final MessageInfoExtra messageInfoExtra, int gameType, org.json.JSONObject gameExtra, final MessageSendHandler sendFinishHandler) {

        // Same flow as sendText, except MessageInfoHelper.create takes show type, extra, game type
        // and game extra from the caller, and the game type is kept rather than forced to 0.
        if (TextUtils.isEmpty(text)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "消息不能为空！！！");
            }
            return;
        }

        // 生成新的消息
        MessageInfo msgInfo = MessageInfoHelper.create(channelInfo, text, showType, messageInfoExtra, gameType, gameExtra);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage-channelType:" + channelInfo.getChannelType());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage-channelId:" + channelInfo.getChannelId());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage-pText:" + text);
        }

        // 矫正时间及状态
        List<MessageInfo> list = channelInfo.getMessageList();
        // Time correction as in sendText: one past the last listed message, or the current time
        // when the list is empty.
        if (list.size() > 0) {
            MessageInfo info = list.get(list.size() - 1);
            msgInfo.setServerTime(info.getServerTime() + 1);
        } else {
            msgInfo.setServerTime(TimeManager.getInstance().getCurrentTimeMS());
        }
        msgInfo.setStatus(MessageStatus.SEND_FAIL);

        // 入库
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, msgInfo);

        // 判断是否接入层已经建立连接
        if (ChatTransportManager.getInstance().isConnected()) {
            msgInfo.setStatus(MessageStatus.SENDING);
        }

        // 频道基础信息更新，不增加未读数
        updateWithLatestMessageInfo(msgInfo, false);

        // 通知监听者
        notifyListenerSendMessageSuccess(msgInfo);

        // 拼装发送数据
        Map<String, Object> params = formatParamsSendToServer(msgInfo);

        // 消息id
        String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());

        // 真正发送数据
        ChatTransportManager.getInstance().sendData("chat.send", requestId, params,
                new ECKWebSocketManagerObserver() {
                    // The reply handler mirrors sendText's: server fields into the message,
                    // channel time without unread change, stored row, listeners, then the optional
                    // finish handler.
                    @Override
                    public void onReceiveServerData(Map<String, Object> serverData) {

                        // 刷新发送数据
                        msgInfo.updateAfterSendSuccess(serverData);

                        // 频道基础信息更新，不增加未读数
                        updateWithLatestMessageInfo(msgInfo, false);

                        // 更新消息库
                        ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgInfo);

                        // 通知监听者
                        notifyListenerSendMessageSuccess(msgInfo);
                        if (sendFinishHandler != null) {
                            sendFinishHandler.callback(serverData);
                        }
                    }
                });

        //活跃点
        ChatApiManager.getInstance().getChatDotManager().doChatDot(channelInfo, msgInfo);
    }

    /**
     * 接收并处理服务器推送消息
     *
     * @param messageInfos 消息
     */
    public void handleServerPushMessageInfos(List<MessageInfo> messageInfos) {

        // 入库
        ECKDBManager.getInstance().getMessageDB().insertMessageList(channelInfo, messageInfos);

        // 频道基础信息更新
        updateWithLatestMessageInfos(messageInfos);
    }

    /**
     * 频道基础信息更新
     *
     * @param messageInfos
     */
    private void updateWithLatestMessageInfos(List<MessageInfo> messageInfos) {

        // Null entries and messages the channel already holds are filtered out, so a repeated push
        // adds no duplicate list entries; the store insert in the caller still receives the
        // unfiltered list.
        List<MessageInfo> addMessageInfos = new ArrayList<>();
        for (MessageInfo messageInfo : messageInfos) {
            if (messageInfo != null && !messageListIsContainMessage(messageInfo)) {
                addMessageInfos.add(messageInfo);
            }
        }

        // addMessageItemList is called even when the filtered list is empty.
        channelInfo.addMessageItemList(addMessageInfos);

        // 判断是否有新消息
        if (!addMessageInfos.isEmpty()) {
            // The channel's last time and stored row are touched only when at least one new
            // message was added.
            final List<MessageInfo> messageList = channelInfo.getMessageList();

            MessageInfo messageInfo = null;
            // The last entry of the channel list sets the channel's last-message time; if that
            // entry is null and the list has more than one entry, the entry at index 1 is used,
            // and if none is found the time stays as it was while the channel row is still saved.
            if ((messageInfo = messageList.get(messageList.size() - 1)) == null) {
                if (messageList.size() > 1) {
                    messageInfo = messageList.get(1);
                }
            }

            if (messageInfo != null) {
                channelInfo.setLastMessageTime(messageInfo.getServerTime());
            }
            ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo);
        }
    }

    /**
     * 接收并处理服务器推送的单条消息
     *
     * @param messageInfo
     */
    public void handleServerPushMessageInfo(MessageInfo messageInfo) {

        // 入库
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, messageInfo);

        // 频道基础信息更新，未读数量+1
        updateWithLatestMessageInfo(messageInfo, true);

        // 通知界面更新
        notifyListenerReceiveMessage(messageInfo);
    }

    /**
     * 频道基础信息更新，markLoginTime为true时未读数量+1
     *
     * @param messageInfo 获取到的最新聊天消息
     */
    private void updateWithLatestMessageInfo(MessageInfo messageInfo, boolean markLoginTime) {

        // 同步更新频道数据
        channelInfo.setLastMessageTime(messageInfo.getServerTime());

        // 更新未读消息数量
        if (markLoginTime && !messageInfo.isSystemMessage()) {
            // 未读数量+1
            channelInfo.updateUnreadMessageCount();
        }

        // 更新未读@信息
        if (markLoginTime && messageInfo.mentioned > 0) {
            // With markLoginTime true, as for a single pushed message, a message whose mentioned
            // count is above zero is passed to setEarliestAtMessage, and unread count rises only
            // for non-system messages; sends pass false, so neither changes.
            channelInfo.setEarliestAtMessage(messageInfo);
        }

        // 更新消息列表
        if (!messageListIsContainMessage(messageInfo)) {
            // The send paths call this before sending and again in the reply handler for the same
            // object; the second call appends it only if containMessage reports it absent.
            channelInfo.addMessageItem(messageInfo);
        }

        // 更新频道基础信息
        ECKDBManager.getInstance().getChannelDB().updateChannel(channelInfo);

        // The chat tip is raised only when markLoginTime is true; the game-side last-message
        // notice below goes out for sent and pushed messages alike.
        if (markLoginTime && messageInfo != null) {
            ChatApiManager.getInstance().getGameManager().notifyChatTip(
                    messageInfo.getChannelType());
        }

        ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(this, messageInfo);
    }

    /**
     * 历史查询完成事件
     *
     * @param channelId
     * @param channelType
     * @param hasMore
     */
    public void notifyListenerLoadHistoryMessageFinish(String channelId, ChannelType channelType, boolean hasMore) {

        // Each listener receives the channel id, type and the same hasMore value just stored on
        // the channel.
        for (ECKChannelListener channelController : channelControllerListeners) {
            channelController.loadHistoryMessageFinish(channelId, channelType, hasMore);
        }
    }

    /**
     * 加载历史纪录
     *
     * @param beforeTime
     * @param limitCount
     */
    public void loadHistoryMessage(final long beforeTime, final int limitCount) {

        // The store query is asynchronous and its result is handled on an IO thread, so the merge
        // and the listener callbacks below run off the main thread and listeners must switch
        // threads before touching views.
        ECKDBManager.getInstance().getMessageDB().asyncQueryMessageListByTime(channelInfo, beforeTime, limitCount).observeOn(Schedulers.io()).subscribe(new Consumer<List<MessageInfo>>() {
            @Override
            public void accept(List<MessageInfo> messageList) {

                List<MessageInfo> addMessageInfos = new ArrayList<>();
                for (MessageInfo messageInfo : messageList) {
                    // Rows already in the channel list are skipped, so reloading an overlapping
                    // time range does not duplicate messages.
                    if (!messageListIsContainMessage(messageInfo)) {
                        addMessageInfos.add(messageInfo);
                    }
                }

                // 添加数据
                channelInfo.addMessageItemList(addMessageInfos);

                // 判断是否是有更多信息
                boolean hasMore = messageList.size() >= limitCount;
                // hasMore compares the raw row count, not the deduplicated count, with limitCount:
                // asking for 20 and getting 20 rows reports more even if all were already listed,
                // while getting 15 reports none left.
                channelInfo.setHasMoreMessage(hasMore);

                // 刷新“@我”最早时间
                channelInfo.updateEarliestAtMessage();

                // 监听器
                notifyListenerLoadHistoryMessageFinish(channelInfo.getChannelId(), channelInfo.getChannelType(), hasMore);
            }
        });
    }

    /**
     * 判断消息是否已在消息列表中
     *
     * @param newMessageInfo
     * @return true 已包含该消息
     */
    public boolean messageListIsContainMessage(MessageInfo newMessageInfo) {

        // Every merge path here relies on ChannelInfo.containMessage for duplicate detection.
        return channelInfo.containMessage(newMessageInfo);
    }

    /**
     * 外部封装 ChannelInfo
     */
    public static ChannelInfo getChannelInfo(int channelTypeValue, String channelId) {

        // Special channel types are looked up by type alone, so channelId is ignored for them;
        // other types need both id and type.
        ChannelType channelType = ChannelType.fromInt(channelTypeValue);
        ECKChannelInfoWrapper channelInfoWrapper;
        if (ECKChannelInfoWrapperManager.isSpecialChannel(channelType)) {
            channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(
                    channelType);
        } else {
            channelInfoWrapper = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(
                    channelId, channelType);
        }
        // Null comes back when no wrapper exists or the wrapper holds no ChannelInfo.
        return channelInfoWrapper == null || channelInfoWrapper.channelInfo == null ? null : channelInfoWrapper.channelInfo;
    }

    /**
     * 是否通知最新消息
     */
    public boolean isChannelNotifyLastMsgEnable() {

        try {
            // True when the configured new-message channel list contains this channel's type
            // value; a null or empty list gives false, while any exception while reading the
            // configuration gives true.
            List<Integer> newMsgChannels = ChatApiManager.getInstance().getConfigManager().getConfig().getNewMessageChannel();
            if (newMsgChannels != null && newMsgChannels.size() != 0
                    && newMsgChannels.contains(channelInfo.getChannelType().value())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 标注频道聊天记录已经读取
     *
     * @param channelInfo 频道
     */
    public void markAsRead(ChannelInfo channelInfo) {

        // The channel passed in, not this wrapper's own channel, is marked read; null is ignored.
        if (channelInfo != null) {
            ChatApiManager.getInstance().getChannelOp().markAsRead(channelInfo.getChannelId(), channelInfo.getChannelType());
        }
    }

    // 上次发送消息的时间（秒），用于发送频率限制
    private long lastSendTime = 0L;

    /**
     * sdk处理发送语音消息业务
     */
    public void sendVoice(String localFilePath, int duration) {

        // The whole voice send sits in a catch, so a failure in MD5, message creation, storing or
        // starting the upload is logged without the exception and the caller gets no signal.
        try {
            if (!checkFile(localFilePath)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Check send file failed!!!");
                }

                return;
            }

            // localFilePath 文件md5
            String md5 = EncryptHelper.calculateMD5(new File(localFilePath));

            // 创建消息对象
            ChannelType channelType = channelInfo.getChannelType();
            // The message text is a bracketed localized label from LanguageManager; the path, MD5
            // and duration travel on the message for the upload.
            String senderUserId = UserManager.getInstance().getCurrentUserId();
            MessageInfo messageInfo = MessageInfoHelper.createVoice(channelInfo.getChannelId(), channelInfo.getRoomId(), channelType, senderUserId, "[" + LanguageManager.getLangKey(
                    "132156") + "]", localFilePath, md5, duration);

            // The message is stored, merged and shown before the upload starts, so the voice entry
            // appears while the file is still transferring.
            handleMessageBeforeSend(messageInfo);
            // 上传语音文件
            uploadVoice(localFilePath, md5, messageInfo);

        } catch (Exception e) {
            SDKLog.e(TAG, "sendVoice err:");
        }
    }

    /**
     * 上传语音文件
     *
     * @param localFilePath
     * @param md5
     */
    private void uploadVoice(String localFilePath, String md5, final MessageInfo messageInfo) {

        // The upload is keyed by the message's local UUID; on completion URL, duration and MD5 go
        // into the app extra before sending, which is what lets a later resend find the media URL
        // and skip re-uploading.
        ChatApiManager.getInstance().getFileTransfer().uploadVoice(localFilePath, md5, messageInfo.getLocalUUID(), new FileTransferAdapter() {
            @Override
            public void onTransferComplete(String fileUrl, String extra) {

                SDKLog.d(TAG, "onUploadComplete fileUrl:" + fileUrl + ", extra:" + extra);
                // An empty result or one not starting with "http" returns without any status
                // change, store update or listener call.
                if (TextUtils.isEmpty(fileUrl) || !fileUrl.startsWith("http")) {
                    return;
                }

                messageInfo.mediaUrl = fileUrl;
                MessageInfoExtra infoExtra = messageInfo.getAppExtra();
                if (infoExtra == null) {
                    // A fresh extra is made when the message has none, so setAppExtra below always
                    // attaches one.
                    infoExtra = new MessageInfoExtra();
                }
                infoExtra.setDuration(messageInfo.duration);
                infoExtra.setFileMd5(messageInfo.fileMd5);
                infoExtra.setMediaUrl(messageInfo.mediaUrl);
                messageInfo.setAppExtra(infoExtra);
                // 发送消息
                sendMessage(messageInfo, null);
            }

            @Override
            public void onTransferError(String messageError, String extra) {

                SDKLog.d(TAG, "onUploadError message:" + messageError + ", extra:" + extra);

                // 发送错误，更新到数据库
                messageInfo.setStatus(MessageStatus.SEND_FAIL);
                // A voice upload error updates the status in the store, but channel listeners are
                // not notified here.
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, messageInfo);
            }
        });
    }

    /**
     * sdk处理发送图片消息业务
     */
    @SuppressLint("CheckResult")
    public void sendPicture(String localFilePath, int width, int height) {

        // A missing path or one that is not a regular file creates and stores nothing.
        if (!checkFile(localFilePath)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Check send file failed!!!");
            }
            return;
        }

        // 创建消息对象
        ChannelType channelType = channelInfo.getChannelType();
        // The caller's width and height go into the new message; compressPicture later sets the
        // photo info's size from the compressed file.
        MessageInfo messageInfo = MessageInfoHelper.createPhoto(channelInfo.getChannelId(), channelInfo.getRoomId(), channelType, "[" + LanguageManager.getLangKey("132157") + "]", localFilePath, width, height);

        // The message is stored and shown before compression starts, so it appears in the chat
        // while work continues.
        handleMessageBeforeSend(messageInfo);
        compressPicture(localFilePath, messageInfo);
    }

    /**
     * 压缩图片文件
     *
     * @param localFilePath
     * @param messageInfo
     */
    @SuppressLint("CheckResult")
    private void compressPicture(final String localFilePath, final MessageInfo messageInfo) {

        // If an upload listener is set, its progress is reset to 0 out of 100 before compression
        // begins.
        FileTransferListener fileTransferListener = messageInfo.getUploadListener();
        if (fileTransferListener != null) {
            fileTransferListener.onTransferProgress(100, 0);
        }

        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<String>> emitter) throws Exception {

                // Compression and thumbnail creation run inside subscribe, which is placed on an
                // IO thread, so the caller is not blocked.
                final String compressPath = BitmapUtils.compressFile(new File(localFilePath), 500);
                String compressThumbPath = BitmapUtils.getImageThumbnail(localFilePath, 200, 200);
                if (TextUtils.isEmpty(compressPath) || TextUtils.isEmpty(compressThumbPath)) {
                    // An empty list tells the subscriber that compression failed, and the
                    // subscriber marks the message failed. The emitter is never
                    // completed, on success or on failure.
                    emitter.onNext(new ArrayList<String>());
                    return;
                }

                // The list order is what uploadPicture relies on: index 0 is the compressed
                // original, index 1 the thumbnail.
                List<String> pathList = new ArrayList<>();
                pathList.add(compressPath);
                pathList.add(compressThumbPath);

                MessageInfoExtra infoExtra = messageInfo.getAppExtra();
                if (infoExtra == null) {
                    infoExtra = new MessageInfoExtra();
                }

                PhotoInfo photoInfo = infoExtra.getPhotoInfo();
                if (photoInfo == null) {
                    photoInfo = new PhotoInfo();
                }
                // The recorded photo size is read from the compressed file through CropUtil's
                // options, so it reflects the compressed image.
                BitmapFactory.Options options = CropUtil.getPictureOptions(compressPath);
                photoInfo.setPhotoWidth(options.outWidth);
                photoInfo.setPhotoHeight(options.outHeight);
                infoExtra.setPhotoInfo(photoInfo);
                messageInfo.setAppExtra(infoExtra);

                emitter.onNext(pathList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> value) throws Exception {

                // Runs on the main thread. An empty list marks the message failed in memory and in
                // the store, reports an error to any upload listener and notifies channel
                // listeners; a non-empty list starts the upload with the original.
                if (value != null && value.isEmpty()) {
                    messageInfo.setStatus(MessageStatus.SEND_FAIL);
                    ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, messageInfo);
                    FileTransferListener uploadListener = messageInfo.getUploadListener();
                    if (uploadListener != null) {
                        uploadListener.onTransferError(null, null);
                    }
                    notifyListenerSendMessageSuccess(messageInfo);
                    return;
                }
                if (value != null)
                    uploadPicture(messageInfo, value, 0);
            }
        });
    }

    /**
     * 上传图片文件
     * 首先上传原图，再上传缩略图
     *
     * @param messageInfo    消息
     * @param localFilePaths 本地图片压缩路径
     * @param photoType      0-原图 1-缩略图
     */
    private void uploadPicture(final MessageInfo messageInfo, final List<String> localFilePaths, final int photoType) {

        // The list must hold exactly two paths: index 0 is the compressed original and index 1 is
        // the thumbnail. Any other list stops here, so nothing is
        // uploaded and no error is raised.
        if (localFilePaths == null || localFilePaths.size() != 2) {
            return;
        }

        // The recursion stops after the thumbnail: photoType 0 uploads the original, 1 the
        // thumbnail, and 2 or more does nothing.
        if (photoType >= 2) {
            return;
        }

        String localFilePath = localFilePaths.get(photoType);
        // localFilePath 文件md5
        final String md5 = EncryptHelper.calculateMD5(new File(localFilePath));

        final FileTransferListener fileTransferListener = messageInfo.getUploadListener();
        // 开始上传原图，进度0%
        if (photoType == 0 && fileTransferListener != null) {
            // Progress goes to the listener as (100, percent); starting the original resets it to
            // 0.
            fileTransferListener.onTransferProgress(100, 0);
        }

        ChatApiManager.getInstance().getFileTransfer().uploadImage(localFilePath, md5, messageInfo.getLocalUUID(), new FileTransferAdapter() {
            @Override
            public void onTransferComplete(String fileUrl, String extra) {

                SDKLog.d(TAG, "onUploadComplete fileUrl:" + fileUrl + ", extra:" + extra);
                // An empty URL or one not starting with "http" ends the chain here with no status
                // change and no send.
                if (TextUtils.isEmpty(fileUrl) || !fileUrl.startsWith("http")) {
                    return;
                }

                // mediaUrl holds the URL of whichever file finished last, so after both steps it
                // is the thumbnail's; the photo info keeps the two URLs apart.
                messageInfo.mediaUrl = fileUrl;
                MessageInfoExtra infoExtra = messageInfo.getAppExtra();
                if (infoExtra == null) {
                    infoExtra = new MessageInfoExtra();
                }
                PhotoInfo photoInfo = infoExtra.getPhotoInfo();
                if (photoInfo == null) {
                    photoInfo = new PhotoInfo();
                }
                if (photoType == 0) {
                    photoInfo.setPhotoUrl(messageInfo.mediaUrl);
                } else {
                    photoInfo.setPhotoThumbUrl(messageInfo.mediaUrl);
                }
                infoExtra.setPhotoInfo(photoInfo);
                messageInfo.setAppExtra(infoExtra);
                // After the original this calls itself with photoType 1 for the thumbnail; after
                // the thumbnail the message is sent with both URLs filled in.
                if (photoType == 0) {
                    // 原图上传完成，进度70%
                    if (fileTransferListener != null) {
                        fileTransferListener.onTransferProgress(100, 70);
                        messageInfo.setCurrentPicUploadProgress(70);
                    }
                    uploadPicture(messageInfo, localFilePaths, 1);
                } else {
                    // 缩略图上传完成，进度90%
                    if (fileTransferListener != null) {
                        fileTransferListener.onTransferProgress(100, 90);
                        messageInfo.setCurrentPicUploadProgress(90);
                    }
                    sendMessage(messageInfo, null);
                }
            }

            @Override
            public void onTransferError(String message, String extra) {

                SDKLog.d(TAG, "onUploadError message:" + message + ", extra:" + extra);

                // 发送错误，更新到数据库
                messageInfo.setStatus(MessageStatus.SEND_FAIL);
                // Only the exact error text "image is not safe" sets sendErrorCode; any other
                // error leaves the code as it was.
                if ("image is not safe".equals(message)) {
                    messageInfo.sendErrorCode = 1000000;
                }
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, messageInfo);

                // The stored status is updated on every error, but the channel update and listener
                // notice happen only when an upload listener is set.
                FileTransferListener fileTransferListener = messageInfo.getUploadListener();
                if (fileTransferListener != null) {
                    fileTransferListener.onTransferError(message, null);
                    updateWithLatestMessageInfo(messageInfo, false);
                    notifyListenerSendMessageSuccess(messageInfo);
                }
            }

            @Override
            public void onTransferProgress(long totalLength, long uploadLength) {

                // Progress is scaled into fixed bands: the original covers 0 to 70, the thumbnail
                // 70 to 90, and 100 is set only after the server accepts the message. E.g. 512 of
                // 1024 bytes gives 35 for the original and 80 for the thumbnail.
                FileTransferListener fileTransferListener = messageInfo.getUploadListener();
                if (fileTransferListener != null) {
                    if (photoType == 0) {
                        // 原图上传占0%~70%
                        long progress = (long) (70f * uploadLength / totalLength);
                        fileTransferListener.onTransferProgress(100, progress);
                        messageInfo.setCurrentPicUploadProgress(progress);
                    } else {
                        long progress = (long) (20f * uploadLength / totalLength) + 70;
                        // 缩略图上传占70%~90%
                        fileTransferListener.onTransferProgress(100, progress);
                        messageInfo.setCurrentPicUploadProgress(progress);
                    }
                }
            }
        });
    }

    /**
     * Shared pre-send step for voice and picture: game type 0, time one past the last listed
     * message, insert as failed, SENDING when connected, merge without raising unread, notify
     * listeners. The "chat.send" itself happens later from the upload callbacks.
     */
    private void handleMessageBeforeSend(MessageInfo messageInfo) {

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-channelType:" + channelInfo.getChannelType());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-channelId:" + channelInfo.getChannelId());
        }

        // 游戏类型置为0
        messageInfo.setGameType(0);

        // 矫正时间及状态
        List<MessageInfo> list = channelInfo.getMessageList();
        if (list.size() > 0) {
            MessageInfo info = list.get(list.size() - 1);
            messageInfo.setServerTime(info.getServerTime() + 1);
        } else {
            messageInfo.setServerTime(TimeManager.getInstance().getCurrentTimeMS());
        }
        messageInfo.setStatus(MessageStatus.SEND_FAIL);

        // 入库
        ECKDBManager.getInstance().getMessageDB().insertMessage(channelInfo, messageInfo);

        // 判断是否接入层已经建立连接
        if (ChatTransportManager.getInstance().isConnected()) {
            messageInfo.setStatus(MessageStatus.SENDING);
        }

        String localUuid = messageInfo.getLocalUUID();
        long sendTime = messageInfo.getSendLocalTime();
        long serverTime = messageInfo.getServerTime();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-localMessageUuid:" + localUuid);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-sendLocalTime:" + sendTime);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendText-serverTime:" + serverTime);
        }

        // 频道基础信息更新，不增加未读数
        updateWithLatestMessageInfo(messageInfo, false);

        // 通知监听者
        notifyListenerSendMessageSuccess(messageInfo);
    }

    /**
     * Send step used after uploads and for resends: no insert and no time correction, the payload
     * reflects the message's current extra, and the reply also finishes any upload listener.
     */
    private void sendMessage(final MessageInfo messageInfo, final MessageSendHandler sendFinishHandler) {

        // 拼装发送数据
        Map<String, Object> params = formatParamsSendToServer(messageInfo);

        // 消息id
        String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        // The upload listener is read when the request is made, so the listener set at that moment
        // is the one completed in the reply.
        final FileTransferListener fileTransferListener = messageInfo.getUploadListener();

        // 真正发送数据
        ChatTransportManager.getInstance().sendData("chat.send", requestId, params, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {

                // 刷新发送数据
                messageInfo.updateAfterSendSuccess(serverData);

                // 频道基础信息更新，不增加未读数
                updateWithLatestMessageInfo(messageInfo, false);

                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, messageInfo);

                // 通知监听者
                notifyListenerSendMessageSuccess(messageInfo);
                if (sendFinishHandler != null) {
                    sendFinishHandler.callback(serverData);
                }

                // Progress is set to 100 before onTransferComplete, called with nulls, so a
                // listener reading the message's progress then sees the finished value.
                if (fileTransferListener != null) {
                    messageInfo.setCurrentPicUploadProgress(100);
                    fileTransferListener.onTransferComplete(null, null);
                }
            }
        });

        //活跃点
        ChatApiManager.getInstance().getChatDotManager().doChatDot(channelInfo, messageInfo);
    }

    /**
     * Only a non-empty path naming an existing regular file passes; directories and missing files
     * fail.
     */
    private boolean checkFile(String localFilePath) {
        if (TextUtils.isEmpty(localFilePath)) {
            return false;
        }

        File file = new File(localFilePath);
        if (file.exists() && file.isFile()) {
            return true;
        } else {
            return false;
        }
    }
}
