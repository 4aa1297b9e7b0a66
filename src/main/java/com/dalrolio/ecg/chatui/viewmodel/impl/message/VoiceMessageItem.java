/*
 * Wraps an audio message, giving the voice receive code for left-side items and the voice send
 * code otherwise.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class VoiceMessageItem extends MessageItem {

    public VoiceMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.VOICE_RECEIVE_TYPE : MessageItem.VOICE_SEND_TYPE;
    }
}
