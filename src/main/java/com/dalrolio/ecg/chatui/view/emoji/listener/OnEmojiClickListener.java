/*
 * Callback that receives a clicked emoji and the ImageView that showed it.
 */
package com.dalrolio.ecg.chatui.view.emoji.listener;

import android.widget.ImageView;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;

public interface OnEmojiClickListener {
    void onEmojiClick(ImageView imageView, Emoji emoji);
}
