package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalrolio.ecg.chat.persistence.db.model.RedPackageColumns;

import java.util.ArrayList;
import java.util.List;

public class RedPackageContentProvider extends ContentProvider {

    public static final String AUTOHORITY = "RedPackageContentProvider";
    private static String TAG = AUTOHORITY;
    /**
     * Never replaced, so codes handed out stay valid for as long as the class is loaded.
     */
    private static final UriMatcher mMatcher = new UriMatcher(-1);
    /**
     * Only grows; it matches tableNames.size() because every addURI here is paired with one list
     * append.
     */
    private static int count = 0;
    private static SQLiteDatabase db;
    private static List<String> tableNames = new ArrayList<>();
    private static Context mContext;


    public static void init(Context context) {
        mContext = context;
        db = DBManager.getInstance().getDatabase();

        // Names already registered keep their matcher codes, so the list is not cleared.
        // Exact name match, so at most the RedPackage table is registered here.
        String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name = '%s'", "sqlite_master", "table", "RedPackage");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (!tableNames.contains(tableName)) {
                    tableNames.add(tableName);
                    mMatcher.addURI(AUTOHORITY, tableName, count++);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void addRedPackageInfo(String tableName) {
        Uri uri = Uri.parse("content://" + AUTOHORITY + "/" + tableName);
        // A -1 match means the name is new; otherwise the call does nothing.
        if (mMatcher.match(uri) == -1) {
            tableNames.add(tableName);
            mMatcher.addURI(AUTOHORITY, tableName, count++);
        }
    }

    @Override
    public boolean onCreate() {
        // Returns false; setup lives in the static init.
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
            // getType yields a table name, not a MIME type. The fallback checks the first segment
            // against the list, and a URI with no path segment makes get(0) throw.
            return tableNames.contains(uri.getPathSegments().get(0)) ? uri.getPathSegments().get(0) : null;
        }
        return tableNames.get(mMatcher.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getType(uri);
        if (tableName != null) {
            // Ensures the RedPackage table exists before inserting, whichever registered name
            // resolved. redEnvelopeId is its primary key, so CONFLICT_REPLACE turns a repeated id
            // into a row replacement.
            db.execSQL("CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT 42, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , redEnvelopeId TEXT NOT NULL PRIMARY KEY  ) ");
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
            // Each matching row's redEnvelopeId is treated as a table name and dropped, with
            // quotes doubled inside the literal; e.g. id a'b drops 'a''b'.
            Cursor c = db.query(tableName, new String[]{"redEnvelopeId"}, selection, selectionArgs, null, null, null);
            if(c != null){
                while (c.moveToNext()) {
                    String table = c.getString(0);
                    db.execSQL("DROP TABLE IF EXISTS '" + table.replace("'", "''") + "'");
                }
                c.close();
                // Rows are deleted only after the tables they name are dropped; a null cursor
                // leaves result at 0, yet the notify below still runs.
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
            // When the existence check is false, the values are first inserted with replace.
            final boolean idsExist = isRedEnvelopeIdsExists(pathSegments);
            if (!idsExist) {
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.execSQL("CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT 42, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , redEnvelopeId TEXT NOT NULL PRIMARY KEY  ) ");
            }
            // The update uses the caller's selection, so a row inserted just above can be updated
            // again if it matches.
            result = db.update(tableName, values, selection, selectionArgs);
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * Reads column 0 of the first row of the table named by the first segment, using the
     * RedPackageColumns projection. An empty table, a value of 0 or less, or missing segments all
     * yield false.
     */
    private boolean isRedEnvelopeIdsExists(List<String> segs) {
        boolean idsExist = false;

        if (segs != null && segs.size() > 0) {

            final Cursor c = db.query(segs.get(0),
                    RedPackageColumns.getColumns(),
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
