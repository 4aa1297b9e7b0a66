/*
 * Lists the column names of a lucky card table. getColumns builds a new array on each call and
 * mixes the constants declared here with literal names that the message column lists also use.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

public final class LuckyCardColumns extends BaseChatColumns {

    public static final String LUCKY_CARD_ID = "gameEventId";
    public static final String SERVERUUID = "serverUUid";
    public static final String LOCAL_MESSAGE_UUID = "localMessageUuid";
    public static final String MESSAGE_STATUS = "status";
    public static final String MESSAGE_EXPIRED_TIME = "expiredTime";

    public static String[] getColumns() {
        return new String[]{"dataVersion", "ChannelType", LUCKY_CARD_ID, SERVERUUID, "roomId", MESSAGE_STATUS, LOCAL_MESSAGE_UUID, "ChannelId", MESSAGE_EXPIRED_TIME};
    }
}
