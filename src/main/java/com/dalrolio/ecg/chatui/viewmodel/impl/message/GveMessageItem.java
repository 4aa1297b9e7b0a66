/*
 * Picks the GVE card layout type by isLeft: true gives the receive type, false gives the send
 * type.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class GveMessageItem extends MessageItem {
    public GveMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.GVE_CARD_RECEIVE_TYPE : MessageItem.GVE_CARD_SEND_TYPE;
    }
}
