/*
 * Supplies the GIF emoji groups, asking ExpressionResourceManager anew on every getEmojis call
 * with the context held by ChatUIManager.
 */
package com.dalrolio.ecg.chatui.emoji.impl;

import com.dalrolio.ecg.chatui.emoji.EmojiProvider;
import com.dalrolio.ecg.chatui.emoji.ExpressionResourceManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.util.List;

/**
 * The GIF emoji groups of the downloaded expression config.
 */
public class GifEmojiProvider implements EmojiProvider {
    @Override
    public List<EmojiGroup> getEmojis() {
        return ExpressionResourceManager.getInstance().getGifEmojiGroups(ChatUIManager.get().getContext());
    }
}
