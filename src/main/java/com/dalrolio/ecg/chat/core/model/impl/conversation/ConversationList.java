/*
 * Wraps a list of conversations and derives the unread badge from it: getUnreadCount adds up the
 * unread counts of the conversations that are not muted, and hasUnread only tests whether that sum
 * is above zero.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;

import java.util.List;

public class ConversationList implements IConversationList {
    private List<IConversation> conversations;

    /**
     * The list is stored by reference, not copied.
     */
    public ConversationList(List<IConversation> conversations) {
        this.conversations = conversations;
    }

    @Override
    public List<IConversation> getConversions() {
        return conversations;
    }

    /**
     * Sum of the unread counts of the conversations that are not muted.
     */
    @Override
    public int getUnreadCount() {
        // A null list or a null entry adds nothing, and a negative count is clamped to 0; for
        // example, counts 3 and -1 plus a muted 5 give 3.
        int count = 0;
        if (conversations != null) {
            for (IConversation conversation : conversations) {
                if (conversation != null && !conversation.isNoDisturb()) {
                    count += Math.max(conversation.getUnreadCount(), 0);
                }
            }
        }
        return count;
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }
}
