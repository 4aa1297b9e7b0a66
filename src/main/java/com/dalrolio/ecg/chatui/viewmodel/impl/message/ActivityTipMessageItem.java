package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class ActivityTipMessageItem extends MessageItem {
    public ActivityTipMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        // One layout for sent and received cards, as for building-occupy messages.
        return MessageItem.ACTIVITY_TIP_TYPE;
    }
}
