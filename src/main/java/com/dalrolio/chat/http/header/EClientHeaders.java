/*
 * Constants shared by the header classes: ten header names used as map keys by
 * EClientHeaderCollector, plus accepted values for the OS and client-type headers. Holds no state
 * and cannot be instantiated.
 */
package com.dalrolio.chat.http.header;

public final class EClientHeaders {
    public static final String DEVICE_ID = "E-Device-Id";
    public static final String DEVICE_OS = "E-Device-Os";
    public static final String CLIENT_ID = "E-Client-Id";
    public static final String CLIENT_VERSION = "E-Client-Version";
    public static final String CLIENT_TYPE = "E-Client-Type";
    public static final String SERVER_ID = "E-Server-Id";
    public static final String ACCOUNT_ID = "E-Account-Id";
    public static final String ROLE_ID = "E-Role-Id";
    public static final String SEASON_ID = "E-Season-Id";
    public static final String ACCOUNT_LEVEL = "E-Account-Level";

    /**
     * Of these OS values, only OS_ANDROID is returned by EClientHeaderStore.getDeviceOs.
     */
    public static final String OS_ANDROID = "android";
    public static final String OS_IOS = "ios";
    public static final String OS_WEB = "web";
    public static final String OS_UNITY = "unity";
    public static final String OS_MINIPROGRAM = "miniprogram";
    public static final String OS_MINIGAME = "minigame";
    public static final String OS_OTHER = "other";

    /**
     * EClientHeaderStore treats TYPE_EMAIL as the mail module; every other type takes the chat
     * path for client id and version.
     */
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_MALL = "mall";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_OTHER = "other";

    private EClientHeaders() {
    }
}
