package com.dalrolio.ecg.chat.core.event;

import com.dalrolio.ecg.chatui.ui.model.ChatTab;

/**
 * Posted sticky after an unread change: the tab of the changed channel with its unread count, and
 * the unread count of all channels.
 */
public class UnreadChatTipEvent {
    private final ChatTab chatTab;
    private final int count;
    private final int unreadCount;

    public UnreadChatTipEvent(ChatTab chatTab, int count, int unreadCount) {
        this.chatTab = chatTab;
        this.count = count;
        this.unreadCount = unreadCount;
    }

    public ChatTab getChatTab() {
        return chatTab;
    }

    public int getCount() {
        return count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
