/*
 * A lazily created singleton that finds game-resource codes by running EmojiManager's full emoji
 * search and keeping only the GAME_RESOURCE matches. It draws them through one shared replacer
 * instance.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.impl.GameResourceReplacerImpl;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Game-resource codes in chat text: found through EmojiManager's table, where
 * GameResourceProvider installs them, and drawn by GameResourceReplacerImpl.
 */
public class GameResourceManager {
    private final GameResourceReplacerImpl replacer = new GameResourceReplacerImpl();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialization guarantees a single instance across threads.
     */
    private static class InstanceHolder {
        private static final GameResourceManager instance = new GameResourceManager();
    }

    public static GameResourceManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * On with the same switch that installs the game-resource provider.
     */
    public boolean isGameResEnable() {
        return SwitchManager.get().isLuckyWheelEnable();
    }

    /**
     * The full emoji search runs first, so the cost grows with every emoji in the text, and the
     * ranges keep EmojiManager's order. Text without game codes yields an empty list, never null.
     */
    public List<EmojiRange> findAllGameResource(SpannableStringBuilder text) {
        List<EmojiRange> ranges = new ArrayList<>();
        for (EmojiRange range : EmojiManager.getInstance().findAllEmojis(text)) {
            if (range.emoji.getType() == Emoji.Type.GAME_RESOURCE) {
                ranges.add(range);
            }
        }
        return ranges;
    }

    public void replaceWithImages(Context context, SpannableStringBuilder text, float emojiSize, float defaultEmojiSize, RectF emojiPadding) {
        replacer.replaceWithImages(context, text, emojiSize, defaultEmojiSize, emojiPadding, null);
    }
}
