/*
 * Loads the "chat" section of the shared app config into a ConfigInfo, a switch map and a
 * UIConfig, then applies parts of it to the rest of the chat module. getConfig lazily parses the
 * locally cached config on first use. initConfig re-parses each config object emitted by the
 * shared config subject on an IO thread and then runs initDebug. Both paths go through the
 * synchronized setConfigResult, which merges switches and replaces the config and UI config
 * objects. initDebug reads back through getConfig, so it has to run after setConfigResult has
 * stored the new config.
 */
package com.dalrolio.ecg.chat.core.config;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ConfigInfo;
import com.dalrolio.ecg.chat.core.config.model.ConfigWrapper;
import com.dalrolio.ecg.chat.core.config.model.UIConfig;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.image.ImageLoader;
import com.dalrolio.ecg.chatui.utils.SPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager {
    private static final String TAG = "ConfigManager";
    /**
     * Switch flags merged from every parsed config. Keys are added or overwritten but never
     * removed, so a switch dropped from a later config keeps its last value. It is a
     * ConcurrentHashMap because initConfig writes it on an IO thread while readers may be on other
     * threads.
     */
    @NonNull
    private final Map<String, Boolean> mSwitch = new ConcurrentHashMap<>();
    private static final String MODULE_NAME = "chat";
    private ConfigInfo mConfig;
    private UIConfig mUIConfig;

    /**
     * Returns the live map, not a copy, so callers see later merges and any write they make
     * changes the shared state.
     */
    @NonNull
    public Map<String, Boolean> getSwitch() {
        return mSwitch;
    }

    /**
     * Without a prior setConfigResult, the first call parses the local cache. If that cache has no
     * "chat" key, a plain ConfigInfo is stored, and all its getters fall back to defaults. The
     * method is synchronized with setConfigResult so a lazy load and a network update cannot
     * interleave.
     */
    @NonNull
    public synchronized ConfigInfo getConfig() {
        if (mConfig == null) {
            JsonObject configJson = ChatCommonManager.getInstance().getConfigManager().getLocalConfig();
            if (configJson != null && configJson.has(MODULE_NAME)) {
                JsonElement json = configJson.get(MODULE_NAME);
                // The result of fromJson is passed straight to setConfigResult, which treats a
                // null Entry as an empty one.
                Entry entry = JSONHelper.fromJson(json, Entry.class);
                setConfigResult(entry);
            } else {
                mConfig = new ConfigInfo();
            }
        }
        return mConfig;
    }

    /**
     * setConfigResult stores null here when the config has no "uiConfig", and a default UIConfig
     * is then created on the next call.
     */
    @NonNull
    public UIConfig getUIConfig() {
        if (mUIConfig == null) {
            mUIConfig = new UIConfig();
        }
        return mUIConfig;
    }

    /**
     * Nothing runs until the returned Observable is subscribed. Each object the subject emits is
     * parsed again and yields true. An exception thrown while parsing or applying reaches the
     * subscriber as an error instead.
     */
    public Observable<Boolean> initConfig() {
        return ChatCommonManager.getInstance().getConfigManager().getSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull JsonObject object) throws Exception {
                        if (object != null && object.has(MODULE_NAME)) {
                            JsonElement jsonElement = object.get(MODULE_NAME);
                            Entry entry = JSONHelper.fromJson(jsonElement, Entry.class);
                            setConfigResult(entry);
                        } else {
                            // A config without a "chat" section resets mConfig to an all-default
                            // wrapper and mUIConfig to null. Switches already merged stay in
                            // place.
                            setConfigResult(new Entry());
                        }
                        // Must follow setConfigResult so that the getConfig calls inside see the
                        // config just stored rather than triggering a local-cache load.
                        initDebug();
                        return true;
                    }
                });
    }

    /**
     * mConfig always becomes a ConfigWrapper, even when "globalConfig" is absent. In that case
     * every field is null and the getters return their fallbacks.
     */
    private synchronized void setConfigResult(Entry entry) {
        if (entry == null) {
            entry = new Entry();
        }
        if (entry.mSwitch != null) {
            mSwitch.putAll(entry.mSwitch);
        }
        mConfig = new ConfigWrapper(entry.mConfig);
        mUIConfig = entry.mUIConfig;
    }

    private void initDebug() {
        boolean enable = SwitchManager.get().isEnable("debug_online_data");
        HttpManager.getInstance().setDebugMode(enable);
        // The switch value overwrites "auto_translate" on every config load unless the
        // "auto_translate_user_setting" flag is true, so a user choice takes precedence over the
        // server switch.
        if (!SPUtil.getBoolean("auto_translate_user_setting")) {
            SPUtil.setBoolean("auto_translate", SwitchManager.get().isAutoTranslateSwitch());
        }

        int debugDBVersion = getConfig().getDebugDBVersion();
        ChatApiManager.getInstance().getFileTransfer().checkUploadDB(debugDBVersion);

        //图片缓存相关，每次拉取配置的时候检查一次是否有效
        int imageCacheVersion = getConfig().getImageCacheVersion();
        ImageLoader.getInstance().checkCacheValid(imageCacheVersion);

        // Applies the server-side top and no-disturb lists to locally stored conversations after
        // the rest of the config has been handled.
        parsUserSetting(ConfigManager.this.getConfig());
        ChatApiManager.getInstance().getDot().initBI(ChatCommonManager.getInstance().getContext());
    }

    /**
     * Only ever turns top or no-disturb on, and only for conversations that already exist locally.
     * Entries with no matching conversation are ignored, and nothing here clears a flag.
     */
    private void parsUserSetting(@NonNull ConfigInfo config) {
        Map<String, ConfigInfo.SettingInfo> topMap = config.getTopChannel();
        Map<String, ConfigInfo.SettingInfo> noDisturbMap = config.getNoDisturb();

        if (topMap != null && topMap.size() > 0) {
            for (ConfigInfo.SettingInfo info : topMap.values()) {
                int type = info.getChannelType();
                String channelId = info.getChannelId();
                long time = info.getTime();

                // Skips entries with the DEFAULT channel type, an empty id or a zero time. For
                // example, an entry with a valid id but time 0 leaves its conversation unchanged.
                if (type == ChannelType.DEFAULT.value() || TextUtils.isEmpty(channelId) || time == 0) {

                } else {
                    IConversation conversation = ConversationHelper.queryConversation(
                            channelId, ChannelType.fromInt(type));
                    if (conversation != null) {
                        conversation.setTop(true, time, false);
                    }
                }
            }
        }

        if (noDisturbMap != null && noDisturbMap.size() > 0) {
            for (ConfigInfo.SettingInfo info : noDisturbMap.values()) {
                int type = info.getChannelType();
                String channelId = info.getChannelId();

                // Unlike the top list, no time check applies here, so only channel type and id
                // decide whether an entry is used.
                if (type == ChannelType.DEFAULT.value() || TextUtils.isEmpty(channelId)) {

                } else {
                    IConversation conversation = ConversationHelper.queryConversation(
                            channelId, ChannelType.fromInt(type));
                    if (conversation != null) {
                        conversation.setNoDisturb(true, false);
                    }
                }
            }
        }
    }

    /**
     * Shape of the "chat" JSON object. Gson fills the fields by their serialized names, and any
     * key that is missing leaves its field null.
     */
    static class Entry {
        @SerializedName("switch")
        Map<String, Boolean> mSwitch;

        @SerializedName("globalConfig")
        ConfigInfo mConfig;

        @SerializedName("uiConfig")
        UIConfig mUIConfig;
    }
}
