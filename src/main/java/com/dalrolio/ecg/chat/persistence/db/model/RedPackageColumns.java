package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * Columns of the RedPackage table.
 */
public final class RedPackageColumns extends BaseChatColumns {

    /**
     * Returns a new array on each call.
     */
    public static String[] getColumns() {
        return new String[]{DATA_VERSION, CHANNEL_TYPE, CHANNEL_ID, "serverUUid", "localMessageUuid", "status", ROOM_ID,
                "redEnvelopeId"};
    }
}
