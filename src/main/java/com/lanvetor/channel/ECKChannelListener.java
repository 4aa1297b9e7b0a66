/*
 * Callbacks for one channel's events: history loading finished, with a flag for whether it was
 * empty, an incoming message, and a successful send.
 */
package com.lanvetor.channel;

import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public interface ECKChannelListener {

    // 历史消息加载完成
    void loadHistoryMessageFinish(String channelId, ChannelType channelType, boolean isEmpty);

    // 收到消息回调
    void receiveMessage(MessageInfo messageInfo);

    // 发送消息成功回调
    void sendMessageSuccess(MessageInfo messageInfo);

}
