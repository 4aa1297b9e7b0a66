package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalrolio.ecg.chat.persistence.db.model.LuckyCardColumns;

import java.util.ArrayList;
import java.util.List;

public class LuckyCardContentProvider extends ContentProvider {

    public static final String AUTOHORITY = "LuckyCardContentProvider";
    private static String TAG = AUTOHORITY;
    private static final UriMatcher mMatcher = new UriMatcher(-1);
    /**
     * Next code handed to addURI, incremented once for each name registered.
     */
    private static int count = 0;
    private static SQLiteDatabase db;
    private static List<String> tableNames = new ArrayList<>();
    private static Context mContext;


    public static void init(Context context) {
        mContext = context;

        db = DBManager.getInstance().getDatabase();

        tableNames.clear();
        // Only the table named exactly LuckyCard can match, so this loop registers at most one
        // name.
        String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'", "sqlite_master", "table", "LuckyCard");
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

    public static void addLuckyCardInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        // A match other than -1 means the name is already registered, so repeated calls add
        // neither a duplicate list entry nor a second code.
        if(mMatcher.match(uri)==-1) {
            LuckyCardContentProvider.tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }


    @Override
    public boolean onCreate() {
        // Returns false; all setup happens in the static init instead.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getType(uri);
        if (tableName == null)
            return null;
        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public String getType(Uri uri) {
        // Returns a table name rather than a MIME type. An unmatched URI falls back to a list
        // lookup of its first segment, and a URI with no path segment makes get(0) throw. A
        // matched code is used directly as an index into tableNames.
        if (mMatcher.match(uri) == -1) {
            return tableNames.contains(uri.getPathSegments().get(0)) ? uri.getPathSegments().get(0) : null;
        }
        return tableNames.get(mMatcher.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getType(uri);
        if (tableName != null) {
            // Creates the LuckyCard table if it is missing, whichever registered name resolved.
            // With gameEventId as primary key and CONFLICT_REPLACE, inserting an existing
            // gameEventId replaces that row.
            db.execSQL("CREATE TABLE IF NOT EXISTS LuckyCard(dataVersion INT4 DEFAULT 42, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , expiredTime INTEGER DEFAULT 0 , gameEventId TEXT NOT NULL PRIMARY KEY  ) ");
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        int result = 0;
        if (tableName != null) {
            // For each row matching the selection, the gameEventId value is used as a table name
            // and that table is dropped, with quotes doubled for the SQL literal; e.g. ev'1 gives
            // DROP TABLE IF EXISTS 'ev''1'.
            Cursor c = db.query(tableName, new String[]{"gameEventId"}, selection, selectionArgs, null, null, null);
            if(c != null){
                while (c.moveToNext()) {
                    String table = c.getString(0);
                    db.execSQL("DROP TABLE IF EXISTS '" + table.replace("'", "''") + "'");
                }
                c.close();
                // The rows go only after their tables are dropped; if the cursor was null, result
                // stays 0 but observers are still notified.
                result = db.delete(tableName, selection, selectionArgs);
            }
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        int result = 0;
        if (tableName != null) {
            final List<String> pathSegments = uri.getPathSegments();
            // When the check is false, the values are inserted with replace before the update
            // below runs.
            final boolean idsExist = isLuckyCardIdsExists(pathSegments);
            if (!idsExist) {
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.execSQL("CREATE TABLE IF NOT EXISTS LuckyCard(dataVersion INT4 DEFAULT 42, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , expiredTime INTEGER DEFAULT 0 , gameEventId TEXT NOT NULL PRIMARY KEY  ) ");
            }
            // Runs over the caller's selection, so on the insert path the freshly inserted row is
            // updated again if it matches.
            result = db.update(tableName, values, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Queries the table named by the first segment with the LuckyCardColumns projection and reads
     * column 0 of the first row as an int. A null or empty segment list, an empty table or a value
     * of 0 or less gives false.
     */
    private boolean isLuckyCardIdsExists(List<String> segs) {
        boolean idsExist = false;

        if (segs != null && segs.size() > 0) {

            final Cursor c = db.query(segs.get(0),
                    LuckyCardColumns.getColumns(),
                    null,
                    null,
                    null,
                    null,
                    null);

            int before = 0;
            if (c.moveToNext()) {
                before = c.getInt(0);
            }

            c.close();
            idsExist = before > 0;
        }
        return idsExist;
    }

}
