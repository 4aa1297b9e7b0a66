package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;

/**
 * A group conversation: user groups, alliance management groups and the language and global rooms. Title and avatar come from the group.
 */
public class GroupConversationItem extends BaseConversationItem {

    public GroupConversationItem(IConversation conversation) {
        super(conversation);
    }

    public GroupConversationItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }
}
