package com.dalrolio.ecg.chatui.view.more.listener;

import android.net.Uri;

/**
 * A picture picked (gallery or camera) for sending in the chat, with its size.
 */
public interface OnChatPictureChooseListener {
    void onChatPictureChoose(Uri picUri, int width, int height);
}
