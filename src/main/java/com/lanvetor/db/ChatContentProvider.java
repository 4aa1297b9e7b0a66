/*
 * Exposes chat message tables of one SQLite database through ContentProvider calls, resolving each
 * URI to a table name. init must run first: it takes the database, finds tables whose names start
 * with the Chat prefix and registers each with the shared UriMatcher. A URI either names a
 * registered table or carries channelId, channelType and roomId segments from which the name is
 * derived. Query, insert and update then create a missing table, its indexes and a Channel row.
 * The static matcher, name list and counter are shared by all instances and guarded by the class
 * monitor.
 */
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

public class ChatContentProvider extends ContentProvider {

    /*
    通过content://ChatContentProvider/channelid/channelType/roomid  return 消息表
    通过content://ChatContentProvider/xxx xxx表 return xxx表
     */
    public static final String AUTOHORITY = "ChatContentProvider";
    private static Context mContext;
    /**
     * Null until init runs; query and createChatTable check it before use.
     */
    private static SQLiteDatabase db;
    /**
     * Table names in registration order. getType indexes this list with the matcher's code, so
     * each registration appends here and passes the next count value to addURI together.
     */
    private static List<String> tableNames = new ArrayList<>();
    private static int count = 0;
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private String TAG = "ChatContentProvider";
    /**
     * Instance monitor that serializes the Channel check-then-replace in createChatTable when the
     * room-id switch is on.
     */
    private Object lock = new Object();

    /**
     * Returns the first three segments, which callers read as channelId, channelType, roomId, or
     * null when there are fewer than three; e.g. /abc/2/r1 gives {"abc","2","r1"}.
     */
    private String[] getPath(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.size() < 3) {
            return null;
        }
        return new String[]{pathSegments.get(0), pathSegments.get(1), pathSegments.get(2)};
    }

    /**
     * Synchronized on the class, the monitor getType and addMessageInfo also use, so getType's
     * lookups never see a half-registered name.
     */
    public static synchronized void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        tableNames.clear();

        // Formats to a sqlite_master query for tables whose name begins with the TABLE_CHAT text;
        // the doubled %% becomes the LIKE wildcard %.
        String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", DBDefinition.TABLE_CHAT);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                tableNames.add(tableName);
                mMatcher.addURI(AUTOHORITY, tableName, count++);
            }
        } catch (Exception e) {
            // a failed lookup leaves the matcher with the tables found so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Registers a table created at runtime. The match check skips a name already known, so
     * repeated calls for one table add it once.
     */
    public static synchronized void addMessageInfo(String tableName) {
        Uri uri = Uri.parse("content://ChatContentProvider/" + tableName);
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }

    /**
     * Setup happens in init, not here; until init runs, db is null and query returns null.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (db == null) {
            return null;
        }

        // A null name with a full three-segment path means the chat table is created first, so
        // querying a new channel yields an empty cursor instead of failing on a missing table.
        String tableName = getType(uri);
        String[] arr = getPath(uri);
        if (tableName == null && (arr == null || arr.length < 3)) {
            return null;
        }
        if (tableName == null) {
            createChatTable(arr[2], arr[0], Integer.parseInt(arr[1]));
        }

        // A resolved name is used as is; otherwise it is derived from channelId and channelType.
        // arr[1] must parse as an int or NumberFormatException is thrown.
        return db.query(tableName != null ? tableName : TableHelper.getChatNameMd5(arr[0], Integer.parseInt(arr[1])),
                projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    /**
     * Resolves a URI to a table name rather than a MIME type. A registered URI maps by match code
     * into tableNames. An unregistered three-segment URI maps to the name derived from channelId
     * and channelType, returned only if that name is already registered.
     */
    @Override
    public String getType(Uri uri) {
        synchronized (ChatContentProvider.class) {
            if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {
                String[] arr = getPath(uri);
                if (arr == null) {
                    return null;
                }

                if (arr.length < 2) {
                    return null;
                }
                return tableNames.contains(TableHelper.getChatNameMd5(arr[0], Integer.parseInt(arr[1]))) ? TableHelper.getChatNameMd5(arr[0], Integer.parseInt(arr[1])) : null;
            } else {
                return tableNames.get(mMatcher.match(uri));
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null values insert nothing; every path returns the input URI, never a row URI.
        if (values == null) {
            return uri;
        }

        String tableName = getType(uri);
        String[] arr = getPath(uri);
        if (tableName == null && (arr == null || arr.length < 3)) {
            return uri;
        }

        if (tableName == null) {
            createChatTable(arr[2], arr[0], Integer.parseInt(arr[1]));
        }

        try {
            // With the reply switch on, these keys are dropped before the insert, so in that mode
            // rows get no themeList4, replyMessageInfo4 or oldTableNameMd5 values from callers.
            if (SwitchManager.get().isReplyMessageEnable()) {
                if (values.containsKey("themeList4")) {
                    values.remove("themeList4");
                }
                if (values.containsKey("replyMessageInfo4")) {
                    values.remove("replyMessageInfo4");
                }
                if (values.containsKey("oldTableNameMd5")) {
                    values.remove("oldTableNameMd5");
                }
            }
            db.insert(tableName != null ? tableName : TableHelper.getChatNameMd5(arr[0], Integer.parseInt(arr[1])), null, values);
        } catch (Exception e) {
            SDKLog.e(TAG, "insertWithOnConflict-e:" + e.getMessage());
        }
        return uri;
    }

    /**
     * Runs each row through insert inside one transaction and returns values.length, whatever
     * insert did per row. With the ANR switch on, an exception is logged and the transaction rolls
     * back without setTransactionSuccessful; a null array leaves numValues at 0. Otherwise the
     * exception propagates after endTransaction rolls back.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numValues = 0;

        if (SwitchManager.get().isFixAnrEnable()) {
            db.beginTransaction();
            try {
                numValues = values.length;
                for (int k = 0; k < numValues; k++) {
                    insert(uri, values[k]);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                SDKLog.d(TAG, "bulkInsert exception:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
            return numValues;
        }
        db.beginTransaction();
        try {
            numValues = values.length;
            for (int k = 0; k < numValues; k++) {
                insert(uri, values[k]);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return numValues;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes only from an already known table; an unknown URI removes nothing and returns 0
        // without creating a table.
        String tableName = getType(uri);
        return tableName == null ? 0 : db.delete(tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        String[] arr = getPath(uri);
        // Only the two reply keys are stripped here; unlike insert, oldTableNameMd5 is kept.
        if (SwitchManager.get().isReplyMessageEnable()) {
            if (values.containsKey("themeList4")) {
                values.remove("themeList4");
            }
            if (values.containsKey("replyMessageInfo4")) {
                values.remove("replyMessageInfo4");
            }
        }
        int count;
        // For an unknown table the values are inserted into the freshly created table rather than
        // updated, and 0 is returned since no row was updated.
        if (tableName == null) {
            count = 0;
            if (arr == null || arr.length < 3) {
                return count;
            }
            createChatTable(arr[2], arr[0], Integer.parseInt(arr[1]));
            db.insert(TableHelper.getChatNameMd5(arr[0], Integer.parseInt(arr[1])), null, values);
        } else {
            count = db.update(tableName, values, selection, selectionArgs);
        }
        mContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Creates the chat table and its two indexes by swapping the Chat_%chat_id% placeholder for
     * the derived name, then registers that name. It then adds a Channel row if none matches
     * roomId, channelId and channelType. The CREATE statements use IF NOT EXISTS, so repeating
     * them for an existing channel does not fail.
     */
    private void createChatTable(String roomId, String channelId, int channelType) {
        if (db == null) {
            return;
        }
        //chat table
        db.execSQL(DBDefinition.CREATE_TABLE_CHAT
                .replace(DBDefinition.CHAT_TABLE_NAME_PLACEHOLDER, TableHelper.getChatNameMd5(channelId, channelType)));
        db.execSQL(DBDefinition.CREATE_TABLE_INDEX_CHAT_LOCAL_ID
                .replace(DBDefinition.CHAT_TABLE_NAME_PLACEHOLDER, TableHelper.getChatNameMd5(channelId, channelType)));
        db.execSQL(DBDefinition.CREATE_TABLE_INDEX_CHAT_MESSAGE_ID
                .replace(DBDefinition.CHAT_TABLE_NAME_PLACEHOLDER, TableHelper.getChatNameMd5(channelId, channelType)));
        addMessageInfo(TableHelper.getChatNameMd5(channelId, channelType));

        // With the switch on, the check and the write run under lock, and replace overwrites a
        // Channel row sharing the roomId primary key. Otherwise SQLiteDatabase.insert returns -1
        // on such a conflict rather than throwing.
        if (SwitchManager.get().isDbRoomIdBugOptEnable()) {
            synchronized (lock) {
                if (!isChatInTable(roomId, channelId, channelType)) {
                    ChannelInfo channel = getChannel(roomId, channelId, channelType);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "roomId = " + roomId + ",channelId = " + channelId + ",channelType = " + channelType);
                    }
                    db.replace(DBDefinition.TABLE_CHANNEL, null, channel.getContentValues());
                }
            }
        } else {
            //channel table
            if (!isChatInTable(roomId, channelId, channelType)) {
                ChannelInfo channel = getChannel(roomId, channelId, channelType);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "roomId = " + roomId + ",channelId = " + channelId + ",channelType = " + channelType);
                }
                db.insert(DBDefinition.TABLE_CHANNEL, null, channel.getContentValues());
            }
        }
    }

    /**
     * True only when a Channel row matches all three values. Empty ids, a channelType of -1 or any
     * query error give false, so the caller goes on to write a row.
     */
    private boolean isChatInTable(String roomId, String channelId, int channelType) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(roomId) || channelType == -1) {
            return false;
        }
        String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d AND %s = ? AND %s = ?",
                DBDefinition.TABLE_CHANNEL,
                "ChannelType", channelType,
                "ChannelId",
                "roomId");
        ChannelInfo channel = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{channelId, roomId});
            if (cursor != null && cursor.moveToFirst()) {
                channel = new ChannelInfo(cursor);
            }
        } catch (Exception e) {
            // treated as not found
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channel != null;
    }

    private ChannelInfo getChannel(String channelId, int channelType) {
        ChannelInfo info = new ChannelInfo();
        info.setChannelId(channelId);
        info.setChannelType(ChannelType.fromInt(channelType));
        return info;
    }

    private ChannelInfo getChannel(String roomId, String channelId, int channelType) {
        ChannelInfo info = new ChannelInfo();
        info.setRoomId(roomId);
        info.setChannelId(channelId);
        info.setChannelType(ChannelType.fromInt(channelType));
        return info;
    }

}
