/*
 * Callback with no arguments, so implementers receive no emoji or view.
 */
package com.dalrolio.ecg.chatui.view.emoji.listener;

public interface OnEmojiDelClickListener {
    void onEmojiDelClick();
}
