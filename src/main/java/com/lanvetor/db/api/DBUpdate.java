/*
 * Stores a batch of chat messages for one channel in a single SQLite transaction and then
 * refreshes that channel's row. insertOrUpdateMessages first splits the batch by whether the
 * sender is the given user. It creates the chat tables, then asks interceptExitReceiveMessages to
 * drop received messages whose serverUUid is already stored. It asks
 * selectInsertOrUpdateSendMessages to sort sent messages into new ones and stored ones still
 * marked failed. Two SwitchManager flags pick the target tables: NewChatTableV3 when reply
 * messages are enabled, and the per-channel table named by TableHelper.getChatNameMd5 when they
 * are not or when the old-table backup is on.
 */
package com.lanvetor.db.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.lanvetor.db.DBDefinition;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.TableHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DBUpdate {

    private static final String TAG = "DBUpdate";

    /**
     * Projection for the received-message lookup; the cursor is read by index, so serverUUid must
     * stay at column 0.
     */
    private static String[] RECEIVE_INTERCEPT_COLUMNS = new String[]{
            "serverUUid"
    };

    /**
     * Projection for the sent-message lookup; the cursor reads localMessageUuid at index 0 and
     * Status at index 1, so this order matters.
     */
    private static String[] SEND_MESSAGE_COLUMNS = new String[]{
            "localMessageUuid",
            "Status"
    };

    /**
     * Writes listMessage into the channel's chat tables and updates its Channel row, and also
     * changes chanelInfo in place by raising lastMessageTime to the newest server time seen.
     * Returns without touching the database when the channel id is empty or the list is empty.
     * Errors are logged, not thrown.
     */
    public static void insertOrUpdateMessages(ChannelInfo chanelInfo, List<MessageInfo> listMessage, String myUserId) {
        SQLiteDatabase db = null;
        try {
            if (TextUtils.isEmpty(chanelInfo.getChannelId()) || listMessage.isEmpty()) {
                return;
            }
            List<MessageInfo> receiveMessages = new ArrayList<>(listMessage.size());
            List<MessageInfo> sendMessages = new ArrayList<>(listMessage.size());
            for (MessageInfo info : listMessage) {
                // Null messages and messages with an empty sender id are dropped here and never
                // stored; a sender equal to myUserId marks the message as sent by this user.
                if(info != null && !TextUtils.isEmpty(info.getSenderUserId())) {
                    if (info.getSenderUserId().equals(myUserId)) {
                        sendMessages.add(info);
                    } else {
                        receiveMessages.add(info);
                    }
                }
            }
            db = DBManager.getInstance().getHelper().getWritableDatabase();
            // Table creation, both lookups and all writes share this transaction, so the lookups
            // see the tables just created and a failure anywhere undoes every write.
            db.beginTransaction();
            createChatTable(db,chanelInfo);
            List<MessageInfo> insertMessages = interceptExitReceiveMessages(db, chanelInfo,receiveMessages);
            Pair<List<MessageInfo>,List<MessageInfo>> pairSendMsgs = selectInsertOrUpdateSendMessages(db, chanelInfo,sendMessages);
            // Received messages not yet stored and sent messages whose localMessageUuid is not
            // found are inserted the same way.
            insertMessages.addAll(pairSendMsgs.first);

            String tableName = TableHelper.getChatNameMd5(chanelInfo.getChannelId(), chanelInfo.getChannelType().value());
            if (!insertMessages.isEmpty()) {
                for (MessageInfo message : insertMessages) {
                    ContentValues cv = message.getContentValues();

                    if(SwitchManager.get().isReplyMessageEnable()) {
                        // Only NewChatTableV3 has oldTableNameMd5, which its queries filter on.
                        ContentValues newCv = new ContentValues(cv);
                        // Putting the column on the copy keeps it out of cv, which the legacy
                        // insert below reuses.
                        newCv.put("oldTableNameMd5", tableName);
                        db.insert("NewChatTableV3", null, newCv);
                    }

                    // The legacy per-channel table is written when reply messages are off, or as a
                    // backup; when both switches are on, every message lands in both tables.
                    if(!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                        db.insert(tableName, null, cv);
                    }

                    // Keeps the maximum: with lastMessageTime 100 and server times 90, 150, 120 it
                    // ends at 150, which the Channel update below stores.
                    if (message.getServerTime() > chanelInfo.getLastMessageTime()) {
                        chanelInfo.setLastMessageTime(message.getServerTime());
                    }
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertMessages channelType:" + chanelInfo.getChannelType().value() + ", channelId:" + chanelInfo.getChannelId() + ", size: " + insertMessages.size());
                }
            }

            // Only sent messages already stored with status SEND_FAIL reach this list; each gets
            // its server id and the sent status, matched by localMessageUuid.
            List<MessageInfo> updateMessages = pairSendMsgs.second;
            if (!updateMessages.isEmpty()) {
                for (MessageInfo message : updateMessages) {
                    ContentValues valuesSend = new ContentValues();
                    valuesSend.put("serverUUid", message.getServerUUID());
                    // 3: message sent successfully
                    valuesSend.put("Status", MessageStatus.SEND_SUCCESS);
                    String whereSend = "localMessageUuid = ?";
                    String[] whereSendArgs = new String[]{String.valueOf(message.getLocalUUID())};

                    if(SwitchManager.get().isReplyMessageEnable()) {
                        db.update("NewChatTableV3", valuesSend, whereSend, whereSendArgs);
                    }

                    if(!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                        db.update(tableName, valuesSend, whereSend, whereSendArgs);
                    }

                    if (message.getServerTime() > chanelInfo.getLastMessageTime()) {
                        chanelInfo.setLastMessageTime(message.getServerTime());
                    }
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessages channelType:" + chanelInfo.getChannelType().value() + ", channelId:" + chanelInfo.getChannelId() + ", size: " + updateMessages.size());
                }
            }
            StringBuffer stringBuffer = new StringBuffer();
            // ChannelType is appended as a literal value while ChannelId and roomId are bound as
            // arguments, so the updated row must match all three.
            stringBuffer.append("ChannelType")
                    .append(" = ")
                    .append(chanelInfo.getChannelType().value())
                    .append(" AND ")
                    .append("ChannelId")
                    .append(" = ?")
                    .append(" AND ")
                    .append("roomId")
                    .append(" = ?");
            String where = stringBuffer.toString();
            String[] whereArgs = new String[]{String.valueOf(chanelInfo.getChannelId()), String.valueOf(chanelInfo.getRoomId())};
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "update channelId: " + chanelInfo.getChannelId() + ", channelType: " + chanelInfo.getChannelType() + ", tableName: " + tableName + ", where:" + where);
            }
            // Writes the whole channel, including any lastMessageTime raised above; no row is
            // created when none matches.
            db.update("Channel", chanelInfo.getContentValues(), where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Catching here skips setTransactionSuccessful, so endTransaction rolls back every
            // insert and update of the batch; callers get no signal beyond the log.
            SDKLog.e(TAG, "insertOrUpdateMessages err:", e);
        } finally {
            // db stays null when getting the database failed, and then there is no transaction to
            // end.
            if(db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Makes sure the tables that insertOrUpdateMessages writes to exist, following the same switch
     * rules as the writes, and adds the localMessageUuid and serverUUid indexes that the lookups
     * use. Runs on every batch inside the caller's transaction.
     */
    private static void createChatTable(SQLiteDatabase db,ChannelInfo channel) {
        if(channel == null) {
            return;
        }
        if(SwitchManager.get().isReplyMessageEnable()) {
            db.execSQL(DBDefinition.CREATE_TABLE_CHAT_NEW);
            db.execSQL("CREATE INDEX IF NOT EXISTS localMessageUuid ON Chat_%chat_id% ( localMessageUuid ) ".replace("Chat_%chat_id%", "NewChatTableV3"));
            db.execSQL("CREATE INDEX IF NOT EXISTS serverUUid ON Chat_%chat_id% ( serverUUid ) ".replace("Chat_%chat_id%", "NewChatTableV3"));
        }
        if(!SwitchManager.get().isReplyMessageEnable() || SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
            // The template's Chat_%chat_id% placeholder becomes the name from
            // TableHelper.getChatNameMd5, the same name insertOrUpdateMessages writes to.
            db.execSQL(DBDefinition.CREATE_TABLE_CHAT.replace("Chat_%chat_id%", TableHelper.getChatNameMd5(channel.getChannelId(), channel.getChannelType().value())));
            db.execSQL("CREATE INDEX IF NOT EXISTS localMessageUuid ON Chat_%chat_id% ( localMessageUuid ) ".replace("Chat_%chat_id%", TableHelper.getChatNameMd5(channel.getChannelId(), channel.getChannelType().value())));
            db.execSQL("CREATE INDEX IF NOT EXISTS serverUUid ON Chat_%chat_id% ( serverUUid ) ".replace("Chat_%chat_id%", TableHelper.getChatNameMd5(channel.getChannelId(), channel.getChannelType().value())));
        }
    }

    /**
     * @param messageList 接收的消息列表
     * @return 剔除match serverId之后的列表
     */
    private static List<MessageInfo> interceptExitReceiveMessages(SQLiteDatabase db,ChannelInfo channel, List<MessageInfo> messageList) {
        // On an exception the error is logged and rethrown, so the caller's transaction is not
        // committed.
        List<MessageInfo> resultMessages = new ArrayList<>(messageList.size());

        Cursor cursor = null;
        try {
            StringBuffer w = new StringBuffer();
            List<String> whereArgs = new ArrayList<>(messageList.size());

            // Builds one OR of serverUUid = ? terms, one bound argument per message. An empty list
            // gives an empty selection, which Android runs with no WHERE clause, but the filter
            // below then has nothing to keep.
            for (MessageInfo message : messageList) {
                if (w.length() > 0) {
                    w.append(" OR ");
                }
                w.append("serverUUid").append(" = ?");
                whereArgs.add(String.valueOf(message.getServerUUID()));
            }
            HashSet<String> serverUUIDs = new HashSet<>();

            String where = w.toString();
            // Reads NewChatTableV3 when reply messages are on, otherwise the legacy table; in the
            // shared table the match is on serverUUid alone, not limited to this channel.
            String tableName = SwitchManager.get().isReplyMessageEnable() ? "NewChatTableV3" : TableHelper.getChatNameMd5(channel.getChannelId(), channel.getChannelType().value());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "interceptExitReceiveMessages channelId: " + channel.getChannelId() + ", channelType: " + channel.getChannelType() + ", tableName: " + tableName + ", where:" + where);
            }
            cursor = db.query(tableName, RECEIVE_INTERCEPT_COLUMNS, where, whereArgs.toArray(new String[0]), null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    serverUUIDs.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            // Example: incoming s1 and s2 with s2 already stored returns only s1. Two incoming
            // messages sharing a serverUUid that is not stored are both kept.
            for (MessageInfo message : messageList) {
                if (!serverUUIDs.contains(message.getServerUUID())) {
                    resultMessages.add(message);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "interceptExitReceiveMessages :" , e);
            throw new RuntimeException(e);
        } finally {
            TableHelper.closeCursor(cursor);
        }
        return resultMessages;
    }

    /**
     * @return pair.left:插入的消息列表，pair.right:更新的消息列表
     */
    private static Pair<List<MessageInfo>, List<MessageInfo>> selectInsertOrUpdateSendMessages(SQLiteDatabase db, ChannelInfo chanelInfo, List<MessageInfo> messageList) {
        List<MessageInfo> resultInsertMessages = new ArrayList<>(messageList.size());
        List<MessageInfo> resultUpdateMessages = new ArrayList<>(messageList.size());

        Cursor cursor = null;
        try {
            StringBuffer w = new StringBuffer();
            List<String> whereArgs = new ArrayList<>(messageList.size());
            // The null and sender checks repeat the caller's split, which has already removed such
            // messages, so each message adds one localMessageUuid = ? term.
            for (MessageInfo message : messageList) {
                if(message != null && !TextUtils.isEmpty( message.getSenderUserId())) {
                    if (w.length() > 0) {
                        w.append(" OR ");
                    }
                    w.append("localMessageUuid").append(" = ?");
                    whereArgs.add(String.valueOf(message.getLocalUUID()));
                }
            }
            HashMap<String, Integer> mapMessageStatus = new HashMap<>();
            String where = w.toString();
            // Same table choice as interceptExitReceiveMessages, so the lookup reads the table the
            // caller treats as primary.
            String tableName = SwitchManager.get().isReplyMessageEnable() ? "NewChatTableV3" : TableHelper.getChatNameMd5(chanelInfo.getChannelId(), chanelInfo.getChannelType().value());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "selectInsertOrUpdateSendMessages channelId: " + chanelInfo.getChannelId() + ", channelType: " + chanelInfo.getChannelType() + ", tableName: " + tableName + ", where:" + where);
            }
            cursor = db.query(tableName, SEND_MESSAGE_COLUMNS, where, whereArgs.toArray(new String[0]), null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mapMessageStatus.put(cursor.getString(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }
            // Example: local ids A, B, C with B stored as SEND_FAIL and C stored with another
            // status gives insert [A] and update [B]; C is left out of both lists.
            for (MessageInfo message : messageList) {
                if (!mapMessageStatus.containsKey(message.getLocalUUID())) {
                    resultInsertMessages.add(message);
                } else {
                    Integer status = mapMessageStatus.get(message.getLocalUUID());
                    // 2: a message being sent is stored as failed until the server confirms it
                    if (null != status && status == MessageStatus.SEND_FAIL) {
                        resultUpdateMessages.add(message);
                    }
                }
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "selectInsertOrUpdateSendMessages :" , e);
            // Rethrowing lets insertOrUpdateMessages roll the whole batch back instead of writing
            // a partly sorted one.
            throw new RuntimeException(e);
        } finally {
            TableHelper.closeCursor(cursor);
        }
        // first holds messages to insert and second holds messages to update.
        return new Pair(resultInsertMessages, resultUpdateMessages);
    }
}
