/*
 * Picks the witch card layout type by isLeft: true gives the receive type, false gives the send
 * type.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class WitchCardMessageItem extends MessageItem {
    public WitchCardMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.WITCH_CARD_RECEIVE_TYPE : MessageItem.WITCH_CARD_SEND_TYPE;
    }
}
