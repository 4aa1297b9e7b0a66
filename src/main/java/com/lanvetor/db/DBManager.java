/*
 * Singleton data-access layer that reads and writes chat channels, messages, users, red packages,
 * lucky cards and message likes, mostly through content providers whose authorities are built from
 * the app's package name, plus a few direct SQLite calls. initDB must run first: it stores the
 * Context, opens the writable database, initialises the providers and sets the shared isInited
 * flag that many public methods check through isDBAvailable before touching contentResolver.
 * Message operations branch on runtime switches between a shared table filtered by an MD5 column
 * (NewChatTableV3 URIs) and per-channel tables, sometimes writing both. Exceptions raised inside
 * the try blocks are logged, and the caller gets null, an empty list, zero or a silent no-op.
 */
package com.lanvetor.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.LuckyCardInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.MessageLikeEntity;
import com.dalrolio.ecg.chat.core.model.RedPackageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.ChannelColumns;
import com.dalrolio.ecg.chat.persistence.db.model.LuckyCardColumns;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.dalrolio.ecg.chat.persistence.db.model.MessageLikeColumns;
import com.dalrolio.ecg.chat.persistence.db.model.RedPackageColumns;
import com.dalrolio.ecg.chat.persistence.db.model.UserColumns;
import com.dalrolio.ecg.chat.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DBManager {

    /**
     * Single shared instance, created lazily by getInstance; volatile so a thread that reads a
     * non-null reference also sees the constructor's writes under double-checked locking.
     */
    private static volatile DBManager instance = null;

    private ContentResolver contentResolver;
    private DBHelper helper;
    private Context context;
    /**
     * Static flag set true only as the last step of initDBWithoutException and cleared by a failed
     * init-retry or by closeDB; isDBAvailable combines it with a non-null contentResolver to gate
     * most reads and writes.
     */
    private static boolean isInited;
    /**
     * Writable handle obtained from the helper during init; ensureMessageLikeTable and
     * getUserCount use it directly instead of going through a provider. closeDB closes the helper
     * but leaves this reference set, which is why getUserCount also checks isOpen.
     */
    private SQLiteDatabase database = null;
    private final String TAG = DBManager.class.getSimpleName();

    private DBManager() {

    }

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the class lock stops two threads that both saw null from each building
     * an instance.
     */
    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs one init attempt; if it throws and the init-retry switch is on, deletes the database
     * file through cleanLocalData and runs init a second time. When the switch is off, isInited is
     * left at whatever value it held before the failed attempt, because the flag is only written
     * at the very end of a successful init.
     */
    public void initDB(Context context) {
        try {
            initDBWithoutException(context);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "initDB-e:" + e);
            }
            if (SwitchManager.get().isDatabaseInitErrorBugFixEnable()) {
                // Cleared before the cleanup starts, so isDBAvailable reports false while the file
                // is deleted and rebuilt; if the second attempt also throws, it stays false and
                // every guarded method becomes a no-op.
                isInited = false;
                try {
                    cleanLocalData();
                    initDBWithoutException(context);
                } catch (Exception ex) {
                    isInited = false;
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "re-initDB-e:" + ex);
                    }
                }
            }
        }

    }

    /**
     * Order matters: context must be set first because getUri and getPackageName read it, the
     * writable database must be opened before ensureMessageLikeTable runs SQL on it, and isInited
     * is set last so the flag turns true only after every earlier step returned without an
     * exception.
     */
    private void initDBWithoutException(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        helper = DBHelper.getInstance(context);
        database = helper.getWritableDatabase();
        UserContentProvider.init(context);
        ChatContentProvider.init(context);
        ChatContentNewProvider.init(context);
        ChannelContentProvider.init(context);
        RedPackageContentProvider.init(context);
        LuckyCardContentProvider.init(context);
        // Creates the MessageLike table and its index before the matching provider is initialised,
        // so the provider's first query finds the table in place.
        ensureMessageLikeTable();
        MessageLikeContentProvider.init(context);
        isInited = true;
    }

    /**
     * Idempotent schema step: both statements use IF NOT EXISTS, so repeated inits do nothing once
     * the table exists. A null database skips the step, and SQL errors are only logged, so
     * initialisation continues even if the table could not be created.
     */
    private void ensureMessageLikeTable() {
        if (database == null) return;
        try {
            // serverUUid is the primary key, so the table holds at most one like row per server
            // message, and ChannelType is constrained to non-negative values by the CHECK clause.
            database.execSQL("CREATE TABLE IF NOT EXISTS MessageLike(dataVersion INT4 DEFAULT 42, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , roomId TEXT , serverUUid TEXT NOT NULL PRIMARY KEY , localMessageUuid TEXT , likeCount INTEGER DEFAULT 0 , isLiked INTEGER DEFAULT 0 , version INTEGER DEFAULT 0 , updatedAt INTEGER DEFAULT 0 , likeUsers TEXT ) ");
            // Composite index on (ChannelId, ChannelType) supports lookups that filter likes by
            // channel.
            database.execSQL("CREATE INDEX IF NOT EXISTS idx_message_like_channel ON MessageLike ( ChannelId, ChannelType ) ");
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "ensureMessageLikeTable err:", e);
            }
        }
    }


    /**
     * Falls back to the common manager's Context when no init ever stored one, resolves the real
     * database file path through DBHelper, deletes the file if it exists and finally resets the
     * persisted last history time to 0. An empty path skips the deletion but still resets the
     * time.
     */
    private void cleanLocalData() {
        Context localContext = context;
        if (localContext == null) {
            localContext = ChatCommonManager.getInstance().getContext();
        }
        // The path comes from DBHelper so the file removed here is the same one the helper opens
        // on the next initDBWithoutException call.
        final String path = DBHelper.getDBFileRealPath(localContext);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "path:" + path);
        }
        if (!TextUtils.isEmpty(path)) {
            File sqlLiteFile = new File(path);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "file:" + sqlLiteFile.exists());
            }
            if (sqlLiteFile.exists()) {
                sqlLiteFile.delete();
            }
        }
        // Runs even when no file was found, so the stored history time is zeroed on every cleanup.
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(0);
    }

    /**
     * Does nothing unless the database is available. Closes the helper, drops both the helper and
     * resolver references and clears isInited; the DBHelper singleton is discarded only when the
     * switch below is on, so the next initDB either reuses or rebuilds the helper.
     */
    public void closeDB() {
        if (!isDBAvailable()) {
            return;
        }
        try {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            if (contentResolver != null) {
                contentResolver = null;
            }
            if (SwitchManager.get().isFixSwitchCountMixHistoryEnable()) {
                // Clearing the helper singleton makes DBHelper.getInstance return a new helper on
                // the next init instead of the one just closed.
                DBHelper.clearInstance();
            }
            isInited = false;
        } catch (Exception e) {
            SDKLog.e(TAG, "closeDB-e:" + e);
        }
    }


    /**
     * Both parts are needed: isInited alone can be true while contentResolver was nulled by
     * closeDB, and a non-null resolver alone can exist after a failed init set the field but threw
     * later.
     */
    private boolean isDBAvailable() {
        return isInited && (contentResolver != null);
    }

    public DBHelper getHelper() {
        return helper;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Reads every row of the Channel table with all columns and wraps each in a ChannelInfo. There
     * is no availability check; if contentResolver is null the resulting exception is logged and
     * an empty list is returned.
     */
    public ArrayList<ChannelInfo> getAllChannel() {
        ArrayList<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
        Cursor channelCursor = null;
        try {
            final Uri uri = getUri("ChannelContentProvider", "Channel");
            channelCursor = contentResolver.query(uri, null, null, null, null);
            if (channelCursor != null && channelCursor.moveToFirst()) {
                do {
                    final ChannelInfo channelInfo = new ChannelInfo(channelCursor);
                    channelInfos.add(channelInfo);
                } while (channelCursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllChannel-e:" + e);
        } finally {
            closeCursor(channelCursor);
        }
        return channelInfos;
    }


    /**
     * Returns the first Channel row matching both id and type, or null for an empty id, a type
     * value of -1, no match or a query failure.
     */
    public ChannelInfo getChannel(String channelId, ChannelType channelType) {

        if (TextUtils.isEmpty(channelId) || channelType.value() == -1) return null;
        ChannelInfo channelInfo = null;
        Cursor channelCursor = null;
        try {

            // Example: id abc and a type whose value is 2 give ChannelId = 'abc' AND ChannelType =
            // 2; sqlValue adds the quotes and doubles any embedded single quote.
            String where = String.format(Locale.US, "%s = %s AND %s = %d", "ChannelId", sqlValue(channelId), "ChannelType", channelType.value());
            final Uri uri = getUri("ChannelContentProvider", "Channel");
            channelCursor = contentResolver.query(uri, ChannelColumns.getColumns(), where, null, null);
            if (channelCursor != null && channelCursor.moveToFirst()) {
                channelInfo = new ChannelInfo(channelCursor);
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "getChannel-e:" + e);
        } finally {
            closeCursor(channelCursor);
        }
        return channelInfo;
    }

    /**
     * Wraps one channel in a list and delegates; a null channel is skipped by the loop in
     * deleteChannels, so nothing is deleted.
     */
    public void deleteChannel(ChannelInfo channelInfo) {

        List<ChannelInfo> lst = new ArrayList<>();
        lst.add(channelInfo);
        deleteChannels(lst);
    }

    /**
     * Single-channel entry point for deleteChannelsByChannelType; same null handling as
     * deleteChannel.
     */
    public void deleteChannelByChannelType(ChannelInfo channelInfo) {

        List<ChannelInfo> lst = new ArrayList<>();
        lst.add(channelInfo);
        deleteChannelsByChannelType(lst);
    }

    /**
     * For each valid channel, deletes its messages from the message tables chosen by the switches
     * and appends a matching group to one OR-joined where clause; after the loop a single delete
     * removes all those Channel rows at once. Example for two channels: ( ChannelType = 1 AND
     * ChannelId = 'a' AND roomId = 'r' ) OR ( ChannelType = 2 AND ... ).
     */
    public void deleteChannels(List<ChannelInfo> channelInfos) {
        if (!isDBAvailable()) return;
        if (channelInfos == null || channelInfos.isEmpty()) return;
        try {
            StringBuffer where = new StringBuffer();

            for (ChannelInfo channel : channelInfos) {
                int messageCount = 0;
                // Channels without an id or type are skipped entirely, contributing neither
                // message deletes nor a where group.
                if (channel == null) continue;
                if (TextUtils.isEmpty(channel.getChannelId()) || channel.getChannelType() == null) continue;
                // The separator is added only once a group already exists, so the clause never
                // starts with OR.
                if (where.length() > 0) where.append(" OR ");
                where.append(" ( ")
                        .append("ChannelType").append(" = ").append(channel.getChannelType().value())
                        .append(" AND ").append("ChannelId").append(" = ").append(sqlValue(channel.getChannelId()))
                        .append(" AND ").append("roomId").append(" = ").append(sqlValue(channel.getRoomId()))
                        .append(" ) ");

                // With replies enabled, messages live in the shared NewChatTableV3 table and are
                // selected by the MD5 of channel id plus type stored in oldTableNameMd5.
                if (SwitchManager.get().isReplyMessageEnable()) {
                    String tableMd5 = TableHelper.getChatNameMd5(channel.getChannelId(), channel.getChannelType().value());
                    String messageWhere = "oldTableNameMd5 = '" + tableMd5 + "'";
                    Uri messageUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channel));
                    messageCount = contentResolver.delete(messageUri, messageWhere, null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteChannels channelId: " + channel.getChannelId() + ", channelType: " + channel.getChannelType() + ", messageCount:" + messageCount);
                    }
                }
                // The per-channel table is cleared with a null where, removing every row behind
                // that URI. It runs when replies are off or the backup switch is on, so both
                // tables can be cleared for the same channel.
                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    Uri messageUri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channel));
                    messageCount = contentResolver.delete(messageUri, null, null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteChannels channelId: " + channel.getChannelId() + ", channelType: " + channel.getChannelType() + ", messageCount:" + messageCount);
                    }
                }

            }

            String channelWhere = where.toString();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteChannels where:" + channelWhere);
            }

            // If every entry was skipped the clause is empty and no Channel delete is issued.
            if (!TextUtils.isEmpty(channelWhere)) {
                final Uri uri = getUri("ChannelContentProvider", "Channel");
                int channelCount = contentResolver.delete(uri, channelWhere, null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteChannels count:" + channelCount);
                }
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannels err:", e);
        }
    }


    /**
     * Same steps as deleteChannels except the roomId compared in each group is the channel type's
     * string form, an underscore and the room id, matching Channel rows stored with that prefixed
     * room id.
     */
    public void deleteChannelsByChannelType(List<ChannelInfo> channelInfos) {
        if (!isDBAvailable()) return;
        if (channelInfos == null || channelInfos.isEmpty()) return;
        try {
            StringBuffer where = new StringBuffer();

            for (ChannelInfo channel : channelInfos) {
                int messageCount = 0;
                if (channel == null) continue;
                if (TextUtils.isEmpty(channel.getChannelId()) || channel.getChannelType() == null) continue;
                // Groups are joined with OR just as in deleteChannels; only the roomId literal
                // inside each group differs.
                if (where.length() > 0) where.append(" OR ");
                where.append(" ( ")
                        .append("ChannelType").append(" = ").append(channel.getChannelType().value())
                        .append(" AND ").append("ChannelId").append(" = ").append(sqlValue(channel.getChannelId()))
                        .append(" AND ").append("roomId").append(" = ").append(sqlValue(channel.getChannelType() + "_" + channel.getRoomId()))
                        .append(" ) ");

                if (SwitchManager.get().isReplyMessageEnable()) {
                    String tableMd5 = TableHelper.getChatNameMd5(channel.getChannelId(), channel.getChannelType().value());
                    String messageWhere = "oldTableNameMd5 = '" + tableMd5 + "'";
                    Uri messageUri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channel));
                    messageCount = contentResolver.delete(messageUri, messageWhere, null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteChannels channelId: " + channel.getChannelId() + ", channelType: " + channel.getChannelType() + ", messageCount:" + messageCount);
                    }
                }
                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    Uri messageUri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channel));
                    messageCount = contentResolver.delete(messageUri, null, null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteChannels channelId: " + channel.getChannelId() + ", channelType: " + channel.getChannelType() + ", messageCount:" + messageCount);
                    }
                }

            }

            String channelWhere = where.toString();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteChannels where:" + channelWhere);
            }

            if (!TextUtils.isEmpty(channelWhere)) {
                final Uri uri = getUri("ChannelContentProvider", "Channel");
                int channelCount = contentResolver.delete(uri, channelWhere, null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteChannels count:" + channelCount);
                }
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannels err:", e);
        }
    }

    /**
     * Updates the Channel row matching type, id and roomId with the channel's full content values.
     * Input is validated before the availability check; the URI path comes from
     * TableHelper.getUpdateChannelPath rather than the plain Channel path.
     */
    public void updateChannel(ChannelInfo channelInfo) {
        if (channelInfo == null || channelInfo.getChannelType().value() < 0 || StringUtils.isEmpty(channelInfo.getChannelId()))
            return;
        if (!isDBAvailable()) return;
        try {

            // Example: type value 1, id a, room r give ChannelType = 1 AND ChannelId = 'a' AND
            // roomId = 'r'; a null roomId becomes the literal 'null' through sqlValue.
            String where = String.format(Locale.US, "%s = %d AND %s = %s AND %s = %s", "ChannelType", channelInfo.getChannelType().value(), "ChannelId", sqlValue(channelInfo.getChannelId()), "roomId", sqlValue(channelInfo.getRoomId()));
            final Uri uri = getUri("ChannelContentProvider", TableHelper.getUpdateChannelPath(channelInfo));
            // The number of rows changed is only logged; a zero count, meaning no matching row, is
            // not turned into an insert.
            int count = contentResolver.update(uri, channelInfo.getContentValues(), where, null);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateChannel，count:" + count);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateChannel，e:" + e);
        }
    }

    /**
     * Inserts a Channel row unless the channel reports needNotSaveDB; any provider failure is
     * logged and swallowed.
     */
    public void insertChannel(ChannelInfo channelInfo) {
        if (channelInfo == null) return;
        if (channelInfo.needNotSaveDB()) {
            return;
        }
        if (!isDBAvailable()) return;
        try {

            contentResolver.insert(getUri("ChannelContentProvider", "Channel"), channelInfo.getContentValues());
        } catch (Exception e) {
            SDKLog.e(TAG, "insertChannel，e:" + e);
        }
    }

    /**
     * Quotes a value as a SQL string literal with DatabaseUtils.sqlEscapeString, which wraps it in
     * single quotes and doubles inner ones: O'Neil becomes 'O''Neil'. String.valueOf turns null
     * into the text null, so a null value is matched as the literal 'null'.
     */
    private static String sqlValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Null-tolerant close used in finally blocks; a failure while closing is logged and never
     * replaces the method's result.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            SDKLog.e(TAG, "closeCursor-e:" + e);
        }

    }

    /**
     * Overwrites a stored message with the message's content values in the shared table, the
     * per-channel table or both, depending on the switches. A null channelInfo throws inside the
     * try and is only logged.
     */
    public void updateMessage(MessageInfo msgItem, ChannelInfo channelInfo) {
        try {
            if (msgItem == null || StringUtils.isEmpty(channelInfo.getChannelId()))
                return;
            if (!isDBAvailable()) return;
            String where;
            // Messages in the three sending states are matched by localMessageUuid; any other
            // status is matched by serverUUid.
            if (msgItem.getStatus() == MessageStatus.SENDING || msgItem.getStatus() == MessageStatus.SEND_FAIL || msgItem.getStatus() == MessageStatus.SEND_SUCCESS) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(msgItem.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(msgItem.getServerUUID()));
            }
            // In the shared table the key alone is not enough, so the channel's MD5 filter is
            // prepended: oldTableNameMd5 = '<md5>' AND localMessageUuid = '...'.
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                if (!TextUtils.isEmpty(where)) {
                    context.append(" AND ").append(where);
                }
                Uri uri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessage,uri:" + uri.toString());
                }
                contentResolver.update(uri, msgItem.getContentValues(), context.toString(), null);
            }

            // The per-channel table needs no MD5 filter because its URI already points at one
            // channel's table.
            if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessage,uri:" + uri.toString());
                }
                contentResolver.update(uri, msgItem.getContentValues(), where, null);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessage，e:" + e);
        }
    }


    /**
     * Same steps as updateMessage, including status-based key choice and switch-driven table
     * selection; only the log text differs.
     */
    public void updateMessageV1(MessageInfo msgItem, ChannelInfo channelInfo) {
        try {
            if (msgItem == null || StringUtils.isEmpty(channelInfo.getChannelId()))
                return;
            if (!isDBAvailable()) return;
            String where;
            if (msgItem.getStatus() == MessageStatus.SENDING || msgItem.getStatus() == MessageStatus.SEND_FAIL || msgItem.getStatus() == MessageStatus.SEND_SUCCESS) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(msgItem.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(msgItem.getServerUUID()));
            }
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                if (!TextUtils.isEmpty(where)) {
                    context.append(" AND ").append(where);
                }
                Uri uri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessageV1,uri:" + uri.toString());
                }
                contentResolver.update(uri, msgItem.getContentValues(), context.toString(), null);
            }

            if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessageV1,uri:" + uri.toString());
                }
                contentResolver.update(uri, msgItem.getContentValues(), where, null);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessageV1，e:" + e);
        }
    }

    /**
     * Marks a message as recalled. The key is chosen by whether a server UUID exists, not by
     * status: an empty server UUID matches by localMessageUuid, otherwise by serverUUid.
     */
    public void updateMessageRecalled(MessageInfo msgItem, ChannelInfo channelInfo) {
        try {
            if (msgItem == null || StringUtils.isEmpty(channelInfo.getChannelId()))
                return;
            if (!isDBAvailable()) return;
            String where;
            if (TextUtils.isEmpty(msgItem.getServerUUID())) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(msgItem.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(msgItem.getServerUUID()));
            }
            int updateCount = 0;
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                if (!TextUtils.isEmpty(where)) {
                    context.append(" AND ").append(where);
                }
                Uri uri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessageRecalled,uri:" + uri.toString());
                }
                // The shared table receives only the recalled-specific values, and updateCount
                // records how many rows changed there.
                updateCount = contentResolver.update(uri, msgItem.getRecalledContentValues(), context.toString(), null);
            }

            if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessageRecalled,uri:" + uri.toString());
                }
                // The per-channel table receives the full content values instead of the recalled
                // subset, and its result is not counted, so the log below reflects only the
                // shared-table update.
                contentResolver.update(uri, msgItem.getContentValues(), where, null);
            }
            if (SDKLog.isDebugLoggable()) {
                if (updateCount > 0) {

                    SDKLog.d(TAG, "MessageInfo's recalled updated successfully.:");
                } else {

                    SDKLog.d(TAG, "MessageInfo's recalled failed successfully.:");
                }
            }
        } catch (Exception e) {

            SDKLog.e(TAG, "updateMessageRecalled，e:" + e);
        }
    }


    /**
     * Finds the oldest message after a threshold time that has Mentioned > 0, then discards it if
     * its sender id is empty or, with the destroy switch on, if that sender is marked destroyed.
     * Returns null for invalid input, an unavailable database, no match or a discarded row.
     */
    public MessageInfo getChatEarliestAtInfo(ChannelInfo channelInfo) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType().value() == -1)
            return null;
        if (!isDBAvailable()) return null;
        MessageInfo messageInfo = null;
        Cursor cursor = null;
        try {

            String[] columns = MessageColumns.getColumns();

            // The threshold is the last read time when the switch is on, otherwise the last
            // @-mention time.
            long lastAt = SwitchManager.get().isQueryByLastReadTimeDisable() ? channelInfo.getLastReadMessageTime() : channelInfo.getLastAtMessageTime();
            // Example: threshold 1000 gives CreateTime > 1000 AND Mentioned > 0.
            String where1 = String.format(Locale.US, "%s > %d AND %s > %d", "CreateTime", lastAt, "Mentioned", 0);

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                if (!TextUtils.isEmpty(where1)) {
                    context.append(" AND ").append(where1);
                }
                // The limit is appended to the sort order string, so ascending CreateTime plus
                // limit 1 returns only the earliest matching row.
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), columns, context.toString(), null, "CreateTime limit 1");
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), columns, where1
                        , null, "CreateTime limit 1");
            }


            if (cursor != null && cursor.moveToFirst()) {
                messageInfo = new MessageInfo(cursor);
                if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                    messageInfo = null;
                }
                if (SwitchManager.get().isUserDestroyEnable()) {
                    if (!TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                            messageInfo = null;
                        }
                    }
                }


            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatEarliestAtInfo err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfo;
    }


    /**
     * List form of getChatEarliestAtInfo: every mentioned message after the threshold, oldest
     * first, without a limit. Rows with an empty sender or a destroyed sender are skipped; no
     * match yields an empty list, while null is returned only for invalid input or an unavailable
     * database.
     */
    public List<MessageInfo> getChatEarliestAtInfoList(ChannelInfo channelInfo) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1) return null;
        if (!isDBAvailable()) return null;
        List<MessageInfo> messageInfos = new ArrayList<>();
        Cursor cursor = null;
        try {

            String[] columns = MessageColumns.getColumns();

            long lastAt = SwitchManager.get().isQueryByLastReadTimeDisable() ? channelInfo.getLastReadMessageTime() : channelInfo.getLastAtMessageTime();
            String where1 = String.format(Locale.US, "%s > %d AND %s > %d", "CreateTime", lastAt, "Mentioned", 0);

            // Here the caller's time condition comes first and the MD5 filter is appended after
            // AND.
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                if (!TextUtils.isEmpty(where1)) {
                    context.append(where1).append(" AND ");
                }
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), columns, context.toString(), null, "CreateTime");
            } else {

                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), columns, where1
                        , null, "CreateTime");
            }

            if (cursor != null) {
                // moveToNext from the initial position before the first row visits every row, so
                // no separate moveToFirst is needed.
                while (cursor.moveToNext()) {
                    MessageInfo messageInfo = new MessageInfo(cursor);
                    if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        continue;
                    }
                    if (SwitchManager.get().isUserDestroyEnable()) {
                        if (!TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                            if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                                continue;
                            }
                        }
                    }
                    messageInfos.add(messageInfo);

                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatEarliestAtInfo err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfos;
    }

    /**
     * Returns the newest message of the channel: descending CreateTime with limit 1. The
     * per-channel table is queried without any filter; the same empty-sender and destroyed-sender
     * rules as getChatEarliestAtInfo can turn the result into null.
     */
    public MessageInfo getChatLatestInfo(ChannelInfo channelInfo) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1) return null;
        if (!isDBAvailable()) return null;
        MessageInfo messageInfo = null;
        Cursor cursor = null;
        try {

            String[] columns = MessageColumns.getColumns();
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), columns, context.toString(), null, "CreateTime desc limit 1");
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), columns, null, null, "CreateTime desc limit 1");

            }

            if (cursor != null && cursor.moveToFirst()) {
                messageInfo = new MessageInfo(cursor);
                if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                    messageInfo = null;
                }
                if (SwitchManager.get().isUserDestroyEnable()) {
                    if (!TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                            messageInfo = null;
                        }
                    }
                }


            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getChatLatestInfo-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        return messageInfo;
    }


    /**
     * Pages through history: builds a where clause from an upper time bound, an optional retention
     * lower bound and the caller's extra clause, then returns matching messages newest first,
     * capped by countLimit, skipping destroyed senders when that switch is on.
     */
    public List<MessageInfo> queryMsgByTime(ChannelInfo channelInfo, long time, int countLimit, String where) {
        if (!isDBAvailable()) return new ArrayList<>();
        List<MessageInfo> messageInfos = new ArrayList<>();
        String where1 = "";
        // A positive time adds CreateTime < time, so callers pass the time of the oldest message
        // they already hold to fetch the page before it.
        if (time > 0) {
            if (StringUtils.isNotEmpty(where1)) {
                where1 = " AND ";
            }
            if (StringUtils.isNotEmpty(where)) {

                // The caller's clause is attached with a leading AND so it can follow the time
                // conditions directly.
                where1 = " AND " + where + where1;
            }

            // With the retention switch on, rows older than the retention window are excluded.
            // Example: 7 reserve days and a server time of 1,000,000,000,000 ms give 7 ×
            // 86,400,000 = 604,800,000, so the lower bound is 999,395,200,000; a negative day
            // count sets the bound to 0.
            if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                long minTimeStamp = 0;
                if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                    int clearReserveDayV1 = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
                    long currentTime = TimeManager.getInstance().getCurrentGameServerTimeMS();
                    minTimeStamp = clearReserveDayV1 >= 0 ? currentTime - clearReserveDayV1 * 24 * 60L * 60L * 1000L : 0;
                }

                // Example: time 5000, lower bound 0 and extra clause showType = 1 give CreateTime
                // < 5000 AND CreateTime > 0  AND showType = 1.
                where1 = String.format(Locale.US, "%s < %d AND %s > %d %s", "CreateTime"
                        , time, "CreateTime", minTimeStamp, where1);
            } else {
                where1 = String.format(Locale.US, "%s < %d %s", "CreateTime", time, where1);
            }

        } else {

            // Without a time bound, the extra clause again needs a leading AND only if the
            // retention condition will precede it.
            String whereAnd = "";
            if (StringUtils.isNotEmpty(where)) {
                whereAnd = " AND " + where;

            }

            if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                long minTimeStamp = 0;
                if (SwitchManager.get().isClearHistoryDataV1Enable()) {

                    int clearReserveDayV1 = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
                    long currentTime = TimeManager.getInstance().getCurrentGameServerTimeMS();
                    minTimeStamp = clearReserveDayV1 >= 0 ? currentTime - clearReserveDayV1 * 24 * 60L * 60L * 1000L : 0;
                }
                where1 = String.format(Locale.US, "%s > %d %s", "CreateTime", minTimeStamp, whereAnd);
            } else if (StringUtils.isNotEmpty(where)) {
                where1 = where;
            }

        }


        // Results are always newest first. A positive countLimit appends a LIMIT, so 20 gives
        // CreateTime DESC LIMIT 20; zero or negative means no limit.
        String order = String.format(Locale.US, "%s DESC", "CreateTime");
        if (countLimit > 0) {
            order = order + String.format(Locale.US, " LIMIT %d", countLimit);
        }

        Cursor cursor = null;
        try {
            // The channel's MD5 filter is appended after the built clause, joined by AND only when
            // that clause is non-empty.
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                if (!TextUtils.isEmpty(where1)) {
                    context.append(where1).append(" AND ");
                }
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), MessageColumns.getColumns(), context.toString(), null, order);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), MessageColumns.getColumns(), where1, null, order);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MessageInfo messageInfo = new MessageInfo(cursor);
                    // In a do-while loop, continue jumps to the moveToNext condition, so a skipped
                    // destroyed sender still advances to the next row rather than ending the loop.
                    if (SwitchManager.get().isUserDestroyEnable()) {
                        String senderUserId = messageInfo.getSenderUserId();
                        if (SwitchManager.get().isUserDestroyEnable() && !TextUtils.isEmpty(senderUserId)) {
                            if (UserManager.getInstance().getUser(senderUserId).isDestrayed()) {
                                continue;
                            }
                        }
                        // Debug output repeats the user lookup for rows that were kept.
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "senderUserId = " + senderUserId + ",isDestrayed：" + UserManager.getInstance().getUser(senderUserId).isDestrayed());
                        }
                    }
                    messageInfos.add(messageInfo);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMsgByTime-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMsgByTime-ChannelType:" + channelInfo.getChannelType().value() + " channelId:-" + channelInfo.getChannelId()
                    + "-----------\n queryMsgByTime-time:" + time
                    + "\n queryMsgByTime-countLimit:" + countLimit
                    + "\n queryMsgByTime-where:" + where1
                    + "\n queryMsgByTime-size:" + messageInfos.size());
        }
        return messageInfos;
    }

    /**
     * Trims one channel's history using the per-channel-type config entry: its reserve count and
     * reserve days. Without a config entry for the type nothing is deleted. The cutoff is now
     * minus days × 86,400,000 ms, e.g. 3 days before 10,000,000,000 gives 9,740,800,000.
     */
    public void deleteMessages(ChannelInfo channelInfo) {
        try {
            if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())) return;

            ChatConfig.DicConfigInfo configInfo = ChatApiManager.getInstance().getConfigManager().getConfig().getDicConfigInfoMap(channelInfo.getChannelType().toString());
            if (configInfo == null) return;
            int countLimit = configInfo.getReserveCount();

            int clearDays = configInfo.getReserveDay();
            Long milliSecondsInAcertainDays = clearDays * 24 * 60L * 60L * 1000L;
            Long nowTime = TimeManager.getInstance().getCurrentGameServerTimeMS();
            Long preDayTime = nowTime - milliSecondsInAcertainDays;

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder whereBuilder = new StringBuilder();
                // With the pre-delete switch on, the shared-table delete targets this channel's
                // rows at or before the cutoff; the NOT IN subquery lists the newest countLimit
                // rows after the cutoff, a set those rows are never in. Example: cutoff 1000
                // deletes every row of this channel with CreateTime <= 1000 and leaves later rows
                // untouched.
                if (SwitchManager.get().isPreDeleteMsgLogicFixEnable()) {
                    whereBuilder.append("oldTableNameMd5").append(" = ").append("'")
                            .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'")
                            .append(" AND ").append("CreateTime").append(" <= ").append(preDayTime)
                            .append(" AND rowid NOT IN (SELECT rowid FROM (SELECT rowid FROM ")
                            .append("NewChatTableV3")
                            .append(" WHERE ").append("oldTableNameMd5")
                            .append(" = '").append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'")
                            .append(" AND ").append("CreateTime").append(" > ").append(preDayTime)
                            .append(" ORDER BY ").append("CreateTime")
                            .append(" DESC LIMIT ").append(countLimit).append("))");
                } else {
                    // With that switch off, the subquery picks up to countLimit rows older than
                    // the cutoff, newest first, and only those rowids are deleted in this call.
                    whereBuilder.append("rowid in (")
                            .append("select rowid from ").append("NewChatTableV3")
                            .append(" where ").append("CreateTime").append(" < ").append(preDayTime)
                            .append(" AND ").append("oldTableNameMd5").append(" = ").append("'")
                            .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'")
                            .append(" order by ").append("CreateTime")
                            .append(" desc limit ").append(countLimit)
                            .append(")");
                }
                Uri uri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                int count = contentResolver.delete(uri, whereBuilder.toString(), null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteMessages where:" + whereBuilder.toString());
                    SDKLog.d(TAG, "deleteMessages tableName:NewChatTableV3   channelId：" + channelInfo.getChannelId() + "    channelType:" + channelInfo.getChannelType() + "   删除" + count + "条");
                }
            }
            // Per-channel table path: the subquery names the MD5 table directly and keeps the
            // newest countLimit rows newer than the cutoff; everything else is deleted. Example:
            // limit 100, 150 rows after the cutoff and 30 before → 50 newer plus 30 older rows
            // removed, 100 kept.
            if (!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                String tableName = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                String where = "rowid not in (select rowid from " + tableName + " where CreateTime > " + preDayTime + " order by CreateTime desc limit " + countLimit + ")";
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                int count = contentResolver.delete(uri, where, null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteMessages where:" + where);
                    SDKLog.d(TAG, "deleteMessages tableName:" + tableName + "   channelId：" + channelInfo.getChannelId() + "    channelType:" + channelInfo.getChannelType() + "   删除" + count + "条");
                }
            }


        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "deleteMessages err:", e);
            }
        }

    }

    /**
     * Same trimming as deleteMessages but with global reserve count and reserve days from the
     * config instead of a per-type entry, and the shared-table delete always uses the
     * cutoff-plus-NOT-IN form.
     */
    public void deleteMessagesV1(ChannelInfo channelInfo) {

        try {

            if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())) return;

            int countLimit = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveCountV1();
            int clearDays = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();

            Long milliSecondsInAcertainDays = clearDays * 24 * 60L * 60L * 1000L;
            Long nowTime = TimeManager.getInstance().getCurrentGameServerTimeMS();
            // A negative day count makes the cutoff Long.MIN_VALUE, below any ordinary timestamp:
            // the shared-table delete then matches no rows, and the per-channel delete keeps only
            // the newest countLimit rows.
            Long preDayTime = clearDays >= 0 ? nowTime - milliSecondsInAcertainDays : Long.MIN_VALUE;

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder whereBuilder = new StringBuilder();
                whereBuilder.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'")
                        .append(" AND ").append("CreateTime").append(" <= ").append(preDayTime)
                        .append(" AND rowid NOT IN (SELECT rowid FROM (SELECT rowid FROM ")
                        .append("NewChatTableV3")
                        .append(" WHERE ").append("oldTableNameMd5")
                        .append(" = '").append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'")
                        .append(" AND ").append("CreateTime").append(" > ").append(preDayTime)
                        .append(" ORDER BY ").append("CreateTime")
                        .append(" DESC LIMIT ").append(countLimit).append("))");
                // Uses the same shared-table URI as the other message operations, with all
                // filtering carried in the where clause built above.
                Uri uri = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                int count = contentResolver.delete(uri, whereBuilder.toString(), null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteMessages where:" + whereBuilder.toString());
                    SDKLog.d(TAG, "deleteMessages tableName:NewChatTableV3   channelId：" + channelInfo.getChannelId() + "    channelType:" + channelInfo.getChannelType() + "   共有" + count + "条");
                }
            }
            // Runs when replies are off or the backup switch is on, so both tables may be trimmed
            // in one call.
            if (!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                String tableName = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                String where = "rowid not in (select rowid from " + tableName + " where CreateTime > " + preDayTime + " order by CreateTime desc limit " + countLimit + ")";
                Uri uri = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                int count = contentResolver.delete(uri, where, null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteMessages where:" + where);
                    SDKLog.d(TAG, "deleteMessages tableName:" + tableName + "   channelId：" + channelInfo.getChannelId() + "    channelType:" + channelInfo.getChannelType() + "   删除" + count + "条");
                }
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "deleteMessages err:", e);
            }
        }
    }

    /**
     * get the count of user
     */
    public int getUserCount() {
        // Counts User rows with a raw query on the database field, bypassing the providers and the
        // isInited flag; count(*) always yields one row, so column 0 is read after moveToFirst. A
        // closed or missing database gives 0.
        int count = 0;
        if (database != null && database.isOpen()) {
            Cursor cursor = database.rawQuery("select count(*) from User", null);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "count= " + count);
                }
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Counts a channel's messages by fetching only the localMessageUuid column and using the
     * cursor's row count. The order string is built but not passed to either query. A null cursor
     * or resolver throws inside the try and the method returns 0.
     */
    public int queryChannelMsgCount(ChannelInfo channelInfo) {
        String order = String.format(Locale.US, "%s DESC", "CreateTime");
        Cursor cursor = null;
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)),
                        new String[]{"localMessageUuid"}, context.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)),
                        new String[]{"localMessageUuid"}, "", null, null);
            }
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "queryMsgByTime-e:" + e);
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns a channel's messages matching the caller's where clause, in provider order, skipping
     * destroyed senders when that switch is on. Null is returned for invalid input or an
     * unavailable database; an empty list otherwise when nothing matches.
     */
    public List<MessageInfo> getChatMsgs(ChannelInfo channelInfo, String where) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1)
            return null;
        if (!isDBAvailable()) return null;
        Cursor cursor = null;
        List<MessageInfo> messageInfos = new ArrayList<>();

        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    context.append(where).append(" AND ");
                }
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)),
                        MessageColumns.getColumns(), context.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), MessageColumns.getColumns(), where, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final MessageInfo messageInfo = new MessageInfo(cursor);

                    if (SwitchManager.get().isUserDestroyEnable()) {
                        if (!TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                            if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                                continue;
                            }
                        }
                    }

                    messageInfos.add(messageInfo);

                } while (cursor.moveToNext());
            }

            // This log line is not gated by isDebugLoggable and prints the whole list.
            SDKLog.d("getChatMsgs size= ", messageInfos.size() + " msgs"
                    + " + " + messageInfos.toString());


        } catch (Exception e) {
            SDKLog.e(TAG, "getChatMsgs-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfos;
    }


    /**
     * Looks up one message, matching by localMessageUuid in the three sending states and by
     * serverUUid otherwise. An empty serverUUId returns null up front, even when the lookup would
     * use the local UUID.
     */
    public MessageInfo getMessage(ChannelInfo channelInfo, String serverUUId, String localMessageUuid, int status) {

        if (TextUtils.isEmpty(serverUUId)) return null;
        if (!isDBAvailable()) return null;
        MessageInfo messageInfo = null;
        Cursor cursor = null;
        try {
            String where;
            if (status == MessageStatus.SENDING || status == MessageStatus.SEND_FAIL || status == MessageStatus.SEND_SUCCESS) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(localMessageUuid));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(serverUUId));
            }
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    context.append(where).append(" AND ");
                }
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)),
                        MessageColumns.getColumns(), context.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), MessageColumns.getColumns(), where, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                messageInfo = new MessageInfo(cursor);
                if (SwitchManager.get().isUserDestroyEnable()) {
                    if (!TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        if (UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                            messageInfo = null;
                        }
                    }
                }

            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getMessage-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfo;
    }


    /**
     * Bulk-inserts incoming messages. Each message is either queued as new, routed to
     * updateMessage when a stored copy is older, or skipped. The content values array is sized to
     * all messages, so slots for skipped messages stay null when handed to bulkInsert. Afterwards
     * the channel row is rewritten with any advanced lastMessageTime.
     */
    public void insertMessages(MessageInfo[] msgItems, ChannelInfo channelInfo) {

        try {
            if (StringUtils.isEmpty(channelInfo.getChannelId())) return;
            if (!isDBAvailable()) return;

            // Placeholder used when the batch switch is off; it is read only on the batch path.
            Map<String, MessageInfo> mLocalMsgs = Collections.emptyMap();
            if (SwitchManager.get().isAndroidBatchInsertDbOptEnable()) {
                // One query loads every stored message of the channel into a map, replacing a
                // separate lookup per incoming message.
                mLocalMsgs = queryLocalMsgs(channelInfo);
            }

            if (msgItems != null && msgItems.length > 0) {
                int contentValuesSize = msgItems.length;
                ContentValues[] valuesArray = new ContentValues[contentValuesSize];

                for (int i = 0; i < msgItems.length; i++) {
                    // With the recall switch on, an existing stored copy is never re-inserted: it
                    // is updated only when the incoming updatedTime is larger, and continue skips
                    // the lastMessageTime step for it.
                    if (SwitchManager.get().isRecallMessageBugEnable()) {
                        MessageInfo localMessageInfo = null;
                        if (SwitchManager.get().isAndroidBatchInsertDbOptEnable()) {
                            // The key concatenates local and server UUID exactly as queryLocalMsgs
                            // builds it, e.g. L1 and S9 give L1S9; a differing concatenation would
                            // never find the stored copy.
                            String messageId = msgItems[i].getLocalUUID() + msgItems[i].getServerUUID();
                            if (mLocalMsgs.containsKey(messageId)) {
                                localMessageInfo = mLocalMsgs.get(messageId);
                            }
                        } else {
                            localMessageInfo = queryLocalMsg(channelInfo, msgItems[i]);
                        }

                        if (localMessageInfo == null) {
                            valuesArray[i] = msgItems[i].getContentValues();
                        } else {
                            if (localMessageInfo.getUpdatedTime() < msgItems[i].getUpdatedTime()) {
                                updateMessage(msgItems[i], channelInfo);
                            }
                            continue;
                        }
                    } else {
                        // isMsgExistsNew returns true when no stored row matches, so true means
                        // insert.
                        if (isMsgExistsNew(channelInfo, msgItems[i])) {
                            valuesArray[i] = msgItems[i].getContentValues();
                        } else {
                            continue;
                        }
                    }

                    // Only messages queued for insert can advance the channel's last message time.
                    // Example: stored 1000 and new server times 900 and 1500 leave it at 1500.
                    if (msgItems[i].getServerTime() > channelInfo.getLastMessageTime()) {
                        channelInfo.setLastMessageTime(msgItems[i].getServerTime());
                    }

                }
                // count is overwritten by the second insert when both tables are written and is
                // used only for logging.
                int count = 0;
                if (SwitchManager.get().isReplyMessageEnable()) {
                    count = contentResolver.bulkInsert(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), valuesArray);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "insertMessages channelType:" + channelInfo.getChannelType().value()
                                + ", channelId:" + channelInfo.getChannelId()
                                + ", size: " + msgItems.length
                                + ",contentValues: " + contentValuesSize + ", size: " + count);
                    }

                }
                if (!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                    count = contentResolver.bulkInsert(getUri("ChatContentProvider", (TableHelper.getChatTablePath(channelInfo))), valuesArray);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "insertMessages channelType:" + channelInfo.getChannelType().value()
                                + ", channelId:" + channelInfo.getChannelId()
                                + ", size: " + msgItems.length
                                + ",contentValues: " + contentValuesSize + ", size: " + count);
                    }
                }


                // The channel row is rewritten after the loop even if no message was new.
                updateChannel(channelInfo);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessages-e:" + e);
        }
    }


    /**
     * Inserts a single message when isMsgExistsNew reports no stored copy, then advances and saves
     * the channel's last message time if this message is newer. If a copy exists, a recalled
     * message updates the stored row when the conversation-recall switch is on; otherwise nothing
     * happens.
     */
    public void insertMessage(MessageInfo messageInfo, ChannelInfo channelInfo) {
        try {
            if (messageInfo == null || StringUtils.isEmpty(channelInfo.getChannelId()))
                return;

            if (!isDBAvailable()) return;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertMessage channelType:" + channelInfo.getChannelType().value()
                        + ", channelId:" + channelInfo.getChannelId());
            }
            // isMsgExistsNew calls addLocalMessageUuid on the message first, so the content values
            // built below include that local UUID.
            if (isMsgExistsNew(channelInfo, messageInfo)) {
                if (SwitchManager.get().isReplyMessageEnable()) {
                    contentResolver.insert(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), messageInfo.getContentValues());
                }

                if (!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                    contentResolver.insert(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), messageInfo.getContentValues());
                }

                // updateChannel runs only when the time actually advanced, avoiding a channel
                // write for older messages.
                if (messageInfo.getServerTime() > channelInfo.getLastMessageTime()) {
                    channelInfo.setLastMessageTime(messageInfo.getServerTime());
                    updateChannel(channelInfo);
                }

            } else {
                if (SwitchManager.get().isConversationRecallEnable()) {
                    if (messageInfo.isRecalled()) {
                        updateMessageRecalled(messageInfo, channelInfo);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertMessage-e:" + e);
        }

    }

    /**
     * Same as insertMessage but uses isMsgExistsNewV1 and never touches the channel's last message
     * time.
     */
    public void insertMessageV1(MessageInfo messageInfo, ChannelInfo channelInfo) {
        try {
            if (messageInfo == null || StringUtils.isEmpty(channelInfo.getChannelId()))
                return;

            if (!isDBAvailable()) return;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertMessageV1 channelType:" + channelInfo.getChannelType().value()
                        + ", channelId:" + channelInfo.getChannelId());
            }
            if (isMsgExistsNewV1(channelInfo, messageInfo)) {
                if (SwitchManager.get().isReplyMessageEnable()) {
                    contentResolver.insert(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), messageInfo.getContentValues());
                }

                if (!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                    contentResolver.insert(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), messageInfo.getContentValues());
                }

            } else {
                if (SwitchManager.get().isConversationRecallEnable()) {
                    if (messageInfo.isRecalled()) {
                        updateMessageRecalled(messageInfo, channelInfo);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertMessageV1-e:" + e);
        }

    }

    /**
     * save the red package carried by a message into database
     */
    public void insertRedPackageMessage(MessageInfo messageInfo, ChannelInfo channelInfo) {
        try {
            if (messageInfo == null || StringUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType() == null)
                return;

            if (!isDBAvailable()) return;

            // Row is built from the channel's id, room and type plus the message's UUIDs; status
            // and redEnvelopeId are added only when the message carries app extra data, so a
            // message without it stores neither.
            ContentValues values = new ContentValues();
            // Every inserted row is stamped with the helper's current schema version.
            values.put("dataVersion", DBHelper.CURRENT_DATABASE_VERSION);
            values.put("ChannelId", channelInfo.getChannelId());
            values.put("serverUUid", messageInfo.getServerUUID());
            values.put("roomId", channelInfo.getRoomId());
            values.put("localMessageUuid", messageInfo.getLocalUUID());

            if (messageInfo.getAppExtra() != null) {
                values.put("status", messageInfo.getAppExtra().getStatus());
            }
            if (messageInfo.getAppExtra() != null) {
                if (!TextUtils.isEmpty(messageInfo.getAppExtra().getRedEnvelopeId())) {
                    values.put("redEnvelopeId", messageInfo.getAppExtra().getRedEnvelopeId());
                }
            }

            values.put("ChannelType", channelInfo.getChannelType().value());

            // Insert goes through the red-package provider; duplicates are handled however that
            // provider's insert handles them.
            contentResolver.insert(getUri("RedPackageContentProvider",
                    "RedPackage"), values);


        } catch (Exception e) {
            SDKLog.e(TAG, "insertRedPackageMessage-e:" + e);
        }
    }

    /**
     * save the lucky card carried by a message into database
     */
    public void insertLuckyCardMessage(MessageInfo messageInfo, ChannelInfo channelInfo) {
        try {
            if (messageInfo == null || StringUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType() == null)
                return;

            if (!isDBAvailable()) return;

            // Lucky cards need app extra data with a game event id; without either the method
            // returns after logging and nothing is inserted.
            ContentValues values = new ContentValues();
            values.put("dataVersion", DBHelper.CURRENT_DATABASE_VERSION);
            values.put("ChannelId", channelInfo.getChannelId());
            values.put("serverUUid", messageInfo.getServerUUID());
            values.put("roomId", channelInfo.getRoomId());
            values.put("localMessageUuid", messageInfo.getLocalUUID());


            if (messageInfo.getAppExtra() == null) {
                SDKLog.d(TAG, "game id cannot be null ，appExtra is null");
                return;
            }

            values.put("status", messageInfo.getAppExtra().getStatus());


            if (messageInfo.getAppExtra() == null || TextUtils.isEmpty(messageInfo.getAppExtra().getGameEventId())) {
                SDKLog.d(TAG, "game id cannot be null");
                return;
            }
            values.put("gameEventId", messageInfo.getAppExtra().getGameEventId());

            // expiredTime is stored only when the extra data has end-time info; otherwise the
            // column is left to its default.
            if (messageInfo.getAppExtra().getEndTimeInfo() != null) {
                values.put("expiredTime", messageInfo.getAppExtra().getEndTimeInfo().getEndTime());
            }

            values.put("ChannelType", channelInfo.getChannelType().value());

            contentResolver.insert(getUri("LuckyCardContentProvider",
                    "LuckyCard"), values);


        } catch (Exception e) {
            SDKLog.e(TAG, "insertLuckyCardMessage-e:" + e);
        }
    }

    /**
     * save red package info into database
     */
    public void insertRedPackageMessage(RedPackageInfo redPackageInfo) {
        // Copies every field of the red package into a new row; a missing redEnvelopeId skips the
        // insert, and a null channel type throws inside the try and is logged.
        try {
            if (redPackageInfo == null || StringUtils.isEmpty(redPackageInfo.getRedEnvelopeId()))
                return;
            if (!isDBAvailable()) return;
            ContentValues values = new ContentValues();
            values.put("dataVersion", DBHelper.CURRENT_DATABASE_VERSION);
            values.put("ChannelId", redPackageInfo.getChannelId());
            values.put("serverUUid", redPackageInfo.getServerUUid());
            values.put("redEnvelopeId", redPackageInfo.getRedEnvelopeId());
            values.put("localMessageUuid", redPackageInfo.getLocalMessageUuid());
            values.put("status", redPackageInfo.getStatus());
            values.put("roomId", redPackageInfo.getRoomId());
            values.put("ChannelType", redPackageInfo.getChannelType().value());

            contentResolver.insert(getUri("RedPackageContentProvider",
                    "RedPackage"), values);


        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertMessage-e:" + e);
        }

    }

    /**
     * save lucky card info into database
     */
    public void insertLuckyCardMessage(LuckyCardInfo luckyCardInfo) {
        // Copies the lucky card into a new row, storing its lucky card id in the gameEventId
        // column; an empty id returns before the insert.
        try {
            if (luckyCardInfo == null || StringUtils.isEmpty(luckyCardInfo.getLuckyCardId()))
                return;
            if (!isDBAvailable()) return;

            if (TextUtils.isEmpty(luckyCardInfo.getLuckyCardId())) {

                SDKLog.d(TAG, "insertLuckyCardMessage:error:luckyCard::gameEventId is empty which is not permit");
                return;
            }
            ContentValues values = new ContentValues();
            values.put("dataVersion", DBHelper.CURRENT_DATABASE_VERSION);
            values.put("ChannelId", luckyCardInfo.getChannelId());
            values.put("serverUUid", luckyCardInfo.getServerUUid());
            values.put("gameEventId", luckyCardInfo.getLuckyCardId());
            values.put("localMessageUuid", luckyCardInfo.getLocalMessageUuid());
            values.put("status", luckyCardInfo.getStatus());
            values.put("roomId", luckyCardInfo.getRoomId());
            values.put("ChannelType", luckyCardInfo.getChannelType().value());

            contentResolver.insert(getUri("LuckyCardContentProvider",
                    "LuckyCard"), values);


        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertLuckyCardMessage-e:" + e);
        }

    }

    /**
     * Reads every RedPackage row with all columns; there is no availability check, so an
     * unavailable resolver shows up as a logged exception and an empty list.
     */
    public ArrayList<RedPackageInfo> getAllRedPackage() {
        ArrayList<RedPackageInfo> redPackageInfos = new ArrayList<>();
        Cursor redPackageCursor = null;
        try {
            final Uri uri = getUri("RedPackageContentProvider", "RedPackage");
            redPackageCursor = contentResolver.query(uri, null, null, null, null);
            if (redPackageCursor != null && redPackageCursor.moveToFirst()) {
                do {
                    final RedPackageInfo messageRecalledRedPackageInfo = new RedPackageInfo(redPackageCursor);
                    redPackageInfos.add(messageRecalledRedPackageInfo);
                } while (redPackageCursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllRedPackage-e:" + e);
        } finally {
            closeCursor(redPackageCursor);
        }
        return redPackageInfos;
    }

    /**
     * Reads every LuckyCard row with all columns; same failure behaviour as getAllRedPackage.
     */
    public ArrayList<LuckyCardInfo> getAllLuckyCardInfos() {
        ArrayList<LuckyCardInfo> luckyCardInfos = new ArrayList<>();
        Cursor luckyCardCursor = null;
        try {
            final Uri uri = getUri("LuckyCardContentProvider", "LuckyCard");
            luckyCardCursor = contentResolver.query(uri, null, null, null, null);
            if (luckyCardCursor != null && luckyCardCursor.moveToFirst()) {
                do {
                    final LuckyCardInfo luckyCardInfo = new LuckyCardInfo(luckyCardCursor);
                    luckyCardInfos.add(luckyCardInfo);
                } while (luckyCardCursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllLuckyCardInfos-e:" + e);
        } finally {
            closeCursor(luckyCardCursor);
        }
        return luckyCardInfos;
    }

    /**
     * Filters with a bound selection argument, status = ? with 0, and returns only each matching
     * card's lucky card id.
     */
    public ArrayList<String> getAllNotFinishedLuckyCardInfosIds() {
        ArrayList<String> ids = new ArrayList<>();
        Cursor luckyCardCursor = null;
        try {
            final Uri uri = getUri("LuckyCardContentProvider", "LuckyCard");
            luckyCardCursor = contentResolver.query(uri, null, "status = ?", new String[]{"0"}, null);
            if (luckyCardCursor != null && luckyCardCursor.moveToFirst()) {
                do {
                    final LuckyCardInfo luckyCardInfo = new LuckyCardInfo(luckyCardCursor);
                    ids.add(luckyCardInfo.getLuckyCardId());
                } while (luckyCardCursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllLuckyCardInfos-e:" + e);
        } finally {
            closeCursor(luckyCardCursor);
        }
        return ids;
    }

    /**
     * Returns the first RedPackage row whose redEnvelopeId matches, or null for an empty id, no
     * match or a failure.
     */
    public RedPackageInfo getRedPackage(String redPackageId) {

        if (TextUtils.isEmpty(redPackageId)) return null;
        if (!isDBAvailable()) return null;
        RedPackageInfo redPackageInfo = null;
        Cursor redPackageCursor = null;
        try {
            String where = String.format(Locale.US, "%s = %s", "redEnvelopeId", sqlValue(redPackageId));
            final Uri uri = getUri("RedPackageContentProvider", "RedPackage");
            redPackageCursor = contentResolver.query(uri, RedPackageColumns.getColumns(), where, null, null);
            if (redPackageCursor != null && redPackageCursor.moveToFirst()) {
                redPackageInfo = new RedPackageInfo(redPackageCursor);

            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getRedPackage-e:" + e);
        } finally {
            closeCursor(redPackageCursor);
        }
        return redPackageInfo;
    }

    /**
     * Returns the first LuckyCard row whose gameEventId matches the given id, or null otherwise.
     */
    public LuckyCardInfo getLuckyCardInfo(String gameId) {

        if (TextUtils.isEmpty(gameId)) return null;
        if (!isDBAvailable()) return null;
        LuckyCardInfo luckyCardInfo = null;
        Cursor luckyCardCursor = null;
        try {
            String where = String.format(Locale.US, "%s = %s", "gameEventId", sqlValue(gameId));
            final Uri uri = getUri("LuckyCardContentProvider", "LuckyCard");
            luckyCardCursor = contentResolver.query(uri, LuckyCardColumns.getColumns(), where, null, null);
            if (luckyCardCursor != null && luckyCardCursor.moveToFirst()) {
                luckyCardInfo = new LuckyCardInfo(luckyCardCursor);

            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getRedPackage-e:" + e);
        } finally {
            closeCursor(luckyCardCursor);
        }
        return luckyCardInfo;
    }

    /**
     * update RedPackage to database. insert or update depends on the Result of getRedPackage
     */
    public void updateOrRedPackage(RedPackageInfo redPackageInfo) {
        // Read-then-write in two separate provider calls: an existing row with the same
        // redEnvelopeId is updated with the info's content values, otherwise a new row is
        // inserted. There is no try block here, so a failing update throws to the caller.
        if (redPackageInfo == null) return;
        if (!isDBAvailable()) return;
        RedPackageInfo redPackageInfoTemp = getRedPackage(redPackageInfo.getRedEnvelopeId());
        if (redPackageInfoTemp != null) {
            String where = String.format(Locale.US, "%s = %s", "redEnvelopeId", sqlValue(redPackageInfo.getRedEnvelopeId()));
            contentResolver.update(getUri("RedPackageContentProvider", "RedPackage"
            ), redPackageInfo.getContentValues(), where, null);
        } else {
            insertRedPackageMessage(redPackageInfo);
        }
    }

    /**
     * update LuckyCard to database. insert or update depends on the Result of getLuckyCardInfo
     */
    public void updateOrLuckyCard(LuckyCardInfo luckyCardInfo) {
        // Same read-then-write pattern keyed by gameEventId; insertLuckyCardMessage ignores an
        // empty id, so such a card is neither updated nor inserted.
        if (luckyCardInfo == null) return;
        if (!isDBAvailable()) return;
        LuckyCardInfo luckyCardInfoTemp = getLuckyCardInfo(luckyCardInfo.getLuckyCardId());
        if (luckyCardInfoTemp != null) {
            String where = String.format(Locale.US, "%s = %s", "gameEventId", sqlValue(luckyCardInfo.getLuckyCardId()));
            contentResolver.update(getUri("LuckyCardContentProvider", "LuckyCard"
            ), luckyCardInfo.getContentValues(), where, null);
        } else {
            insertLuckyCardMessage(luckyCardInfo);
        }
    }

    /**
     * delete a RedPackage from database.
     */
    public void deleteRedPackageInfo(String redPackageId) {
        // Deletes by redEnvelopeId without a try block, so provider errors reach the caller.
        if (TextUtils.isEmpty(redPackageId)) return;
        if (!isDBAvailable()) return;
        String where = String.format(Locale.US, "%s = %s", "redEnvelopeId", sqlValue(redPackageId));
        contentResolver.delete(getUri("RedPackageContentProvider", "RedPackage"), where, null);

    }

    /**
     * Deletes LuckyCard rows by gameEventId; like the red-package delete, errors are not caught
     * here.
     */
    public void deleteLuckyCardInfo(String gameId) {
        if (TextUtils.isEmpty(gameId)) return;
        if (!isDBAvailable()) return;
        String where = String.format(Locale.US, "%s = %s", "gameEventId", sqlValue(gameId));
        contentResolver.delete(getUri("LuckyCardContentProvider", "LuckyCard"), where, null);

    }

    /**
     * Returns the like row for one server message or null; returning from inside the try still
     * runs the finally block, so the cursor is closed on every path.
     */
    public MessageLikeEntity queryMessageLike(String serverUUid) {
        if (TextUtils.isEmpty(serverUUid)) return null;
        if (!isDBAvailable()) return null;
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(serverUUid));
            final Uri uri = getUri("MessageLikeContentProvider", "MessageLike");
            cursor = contentResolver.query(uri, MessageLikeColumns.getColumns(), where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new MessageLikeEntity(cursor);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "queryMessageLike err:", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Queries likes for many messages in chunks of 100 ids per IN clause. Example: 250 ids run
     * three queries covering positions 0–99, 100–199 and 200–249. A failed chunk is logged and the
     * others still contribute rows.
     */
    public List<MessageLikeEntity> queryMessageLikes(List<String> serverUuids) {
        List<MessageLikeEntity> entities = new ArrayList<>();
        if (serverUuids == null || serverUuids.isEmpty()) return entities;
        if (!isDBAvailable()) return entities;
        // Chunking keeps each IN list, and so each SQL statement, bounded in size.
        final int chunkSize = 100;
        for (int start = 0; start < serverUuids.size(); start += chunkSize) {
            List<String> chunk = serverUuids.subList(start, Math.min(start + chunkSize, serverUuids.size()));
            StringBuilder inClause = new StringBuilder();
            for (int i = 0; i < chunk.size(); i++) {
                if (i > 0) inClause.append(',');
                // Quotes by hand by doubling single quotes, the same escaping sqlValue does. This
                // happens outside the try, so a null id throws NullPointerException out of the
                // method.
                inClause.append('\'').append(chunk.get(i).replace("'", "''")).append('\'');
            }
            String where = "serverUUid IN (" + inClause + ")";
            Cursor cursor = null;
            try {
                final Uri uri = getUri("MessageLikeContentProvider", "MessageLike");
                cursor = contentResolver.query(uri, MessageLikeColumns.getColumns(), where, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        entities.add(new MessageLikeEntity(cursor));
                    }
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "queryMessageLikes err:", e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return entities;
    }

    /**
     * Writes one like row through the provider's insert; invalid entities, as reported by isValid,
     * and an unavailable database are ignored.
     */
    public void upsertMessageLike(MessageLikeEntity entity) {
        if (entity == null || !entity.isValid()) return;
        if (!isDBAvailable()) return;
        try {
            final Uri uri = getUri("MessageLikeContentProvider", "MessageLike");
            contentResolver.insert(uri, entity.getContentValues());
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "upsertMessageLike err:", e);
            }
        }
    }

    /**
     * One provider insert per entity with no shared transaction, so a failing entity is logged and
     * the rest are still written.
     */
    public void upsertMessageLikes(List<MessageLikeEntity> entities) {
        if (entities == null || entities.isEmpty()) return;
        if (!isDBAvailable()) return;
        for (MessageLikeEntity entity : entities) {
            upsertMessageLike(entity);
        }
    }

    /**
     * Removes the like row for one server message; failures are logged only when debug logging is
     * on.
     */
    public void deleteMessageLike(String serverUUid) {
        if (TextUtils.isEmpty(serverUUid)) return;
        if (!isDBAvailable()) return;
        try {
            String where = String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(serverUUid));
            contentResolver.delete(getUri("MessageLikeContentProvider", "MessageLike"), where, null);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "deleteMessageLike err:", e);
            }
        }
    }

    /**
     * delete a RedPackage from database.
     */
    public void deleteRedPackageInfo(RedPackageInfo messageInfo) {
        // Deletes by the package's redEnvelopeId; a null id is matched as the literal 'null'
        // through sqlValue.
        if (messageInfo == null) return;
        if (!isDBAvailable()) return;
        String where = String.format(Locale.US, "%s = %s", "redEnvelopeId", sqlValue(messageInfo.getRedEnvelopeId()));
        contentResolver.delete(getUri("RedPackageContentProvider", "RedPackage"), where, null);

    }

    /**
     * Deletes each listed message, choosing its key by status as updateMessage does, from the
     * shared table with the MD5 filter and/or the per-channel table. A null array throws inside
     * the try and is logged.
     */
    public void deleteMessages(ChannelInfo channelInfo, MessageInfo[] msgItems) {
        if (StringUtils.isEmpty(channelInfo.getChannelId())) return;
        if (!isDBAvailable()) return;
        try {

            for (MessageInfo msgItem : msgItems) {
                if (msgItem != null) {

                    String where;
                    if (msgItem.getStatus() == MessageStatus.SENDING || msgItem.getStatus() == MessageStatus.SEND_FAIL || msgItem.getStatus() == MessageStatus.SEND_SUCCESS) {
                        where = String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(msgItem.getLocalUUID()));
                    } else {
                        where = String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(msgItem.getServerUUID()));
                    }
                    int affectedRows = 0;
                    if (SwitchManager.get().isReplyMessageEnable()) {
                        StringBuilder context = new StringBuilder();
                        if (!TextUtils.isEmpty(where)) {
                            context.append(where).append(" AND ");
                        }
                        context.append("oldTableNameMd5").append(" = ").append("'")
                                .append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'");

                        affectedRows = contentResolver.delete(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), context.toString(), null);
                        // This log line is not gated by isDebugLoggable and prints the local UUID
                        // with the deleted row count.
                        SDKLog.d(TAG, "deleteMessages messageId:" + msgItem.getLocalUUID() + " count:" + affectedRows);
                    }
                    if (!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                        contentResolver.delete(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), where, null);
                    }

                }


            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteMessages err:", e);
        }
    }

    /**
     * if has same ack,return false
     *
     * @param channelInfo channelInfo
     * @param messageInfo message
     * @return true item is not in the database
     */
    private boolean isMsgExistsNew(ChannelInfo channelInfo, MessageInfo messageInfo) {
        if (messageInfo == null || channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1)
            return false;
        // Side effect on the caller's message: a local UUID is added before the key is built, so
        // later inserts use it.
        messageInfo.addLocalMessageUuid();
        Cursor c = null;

        try {
            // Messages that already have a server UUID are matched by it; otherwise by the local
            // UUID.
            String where = TextUtils.isEmpty(messageInfo.getServerUUID())
                    ? String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(messageInfo.getLocalUUID()))
                    : String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(messageInfo.getServerUUID()));
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    context.append(where).append(" AND ");
                }
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                c = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, context.toString(), null, null);
            } else {
                c = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, where, null, null);
            }

            // Once a matching row is found both branches return false: the switch returns
            // directly, and getCount cannot be 0 after moveToFirst succeeded.
            if (c != null && c.moveToFirst()) {
                if (SwitchManager.get().isMainThreadActionOptEnable()) {
                    return false;
                }
                return c.getCount() <= 0;
            }
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
            // A failed lookup answers true, so callers go on to insert the message.
            return true;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * if has same ack,return false
     *
     * @param channelInfo channelInfo
     * @param messageInfo message
     * @return true item is not in the database
     */
    private boolean isMsgExistsNewV1(ChannelInfo channelInfo, MessageInfo messageInfo) {
        // Same lookup as isMsgExistsNew without the main-thread switch: found row returns false,
        // no row or a failure returns true.
        if (messageInfo == null || channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1)
            return false;
        messageInfo.addLocalMessageUuid();
        Cursor c = null;

        try {
            String where = TextUtils.isEmpty(messageInfo.getServerUUID())
                    ? String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(messageInfo.getLocalUUID()))
                    : String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(messageInfo.getServerUUID()));
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    context.append(where).append(" AND ");
                }
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                c = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, context.toString(), null, null);
            } else {
                c = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, where, null, null);
            }

            if (c != null && c.moveToFirst()) {
                return c.getCount() <= 0;
            }
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNewV1-e:" + e);
            return true;
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Fetches the stored copy of a message, matched by server UUID when present and by local UUID
     * otherwise, as a MessageInfo, or null when none exists or the query fails; it also adds a
     * local UUID to the incoming message first.
     */
    private MessageInfo queryLocalMsg(ChannelInfo channelInfo, MessageInfo messageInfo) {
        if (messageInfo == null || channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1)
            return null;
        messageInfo.addLocalMessageUuid();
        Cursor c = null;
        try {
            String where = TextUtils.isEmpty(messageInfo.getServerUUID())
                    ? String.format(Locale.US, "%s = %s", "localMessageUuid", sqlValue(messageInfo.getLocalUUID()))
                    : String.format(Locale.US, "%s = %s", "serverUUid", sqlValue(messageInfo.getServerUUID()));
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    context.append(where).append(" AND ");
                }
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                c = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, context.toString(), null, null);
            } else {
                c = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, where, null, null);
            }

            if (c != null && c.moveToFirst()) {
                return new MessageInfo(c);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
        } finally {
            closeCursor(c);
        }
        return null;
    }

    /**
     * Loads every stored message of a channel, all columns, into a map keyed by local UUID plus
     * server UUID. Rows producing the same key overwrite earlier ones, and a failed query yields
     * whatever was read before the failure.
     */
    private Map<String, MessageInfo> queryLocalMsgs(ChannelInfo channelInfo) {
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId())
                || channelInfo.getChannelType().value() == -1)
            return new HashMap<String, MessageInfo>();
        Map<String, MessageInfo> messageInfos = new HashMap<String, MessageInfo>();
        Cursor c = null;
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                c = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, context.toString(), null, null);
            } else {
                c = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, "", null, null);
            }
            if (c != null && c.moveToFirst()) {
                do {
                    MessageInfo queriedMessage = new MessageInfo(c);
                    String messageId = queriedMessage.getLocalUUID() + queriedMessage.getServerUUID();
                    messageInfos.put(messageId, queriedMessage);
                } while (c.moveToNext());

            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
        } finally {
            closeCursor(c);
        }
        return messageInfos;
    }

    public Uri getUri(String authority, String uri) {
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(uri)) return null;

        String headUri = "content://" + getPackageName() + "." + authority + "/" + uri;
        return Uri.parse(headUri);
    }

    /**
     * With the retention switch on, a missing Context falls back to the common manager's;
     * otherwise the stored Context is used directly, so initDB must have run.
     */
    private String getPackageName() {
        if (SwitchManager.get().isClearHistoryDataV1Enable()) {
            Context localContext = context;
            if (localContext == null) {
                localContext = ChatCommonManager.getInstance().getContext();
            }
            return localContext.getPackageName();
        }
        return context.getPackageName();
    }


    public Uri getNewChatUri(String authority, String uri) {
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(uri)) return null;

        String headUri = "content://" + getPackageName() + "." + authority + "/" + "NewChatTableV3/" + uri;
        return Uri.parse(headUri);
    }

    /**
     * Returns all cached users with the given alliance id; rows that UserColumns.wrap cannot turn
     * into a user are skipped.
     */
    public ArrayList<UserInfo> getAllianceMembers(String ownerAllianceID) {
        ArrayList<UserInfo> allianceUsers = new ArrayList<UserInfo>();
        if (StringUtils.isEmpty(ownerAllianceID)) {
            return allianceUsers;
        }
        if (!isDBAvailable()) return allianceUsers;
        Cursor cursor = null;

        try {
            String where = String.format(Locale.US, "%s = %s", "allianceId", sqlValue(ownerAllianceID));
            final Uri uri = getUri("UserContentProvider", "User");
            cursor = contentResolver.query(uri, UserColumns.getColumns(), where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo allianceUser = UserColumns.wrap(cursor);
                    if (allianceUser != null) {
                        allianceUsers.add(allianceUser);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllianceMembers-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return allianceUsers;
    }


    /**
     * Returns the first cached user with this userId, or null for an empty id, no match or a
     * failure.
     */
    public UserInfo getUser(String ownerUserID) {

        if (StringUtils.isEmpty(ownerUserID)) return null;
        if (!isDBAvailable()) return null;
        UserInfo userInfo = null;
        Cursor c = null;

        try {
            String where = String.format(Locale.US, "%s = %s", "userId", sqlValue(ownerUserID));
            final Uri uri = getUri("UserContentProvider", "User");
            c = contentResolver.query(uri, UserColumns.getColumns(), where, null, null);
            if (c != null && c.moveToFirst()) {
                userInfo = UserColumns.wrap(c);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser-e:" + e);
        } finally {
            closeCursor(c);
        }

        return userInfo;
    }


    /**
     * Fetches several users with one OR-joined clause. Example: u1 and u2 give userId = 'u1' OR
     * userId = 'u2'. An empty list leaves the clause empty; a null list or an unavailable database
     * returns null rather than an empty list.
     */
    public List<UserInfo> getUser(List<String> userIds) {
        if (userIds == null) return null;
        if (!isDBAvailable()) return null;
        List<UserInfo> userInfos = new ArrayList<>(userIds.size());
        Cursor cursor = null;
        try {
            StringBuffer where = new StringBuffer();
            if (userIds.size() == 1) {
                where.append("userId").append(" = ").append(sqlValue(userIds.get(0)));
            } else {

                for (int i = 0, size = userIds.size(); i < size; i++) {

                    where.append("userId").append(" = ").append(sqlValue(userIds.get(i)));

                    // The separator is skipped after the last id so the clause does not end in OR.
                    if (i != size - 1) {
                        where.append(" OR ");
                    }

                }
            }
            final Uri uri = getUri("UserContentProvider", "User");
            cursor = contentResolver.query(uri, UserColumns.getColumns(), where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = UserColumns.wrap(cursor);
                    if (userInfo != null) {
                        userInfos.add(userInfo);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return userInfos;

    }

    /**
     * Inserts one user row built by UserColumns; failures are logged and swallowed.
     */
    public void insertUser(UserInfo userInfo) {
        if (userInfo == null) return;
        if (!isDBAvailable()) return;
        try {
            contentResolver.insert(getUri("UserContentProvider", "User"), UserColumns.getContentValues(userInfo));
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUser-e:" + e);
        }
    }


    /**
     * Bulk-inserts users in one provider call. Returns true for an empty list and after a bulk
     * insert, false for a null list, an unavailable database or an exception.
     */
    public boolean insertUsers(List<UserInfo> userInfo) {
        try {

            if (userInfo == null) return false;

            if (!isDBAvailable()) return false;
            int userSize = userInfo.size();

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertUsers, size: ");
            }

            if (userSize > 0) {
                ContentValues[] userValues = new ContentValues[userInfo.size()];
                for (int i = 0; i < userSize; i++) {
                    userValues[i] = UserColumns.getContentValues(userInfo.get(i));
                }
                int total = contentResolver.bulkInsert(getUri("UserContentProvider", "User"), userValues);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertUsers: " + total + ", currentThread().getName: " + Thread.currentThread().getName());
                }
            }
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUsers-e:" + e);
            return false;
        }
    }


    /**
     * Read-then-write: updates the user row with the same userId when getUser finds one, otherwise
     * inserts. The update runs outside any try block, so provider errors reach the caller.
     */
    public void updateOrInsertUser(UserInfo userInfo) {

        if (userInfo == null) return;
        if (!isDBAvailable()) return;
        UserInfo info = getUser(userInfo.getUserId());
        if (info != null) {
            String where = String.format(Locale.US, "%s = %s", "userId", sqlValue(userInfo.getUserId()));
            contentResolver.update(getUri("UserContentProvider", "User"), UserColumns.getContentValues(userInfo), where, null);
        } else {
            insertUser(userInfo);
        }

    }


    /**
     * Deletes rows by the user's userId; a null id is matched as the literal 'null'.
     */
    public void deleteUser(UserInfo userInfo) {

        if (userInfo == null) return;
        if (!isDBAvailable()) return;
        String where = String.format(Locale.US, "%s = %s", "userId", sqlValue(userInfo.getUserId()));

        contentResolver.delete(getUri("UserContentProvider", "User"), where, null);


    }

    /**
     * Deletes every cached user of the alliance in one statement.
     */
    public void deleteAllianceMembers(String ownerAllianceID) {
        if (StringUtils.isEmpty(ownerAllianceID)) return;
        if (!isDBAvailable()) return;
        String where = String.format(Locale.US, "%s = %s", "allianceId", sqlValue(ownerAllianceID));
        contentResolver.delete(getUri("UserContentProvider", "User"), where, null);
    }

    /**
     * Reads every channel and runs one unread-count query per channel before returning them, so
     * the cost grows with the number of channels. The owner's own messages are excluded from each
     * count.
     */
    public List<ChannelInfo> queryAllChannel(String ownerUserID) {
        List<ChannelInfo> channelInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            final Uri uri = getUri("ChannelContentProvider", "Channel");
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final ChannelInfo channelInfo = new ChannelInfo(cursor);
                    int allUnreadCount = queryUnreadMessageCount(channelInfo, ownerUserID);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "unreadCount:" + allUnreadCount);
                    }
                    channelInfo.updateUnreadMessageCount(allUnreadCount);
                    channelInfos.add(channelInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryAllChannel err:", e);
        } finally {
            closeCursor(cursor);
        }
        return channelInfos;
    }

    /**
     * Public form that always excludes the system show types listed in getMessageShowTypeWhere.
     */
    public int queryUnreadMessageCount(ChannelInfo channelInfo, String ownerUserID) {
        return queryUnreadMessageCount(channelInfo, ownerUserID, false);
    }

    /**
     * Counts the messages of a channel newer than its last read time, skipping the
     * user's own messages, system show types (unless isAllMessage) and blocked game types.
     */
    private int queryUnreadMessageCount(ChannelInfo channelInfo, String ownerUserID, boolean isAllMessage) {
        if (channelInfo == null) return 0;
        Cursor cursor = null;
        try {
            // Example: last read time 1000 and owner u1 give (CreateTime > 1000) AND (sendUserId
            // != 'u1'); concatenateWhere wraps each part in parentheses and ignores empty parts,
            // so an empty game-type clause adds nothing.
            String where = String.format(Locale.US, "%s > %d", "CreateTime", channelInfo.getLastReadMessageTime());
            if (!TextUtils.isEmpty(ownerUserID)) {
                where = DatabaseUtils.concatenateWhere(where, String.format(Locale.US, "%s != %s", "sendUserId", sqlValue(ownerUserID)));
            }
            where = DatabaseUtils.concatenateWhere(where, getMessageShowTypeWhere(isAllMessage));
            where = DatabaseUtils.concatenateWhere(where, getMessageBlockedGameTypeWhere());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryUnreadMessageCount where:" + where);
            }
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder context = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    context.append(where).append(" AND ");
                }
                String md5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                context.append("oldTableNameMd5 = '").append(md5).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, context.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, where, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                // The count comes from loading the matching rows and reading the cursor's size
                // rather than from a count(*) query.
                return cursor.getCount();
            }
            return 0;
        } catch (Exception e) {
            SDKLog.e(TAG, "queryUnreadMessageCount:", e);
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Builds gameType != <key> conditions for every game type whose visibility value is 1, joined
     * with AND. Example: entries 3→1, 5→0, 7→1 give gameType != 3 AND gameType != 7, in HashMap
     * iteration order. Keys are inserted unquoted, and the clause stays empty unless the switch is
     * on and the config has user-set visibility.
     */
    public String getMessageBlockedGameTypeWhere() {
        final StringBuffer sb = new StringBuffer();
        Map<String, String> gameTypeVisibleMap = new HashMap<>();
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable() &&
                !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty()) {
            String userId = "";
            // Prefers the user id held by UserManager and falls back to the common manager's user
            // when it is empty.
            if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId())) {
                userId = ChatCommonManager.getInstance().getUser().getUserId();
            } else {
                userId = UserManager.getInstance().getCurrentUserId();
            }
            gameTypeVisibleMap = LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
        }

        if (!gameTypeVisibleMap.isEmpty()) {
            int i = 0;
            for (Map.Entry<String, String> entry : gameTypeVisibleMap.entrySet()) {
                if ("1".equals(entry.getValue())) {
                    if (i != 0) {
                        sb.append(" AND ");
                    }
                    sb.append("gameType != " + entry.getKey());
                    i++;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns an AND chain excluding showType 1000 through 1009, and 1010 through 1019 as well
     * when the group-permission switch is on; with isAllMessage true it returns an empty string,
     * which concatenateWhere ignores.
     */
    private String getMessageShowTypeWhere(boolean isAllMessage) {
        final StringBuffer sb = new StringBuffer();
        if (!isAllMessage) {
            sb.append("showType != 1000");
            sb.append(" AND showType != 1001");
            sb.append(" AND showType != 1002");
            sb.append(" AND showType != 1003");
            sb.append(" AND showType != 1004");
            sb.append(" AND showType != 1005");
            sb.append(" AND showType != 1006");
            sb.append(" AND showType != 1007");
            sb.append(" AND showType != 1008");
            sb.append(" AND showType != 1009");
            if (SwitchManager.get().isGroupInfoPermissionEnable()) {
                sb.append(" AND showType != 1010");
                sb.append(" AND showType != 1011");
                sb.append(" AND showType != 1012");
                sb.append(" AND showType != 1013");
                sb.append(" AND showType != 1014");
                sb.append(" AND showType != 1015");
                sb.append(" AND showType != 1016");
                sb.append(" AND showType != 1017");
                sb.append(" AND showType != 1018");
                sb.append(" AND showType != 1019");

            }
        }
        return sb.toString();
    }

}
