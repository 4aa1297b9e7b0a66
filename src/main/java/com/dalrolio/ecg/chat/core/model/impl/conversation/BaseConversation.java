/*
 * Base of the conversation classes that sit on a ChannelInfoWrapper. The wrap factory picks a
 * subclass by channel type. Reads come from the wrapper's ChannelInfo, and state changes (pin,
 * mute, draft) are written to that ChannelInfo. Sending, resending, recalling and marking as read
 * are handed to the wrapper. Pin and mute changes can also be uploaded to the server's user
 * setting in the background. Feature switches come from ConversationCapabilityHelper, some of them
 * keyed by the channel type.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.BaseRecipient;
import com.dalrolio.ecg.chat.core.model.impl.InputContent;
import com.dalrolio.ecg.chat.core.model.impl.group.Group;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.UserSettingParam;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared logic of the channel-backed conversations. Reads tolerate a null wrapper or channel
 * info; state changes go to the ChannelInfo (which writes its row) and sends go to the wrapper.
 */
public abstract class BaseConversation implements IConversation<ChannelInfoWrapper> {

    /**
     * Can be null; public methods check it, or the channel info behind it, before using it.
     */
    protected ChannelInfoWrapper channelController;
    /**
     * Fixed at construction and only reported back by hasMoreData(); this class never changes it.
     */
    private final boolean hasMoreData;
    /**
     * Lets hasUnreadAtMessage() be true even when the channel has no earliest @ message stored.
     */
    private final boolean hasAtMessage;

    public BaseConversation(ChannelInfoWrapper channelController) {
        // By default there is more data to load and no @ message flag.
        this(channelController, true);
    }

    public BaseConversation(ChannelInfoWrapper channelController, boolean hasMoreData) {
        this(channelController, hasMoreData, false);
    }

    public BaseConversation(ChannelInfoWrapper channelController, boolean hasMoreData, boolean hasAtMessage) {
        this.channelController = channelController;
        this.hasMoreData = hasMoreData;
        this.hasAtMessage = hasAtMessage;
    }

    public static IConversation wrap(ChannelInfoWrapper channelController) {
        return wrap(channelController, true);
    }

    /**
     * Picks the conversation class by the channel type; types without their own class get the
     * plain Conversation.
     */
    public static IConversation wrap(ChannelInfoWrapper channelController, boolean hasMoreData) {
        // A null wrapper or channel info gives a null type, which matches no branch and yields a
        // plain Conversation.
        ChannelType type = channelController != null && channelController.channelInfo != null ? channelController.channelInfo.getChannelType() : null;
        // Putting the constant first means a null type never causes an exception.
        if (ChannelType.COUNTRY == type) {
            return new CountryConversion(channelController, hasMoreData);
        } else if (ChannelType.ALLIANCE == type) {
            return new AllianceConversation(channelController, hasMoreData);
        } else if (ChannelType.GLOBAL == type) {
            return new GlobalConversation(channelController, hasMoreData);
        } else if (ChannelType.LOCAL == type) {
            return new LocalConversation(channelController, hasMoreData);
        } else if (ChannelType.DRAGON_MATE == type) {
            return new MateConversation(channelController, hasMoreData);
        } else if (ChannelType.BATTLE == type) {
            return new BattleConversion(channelController, hasMoreData);
        }
        return new Conversation(channelController, hasMoreData);
    }

    protected ChannelInfo getChannelInfo() {
        return channelController != null ? channelController.channelInfo : null;
    }

    @Override
    public ChannelType getChannelType() {
        ChannelInfo channelInfo = getChannelInfo();
        return channelInfo != null ? channelInfo.getChannelType() : null;
    }

    @Override
    public String getChannelId() {
        ChannelInfo channelInfo = getChannelInfo();
        return channelInfo != null ? channelInfo.getChannelId() : null;
    }

    @Override
    public String getDraft() {
        ChannelInfo channelInfo = getChannelInfo();
        return channelInfo != null ? channelInfo.getDraftText() : null;
    }

    /**
     * The channel row keeps only the draft text, so no mention survives it.
     */
    @Override
    public List<IInputContent> getDraftAtList() {
        return new ArrayList<>();
    }

    @Override
    public ChannelInfoWrapper getChannelController() {
        return channelController;
    }

    @Override
    public boolean markAsRead() {
        ChannelInfo channelInfo = getChannelInfo();
        if (channelInfo == null) {
            return false;
        }
        // Returns true as soon as the call is handed to the wrapper; the outcome of the mark
        // itself is not reported.
        channelController.markAsRead(channelInfo);
        return true;
    }

    @Override
    public boolean isBlock() {
        // The wrapper is asked about blocking only when both it and its channel info exist.
        return channelController != null && channelController.channelInfo != null && channelController.isChannelBlockedByUser();
    }

    @Override
    public boolean hasDraft() {
        // False for a null or empty draft.
        return !TextUtils.isEmpty(getDraft());
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        ChannelInfo channelInfo = getChannelInfo();
        // Negative stored counts are clamped, so -2 reads as 0 and hasUnread() is false.
        return channelInfo != null ? Math.max(channelInfo.getUnreadMessageCount(), 0) : 0;
    }

    @Override
    public long getTopTime() {
        ChannelInfo channelInfo = getChannelInfo();
        return channelInfo != null ? channelInfo.getTopTime() : 0;
    }

    @Override
    public boolean isTop() {
        // A top time of 0 means not pinned; setTop stores 0 when unpinning.
        return getTopTime() > 0;
    }

    @Override
    public boolean isNoDisturb() {
        ChannelInfo channelInfo = getChannelInfo();
        // Any non-zero value counts as on; setNoDisturb stores only 1 or 0.
        return channelInfo != null && channelInfo.getNoDisturb() != 0;
    }

    @Override
    public boolean isSingle() {
        return ChannelType.SINGLE == getChannelType();
    }

    @Override
    public boolean hasEarliestAtMessage() {
        return getEarliestAtMessage() != null;
    }

    @Override
    public boolean hasUnreadAtMessage() {
        return hasAtMessage || hasEarliestAtMessage();
    }

    @Override
    public List<IMessage> getMessages() {
        List<IMessage> list = new ArrayList<>();
        ChannelInfo channelInfo = getChannelInfo();
        if (channelInfo != null) {
            for (MessageInfo messageInfo : channelInfo.getMessageList()) {
                // Skips null entries and senders the current user shields; each call wraps the
                // messages into a new list.
                if (messageInfo != null && !UserManager.getInstance().getUserRelation().isShield(messageInfo.getSenderUserId())) {
                    list.add(BaseMessage.wrap(messageInfo));
                }
            }
        }
        return list;
    }

    @Override
    public boolean hasMoreData() {
        return hasMoreData;
    }

    @Override
    public boolean delete() {
        // When the capability helper refuses deletion, false is returned and the channel is left
        // untouched.
        if (!isDeleteEnable()) {
            return false;
        }
        return ConversationHelper.deleteConversation(channelController);
    }

    /**
     * Members that can be mentioned: a group's members; the mention lists of the other channels
     * are built by the input view itself.
     */
    @Override
    public List<IFriend> getAtList() {
        ChannelType type = getChannelType();
        // Both group types are read through a Group built on the same wrapper.
        if (ChannelType.GROUP == type || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type) {
            return new Group(channelController).getMembers();
        }
        return new ArrayList<>();
    }

    @Override
    public String getSendHint() {
        return "";
    }

    @Override
    public IRecipient getRecipient() {
        ChannelType type = getChannelType();
        if (ChannelType.SINGLE == type) {
            // A single chat's channel id is used as the friend's id for the lookup.
            return new BaseRecipient.SingleRecipient(ChatApiManager.getInstance().getFriendManager().getFriend(getChannelId()));
        } else if (ChannelType.GROUP == type || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type) {
            return new BaseRecipient.GroupRecipient(new Group(channelController));
        }
        ChannelInfo channelInfo = getChannelInfo();
        // Any other type gets a recipient named by the group name, or null when there is no
        // channel info.
        return new BaseRecipient.Recipient(channelInfo != null ? channelInfo.getGroupName() : null);
    }

    @Override
    public IMessage getEarliestAtMessage() {
        ChannelInfo channelInfo = getChannelInfo();
        MessageInfo messageInfo = channelInfo != null ? channelInfo.getEarliestAtMessage() : null;
        return messageInfo != null ? BaseMessage.wrap(messageInfo) : null;
    }

    @Override
    public List<IMessage> getEarliestAtMessageList() {
        List<IMessage> list = new ArrayList<>();
        ChannelInfo channelInfo = getChannelInfo();
        // A null list from the channel gives an empty result.
        if (channelInfo != null && channelInfo.getEarliestAtMessageList() != null) {
            for (MessageInfo messageInfo : channelInfo.getEarliestAtMessageList()) {
                list.add(BaseMessage.wrap(messageInfo));
            }
        }
        return list;
    }

    @Override
    public IMessage getLastMessage() {
        ChannelInfo channelInfo = getChannelInfo();
        MessageInfo messageInfo = channelInfo != null ? channelInfo.getLastMessage() : null;
        return messageInfo != null ? BaseMessage.wrap(messageInfo) : null;
    }

    /**
     * The first message newer than the read point, or null when everything is read.
     */
    @Override
    public IMessage getUnreadMessage() {
        ChannelInfo channelInfo = getChannelInfo();
        // With nothing unread there is no scan of the messages.
        if (channelInfo == null || getUnreadCount() <= 0) {
            return null;
        }
        List<MessageInfo> messages = channelInfo.getMessageList();
        for (MessageInfo messageInfo : messages) {
            // The comparison is strict, so a message at exactly the read time counts as read: with
            // a read time of 1000 and messages at 900, 1000 and 1100, the one at 1100 is returned.
            // The first match in list order wins.
            if (messageInfo != null && messageInfo.getServerTime() > channelInfo.getLastReadMessageTime()) {
                return BaseMessage.wrap(messageInfo);
            }
        }
        return null;
    }

    @Override
    public void sendMessage(String content, MessageInfoExtra appExtra, ArrayList<String> atList, MessageInfo referenceMessage) {
        if (channelController != null) {
            // Plain text uses false for the GIF flag; with no wrapper the send is dropped without
            // a notice.
            channelController.sendText(content, false, appExtra, atList, referenceMessage);
        }
    }

    @Override
    public void sendMessageV1(String content, MessageInfoExtra appExtra, ArrayList<String> atList, MessageInfo referenceMessage) {
        // Here the V1 variant behaves exactly like sendMessage.
        sendMessage(content, appExtra, atList, referenceMessage);
    }

    @Override
    public void sendMessage(String content, List<IInputContent> atList) {
        // The mentions are reduced to user ids; no extra and no referenced message go with them.
        sendMessage(content, null, getAtUserIds(atList), null);
    }

    @Override
    public void setTop(boolean isTop, long topTime, boolean sync) {
        ChannelInfo channelInfo = getChannelInfo();
        if (channelInfo == null) {
            return;
        }
        // Unpinning stores 0 whatever topTime was passed.
        channelInfo.setTopTime(isTop ? topTime : 0);
        if (sync) {
            // The local change is made first; a failed upload does not undo it.
            uploadUserSetting(UserSettingParam.TOP_CHANNEL, isTop, topTime);
        }
    }

    @Override
    public void resendMessage(IMessage message) {
        if (channelController != null && message != null) {
            channelController.resendMessage(message);
        }
    }

    @Override
    public void saveDraft(String text, List<IInputContent> atContentList) {
        ChannelInfo channelInfo = getChannelInfo();
        if (channelInfo == null) {
            return;
        }
        channelInfo.setDraftText(text);
        // Clearing the draft resets its time to 0, and any text stamps the current time in
        // milliseconds. The mention list is not stored.
        channelInfo.setDraftTime(TextUtils.isEmpty(text) ? 0 : TimeManager.getInstance().getCurrentTimeMS());
        // The row is written asynchronously, and an error is turned into false so the subscriber
        // never receives it.
        ECKDBManager.getInstance().getChannelDB().asyncUpdateChannel(channelInfo).onErrorReturnItem(false).subscribe();
    }

    /**
     * Horn messages are off for every channel (isHornEnable), so they go out as plain text.
     */
    @Override
    public void sendHornMessage(String text, List<IInputContent> atContentList, boolean withBubble) {
        sendMessage(text, atContentList);
    }

    @Override
    public void sendHornMessage(String text, boolean withBubble) {
        // Goes out with no extra, no mentions and no referenced message.
        sendMessage(text, null, null, null);
    }

    @Override
    public void sendPicture(Uri imageUri, int width, int height) {
        if (channelController != null) {
            channelController.sendPicture(imageUri, width, height);
        }
    }

    @Override
    public void sendVoice(String path, int length) {
        if (channelController != null) {
            channelController.sendVoice(path, length);
        }
    }

    /**
     * A GIF goes out by its name with the GIF show type; any other emoji as its text.
     */
    @Override
    public void sendEmoji(Emoji emoji) {
        if (channelController == null || emoji == null) {
            return;
        }
        boolean isGif = emoji.getType() == Emoji.Type.GIF;
        // For a GIF, its name is sent with the GIF flag set to true; for other emoji, the unicode
        // text is sent with the flag set to false.
        channelController.sendText(isGif ? emoji.getName() : emoji.getUnicode(), isGif, null, null, null);
    }

    @Override
    public void setNoDisturb(boolean noDisturb, boolean sync) {
        ChannelInfo channelInfo = getChannelInfo();
        if (channelInfo == null) {
            return;
        }
        channelInfo.setNoDisturb(noDisturb ? 1 : 0);
        if (sync) {
            // The current time is used as the time of the setting.
            uploadUserSetting(UserSettingParam.NO_DISTURB, noDisturb, TimeManager.getInstance().getCurrentTimeMS());
        }
    }

    @Override
    public void recallMessage(RecallMessage recallMessage) {
        if (channelController != null && recallMessage != null) {
            channelController.recallMessage(recallMessage);
        }
    }

    @Override
    public boolean isEmojiEnable() {
        // This helper takes no channel argument, so the answer is the same for every channel.
        return ConversationCapabilityHelper.isEmojiEnable();
    }

    @Override
    public boolean isSendEnable() {
        return ConversationCapabilityHelper.isSendEnable();
    }

    @Override
    public boolean isVoiceEnable() {
        ChannelType type = getChannelType();
        // The capability is keyed by the type's numeric value as text, e.g. value 3 gives "3"; a
        // null type is off.
        return type != null && ConversationCapabilityHelper.isVoiceEnable(String.valueOf(type.value()));
    }

    @Override
    public boolean isSendImageEnable() {
        ChannelType type = getChannelType();
        return type != null && ConversationCapabilityHelper.isSendImageEnable(String.valueOf(type.value()));
    }

    @Override
    public boolean isHornEnable() {
        // The channel type is passed as it is, which may be null.
        return ConversationCapabilityHelper.isHornEnable(getChannelType());
    }

    @Override
    public boolean isDeleteEnable() {
        return ConversationCapabilityHelper.isDeleteEnable(getChannelType());
    }

    private static ArrayList<String> getAtUserIds(List<IInputContent> atList) {
        ArrayList<String> userIds = new ArrayList<>();
        if (atList != null) {
            for (IInputContent content : atList) {
                // Only InputContent entries with a non-empty uid are kept. A null or empty list
                // gives an empty list, never null.
                if (content instanceof InputContent && !TextUtils.isEmpty(((InputContent) content).getUid())) {
                    userIds.add(((InputContent) content).getUid());
                }
            }
        }
        return userIds;
    }

    /**
     * Sends the pin or mute of this channel to the server's user setting; a failure is only
     * logged.
     */
    private void uploadUserSetting(String settingType, boolean enable, long time) {
        // Carries the app id, the current user, the channel type value and id, the setting flag as
        // 1 or 0, and the time.
        UserSettingParam param = new UserSettingParam(ChatCommonManager.getInstance().getAppId(),
                UserManager.getInstance().getCurrentUserId(), settingType, getChannelType().value(), getChannelId(),
                enable ? 1 : 0, time);
        // The upload runs on the io scheduler. doOnError comes before onErrorReturnItem, so a
        // failure is logged and then replaced by false.
        ChatApiManager.getInstance().getChatOp().uploadUserSetting(param)
                .subscribeOn(Schedulers.io())
                .doOnError(e -> SDKLog.e("BaseConversation", "uploadUserSetting failed: " + settingType, e))
                .onErrorReturnItem(false)
                .subscribe();
    }
}
