/*
 * Declares message storage operations scoped to one channel. It covers listing messages, paging
 * them by time, fetching one by server id, local id and ack status, and inserting, deleting or
 * updating messages. The V1 variants are documented as skipping the argument checks of
 * insertMessage and updateMessage, so their callers must pass valid arguments themselves. Only the
 * time-paged query and updateMessage have Single-returning forms.
 */
package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import io.reactivex.Single;

import java.util.List;

/**
 * 消息操作相关接口
 */
public interface ECKMessageDBApi {
    /**
     * 从Chat表中查询所有的消息数据
     */
    public List<MessageInfo> queryMessageList(ChannelInfo channelInfo);

    /**
     * 从Chat表中根据时间查询count条消息数据
     * @param time 查询的时间
     * @param count 查询的数据数量
     */
    public List<MessageInfo> queryMessageListByTime(ChannelInfo channelInfo, long time, int count);
    /**
     * Single form of queryMessageListByTime, taking the same channel, time and count.
     */
    public Single<List<MessageInfo>> asyncQueryMessageListByTime(ChannelInfo channelInfo, long time, int count);

    /**
     * 从Chat表中获取serverUuId和localUuId符合的数据
     */
    public MessageInfo getMessage(ChannelInfo channelInfo, String serverUuId, String localUuId, int ackStatus);

    /**
     * 向Chat表中插入消息
     * @param messageInfo 消息
     */
    public boolean insertMessage(ChannelInfo channelInfo, MessageInfo messageInfo);
    /**
     * insertMessage without the argument check.
     */
    public boolean insertMessageV1(ChannelInfo channelInfo, MessageInfo messageInfo);
    /**
     * Batch form of insertMessage for one channel; one boolean reports on the whole list.
     */
    public boolean insertMessageList(ChannelInfo channelInfo, List<MessageInfo> messageInfoList);

    /**
     * 从Chat表中删除指定消息
     * @param messageInfo 消息
     */
    public boolean deleteMessage(ChannelInfo channelInfo, MessageInfo messageInfo);

    /**
     * 从Chat表中更新指定消息
     * @param messageInfo 消息
     */
    public boolean updateMessage(ChannelInfo channelInfo, MessageInfo messageInfo);
    /**
     * updateMessage without the argument check.
     */
    public boolean updateMessageV1(ChannelInfo channelInfo, MessageInfo messageInfo);
    /**
     * Single form of updateMessage, emitting its boolean result.
     */
    public Single<Boolean> asyncUpdateMessage(ChannelInfo channelInfo, MessageInfo messageInfo);
}
