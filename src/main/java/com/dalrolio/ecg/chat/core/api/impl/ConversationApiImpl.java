/*
 * Connects channel and message events to three Rx subjects that the UI listens to, and answers
 * queries for conversations and older history. The send, receive and delete message callbacks push
 * the affected channel ID onto the chat subject. Channel-list updates and channel receives push
 * onto the conversation subject, and history that comes from the cache gets a "_history" suffix.
 * Entering a conversation attaches this object to that channel's wrapper as a listener. Quitting
 * detaches it and, when a switch allows, trims the in-memory cache. Paging counts the older
 * messages held in memory and then tops up from the message DB.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.ConversationApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.CheckHelper;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.listener.ChannelListener;
import com.dalrolio.ecg.chat.core.listener.ChannelManagerListener;
import com.dalrolio.ecg.chat.core.listener.MessageListener;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.core.model.impl.conversation.ConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance fills three listener roles. It registers for messages when built, for the channel
 * manager in init, and for each channel while that conversation is entered.
 */
public class ConversationApiImpl implements ConversationApi, ChannelManagerListener, ChannelListener, MessageListener {

    private static final String TAG = "ConversationApiImpl";

    //会话列表变更事件
    private final Subject<Object> mConversationSubject = PublishSubject.create();

    //会话消息变更事件，发送的是频道ID
    private final Subject<String> mChatSubject = PublishSubject.create();

    //会话滚动事件
    private final Subject<Object> mScrollSubject = PublishSubject.create();

    public ConversationApiImpl() {
        // Registering here means message callbacks start as soon as the object is built, whether
        // or not init or destroy has been called.
        MessageWrapper.getInstance().registerMessageListener(this);
    }

    /**
     * 初始化方法
     */
    @Override
    public void init() {
        // enterConversation also calls this, so the channel-manager registration is in place by
        // the time any conversation is entered.
        ChannelManager.getInstance().addListener(this);
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        ChannelManager.getInstance().removeListener(this);
    }

    /**
     * 会话列表的RX事件
     */
    @Override
    public Subject getConversationSubject() {
        // Subscribers receive either the literal "update" from a list refresh or a channel ID from
        // a channel receive. A PublishSubject only delivers events that happen after subscription.
        return mConversationSubject;
    }

    /**
     * 获取某个会话的消息发生变化
     */
    @Override
    public Subject getChatSubject() {
        // Only channel IDs are pushed here, never the message itself, so subscribers must reload
        // that channel's messages themselves.
        return mChatSubject;
    }

    /**
     * 获取滚动
     */
    @Override
    public Subject getScrollSubject() {
        return mScrollSubject;
    }

    /**
     * 进入会话
     */
    @Override
    public void enterConversation(final String channelId, ChannelType channelType) {
        // init runs first so the channel-manager listener is active before the per-channel
        // listener is added.
        init();
        enterConversationImpl(channelId, channelType);
    }

    /**
     * 退出会话
     */
    @Override
    public void quitConversation(final String channelId, ChannelType channelType) {
        // destroy is not called, so the channel-manager registration from init stays in place
        // after quitting.
        quitConversationImpl(channelId, channelType);
    }

    /**
     * 是否存在联盟频道
     */
    @Override
    public boolean hasAllianceConversation() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        // When no user is current, this counts as having no alliance.
        return userInfo != null && userInfo.hasAlliance();
    }

    @Override
    public boolean hasBattleConversation() {
        // Returns the constant false no matter what the user state is.
        return false;
    }

    /**
     * 查询会话列表
     */
    @Override
    public IConversationList queryConversationList() {
        List<IConversation> conversationList = ConversationHelper.queryAndSortConversationList();
        return new ConversationList(conversationList);
    }

    /**
     * 查询被屏蔽的会话列表
     */
    @Override
    public IConversationList queryBlockConversationList() {
        List<IConversation> conversationList = ConversationHelper.queryBlockConversationList();
        return new ConversationList(conversationList);
    }

    /**
     * 查询被管理员屏蔽的会话列表
     */
    @Override
    public IConversationList queryModConversationList() {
        // Always returns an empty list; no query is made.
        List<IConversation> conversationList = new ArrayList<>();
        return new ConversationList(conversationList);
    }

    /**
     * 查询自定义会话
     */
    @Override
    public IConversationList queryCustomConversationList() {
        // Uses the same sorted query as queryConversationList.
        List<IConversation> conversationList = ConversationHelper.queryAndSortConversationList();
        return new ConversationList(conversationList);
    }

    /**
     * 查询某个特定的会话
     */
    @Override
    public IConversation queryConversation(String channelId, ChannelType channelType) {
        return ConversationHelper.queryConversation(channelId, channelType);
    }

    /**
     * 根据时间拉取消息，这个不会更新DB，只是修改Memory
     */
    @Override
    public IConversation queryMoreMessage(String channelId, ChannelType channelType, int count) {
        return getMoreMessage(channelId, channelType, count);
    }

    /**
     * 会话列表更新
     */
    @Override
    public void onChannelListDidUpdate() {
        // The fixed payload "update" lets subscribers tell a full list refresh apart from the
        // per-channel IDs sent by notifyConversation.
        mConversationSubject.onNext("update");
    }

    /**
     * 发送消息成功回调
     */
    @Override
    public void sendMessageSuccess(MessageInfo messageInfo) {
        // A message that fails CheckHelper.checkMessage produces no event.
        if (CheckHelper.checkMessage(messageInfo)) {
            mChatSubject.onNext(messageInfo.getChannelId());
        }
    }

    /**
     * 收到消息回调
     */
    @Override
    public void receiveMessage(final MessageInfo messageInfo) {
        if (CheckHelper.checkMessage(messageInfo)) {
            // With the recall switch on, every valid message is announced at once and the recall
            // handling below is skipped.
            if (SwitchManager.get().isConversationRecallEnable()) {
                mChatSubject.onNext(messageInfo.getChannelId());
            } else {
                MessageInfoExtra extra = messageInfo.getAppExtra();
                // A missing extra counts as recall 0, so the message is announced as a normal one.
                int recall = extra != null ? extra.getRecall() : 0;
                if (recall == 0) {
                    mChatSubject.onNext(messageInfo.getChannelId());
                } else {
                    //撤回的消息：标记为已撤回并写入数据库
                    messageInfo.recalled = 1;
                    // The cached copy with the same server UUID is also marked recalled, so the
                    // in-memory list and the incoming message agree before the DB write.
                    ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(messageInfo.getChannelType().value(), messageInfo.getChannelId());
                    MessageInfo msg = channelInfo.getMessages().getMessageById(messageInfo.getServerUUID());
                    if (msg != null) {
                        msg.setRecalled(1);
                    }
                    // Subscribers hear about a recall once the DB update finishes. On error they
                    // are still notified, since memory already marks the message recalled.
                    ECKDBManager.getInstance().getMessageDB().asyncUpdateMessage(channelInfo, messageInfo)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<Boolean>() {
                                // The Disposable is not stored, so nothing here cancels the update
                                // once it has started.
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    // observeOn moved this callback to the Android main thread, so
                                    // subscribers get the ID there.
                                    mChatSubject.onNext(messageInfo.getChannelId());//数据库已经被更新，进行通知
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The failure is logged only when debug logging is on.
                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.d(TAG, "asyncUpdateMessage recall failed: " + e);
                                    }
                                    mChatSubject.onNext(messageInfo.getChannelId());//内存已标记撤回，进行通知
                                }
                            });
                }
            }
        }
    }

    /**
     * 删除消息回调
     */
    @Override
    public void onMessageDelete(MessageInfo messageInfo) {
        // A deletion sends the same bare channel ID as a new message, so subscribers cannot tell
        // the two apart from the event alone.
        if (CheckHelper.checkMessage(messageInfo)) {
            mChatSubject.onNext(messageInfo.getChannelId());
        }
    }

    @Override
    public void onReceive(final ChannelInfo channelInfo) {
        // This overload has no history flag, so the ID is always sent without a suffix.
        notifyConversation(channelInfo);
    }

    /**
     * @param isFromMessageListCache 是否为历史消息
     */
    @Override
    public void onReceive(final ChannelInfo channelInfo, boolean isFromMessageListCache) {
        notifyConversation(channelInfo, isFromMessageListCache);
    }

    /**
     * 进入会话的实现
     */
    private void enterConversationImpl(final String channelId, final ChannelType channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "enterConversationImpl channelType = " + channelType + ",channelId = " + channelId);
        }
        // An unknown channel is ignored, and no listener is attached.
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);
        if (conversation == null) {
            return;
        }
        // The cast assumes the controller is a ChannelInfoWrapper; any other type throws
        // ClassCastException.
        ChannelInfoWrapper controller = (ChannelInfoWrapper) conversation.getChannelController();
        if (controller != null) {
            controller.addListener(this);
        }
    }

    /**
     * 退出会话
     */
    private void quitConversationImpl(final String channelId, final ChannelType channelType) {
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);
        if (conversation == null) {
            return;
        }
        ChannelInfoWrapper controller = (ChannelInfoWrapper) conversation.getChannelController();
        if (controller != null) {
            // Detaching first stops this object from getting that channel's callbacks after the
            // user leaves.
            controller.removeListener(this);
            if (SwitchManager.get().isClearChannelInfoMsgListCacheOptEnable()) {
                if (controller.channelInfo != null) {
                    //消息超过20条时，把内存中的消息缓存裁剪到20条
                    if (controller.channelInfo.getMessages() != null && controller.channelInfo.getMessages().size() > 20) {
                        // With 35 cached messages the list is cleared down to 20. With exactly 20
                        // nothing happens, because the check is strictly greater than.
                        controller.channelInfo.getMessages().clear(20);
                    }
                    if (SwitchManager.get().isLoadLocalHistoryBugFixEnable()) {
                        //退出会话以后允许重新加载历史消息
                        // Resetting the flag lets the next entry into this conversation load
                        // history again after the trim.
                        controller.channelInfo.setHasMoreMessage(true);
                    }
                }
            }
        }
    }

    /**
     * 获取更多的消息
     */
    private IConversation getMoreMessage(final String channelId, final ChannelType channelType, int count) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMoreMessage channelId: " + channelId + ", channelType: " + channelType + "count: " + count);
        }
        // The oldest positive server time in the cache, or the current time when there is none,
        // becomes the upper bound for "older" messages.
        long limitTime = getConversationLimitHistoryMessageServerTime(channelId, channelType);
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);
        if (conversation == null) {
            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                ChatApiManager.getInstance().getDot().dotError(TAG, "queryConversation channelId: " + channelId + ", channelType: " + channelType + " is null!");
            }
            // An empty Conversation is returned instead of null, so callers need no null check.
            // The error is reported only when the dot is enabled.
            return new Conversation(null);
        }
        ChannelInfoWrapper controller = (ChannelInfoWrapper) conversation.getChannelController();
        List<MessageInfo> messageInfoList = controller.channelInfo.getMessageList();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMoreMessage messageList size: " + messageInfoList.size());
        }
        long update = limitTime;
        boolean hasMoreMessage = false;
        int limit = 0;
        //先从内存中获取，内存中已足够时直接返回
        for (int i = 0; i < messageInfoList.size(); i++) {
            MessageInfo messageInfo = messageInfoList.get(i);
            // A message counts only if it is non-null, its game type is shown for this channel
            // type, and its sender is not shielded.
            if (messageInfo != null && ChatApiManager.getInstance().getConfigManager().getConfig().isMessageShowTypes(controller.channelInfo.getChannelType().value(), messageInfo.getGameType()) && !UserManager.getInstance().getUserRelation().isShield(messageInfo.getSenderUserId())) {
                long time = messageInfo.getServerTime();
                // Messages with time 0 or less, and those at or after the limit, are not counted.
                if (time < limitTime && time > 0) {
                    ++limit;
                    if (limit >= count) {
                        // For count 20, the twentieth qualifying message returns at once. No DB
                        // query runs, the has-more flag is left as it is, and listeners are not
                        // notified.
                        return conversation;
                    }
                    // update ends at the oldest counted time, so the DB query starts below the
                    // messages already found in memory.
                    update = Math.min(update, time);
                }
            }
        }
        //如果不满足条件，从DB中拉取
        int searchLimit = count - limit;
        // For count 20 and limit 5, up to 15 messages older than update are asked for; since limit
        // is always below count, at least one is requested.
        List<MessageInfo> dbInfo = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(controller.channelInfo, update, searchLimit);
        for (MessageInfo messageInfo : dbInfo) {
            // For these broadcast and battle types, each DB message is added to the channel one at
            // a time.
            if (ChannelType.COUNTRY == channelType || ChannelType.ALLIANCE == channelType ||
                    ChannelType.BATTLEFIELD_KVK == channelType || ChannelType.BATTLEFIELD_CORPS == channelType ||
                    ChannelType.BATTLEFIELD_TVT == channelType || ChannelType.BATTLEFIELD_DTC == channelType ||
                    ChannelType.BATTLEFIELD_QW == channelType || ChannelType.TvTCreateRoom == channelType ||
                    ChannelType.MigrateServer == channelType || ChannelType.BATTLEFIELD_CAMP == channelType ||
                    ChannelType.PLUNDER_LAND == channelType) {
                controller.channelInfo.addMessage(messageInfo);
            } else {
                // containMessage keeps a message the channel already holds from being added again
                // to the working list.
                if (!controller.channelInfo.containMessage(messageInfo)) {
                    messageInfoList.add(messageInfo);
                }
                controller.channelInfo.addMessages(messageInfoList);
            }
        }
        // A full page means older messages may still remain. Asking for 15 and getting 15 sets
        // true; getting 9 leaves false.
        if (dbInfo.size() >= searchLimit) {
            hasMoreMessage = true;
        }
        controller.channelInfo.setHasMoreMessage(hasMoreMessage);
        // Listeners of the wrapper learn that the history load finished and whether more can be
        // paged.
        controller.notifyListenerLoadHistoryMessageFinish(controller.channelInfo.getChannelId(), controller.channelInfo.getChannelType(), hasMoreMessage);
        return conversation;
    }

    /**
     * 通知会话变化
     */
    private void notifyConversation(ChannelInfo channelInfo) {
        if (channelInfo != null) {
            String channelId = channelInfo.getChannelId();
            // A null channel or an empty ID sends nothing.
            if (!TextUtils.isEmpty(channelId)) {
                // Both branches send the bare channel ID, so every channel type produces the same
                // event.
                if ((channelInfo.getChannelType() == ChannelType.SINGLE) || (channelInfo.getChannelType() == ChannelType.GROUP) || channelInfo.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
                    mConversationSubject.onNext(channelId);
                } else {
                    mConversationSubject.onNext(channelId);
                }
            }
        }
    }

    /**
     * 通知会话变化，历史消息在频道ID后追加"_history"
     */
    private void notifyConversation(ChannelInfo channelInfo, boolean isFromMessageListCache) {
        if (channelInfo != null) {
            String channelId = channelInfo.getChannelId();
            if (!TextUtils.isEmpty(channelId)) {
                if ((channelInfo.getChannelType() == ChannelType.SINGLE) || (channelInfo.getChannelType() == ChannelType.GROUP) || channelInfo.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
                    // A cached history load for channel "abc" sends "abc_history", so subscribers
                    // can tell it apart from a live update for "abc".
                    if (isFromMessageListCache) {
                        mConversationSubject.onNext(channelId + "_history");
                    } else {
                        mConversationSubject.onNext(channelId);
                    }
                } else {
                    if (isFromMessageListCache) {
                        mConversationSubject.onNext(channelId + "_history");
                    } else {
                        mConversationSubject.onNext(channelId);
                    }
                }
            }
        }
    }

    /**
     * Returns the oldest positive server time among cached messages. With times 0, 1500 and 1200
     * it returns 1200, because 0 is skipped. It returns the current time when the conversation is
     * unknown, the controller is null, or no time is positive.
     */
    public long getConversationLimitHistoryMessageServerTime(final String channelId, final ChannelType channelType) {
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);
        if (conversation == null) {
            return System.currentTimeMillis();
        }
        ChannelInfoWrapper controller = (ChannelInfoWrapper) conversation.getChannelController();
        long limitTime = System.currentTimeMillis();
        if (controller != null) {
            // The clear-cache switch picks which list is scanned: the message list, or the list
            // inside the messages container.
            List<MessageInfo> messages = SwitchManager.get().isClearChannelInfoMsgListCacheOptEnable() ? controller.channelInfo.getMessageList() : controller.channelInfo.getMessages().getList();
            for (MessageInfo messageInfo : messages) {
                if (messageInfo == null) {
                    continue;
                }
                long time = messageInfo.getServerTime();
                if (time <= 0) {
                    continue;
                }
                limitTime = Math.min(limitTime, time);
            }
        }
        return limitTime;
    }
}
