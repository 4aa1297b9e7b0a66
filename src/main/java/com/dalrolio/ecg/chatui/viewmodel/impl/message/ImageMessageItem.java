/*
 * Wraps an image message, giving the image receive code for left-side items and the image send
 * code for all others.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class ImageMessageItem extends MessageItem {

    public ImageMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.IMAGE_RECEIVE_TYPE : MessageItem.IMAGE_SEND_TYPE;
    }
}
