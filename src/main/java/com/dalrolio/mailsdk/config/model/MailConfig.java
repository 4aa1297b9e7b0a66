/*
 * Holds the mail module's switches, sizes and endpoints as parsed from the "mail" node; the
 * initial values below are a new instance's defaults. Several getters fall back instead of
 * returning the raw field. Non-positive counts become a fixed default, and an empty URL or secret
 * is replaced by a region URL from MailUrl through ServerSetting, or by the common config's
 * secret. The region is asked of MailSDKManager on every call: mainland China first, then the
 * Tencent mainland check, otherwise overseas.
 */
package com.dalrolio.mailsdk.config.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.config.model.url.MailUrl;
import com.dalrolio.util.ServerSetting;

/**
 * 邮件配置，取自公共配置的 "mail" 节点；缺省的地址按区域取 MailUrl
 */
public class MailConfig {
    private boolean biSwitch;
    private boolean androidDestroyUserEnable;
    private boolean mailJsonParseOptEnable;
    private boolean mailInitOptEnable;
    private boolean mailDeleteOptEnable;
    private boolean mailContentOmitEnable;
    private boolean initMailDataStackOverFlowFixEnable;
    private boolean unreadOrUnrewardMailCountEnable;
    private boolean optUnreadOrUnrewardMailCountEnable;
    private boolean requestInitMailListContentEnable;
    private boolean mailTypeOptimize;
    // true 时拉取邮件时间失败不重试
    private boolean mailTimeRetry;
    private boolean configCDNUrlEnable;
    // true 时不从 CDN 取正文
    private boolean cdnContent;
    /**
     * getPullCountPerTimes and getBatchDbSize both return 50 when the parsed value is 0 or
     * negative.
     */
    private int pullCountPerTimes = 50;
    /**
     * getNotifyUpdatePerTime returns 20 when the parsed value is 0 or negative.
     */
    private int notifyUpdatePerTime = 20;
    private int batchDbSize = 50;
    /**
     * Returned as stored, with no fallback, so 0 or negative passes through.
     */
    private int pullFirstCountWhenEmpty = 50;
    /**
     * Both ints are returned as stored and are 0 when unset.
     */
    private int pullAllSwitch;
    private int pullAllFromServerVersion;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; returned as stored, so a parsed 0 stays 0.
     */
    private long pullMillisecondOnReconnect = 24 * 60 * 60 * 1000L;
    private String serverUrl;
    private String serverApiSecret;
    private String mailContentCDNUrl;
    private String dotUrl;
    // 在线邮件更新修复的关闭开关，null 表示修复打开
    private Boolean onlineMailUpdateFixDisable;

    public boolean getBiSwitch() {
        return biSwitch;
    }

    public boolean getAndroidDestroyUserEnable() {
        return androidDestroyUserEnable;
    }

    public boolean isMailJsonParseOptEnable() {
        return mailJsonParseOptEnable;
    }

    public boolean isMailInitOptEnable() {
        return mailInitOptEnable;
    }

    public boolean isMailDeleteOptEnable() {
        return mailDeleteOptEnable;
    }

    public boolean isMailContentOmitEnable() {
        return mailContentOmitEnable;
    }

    public boolean isInitMailDataStackOverFlowFixEnable() {
        return initMailDataStackOverFlowFixEnable;
    }

    public boolean getUnreadOrUnrewardMailCountEnable() {
        return unreadOrUnrewardMailCountEnable;
    }

    public boolean getOptUnreadOrUnrewardMailCountEnable() {
        return optUnreadOrUnrewardMailCountEnable;
    }

    public boolean getRequestInitMailListContentEnable() {
        return requestInitMailListContentEnable;
    }

    public boolean getMailTypeOptimize() {
        return mailTypeOptimize;
    }

    public boolean getMailTimeRetry() {
        return mailTimeRetry;
    }

    public boolean getConfigCDNUrlEnable() {
        return configCDNUrlEnable;
    }

    public boolean getCDNContent() {
        return cdnContent;
    }

    public int getPullCountPerTimes() {
        // For example, a parsed 0 or -5 gives 50, and 30 gives 30.
        return pullCountPerTimes > 0 ? pullCountPerTimes : 50;
    }

    public int getNotifyUpdatePerTime() {
        return notifyUpdatePerTime > 0 ? notifyUpdatePerTime : 20;
    }

    public int getBatchDbSize() {
        return batchDbSize > 0 ? batchDbSize : 50;
    }

    public int getPullFirstCountWhenEmpty() {
        return pullFirstCountWhenEmpty;
    }

    public int getPullAllSwitch() {
        return pullAllSwitch;
    }

    public int getPullAllFromServerVersion() {
        return pullAllFromServerVersion;
    }

    public long getPullMillisecondOnReconnect() {
        return pullMillisecondOnReconnect;
    }

    public String getServerUrl() {
        // TextUtils.isEmpty treats null and "" alike, so either one uses the region default.
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        // Mainland China is checked before the Tencent variant, so it wins if both report true.
        if (MailSDKManager.getInstance().isMainlandChina()) {
            return ServerSetting.url(MailUrl.MAINLAND_CHINA_URL);
        } else if (MailSDKManager.getInstance().isMainlandChinaTencent()) {
            return ServerSetting.url(MailUrl.MAINLAND_CHINA_TENCENT_URL);
        }
        return ServerSetting.url(MailUrl.OVERSEA_URL);
    }

    public String getServerApiSecret() {
        if (!TextUtils.isEmpty(serverApiSecret)) {
            return serverApiSecret;
        }
        // Read from the common config on every call, not cached here.
        return ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getServerApiSecret();
    }

    public String getMailContentCDNUrl() {
        // An empty configured URL falls through to getMailContentUrl's region default.
        return !TextUtils.isEmpty(mailContentCDNUrl) ? mailContentCDNUrl : getMailContentUrl();
    }

    /**
     * Ignores the configured mailContentCDNUrl and always builds the region URL.
     */
    public String getMailContentUrl() {
        if (MailSDKManager.getInstance().isMainlandChina()) {
            return ServerSetting.url(MailUrl.MAIL_CONTENT_CDN_MAINLAND_CHINA_URL);
        } else if (MailSDKManager.getInstance().isMainlandChinaTencent()) {
            return ServerSetting.url(MailUrl.MAIL_CONTENT_CDN_MAINLAND_CHINA_TENCENT_URL);
        }
        return ServerSetting.url(MailUrl.MAIL_CONTENT_CDN_OVERSEA_URL);
    }

    public String getDotUrl() {
        // Same fallback pattern as getServerUrl, using the dot URLs of each region.
        if (!TextUtils.isEmpty(dotUrl)) {
            return dotUrl;
        }
        if (MailSDKManager.getInstance().isMainlandChina()) {
            return ServerSetting.url(MailUrl.MAIL_DOT_MAINLAND_CHINA_URL);
        } else if (MailSDKManager.getInstance().isMainlandChinaTencent()) {
            return ServerSetting.url(MailUrl.MAIL_DOT_MAINLAND_CHINA_TENCENT_URL);
        }
        return ServerSetting.url(MailUrl.MAIL_DOT_OVERSEA_URL);
    }

    public Boolean getOnlineMailUpdateFixDisable() {
        return onlineMailUpdateFixDisable;
    }
}
