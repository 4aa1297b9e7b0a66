/*
 * Wraps a GIF message whose name wrap could resolve to an image, picking the GIF receive or send
 * code by side.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class GifMessageItem extends MessageItem {

    public GifMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.GIF_RECEIVE_TYPE : MessageItem.GIF_SEND_TYPE;
    }
}
