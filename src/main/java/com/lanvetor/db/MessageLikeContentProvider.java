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

public class MessageLikeContentProvider extends ContentProvider {

    public static final String AUTOHORITY = "MessageLikeContentProvider";
    private static Context mContext;
    private static UriMatcher mMatcher = new UriMatcher(-1);
    private static int count = 0;
    private static SQLiteDatabase db;
    private static final List<String> tableNames = new ArrayList<>();

    public MessageLikeContentProvider() {
    }

    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();

        tableNames.clear();
        // A fresh matcher plus count = 0 keeps codes aligned with list positions after repeated
        // init calls.
        mMatcher = new UriMatcher(-1);
        count = 0;
        Cursor cursor = null;
        try {
            // An exact name match, so at most the MessageLike table is registered.
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'", "sqlite_master", "table", "MessageLike");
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

    public static void addMessageLikeTable(String likeTableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + likeTableName);
        // Skips names that are already matched, so the list and codes stay free of duplicates.
        if (mMatcher.match(uri) == -1) {
            tableNames.add(likeTableName);
            mMatcher.addURI(AUTOHORITY, likeTableName, count++);
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String tableName = getType(uri);
        if (tableName == null)
            return null;

        return db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }


    @Override
    public String getType(Uri uri) {
        if (mMatcher.match(uri) == -1) {
            // Unmatched URIs fall back to a list lookup of their first segment; matched codes
            // index tableNames directly.
            return tableNames.contains(uri.getPathSegments().get(0)) ? uri.getPathSegments().get(0) : null;
        }
        return tableNames.get(mMatcher.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getType(uri);
        if (tableName != null) {
            // A row that conflicts with a unique constraint is replaced rather than failing the
            // insert.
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
            result = db.delete(tableName, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String tableName = getType(uri);
        int result = 0;
        if (tableName != null) {
            result = db.update(tableName, values, selection, selectionArgs);
            // Works as an upsert: when no row matched (result 0), values carrying a serverUUid key
            // are inserted with replace and 1 is reported. Without that key the result stays 0.
            if(result <= 0){
                if(values != null && values.containsKey("serverUUid")){
                    db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    result = 1;
                }
            }
            // Observers are notified even when nothing was written.
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Returns false; init does the setup.
        return false;
    }

}
