package com.dalrolio.ecg.chatui.emoji;

/**
 * Told when EmojiManager has installed the emoji groups again.
 */
public interface EmojiReinstallListener {
    void onEmojiReinstallCompleted();
}
