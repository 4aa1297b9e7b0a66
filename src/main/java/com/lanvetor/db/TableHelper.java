/*
 * Builds SQLite table names and path strings for chat sessions, and closes cursors without
 * throwing. Table names come in two forms: Chat_ followed by the raw room id, or Chat_ followed by
 * the MD5 of the SQL-escaped room id. A switch routes the hashed form through an LRU cache, and a
 * sessionType of -1 yields null from each table-name method.
 */
package com.lanvetor.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.LruCache;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;

public class TableHelper {
    private static final String TAG = "TableHelper";

    /**
     * Holds at most 200 sessionId_sessionType keys mapped to hashed names; the least recently used
     * entry is evicted first.
     */
    private static final LruCache<String, String> TABLE_NAME_CACHE = new LruCache<>(200);

    /**
     * 获取表名
     */
    public static String getChatName(String sessionId, int sessionType) {
        if (sessionType == -1) {
            return null;
        }

        String roomId = ChannelHelper.getRoomId(sessionType, sessionId);
        return "Chat_" + roomId;
    }

    /**
     * 获取表名（经过md5加密）
     */
    public static String getChatNameMd5(String sessionId, int sessionType) {
        if (SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
            return getTableNameNew(sessionId, sessionType);
        }
        if (sessionType == -1) {
            return null;
        }
        String roomId = ChannelHelper.getRoomId(sessionType, sessionId);
        // sqlEscapeString wraps the id in single quotes and doubles any inner quote, so the hash
        // is taken over the quoted form; e.g. r1 is hashed as 'r1'. Any code that must reproduce
        // these names has to hash the same form.
        String roomIdEscape = DatabaseUtils.sqlEscapeString(roomId);
        String roomIdMd5 = EncryptHelper.md5(roomIdEscape);
        // If md5 returns null, the name carries the escaped text itself, e.g. Chat_'r1'.
        String roomIdHash = roomIdMd5 != null ? roomIdMd5 : roomIdEscape;
        return "Chat_" + roomIdHash;
    }

    /**
     * 获取表名（md5，带缓存）
     */
    public static String getTableNameNew(String sessionId, int sessionType) {
        if (sessionType == -1) {
            return null;
        }
        // E.g. session 42 of type 1 gives key 42_1; concatenation never yields null, which
        // LruCache rejects as a key.
        String key = sessionId + "_" + sessionType;
        String name = TABLE_NAME_CACHE.get(key);
        if (name == null) {
            String roomId = ChannelHelper.getRoomId(sessionType, sessionId);
            String roomIdEscape = DatabaseUtils.sqlEscapeString(roomId);
            String roomIdMd5 = EncryptHelper.md5(roomIdEscape);
            String roomIdHash = roomIdMd5 != null ? roomIdMd5 : roomIdEscape;
            name = "Chat_" + roomIdHash;
            TABLE_NAME_CACHE.put(key, name);
        }
        return name;
    }

    /**
     * 获取聊天路径
     */
    public static String getChatTablePath(ChannelInfo channelInfo) {
        // E.g. channel c1, type value 2, room r9 gives c1/2/r9.
        return channelInfo.getChannelId() + "/" + channelInfo.getChannelType().value() + "/" + channelInfo.getRoomId();
    }

    /**
     * 获取Channel表更新路径
     */
    public static String getUpdateChannelPath(ChannelInfo channelInfo) {
        return "Channel" + "/" + channelInfo.getChannelId() + "/"
                + channelInfo.getChannelType().value() + "/" + channelInfo.getRoomId();
    }

    /**
     * 关闭游标
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();

            }
        } catch (Exception e) {
            // A failing close is logged and swallowed, so callers can use this in finally blocks.
            SDKLog.e(TAG, "closeCursor-e:" + e);
        }

    }
}
