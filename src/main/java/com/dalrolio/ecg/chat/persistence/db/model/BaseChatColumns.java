package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * Base of the column classes of channel-bound rows: the columns that tie a row to its channel.
 */
public class BaseChatColumns extends BaseColumns {
    public static final String CHANNEL_TYPE = "ChannelType";
    public static final String CHANNEL_ID = "ChannelId";
    public static final String ROOM_ID = "roomId";
}
