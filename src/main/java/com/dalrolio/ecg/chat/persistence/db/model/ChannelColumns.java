package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * Columns of the Channel table, the ones ChannelInfo reads from a Cursor and writes in
 * getContentValues.
 */
public final class ChannelColumns extends BaseChatColumns {

    /**
     * Returns a new array on each call.
     */
    public static String[] getColumns() {
        return new String[]{DATA_VERSION, CHANNEL_TYPE, CHANNEL_ID, ROOM_ID, "memberUids", "ChatRoomOwner", "CustomName",
                "LatestTime", "previousSynMaxCreateTime", "unreadMessageCount", "lastReadMessageTime", "lastAtMessageTime",
                "Draft", "DraftTime", "TopTime", "NoDisturb", "topMsgIdFix", "rules", "permissions", "managers",
                "usersCanSpeak", "isCollapse", "isDeleted"};
    }
}
