/*
 * Names the columns of the message table and builds projection lists for it. getColumns chooses
 * its list from the reply-message switch, read at call time, and getColumnsWithDbVersion chooses
 * by the database version it is given. All the lists share one leading order and differ only in
 * the columns appended at the end, so index-based reads of the shared columns line up across them.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

import com.dalrolio.ecg.chat.core.config.SwitchManager;

public final class MessageColumns extends BaseChatColumns {

    public static final String LOCAL_MESSAGE_UUID = "localMessageUuid";
    public static final String SEND_USER_ID = "sendUserId";
    public static final String SEND_LOCAL_TIME = "sendLocalTime";
    public static final String TRANSLATION = "Translation";
    public static final String ORIGINAL_LANGUAGE = "OriginalLanguage";
    public static final String TRANSLATED_LANGUAGE = "TranslatedLanguage";
    public static final String STATUS = "Status";
    public static final String CONTENT = "content";
    public static final String SHOW_TYPE = "showType";
    public static final String AT_UIDS = "AtUids";
    public static final String MENTIONED = "Mentioned";
    public static final String CREATE_TIME = "CreateTime";
    public static final String RECALLED = "Recalled";
    public static final String RECEIVER_USER_ID = "recieverUserId";
    public static final String ERROR_DESCRIPTION = "errorDescription";
    public static final String SEND_ERROR_CODE = "sendErrorCode";
    public static final String SERVER_UUID = "serverUUid";
    public static final String MSG = "msg";
    public static final String SPECIAL_SHOW_DETAIL = "specialShowDetail";
    public static final String BANNED_TIME_STEMP = "bannedTimeStemp";
    public static final String ERROR_MESSAGE_TYPE = "errorMessageType";
    public static final String APP_EXTRA = "appExtra";
    public static final String GAME_EXTRA = "gameExtra";
    public static final String LOCAL_FILE_PATH = "localFilePath";
    public static final String FILE_MD5 = "fileMd5";
    public static final String MEDIA_URL = "mediaUrl";
    public static final String MEDIA_DURATION = "duration";
    /**
     * Appears only in the getColumns list while the reply switch is on; neither
     * getColumnsWithDbVersion list includes it.
     */
    public static final String OLD_TABLE_NAME_MD5 = "oldTableNameMd5";
    public static final String IS_CLICKED = "isClicked";
    public static final String UPDATE_TIME = "updatedTime";
    /**
     * THEME_LIST and REPLY_MESSAGE_INFO are appended only to the reply-enabled getColumns list and
     * to the version 40 list.
     */
    public static final String THEME_LIST = "themeList4";
    public static final String SDK_EXTRA = "sdkExtra";
    public static final String GAME_TYPE = "gameType";
    public static final String REPLY_MESSAGE_INFO = "replyMessageInfo4";

    /**
     * Reads the switch on every call, so two calls can return different column sets if the switch
     * changes between them. Each call returns a new array that the caller may modify.
     */
    public static String[] getColumns() {
        if (SwitchManager.get().isReplyMessageEnable()) {
            return new String[]{"dataVersion", LOCAL_MESSAGE_UUID, SEND_USER_ID, RECEIVER_USER_ID, "ChannelType", CREATE_TIME, SEND_LOCAL_TIME, "roomId", MSG,
                    TRANSLATION, ORIGINAL_LANGUAGE, TRANSLATED_LANGUAGE, STATUS, "ChannelId", SHOW_TYPE, AT_UIDS, GAME_TYPE, SDK_EXTRA,
                    SEND_ERROR_CODE, ERROR_DESCRIPTION, SPECIAL_SHOW_DETAIL, APP_EXTRA, GAME_EXTRA, SERVER_UUID, BANNED_TIME_STEMP,
                    ERROR_MESSAGE_TYPE, MENTIONED, RECALLED, MENTIONED, LOCAL_FILE_PATH, FILE_MD5, MEDIA_URL,
                    MEDIA_DURATION, IS_CLICKED, MessageColumns.UPDATE_TIME, THEME_LIST, REPLY_MESSAGE_INFO, OLD_TABLE_NAME_MD5
            };
        } else {
            return new String[]{"dataVersion", LOCAL_MESSAGE_UUID, SEND_USER_ID, RECEIVER_USER_ID, "ChannelType", CREATE_TIME, SEND_LOCAL_TIME, "roomId", MSG,
                    TRANSLATION, ORIGINAL_LANGUAGE, TRANSLATED_LANGUAGE, STATUS, "ChannelId", SHOW_TYPE, AT_UIDS, GAME_TYPE, SDK_EXTRA,
                    SEND_ERROR_CODE, ERROR_DESCRIPTION, SPECIAL_SHOW_DETAIL, APP_EXTRA, GAME_EXTRA, SERVER_UUID, BANNED_TIME_STEMP,
                    ERROR_MESSAGE_TYPE, MENTIONED, RECALLED, MENTIONED, LOCAL_FILE_PATH, FILE_MD5, MEDIA_URL,
                    MEDIA_DURATION, IS_CLICKED, MessageColumns.UPDATE_TIME
            };
        }
    }

    /**
     * Only version 40 exactly gets the two extra columns. Both 39 and 41 fall to the else branch
     * and get the base list, so a higher version does not inherit the version 40 columns here.
     */
    public static String[] getColumnsWithDbVersion(int dbVersion) {
        if (dbVersion == 40) {
            return new String[]{"dataVersion", LOCAL_MESSAGE_UUID, SEND_USER_ID, RECEIVER_USER_ID, "ChannelType", CREATE_TIME, SEND_LOCAL_TIME, "roomId", MSG,
                    TRANSLATION, ORIGINAL_LANGUAGE, TRANSLATED_LANGUAGE, STATUS, "ChannelId", SHOW_TYPE, AT_UIDS, GAME_TYPE, SDK_EXTRA,
                    SEND_ERROR_CODE, ERROR_DESCRIPTION, SPECIAL_SHOW_DETAIL, APP_EXTRA, GAME_EXTRA, SERVER_UUID, BANNED_TIME_STEMP,
                    ERROR_MESSAGE_TYPE, MENTIONED, RECALLED, MENTIONED, LOCAL_FILE_PATH, FILE_MD5, MEDIA_URL,
                    MEDIA_DURATION, IS_CLICKED, MessageColumns.UPDATE_TIME, THEME_LIST, REPLY_MESSAGE_INFO
            };
        } else {
            // Matches the base list in the disabled branch of getColumns entry for entry.
            return new String[]{"dataVersion", LOCAL_MESSAGE_UUID, SEND_USER_ID, RECEIVER_USER_ID, "ChannelType", CREATE_TIME, SEND_LOCAL_TIME, "roomId", MSG,
                    TRANSLATION, ORIGINAL_LANGUAGE, TRANSLATED_LANGUAGE, STATUS, "ChannelId", SHOW_TYPE, AT_UIDS, GAME_TYPE, SDK_EXTRA,
                    SEND_ERROR_CODE, ERROR_DESCRIPTION, SPECIAL_SHOW_DETAIL, APP_EXTRA, GAME_EXTRA, SERVER_UUID, BANNED_TIME_STEMP,
                    ERROR_MESSAGE_TYPE, MENTIONED, RECALLED, MENTIONED, LOCAL_FILE_PATH, FILE_MD5, MEDIA_URL,
                    MEDIA_DURATION, IS_CLICKED, MessageColumns.UPDATE_TIME
            };
        }
    }
}
