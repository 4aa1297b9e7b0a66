/*
 * Keeps one SQLite database file per user for chat data, named after the current user id. It
 * creates the User, Channel and MessageLike tables, plus RedPackage, LuckyCard and the merged chat
 * table when their switches allow. Older files are migrated one version step at a time. Every
 * table is created through createBasicTable, which checks sqlite_master first and then registers
 * the new table with its content provider. onUpgrade runs each step whose version window spans the
 * old and new versions, all inside one transaction. Instances come from a lazily built singleton,
 * and clearInstance drops it.
 */
package com.lanvetor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.PermissionsUtil;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.dalrolio.ecg.chat.user.UserManager;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import skin.support.utils.ContextUtil;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Besides being the schema version, this value is baked in as the DEFAULT of the dataVersion
     * column in every table created here, so rows inserted now carry 42.
     */
    public static final int CURRENT_DATABASE_VERSION = 42;
    private static final String TAG = "DBHelper";
    /**
     * Each constant is a version boundary that onUpgrade compares against; the numbers are not
     * declared in ascending order, so read them by value rather than position when adding a step.
     */
    private static final int VERSION_ADD_FRAME = 19;
    private static final int VERSION_ADD_UNREAD = 20;
    private static final int VERSION_ADD_ERROE_MESSAGE_TYPE = 23;
    private static final int VERSION_REPLY_MESSAGE_FINAL = 40;
    private static final int VERSION_UPDATE_ALLIANCE_GAME_TYPE = 24;
    private static final int VERSION_UPDATE_GAME_TYPE = 22;
    private static final int VERSION_ADD_GAME_TYPE = 21;
    private static final int VERSION_ADD_TOP_TIME = 25;
    private static final int VERSION_ADD_AT_MESSAGE = 26;
    private static final int VERSION_ADD_NO_DISTURB = 27;
    private static final int VERSION_ADD_MESSAGE_RECALL = 28;
    private static final int VERSION_ADD_MEDIA = 29;
    private static final int VERSION_ADD_REPLY = 30;
    private static final int VERSION_RED_PACKAGE = 31;
    private static final int VERSION_DESTROYED = 32;
    private static final int VERSION_ADD_UPDATE_TIME = 33;
    private static final int VERSION_FIX_REPLY = 34;
    private static final int VERSION_ADD_TOPMSG = 35;
    private static final int VERSION_ADD_TOPMSG_FIX = 36;
    private static final int VERSION_ADD_TOPMSG_FIX_NEW = 37;

    private static final int VERSION_ADD_GROUP_RULES_PERMISSIONS = 38;
    private static final int VERSION_REPLY_MESSAGE = 39;
    private static final int VERSION_LUCKY_CARD = 41;
    private static final int VERSION_MESSAGE_LIKE = 42;

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed helper.
     */
    private static volatile DBHelper instance = null;

    private DBHelper(Context context) {
        // The version asked of SQLiteOpenHelper follows the reply-message switch: with it on the
        // target is 42, with it off 39, so the reply merge step and everything after it run only
        // when the switch is on.
        super(context, getDBFilePath(context), null, SwitchManager.get().isReplyMessageEnable() ? CURRENT_DATABASE_VERSION : VERSION_REPLY_MESSAGE);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getDBFilePath:" + getDBFilePath(context));
        }
        if (SDKLog.isDebugLoggable()) {
            // The constructor passes a bare file name, so the framework resolves it against the
            // app database directory; this log shows the absolute path that results.
            File f = ContextUtil.getAppContext().getDatabasePath(getDBFilePath(context));
            SDKLog.d(TAG, "getDatabasePath:" + f.getAbsolutePath());
        }
    }

    /**
     * The context is used only by the call that builds the instance; later calls return the cached
     * helper whatever context they pass.
     */
    public static DBHelper getInstance(Context context) {
        if (null == instance) {
            // Second null check under the lock ensures only one helper is built even if several
            // threads race past the first check.
            synchronized (DBManager.class) {
                if (null == instance) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * After this, the next getInstance call builds a new helper, which re-reads the current user
     * id and so opens that user's file.
     */
    public static void clearInstance() {
        instance = null;
    }

    private static final String DATABASE_NAME = "chat_service.db";

    /**
     * Passes false, so no directory is prepended and the result is only the file name, e.g. user
     * id 12345 gives 12345.db.
     */
    public static String getDBFilePath(Context context) {
        return getDBDirectoryPath(context, false) + getDBFileName();
    }

    /**
     * Same file name but prefixed with the databases directory beside the cache dir, giving
     * <parent of cache dir>/databases/12345.db; the directory is created if absent.
     */
    public static String getDBFileRealPath(Context context) {
        return getDBDirectoryPath(context, true) + getDBFileName();
    }

    /**
     * Any user id rejected by UserUtil.check maps to unknownUser.db, so all such users share that
     * one file.
     */
    private static String getDBFileName() {
        String userId = UserManager.getInstance().getCurrentUserId();
        return (UserUtil.check(userId) ? userId : "unknownUser") + ".db";
    }

    /**
     * Only the isUseCache path builds a directory and creates it on disk; otherwise the returned
     * prefix is empty.
     */
    private static String getDBDirectoryPath(Context context, boolean isUseCache) {
        String dbPath = "";
        if (isUseCache) {
            dbPath = context.getCacheDir().getParentFile().getAbsolutePath() + "/databases/";
            prepareDirectory(dbPath);
        }
        return dbPath;
    }

    private static boolean isSDCardWritable() {
        return isSDcardAvaiable() && PermissionsUtil.get().isSDCardPermissionAvaiable();
    }

    /**
     * Returns true if the path is already a directory, otherwise the mkdirs result, which is false
     * when a plain file already sits at that path.
     */
    private static boolean prepareDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return dir.mkdirs();
        } else {
            return true;
        }
    }


    /**
     * Mounted read-write storage is the only state counted as available; read-only mounts and
     * other states return false.
     */
    private static boolean isSDcardAvaiable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs only for a brand-new file and writes the latest columns directly, so a fresh install
     * needs none of the ALTER steps in onUpgrade. Tables behind switches that are off now are
     * created later only if an upgrade window covering them is crossed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // userId is the primary key; the numeric fields default to -1 and lastUpdateTime to 0, so
        // readers can tell unset values apart.
        String createUserTableSQL = "CREATE TABLE IF NOT EXISTS User(dataVersion INT4 DEFAULT " + CURRENT_DATABASE_VERSION + ", userId TEXT PRIMARY KEY " +
                ", userName TEXT " +
                ", allianceId TEXT " +
                ", allianceShortName TEXT " +
                ", extra TEXT " +
                ", allianceRank INTEGER DEFAULT -1 " +
                ", serverId INTEGER DEFAULT -1 " +
                ", headPicUrl TEXT " +
                ", cityLevel INTEGER DEFAULT -1 " +
                ", lordLevel INTEGER DEFAULT -1 " +
                ", lastUpdateTime INTEGER DEFAULT 0 " +
                ", userLanguage TEXT " +
                ", destroyed INTEGER DEFAULT 0 " +
                ")";
        createBasicTable(db, "User", createUserTableSQL);

        // roomId, not ChannelId, is the primary key. The CHECK rejects negative ChannelType
        // values. isDeleted defaults to 1, unlike the other flag columns, which default to 0.
        String createChannelTableSQL = "CREATE TABLE IF NOT EXISTS Channel(dataVersion INT4 DEFAULT " + CURRENT_DATABASE_VERSION + ", " +
                "ChannelType INTEGER CHECK(ChannelType >= 0) " +
                ", ChannelId TEXT " +
                ", roomId TEXT NOT NULL PRIMARY KEY " +
                ", memberUids TEXT " +
                ", ChatRoomOwner TEXT " +
                ", CustomName TEXT " +
                ", LatestTime INTEGER DEFAULT -1 " +
                ", previousSynMaxCreateTime INTEGER DEFAULT -1 " +
                ", unreadMessageCount INTEGER DEFAULT -1 " +
                ", lastReadMessageTime INTEGER DEFAULT -1 " +
                ", lastAtMessageTime INTEGER DEFAULT -1 " +
                ", Draft TEXT " +
                ", DraftTime INTEGER DEFAULT -1 " +
                ", TopTime INTEGER DEFAULT 0" +
                ", NoDisturb INTEGER DEFAULT 0" +
                ", topMsgIdFix TEXT " +
                ", rules TEXT " +
                ", permissions TEXT " +
                ", managers TEXT " +
                ", usersCanSpeak TEXT " +
                ", isCollapse INTEGER DEFAULT 0" +
                ", isDeleted INTEGER DEFAULT 1 " +
                ") ";
        createBasicTable(db, "Channel", createChannelTableSQL);

        //红包
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        // The red-package table needs a non-null game context and config with the flag set; if any
        // is missing the table is simply not created here.
        if (gameContext != null && gameContext.getConfig() != null && gameContext.getConfig().isRedPackageEnable()) {

            String createRedPackageTableSQL = "CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT " + CURRENT_DATABASE_VERSION + ", " +
                    "ChannelType INTEGER CHECK(ChannelType >= 0) " +
                    ", ChannelId TEXT " +
                    ", serverUUid TEXT " +
                    ", localMessageUuid TEXT " +
                    ", status TEXT " +
                    ", roomId TEXT " +
                    ", redEnvelopeId TEXT NOT NULL PRIMARY KEY " +
                    " ) ";
            createBasicTable(db, "RedPackage", createRedPackageTableSQL);
        }

        /**
         * 抽卡表
         */
        if (SwitchManager.get().isLuckyCardEnable()) {
            // Lucky-card rows are keyed by gameEventId, so a second insert for the same event
            // collides on the primary key.
            String createLuckyCardTableSQL = "CREATE TABLE IF NOT EXISTS LuckyCard(dataVersion INT4 DEFAULT " + CURRENT_DATABASE_VERSION + ", " +
                    "ChannelType INTEGER CHECK(ChannelType >= 0) " +
                    ", ChannelId TEXT " +
                    ", serverUUid TEXT " +
                    ", localMessageUuid TEXT " +
                    ", status TEXT " +
                    ", roomId TEXT " +
                    ", expiredTime INTEGER DEFAULT 0 " +
                    ", gameEventId TEXT NOT NULL PRIMARY KEY " +
                    " ) ";
            createBasicTable(db, "LuckyCard", createLuckyCardTableSQL);
        }

        /** 消息点赞表 */
        String createMessageLikeTableSQL = "CREATE TABLE IF NOT EXISTS MessageLike(dataVersion INT4 DEFAULT " + CURRENT_DATABASE_VERSION + ", " +
                "ChannelType INTEGER CHECK(ChannelType >= 0) " +
                ", ChannelId TEXT " +
                ", roomId TEXT " +
                ", serverUUid TEXT NOT NULL PRIMARY KEY " +
                ", localMessageUuid TEXT " +
                ", likeCount INTEGER DEFAULT 0 " +
                ", isLiked INTEGER DEFAULT 0 " +
                ", version INTEGER DEFAULT 0 " +
                ", updatedAt INTEGER DEFAULT 0 " +
                ", likeUsers TEXT " +
                ") ";
        createBasicTable(db, "MessageLike", createMessageLikeTableSQL);

        // Created only under the same switch that lets the constructor choose version 42, so fresh
        // files without the switch never hold the merged table.
        if (SwitchManager.get().isReplyMessageEnable()) {
            createBasicTable(db, "NewChatTableV3", DBDefinition.CREATE_TABLE_CHAT_NEW);
        }
    }

    /**
     * Creates a table only when it is missing and then runs follow-up work tied to that table. Any
     * exception thrown inside is caught and dropped without logging, so callers such as onUpgrade
     * carry on to their next step.
     */
    private void createBasicTable(SQLiteDatabase db, String tableName, String createTableSQL) {
        try {
            // Because of this check, index creation and provider registration below happen only in
            // the call that actually creates the table, not when it already exists.
            if (!isTableExists(db, tableName)) {
                db.execSQL(createTableSQL);

                // Indexes of the merged chat table are (re)ensured after every table creation,
                // once that merged table exists
                if (isTableExists(db, "NewChatTableV3")) {
                    // The placeholder is replaced with the merged table name, so the statement
                    // becomes CREATE INDEX IF NOT EXISTS localMessageUuid ON NewChatTableV3 (
                    // localMessageUuid,oldTableNameMd5 ).
                    String sql = "CREATE INDEX IF NOT EXISTS localMessageUuid ON Chat_%chat_id% ( localMessageUuid,oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3");
                    // These index statements need NewChatTableV3 to exist, so they run only when
                    // it does.
                    db.execSQL(sql);

                    sql = "CREATE INDEX IF NOT EXISTS serverUUid ON Chat_%chat_id% ( serverUUid,oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3");
                    db.execSQL(sql);

                    sql = "CREATE INDEX IF NOT EXISTS oldTableNameMd5 ON Chat_%chat_id% ( oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3");
                    db.execSQL(sql);

                    // Leads with CreateTime in descending order and then the source-table column,
                    // unlike the three indexes above it, which start with a lookup column.
                    sql = "CREATE INDEX IF NOT EXISTS idx_oldTable_createTime ON Chat_%chat_id% ( CreateTime DESC,oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3");
                    db.execSQL(sql);
                }

                // The table is registered with the matching provider by exact name; a name not
                // listed here gets no registration.
                if (tableName.equals("User")) {
                    UserContentProvider.addUserTable(tableName);
                } else if (tableName.equals("Channel")) {
                    ChannelContentProvider.addChanneleInfo(tableName);
                } else if (tableName.equals("RedPackage")) {
                    RedPackageContentProvider.addRedPackageInfo(tableName);
                    if (SDKLog.isDebugLoggable()) {
                        // Logs the version constant linked to this table as a marker; the table
                        // name itself is not logged.
                        SDKLog.e(TAG, "createBasicTable:" + VERSION_RED_PACKAGE);
                    }
                } else if (tableName.equals("NewChatTableV3")) {
                    ChatContentNewProvider.addMessageInfo(tableName);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "createBasicTable:" + VERSION_REPLY_MESSAGE_FINAL);
                    }
                } else if (tableName.equals("LuckyCard")) {
                    LuckyCardContentProvider.addLuckyCardInfo(tableName);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "createBasicTable:" + VERSION_LUCKY_CARD);
                    }
                } else if (tableName.equals("MessageLike")) {
                    // MessageLike gets an extra index on ChannelId and ChannelType, built before
                    // the table is registered.
                    db.execSQL("CREATE INDEX IF NOT EXISTS idx_message_like_channel ON MessageLike ( ChannelId, ChannelType ) ");
                    MessageLikeContentProvider.addMessageLikeTable(tableName);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "createBasicTable:" + VERSION_MESSAGE_LIKE);
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns false for an empty name, a null or closed database, or a failed query, so callers
     * then try to create the table.
     */
    private boolean isTableExists(SQLiteDatabase db, String tableName) {
        if (StringUtils.isEmpty(tableName) || db == null || !db.isOpen()) {
            return false;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            // The table name is bound as a parameter; a count above zero means sqlite_master holds
            // a table with exactly that name.
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * Runs on every open, before onCreate or onUpgrade. Write-ahead logging is enabled only while
     * its switch is on.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        if (SwitchManager.get().isAndroidChatDbWalModuleEnable()) {
            db.enableWriteAheadLogging();
        }
    }



    /**
     * A step runs when oldVersion is at or below its lower bound and newVersion at or above its
     * upper bound. For example, old 38 to new 42 skips everything up to the rules step (38 > 37)
     * and runs the reply merge (38 <= 39, 42 >= 40), the lucky card step (38 <= 40, 42 >= 41) and
     * the message-like step (38 <= 41, 42 >= 42).
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        }
        // All steps share one transaction, so an exception that escapes a step reaches the catch
        // before setTransactionSuccessful and the changes are not committed.
        db.beginTransaction();
        try {
            if (oldVersion <= VERSION_ADD_FRAME && newVersion >= VERSION_ADD_UNREAD) {
                upgradeChannel(db);
            }
            if (oldVersion <= VERSION_ADD_UNREAD && newVersion >= VERSION_ADD_GAME_TYPE) {
                upgradeGameType(db);
            }
            if (oldVersion <= VERSION_ADD_GAME_TYPE && newVersion >= VERSION_UPDATE_GAME_TYPE) {
                upgradeHistoryGameType(db);
            }
            if (oldVersion <= VERSION_UPDATE_GAME_TYPE && newVersion >= VERSION_ADD_ERROE_MESSAGE_TYPE) {
                upgradeAllianceGameType(db);
            }
            if (oldVersion <= VERSION_ADD_ERROE_MESSAGE_TYPE && newVersion >= VERSION_UPDATE_ALLIANCE_GAME_TYPE) {
                addChatErrorMessageType(db);
            }
            // Both bounds are 25 here, so this step runs only for files at version 25 or older
            // upgrading to 25 or later.
            if (oldVersion <= VERSION_ADD_TOP_TIME && newVersion >= VERSION_ADD_TOP_TIME) {
                addTopTime(db);
            }
            if (oldVersion <= VERSION_ADD_TOP_TIME && newVersion >= VERSION_ADD_AT_MESSAGE) {
                addAtMessage(db);
            }
            if (oldVersion <= VERSION_ADD_AT_MESSAGE && newVersion >= VERSION_ADD_NO_DISTURB) {
                addNoDusturb(db);
            }
            if (oldVersion <= VERSION_ADD_NO_DISTURB && newVersion >= VERSION_ADD_MESSAGE_RECALL) {
                addChatRecall(db);
            }
            if (oldVersion <= VERSION_ADD_MESSAGE_RECALL && newVersion >= VERSION_ADD_MEDIA) {
                addMedia(db);
            }
            // The red-package window is 30 to 31. The marker is logged whenever a game config
            // exists, even if the flag leaves the table uncreated.
            if (oldVersion <= VERSION_ADD_REPLY && newVersion >= VERSION_RED_PACKAGE) {
                GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                if (gameContext != null && gameContext.getConfig() != null) {
                    if (gameContext.getConfig().isRedPackageEnable()) {
                        String createRedPackageTableSQL = "CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT " + CURRENT_DATABASE_VERSION + ", " +
                                "ChannelType INTEGER CHECK(ChannelType >= 0) " +
                                ", ChannelId TEXT " +
                                ", serverUUid TEXT " +
                                ", localMessageUuid TEXT " +
                                ", status TEXT " +
                                ", roomId TEXT " +
                                ", redEnvelopeId TEXT NOT NULL PRIMARY KEY " +
                                " ) ";
                        createBasicTable(db, "RedPackage", createRedPackageTableSQL);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "onUpgrade:" + VERSION_RED_PACKAGE);
                    }
                }
            }
            // This and the following steps add single columns to existing tables through the
            // helper methods below.
            if (oldVersion <= VERSION_RED_PACKAGE && newVersion >= VERSION_DESTROYED) {
                addDestroyAccount(db);
            }
            if (oldVersion <= VERSION_DESTROYED && newVersion >= VERSION_ADD_UPDATE_TIME) {
                addUpdateTime(db);
            }
            // The window starts at 34 rather than 35, so a file already at 34 still gets the
            // isCollapse column.
            if (oldVersion <= VERSION_FIX_REPLY && newVersion >= VERSION_ADD_TOPMSG) {
                addTopMsg(db);
            }
            if (oldVersion <= VERSION_ADD_TOPMSG_FIX && newVersion >= VERSION_ADD_TOPMSG_FIX_NEW) {
                addTopMsgFix(db);
            }
            if (oldVersion <= VERSION_ADD_TOPMSG_FIX_NEW && newVersion >= VERSION_ADD_GROUP_RULES_PERMISSIONS) {
                addRulesAndPermissions(db);
            }
            // The reply migration runs only with the switch on. It removes both earlier merged
            // tables, creates the V3 table and copies every per-chat table into it.
            if (oldVersion <= VERSION_REPLY_MESSAGE && newVersion >= VERSION_REPLY_MESSAGE_FINAL) {
                if (SwitchManager.get().isReplyMessageEnable()) {
                    if (isTableExists(db, "NewChatTable")) {
                        db.execSQL("DROP TABLE IF EXISTS NewChatTable");
                    }
                    if (isTableExists(db, "NewChatTableV2")) {
                        db.execSQL("DROP TABLE IF EXISTS NewChatTableV2");
                    }

                    // The merged table must exist before addRepliedMessage inserts into it.
                    // Creating it here also creates its indexes, because the index block checks
                    // for this table after each creation.
                    createBasicTable(db, "NewChatTableV3", DBDefinition.CREATE_TABLE_CHAT_NEW);
                    addRepliedMessage(db);
                }
            }
            // The lucky card step needs a non-null game context and config, but the flag that
            // decides creation comes from SwitchManager, not from that config.
            if (oldVersion <= VERSION_REPLY_MESSAGE_FINAL && newVersion >= VERSION_LUCKY_CARD) {
                GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                if (gameContext != null && gameContext.getConfig() != null) {
                    if (SwitchManager.get().isLuckyCardEnable()) {
                        String createLuckyCardTableSQL = "CREATE TABLE IF NOT EXISTS LuckyCard(dataVersion INT4 DEFAULT " + CURRENT_DATABASE_VERSION + ", " +
                                "ChannelType INTEGER CHECK(ChannelType >= 0) " +
                                ", ChannelId TEXT " +
                                ", serverUUid TEXT " +
                                ", localMessageUuid TEXT " +
                                ", status TEXT " +
                                ", roomId TEXT " +
                                ", expiredTime INTEGER DEFAULT 0 " +
                                ", gameEventId TEXT NOT NULL PRIMARY KEY " +
                                " ) ";
                        createBasicTable(db, "LuckyCard", createLuckyCardTableSQL);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "onUpgrade:" + VERSION_LUCKY_CARD);
                    }
                }
            }
            // Uses the same definition as onCreate, so upgraded and fresh files end up with the
            // same MessageLike schema.
            if (oldVersion <= VERSION_LUCKY_CARD && newVersion >= VERSION_MESSAGE_LIKE) {
                /** 消息点赞表 */
                String createMessageLikeTableSQL = "CREATE TABLE IF NOT EXISTS MessageLike(dataVersion INT4 DEFAULT " + CURRENT_DATABASE_VERSION + ", " +
                        "ChannelType INTEGER CHECK(ChannelType >= 0) " +
                        ", ChannelId TEXT " +
                        ", roomId TEXT " +
                        ", serverUUid TEXT NOT NULL PRIMARY KEY " +
                        ", localMessageUuid TEXT " +
                        ", likeCount INTEGER DEFAULT 0 " +
                        ", isLiked INTEGER DEFAULT 0 " +
                        ", version INTEGER DEFAULT 0 " +
                        ", updatedAt INTEGER DEFAULT 0 " +
                        ", likeUsers TEXT " +
                        ") ";
                createBasicTable(db, "MessageLike", createMessageLikeTableSQL);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "onUpgrade:" + VERSION_MESSAGE_LIKE);
                }
            }
            // Reached only when no step let an exception out; steps that catch their own errors
            // still allow the commit.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is logged and not rethrown, so opening the database continues after a
            // failed upgrade.
            SDKLog.e(TAG, "onUpgrade err:", e);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Adds errorMessageType, default 1, to every table whose name starts with Chat. SQLite LIKE
     * ignores ASCII case, so a name such as chatLog would match too.
     */
    private void addChatErrorMessageType(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The doubled percent sign survives formatting as a single %, giving SELECT * FROM
            // sqlite_master WHERE type = 'table' AND name LIKE 'Chat%'.
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat");
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addChatErrorMessageType-sql:" + sql);
            }
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addChatErrorMessageType-tableName:" + tableName);
                }
                // All tables share one try, so if one ALTER throws, for example because the column
                // already exists, the remaining tables are left unaltered.
                db.execSQL("ALTER TABLE " + tableName + " ADD errorMessageType INTEGER DEFAULT 1");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addChatErrorMessageType", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    // channel表新增 unreadMessageCount 字段
    private void upgradeChannel(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Channel ADD unreadMessageCount INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE Channel ADD lastReadMessageTime INTEGER DEFAULT 0");
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM Channel";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    String channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
                    int channelType = cursor.getInt(cursor.getColumnIndex("ChannelType"));
                    // Each channel's chat table is renamed from the plain name TableHelper builds
                    // to its Md5 form, the name that later steps use for per-channel updates.
                    String chatName = TableHelper.getChatName(channelId, channelType);
                    String newTableName = TableHelper.getChatNameMd5(channelId, channelType);
                    String renamChatTable = "ALTER TABLE " + chatName + " RENAME To " + newTableName;
                    db.execSQL(renamChatTable);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //消息表新增字段 gameExtra
    private void upgradeGameType(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeGameType tableName:" + tableName);
                }
                db.execSQL("ALTER TABLE " + tableName + " ADD gameExtra TEXT");
            }
            // Country and alliance channels are always processed; the other channel types only
            // while their switches are on.
            upgradeEveryChannelGameType(ChannelType.COUNTRY, db);
            upgradeEveryChannelGameType(ChannelType.ALLIANCE, db);
            if (SwitchManager.get().isTwdBattlefieldKvkenable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_KVK, db);
            if (SwitchManager.get().isTwdBattlefieldCorpsenable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CORPS, db);
            if (SwitchManager.get().isTwdBattlefieldTvtenable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_TVT, db);
            if (SwitchManager.get().isTwdBattlefieldDtcEnable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_DTC, db);
            if (SwitchManager.get().isTwdBattlefieldQwEnable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_QW, db);
            if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable())
                upgradeEveryChannelGameType(ChannelType.TvTCreateRoom, db);
            if (SwitchManager.get().isTwdMigrateServerRoomEnable())
                upgradeEveryChannelGameType(ChannelType.MigrateServer, db);
            if (SwitchManager.get().isTwdBattlefieldCampenable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CAMP, db);
            if (SwitchManager.get().isPlunderLandEnable())
                upgradeEveryChannelGameType(ChannelType.PLUNDER_LAND, db);
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeGameType", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the live special channel of the given type and updates its Md5-named table. If that
     * channel is unknown, nothing is done; a SQL error propagates to the caller.
     */
    private void upgradeEveryChannelGameType(ChannelType channelType, SQLiteDatabase db) {
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType);
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            String tableName = TableHelper.getChatNameMd5(channelInfoWrapper.channelInfo.getChannelId(), channelInfoWrapper.channelInfo.getChannelType().value());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "upgradeGameType " + channelType + " tableName:" + tableName);
            }
            // ifnull(length(appExtra), 0) turns both NULL and an empty string into 0, so only rows
            // with non-empty appExtra get gameType 1, e.g. NULL leads to 0 and is skipped, while
            // "x" leads to 1 and is updated.
            db.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
        }
    }

    /**
     * Repeats the gameType marking from upgradeGameType without adding any column. One failing
     * channel ends the loop, but the error is logged under the upgradeGameType label.
     */
    private void upgradeHistoryGameType(SQLiteDatabase db) {
        try {
            upgradeEveryChannelGameType(ChannelType.COUNTRY, db);
            upgradeEveryChannelGameType(ChannelType.ALLIANCE, db);
            if (SwitchManager.get().isTwdBattlefieldKvkenable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_KVK, db);
            if (SwitchManager.get().isTwdBattlefieldCorpsenable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CORPS, db);
            if (SwitchManager.get().isTwdBattlefieldTvtenable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_TVT, db);
            if (SwitchManager.get().isTwdBattlefieldDtcEnable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_DTC, db);
            if (SwitchManager.get().isTwdBattlefieldQwEnable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_QW, db);
            if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable())
                upgradeEveryChannelGameType(ChannelType.TvTCreateRoom, db);
            if (SwitchManager.get().isTwdMigrateServerRoomEnable())
                upgradeEveryChannelGameType(ChannelType.MigrateServer, db);
            if (SwitchManager.get().isTwdBattlefieldCampenable())
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CAMP, db);
            if (SwitchManager.get().isPlunderLandEnable())
                upgradeEveryChannelGameType(ChannelType.PLUNDER_LAND, db);
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeGameType", e);
        }
    }

    //联盟频道的游戏消息 gameType 置为 1
    private void upgradeAllianceGameType(SQLiteDatabase db) {
        try {
            ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                String tableName = TableHelper.getChatNameMd5(channelInfoWrapper.channelInfo.getChannelId(), channelInfoWrapper.channelInfo.getChannelType().value());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeAllianceGameType alliance tableName:" + tableName);
                }
                db.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeAllianceGameType", e);
        }
    }

    /**
     * A failure, such as the column already existing, is logged and the upgrade continues.
     */
    private void addTopTime(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD TopTime INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        }
    }

    /**
     * The Channel column is added first in the same try, so if that ALTER fails no Chat table
     * receives the Mentioned column.
     */
    private void addAtMessage(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            db.execSQL("ALTER TABLE Channel ADD lastAtMessageTime INTEGER DEFAULT 0");
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addAtMessage tableName:" + tableName);
                }
                db.execSQL("ALTER TABLE " + tableName + " ADD Mentioned INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A single Channel column whose failure is logged, not propagated.
     */
    private void addNoDusturb(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD NoDisturb INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        }

    }

    /**
     * Adds Recalled to every Chat table; the first failure stops the loop for the remaining
     * tables.
     */
    private void addChatRecall(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD Recalled INTEGER DEFAULT 0");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds five media columns per table in turn; if one throws, that table keeps the columns added
     * so far and later tables get none.
     */
    private void addMedia(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD localFilePath TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD fileMd5 TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD mediaUrl TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD duration INTEGER DEFAULT 0 ");
                db.execSQL("ALTER TABLE " + tableName + " ADD isClicked INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addMedia", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches tables whose name starts with User, which includes the User table created in
     * onCreate.
     */
    private void addDestroyAccount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "User");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD destroyed INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addDestroyAccount", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds updatedTime to each Chat table; failures are logged under the addMedia label.
     */
    private void addUpdateTime(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat");
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD updatedTime INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addMedia", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies every row of every Chat table into NewChatTableV3 and stamps each row's
     * oldTableNameMd5 with the source table name. Tables starting with NewChat do not match Chat%,
     * so the target is never read as a source.
     */
    private void addRepliedMessage(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat");

            StringBuilder columnsBuilder = new StringBuilder();
            // The column list comes from the version 39 schema and is joined with commas, e.g.
            // columns a, b, c become "a,b,c" with no trailing comma.
            String[] columns = MessageColumns.getColumnsWithDbVersion(VERSION_REPLY_MESSAGE);
            for (int i = 0; i < columns.length; i++) {
                columnsBuilder.append(columns[i]);
                if (i != columns.length - 1) {
                    columnsBuilder.append(",");
                }
            }
            String columnsStr = columnsBuilder.toString();
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                StringBuilder mergeSql = new StringBuilder();
                // Builds, for example, INSERT INTO NewChatTableV3 (a,b,c,oldTableNameMd5) SELECT
                // a,b,c,'Chat_x' FROM Chat_x, with the source name as a string literal.
                mergeSql.append("INSERT INTO ").append("NewChatTableV3")
                        .append(" (").append(columnsStr).append(",").append("oldTableNameMd5")
                        .append(") SELECT ").append(columnsStr)
                        .append(",").append("'").append(tableName).append("'")
                        .append(" FROM ").append(tableName);
                // Unlike the SDKLog calls elsewhere, this log is not gated by the debug check, so
                // every merge statement is logged.
                Log.d("DBHelper", "mergeSql:" + mergeSql.toString());
                db.execSQL(mergeSql.toString());
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "marge all finish");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addRepliedMessage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds isCollapse to Channel; a failure is logged and the upgrade continues.
     */
    private void addTopMsg(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD isCollapse INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "addTopMsg", e);
        }
    }

    /**
     * Adds topMsgIdFix to Channel, the column that onCreate defines for fresh files.
     */
    private void addTopMsgFix(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD topMsgIdFix TEXT ");
        } catch (Exception e) {
            SDKLog.e(TAG, "addTopMsgFix", e);
        }
    }

    /**
     * The four columns are added in order within one try, so a failure on one leaves the columns
     * after it missing.
     */
    private void addRulesAndPermissions(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Channel ADD rules TEXT ");
            db.execSQL("ALTER TABLE Channel ADD permissions TEXT ");
            db.execSQL("ALTER TABLE Channel ADD managers TEXT ");
            db.execSQL("ALTER TABLE Channel ADD usersCanSpeak TEXT ");
        } catch (Exception e) {
            SDKLog.e(TAG, "addRulesAndPermissions", e);
        }
    }

}
