package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UserContentProvider extends ContentProvider {
    private String TAG = "UserContentProvider";

    public static final String AUTOHORITY = "UserContentProvider";
    private static final UriMatcher mMatcher = new UriMatcher(-1);
    private static int count = 0;
    private static SQLiteDatabase db;
    private static List<String> tableNames = new ArrayList<>();
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();
        tableNames.clear();
        count = 0;
        // The %% becomes a literal %, giving LIKE 'User%'; every table starting with User, such as
        // User or UserProfile, is registered, and because SQLite LIKE ignores ASCII case, users
        // matches too.
        String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s" + "%%'", "sqlite_master", "table", "User");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                tableNames.add(tableName);
                mMatcher.addURI(AUTOHORITY, tableName, count++);
            }
        } catch (Exception e) {
            // lookup failures are ignored; the tables found so far stay registered
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void addUserTable(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        // Registers a name only when the matcher does not know it yet, so a repeated call adds
        // nothing.
        if (mMatcher.match(uri) == -1) {
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }


    @Override
    public boolean onCreate() {
        // Returns false; work is deferred to init.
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
        if (mMatcher.match(uri) == -1) {
            // Unmatched URIs are resolved by checking their first segment against the list; a URI
            // with no segment makes get(0) throw.
            return tableNames.contains(uri.getPathSegments().get(0)) ? uri.getPathSegments().get(0) : null;
        }
        return tableNames.get(mMatcher.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getType(uri);
        if (tableName != null) {
            // A row that conflicts with a unique constraint is replaced; an unregistered table
            // skips both the write and the notification.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null array throws here, before any transaction starts.
        int numValues = values.length;
        // All inserts share one transaction: if any throws, setTransactionSuccessful is skipped
        // and endTransaction rolls every row back. Each insert still sends its own notifyChange.
        db.beginTransaction();
        try {
            for (int i = 0; i < numValues; i++) {
                insert(uri, values[i]);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reports the array length, not rows written, so an unregistered table still returns, say,
        // 3 for three values.
        return numValues;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        int result = 0;
        if (tableName != null) {
            // Returns the number of deleted rows; observers are notified even when it is 0.
            result = db.delete(tableName, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getType(uri);
        int result = 0;
        if (tableName != null) {
            // Returns the number of updated rows; no insert fallback happens when it is 0.
            result = db.update(tableName, values, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

}
