/*
 * Callbacks for four conversation-item actions, each receiving the affected item's position.
 */
package com.dalrolio.ecg.chatui.items;

public interface ConversationItemClickListener {
    void onReadClick(int position);

    void onTopClick(int position);

    void onChatClick(int position);

    void onConfirmDeleteClick(int position);
}
