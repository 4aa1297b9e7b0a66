package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatContentNewProvider extends ContentProvider {

    private static final String TAG = "ChatContentNewProvider";

    private static List<String> tableNames = new ArrayList<>();
    private static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final String AUTOHORITY = "ChatContentNewProvider";

    /**
     * Unlike in ChannelContentProvider, init resets neither this counter nor the matcher, so a
     * second init keeps old patterns and numbering continues.
     */
    private static int count = 0;

    private static SQLiteDatabase db = null;
    private static Context mContext;

    /**
     * The lock belongs to the instance, so it serialises createChatTable's Channel check-and-write
     * only among calls on the same provider object.
     */
    private Object lock = new Object();

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        tableNames.clear();
        String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'", "sqlite_master", "table", "NewChatTableV3");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                SDKLog.d(TAG, "table info added:tablename:" + tableName + "\n AUTOHORITY:" + AUTOHORITY + "\n" + count);
                tableNames.add(tableName);
                mMatcher.addURI(AUTOHORITY, tableName + "/*", count++);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void addMessageInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {
            SDKLog.d(TAG, "table info added:tablename:" + tableName + "\n AUTOHORITY:" + AUTOHORITY + "\n" + count);
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName + "/*", count++);
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Before init has set db, queries return null.
        if(db == null){
            return null;
        }

        String tableName = getType(uri);
        // URIs must have at least four segments: table/channelId/channelType/roomId. Shorter
        // ones return null, and a non-numeric channelType throws NumberFormatException.
        String[] paths = getPath(uri);
        if(paths == null || paths.length < 4) {
            return null;
        }
        String roomId = paths[3];
        String channelId = paths[1];
        int channelType = Integer.parseInt(paths[2]);
        if (tableName == null) {
            createChatTable(roomId,channelId,channelType);
        }
        // The path segments do not narrow the result; only the caller's selection and sortOrder
        // decide which channel's rows come back.
        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public String getType(Uri uri) {
        return "NewChatTableV3";
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null values are not written and the URI is returned unchanged.
        if(values == null){
            return uri;
        }
        String tableName = getType(uri);
        String[] paths = getPath(uri);
        if(paths == null || paths.length < 4) {
            return uri;
        }
        // Any key the caller supplied is replaced by one computed from the path, e.g. a URI ending
        // /abc/2/r1 stores TableHelper.getChatNameMd5("abc", 2); the caller's ContentValues object
        // is changed in place.
        if (values.containsKey("oldTableNameMd5")){
            values.remove("oldTableNameMd5");
        }

        // A non-numeric channelType throws NumberFormatException here, before anything is written.
        String chatMd5 = TableHelper.getChatNameMd5(paths[1], Integer.parseInt(paths[2]));
        values.put("oldTableNameMd5",chatMd5);

        if (tableName == null) {
            createChatTable(paths[3],paths[1],Integer.parseInt(paths[2]));
        }

        // Insert failures are logged and return null; callers such as bulkInsert still count the row.
        try {
            if (db.insert("NewChatTableV3", null, values) == -1) {
                return null;
            }
        }catch (Exception e) {
            SDKLog.e(TAG + "1", "insertWithOnConflict-e:" + e.getMessage());
            return null;
        }
        // Returns the input URI, not one naming the new row, and sends no change notification.
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Runs all inserts in one transaction and returns values.length, or 0 after a swallowed
        // exception. If an exception escapes, setTransactionSuccessful is skipped and
        // endTransaction rolls everything back. With this switch on, the exception is logged and
        // swallowed; otherwise it propagates after the rollback.
        if (SwitchManager.get().isFixAnrEnable()) {
            // Every row uses the same uri, so the whole batch gets one oldTableNameMd5.
            db.beginTransaction();
            int count = 0;
            try {
                // A null values array throws NullPointerException here; in this branch it is
                // caught and 0 is returned.
                count = values.length;
                for (int i = 0; i < count; ++i) {
                    insert(uri, values[i]);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                count = 0;
                SDKLog.d(TAG, "bulkInsert exception:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
            // No change notification is sent for the batch.
            return count;
        } else {
            db.beginTransaction();
            int count = 0;
            try {
                count = values.length;
                for (int i = 0; i < count; ++i) {
                    insert(uri, values[i]);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String tableName = getType(uri);
        if (tableName != null) {
            // The path is ignored, so with a null selection the messages of every channel are
            // removed; observers are not notified.
            count = db.delete(tableName, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        String[] paths = getPath(uri);
        int count = 0;

        if (tableName == null) {
            if(paths == null || paths.length < 4) {
                return 0;
            }
            createChatTable(paths[3],paths[1],Integer.parseInt(paths[2]));
            db.insert("NewChatTableV3", null, values);
        } else {
            // Only the caller's selection limits the update; the channel segments of the path are
            // not applied and oldTableNameMd5 is not set.
            count = db.update(tableName, values, selection, selectionArgs);
        }
        // Observers are notified even when no row changed.
        mContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    private void createChatTable(String roomId, String channelId,int channelType ) {

        if (db == null){
            return;
        }
        db.execSQL(DBDefinition.CREATE_TABLE_CHAT_NEW);

        // create index
        db.execSQL("CREATE INDEX IF NOT EXISTS localMessageUuid ON Chat_%chat_id% ( localMessageUuid,oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3"));
        // The replace puts in the shared table name, giving e.g. CREATE INDEX IF NOT EXISTS
        // serverUUid ON NewChatTableV3 (serverUUid,oldTableNameMd5); IF NOT EXISTS makes repeated
        // calls keep existing indexes.
        db.execSQL("CREATE INDEX IF NOT EXISTS serverUUid ON Chat_%chat_id% ( serverUUid,oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3"));
        db.execSQL("CREATE INDEX IF NOT EXISTS oldTableNameMd5 ON Chat_%chat_id% ( oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3"));

        addMessageInfo("NewChatTableV3");

        // With the switch on, the check and write happen under lock and use replace, which
        // overwrites a row clashing on a unique key; with it off, the check and insert are not
        // locked.
        if (SwitchManager.get().isDbRoomIdBugOptEnable()){
            synchronized (lock){
                if (!isChatInTable(roomId,channelId, channelType)) {
                    // Only room id, channel id and channel type are set; every other column takes
                    // whatever ChannelInfo's constructor leaves.
                    ChannelInfo channel = getChannel(roomId,channelId, channelType);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "roomId = " + roomId + ",channelId = " + channelId + ",channelType = " + channelType);
                    }
                    db.replace("Channel", null, channel.getContentValues());
                }
            }
        }else {
            if (!isChatInTable(roomId,channelId, channelType)) {
                ChannelInfo channel = getChannel(roomId,channelId, channelType);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "roomId = " + roomId + ",channelId = " + channelId + ",channelType = " + channelType);
                }
                db.insert("Channel", null, channel.getContentValues());
            }
        }

    }


    /**
     * Empty ids or channelType -1 always count as absent, and so does any swallowed query error,
     * which leads createChatTable to write a Channel row. E.g. ("r1", "abc", 2) searches Channel
     * for ChannelType "2", ChannelId "abc", roomId "r1".
     */
    private boolean isChatInTable(String roomId,String channelId, int channelType) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(roomId)||channelType==-1) {
            return false;
        }
        ChannelInfo channel = null;
        String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?", "Channel",
                "ChannelType", "ChannelId", "roomId");
        String[] args = new String[]{String.valueOf(channelType), channelId, roomId};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    channel = new ChannelInfo(cursor);
                }
            }
        } catch (Exception ignored) {

        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return channel != null;
    }

    private ChannelInfo getChannel(String channelId, int channelType) {
        ChannelInfo item = new ChannelInfo();
        item.setChannelId(channelId);
        item.setChannelType(ChannelType.fromInt(channelType));
        return item;
    }


    private ChannelInfo getChannel(String roomId,String channelId, int channelType) {
        ChannelInfo item = new ChannelInfo();
        item.setRoomId(roomId);
        item.setChannelId(channelId);
        item.setChannelType(ChannelType.fromInt(channelType));
        return item;
    }

    /**
     * Segments beyond the fourth are dropped, e.g. /NewChatTableV3/abc/2/r1/x gives
     * [NewChatTableV3, abc, 2, r1].
     */
    private String[] getPath(Uri uri) {
             List<String> segments = uri.getPathSegments();
            if (segments == null || segments.size() < 4) {
                return null;
            }
           return new String[]{segments.get(0), segments.get(1), segments.get(2),segments.get(3)};
    }
}
