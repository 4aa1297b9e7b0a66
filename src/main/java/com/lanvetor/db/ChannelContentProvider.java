package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.persistence.db.model.ChannelColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelContentProvider extends ContentProvider {
    private static String TAG = "ChannelContentProvider";
    public static final String AUTOHORITY = "ChannelContentProvider";
    private static UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * A name's list index equals its matcher code, because both are appended together with
     * count++; getType depends on this to turn a code back into a name.
     */
    private static List<String> tableNames = new ArrayList<>();
    private static int count = 0;

    /**
     * Null until init runs, so callbacks that reach it before init throw NullPointerException.
     */
    private static SQLiteDatabase db = null;
    private static Context mContext;

    public ChannelContentProvider() {

    }

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        // Matcher, list and counter are reset together so codes start again at 0 and stay aligned
        // with list indices.
        tableNames.clear();
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        count = 0;
        // At most one row comes back; on a database without a Channel table nothing is registered
        // and getType returns null until addChanneleInfo is called.
        String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'", "sqlite_master", "table", "Channel");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                tableNames.add(tableName);
                mMatcher.addURI(AUTOHORITY, tableName, count++);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void addChanneleInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        // Only names the matcher does not already resolve are added, so repeated calls create no
        // duplicate codes.
        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String tableName = getType(uri);
        if (tableName != null) {
             // Matching rows are read first because each row's ChannelId and ChannelType name the
             // chat table to drop; indices 1 and 2 follow this projection order.
             Cursor cursor = db.query(tableName,new String[] { "roomId", "ChannelId", "ChannelType",}, selection, selectionArgs, null, null,null);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    String channelId = cursor.getString(1);
                    String channelTypeStr = cursor.getString(2);
                    // A ChannelType that is not an integer string throws NumberFormatException
                    // here, before any Channel row is deleted.
                    db.execSQL("DROP TABLE IF EXISTS '" + TableHelper.getChatNameMd5(channelId, Integer.parseInt(channelTypeStr)) + "'");

                }
                cursor.close();

                 // The return value is the number of rows removed, and stays 0 when the query gave
                 // no cursor.
                 count = db.delete(tableName, selection, selectionArgs);

            }
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a table name, not a MIME type. The registered pattern is one segment, so a
        // longer URI falls back to its first segment if that is a known table, e.g.
        // .../Channel/abc/2/r1 gives "Channel".
        if(mMatcher.match(uri) == UriMatcher.NO_MATCH){
            if(tableNames.contains(uri.getPathSegments().get(0))){
                return uri.getPathSegments().get(0);
            }
            else{
                return null;
            }

        }else {
            return tableNames.get(mMatcher.match(uri));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getType(uri);
        if (tableName != null) {
            // CONFLICT_REPLACE swaps out an existing row that clashes on a unique key instead of
            // failing.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // With the reply-message switch on, only the channel row is written and no chat table
            // is created.
            if (!SwitchManager.get().isReplyMessageEnable()) {
                // create the chat table for this channel
                String sql2 = DBDefinition.CREATE_TABLE_CHAT.replace("Chat_%chat_id%", TableHelper.getChatNameMd5(values.getAsString("ChannelId"), values.getAsInteger("ChannelType")));
                db.execSQL(sql2);
            }
            mContext.getContentResolver().notifyChange(uri, null);
        }
        // The input URI is returned unchanged, even when the table is unknown and nothing was
        // written.
        return uri;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getType(uri);
        if (tableName == null) {
            return null;
        } else {
            return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        int count = 0;
        if (tableName != null) {
            // Path segments 1 to 3 give ChannelId, ChannelType and roomId; a missing channel is
            // inserted and its chat table created whatever the switch says, and then the update
            // still runs with the caller's selection.
            if (!isChannelExists(uri.getPathSegments())) {
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                String sql2 = DBDefinition.CREATE_TABLE_CHAT.replace("Chat_%chat_id%", TableHelper.getChatNameMd5(values.getAsString("ChannelId"), values.getAsInteger("ChannelType")));
                db.execSQL(sql2);
            }
            count = db.update(tableName, values, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Expects table/ChannelId/ChannelType/roomId, e.g. Channel/abc/2/r1 looks for ChannelType 2,
     * ChannelId "abc", roomId "r1"; non-empty paths shorter than four segments throw
     * IndexOutOfBoundsException.
     */
    private boolean isChannelExists(List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            return false;
        }
        // A negative channel type counts as absent, so update inserts a row and creates a chat
        // table for it.
        if (Integer.parseInt(paths.get(2))<0){
            return false;
        }
        String sql = String.format(Locale.US, "%s = ? AND %s = ? AND %s = ?",
                "ChannelType", "ChannelId", "roomId");
        // Parsing and reformatting the type normalises it, e.g. "02" is queried as "2"; a
        // non-numeric type throws.
        String[] args = new String[]{String.valueOf(Integer.parseInt(paths.get(2))), paths.get(1), paths.get(3)};
        Cursor cursor = db.query(paths.get(0), ChannelColumns.getColumns(), sql, args, null, null,
                null);
        int result = 0;
        // The answer comes from the first column of the first matching row being positive, not
        // from the row count, so a match whose first column is 0 counts as absent.
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result > 0;
    }
}
