package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * 私聊: a private chat. Title and avatar come from its recipient.
 */
public class ConversationItem extends BaseConversationItem {

    public ConversationItem(IConversation conversation) {
        super(conversation);
    }

    public ConversationItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
