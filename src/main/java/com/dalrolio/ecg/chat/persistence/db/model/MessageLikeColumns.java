/*
 * Names the columns of a like record for a message: channel and room fields, the server and local
 * message ids, and the like count, liked flag, version, update time and liking users, returned as
 * a new array on each call.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

public final class MessageLikeColumns extends BaseChatColumns {


    public static final String SERVER_UUID = "serverUUid";
    public static final String LOCAL_MESSAGE_UUID = "localMessageUuid";
    public static final String LIKE_COUNT = "likeCount";
    public static final String IS_LIKED = "isLiked";
    public static final String VERSION = "version";
    public static final String UPDATED_AT = "updatedAt";
    public static final String LIKE_USERS = "likeUsers";


    public static String[] getColumns() {
        return new String[]{"dataVersion", "ChannelType", "ChannelId", "roomId", SERVER_UUID, LOCAL_MESSAGE_UUID,
                LIKE_COUNT, IS_LIKED, VERSION, UPDATED_AT, LIKE_USERS};
    }

}
