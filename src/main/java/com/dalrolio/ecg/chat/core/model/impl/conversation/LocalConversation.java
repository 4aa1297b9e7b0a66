/*
 * Conversation for the local channel. getChannelType reports LOCAL regardless of the wrapped
 * channel info, and getRecipient returns a recipient with an empty name. Every other override
 * calls refreshConversation first and then returns or performs the BaseConversation result
 * unchanged. With refreshConversation empty, behaviour currently equals the inherited methods, and
 * any work placed in it will run ahead of each read, draft change, mark-as-read, delete and send.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.BaseRecipient;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;

import java.util.ArrayList;
import java.util.List;

public class LocalConversation extends BaseConversation {

    /**
     * Short constructors default hasMoreData to true and hasAtMessage to false before the
     * three-argument constructor hands both to the superclass.
     */
    public LocalConversation(ChannelInfoWrapper conversation) {
        this(conversation, true);
    }

    public LocalConversation(ChannelInfoWrapper conversation, boolean hasMoreData) {
        this(conversation, hasMoreData, false);
    }

    public LocalConversation(ChannelInfoWrapper conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }

    /**
     * Empty hook that every override in this class calls first. Because reads and sends share it,
     * anything placed here runs very often, and it must not call back into these overridden
     * methods or it would recurse without end.
     */
    private void refreshConversation() {
    }

    @Override
    public ChannelType getChannelType() {
        refreshConversation();
        // Fixed value: the channel type is not read from the channel controller.
        return ChannelType.LOCAL;
    }

    @Override
    public ChannelInfoWrapper getChannelController() {
        refreshConversation();
        return super.getChannelController();
    }

    @Override
    public IRecipient getRecipient() {
        refreshConversation();
        // A new recipient is built on each call with an empty display name, so a caller that shows
        // the recipient name shows nothing for this conversation.
        return new BaseRecipient.Recipient("");

    }

    @Override
    public boolean hasUnread() {
        refreshConversation();
        return super.hasUnread();
    }

    @Override
    public int getUnreadCount() {
        refreshConversation();
        return super.getUnreadCount();
    }

    @Override
    public boolean hasMoreData() {
        refreshConversation();
        return super.hasMoreData();
    }

    @Override
    public boolean hasDraft() {
        refreshConversation();
        return super.hasDraft();
    }

    @Override
    public String getDraft() {
        refreshConversation();
        return super.getDraft();
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        refreshConversation();
        return super.getDraftAtList();
    }

    @Override
    public void saveDraft(String draft, List<IInputContent> atList) {
        refreshConversation();
        // Draft text and its @-list are saved together through the base class, after the hook has
        // run.
        super.saveDraft(draft, atList);
    }

    @Override
    public List<IFriend> getAtList() {
        refreshConversation();
        return super.getAtList();
    }

    @Override
    public IMessage getLastMessage() {
        refreshConversation();
        return super.getLastMessage();
    }

    @Override
    public IMessage getUnreadMessage() {
        refreshConversation();
        return super.getUnreadMessage();
    }

    @Override
    public List<IMessage> getMessages() {
        refreshConversation();
        return super.getMessages();
    }

    @Override
    public boolean markAsRead() {
        refreshConversation();
        return super.markAsRead();
    }

    @Override
    public boolean delete() {
        refreshConversation();
        return super.delete();
    }

    @Override
    public boolean isSendEnable() {
        refreshConversation();
        return super.isSendEnable();
    }

    @Override
    public String getSendHint() {
        refreshConversation();
        return super.getSendHint();
    }

    @Override
    public void sendMessage(String content, MessageInfoExtra extra, ArrayList<String> atUserIds, MessageInfo repliedMessageInfo) {
        refreshConversation();
        // Both message overloads, both horn overloads and sendEmoji run the hook before
        // delegating, so no send from this class skips it.
        super.sendMessage(content, extra, atUserIds, repliedMessageInfo);
    }

    @Override
    public void sendMessage(String content, List<IInputContent> atList) {
        refreshConversation();
        super.sendMessage(content, atList);
    }

    @Override
    public void sendHornMessage(String content, boolean isGoldHorn) {
        refreshConversation();
        super.sendHornMessage(content, isGoldHorn);
    }

    @Override
    public void sendHornMessage(String content, List<IInputContent> atList, boolean isGoldHorn) {
        refreshConversation();
        super.sendHornMessage(content, atList, isGoldHorn);
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        refreshConversation();
        super.sendEmoji(emoji);
    }
}
