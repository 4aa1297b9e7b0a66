/*
 * Wraps a tip message and always returns TIP_TYPE, with no receive or send variant.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class TipMessageItem extends MessageItem {

    public TipMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return MessageItem.TIP_TYPE;
    }
}
