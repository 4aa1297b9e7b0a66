package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

/**
 * Callbacks of one channel, registered on its ChannelInfoWrapper.
 */
public interface ChannelListener {

    // 收到消息回调
    void receiveMessage(MessageInfo messageInfo);

    // 发送消息成功回调
    void sendMessageSuccess(MessageInfo messageInfo);
}
