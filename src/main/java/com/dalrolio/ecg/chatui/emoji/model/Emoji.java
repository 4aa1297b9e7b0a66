package com.dalrolio.ecg.chatui.emoji.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Describes emoji-character such as smiley or emoticon.
 *
 */
public interface Emoji {

    /**
     * Each implementation returns a fixed constant here: ChatEmoji CHAT, GifEmoji GIF,
     * GameResource GAME_RESOURCE. Their group subclasses inherit that same value.
     */
    enum Type {
        CHAT,
        GIF,
        GAME,
        GAME_BIG,
        GAME_RESOURCE
    }

    /**
     * Returns group id of this emoji.
     */
    String getGroupId();

    /**
     * Returns id of this emoji.
     */
    String getId();

    /**
     * Returns name of this emoji.
     */
    String getName();

    /**
     * Returns unicode-characters used to show emoji as text
     */
    String getUnicode();

    /**
     * Returns resource-id of drawable representing this emoji.
     */
    int getResId();

    /**
     * Returns url or image name representing this emoji.
     */
    String getUrl();

    /**
     * Returns the path of the emoji's image file from a downloaded expression pack, or null.
     */
    String getLocalPath();

    /**
     * @see com.dalrolio.ecg.chatui.emoji.model.Emoji.Type
     */
    Type getType();

    /**
     * Returns emoji drawable used in view
     */
    Drawable getDrawable(Context context);

    /**
     * check if support user input
     */
    public boolean isSupportInput();
}
