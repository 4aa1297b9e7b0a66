/*
 * Persists per-player chat state in Android SharedPreferences and reads it back. Each player gets
 * two preference files, named by getStoreName and getChannelVisibilityConfigName, and a null or
 * empty player id is mapped to the unknownUser name. The common file holds the raw config and
 * user-setting JSON strings, channel ids keyed by channel type, and three boolean flags. The
 * visibility file holds the channel and game-type visibility maps, each written as a JSON array.
 * When the context or its application context is null, the getters return null, an empty string,
 * false or an empty map.
 */
package com.dalrolio.chat.common.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalConfig {
    private static final String TAG = "LocalConfig";
    /**
     * Format for the visibility file name, where %s is the player id, so player 42 gets
     * 42.channel.visibility.config.
     */
    private static final String CHANNEL_VISIBILITY_CONFIG = "%s.channel.visibility.config";
    private static final String CHANNEL_VISIBILITY_SP_KEY = "channel_visibility_sp_key";
    private static final String GAME_TYPE_VISIBILITY_SP_KEY = "game_type_visibility_sp_key";
    private static final String COMMON_CONFIG_CACHE = "%s.common.config";
    private static final String CONFIG_INFO = "config_info";
    private static final String USER_SETTING = "user_setting";
    private static final String IS_IN_MOREPANEL = "is_in_more_panel";
    private static final String IS_CONFIG_FAIL = "is_config_Fail";
    private static final String IS_HISTORY_FAIL = "is_history_Fail";

    /**
     * Used in place of a null or empty player id, so all such callers share one pair of files.
     */
    private static final String UNKNOWN = "unknownUser";


    /*获取本地保存的聊天配置参数*/
    public static JsonObject getLocalConfig(Context context, String playerId) {
        if (context == null || context.getApplicationContext() == null) {
            return null;
        }
        // A missing key yields null. Null and empty both skip parsing and return null; otherwise
        // JSONHelper parses the string into a Gson JsonObject.
        String configJson = context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).getString(CONFIG_INFO, null);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getLocalConfig userId: " + playerId + ", configJson: " + configJson);
        }
        if (!TextUtils.isEmpty(configJson)) {
            return JSONHelper.fromJson(configJson, JsonObject.class);
        }
        return null;

    }

    /*获取本地保存的userSettings参数*/
    public static JsonObject getLocalUserSetting(Context context, String playerId) {
        if (context == null || context.getApplicationContext() == null) {
            return null;
        }
        String settingJson = context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).getString(USER_SETTING, null);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getLocalUserSetting userId: " + playerId + ", getLocalUserSetting: " + settingJson);
        }
        if (!TextUtils.isEmpty(settingJson)) {
            return JSONHelper.fromJson(settingJson, JsonObject.class);
        }
        return null;
    }

    /**
     * Stores the settings string as is, without checking that it is JSON. An empty or null string
     * leaves the previous value in place rather than clearing it. The context must be non-null and
     * have an application context.
     */
    public static void restoreUserSetting(Context context, String playerId, String settingJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "restoreConfig userId: " + playerId + ", configJson: " + settingJson);
        }
        if (!TextUtils.isEmpty(settingJson)) {
            context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).edit().putString(USER_SETTING, settingJson).apply();
        }
    }

    /*将聊天配置参数保存在本地*/
    public static void restoreConfig(Context context, String playerId, String configJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "restoreConfig userId: " + playerId + ", configJson: " + configJson);
        }
        if (!TextUtils.isEmpty(configJson)) {
            // apply() writes to disk in the background, but the in-memory value is visible to the
            // next getLocalConfig at once.
            context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).edit().putString(CONFIG_INFO, configJson).apply();
        }
    }

    public static void restoreChannelIdByChannelType(Context context, String playerId, String channelType, String channelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "restoreChannelIdByChannelType userId: " + playerId + ", channelType: " + channelType + ", channelId: " + channelId);
        }
        // channelType is used directly as the key in the common file, so it shares the key space
        // with config_info, user_setting and the three flag keys.
        context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).edit().putString(channelType, channelId).apply();
    }

    public static String getChannelIdByChannelType(Context context, String playerId, String channelType) {
        if (context == null || context.getApplicationContext() == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getChannelIdByChannelType userId: " + playerId + ", channelType: " + channelType + ", channelId: " + sharedPreferences.getString(channelType, ""));
        }
        // An unknown channel type returns an empty string, the same as a null context.
        return sharedPreferences.getString(channelType, "");
    }

    public static void restoreIsInMorePanel(Context context, String playerId, boolean isInMorePanel) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "restoreIsInMorePanel userId: " + playerId + ", isInMorePanel: " + isInMorePanel);
        }
        context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).edit().putBoolean(IS_IN_MOREPANEL, isInMorePanel).apply();
    }

    public static boolean getIsInMorePanel(Context context, String playerId) {
        if (context == null || context.getApplicationContext() == null) {
            return false;
        }
        // Defaults to false when the flag was never stored; the config-fail and history-fail
        // getters below follow the same pattern with their own keys.
        boolean isInMorePanel = context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).getBoolean(IS_IN_MOREPANEL, false);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isInMorePanel userId: " + playerId + ", isInMorePanel: " + isInMorePanel);
        }
        return isInMorePanel;
    }

    public static void restoreIsConfigFail(Context context, String playerId, boolean isConfigFail) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "restoreIsConfigFail userId: " + playerId + ", isConfigFail: " + isConfigFail);
        }
        context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).edit().putBoolean(IS_CONFIG_FAIL, isConfigFail).apply();
    }

    public static boolean getIsConfigFail(Context context, String playerId) {
        if (context == null || context.getApplicationContext() == null) {
            return false;
        }
        boolean isConfigFail = context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).getBoolean(IS_CONFIG_FAIL, false);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isConfigFail userId: " + playerId + ", isConfigFail: " + isConfigFail);
        }
        return isConfigFail;
    }

    public static void restoreIsHistoryFail(Context context, String playerId, boolean isHistoryFail) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "restoreIsHistoryFail userId: " + playerId + ", isHistoryFail: " + isHistoryFail);
        }
        context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).edit().putBoolean(IS_HISTORY_FAIL, isHistoryFail).apply();
    }

    public static boolean getIsHistoryFail(Context context, String playerId) {
        if (context == null || context.getApplicationContext() == null) {
            return false;
        }
        boolean isHistoryFail = context.getApplicationContext().getSharedPreferences(getStoreName(playerId), Context.MODE_PRIVATE).getBoolean(IS_HISTORY_FAIL, false);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isHistoryFail userId: " + playerId + ", isHistoryFail: " + isHistoryFail);
        }
        return isHistoryFail;
    }


    /**
     * Read-modify-write of the channel visibility map: it loads the current map, sets or replaces
     * one entry, and rewrites the whole array under the channel key.
     */
    public static void updateChanelConfigByUser(Context context, String playerId, String channelType, String selected) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateChanelConfigByUser userId: " + playerId + ", channelType: " + channelType + " selected:" + selected);
        }
        Map<String, String> configMap = getChannelVisibilityConfig(context, playerId);
        configMap.put(channelType, selected);
        String newConfig = jsonArrayForMap(configMap);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateChanelConfigByUser userId: " + playerId + "new Config:" + newConfig);
        }

        context.getApplicationContext().getSharedPreferences(getChannelVisibilityConfigName(playerId), Context.MODE_PRIVATE).edit().putString(CHANNEL_VISIBILITY_SP_KEY, newConfig).apply();
    }

    /**
     * Same read-modify-write as updateChanelConfigByUser, but on the game-type map; both maps live
     * in the visibility file under separate keys.
     */
    public static void updateGameTypeConfigByUser(Context context, String playerId, String gameType, String selected) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateGameTypeConfigByUser userId: " + playerId + ", channelType: " + gameType + " selected:" + selected);
        }
        Map<String, String> configMap = getGameTypeVisibilityConfig(context, playerId);
        configMap.put(gameType, selected);
        String newConfig = jsonArrayForMap(configMap);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateChanelConfigByUser userId: " + playerId + "new Config:" + newConfig);
        }

        context.getApplicationContext().getSharedPreferences(getChannelVisibilityConfigName(playerId), Context.MODE_PRIVATE).edit().putString(GAME_TYPE_VISIBILITY_SP_KEY, newConfig).apply();
    }

    /**
     * Turns the map into an array of one-key objects in HashMap iteration order, so {world=1,
     * guild=0} becomes something like [{"world":"1"},{"guild":"0"}]. This is the format the two
     * visibility getters parse back.
     */
    private static String jsonArrayForMap(Map<String, String> pParams) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, String> pair : pParams.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                // A null value makes JSONObject.put remove the key, leaving {}, so that entry is
                // gone on the next read. A null key throws, and the method then returns "[]".
                jsonObject.put(pair.getKey(), pair.getValue());
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "jsonObjectForMap" + e.getMessage());
            }
        }
        // Reached only after an exception; the caller then writes this, replacing the stored map
        // with an empty one.
        return "[]";
    }


    /***
     * 获取频道显隐配置
     **/
    public static Map<String, String> getChannelVisibilityConfig(Context context, String playerId) {
        Map<String, String> map = new HashMap<>();
        if (context == null || context.getApplicationContext() == null) {
            return map;
        }
        String config = context.getApplicationContext().getSharedPreferences(getChannelVisibilityConfigName(playerId), Context.MODE_PRIVATE).getString(CHANNEL_VISIBILITY_SP_KEY, "");
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "ChannelVisibilityConfig userId: " + playerId + ", config: " + config);
        }
        try {
            // An empty stored string makes this constructor throw, and the empty catch then
            // returns an empty map, so a player with no saved visibility gets an empty map.
            JSONArray jsonArray = new JSONArray(config);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws for an element that is not an object. The loop then stops,
                // but entries already added stay in the returned map.
                JSONObject object = jsonArray.getJSONObject(i);
                if (object != null) {
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Values are turned into strings, so a stored "1" and a stored number 1
                        // both come back as "1". A later duplicate key overwrites an earlier one.
                        map.put(key, String.valueOf(object.opt(key)));
                    }
                }
            }
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Parses the same way as getChannelVisibilityConfig, reading the game-type key of the same
     * visibility file.
     */
    public static Map<String, String> getGameTypeVisibilityConfig(Context context, String playerId) {
        Map<String, String> map = new HashMap<>();
        if (context == null || context.getApplicationContext() == null) {
            return map;
        }
        String config = context.getApplicationContext().getSharedPreferences(getChannelVisibilityConfigName(playerId), Context.MODE_PRIVATE).getString(GAME_TYPE_VISIBILITY_SP_KEY, "");
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "GameTypeVisibilityConfig userId: " + playerId + ", config: " + config);
        }
        try {
            JSONArray jsonArray = new JSONArray(config);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object != null) {
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        map.put(key, String.valueOf(object.opt(key)));
                    }
                }
            }
        } catch (Exception e) {
        }
        return map;
    }

    private static String getChannelVisibilityConfigName(String playerId) {
        if (TextUtils.isEmpty(playerId)) {
            playerId = UNKNOWN;
        }
        return String.format(CHANNEL_VISIBILITY_CONFIG, playerId);
    }


    /**
     * Name of the common file: player 42 maps to 42.common.config, and a null or empty id maps to
     * unknownUser.common.config.
     */
    private static String getStoreName(String playerId) {
        if (TextUtils.isEmpty(playerId)) {
            playerId = UNKNOWN;
        }
        return String.format(COMMON_CONFIG_CACHE, playerId);
    }

}
