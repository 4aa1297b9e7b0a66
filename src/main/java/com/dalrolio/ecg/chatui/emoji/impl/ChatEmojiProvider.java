/*
 * Supplies the static emoji groups, fetched from ExpressionResourceManager on each getEmojis call
 * with the context held by ChatUIManager.
 */
package com.dalrolio.ecg.chatui.emoji.impl;

import com.dalrolio.ecg.chatui.emoji.EmojiProvider;
import com.dalrolio.ecg.chatui.emoji.ExpressionResourceManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.util.List;

/**
 * The static emoji groups of the downloaded expression config.
 */
public class ChatEmojiProvider implements EmojiProvider {
    @Override
    public List<EmojiGroup> getEmojis() {
        return ExpressionResourceManager.getInstance().getStaticEmojiGroups(ChatUIManager.get().getContext());
    }
}
