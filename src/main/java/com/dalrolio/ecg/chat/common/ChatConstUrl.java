/*
 * Builds the base URLs of the chat HTTP services and the URL templates of the CDN images. Every
 * API URL is getBaseUrl() plus a fixed path prefix, and the upload URLs add a file name to the
 * chat common URL. The CDN and history backup URLs ignore the common config: they pass a fixed
 * string through ServerSetting.url. Nothing is cached, so each call reads the current area type
 * and config again.
 */
package com.dalrolio.ecg.chat.common;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.util.ServerSetting;

/**
 * Base URLs of the chat HTTP services, each ending in "/". The API bases follow the http URL of
 * the common config (url.http), else the area's default host; the CDN ones are templates whose
 * "{...}" part the caller replaces.
 */
public class ChatConstUrl {

    private static final String CDN_URL = "https://cdn.example";
    private static final String HISTORY_BACKUP_URL = "https://chat-history.example/history/";

    private static final String CHAT_COMMON_PREFIX = "chat_v2/";
    private static final String CHAT_ADMIN_PREFIX = "admin/";
    private static final String HISTORY_PREFIX = "history/";
    private static final String TRANSLATE_PREFIX = "translate/";
    private static final String DYNAMIC_PREFIX = "dynamic/";

    /**
     * The configured http URL is taken as it is; the built-in default host goes through the
     * server setting.
     */
    public static String getBaseUrl() {
        // The area type is read from the SDK's static field on every call, so a change to it
        // applies from the next URL built.
        int areaType = ChatSDKManager.mAreaType;
        String defaultUrl = ConstUrl.getDefaultUrl(areaType);
        String url = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getHttpUrl(areaType);
        // A null config value and a value equal to the area default both fall back to the default
        // host; any other configured URL skips ServerSetting.url.
        if (url == null || url.equals(defaultUrl)) {
            url = ServerSetting.url(defaultUrl);
        }
        // Normalises to one trailing slash, so "host" becomes "host/" and "host/" stays as it is;
        // the prefixes below can then be appended without a doubled or missing slash.
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getChatCommonUrl() {
        // For a base of "h/" this gives "h/chat_v2/".
        return getBaseUrl() + CHAT_COMMON_PREFIX;
    }

    public static String getChatAdminUrl() {
        return getBaseUrl() + CHAT_ADMIN_PREFIX;
    }

    public static String getHistoryUrl() {
        return getBaseUrl() + HISTORY_PREFIX;
    }

    public static String getHistoryBackupUrl() {
        // Unlike the API URLs, this does not follow the configured http URL.
        return ServerSetting.url(HISTORY_BACKUP_URL);
    }

    public static String getTranslateUrl() {
        return getBaseUrl() + TRANSLATE_PREFIX;
    }

    public static String getImageUploadUrl() {
        // Gives the base plus "chat_v2/upload_image", with no trailing slash.
        return getChatCommonUrl() + "upload_image";
    }

    public static String getUploadUrl() {
        return getChatCommonUrl() + "upload_file";
    }

    public static String getDynamicUrl() {
        return getBaseUrl() + DYNAMIC_PREFIX;
    }

    public static String getNinePatchImageUrl() {
        // The "{ninePatchImage}" placeholder is left in the returned string for the caller to
        // replace.
        return ServerSetting.url(CDN_URL + "/chat/ninepatch/{ninePatchImage}.png");
    }

    /**
     * The caller appends "<appId>/headicon/<picture>".
     */
    public static String getHeadBaseUrl() {
        return ServerSetting.url(CDN_URL + "/");
    }

    public static String getHeadBaseBackgroundUrl() {
        return ServerSetting.url(CDN_URL + "/chat/headbox/{headboxid}.png");
    }

    public static String getChengWeiIconUrl() {
        return ServerSetting.url(CDN_URL + "/chat/chengwei/{chengweiname}.png");
    }

    public static String getMessageBubbleIconUrl() {
        return ServerSetting.url(CDN_URL + "/chat/bubble/{iconImageName}.png");
    }

    public static String getMessageRightIconUrl() {
        return ServerSetting.url(CDN_URL + "/chat/righticon/{iconImageName}.png");
    }

    public static String getOfficalIconUrl() {
        return ServerSetting.url(CDN_URL + "/chat/official/{officalId}.png");
    }
}
