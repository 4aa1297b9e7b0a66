/*
 * Keeps a local SQLite store of mail: row data in the Mail table and body text, usually
 * gzip-compressed, in the MailContent table, both keyed by MailId. One process-wide instance owns
 * the database handle; initDB must succeed first, and until then every query returns an empty or
 * default result and logs a warning instead of throwing. Most reads skip rows whose IsDel is
 * non-zero and return newest first by CreateTime. When the config enables it, they also drop mail
 * whose sender role id is in the destroyed-user cache. Writes batch their statements in one
 * transaction, and errors are reported through exceptionBi rather than raised to the caller.
 */
package com.dalrolio.mailsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.controller.MailController;
import com.dalrolio.mailsdk.dot.MailDotManager;
import com.dalrolio.mailsdk.model.MailInfo;
import com.dalrolio.mailsdk.util.GzipUtils;
import com.dalrolio.mailsdk.util.MailSDKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Singleton reached through getInstance; all methods share the single db handle and the static
 * isInited flag, so any caller in the process sees the same database once initDB has run.
 */
public class MailDBManager {
    private final String TAG = "MailDBManager";
    /**
     * Opened for writing in initDB and never replaced or closed here; every read and write below
     * runs on this one connection.
     */
    private SQLiteDatabase db;
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile MailDBManager instance;
    /**
     * Static and set only after getWritableDatabase returns, so a failed open leaves it false and
     * every method falls back to its empty result.
     */
    private static boolean isInited = false;

    /**
     * Lazily creates the instance with double-checked locking: the outer null check avoids taking
     * the class lock on every call, and the inner one stops two threads that both passed the first
     * check from building two managers.
     */
    public static MailDBManager getInstance() {
        if (instance == null) {
            synchronized (MailDBManager.class) {
                if (instance == null) {
                    instance = new MailDBManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database through MailDBHelper. Any exception is reported and swallowed, leaving db
     * possibly null and isInited false, so callers learn of a failed open only through the
     * warnings the other methods log.
     */
    public void initDB(Context context) {
        try {
            MailDBHelper dbHelper = new MailDBHelper(context);
            db = dbHelper.getWritableDatabase();
            isInited = true;
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "initDB err:" + e);
        }
    }

    /**
     * 获取所有邮件
     */
    public ArrayList<MailInfo> getMailList() {
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Both conditions are needed: db could be non-null from an earlier call while isInited
            // is false, and every method in this class uses the same guard.
            if (db == null || !isInited) {
                MailSDKUtils.warningBi(TAG, "getMailList database is not initialized");
                return infoList;
            }

            // Values are formatted straight into the SQL, which is fine here because every
            // argument is a constant; the query returns non-deleted rows, newest CreateTime first.
            String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %s ORDER BY %s DESC ", "Mail", "IsDel", 0, "CreateTime");
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MailInfo info = new MailInfo(cursor);
                    // The config flag is read again for every row, so a flag change during the
                    // loop takes effect mid-result.
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                        List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                        // The cache holds role ids as strings, so the numeric FromRoleId is turned
                        // into text before the lookup; a null cache filters nothing.
                        if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                            continue;
                        }
                    }
                    infoList.add(info);
                }
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailList err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }


    /**
     * Same rows as getMailList but with no ordering, keyed by MailId; if two rows shared a MailId
     * the later one in cursor order would replace the earlier in the map.
     */
    public HashMap<String, MailInfo> getMailMap() {
        HashMap<String, MailInfo> infoList = new HashMap<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %s ", "Mail", "IsDel", 0);
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MailInfo info = new MailInfo(cursor);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                            List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                            if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                                continue;
                            }
                        }
                        infoList.put(info.getMailId(), info);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getMailMap database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailMap err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }


    /**
     * 获取所有邮件id集合
     */
    public ArrayList<String> getAllMailIdList() {
        // Reads only the MailId column, so no MailInfo is built and no destroyed-user filtering
        // happens; ids from filtered senders are still included.
        ArrayList<String> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %s ORDER BY %s DESC ", "MailId", "Mail", "IsDel", 0, "CreateTime");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // getColumnIndex returns -1 if the column is missing, in which case
                        // getString throws and the catch returns whatever ids were collected so
                        // far.
                        String mailId = cursor.getString(cursor.getColumnIndex("MailId"));
                        infoList.add(mailId);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getAllMailIdList database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getAllMailIdList err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * 获取所有邮件集合
     */
    public ArrayList<MailInfo> getAllMailList() {
        // Runs the same query and filter as getMailList; the only visible difference is the log
        // text, which reuses the getAllMailIdList name.
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %s ORDER BY %s DESC ", "Mail", "IsDel", 0, "CreateTime");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MailInfo info = new MailInfo(cursor);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                            List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                            if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                                continue;
                            }
                        }
                        infoList.add(info);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getAllMailIdList database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getAllMailIdList err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * type 为 true 时查未读邮件，否则查已读邮件
     */
    public ArrayList<MailInfo> getAllUnreadMailList(boolean type) {
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                // type true maps to ReadStatus 0 (unread) and false to ReadStatus 1 (read); any
                // other stored ReadStatus value is never returned by either call.
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %s AND %s = %s ORDER BY %s DESC ", "Mail", "IsDel", 0, "ReadStatus", type ? 0 : 1, "CreateTime");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MailInfo info = new MailInfo(cursor);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                            List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                            if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                                continue;
                            }
                        }
                        infoList.add(info);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getAllUnreadMailList database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getAllUnreadMailList err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * type 为 true 时查未锁定邮件，否则查已锁定邮件
     */
    public ArrayList<MailInfo> getAllUnlockMailList(boolean type) {
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                // Same shape as the unread query but on IsLock: true selects IsLock 0 and false
                // selects IsLock 1.
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %s AND %s = %s ORDER BY %s DESC ", "Mail", "IsDel", 0, "IsLock", type ? 0 : 1, "CreateTime");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MailInfo info = new MailInfo(cursor);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                            List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                            if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                                continue;
                            }
                        }
                        infoList.add(info);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getAllUnlockMailList database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getAllUnlockMailList err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }


    /**
     * 根据邮件类型获取邮件id
     *
     * @param type mailTypes
     * @return MailId List
     */
    public ArrayList<String> getMailIdListByTypes(final int[] type) {
        ArrayList<String> infoList = new ArrayList<>();
        Cursor cursor = null;
        // A null or empty array returns at once, before any SQL is built; without this the clause
        // below would end as "AND (  )", which is not valid SQL.
        if (type == null || type.length < 1) {
            return infoList;
        }
        try {
            if (db != null && isInited) {
                // Builds the WHERE clause piece by piece; for type {1, 4} it becomes "IsDel = 0
                // AND ( MailType=1 OR MailType=4 ) " once the closing bracket is added on the
                // format line.
                StringBuilder groupBy = new StringBuilder(String.format(Locale.US, "%s = %s ", "IsDel", 0));
                groupBy.append(" AND ( ");
                for (int i = 0; i < type.length; i++) {
                    if (i > 0) {
                        groupBy.append(" OR ");
                    }
                    groupBy.append("MailType=").append(type[i]);
                }

                // The closing " ) " is added inside the format call, so groupBy is finished only
                // here; the format has no Locale, but all its arguments are strings.
                String sql = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s DESC ", "MailId", "Mail", groupBy.append(" ) ").toString(), "CreateTime");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String mailId = cursor.getString(cursor.getColumnIndex("MailId"));
                        infoList.add(mailId);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getMailIdListByTypes database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailIdListByTypes err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }


    /**
     * 根据邮件类型获取邮件信息
     *
     * @param type mailTypes
     * @return MailInfo List
     */
    public ArrayList<MailInfo> getMailListByTypes(final int[] type) {
        // Same type filter as getMailIdListByTypes but returns full MailInfo rows and applies the
        // destroyed-user filter; the log tags reuse the id-list method's name.
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        if (type == null || type.length < 1) {
            return infoList;
        }
        try {
            if (db != null && isInited) {
                StringBuilder groupBy = new StringBuilder(String.format(Locale.US, "%s = %s ", "IsDel", 0));
                groupBy.append(" AND ( ");
                for (int i = 0; i < type.length; i++) {
                    if (i > 0) {
                        groupBy.append(" OR ");
                    }
                    groupBy.append("MailType=").append(type[i]);
                }

                String sql = String.format("SELECT * FROM %s WHERE %s ORDER BY %s DESC ", "Mail", groupBy.append(" ) ").toString(), "CreateTime");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MailInfo info = new MailInfo(cursor);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                            List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                            if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                                continue;
                            }
                        }
                        infoList.add(info);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getMailIdListByTypes database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailIdListByTypes err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }


    /**
     * 根据邮件类型、已读未读获取邮件信息
     *
     * @param type     mailTypes
     * @param isUnread true 查未读，false 查已读
     * @return MailInfo List
     */
    public ArrayList<MailInfo> getUnreadMailIdListByTypes(final int[] type, final boolean isUnread) {
        // Returns MailInfo rows, not ids. Unlike the two methods above it has no guard on type: a
        // null array throws inside the try and an empty one yields "AND ( ) ", a SQL error; both
        // are caught, reported, and give an empty list.
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                StringBuilder groupBy = new StringBuilder();
                groupBy.append(String.format(Locale.US, "%s = %s AND ( ", "IsDel", 0));
                for (int i = 0; i < type.length; i++) {
                    if (i > 0) {
                        groupBy.append(" OR ");
                    }
                    groupBy.append("MailType=").append(type[i]);
                }
                // The read-status test is added after the type group, so for type {2}, isUnread
                // true the clause is "IsDel = 0 AND ( MailType=2) AND ReadStatus = 0".
                String sql = String.format("SELECT * FROM %s WHERE %s AND %s = %s ORDER BY %s DESC ", "Mail", groupBy.append(") ").toString(), "ReadStatus", isUnread ? 0 : 1, "CreateTime");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MailInfo info = new MailInfo(cursor);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                            List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                            if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                                continue;
                            }
                        }
                        infoList.add(info);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getUnreadMailIdListByTypes database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUnreadMailIdListByTypes err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * 获取指定时间点之后的邮件列表
     */
    public ArrayList<MailInfo> getMailListAfterTime(final int[] type, long afterTime) {
        // Integer.MAX_VALUE as the LIMIT means no practical cap on rows.
        return getMailListAfterTime(type, afterTime, Integer.MAX_VALUE);
    }

    /**
     * 获取指定时间点之后的邮件列表
     */
    public ArrayList<MailInfo> getMailListAfterTime(final int[] type, long afterTime, int limit) {
        // Returns mail of the given types created strictly after afterTime, newest first, capped
        // at limit rows before destroyed-user filtering, so fewer than limit may come back even
        // when more rows match.
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        if (type == null || type.length == 0) {
            return infoList;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "getMailListAfterTime database is not initialized");
            return infoList;
        }
        try {
            // The read runs inside a transaction; endTransaction in finally commits only if
            // setTransactionSuccessful was reached, and either way releases it before the cursor
            // is closed.
            db.beginTransaction();
            StringBuilder groupBy = new StringBuilder();
            // The comparison is strict, so a mail whose CreateTime equals afterTime is excluded;
            // afterTime 1000 keeps 1001 and drops 1000.
            groupBy.append(String.format(Locale.US, "%s = %s AND %s > %s", "IsDel", 0, "CreateTime", afterTime));
            groupBy.append(" AND ( ");
            for (int i = 0; i < type.length; i++) {
                if (i > 0) {
                    groupBy.append(" OR ");
                }
                groupBy.append("MailType=").append(type[i]);
            }
            String sql = String.format("SELECT * FROM %s WHERE %s ORDER BY %s DESC LIMIT %s", "Mail", groupBy.append(" ) ").toString(), "CreateTime", limit);
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MailInfo info = new MailInfo(cursor);
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                        List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                        if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                            continue;
                        }
                    }
                    infoList.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailListAfterTime err:" + e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * 获取指定时间标记之前的列表，按时间排序，参数化查询并按列索引直接构造MailInfo
     */
    private ArrayList<MailInfo> getMailListBeforeTimeMarksNew(final int[] type, Map<Integer, Long> typeToTimeMark,
                                                              int loadCountLimit) {
        // Paged load used when isMailInitOptEnable is on. Each type has its own upper bound from
        // typeToTimeMark, and the map is updated in place with the oldest CreateTime seen per
        // type, so passing the same map again fetches the next older page.
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        // Null or empty type returns before the database is touched, so typeToTimeMark is left
        // unchanged.
        if (type == null || type.length < 1) {
            return infoList;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "getMailListBeforeTimeMarks database is not initialized");
            return infoList;
        }
        try {
            db.beginTransaction();
            StringBuilder groupBy = new StringBuilder();
            // Collects bound values in the same order as the "?" markers appear in the SQL, ending
            // with the LIMIT value; all are passed as strings and SQLite compares them under the
            // columns' affinity.
            List<String> params = new ArrayList<>();
            // 基础条件
            groupBy.append("IsDel")
                    .append(" = ? ");
            params.add("0");

            groupBy.append(" AND ( ");

            for (int i = 0; i < type.length; i++) {
                Long timeMark = typeToTimeMark.get(type[i]);
                // A missing or zero mark means no upper bound for that type. Example: type {1, 2}
                // with map {1: 500} gives "( MailType = ? AND CreateTime < ? )" twice, with values
                // 1, 500 and 2, Long.MAX_VALUE.
                long createTime = timeMark != null && timeMark != 0 ? timeMark : Long.MAX_VALUE;

                if (i > 0) {
                    groupBy.append(" OR ");
                }
                groupBy.append("( ")
                        .append("MailType").append(" = ? AND ")
                        .append("CreateTime").append(" < ? )");

                params.add(String.valueOf(type[i]));
                params.add(String.valueOf(createTime));
            }
            // Closes the OR group; the full WHERE reads "IsDel = ?  AND ( (...) OR (...) ) ".
            groupBy.append(" ) ");
            String sql = String.format(Locale.US,
                    "SELECT * FROM %s WHERE %s ORDER BY %s DESC LIMIT ?",
                    "Mail",
                    groupBy.toString(),
                    "CreateTime");

            params.add(String.valueOf(loadCountLimit));
            cursor = db.rawQuery(sql, params.toArray(new String[0]));
            // moveToFirst both checks for an empty result and positions the cursor for the
            // do-while below, so the body runs once per row without a separate first-row branch.
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are looked up once instead of per row, and fields are read
                // directly rather than through the cursor constructor of MailInfo.
                int mailIdIndex = cursor.getColumnIndex("MailId");
                int fromRoleIdIndex = cursor.getColumnIndex("FromRoleId");
                int toRoleIdIndex = cursor.getColumnIndex("ToRoleId");
                int flagsIndex = cursor.getColumnIndex("Flags");
                int userdataIndex = cursor.getColumnIndex("Userdata");
                int titleIndex = cursor.getColumnIndex("Title");
                int contentIndex = cursor.getColumnIndex("Content");
                int contentIdIndex = cursor.getColumnIndex("ContentId");
                int updateTimeIndex = cursor.getColumnIndex("UpdateTime");
                int rewardsIndex = cursor.getColumnIndex("Rewards");
                int rewardStatusIndex = cursor.getColumnIndex("RewardStatus");
                int createTimeIndex = cursor.getColumnIndex("CreateTime");
                int readStatusIndex = cursor.getColumnIndex("ReadStatus");
                int isLockIndex = cursor.getColumnIndex("IsLock");
                int isDelIndex = cursor.getColumnIndex("IsDel");
                int mailTypeIndex = cursor.getColumnIndex("MailType");
                int versionIndex = cursor.getColumnIndex("Version");
                int sfIndex = cursor.getColumnIndex("Sf");
                int lifeTimeIndex = cursor.getColumnIndex("LifeTime");
                // The destroyed-user cache is fetched once per call, not per row, so a cache
                // change during the loop is not seen until the next call.
                List<String> destroyedUserRoleIdList = null;
                if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                    destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                }
                // Rows arrive newest first, so the last write per type is the oldest row of that
                // type. Example: rows 480 (type 1), 470 (type 2), 300 (type 1) leave the map as
                // {1: 300, 2: 470}.
                do {
                    int curMailType = cursor.getInt(mailTypeIndex);
                    long curCreateTime = cursor.getLong(createTimeIndex);
                    // The mark is updated before the destroyed-user check, so a skipped row still
                    // moves its type's mark; otherwise the next page would return the same skipped
                    // rows again.
                    for (int t : type) {
                        if (curMailType == t) {
                            typeToTimeMark.put(t, curCreateTime);
                            break;
                        }
                    }
                    String mailId = cursor.getString(mailIdIndex);
                    long fromRoleId = cursor.getLong(fromRoleIdIndex);
                    if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + fromRoleId)) {
                        continue;
                    }
                    long toRoleId = cursor.getLong(toRoleIdIndex);
                    String flags = cursor.getString(flagsIndex);
                    String userdata = cursor.getString(userdataIndex);
                    String title = cursor.getString(titleIndex);
                    // The Content column of the Mail row is stored compressed and is unzipped here
                    // before it goes into MailInfo.
                    String content = GzipUtils.unGzip(cursor.getString(contentIndex));
                    String contentId = cursor.getString(contentIdIndex);
                    long updateTime = cursor.getLong(updateTimeIndex);
                    String rewards = cursor.getString(rewardsIndex);
                    int rewardStatus = cursor.getInt(rewardStatusIndex);
                    int readStatus = cursor.getInt(readStatusIndex);
                    int isLock = cursor.getInt(isLockIndex);
                    int isDel = cursor.getInt(isDelIndex);
                    String version = cursor.getString(versionIndex);
                    int sf = cursor.getInt(sfIndex);
                    long lifeTime = cursor.getLong(lifeTimeIndex);
                    MailInfo info = new MailInfo(mailId, fromRoleId, toRoleId, flags, userdata, title, content,
                            contentId, updateTime, rewards, rewardStatus, curCreateTime, readStatus, isLock, isDel,
                            curMailType, version, sf, lifeTime);
                    infoList.add(info);
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailListBeforeTimeMarks err:" + e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * 获取指定时间标记之前的列表，按时间排序。timeMarks不一定是type[]里对应的index，要查表
     */
    public ArrayList<MailInfo> getMailListBeforeTimeMarks(final int[] type, Map<Integer, Long> typeToTimeMark, int loadCountLimit) {
       // With the init optimisation flag on, the parameterised version above handles the whole
       // call, including the null-type and uninitialised checks.
       if (MailSDKManager.getInstance().getConfigManager().getConfig().isMailInitOptEnable()) {
           return  getMailListBeforeTimeMarksNew(type, typeToTimeMark, loadCountLimit);
       }
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        if (type == null || type.length < 1) {
            return infoList;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "getMailListBeforeTimeMarks database is not initialized");
            return infoList;
        }
        try {
            db.beginTransaction();
            StringBuilder groupBy = new StringBuilder();
            groupBy.append(String.format(Locale.US, "%s = %s", "IsDel", 0));
            groupBy.append(" AND ( ");
            for (int i = 0; i < type.length; i++) {
                // Same bound rule as the optimised path: a null or zero mark becomes
                // Long.MAX_VALUE. The map is looked up up to three times, and the numbers are
                // formatted straight into the SQL.
                long createTime = typeToTimeMark.get(type[i]) != null && typeToTimeMark.get(type[i]) != 0 ? typeToTimeMark.get(type[i]) : Long.MAX_VALUE;
                // For type {1, 2} with marks 500 and none this appends "( MailType = 1 AND
                // CreateTime < 500 )  OR ( MailType = 2 AND CreateTime < 9223372036854775807 ) ".
                groupBy.append(i == 0 ? "( " : " OR ( ").append("MailType" + " = ").append(type[i]).append(" AND " + "CreateTime" + " < ").append(createTime).append(" ) ");
            }

            String sql = String.format("SELECT * FROM %s WHERE %s ORDER BY %s DESC LIMIT %s", "Mail", groupBy.append(" ) ").toString(), "CreateTime", loadCountLimit);
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MailInfo info = new MailInfo(cursor);
                    //根据mailType将最旧mail的时间存入对应Map
                    for (int t : type) {
                        if (info.getMailType() == t) {
                            typeToTimeMark.put(t, info.getCreateTime());
                            break;
                        }
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                        List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                        if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                            continue;
                        }
                    }
                    infoList.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailListBeforeTimeMarks err:" + e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * 获取指定时间点之前的邮件列表，不含下限
     */
    public ArrayList<MailInfo> getMailListBeforeTime(final int[] type, long beforeTime) {
        // Strict upper bound with no limit; "不含下限" means there is no lower CreateTime bound.
        return getMailListBeforeTime(type, beforeTime, Integer.MAX_VALUE);
    }

    /**
     * 获取指定时间点之前的邮件列表，不含下限
     */
    public ArrayList<MailInfo> getMailListBeforeTime(final int[] type, long beforeTime, int limit) {
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        if (type == null || type.length == 0) {
            return infoList;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "getMailListBeforeTime database is not initialized");
            return infoList;
        }
        try {
            db.beginTransaction();
            StringBuilder groupBy = new StringBuilder();
            // Strict comparison: with beforeTime 1000 a mail at 999 is returned and one at 1000 is
            // not. Unlike getMailListBeforeTimeMarks, one bound applies to every type and the
            // caller's state is not updated.
            groupBy.append(String.format(Locale.US, "%s = %s AND %s < %s", "IsDel", 0, "CreateTime", beforeTime));
            groupBy.append(" AND ( ");
            for (int i = 0; i < type.length; i++) {
                if (i > 0) {
                    groupBy.append(" OR ");
                }
                groupBy.append("MailType=").append(type[i]);
            }
            String sql = String.format("SELECT * FROM %s WHERE %s ORDER BY %s DESC LIMIT %s", "Mail", groupBy.append(" ) ").toString(), "CreateTime", limit);
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MailInfo info = new MailInfo(cursor);
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                        List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                        if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                            continue;
                        }
                    }
                    infoList.add(info);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailListBeforeTime err:" + e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * 获取邮件内容
     *
     * @param mailId 邮件id
     */
    public String getMailContent(String mailId) {
        // Looks up the body in MailContent by id with a bound argument, and returns the unzipped
        // text of the first match or an empty string when there is no row, the database is not
        // ready, or an error occurs.
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = ?", "Content", "MailContent", "MailId");

                // String.valueOf turns a null mailId into the text "null", so the lookup matches
                // nothing and the method returns "".
                cursor = db.rawQuery(sql, new String[]{String.valueOf(mailId)});
                if (cursor.moveToFirst()) {
                    return GzipUtils.unGzip(cursor.getString(cursor.getColumnIndex("Content")));
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getMailContent database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, " getMailContent error!" + e + ", mailId:" + mailId);
        } finally {
            closeCursor(cursor);
        }
        return "";
    }

    /**
     * 分批获取邮件内容
     *
     * @param mailInfos 邮件集合
     * @return Map<String, String> key 是 mailId，value 是 content
     */
    public Map<String, String> getMailContents(List<MailInfo> mailInfos) {
        // Fetches bodies for many mails in batches of getBatchDbSize ids. Mails with no
        // MailContent row are absent from the map rather than mapped to "".
        if (mailInfos == null || mailInfos.isEmpty()) {
            return new HashMap<>(0);
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "getMailContents database is not initialized");
            return new HashMap<>(0);
        }
        Map<String, String> mailContentMap = new HashMap<>(mailInfos.size());
        int mailBatchSize = MailSDKManager.getInstance().getConfigManager().getConfig().getBatchDbSize();
        Cursor cursor = null;
        int totalSize = mailInfos.size();
        try {
            // Batch bounds are half-open: 250 mails with batch size 100 give [0,100), [100,200),
            // [200,250).
            for (int start = 0; start < totalSize; start += mailBatchSize) {
                int end = Math.min(totalSize, start + mailBatchSize);
                List<MailInfo> smallMailList = mailInfos.subList(start, end);

                if (smallMailList.isEmpty()) {
                    continue;
                }
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append("(");
                for (int i = 0; i < smallMailList.size(); i++) {
                    // Ids are inlined as quoted literals, with any single quote doubled so it
                    // stays inside the literal; a batch of "a" and "b" gives "('a','b')".
                    sqlBuilder.append("'").append(smallMailList.get(i).getMailId().replace("'", "''")).append("'");
                    if (i < smallMailList.size() - 1) {
                        sqlBuilder.append(",");
                    }
                }
                sqlBuilder.append(")");

                String sql = String.format(Locale.US, "SELECT %s, %s FROM %s WHERE %s IN %s",
                        "MailId",
                        "Content",
                        "MailContent",
                        "MailId",
                        sqlBuilder.toString());

                // Closes the previous batch's cursor before reassigning, so only one cursor is
                // open at a time and the last one is closed in finally.
                closeCursor(cursor);
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int mailContentIdColumnIndex = cursor.getColumnIndex("MailId");
                    int mailContentColumnIndex = cursor.getColumnIndex("Content");
                    do {
                        String mailId = cursor.getString(mailContentIdColumnIndex);
                        String content = GzipUtils.unGzip(cursor.getString(mailContentColumnIndex));
                        mailContentMap.put(mailId, content);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // One exception ends every remaining batch, so the map can hold bodies for only the
            // earlier batches; the logged size is the batch size, not the number of ids.
            MailSDKUtils.exceptionBi(TAG, "getMailContents error!" + e + ", mailIds(size): " + mailBatchSize);
        } finally {
            closeCursor(cursor);
        }
        return mailContentMap;
    }

    /**
     * 批量查询
     */
    public Map<String, MailInfo> getMailInfoByIds(Set<String> mailIds) {
        // Loads Mail rows by id in batches using bound "?" arguments. It applies neither the IsDel
        // filter nor the destroyed-user filter, so it returns whatever rows exist for those ids.
        Map<String, MailInfo> mailMap = new HashMap<>();

        if (mailIds == null || mailIds.isEmpty()) {
            return mailMap;
        }

        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "getMailInfoByIds database is not initialized");
            return mailMap;
        }

        int mailBatchSize = MailSDKManager.getInstance().getConfigManager().getConfig().getBatchDbSize();

        // The set is copied into a list so subList can slice it into batches; HashSet order is not
        // fixed, so which ids share a batch varies between runs.
        List<String> mailIdList = new ArrayList<>(mailIds);
        int totalSize = mailIdList.size();
        for (int start = 0; start < totalSize; start += mailBatchSize) {
            int end = Math.min(totalSize, start + mailBatchSize);
            List<String> batch = mailIdList.subList(start, end);
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("MailId").append(" IN (");

            String[] selectionArgs = new String[batch.size()];
            for (int i = 0; i < batch.size(); i++) {
                // Adds one placeholder per id and then removes the trailing comma, so a batch of
                // three ids gives "MailId IN (?,?,?)" with three matching arguments.
                selectionBuilder.append("?,");
                selectionArgs[i] = batch.get(i);
            }
            selectionBuilder.deleteCharAt(selectionBuilder.length() - 1);
            selectionBuilder.append(")");

            Cursor cursor = null;
            // The try block is inside the loop, so a failure in one batch is logged and the other
            // batches still run; the result may then be partial.
            try {
                cursor = db.query(
                        "Mail",
                        null,
                        selectionBuilder.toString(),
                        selectionArgs,
                        null, null, null
                );
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        MailInfo mail = new MailInfo(cursor);
                        mailMap.put(mail.getMailId(), mail);
                    } while (cursor != null && cursor.moveToNext());
                }
            } catch (Exception e) {
                MailSDKUtils.exceptionBi(TAG, "getMailInfoByIds error!" + e + ", mailIds(size): " + mailBatchSize);
            } finally {
                closeCursor(cursor);
            }
        }
        return mailMap;
    }


    /**
     * 根据邮件id获取邮件信息
     *
     * @param mailId 邮件id
     */
    public MailInfo getMailInfoById(String mailId) {
        // Returns the row for one id or null. It has no IsDel filter, so a row marked deleted is
        // still returned, while a row from a destroyed sender becomes null when the filter is on.
        Cursor cursor = null;
        MailInfo info = null;
        try {
            if (db != null && isInited) {
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = ?", "Mail", "MailId");
                cursor = db.rawQuery(sql, new String[]{String.valueOf(mailId)});
                // If several rows shared an id, only the first one the cursor returns is used.
                if (cursor.moveToFirst()) {
                    info = new MailInfo(cursor);
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                        List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                        if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                            info = null;
                        }
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getMailInfoById database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailInfoById err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return info;
    }

    /**
     * 获取所有未读的邮件
     */
    public ArrayList<MailInfo> getUnreadMails() {
        ArrayList<MailInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                // Same rows as getAllUnreadMailList(true): unread, not deleted, newest first.
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %s AND %s = %s ORDER BY %s DESC ", "Mail", "ReadStatus", 0, "IsDel", 0, "CreateTime");
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MailInfo info = new MailInfo(cursor);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                            List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                            if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                                continue;
                            }
                        }
                        infoList.add(info);
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getUnreadMails database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUnreadMails err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * 获取指定时间标记之前被锁定的邮件
     */
    public MailInfo[] getLockedMails(long timeMark, int limit) {
        // Zero for either argument means no bound: timeMark 0 becomes Long.MAX_VALUE so every
        // locked mail qualifies, and limit 0 becomes Integer.MAX_VALUE.
        if (timeMark == 0) {
            timeMark = Long.MAX_VALUE;
        }
        if (limit == 0) {
            limit = Integer.MAX_VALUE;
        }
        MailInfo[] infoList = new MailInfo[0];
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE ( %s = %s AND %s = %s AND %s < %s ) ORDER BY %s DESC LIMIT %s", "Mail", "IsLock", 1, "IsDel", 0, "CreateTime", timeMark, "CreateTime", limit);
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    // The array is sized from the full row count before filtering, and rows are
                    // stored at their cursor position, so a row skipped for a destroyed sender
                    // leaves a null slot; callers must allow for null entries.
                    infoList = new MailInfo[cursor.getCount()];
                    while (cursor.moveToNext()) {
                        MailInfo info = new MailInfo(cursor);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getAndroidDestroyUserEnable()) {
                            List<String> destroyedUserRoleIdList = DestroyedUserManager.getInstance().getAllDestroyedUserListCache();
                            if (destroyedUserRoleIdList != null && destroyedUserRoleIdList.contains("" + info.getFromRoleId())) {
                                continue;
                            }
                        }
                        infoList[cursor.getPosition()] = info;
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getLockedMails database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getLockedMails err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return infoList;
    }

    /**
     * 将邮件列表设置为已读
     */
    public void readMails(List<MailInfo> mailInfos) {
        // A null list returns quietly; an empty list still logs a BI count of 0 and opens and
        // commits an empty transaction.
        if (mailInfos == null) {
            return;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "readMails database is not initialized");
            return;
        }
        // The BI event is sent before the database work, so it counts the requested mails whether
        // or not the update later fails.
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("count", mailInfos.size());
            MailDotManager.getInstance().dot("TAG_MAIL_DB_READ", new JSONObject(map));
        }
        try {
            // One UPDATE per id inside a single transaction: if any update throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
            db.beginTransaction();
            for (int i = 0; i < mailInfos.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("ReadStatus", 1);
                String[] whereArgs = {mailInfos.get(i).getMailId()};
                db.update("Mail", values, "MailId=?", whereArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "readMails err:" + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据List删除邮件
     *
     * @param mailIdList 将要删除的邮件的id列表
     */
    public void deleteMails(List<String> mailIdList) {
        // The config flag is checked before the null and empty checks, because deleteMailsOpt does
        // its own.
        if (MailSDKManager.getInstance().getConfigManager().getConfig().isMailDeleteOptEnable()) {
          deleteMailsOpt(mailIdList);
          return;
        }
        if (mailIdList == null || mailIdList.isEmpty()) {
            return;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "deleteMails database is not initialized");
            return;
        }
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("count", mailIdList.size());
            MailDotManager.getInstance().dot("TAG_MAIL_DB_DELETE", new JSONObject(map));
        }
        try {
            db.beginTransaction();
            int mailContentDeletedRows = 0;
            int mailDeletedRows = 0;
            // Each id is deleted from Mail and then from MailContent; rows are removed outright
            // rather than marked IsDel, and the counts only feed the debug log below.
            for (int i = 0; i < mailIdList.size(); i++) {
                String[] where = {mailIdList.get(i)};
                int mailDeletedRow = db.delete("Mail", "MailId=?", where);
                int mailContentDeletedRow = db.delete("MailContent", "MailId=?", where);
                mailContentDeletedRows += mailContentDeletedRow;
                mailDeletedRows += mailDeletedRow;
            }
            if (SDKLog.isDebugLoggable()) {
                // The log text names deleteMailsOpt even on this path.
                SDKLog.d(TAG, "deleteMailsOpt 影响数量：MailContent：" + mailContentDeletedRows
                        + " Mail:" + mailDeletedRows + " 实际传递进来的邮件数量:" + mailIdList.size());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "deleteMails err:" + e);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Deletes from both tables in IN-clause batches of getBatchDbSize ids, all within one
     * transaction, so if any batch fails the earlier batches are rolled back too.
     */
    public void deleteMailsOpt(List<String> mailIdList) {
        if (mailIdList == null || mailIdList.isEmpty()) {
            return;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "deleteMails database is not initialized");
            return;
        }
        // 统计BI打点
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("count", mailIdList.size());
            MailDotManager.getInstance().dot("TAG_MAIL_DB_DELETE", new JSONObject(map));
        }
        int mailBatchSize = MailSDKManager.getInstance().getConfigManager().getConfig().getBatchDbSize();
        int totalMailContentDeleted = 0;
        int totalMailDeleted = 0;
        try {
            db.beginTransaction(); // 统一开启事务
            int start = 0;
            while (start < mailIdList.size()) {
                // end is capped at the list size, so 5 ids with batch size 2 give the slices
                // [0,2), [2,4), [4,5); the extra Math.min below does not change that result.
                int end = (start + mailBatchSize < mailIdList.size()) ? (start + mailBatchSize) : mailIdList.size();
                List<String> batchMailIds = mailIdList.subList(start, Math.min(end, mailIdList.size()));
                // 构造批量删除的where条件
                String whereClause = "MailId" + " IN (" + TextUtils.join(",", Collections.nCopies(batchMailIds.size(), "?")) + ")";
                String[] whereArgs = batchMailIds.toArray(new String[0]);
                // Unlike deleteMails, this path clears MailContent before Mail; inside the
                // transaction the order has no effect on the committed result.
                int mailContentDeletedRows = db.delete("MailContent", whereClause, whereArgs);
                int mailDeletedRows = db.delete("Mail", whereClause, whereArgs);

                totalMailContentDeleted += mailContentDeletedRows;
                totalMailDeleted += mailDeletedRows;
                start += mailBatchSize;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteMailsOpt 影响数量：MailContent：" + totalMailContentDeleted
                        + " Mail:" + totalMailDeleted + " 实际传递进来的邮件数量:" + mailIdList.size());
            }
            db.setTransactionSuccessful(); // 在实际删除操作完成后再设置事务成功
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "deleteMails err:" + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 锁定邮件
     */
    public void lockMails(List<MailInfo> mailInfos) {
        // Sets IsLock to 1 for each given mail in one transaction, with the same null, empty and
        // rollback behaviour as readMails.
        if (mailInfos == null) {
            return;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "lockMails database is not initialized");
            return;
        }
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("count", mailInfos.size());
            MailDotManager.getInstance().dot("TAG_MAIL_DB_LOCK", new JSONObject(map));
        }
        try {
            db.beginTransaction();
            for (MailInfo mailInfo : mailInfos) {
                ContentValues values = new ContentValues();
                values.put("IsLock", 1);
                String[] whereArgs = {mailInfo.getMailId()};
                db.update("Mail", values, "MailId=?", whereArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "lockMails err:" + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 解锁邮件
     */
    public void unlockMails(List<MailInfo> mailInfos) {
        // Mirror of lockMails that writes IsLock 0; getAllUnlockMailList(true) and the
        // lock-channel counts read this column.
        if (mailInfos == null) {
            return;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "unlockMails database is not initialized");
            return;
        }
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("count", mailInfos.size());
            MailDotManager.getInstance().dot("TAG_MAIL_DB_UNLOCK", new JSONObject(map));
        }
        try {
            db.beginTransaction();
            for (MailInfo mailInfo : mailInfos) {
                ContentValues values = new ContentValues();
                values.put("IsLock", 0);
                String[] whereArgs = {mailInfo.getMailId()};
                db.update("Mail", values, "MailId=?", whereArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "unlockMails err:" + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新邮件附件数据
     */
    public void updateUserdata(String mailId, String userdata) {
        // An empty id or empty userdata is skipped, so this method cannot clear Userdata to an
        // empty value.
        if (TextUtils.isEmpty(mailId) || TextUtils.isEmpty(userdata)) {
            return;
        }
        try {
            if (db == null || !isInited) {
                MailSDKUtils.warningBi(TAG, "updateUserdata database is not initialized");
                return;
            }
            ContentValues values = new ContentValues();
            values.put("Userdata", userdata);
            String[] whereArgs = {mailId};
            // A single UPDATE without an explicit transaction; if no row has this id, nothing
            // changes and no error is raised.
            db.update("Mail", values, "MailId=?", whereArgs);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "updateUserdata err:" + e);
        }
    }

    /**
     * 批量插入邮件，已存在则覆盖
     */
    public void insertMails(List<MailInfo> mailInfos) {
        // Upsert of a list in one transaction. The existence check and the choice between full and
        // split values decide which tables each mail is written to.
        if (mailInfos == null) {
            return;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "insertMails database is not initialized");
            return;
        }
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("count", mailInfos.size());
            MailDotManager.getInstance().dot("TAG_MAIL_DB_INSERT", new JSONObject(map));
        }
        try {
            db.beginTransaction();
            for (int i = 0; i < mailInfos.size(); i++) {
                MailInfo mailInfo = mailInfos.get(i);
                // Existence is checked one id at a time with a separate query inside the open
                // transaction, so earlier inserts in the same call are visible to later checks.
                if (isMailExistInDB(mailInfo.getMailId())) {
                    // 已存在
                    String[] whereArgs = {mailInfo.getMailId()};
                    // When the mail carries content but no ContentId, the full value set from
                    // getAllContentValues goes into the Mail row only and MailContent is not
                    // touched; otherwise the Mail and MailContent rows are updated from separate
                    // value sets.
                    if (!TextUtils.isEmpty(mailInfo.getContent()) && TextUtils.isEmpty(mailInfo.getContentId())) {
                        // 如果有邮件内容但是没有contentId则全量更新
                        db.update("Mail", mailInfo.getAllContentValues(), "MailId=?", whereArgs);
                    } else {
                        db.update("Mail", mailInfo.getContentValues(), "MailId=?", whereArgs);
                        db.update("MailContent", mailInfo.getContentContentValues(), "MailId=?", whereArgs);
                    }
                } else {
                    if (!TextUtils.isEmpty(mailInfo.getContent()) && TextUtils.isEmpty(mailInfo.getContentId())) {
                        // 如果有邮件内容但是没有contentId则全量插入
                        db.insert("Mail", null, mailInfo.getAllContentValues());
                    } else {
                        // 新邮件直接插入
                        db.insert("Mail", null, mailInfo.getContentValues());
                        // Split insert: Mail gets getContentValues and MailContent gets
                        // getContentContentValues. Insert failures are returned as -1, not thrown,
                        // so they do not roll back the transaction.
                        db.insert("MailContent", null, mailInfo.getContentContentValues());
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "insertMails err:" + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 判断Mail表的一封邮件是否存在
     */
    private boolean isMailExistInDB(String mailId) {
        // Runs SELECT * and treats the mail as present only if a row matches and its first column
        // reads as an int greater than 0; no match, an uninitialised database, or an error all
        // give false.
        Cursor cursor = null;
        int count = 0;
        try {
            if (db != null && isInited) {
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = ?", "Mail", "MailId");
                cursor = db.rawQuery(sql, new String[]{String.valueOf(mailId)});
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } else {
                MailSDKUtils.warningBi(TAG, "isMailExistInDB database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "isMailExistInDB err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return count <= 0 ? false : true;
    }

    /**
     * 判断MailContent表的一封邮件是否存在
     */
    private boolean isContentExistInDB(String mailId) {
        // Same check as isMailExistInDB but against MailContent; the first column is read with
        // getInt, and true requires a value above 0.
        Cursor cursor = null;
        int count = 0;
        try {
            if (db != null && isInited) {
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s = ?", "MailContent", "MailId");
                cursor = db.rawQuery(sql, new String[]{String.valueOf(mailId)});
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } else {
                MailSDKUtils.warningBi(TAG, "isContentExistInDB database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "isContentExistInDB err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return count <= 0 ? false : true;
    }

    /**
     * 插入或更新单封邮件内容
     */
    public void insertMailContent(MailInfo info, String content) {
        // info must not be null: info.getMailId() runs before the try, so a null info throws to
        // the caller, while a null id or null content returns quietly.
        if (info.getMailId() == null || content == null) {
            return;
        }
        try {
            if (db == null || !isInited) {
                MailSDKUtils.warningBi(TAG, "insertMailContent database is not initialized");
                return;
            }
            ContentValues values = new ContentValues();
            values.put("MailId", info.getMailId());
            // Content from the server that is already gzipped is stored as is; other text is
            // compressed here, so MailContent always holds compressed data for unGzip to read
            // back.
            if (info.isServerGzip()) {
                values.put("Content", content);
            } else {
                values.put("Content", GzipUtils.gzip(content));
            }
            // Update-or-insert by an existence check rather than a single upsert statement, and
            // with no transaction, so two concurrent callers could both see no row.
            if (isContentExistInDB(info.getMailId())) {
                String[] whereArgs = {info.getMailId()};
                db.update("MailContent", values, "MailId=?", whereArgs);
            } else {
                db.insert("MailContent", null, values);
            }

        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "insertMailContent err:" + e);
        }
    }


    /**
     * Writes many bodies in one transaction. With isMailInitOptEnable on, existing ids are found
     * in one IN query up front; otherwise each pair runs its own existence query.
     */
    public void insertMailContent(List<MailController.ContentPair> contentList) {
        if (contentList == null || contentList.size() == 0) {
            return;
        }
        if (db == null || !isInited) {
            MailSDKUtils.warningBi(TAG, "insertMailContent database is not initialized");
            return;
        }
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Integer> map = new HashMap<>();
            map.put("count", contentList.size());
            MailDotManager.getInstance().dot("TAG_MAIL_DB_INSERT_CONTENT", new JSONObject(map));
        }
        try {
            db.beginTransaction();
            // 批量查询现有邮件ID
            Set<String> existingMailIds = null;
            // The flag is read here and again per pair; if it turned on between the two reads,
            // existingMailIds would still be null, and every pair would be inserted.
            if (MailSDKManager.getInstance().getConfigManager().getConfig().isMailInitOptEnable()) {
                existingMailIds = getExistingMailIds(contentList);
            }
            for (MailController.ContentPair contentPair : contentList) {
                // Null entries are skipped here and also left out of the id query, so they never
                // reach the database.
                if (contentPair == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("MailId", contentPair.mailId);
                if (contentPair.isServerGzip) {
                    values.put("Content", contentPair.content);
                } else {
                    values.put("Content", GzipUtils.gzip(contentPair.content));
                }
                if (MailSDKManager.getInstance().getConfigManager().getConfig().isMailInitOptEnable()) {
                    // Uses the set fetched before the loop, so two pairs with the same id both see
                    // it as absent and both insert; the upfront query cannot see rows this loop
                    // has just added.
                    if (existingMailIds != null && existingMailIds.contains(contentPair.mailId)) {
                        String whereClause = "MailId" + " = ?";
                        String[] whereArgs = {contentPair.mailId};
                        db.update("MailContent", values, whereClause, whereArgs);
                    } else {
                        db.insert("MailContent", null, values);
                    }
                } else {
                    if (isContentExistInDB(contentPair.mailId)) {
                        String[] whereArgs = {contentPair.mailId};
                        db.update("MailContent", values, "MailId=?", whereArgs);
                    } else {
                        db.insert("MailContent", null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "insertMailContent err:" + e);
        } finally {
            // endTransaction has its own try so a failure while committing or rolling back is
            // logged with SDKLog instead of escaping the method.
            try {
                db.endTransaction();
            } catch (Exception e) {
                SDKLog.e(TAG, "insertMailContent err:", e);
            }
        }
    }

    /**
     * Returns which ids already have a MailContent row, using one query with quoted literals where
     * single quotes are doubled. Any error is reported as a warning and gives an empty set, which
     * makes the caller insert every pair.
     */
    private Set<String> getExistingMailIds(List<MailController.ContentPair> contentList) {
        Set<String> existingIds = new HashSet<>();
        Cursor cursor = null;

        try {
            List<String> mailIds = new ArrayList<>();
            for (MailController.ContentPair pair : contentList) {
                if (pair != null) {
                    mailIds.add("'" + pair.mailId.replace("'", "''") + "'");
                }
            }

            // All ids go into one IN list with no batching by getBatchDbSize, unlike
            // getMailContents and deleteMailsOpt.
            String sql = "SELECT MailId FROM MailContent WHERE MailId IN (" + String.join(",", mailIds) + ")";

            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                existingIds.add(cursor.getString(cursor.getColumnIndex("MailId")));
            }
        } catch (Exception e) {
            MailSDKUtils.warningBi(TAG, "getExistingMailIds error: " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return existingIds;
    }

    /**
     * 更新邮件
     */
    public void updateMail(MailInfo info) {
        // Writes only getContentValues to the Mail row; the body in MailContent is untouched, and
        // updateMailContent handles it.
        if (info == null) {
            return;
        }
        try {
            if (db == null || !isInited) {
                MailSDKUtils.warningBi(TAG, "updateMail database is not initialized");
                return;
            }
            String[] whereArgs = {info.getMailId()};
            db.update("Mail", info.getContentValues(), "MailId=?", whereArgs);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "updateMail err:" + e);
        }
    }

    /**
     * 更新邮件正文
     */
    public void updateMailContent(MailInfo info) {
        // Compresses the body unless the server already gzipped it, matching insertMailContent,
        // and updates the existing MailContent row only; if none exists, nothing is written.
        if (info == null) {
            return;
        }
        try {
            if (db == null || !isInited) {
                MailSDKUtils.warningBi(TAG, "updateMailContent database is not initialized");
                return;
            }
            ContentValues values = new ContentValues();
            if (info.isServerGzip()) {
                values.put("Content", info.getContent());
            } else {
                values.put("Content", GzipUtils.gzip(info.getContent()));
            }
            String[] whereArgs = {info.getMailId()};
            db.update("MailContent", values, "MailId=?", whereArgs);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "updateMailContent err:" + e);
        }
    }

    /**
     * 将指定类型的邮件全部设为已读
     */
    public void updateMailReadedByType(int MailType) {
        try {
            if (db == null || !isInited) {
                MailSDKUtils.warningBi(TAG, "updateMailReadedByType database is not initialized");
                return;
            }
            ContentValues values = new ContentValues();
            values.put("ReadStatus", 1);
            String[] whereArgs = {String.valueOf(MailType)};
            // Marks every row of this MailType as read, including rows with IsDel set, in one
            // UPDATE statement.
            db.update("Mail", values, "MailType=?", whereArgs);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "updateMailReadedByType err:" + e);
        }
    }


    /**
     * Returns the largest UpdateTime across all Mail rows, including ones marked deleted, or 0
     * when the table is empty, the database is not ready, or the query fails.
     */
    public long getLastUpdateTime() {
        long lastTime = 0;
        Cursor cursor = null;
        try {
            // Sorts the whole table and reads only the first row; the cursor is closed in finally
            // after that row is read.
            String sql = String.format(Locale.US, "SELECT * FROM %s ORDER BY %s DESC", "Mail", "UpdateTime");
            if (db != null && isInited) {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    lastTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getLastUpdateTime database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getLastUpdateTime err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return lastTime;
    }

    /**
     * 获取未领取或已领取的领奖邮件数目
     *
     * @param type        邮件类型，为空时不限类型
     * @param isUnReceive true代表未领取，false代表已领取
     */
    public int getUnRewardMailCount(final int[] type, final boolean isUnReceive) {
        // Counts non-deleted mails whose Rewards is not the literal '[]': RewardStatus 0 for
        // unclaimed, any other value for claimed. The count comes from cursor.getCount, so SELECT
        // * builds the full result only to count it.
        int count = 0;
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                StringBuilder groupBy = new StringBuilder();
                if (isUnReceive) {
                    groupBy.append(String.format(Locale.US, " ( %s = %s ) AND ( %s != %s ) AND ( %s = %s ) ", "IsDel", 0, "Rewards", "'[]'", "RewardStatus", 0));
                } else {
                    groupBy.append(String.format(Locale.US, " ( %s = %s ) AND ( %s != %s ) AND ( %s != %s ) ", "IsDel", 0, "Rewards", "'[]'", "RewardStatus", 0));
                }
                // A null or empty type array adds no type filter; for type {3, 5} this adds "AND (
                // ( MailType = 3 )  OR ( MailType = 5 ) ) ".
                if (type != null && type.length >= 1) {
                    groupBy.append(" AND ( ");
                    for (int i = 0; i < type.length; i++) {
                        groupBy.append(i == 0 ? "( " : " OR ( ").append("MailType" + " = ").append(type[i]).append(" ) ");
                    }
                    groupBy.append(" ) ");
                }
                String sql = String.format(Locale.US, "SELECT * FROM %s WHERE %s", "Mail", groupBy.toString());
                cursor = db.rawQuery(sql, null);
                count = cursor.getCount();
            } else {
                MailSDKUtils.warningBi(TAG, "getUnRewardMailCount database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUnRewardMailCount err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    public Map<Integer, Integer> getUnreadOrUnrewardMailCount(final int[] type) {
        // The lock-channel variant is used only when the optimisation flag is on and the game's
        // lock type is non-zero; otherwise the per-type count below applies.
        boolean useUnreadOrUnrewardOptimize = MailSDKManager.getInstance().getConfigManager().getConfig().getOptUnreadOrUnrewardMailCountEnable();
        if (useUnreadOrUnrewardOptimize) {
            int gameUnionChannelType = 0;
            if (MailSDKManager.getInstance().getConfigManager() != null) {
                gameUnionChannelType = MailSDKManager.getInstance().getConfigManager().getGameExtraInfo().getLockType();
            }
            if (gameUnionChannelType != 0) {
                //替换为锁邮和未锁邮更新
                return getUnreadOrUnrewardMailCountWithLockChannel(type, gameUnionChannelType);
            }
        }
        Map<Integer, Integer> countMap = new HashMap<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                StringBuilder groupBy = new StringBuilder();

                // A row counts if it is not deleted and is either unread, or read with a Rewards
                // value that is not null, not "" and not "[]", and a RewardStatus of 0.
                groupBy.append(
                        String.format(Locale.US,
                                " ( %s = %s ) AND ( %s = %s OR (%s = %s AND %s != %s AND %s != %s AND %s is not null AND %s = %s)) ",
                                "IsDel", 0,
                                "ReadStatus", 0,
                                "ReadStatus", 1,
                                "Rewards", "'[]'",
                                "Rewards", "''",
                                "Rewards",
                                "RewardStatus", 0));

                //希望根据所有类型统计每个类型下的数量，如果type不为空，说明希望只看某个类型
                if (type != null && type.length >= 1) {
                    // Limits the groups to the given types with an IN list; type {1, 4} adds " AND
                    // MailType IN ( 1,4 ) ".
                    groupBy.append(" AND ").append("MailType").append(" IN ( ");
                    for (int i = 0; i < type.length; i++) {
                        groupBy.append(type[i]);
                        if (i < type.length - 1) {
                            groupBy.append(",");
                        }
                    }
                    groupBy.append(" ) ");
                }
                // One result row per MailType; a type with no matching mail gets no row, so its
                // key is absent from the map rather than mapped to 0.
                groupBy.append(String.format(Locale.US, "GROUP BY %s", "MailType"));
                String sql = String.format(Locale.US, "SELECT %s, COUNT(*)  FROM %s WHERE %s", "MailType", "Mail", groupBy.toString());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sql:" + sql);
                }
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int mailType = cursor.getInt(cursor.getColumnIndex("MailType"));
                        // The count is read by position because the COUNT(*) column has no alias.
                        countMap.put(mailType, cursor.getInt(1));
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getUnRewardMailCount database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUnRewardMailCount err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return countMap;
    }

    /**
     * 未锁定邮件按mailType分别统计，已锁定邮件整体统计后计入lockChannel对应的键，两部分结果用UNION合并
     */
    public Map<Integer, Integer> getUnreadOrUnrewardMailCountWithLockChannel(final int[] type, int lockChannel) {
        // With type {1} and lockChannel 9 it returns something like {1: unlocked count for type 1,
        // 9: count of all locked qualifying mail}.
        Map<Integer, Integer> countMap = new HashMap<>();
        Cursor cursor = null;
        try {
            if (db != null && isInited) {
                StringBuilder groupByUnlockMail = new StringBuilder();
                //查询未锁定的邮件，统计每个邮件类型下邮件数量
                groupByUnlockMail.append(String.format(Locale.US, " ( %s = %s ) AND ( %s = %s OR (%s = %s AND %s != %s AND %s != %s AND %s is not null AND %s = %s)) AND ( %s = %s )"
                        , "IsDel", 0
                        , "ReadStatus", 0
                        , "ReadStatus", 1
                        , "Rewards", "'[]'"
                        , "Rewards", "''"
                        , "Rewards"
                        , "RewardStatus", 0
                        , "IsLock", 0));

                StringBuilder groupByLockMail = new StringBuilder();
                // The lock-channel number is written as a literal in the first selected column, so
                // every locked row is counted under that one key whatever its MailType.
                groupByLockMail.append(String.format(Locale.US, "SELECT %s,COUNT(*) FROM %s WHERE ", lockChannel, "Mail"));
                // Same unread-or-unclaimed test as the unlocked part but with IsLock 1. The type
                // filter below is added only to the unlocked part, so locked mail of every type is
                // counted.
                groupByLockMail.append(String.format(Locale.US, " ( %s = %s ) AND ( %s = %s OR (%s = %s AND %s != %s AND %s != %s AND %s is not null AND %s = %s)) AND ( %s = %s )"
                        , "IsDel", 0
                        , "ReadStatus", 0
                        , "ReadStatus", 1
                        , "Rewards", "'[]'"
                        , "Rewards", "''"
                        , "Rewards"
                        , "RewardStatus", 0
                        , "IsLock", 1));
                //希望根据所有类型统计每个类型下的数量，如果type不为空，说明希望只看某个类型
                if (type != null && type.length >= 1) {
                    groupByUnlockMail.append(" AND ").append("MailType").append(" IN ( ");
                    for (int i = 0; i < type.length; i++) {
                        groupByUnlockMail.append(type[i]);
                        if (i < type.length - 1) {
                            groupByUnlockMail.append(",");
                        }
                    }
                    groupByUnlockMail.append(" ) ");
                }
                // Only the unlocked part is grouped. The locked part has no GROUP BY, so COUNT(*)
                // always yields one row, and the lockChannel key is present even when its count is
                // 0.
                groupByUnlockMail.append(String.format(Locale.US, "GROUP BY %s", "MailType"));

                // UNION takes column names from the first SELECT, so the locked row can also be
                // read as "MailType". UNION also drops duplicate rows, so two rows with the same
                // key and count appear only once.
                String sql = String.format(Locale.US, "SELECT %s, COUNT(*)  FROM %s WHERE %s UNION %s", "MailType", "Mail", groupByUnlockMail.toString(), groupByLockMail.toString());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sql:" + sql);
                }
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int mailType = cursor.getInt(cursor.getColumnIndex("MailType"));
                        // If lockChannel equals a MailType in the unlocked part, both rows use the
                        // same key and the one the cursor yields last replaces the other.
                        countMap.put(mailType, cursor.getInt(1));
                    }
                }
            } else {
                MailSDKUtils.warningBi(TAG, "getUnRewardMailCount database is not initialized");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUnRewardMailCount err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return countMap;
    }


    /**
     * 清除缓存
     */
    public void clearDB() {
        // Removes every row from both tables. It checks only that db is non-null, not isInited,
        // and the two DELETEs run outside a transaction, so a failure between them can leave Mail
        // empty while MailContent keeps its rows.
        try {
            if (db != null) {
                db.execSQL("DELETE FROM Mail");
                db.execSQL("DELETE FROM MailContent");
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "clearDB err:" + e);
        }
    }

    /**
     * Shared by the query methods so that closing a cursor, which may be null after an early
     * failure, never throws out of a finally block.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "closeCursor err:" + e);
        }
    }

}
