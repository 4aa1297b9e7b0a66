package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.api.impl.GameApiImpl;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏相关对接操作接口
 */
public interface GameApi {
    /**
     * Each call builds a new GameApiImpl; nothing is cached here.
     */
    public static class Factory {
        public static GameApi create() {
            return new GameApiImpl();
        }
    }

    /**
     * 设置当前显示频道
     * @param channel the id of the channel which is going to be set current
     * @param type 频道类型
     */
    void setCurrentTabToGame(String channel, ChannelType type);

    /**
     * 通知游戏层最新消息
     * @param channel which channel this message belongs to
     * @param msgInfo message information contains message content sent time etc
     */
    void notifyGameLastMessage(ChannelInfoWrapper channel, MessageInfo msgInfo);

    /**
     * 通知游戏层消息发送成功
     * @param channelInfo which channel this message belongs to
     * @param msgInfo message information contains message content sent time etc
     */
    void  notifyGameMessageSendSuccess(ChannelInfoWrapper channelInfo, MessageInfo msgInfo);

    /**
     * 加入按钮点击跳转方法
     */
    void joinAllianceClick();
    /**
     * 通知最新消息
     * @param channel which channel this message belongs to
     * @param messageList message list information contains message content sent time etc
     */
    void notifyLastMessage(ChannelInfoWrapper channel, List<MessageInfo> messageList);
    /**
     * Overload for messages already in map form instead of MessageInfo objects.
     */
    void notifyLastMessage(ChannelInfoWrapper channel, ArrayList<Map<String, Object>> messageList);
    /**
     * Overload that takes only the chat room id and no message list.
     */
    void notifyLastMessage(String chatRoomId);

    /**
     * 是否有消息没有读取.
     * @param channelType 频道类型.
     * @param read 是否已经读取完所有消息.
     */
    void notifyChatTip(ChannelType channelType, boolean read);
    /**
     * Overload without the read flag; the value it implies is decided by the implementation.
     */
    void notifyChatTip(ChannelType channelType);

    /**
     * 是否有消息没有读取.
     * @param read 是否已经读取完所有消息.
     */
    void notifyChatTip(boolean read);

    /**
     * 显示成员详情
     * @param friend 成员
     */
    void showPlayer(IFriend friend);

    void notifyGameShowTreasureIcon(ChannelInfoWrapper channel, MessageInfo msgInfo);

}
