package com.lanvetor.db.api;

import com.lanvetor.db.DBManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

/**
 * Channel reads over DBManager. The rows of every server and alliance come back; ChannelList
 * keeps the ones of the given server and alliance and clears the rest.
 */
public class DBQuery {

    /**
     * Each row's unread count is counted again from its messages.
     */
    public static List<ChannelInfo> queryAllChannels(String userId, int serverId, String allianceId) {
        return DBManager.getInstance().queryAllChannel(userId);
    }

    /**
     * Each row keeps the unread count stored with it.
     */
    public static List<ChannelInfo> queryAllChannelsNew(String userId, int serverId, String allianceId) {
        return DBManager.getInstance().getAllChannel();
    }

    public static ChannelInfo querySpecialChannel(int channelType, String channelId) {
        return DBManager.getInstance().getChannel(channelId, ChannelType.fromInt(channelType));
    }
}
