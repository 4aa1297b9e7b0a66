/*
 * Holds the table names and SQL DDL strings for the chat database: the Channel and User tables,
 * per-channel chat tables, a combined NewChatTableV3 table, and the RedPackage, MessageLike and
 * LuckyCard tables with their indexes. The chat table and index statements carry the
 * Chat_%chat_id% placeholder, which callers replace with a concrete table name before running
 * them. All statements use IF NOT EXISTS, so running them against an existing schema does not
 * fail. CREATE_TABLE_CHAT reads a SwitchManager flag once, when this class initializes, so later
 * flag changes do not alter it.
 */
package com.lanvetor.db;

import com.dalrolio.ecg.chat.core.config.SwitchManager;

public class DBDefinition {
    public static final String TABLE_CHANNEL = "Channel";
    public static final String TABLE_CHAT = "Chat";
    public static final String TABLE_USER = "User";
    public static final String TABLE_REDPACKAGE = "RedPackage";
    public static final String TABLE_MESSAGE_LIKE = "MessageLike";
    public static final String TABLE_LUCKY_CARD = "LuckyCard";
    /**
     * Equals the whole Chat_%chat_id% token in CREATE_TABLE_CHAT and the index statements, so
     * String.replace swaps prefix and id together; e.g. replacing it with X turns the table clause
     * into CREATE TABLE IF NOT EXISTS X(.
     */
    public static final String CHAT_TABLE_NAME_PLACEHOLDER = TABLE_CHAT + "_%chat_id%";
    /**
     * Name hard-coded in CREATE_TABLE_CHAT_NEW.
     */
    public static final String CHAT_TABLE_NAME_NEW = "NewChatTableV3";
    public static final String CHAT_TABLE_NAME_NEW_V2 = "NewChatTableV2";
    public static final String CHAT_TABLE_NAME_NEW_OLD = "NewChatTable";


    /**
     * roomId is the primary key, so there is one row per room; a ChannelType below zero fails the
     * CHECK and the row is rejected.
     */
    public static final String CREATE_TABLE_CHANNEL = "CREATE TABLE IF NOT EXISTS "
            + "Channel(dataVersion INT4 DEFAULT 42, "
            + "ChannelType INTEGER CHECK(ChannelType >= 0) , "
            + "ChannelId TEXT , "
            + "roomId TEXT NOT NULL PRIMARY KEY , "
            + "memberUids TEXT , "
            + "ChatRoomOwner TEXT , "
            + "CustomName TEXT , "
            + "LatestTime INTEGER DEFAULT -1 , "
            + "previousSynMaxCreateTime INTEGER DEFAULT -1 , "
            + "unreadMessageCount INTEGER DEFAULT -1 , "
            + "lastReadMessageTime INTEGER DEFAULT -1 , "
            + "lastAtMessageTime INTEGER DEFAULT -1 , "
            + "Draft TEXT , "
            + "DraftTime INTEGER DEFAULT -1 , "
            + "TopTime INTEGER DEFAULT 0, "
            + "NoDisturb INTEGER DEFAULT 0, "
            + "topMsgIdFix TEXT , "
            + "rules TEXT , "
            + "permissions TEXT , "
            + "managers TEXT , "
            + "usersCanSpeak TEXT , "
            + "isCollapse INTEGER DEFAULT 0, "
            + "isDeleted INTEGER DEFAULT 1 "
            + ") ";

    /**
     * userId is the primary key; a second plain insert for the same user conflicts, while replace
     * overwrites the row.
     */
    public static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS "
            + "User(dataVersion INT4 DEFAULT 42, "
            + "userId TEXT PRIMARY KEY , "
            + "userName TEXT , "
            + "allianceId TEXT , "
            + "allianceShortName TEXT , "
            + "extra TEXT , "
            + "allianceRank INTEGER DEFAULT -1 , "
            + "serverId INTEGER DEFAULT -1 , "
            + "headPicUrl TEXT , "
            + "cityLevel INTEGER DEFAULT -1 , "
            + "lordLevel INTEGER DEFAULT -1 , "
            + "lastUpdateTime INTEGER DEFAULT 0 , "
            + "userLanguage TEXT , "
            + "destroyed INTEGER DEFAULT 0 "
            + ")";

    /**
     * Supplies the last two chat columns and the closing parenthesis, so the fragment before it
     * must end with a comma; e.g. "updatedTime INTEGER DEFAULT 0 , " followed by this closes the
     * column list.
     */
    private static String getColumnString() {
        String col = "";
        col += "bannedTimeStemp INTEGER DEFAULT 0 , ";
        col += "errorMessageType INTEGER DEFAULT 1 ";
        col += ")";
        return col;
    }

    /**
     * The columns after updatedTime depend on the reply flag read at class load: with it on,
     * themeList4 and replyMessageInfo4 come before the two columns from getColumnString. The name
     * placeholder must be replaced before this is executed.
     */
    public static final String CREATE_TABLE_CHAT = "CREATE TABLE IF NOT EXISTS "
            + "Chat_%chat_id%(dataVersion INT4 DEFAULT 42, "
            + "localMessageUuid TEXT , "
            + "sendUserId TEXT , "
            + "recieverUserId TEXT , "
            + "ChannelType INTEGER CHECK(ChannelType >= 0 ) , "
            + "CreateTime INTEGER DEFAULT 0 , "
            + "sendLocalTime INTEGER DEFAULT 0 , "
            + "roomId TEXT , "
            + "msg TEXT , "
            + "Translation TEXT , "
            + "OriginalLanguage TEXT , "
            + "TranslatedLanguage TEXT , "
            + "Status INTEGER DEFAULT -1 , "
            + "ChannelId TEXT , "
            + "showType INTEGER CHECK(showType >= 0 ) , "
            + "AtUids TEXT , "
            + "gameType INTEGER , "
            + "sdkExtra TEXT , "
            + "sendErrorCode INTEGER CHECK(sendErrorCode >= 0 ) , "//错误码
            + "errorDescription TEXT , "//错误描述
            + "specialShowDetail TEXT , "
            + "appExtra TEXT , "//应用层扩展字段
            + "gameExtra TEXT , "//游戏内部扩展字段
            + "serverUUid TEXT , "
            + "Mentioned INTEGER DEFAULT 0 , "//是否被@
            + "localFilePath TEXT ,"
            + "fileMd5 TEXT ,"
            + "mediaUrl TEXT ,"
            + "duration INTEGER DEFAULT 0 ,"
            + "isClicked INTEGER DEFAULT 0 ,"
            + "Recalled INTEGER DEFAULT 0 , "
            + "updatedTime INTEGER DEFAULT 0 , "
            + (SwitchManager.get().isReplyMessageEnable() ? "themeList4 TEXT ," +
                    "replyMessageInfo4 TEXT ," : "")
            + getColumnString();

    /**
     * Same columns as the chat template, but with both reply columns always present and an extra
     * oldTableNameMd5 column, under the fixed table name NewChatTableV3.
     */
    public static final String CREATE_TABLE_CHAT_NEW = "CREATE TABLE IF NOT EXISTS "
            + "NewChatTableV3(dataVersion INT4 DEFAULT 42, "
            + "localMessageUuid TEXT , "
            + "sendUserId TEXT , "
            + "recieverUserId TEXT , "
            + "ChannelType INTEGER CHECK(ChannelType >= 0 ) , "
            + "CreateTime INTEGER DEFAULT 0 , "
            + "sendLocalTime INTEGER DEFAULT 0 , "
            + "roomId TEXT , "
            + "msg TEXT , "
            + "Translation TEXT , "
            + "OriginalLanguage TEXT , "
            + "TranslatedLanguage TEXT , "
            + "Status INTEGER DEFAULT -1 , "
            + "ChannelId TEXT , "
            + "showType INTEGER CHECK(showType >= 0 ) , "
            + "AtUids TEXT , "
            + "gameType INTEGER , "
            + "sdkExtra TEXT , "
            + "sendErrorCode INTEGER CHECK(sendErrorCode >= 0 ) , "//错误码
            + "errorDescription TEXT , "//错误描述
            + "specialShowDetail TEXT , "
            + "appExtra TEXT , "//应用层扩展字段
            + "gameExtra TEXT , "//游戏内部扩展字段
            + "serverUUid TEXT , "
            + "Mentioned INTEGER DEFAULT 0 , "//是否被@
            + "localFilePath TEXT ,"
            + "fileMd5 TEXT ,"
            + "mediaUrl TEXT ,"
            + "duration INTEGER DEFAULT 0 ,"
            + "isClicked INTEGER DEFAULT 0 ,"
            + "Recalled INTEGER DEFAULT 0 , "
            + "updatedTime INTEGER DEFAULT 0 , "
            + "themeList4 TEXT , "
            + "replyMessageInfo4 TEXT , "
            + "oldTableNameMd5 TEXT , "
            + getColumnString();

    /**
     * Lists 34 chat columns in DDL order, leaving out themeList4, replyMessageInfo4 and
     * oldTableNameMd5, so it names only columns that both chat table statements define.
     */
    public static final String chatColumns[] = new String[]{
            "dataVersion",
            "localMessageUuid",
            "sendUserId",
            "recieverUserId",
            "ChannelType",
            "CreateTime",
            "sendLocalTime",
            "roomId",
            "msg",
            "Translation",
            "OriginalLanguage",
            "TranslatedLanguage",
            "Status",
            "ChannelId",
            "showType",
            "AtUids",
            "gameType",
            "sdkExtra",
            "sendErrorCode",
            "errorDescription",
            "specialShowDetail",
            "appExtra",
            "gameExtra",
            "serverUUid",
            "Mentioned",
            "localFilePath",
            "fileMd5",
            "mediaUrl",
            "duration",
            "isClicked",
            "Recalled",
            "updatedTime",
            "bannedTimeStemp",
            "errorMessageType"
    };

    /**
     * redEnvelopeId is the NOT NULL primary key, so rows without it are rejected and duplicates
     * conflict.
     */
    public static final String CREATE_TABLE_REDPACKAGE = "CREATE TABLE IF NOT EXISTS " + "RedPackage("
            + "dataVersion INT4 DEFAULT 42, "
            + "ChannelType INTEGER CHECK(ChannelType >= 0) , "
            + "ChannelId TEXT , "
            + "serverUUid TEXT , "
            + "localMessageUuid TEXT , "
            + "status TEXT , "
            + "roomId TEXT , "
            + "redEnvelopeId TEXT NOT NULL PRIMARY KEY  "
            + ") ";

    /**
     * Indexes MessageLike by channel, so it must run after CREATE_TABLE_MESSAGE_LIKE even though
     * it is declared first.
     */
    public static final String CREATE_INDEX_MESSAGE_LIKE_CHANNEL = "CREATE INDEX IF NOT EXISTS " + "idx_message_like_channel ON MessageLike ( " + "ChannelId" + ", " + "ChannelType" + " ) ";
    /**
     * serverUUid is the NOT NULL primary key, so there is at most one row per value.
     */
    public static final String CREATE_TABLE_MESSAGE_LIKE = "CREATE TABLE IF NOT EXISTS " + "MessageLike("
            + "dataVersion INT4 DEFAULT 42, "
            + "ChannelType INTEGER CHECK(ChannelType >= 0) , "
            + "ChannelId TEXT , "
            + "roomId TEXT , "
            + "serverUUid TEXT NOT NULL PRIMARY KEY , "
            + "localMessageUuid TEXT , "
            + "likeCount INTEGER DEFAULT 0 , "
            + "isLiked INTEGER DEFAULT 0 , "
            + "version INTEGER DEFAULT 0 , "
            + "updatedAt INTEGER DEFAULT 0 , "
            + "likeUsers TEXT "
            + ") ";

    /**
     * gameEventId is the NOT NULL primary key, so there is at most one row per value.
     */
    public static final String CREATE_TABLE_LUCKY_CARD = "CREATE TABLE IF NOT EXISTS " + "LuckyCard("
            + "dataVersion INT4 DEFAULT 42, "
            + "ChannelType INTEGER CHECK(ChannelType >= 0) , "
            + "ChannelId TEXT , "
            + "serverUUid TEXT , "
            + "localMessageUuid TEXT , "
            + "status TEXT , "
            + "roomId TEXT , "
            + "expiredTime INTEGER DEFAULT 0 , "
            + "gameEventId TEXT NOT NULL PRIMARY KEY  "
            + ") ";

    /**
     * Only the ON clause carries the placeholder; the index name itself stays localMessageUuid.
     */
    public static final String CREATE_TABLE_INDEX_CHAT_LOCAL_ID = "CREATE INDEX IF NOT EXISTS " + "localMessageUuid ON Chat_%chat_id% ( " + "localMessageUuid" + " ) ";
    /**
     * Same pattern, indexing serverUUid.
     */
    public static final String CREATE_TABLE_INDEX_CHAT_MESSAGE_ID = "CREATE INDEX IF NOT EXISTS " + "serverUUid ON Chat_%chat_id% ( " + "serverUUid" + " ) ";

    /**
     * Composite index pairing localMessageUuid with oldTableNameMd5. The target table needs the
     * oldTableNameMd5 column, which among these statements only CREATE_TABLE_CHAT_NEW defines.
     */
    public static final String CREATE_TABLE_INDEX_CHAT_LOCAL_ID_NEW = "CREATE INDEX IF NOT EXISTS " + "localMessageUuid ON Chat_%chat_id% ( " + "localMessageUuid" + "," + "oldTableNameMd5" + " ) ";
    public static final String CREATE_TABLE_INDEX_CHAT_MESSAGE_ID_NEW = "CREATE INDEX IF NOT EXISTS " + "serverUUid ON Chat_%chat_id% ( " + "serverUUid" + "," + "oldTableNameMd5" + " ) ";
    /**
     * Puts CreateTime in descending order before oldTableNameMd5, so newest-first reads by
     * creation time can use it.
     */
    public static final String CREATE_TABLE_INDEX_CHAT_OLD_TABLE_CREATE_TIME_NEW = "CREATE INDEX IF NOT EXISTS " + "idx_oldTable_createTime ON Chat_%chat_id% ( " + "CreateTime" + " DESC," + "oldTableNameMd5" + " ) ";
    /**
     * Single-column index on oldTableNameMd5, for lookups filtered by that column alone.
     */
    public static final String CREATE_TABLE_INDEX_CHAT_OLD_TABLE_NAME_MD5_NEW = "CREATE INDEX IF NOT EXISTS " + "oldTableNameMd5 ON Chat_%chat_id% ( " + "oldTableNameMd5" + " ) ";
}
