/*
 * Wraps a red package message, created by wrap only while red packages are switched on, and picks
 * the receive or send code by side.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class RedPackageMessageItem extends MessageItem {

    public RedPackageMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.RED_PACKAGE_RECEIVE_TYPE : MessageItem.RED_PACKAGE_SEND_TYPE;
    }
}
