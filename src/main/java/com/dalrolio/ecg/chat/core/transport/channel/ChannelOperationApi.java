package com.dalrolio.ecg.chat.core.transport.channel;

import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public interface ChannelOperationApi {
    /**
     * 删除聊天频道
     * @param channelId 聊天频道 ID
     * @param type 聊天频道类型
     */
    void delete(String channelId, ChannelType type);

    /**
     * 标记频道消息为已读
     * @param channelId 聊天频道 ID
     * @param type 聊天频道类型
     */
    void markAsRead(String channelId, ChannelType type);

    /**
     * Sends the "chat.cancelTopMsg" command; the implementation returns without sending when
     * channelId is empty or type is null, while msgId is not checked.
     */
    void cannelTopMsg(String msgId, String channelId, ChannelType type);
    /**
     * isReceive is only forwarded on the newer send path; the other path sends the MessageInfo
     * alone.
     */
    void topMsg(MessageInfo messageInfo,boolean isReceive);
}
