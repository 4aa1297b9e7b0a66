/*
 * Keeps per-user chat bookkeeping and settings in a private SharedPreferences file and resolves
 * where chat cache files live. The file name comes from the constructor's user id. Every read and
 * write goes through getStoreSP with that name, so one instance always touches one file.
 * Per-channel history times use hashed keys from PersistenceUtils, and first-pull markers use a
 * prefix plus the channel id. The auto-translate methods share one int key so that a user's own
 * choice outranks values the server pushes. No call order is needed: a value that was never
 * written reads back as 0 or false.
 */
package com.dalrolio.ecg.chat.persistence.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.persistence.Persistence;

import java.io.File;

import skin.support.utils.ContextUtil;

public class PersistenceImpl implements Persistence {

    /**
     * Fallback id used in the file names when the constructor gets a null or empty user id.
     */
    private static final String UNKNOWN = "unknownUser";

    /**
     * Fixed keys inside the per-user preferences file. The per-channel history keys and first-pull
     * keys are built at call time instead.
     */
    private static final String LAST_HISTORY_TIME = "last_history_time";
    private static final String LAST_CLEAR_DATA_RESERVE_DAY = "last_clear_data_reserve_day";
    private static final String LAST_OFFLINE_MSG_TIME = "last_offline_msg_time";
    private static final String IS_SYNC_HISTORY_MESSAGES = "is_sync_history_messages";
    private static final String DB_UPLOAD_VERSION = "db_upload_version";
    private static final String AUTO_TRANSLATE_SETTING = "auto_translate_setting";
    private static final String CLEAR_DATA_NOTICE_TOGGLE = "clear_data_notice_toggle";
    private static final String IMAGE_CACHE_VERSION = "image_cache_version";
    // Key prefix of the marker that the first history pull has been completed for an id
    private static final String HISTORY_FIRST_PULL_DONE_PREFIX = "history_first_pull_done_";

    /**
     * Format templates in which %s is the user id or the fallback id.
     */
    private static final String CHAT_STORE = "%s.chat.store";
    private static final String CHAT_CACHE = "%s.chat.cache";

    /**
     * Name of the SharedPreferences file that every getter and setter here uses.
     */
    private String mStoreName;
    /**
     * Name of the per-user subdirectory that getUserCacheDir appends to getCacheDir.
     */
    private String mCacheName;

    public PersistenceImpl(String userId) {
        // An empty or null user id falls back to "unknownUser", so all such instances share one
        // store. For example, "" gives "unknownUser.chat.store" and "u1" gives "u1.chat.store".
        this.mStoreName = String.format(CHAT_STORE, TextUtils.isEmpty(userId) ? UNKNOWN : userId);
        this.mCacheName = String.format(CHAT_CACHE, TextUtils.isEmpty(userId) ? UNKNOWN : userId);
    }

    @Override
    public void putLastHistoryTime(long lastHistoryTimestamp) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after it already sees the new value.
        getStoreSP(mStoreName).edit()
                .putLong(LAST_HISTORY_TIME, lastHistoryTimestamp).apply();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putLastHistoryTime(long lastHistoryTimestamp, int channelType, String channelId) {
        // The key is an MD5 hash that mixes in the current user from UserManager, not the id given
        // to this constructor. Different channels therefore get separate timestamps in the same
        // file.
        getStoreSP(mStoreName).edit().putLong(PersistenceUtils.genLastHistoryTimeKey(channelType, channelId), lastHistoryTimestamp).apply();
    }

    @Override
    public void putLastReserveDay(int reserveDay) {
        getStoreSP(mStoreName).edit()
                .putInt(LAST_CLEAR_DATA_RESERVE_DAY, reserveDay).apply();
    }

    @Override
    public long getLastHistoryTime() {
        // 0 means no timestamp has been stored yet.
        return getStoreSP(mStoreName).getLong(LAST_HISTORY_TIME, 0);
    }

    @Override
    public long getLastHistoryTimeByChannel(int channelType, String channelId) {
        return getStoreSP(mStoreName).getLong(PersistenceUtils.genLastHistoryTimeKey(channelType, channelId), 0);
    }

    @Override
    public int getLastReserveDay() {
        return getStoreSP(mStoreName).getInt(LAST_CLEAR_DATA_RESERVE_DAY, 0);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putLastOfflineMsgTime(long lastMsgTime) {
        getStoreSP(mStoreName).edit()
                .putLong(LAST_OFFLINE_MSG_TIME, lastMsgTime).apply();
    }

    @Override
    public long getLastOfflineMsgTime() {
        return getStoreSP(mStoreName).getLong(LAST_OFFLINE_MSG_TIME, 0);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putIsSyncHistoryMessages(boolean isSyncHistoryMessages) {
        getStoreSP(mStoreName).edit()
                .putBoolean(IS_SYNC_HISTORY_MESSAGES, isSyncHistoryMessages).apply();
    }

    @Override
    public boolean getIsSyncHistoryMessages() {
        return getStoreSP(mStoreName).getBoolean(IS_SYNC_HISTORY_MESSAGES, false);
    }

    @Override
    public boolean isHistoryFirstPullDone(String channelId) {
        // A null or empty id never has a marker, because markHistoryFirstPullDone refuses to write
        // one.
        if (TextUtils.isEmpty(channelId)) return false;
        return getStoreSP(mStoreName).getBoolean(HISTORY_FIRST_PULL_DONE_PREFIX + channelId, false);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void markHistoryFirstPullDone(String channelId) {
        if (TextUtils.isEmpty(channelId)) return;
        // For example, channel "c1" is stored under the key "history_first_pull_done_c1".
        getStoreSP(mStoreName).edit()
                .putBoolean(HISTORY_FIRST_PULL_DONE_PREFIX + channelId, true).apply();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putImageCacheVersion(int imageCacheVersion) {
        getStoreSP(mStoreName).edit().putInt(IMAGE_CACHE_VERSION, imageCacheVersion).apply();
    }

    @Override
    public int getImageCacheVersion() {
        return getStoreSP(mStoreName).getInt(IMAGE_CACHE_VERSION, 0);
    }

    @Override
    public void putDBUploadVersion(int version) {
        getStoreSP(mStoreName).edit().putInt(DB_UPLOAD_VERSION, version).apply();
    }

    @Override
    public int getDBUploadVersion() {
        return getStoreSP(mStoreName).getInt(DB_UPLOAD_VERSION, 0);
    }

    /**
     * auto_translate_setting 取值:
     * <p>
     * 默认状态: 0(关闭)
     * 服务器下发: 0/1, 只有当前值小于2时(表示没有手动修改过)才写入
     * 手动关闭: 2
     * 手动开启: 3
     *
     * @param isOn
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void putAutoTranslateSetting(boolean isOn) {
        // Reading and then writing keeps the user's own choices (2 or 3) intact. For example, if
        // the stored value is 3 and the server sends false, 3 < 2 fails and the value stays 3. If
        // the stored value is 0 and the server sends true, it becomes 1.
        int currentSetting = getStoreSP(mStoreName).getInt(AUTO_TRANSLATE_SETTING, 0); // default is off
        if (currentSetting < 2) { // only none-user setting(normal is 0) will set
            getStoreSP(mStoreName).edit().putInt(AUTO_TRANSLATE_SETTING, isOn ? 1 : 0).apply();
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void putAutoTranslateUserSetting(boolean isOn) {
        // This always overwrites the stored value, so a manual choice replaces both server values
        // and earlier manual choices.
        getStoreSP(mStoreName).edit().putInt(AUTO_TRANSLATE_SETTING, isOn ? 3 : 2).apply();
    }

    @Override
    public boolean getAutoTranslateSetting() {
        int setting = getStoreSP(mStoreName).getInt(AUTO_TRANSLATE_SETTING, 0);
        // 1 (server on) and 3 (user on) mean on. 0, 2 and any other value mean off.
        return setting == 1 || setting == 3;
    }

    @Override
    public void setIsClearDataNoticeClosedByUser(boolean isClosed) {
        getStoreSP(mStoreName).edit().putBoolean(CLEAR_DATA_NOTICE_TOGGLE, isClosed).apply();
    }

    @Override
    public boolean isClearDataNoticeClosed() {
        return getStoreSP(mStoreName).getBoolean(CLEAR_DATA_NOTICE_TOGGLE, false);
    }

    @Override
    public File getCacheDir() {
        File cacheFile = null;
        // External cache is used only while it is mounted and its directory exists or can be
        // created. getExternalCacheDir can return null, and in that case internal cache is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheFile = ContextUtil.getAppContext().getExternalCacheDir();
            if (cacheFile == null || (!cacheFile.exists() && !cacheFile.mkdirs())) {
                cacheFile = ContextUtil.getAppContext().getCacheDir();
            }
        } else {
            cacheFile = ContextUtil.getAppContext().getCacheDir();
        }
        return cacheFile;
    }

    @Override
    public File getUserCacheDir() {
        // This builds a path only and does not create the directory. For example, "u1" resolves to
        // "<cache>/u1.chat.cache".
        return new File(getCacheDir(), mCacheName);
    }

    private static SharedPreferences getStoreSP(String name) {
        // MODE_PRIVATE limits the file to this app. The platform caches instances per name, so
        // calling this on every access does not reread the file.
        return ContextUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
