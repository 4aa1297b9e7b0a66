/*
 * Wraps a system tip message, always returning SYSTEM_TIP_TYPE whichever side or direction the
 * message has.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class SystemTipMessageItem extends MessageItem {
    public SystemTipMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return MessageItem.SYSTEM_TIP_TYPE;
    }
}
