/*
 * Converts cached user profiles between UserInfo objects and database rows. getColumns gives the
 * projection, wrap reads one cursor row by column name into a UserInfo, and getContentValues
 * builds the values for a write. The extra field is written as JSON text and handed back to
 * UserInfo in that same text form.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;

public final class UserColumns extends BaseColumns {

    private static final String TAG = "UserColumns";

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String PHOTO_URL = "headPicUrl";
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String SERVER_ID = "serverId";
    public static final String CITY_LEVEL = "cityLevel";
    public static final String USER_LANGUAGE = "userLanguage";
    public static final String ALLIANCE_ID = "allianceId";
    public static final String ALLIANCE_NAME = "allianceShortName";
    public static final String EXTRA = "extra";
    public static final String LORD_LEVEL = "lordLevel";
    public static final String ALLIANCE_RANK = "allianceRank";
    public static final String DESTROYED = "destroyed";

    /**
     * wrap looks columns up by name, so a query must project every column it reads, though not
     * necessarily in this order. dataVersion is listed here but wrap does not read it.
     */
    public static String[] getColumns() {
        return new String[]{"dataVersion", USER_ID, USER_NAME, ALLIANCE_ID, ALLIANCE_NAME, EXTRA, ALLIANCE_RANK,
                SERVER_ID, PHOTO_URL, CITY_LEVEL, LORD_LEVEL, LAST_UPDATE_TIME, USER_LANGUAGE, DESTROYED};
    }

    /**
     * Reads the row the cursor is already positioned on and does not move the cursor.
     */
    public static UserInfo wrap(Cursor c) {

        // A missing column makes getColumnIndex return -1, and reading index -1 normally fails.
        // That failure, like any other exception including one thrown by the UserInfo constructor,
        // is caught and becomes a null return, so callers must check for null.
        try {
            return new UserInfo(
                    c.getString(c.getColumnIndex(USER_ID)),
                    c.getString(c.getColumnIndex(USER_NAME)),
                    c.getString(c.getColumnIndex(PHOTO_URL)),
                    c.getLong(c.getColumnIndex(LAST_UPDATE_TIME)),
                    c.getInt(c.getColumnIndex(SERVER_ID)),
                    c.getInt(c.getColumnIndex(CITY_LEVEL)),
                    c.getString(c.getColumnIndex(USER_LANGUAGE)),
                    c.getInt(c.getColumnIndex(LORD_LEVEL)),
                    c.getString(c.getColumnIndex(ALLIANCE_ID)),
                    c.getString(c.getColumnIndex(ALLIANCE_NAME)),
                    c.getInt(c.getColumnIndex(ALLIANCE_RANK)),
                    c.getInt(c.getColumnIndex(DESTROYED)),
                    c.getString(c.getColumnIndex(EXTRA))
            );
        } catch (Exception e) {
            // The failure is logged only when debug logging is on; otherwise a bad row just comes
            // back as null.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "UserInfo from cursor err:", e);
            }
        }
        return null;
    }

    public static ContentValues getContentValues(UserInfo info) {
        ContentValues values = new ContentValues();
        // A null info yields an empty ContentValues, not null.
        if (info != null) {
            values.put("dataVersion", "");
            values.put(USER_ID, info.getUserId());
            values.put(USER_NAME, info.getUserName());
            values.put(PHOTO_URL, info.getPhotoUrl());
            values.put(LAST_UPDATE_TIME, info.getLastUpdateTime());
            values.put(SERVER_ID, info.getServerId());
            values.put(CITY_LEVEL, info.getCityLevel());
            values.put(USER_LANGUAGE, info.getUserLanguage());
            values.put(LORD_LEVEL, info.getLordLevel());
            values.put(ALLIANCE_ID, info.getAllianceId());
            values.put(ALLIANCE_NAME, info.getAllianceName());
            values.put(ALLIANCE_RANK, info.getAllianceRank());
            values.put(DESTROYED, info.getDestroyed());
            // The extra object is stored as its JSON string, the same form wrap reads back from
            // the EXTRA column.
            values.put(EXTRA, JSONHelper.toJson(info.getExtra()));
        }

        return values;
    }
}
