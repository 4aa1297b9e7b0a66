/*
 * Deprecated read-only conversation. getMessages rebuilds its list from the channel's raw messages
 * on each call, dropping entries that fail CheckHelper.checkMessage or that come from a sender the
 * current user has shielded, and wrapping the rest with BaseMessage.wrap. Sending and loading more
 * history are always reported as unavailable.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.helper.CheckHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MateConversation extends BaseConversation {

    public MateConversation(ChannelInfoWrapper conversation) {
        super(conversation);
    }

    public MateConversation(ChannelInfoWrapper conversation, boolean hasMoreData) {
        super(conversation, hasMoreData);
    }

    public MateConversation(ChannelInfoWrapper conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }

    @Override
    public List<IMessage> getMessages() {
        // A new list is returned on every call; it is empty, never null, when the controller, its
        // channel info or the message list is null or empty.
        List<IMessage> list = new ArrayList<>();
        if (channelController != null && channelController.channelInfo != null) {
            List<MessageInfo> messages = channelController.channelInfo.getMessageList();
            if (messages != null && !messages.isEmpty()) {
                for (MessageInfo messageInfo : messages) {
                    if (CheckHelper.checkMessage(messageInfo) && !UserManager.getInstance().getUserRelation().isShield(messageInfo.getSenderUserId())) {
                        list.add(BaseMessage.wrap(messageInfo));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public boolean isSendEnable() {
        return false;
    }

    @Override
    public boolean hasMoreData() {
        // Ignores whatever hasMoreData value was given at construction.
        return false;
    }
}
