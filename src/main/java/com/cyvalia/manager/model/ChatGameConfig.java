/*
 * Holds game-side feature settings that arrive as JSON and are merged field by field, so a payload
 * changes only the keys it contains. The getters expose them, and the two int settings count as
 * enabled only when exactly 1.
 */
package com.cyvalia.manager.model;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import org.json.JSONObject;

/**
 * 游戏 Config 配置信息
 */
public class ChatGameConfig {

    private static final String TAG = "ChatGameConfig";
    public static final String KEY_ANDROID_INIT_DB_OP_ENABLE = "isAndroidInitDbOpEnable";
    public static final String KEY_COMMUNITY_ENABLE = "communityEnable";
    public static final String KEY_ALLIANCE_CALENDAR_ENABLE = "allianceCalendarEnable";


    // 是否开启 Android 初始化数据库优化
    private boolean isAndroidInitDbOpEnable = false;
    // 是否开启社区
    private int communityEnable = 0;

    //联盟日历
    private int allianceCalendarEnable = 0;


    /**
     * Each key that is present overwrites its field. optBoolean and optInt give false or 0 when
     * the value can't be converted. Invalid JSON is logged, and every field keeps its old value.
     */
    public void mergeFromJson(String paramStr) {
        if (TextUtils.isEmpty(paramStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            if (jsonObject.has(KEY_ANDROID_INIT_DB_OP_ENABLE)) {
                this.isAndroidInitDbOpEnable = jsonObject.optBoolean(KEY_ANDROID_INIT_DB_OP_ENABLE, false);
            }
            if (jsonObject.has(KEY_COMMUNITY_ENABLE)) {
                this.communityEnable = jsonObject.optInt(KEY_COMMUNITY_ENABLE, 0);
            }

            if (jsonObject.has(KEY_ALLIANCE_CALENDAR_ENABLE)) {
                this.allianceCalendarEnable = jsonObject.optInt(KEY_ALLIANCE_CALENDAR_ENABLE, 0);
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "mergeFromJson failed: " + e.getMessage());
            }
        }
    }

    public boolean isAndroidInitDbOpEnable() {
        return isAndroidInitDbOpEnable;
    }

    public boolean isCommunityEnable() {
        // Only exactly 1 counts as enabled, e.g. 0 and 2 both give false.
        return communityEnable == 1;
    }

    public boolean isAllianceCalendarEnable() {
        return allianceCalendarEnable == 1;
    }

}
