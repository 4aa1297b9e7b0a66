/*
 * Exposes a conversation list alongside its unread count and a separate unread flag.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IConversationList {

    List<IConversation> getConversions();

    int getUnreadCount();

    boolean hasUnread();
}
