/*
 * Wraps a text message made only of emojis, returning the emoji receive code for left-side items
 * and the send code otherwise.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class EmojisMessageItem extends MessageItem {

    public EmojisMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.EMOJIES_RECEIVE_TYPE : MessageItem.EMOJIES_SEND_TYPE;
    }
}
