/*
 * Picks the unsupported-message layout type by isLeft: true gives receive, false gives send.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class UnsuportTipMessageItem extends MessageItem {
    public UnsuportTipMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.UNSUPPORT_RECEIVE_TYPE : MessageItem.UNSUPPORT_SEND_TYPE;
    }
}
