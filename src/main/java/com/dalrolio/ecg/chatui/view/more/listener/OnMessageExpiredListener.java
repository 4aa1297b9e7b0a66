package com.dalrolio.ecg.chatui.view.more.listener;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A timed message card (GVE) ran out and leaves the list.
 */
public interface OnMessageExpiredListener {
    void onMessageExpired(IMessage message);
}
