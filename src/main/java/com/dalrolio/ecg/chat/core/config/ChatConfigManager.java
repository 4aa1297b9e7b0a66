/*
 * Holds the chat module's parsed remote configuration: a global config, a UI config and a merged
 * map of boolean switches. Data comes from one of two sources. The first getConfig call reads the
 * locally cached config JSON. The shared config subject supplies each JSON it emits once
 * initConfig's Observable is subscribed. Both paths take the "chat" object and pass it to
 * setConfigResult, which replaces the config objects and merges the switches. initDebug then
 * applies config-driven settings and, behind switches, pinned and do-not-disturb states through
 * parsUserSetting.
 */
package com.dalrolio.ecg.chat.core.config;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.config.model.ChatConfigWrapper;
import com.dalrolio.ecg.chat.core.config.model.ChatUIConfig;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.image.ImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifImageView;

import skin.support.content.res.SkinCompatResources;

public class ChatConfigManager {

    private static final String CHAT_MODULE_NAME = "chat";
    private static final String TAG = "ChatConfigManager";
    private ChatConfig mConfig;
    /**
     * setConfigResult can set this to null when the JSON has no uiConfig, and getUIConfig then
     * builds a default.
     */
    private ChatUIConfig mUIConfig;
    /**
     * Switch values are only added or overwritten, never removed, so a key from an earlier config
     * survives a later config that omits it.
     */
    private final Map<String, Boolean> mSwitch = new ConcurrentHashMap<>();

    public Map<String, Boolean> getSwitch() {
        return mSwitch;
    }

    /**
     * Synchronized so that only the first caller parses the cached JSON; setConfigResult locks the
     * same monitor, which Java allows re-entrantly. With no cached JSON or no "chat" key, a
     * default ChatConfig is used and setConfigResult is skipped, so switches and the UI config are
     * left untouched.
     */
    public synchronized ChatConfig getConfig() {
        if (mConfig == null) {
            JsonObject configJson = ChatCommonManager.getInstance().getConfigManager().getLocalConfig();
            if (configJson != null && configJson.has(CHAT_MODULE_NAME)) {
                Entry entry = JSONHelper.fromJson(configJson.get(CHAT_MODULE_NAME), Entry.class);
                setConfigResult(entry);
            } else {
                mConfig = new ChatConfig();
            }
        }

        return mConfig;
    }

    public ChatUIConfig getUIConfig() {
        if (mUIConfig == null) {
            mUIConfig = new ChatUIConfig();
        }

        return mUIConfig;
    }

    /**
     * Nothing runs until subscribed; after that, every emission of the config subject is parsed on
     * an IO thread and mapped to true, so the stream can emit more than once. A JSON without a
     * "chat" object resets the config through an empty Entry rather than keeping the old values.
     */
    public Observable<Boolean> initConfig() {
        return ChatCommonManager.getInstance().getConfigManager().getSubject()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(new Function<JsonObject, Boolean>() {
                @Override
                public Boolean apply(JsonObject jsonObject) throws Exception {
                    if (jsonObject != null && jsonObject.has(CHAT_MODULE_NAME)) {
                        Entry entry = JSONHelper.fromJson(jsonObject.get(CHAT_MODULE_NAME), Entry.class);
                        setConfigResult(entry);
                    } else {
                        setConfigResult(new Entry());
                    }
                    // Checked after setConfigResult has merged the new switches; initDebug runs
                    // from here only while this switch is off.
                    if (!SwitchManager.get().isConversationInitOrderBugFixEnable()) {
                        initDebug();
                    }
                    if (SwitchManager.get().isBiEnable()) {
                        ChatApiManager.getInstance().getDot().initBI(ChatCommonManager.getInstance().getContext());
                    }
                    return true;
                }
            });
    }

    /**
     * A null entry is treated as an empty one, which yields a wrapper around a null ChatConfig and
     * a null UI config.
     */
    private synchronized void setConfigResult(Entry entry) {
        if (entry == null) {
            entry = new Entry();
        }
        if(mSwitch != null && entry.mSwitch != null) {
            mSwitch.putAll(entry.mSwitch);
        }

        mConfig = new ChatConfigWrapper(entry.mConfig);
        mUIConfig = entry.mUIConfig;
        // Both library flags are re-applied on every load, so they follow SwitchManager's answers
        // at that moment.
        GifImageView.setReleaseReplacedGifEnabled(SwitchManager.get().isGifDrawableRecycleOptEnable());
        SkinCompatResources.setNullSkinGuardEnabled(SwitchManager.get().isSkinNullResGuardEnable());
    }

    public void initDebug() {
        boolean debug = SwitchManager.get().isEnable("debug_online_data");
        HttpManager.getInstance().setDebugMode(debug);
        // The switch only seeds auto_translate while auto_translate_user_setting reads false;
        // after that, the stored value is left alone.
        if (!SPUtil.getBoolean("auto_translate_user_setting")) {
            SPUtil.setBoolean("auto_translate", SwitchManager.get().isAutoTranslateSwitch());
        }

        int debugDBVersion = getConfig().getDebugDBVersion();
        ChatApiManager.getInstance().getFileTransfer().checkUploadDB(debugDBVersion);
        int imageCacheVersion = getConfig().getImageCacheVersion();
        ImageLoader.getInstance().checkCacheValid(imageCacheVersion);
        // Pins and no-disturb flags are parsed here only when the split user-setting switch is off
        // and the parse switch is on. The opt variant reparses on every subject emission, while
        // the other parses the current config once.
        if (!SwitchManager.get().isSplitUserSettingApiEnable()) {
            if (SwitchManager.get().isAndroidInitDebugParseUserConfigEnable()) {
                if (SwitchManager.get().isAndroidInitDebugParseUserConfigOptEnable()) {
                    ChatCommonManager.getInstance().getConfigManager().getSubject()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject jsonObject) throws Exception {
                                if (jsonObject != null && jsonObject.has(CHAT_MODULE_NAME)) {
                                    Entry entry = JSONHelper.fromJson(jsonObject.get(CHAT_MODULE_NAME), Entry.class);
                                    if (entry != null && entry.mConfig != null) {
                                        // Uses the global config parsed from this emission, not
                                        // mConfig, and does not call setConfigResult.
                                        parsUserSetting(entry.mConfig);
                                    }
                                } else if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "parseUserSetting ignored for reason:mConfig is null");
                                }
                            }
                        });
                } else {
                    parsUserSetting(getConfig());
                }
            }
        }
    }

    /**
     * Only turns flags on. Entries whose channel has no local conversation are skipped, and
     * nothing is cleared for channels missing from the maps.
     */
    public void parsUserSetting(ChatConfig config) {
        Map<String, ChatConfig.SettingInfo> topChannelMap = config.getTopChannel();
        Map<String, ChatConfig.SettingInfo> noDisturbMap = config.getNoDisturb();
        if (topChannelMap != null && topChannelMap.size() > 0) {
            Collection<ChatConfig.SettingInfo> top = topChannelMap.values();
            for (ChatConfig.SettingInfo info : top) {
                int type = info.getChannelType();
                String channelId = info.getChannelId();
                long topTime = info.getTime();
                // An entry is skipped when its type is DEFAULT, its id is empty or its pin time is
                // 0; for example, type DEFAULT with id "a" and time 5 is ignored.
                if (type == ChannelType.DEFAULT.value() || TextUtils.isEmpty(channelId) || topTime == 0) {
                    continue;
                }
                IConversation conversation = ConversationHelper.queryConversation(channelId, ChannelType.fromInt(type));
                if (conversation != null) {
                    conversation.setTop(true, topTime, false);
                }
            }
        }

        if (noDisturbMap != null && noDisturbMap.size() > 0) {
            Collection<ChatConfig.SettingInfo> noDisturb = noDisturbMap.values();
            for (ChatConfig.SettingInfo info : noDisturb) {
                int type = info.getChannelType();
                String channelId = info.getChannelId();
                // No time is needed here, so any non-DEFAULT entry with a channel id is applied.
                if (type == ChannelType.DEFAULT.value() || TextUtils.isEmpty(channelId)) {
                    continue;
                }
                IConversation conversation = ConversationHelper.queryConversation(channelId, ChannelType.fromInt(type));
                if (conversation != null) {
                    conversation.setNoDisturb(true, false);
                }
            }
        }
    }

    /**
     * Gson target for the "chat" object, e.g.
     * {"uiConfig":{…},"globalConfig":{…},"switch":{"debug_online_data":true}}; absent keys leave
     * their fields null.
     */
    static class Entry {
        @SerializedName("uiConfig") ChatUIConfig mUIConfig;
        @SerializedName("globalConfig") ChatConfig mConfig;
        @SerializedName("switch") Map<String, Boolean> mSwitch;
    }
}
