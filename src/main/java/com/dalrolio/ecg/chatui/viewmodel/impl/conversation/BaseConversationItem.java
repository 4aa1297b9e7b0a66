/*
 * Adapts an IConversation into the IConversationView used by the chat UI, and most methods forward
 * to the wrapped conversation, falling back to false, 0, null or empty values when it is null.
 * getMessages turns the conversation's messages into IMessageView items via MessageItem.wrap. It
 * marks each item with time-tip, avatar, name and negative-top flags by comparing it with its
 * neighbours through isShowTimeTip, isShowAvatar and isShowName. The static wrap factory chooses
 * the subclass from the channel type, and subclasses mainly override the title and avatar.
 * Instances hold no mutable state of their own, so calls can come in any order.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseConversationItem implements IConversationView {
    private static final String TAG = "BaseConversationItem";
    /**
     * May be null; methods that read it test for null first, except setAvatar, which passes it
     * straight to the avatar provider.
     */
    private final IConversation conversation;
    private final boolean dividerEnable;

    /**
     * Same as passing false for the divider flag.
     */
    public BaseConversationItem(IConversation conversation) {
        this(conversation, false);
    }

    public BaseConversationItem(IConversation conversation, boolean dividerEnable) {
        this.conversation = conversation;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IConversation getConversation() {
        return conversation;
    }

    /**
     * Returns the recipient's name, or an empty string when the conversation, the recipient or the
     * name is missing; any exception from the model is logged and also yields an empty string, so
     * the caller never receives null.
     */
    @Override
    public CharSequence getTitle() {
        try {
            if (conversation == null || conversation.getRecipient() == null) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Conversation or Recipient is null!");
                }
                return "";
            }
            if (TextUtils.isEmpty(conversation.getRecipient().getName())) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Recipient name is null!");
                }
                return "";
            }
            return conversation.getRecipient().getName();
        } catch (Exception e) {
            SDKLog.e(TAG, "getConversationTitle", e);
        }
        return "";
    }

    /**
     * Null when there is no last message; otherwise MessageHelper builds the preview text from the
     * whole conversation.
     */
    @Override
    public Spannable getContent() {
        if (conversation == null || conversation.getLastMessage() == null) {
            return null;
        }
        return MessageHelper.getConversationContent(conversation);
    }

    /**
     * Derived from getUnreadCount(), so a null conversation reads as having no unread messages.
     */
    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        if (conversation == null) {
            return 0;
        }
        return conversation.getUnreadCount();
    }

    @Override
    public IMessage getUnreadMessage() {
        return conversation != null ? conversation.getUnreadMessage() : null;
    }


    @Override
    public boolean isCountry() {
        return false;
    }

    @Override
    public boolean hasMoreData() {
        if (conversation == null) {
            return false;
        }
        return conversation.hasMoreData();
    }

    @Override
    public boolean hasDraft() {
        if (conversation == null) {
            return false;
        }
        return conversation.hasDraft();
    }

    @Override
    public String getDraft() {
        if (conversation == null) {
            return null;
        }
        return conversation.getDraft();
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        if (conversation == null) {
            return null;
        }
        return conversation.getDraftAtList();
    }

    @Override
    public void saveDraft(String draft, List atList) {
        if (conversation == null) {
            return;
        }
        conversation.saveDraft(draft, atList);
    }

    /**
     * Returns a fresh empty list for a null conversation, unlike getDraft and getDraftAtList,
     * which return null.
     */
    @Override
    public List<IFriend> getAtList() {
        if (conversation == null) {
            return new ArrayList<>();
        }
        return conversation.getAtList();
    }

    /**
     * Formats the last message's time in the default locale: HH:mm when it lies within the past 24
     * hours and yyyy/MM/dd otherwise; with no last message the time is 0, and the date of time 0
     * is shown.
     */
    @Override
    public String getTime() {
        final long lastMessageTime = conversation != null && conversation.getLastMessage() != null ? conversation.getLastMessage().getTime() : 0;
        String time;
        long systemTime = System.currentTimeMillis();
        // The strict greater-than sends equal or future timestamps to the date branch; 24 * 60 *
        // 60 * 1000 is 86,400,000 ms, so a message 3 hours old shows as a clock time and one 25
        // hours old shows as a date.
        if (systemTime > lastMessageTime && systemTime - lastMessageTime < 24 * 60 * 60 * 1000) {
            Date date = new Date(lastMessageTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            time = simpleDateFormat.format(date);
        } else {
            Date date = new Date(lastMessageTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            time = simpleDateFormat.format(date);
        }
        return time;
    }

    /**
     * Builds one IMessageView per displayable message in list order. The avatar is decided against
     * the next raw message and the name against the previous one, so a run of grouped messages
     * shows its name on the first item and its avatar on the last. Indexes always refer to the raw
     * list, including treasure-digging cards that the switch causes to be skipped.
     */
    @Override
    public List<IMessageView> getMessages() {
        List<IMessageView> messageViewList = new ArrayList<>();
        if (conversation == null) {
            return messageViewList;
        }
        List<IMessage> messages = conversation.getMessages();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMessages-messages.size：" + messages.size());
        }
        final int size = messages.size();
        // Reference for the time tip: the last message that isShowTimeTip accepted, even if its
        // tip is turned off later, so a tip appears once the gap since that message exceeds the
        // interval, not the gap since the immediately preceding message.
        IMessage lastMessage = null;
        for (int i = 0; i < size; i++) {
            IMessage message = messages.get(i);
            boolean showTimeTip;
            IMessageView messageItem;

            //处理挖宝卡片消息的显示
            if (!SwitchManager.get().isAndroidTreasureDiggingEnable() && (message != null && (message.getType() == IMessage.Type.ACTIVITY_FINISH_CARD || message.getType() == IMessage.Type.ACTIVITY_TIP_CARD))) {
                // 当不支持挖宝卡片时，挖宝卡片不显示
                continue;
            }

            messageItem = MessageItem.wrap(message);
            // Example with a 300 s interval and a tip at 10:00: a message at 10:03 gets no tip,
            // and one at 10:06 gets a tip because 6 minutes have passed since 10:00.
            showTimeTip = isShowTimeTip(message, lastMessage);
            messageItem.setShowTimeTip(showTimeTip);
            if (showTimeTip) {
                lastMessage = message;
            }
            // A one-message list gets every decoration and no negative top, skipping the neighbour
            // rules; the check uses the raw size, so a two-message list with one skipped card does
            // not take this path.
            if (messages.size() == 1) {
                messageItem.setShowAvatar(true);
                messageItem.setShowName(true);
                messageItem.setItemNegativeTop(false);
                messageViewList.add(messageItem);
                continue;
            }
            boolean showAvatar;
            // The last raw message always shows its avatar, since no later message can continue
            // its run.
            if (i == messages.size() - 1) {
                showAvatar = true;
            } else {
                showAvatar = isShowAvatar(message, messages.get(i + 1));
            }
            messageItem.setShowAvatar(showAvatar);
            boolean showName;
            // The first raw message always shows its name.
            if (i == 0) {
                showName = true;
            } else {
                showName = isShowName(message, messages.get(i - 1));
            }
            messageItem.setShowName(showName);
            // Negative top is set only for items that close a run without opening it, that is,
            // with the avatar shown and the name hidden.
            messageItem.setItemNegativeTop(showAvatar && !showName);
            // A message that continues a run never keeps its time tip, whatever isShowTimeTip
            // returned; when a new run starts, the previous list item is forced to show its avatar
            // and its negative top is recomputed, so the run ending there closes with an avatar
            // regardless of its own check.
            if (!showName) {
                messageItem.setShowTimeTip(false);
            } else {
                if (i > 0 && !messageViewList.isEmpty()) {
                    final IMessageView preMessageItem = messageViewList.get(messageViewList.size() - 1);
                    preMessageItem.setShowAvatar(true);
                    preMessageItem.setItemNegativeTop(preMessageItem.isShowAvatar() && !preMessageItem.isShowName());
                }
            }
            // Lists of more than 20 messages split groups between raw indexes 19 and 20: index 19
            // gets its avatar (and negative top if it has no name), and index 20 gets its name and
            // a time tip. Example: 30 messages from one sender within a minute form the runs 0-19
            // and 20-29.
            if (size > 20) {
                if (i == 19) {
                    messageItem.setShowAvatar(true);
                    messageItem.setItemNegativeTop(!showName);
                }
                if (i == 20) {
                    messageItem.setShowName(true);
                    messageItem.setShowTimeTip(true);
                }
            }
            // A recalled message, and the message right after one, never get negative top, which
            // overrides the settings above.
            if (i > 0 && messages.get(i - 1) != null && messages.get(i - 1).isRecall()) {
                messageItem.setItemNegativeTop(false);
            }
            if (message.isRecall()) {
                messageItem.setItemNegativeTop(false);
            }

            messageViewList.add(messageItem);
        }
        return messageViewList;
    }

    /**
     * True when current ends its run, meaning next is not grouped with it. This happens on a
     * different sender, a current message that is not plain text, differing types, a gap over the
     * configured interval in seconds times 1000 (with 300 s, anything over 300,000 ms), a change
     * in emoji-only status, a like on either message, or a recalled next message. Returns false if
     * either message is null.
     */
    public boolean isShowAvatar(IMessage current, IMessage next) {
        if (current == null || next == null) {
            return false;
        }
        //消息类型是否改变（图片、文本）
        final boolean isTypeChanged = current.getType() != IMessage.Type.TEXT;
        //消息类型是否改变（图片、文本）
        final boolean isViewTypeChanged = current.getType() != next.getType();

        //时间间隔
        final boolean isTimeIntervalChanged = next.getTime() - current.getTime() > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000;
        //表情类型是否改变
        final boolean isEmojiTypeChanged = current.isOnlyEmojis();
        //表情类型是否改变
        final boolean isNextEmojiTypeChanged = next.isOnlyEmojis();

        final boolean isLike = current.isLike();
        final boolean nextIsLike = next.isLike();
        // Both flags read next.isRecall(), so a recalled next message alone ends the run; the
        // recall state of current is not consulted here.
        final boolean showSpaceWhenRecall = next.isRecall();
        final boolean isNextRecall = next.isRecall();
        //发送者是否相同 || 消息类型 || 时间间隔 || 表情类型不同
        return !TextUtils.equals(senderId(current), senderId(next)) || isTypeChanged || isViewTypeChanged || isTimeIntervalChanged
                //表情类型发生变化
                || (isEmojiTypeChanged && !isNextEmojiTypeChanged)
                //表情类型发生变化
                || (!isEmojiTypeChanged && isNextEmojiTypeChanged)
                || isLike
                || nextIsLike
                || showSpaceWhenRecall
                || isNextRecall;
    }

    /**
     * Backward mirror of isShowAvatar: true when current starts a new run relative to pre, false
     * when either message is null; unlike isShowAvatar, it ignores recall state.
     */
    public boolean isShowName(IMessage current, IMessage pre) {
        if (current == null || pre == null) {
            return false;
        }
        //消息类型是否改变（图片、文本）
        final boolean isTypeChanged = current.getType() != IMessage.Type.TEXT;
        //消息类型是否改变（图片、文本）
        final boolean isViewTypeChanged = current.getType() != pre.getType();
        //时间间隔
        final boolean isTimeIntervalChanged = current.getTime() - pre.getTime() > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000;
        //表情类型是否改变
        final boolean isEmojiTypeChanged = current.isOnlyEmojis();
        //表情类型是否改变
        final boolean isPreEmojiTypeChanged = pre.isOnlyEmojis();

        final boolean isLike = current.isLike();
        final boolean preIsLike = pre.isLike();

        //发送者是否相同 || 消息类型 || 时间间隔 || 表情类型不同
        return !TextUtils.equals(senderId(current), senderId(pre)) || isTypeChanged || isViewTypeChanged || isTimeIntervalChanged
                //表情类型发生变化
                || (isEmojiTypeChanged && !isPreEmojiTypeChanged)
                //表情类型发生变化
                || (!isEmojiTypeChanged && isPreEmojiTypeChanged)
                || isLike
                || preIsLike;
    }

    /**
     * Sender id used for grouping; TextUtils.equals treats two nulls as equal, so messages without
     * a sender group together. The null checks on the message and the sender apply only when the
     * SwitchManager check at the top passes; otherwise the sender is read directly.
     */
    private static String senderId(IMessage value) {
        if (!SwitchManager.get().isCustomUnreadNullUserFixEnable()) {
            return value.getSender().getFriendId();
        }
        String userId;
        // get userId from sender
        if (value == null || value.getSender() == null) {
            userId = null;
        } else {
            userId = value.getSender().getFriendId();
        }
        return userId;
    }

    @Override
    public boolean dividerEnable() {
        return dividerEnable;
    }

    /**
     * Sending is allowed for every item unless a subclass overrides this.
     */
    @Override
    public boolean isSendEnable() {
        return true;
    }

    /**
     * Hands the conversation itself to the avatar provider from ChatUIManager; channel subclasses
     * override this with a fixed icon.
     */
    @Override
    public void setAvatar(AvatarView avatarView) {
        ChatUIManager.get().getAvatar().setAvatar(avatarView, conversation);
    }

    @Override
    public boolean markAsRead() {
        if (conversation != null) {
            return conversation.markAsRead();
        }
        return false;
    }

    @Override
    public boolean isDeleteEnable() {
        return conversation != null && conversation.isDeleteEnable();
    }

    @Override
    public boolean delete() {
        return conversation != null && conversation.delete();
    }

    @Override
    public String getSendHint() {
        return conversation != null ? conversation.getSendHint() : "";
    }

    @Override
    public boolean isHornEnable() {
        return conversation != null && conversation.isHornEnable();
    }

    @Override
    public boolean isEmojiEnable() {
        return conversation != null && conversation.isEmojiEnable();
    }

    @Override
    public boolean isVoiceEnable() {
        return conversation != null && conversation.isVoiceEnable();
    }

    @Override
    public boolean isSendImageEnable() {
        return conversation != null && conversation.isSendImageEnable();
    }

    @Override
    public boolean isTop() {
        return conversation != null && conversation.isTop();
    }

    @Override
    public void setTop(boolean isTop, long time) {
        if (conversation != null) {
            conversation.setTop(isTop, time, true);
        }
    }

    @Override
    public boolean isNoDisturb() {
        return conversation != null && conversation.isNoDisturb();
    }

    @Override
    public void setNoDisturb(boolean noDisturb) {
        if (conversation != null) {
            conversation.setNoDisturb(noDisturb, true);
        }
    }

    @Override
    public void sendMessage(String content, MessageInfoExtra appExtra, ArrayList atList, MessageInfo repliedMessageInfo) {
        if (conversation != null) {
            conversation.sendMessage(content, appExtra, atList, repliedMessageInfo);
        }
    }

    @Override
    public void sendMessageV1(String content, MessageInfoExtra appExtra, ArrayList atList, MessageInfo repliedMessageInfo) {
        if (conversation != null) {
            conversation.sendMessageV1(content, appExtra, atList, repliedMessageInfo);
        }
    }

    @Override
    public void recallMessage(RecallMessage message) {
        if (conversation != null) {
            conversation.recallMessage(message);
        }
    }

    @Override
    public void sendMessage(String content, List atList) {
        if (conversation != null) {
            conversation.sendMessage(content, atList);
        }
    }

    @Override
    public void resendMessage(IMessage message) {
        if (conversation != null) {
            conversation.resendMessage(message);
        }
    }

    @Override
    public void sendHornMessage(String content, boolean whetherGold) {
        if (conversation != null) {
            conversation.sendHornMessage(content, whetherGold);
        }
    }

    @Override
    public void sendHornMessage(String content, List atList, boolean whetherGold) {
        if (conversation != null) {
            conversation.sendHornMessage(content, atList, whetherGold);
        }
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        if (conversation != null) {
            conversation.sendEmoji(emoji);
        }
    }

    @Override
    public void sendVoice(String filePath, int duration) {
        if (conversation != null) {
            conversation.sendVoice(filePath, duration);
        }
    }

    @Override
    public void sendPicture(Uri uri, int w, int h) {
        if (conversation != null) {
            conversation.sendPicture(uri, w, h);
        }
    }

    @Override
    public void showPlayer() {

    }

    /**
     * lastMessage is the earlier reference message. Either message being null gives true.
     * Otherwise a gap over the configured interval, or a recalled current message, gives a tip.
     */
    private boolean isShowTimeTip(IMessage current, IMessage lastMessage) {
        if (current == null || lastMessage == null) {
            return true;
        }
        boolean isRecall = current.isRecall();
        return current.getTime() - lastMessage.getTime() > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000
                || isRecall;
    }

    /**
     * 转换
     *
     * @param conversation conversation
     * @return IConversationView
     */
    public static IConversationView wrap(IConversation conversation) {
        // Shortcut that creates the item without a divider.
        return wrap(conversation, false);
    }

    /**
     * Returns null for a null conversation or channel type; otherwise it maps the channel type to
     * a subclass, and unlisted types fall back to ConversationItem, as SINGLE does.
     */
    public static IConversationView wrap(IConversation conversation, boolean dividerEnable) {
        if (conversation == null || conversation.getChannelType() == null) {
            return null;
        }
        switch (conversation.getChannelType()) {
            case SINGLE:
                //私聊
                return new ConversationItem(conversation, dividerEnable);
            case COUNTRY:
                return new CountryItem(conversation, dividerEnable);
            case ALLIANCE:
                //联盟
                return new AllianceItem(conversation, dividerEnable);
            case BATTLEFIELD_KVK:
            case MigrateServer:
            case BATTLEFIELD_CORPS:
            case BATTLEFIELD_TVT:
            case BATTLEFIELD_DTC:
            case BATTLEFIELD_QW:
            case TvTCreateRoom:
            case PLUNDER_LAND:
            case BATTLEFIELD_CAMP:
                return new BattlefieldItem(conversation, dividerEnable);
            // GROUP has no return and falls through, so user groups share GroupConversationItem
            // with LOCAL, GLOBAL and ALLIANCE_MANAGEMENT_GROUP.
            case GROUP:
                //用户创建的群组
            case LOCAL:
            case GLOBAL:
            case ALLIANCE_MANAGEMENT_GROUP://加入状态时创建联盟群组
                return new GroupConversationItem(conversation, dividerEnable);
            case BATTLE:
                return new BattleItem(conversation, dividerEnable);
            default:
                return new ConversationItem(conversation, dividerEnable);
        }
    }

    /**
     * Builds one BlockConversationItem over the whole list rather than one item per conversation.
     */
    public static IConversationView wrapBlock(List<IConversation> conversationList) {
        return new BlockConversationItem(conversationList);
    }
}
