/*
 * Wraps plain text and every message wrap falls back on, giving the tip code for TIP messages and
 * otherwise the text receive or send code.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class TextMessageItem extends MessageItem {
    public TextMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        // Items built directly from a TIP message still render as tips here, even though wrap
        // sends TIP messages to TipMessageItem.
        if (message.getType() == IMessage.Type.TIP) {
            return MessageItem.TIP_TYPE;
        }
        return isLeft()?MessageItem.TEXT_RECEIVE_TYPE:MessageItem.TEXT_SEND_TYPE;
    }
}
