/*
 * Wraps a shared-content message, giving the tip code when its message reports the TIP type and
 * otherwise the share receive or send code by side.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class ShareMessageItem extends MessageItem {
    public ShareMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        // The type is read on each call, so a message reporting TIP renders as a single tip code
        // instead of a share code.
        if (message.getType() == IMessage.Type.TIP) {
            return MessageItem.TIP_TYPE;
        }
        return isLeft() ? MessageItem.SHARE_RECEIVE_TYPE : MessageItem.SHARE_SEND_TYPE;
    }
}
