/*
 * Wraps a message as a list item whose type code is always BUILDINGS_OCCUPY, with no separate
 * receive or send variant.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class BuildingsOccupyMessageItem extends MessageItem {

    public BuildingsOccupyMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return MessageItem.BUILDINGS_OCCUPY;
    }
}
