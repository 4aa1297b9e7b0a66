/*
 * Declares the storage operations for channel records. It covers inserting, deleting (one record,
 * by type or as a list), updating and querying channels, plus lookups of a channel's last message,
 * its earliest @ messages and a user count. Each blocking method returns its result directly, and
 * most also have an RxJava Single counterpart. queryEarliestAtMessage and
 * queryEarliestAtMessageList have no such counterpart.
 */
package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;

import java.util.List;

/**
 * channel表的增删改查接口定义
 */
public interface ECKChannelDBApi {
    /**
     * 向channel表中插入一个新的Channel数据
     *
     * @param channelInfo Channel数据
     */
    boolean insertChannel(ChannelInfo channelInfo);

    /**
     * 从channel表中删除指定Channel数据
     *
     * @param channelInfo Channel数据
     */
    boolean deleteChannel(ChannelInfo channelInfo);

    /**
     * 从channel表中删除指定类型的Channel数据
     *
     * @param channelInfo Channel数据
     */
    boolean deleteChannelByChannelType(ChannelInfo channelInfo);

    /**
     * 从channel表中批量删除Channel数据
     *
     * @param channelInfoList Channel数据
     */
    boolean deleteChannels(List<ChannelInfo> channelInfoList);

    /**
     * 向channel表中更新Channel数据
     *
     * @param channelInfo Channel数据
     */
    boolean updateChannel(ChannelInfo channelInfo);

    /**
     * 从Channel表中根据channelId和channelType查询Channel数据
     *
     * @param channelType Channel类型
     */
    ChannelInfo queryChannel(String channelId, ChannelType channelType);

    /**
     * 从Channel表中查询所有的Channel数据
     */
    List<ChannelInfo> queryChannelList();

    /**
     * 查询指定Channel的最后一条消息
     */
    MessageInfo queryLastMessage(ChannelInfo channelInfo);

    /**
     * 查询指定Channel中最早的@消息
     */
    MessageInfo queryEarliestAtMessage(ChannelInfo channelInfo);

    /**
     * List form of queryEarliestAtMessage for one channel; the interface leaves ordering and the
     * empty result to implementations.
     */
    List<MessageInfo> queryEarliestAtMessageList(ChannelInfo channelInfo);

    /**
     * 获取总人数
     */
    int getUserCount();

    /**
     * Single forms start here; each emits what its blocking counterpart returns.
     */
    Single<Boolean> asyncInsertChannel(ChannelInfo channelInfo);

    Single<Boolean> asyncDeleteChannel(ChannelInfo channelInfo);

    Single<Boolean> asyncDeleteChannelByChannelType(ChannelInfo channelInfo);

    Single<Boolean> asyncDeleteChannels(List<ChannelInfo> channelInfoList);

    Single<Boolean> asyncUpdateChannel(ChannelInfo channelInfo);

    /**
     * Lookup is keyed by the channelId and channelType pair, as in queryChannel.
     */
    Single<ChannelInfo> asyncQueryChannel(String channelId, ChannelType channelType);

    Single<List<ChannelInfo>> asyncQueryChannelList();

    Single<MessageInfo> asyncQueryLastMessage(ChannelInfo channelInfo);

    /**
     * Single form of getUserCount, boxing the count as an Integer.
     */
    Single<Integer> asyncGetUserCount();
}
