/*
 * Two callbacks, one for long clicks and one for touch-up, each given the ImageView and emoji
 * concerned.
 */
package com.dalrolio.ecg.chatui.view.emoji.listener;

import android.widget.ImageView;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;

public interface OnEmojiLongClickListener {

    void onEmojiLongClick(ImageView imageView, Emoji emoji);

    void onEmojiTouchUp(ImageView view, Emoji item);
}
