/*
 * Picks base URLs for the chat, dot, config and backup config services from an int area type that
 * is compared against AreaType values. Each getter checks the mainland area values first. Any
 * other code, including an unknown one, falls back to an overseas host. Service URLs are formed by
 * appending a fixed path prefix to the chosen host.
 */
package com.dalrolio.chat.http;

import com.bean.AreaType;

public class ConstUrl {

    /**
     * No getter in this class selects among these three upload endpoints.
     */
    public static final String UPLOAD_PICTURE_OVERSEA_URL = "https://cdn.example/assets/upload_head_picture_v1";
    public static final String UPLOAD_PICTURE_MAINLAND_CHINA_URL = "https://chat-cn.example/assets/upload_head_picture_v1";
    public static final String UPLOAD_PICTURE_MAINLAND_CHINA_TENCENT_URL = "https://chat-cn2.example/assets/upload_head_picture_v1";

    public static final String DEFAULT_WEB_SOCKET_OVERSEA_URL = "wss://ws.example";
    public static final String DEFAULT_WEB_SOCKET_MAINLAND_CHINA_URL = "wss://chat-cn.example/gateway/ws";
    public static final String DEFAULT_WEB_SOCKET_MAINLAND_CHINA_TENCENT_URL = "wss://gateway-cn2.example/gateway/ws";

    public static final String DEFAULT_HTTP_OVERSEA_URL = "https://chat.example";
    public static final String DEFAULT_HTTP_MAINLAND_CHINA_URL = "https://chat-cn.example";
    public static final String DEFAULT_HTTP_MAINLAND_CHINA_TENCENT_URL = "https://chat-cn2.example";

    private static final String DEFAULT_CONFIG_HTTP_OVERSEA_URL = "https://config.example";
    private static final String DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_TENCENT_URL = "https://config-cn2.example";
    private static final String DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_URL = "https://config-cn.example";

    /**
     * This overseas backup host carries an explicit port 9443, which sits between the host and the
     * appended path prefix.
     */
    private static final String DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_URL = "https://backup-config.example" + ":9443";
    private static final String DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_AWS_URL = "https://backup-config-a.example";
    private static final String DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_GOOGLE_URL = "https://backup-config-b.example";
    private static final String DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_ALI_URL = "https://backup-config-c.example";

    public static final String DEFAULT_HTTP_DOT_OVERSEA_URL = "https://dot.example";


    /**
     * Each prefix begins and ends with a slash, so every URL built from one ends with a slash.
     */
    private static final String CONFIG_PREFIX = "/api/";
    private static final String CHAT_COMMON_PREFIX = "/chat_v2/";
    private static final String DOT_PREFIX = "/public/";


    public static String getDefaultUrl(int areaType) {
        if (areaType == AreaType.MainlandChina.value()) {
            return DEFAULT_HTTP_MAINLAND_CHINA_URL;
        }else if (areaType == AreaType.MainlandChinaTencent.value()) {
            return DEFAULT_HTTP_MAINLAND_CHINA_TENCENT_URL;
        }
        return DEFAULT_HTTP_OVERSEA_URL;
    }

    /**
     * Only MainlandChina gets a regional host here, and it reuses the mainland chat host.
     * MainlandChinaTencent and every other code fall back to the overseas dot host.
     */
    public static String getDotUrl(int areaType) {
        if (areaType == AreaType.MainlandChina.value()) {
            return DEFAULT_HTTP_MAINLAND_CHINA_URL + DOT_PREFIX;
        }
        return DEFAULT_HTTP_DOT_OVERSEA_URL + DOT_PREFIX;
    }

    public static String getConfigUrl(int areaType) {
        if (areaType == AreaType.MainlandChina.value()) {
            return DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_URL + CONFIG_PREFIX;
        } else if (areaType == AreaType.MainlandChinaTencent.value()) {
            return DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_TENCENT_URL + CONFIG_PREFIX;
        }
        return DEFAULT_CONFIG_HTTP_OVERSEA_URL + CONFIG_PREFIX;
    }

    /**
     * Mainland area values give the same result as getConfigUrl. Only the overseas fallback
     * differs: it uses the backup host on port 9443 instead of the primary config host.
     */
    public static String getConfigBackUpUrl(int areaType) {
        if (areaType == AreaType.MainlandChina.value()) {
            return DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_URL + CONFIG_PREFIX;
        } else if (areaType == AreaType.MainlandChinaTencent.value()) {
            return DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_TENCENT_URL + CONFIG_PREFIX;
        }
        return DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_URL + CONFIG_PREFIX;
    }

    /**
     * Mainland area values ignore urlIndex. For any other area, 2, 3 and 4 pick the three
     * alternative overseas backup hosts in their declared order. Any other index, for example 0, 1
     * or 5, gets the port-9443 backup host, the same as the one-argument overload.
     */
    public static String getConfigBackUpUrl(int areaType, int urlIndex) {
        if (areaType == AreaType.MainlandChina.value()) {
            return DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_URL + CONFIG_PREFIX;
        } else if (areaType == AreaType.MainlandChinaTencent.value()) {
            return DEFAULT_CONFIG_HTTP_MAINLAND_CHINA_TENCENT_URL + CONFIG_PREFIX;
        } else if (urlIndex == 2){
            return DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_AWS_URL + CONFIG_PREFIX;
        } else if (urlIndex == 3){
            return DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_GOOGLE_URL + CONFIG_PREFIX;
        } else if (urlIndex == 4){
            return DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_ALI_URL + CONFIG_PREFIX;
        }
        return DEFAULT_BACKUP_CONFIG_HTTP_OVERSEA_URL + CONFIG_PREFIX;
    }

    /**
     * Appends only CHAT_COMMON_PREFIX. A host from getDefaultUrl has no trailing slash, so the
     * result ends in /chat_v2/; a baseUrl that already ends in a slash would produce a doubled
     * slash.
     */
    public static String getDestroyedUserListUrl(String baseUrl) {
        return baseUrl + CHAT_COMMON_PREFIX ;
    }
}
