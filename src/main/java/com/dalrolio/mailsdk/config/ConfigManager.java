/*
 * Holds the mail module's server config, parsed from the "mail" node of the shared common config,
 * plus game config and extra info supplied through setters. initConfig returns an Observable that
 * parses each common config the subject emits, on the io scheduler. checkConfig is the fallback:
 * it parses the locally cached common config if no parse has succeeded yet. setConfig replaces the
 * current config only when the node exists and parses to non-null, so getConfig never returns
 * null.
 */
package com.dalrolio.mailsdk.config;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.config.model.MailConfig;
import com.dalrolio.mailsdk.model.MailGameConfig;
import com.dalrolio.mailsdk.model.MailGameExtraInfo;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 邮件配置：服务端配置读自公共配置的 "mail" 节点，游戏配置由 initMailSDK 传入
 */
public class ConfigManager {
    private static final String TAG = "MailConfigManager";
    private static final String MODULE_NAME = "mail";

    /**
     * Volatile because initConfig writes it on the io scheduler while other threads read it.
     */
    private volatile MailConfig mConfig = new MailConfig();
    /**
     * Set true only after a successful parse and never reset.
     */
    private volatile boolean mLoaded;
    private MailGameConfig mGameConfig = new MailGameConfig();
    private MailGameExtraInfo mGameExtraInfo = new MailGameExtraInfo();

    public MailConfig getConfig() {
        return mConfig;
    }

    public MailGameConfig getGameConfig() {
        return mGameConfig;
    }

    public void setGameConfig(MailGameConfig gameConfig) {
        mGameConfig = gameConfig;
    }

    public MailGameExtraInfo getGameExtraInfo() {
        return mGameExtraInfo;
    }

    public void setGameExtraInfo(MailGameExtraInfo gameExtraInfo) {
        mGameExtraInfo = gameExtraInfo;
    }

    /**
     * 公共配置就绪后解析 "mail" 节点，每次下发映射为 true
     */
    public Observable<Boolean> initConfig() {
        // Nothing runs until the returned Observable is subscribed; every emission maps to true,
        // even when the node was missing and the config stayed unchanged.
        return ChatCommonManager.getInstance().getConfigManager().getSubject()
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, Boolean>() {
                    @Override
                    public Boolean apply(JsonObject object) throws Exception {
                        setConfig(object);
                        return true;
                    }
                });
    }

    /**
     * 等待超时后仍无配置时，使用本地缓存的公共配置
     */
    public void checkConfig() {
        // Skipped after a successful parse, so the cached config never overwrites a server one.
        if (!mLoaded) {
            setConfig(ChatCommonManager.getInstance().getConfigManager().getLocalConfig());
        }
        // The guard avoids building the log string when debug logging is off.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "checkConfig serverUrl:" + mConfig.getServerUrl());
        }
    }

    private void setConfig(JsonObject object) {
        if (object != null && object.has(MODULE_NAME)) {
            MailConfig config = JSONHelper.fromJson(object.get(MODULE_NAME), MailConfig.class);
            if (config != null) {
                mConfig = config;
                mLoaded = true;
            }
        }
    }
}
