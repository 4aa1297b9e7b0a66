/*
 * Stores per-user mail SDK settings in a private SharedPreferences file and derives per-user cache
 * and database locations. The constructor fixes three names from the user id and substitutes
 * unknownUser when the id is null or empty, e.g. id 42 gives 42.mail.store, 42.mail.cache and
 * 42.mail.data. Every getter and setter reads and writes the same store file. The directory
 * methods only build File paths and create nothing on disk.
 */
package com.dalrolio.mailsdk.persistence.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrolio.mailsdk.persistence.Persistence;

import java.io.File;

public class PersistenceImpl implements Persistence {
    private static final String UNKNOWN = "unknownUser";

    private static final String MAIL_STORE = "%s.mail.store";
    private static final String MAIL_CACHE = "%s.mail.cache";
    private static final String MAIL_DATA = "%s.mail.data";
    private static final String BI_SWITCH = "bi_switch";
    private static final String LAST_HISTORY_TIME = "last_history_time";
    private static final String PULL_ALL_MAIL_VERSION = "pull_all_mail_version";

    private String mStoreName;
    private String mCacheName;
    private String mDataName;

    public PersistenceImpl(String userId) {
        mStoreName = String.format(MAIL_STORE, TextUtils.isEmpty(userId) ? UNKNOWN : userId);
        mCacheName = String.format(MAIL_CACHE, TextUtils.isEmpty(userId) ? UNKNOWN : userId);
        mDataName = String.format(MAIL_DATA, TextUtils.isEmpty(userId) ? UNKNOWN : userId);
    }

    @Override
    public void putLastHistoryTime(Context context, long timestamp) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after it sees the new value.
        getStoreSP(context, this.mStoreName).edit().putLong(LAST_HISTORY_TIME, timestamp).apply();
    }

    @Override
    public long getLastHistoryTime(Context context) {
        // Returns 0 when nothing has been stored yet, as the version and switch getters also do.
        return getStoreSP(context, this.mStoreName).getLong(LAST_HISTORY_TIME, 0);
    }

    @Override
    public void putPullAllVersion(Context context, int version) {
        getStoreSP(context, this.mStoreName).edit().putInt(PULL_ALL_MAIL_VERSION, version).apply();
    }

    @Override
    public int getPullAllVersion(Context context) {
        return getStoreSP(context, this.mStoreName).getInt(PULL_ALL_MAIL_VERSION, 0);
    }

    @Override
    public int getBiSwitch(Context context) {
        return getStoreSP(context, this.mStoreName).getInt(BI_SWITCH, 0);
    }

    @Override
    public void putBiSwitch(Context context, int biSwitch) {
        getStoreSP(context, this.mStoreName).edit().putInt(BI_SWITCH, biSwitch).apply();
    }

    @Override
    public File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    @Override
    public File getUserCacheDir(Context context) {
        return new File(getCacheDir(context), mCacheName);
    }

    @Override
    public File getDatabaseDir(Context context) {
        // Takes the parent of the app cache directory and appends databases, e.g. a cache dir of
        // .../app/cache yields .../app/databases/.
        return new File(context.getCacheDir().getParentFile().getAbsolutePath() + "/databases/");
    }

    @Override
    public File getUserDatabaseDir(Context context) {
        return new File(getDatabaseDir(context), mDataName);
    }

    private static SharedPreferences getStoreSP(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }
}
