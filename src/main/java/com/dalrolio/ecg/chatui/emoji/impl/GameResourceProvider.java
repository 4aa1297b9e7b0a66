/*
 * Supplies the game-resource groups that GameResourceManager later finds in chat text, asking
 * ExpressionResourceManager on every call with ChatUIManager's context.
 */
package com.dalrolio.ecg.chatui.emoji.impl;

import com.dalrolio.ecg.chatui.emoji.EmojiProvider;
import com.dalrolio.ecg.chatui.emoji.ExpressionResourceManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.util.List;

/**
 * The game resource groups of the downloaded expression config.
 */
public class GameResourceProvider implements EmojiProvider {
    @Override
    public List<EmojiGroup> getEmojis() {
        return ExpressionResourceManager.getInstance().getGameResourceEmojiGroups(ChatUIManager.get().getContext());
    }
}
