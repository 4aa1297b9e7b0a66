/*
 * MessageInfo is the chat message model that adds locally kept state to the fields inherited from
 * BaseMessageInfo: send status, translation, error details, ban end time, mention and recall
 * flags, and media file data. An instance is built in one of three ways: from explicit values,
 * from a BaseMessageInfo plus status and extras, or from a database row through the Cursor
 * constructor. getContentValues writes the row back using the same column names, so those names
 * must stay in step between the two methods. After a send, updateAfterSendSuccess copies
 * server-assigned values from the response map. isSameMessage and the two comparators are used to
 * find duplicates and to order lists by serverTime.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public final class MessageInfo extends BaseMessageInfo implements Serializable {
    private static final String TAG = "MessageInfo";
    /**
     * Values stored in the mentioned field, which is persisted in the "Mentioned" column.
     */
    public static final int MENTION_ALL = 1;
    public static final int MENTION_ME = 2;
    public static final int SEND_UNSAFE_PICTURE = 1000000;
    /**
     * Sorts by serverTime, oldest first, and places null entries before all non-null ones. For
     * example, messages with serverTime 100 and 200 compare as negative, so 100 comes first.
     */
    public static final Comparator<MessageInfo> ASC_COMPARATOR = new Comparator<MessageInfo>() {
        @Override
        public int compare(MessageInfo o1, MessageInfo o2) {
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                }
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            return Long.valueOf(o1.serverTime).compareTo(o2.serverTime);
        }
    };
    /**
     * Sorts by serverTime, newest first, by comparing t2 against t1. Nulls still sort first here,
     * because the null branches match ASC_COMPARATOR rather than being reversed. For example, 100
     * against 200 gives a positive result, so 200 is placed ahead.
     */
    public static final Comparator<MessageInfo> DES_COMPARATOR = new Comparator<MessageInfo>() {
        @Override
        public int compare(MessageInfo o1, MessageInfo o2) {
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                }
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            Long t1 = o1.serverTime;
            Long t2 = o2.serverTime;
            return t2.compareTo(t1);
        }
    };

    @Expose(deserialize = false, serialize = false)
    private String roomId = "";
    @Expose(deserialize = false, serialize = false)
    private int status = 0;
    @Expose(deserialize = false, serialize = false)
    private String specialShowDetail = "";
    @Expose(deserialize = false, serialize = false)
    private String originalMessage;
    @Expose(deserialize = false, serialize = false)
    private String translatedMessage = "";
    @Expose(deserialize = false, serialize = false)
    private String originalLanguage = "";
    @Expose(deserialize = false, serialize = false)
    private String translatedLanguage = "";
    @Expose(deserialize = false, serialize = false)
    private String atUids = "";
    /**
     * Copied from the server's "banEndUnixTime" result key after a send, and persisted in the
     * "bannedTimeStemp" column.
     */
    @Expose(deserialize = false, serialize = false)
    private long bannedTimeStemp = 0L;
    @Expose(deserialize = false, serialize = false)
    public int mentioned;
    @Expose(deserialize = false, serialize = false)
    public int sendErrorCode = 0;
    @Expose(deserialize = false, serialize = false)
    public String errorDescription = "";
    @Expose(deserialize = false, serialize = false)
    public int errorMessageType = 1;
    @Expose(deserialize = false, serialize = false)
    public long updatedTime = 0L;
    /**
     * Set to 1 when recalled; isRecalled treats only the value 1 as true. It is written alone by
     * getRecalledContentValues.
     */
    public int recalled;

    //picture info
    private String localFilePath = "";
    private String fileMd5 = "";
    private String mediaUrl = "";
    private int duration;
    /**
     * Stored as an int (1 or 0) so it maps straight to the "isClicked" column. The boolean
     * accessors convert to and from it.
     */
    private int isClicked = 0;

    /**
     * The upload listener and upload progress are in-memory only and are never written to the
     * database.
     */
    private FileTransferListener uploadListener;
    private long currentPicUploadProgress;

    public MessageInfo() {
    }

    /**
     * The base constructor fills the shared fields. This constructor then sets the send status,
     * the mention flag and both extras.
     */
    public MessageInfo(int version,
                       String channelId,
                       int channelType,
                       String localUUID,
                       String serverUUID,
                       String senderUserId,
                       String receiverUserId,
                       int senderServerId,
                       long sendTimestamp,
                       long serverTime,
                       String content,
                       int gameType,
                       int showType,
                       int messageSendStatus,
                       int mentioned,
                       MessageInfoExtra appExtra,
                       JSONObject gameExtra,
                       UserInfo senderInfo,
                       ArrayList<String> themeList,
                       MessageInfo replyMessageInfo) {
        super(version, channelId, channelType, localUUID, serverUUID, senderUserId, receiverUserId, senderServerId, sendTimestamp, serverTime, content, gameType, showType, senderInfo, themeList, replyMessageInfo);
        this.status = messageSendStatus;
        this.mentioned = mentioned;
        this.appExtra = appExtra;
        this.gameExtra = gameExtra;
    }

    /**
     * Copies the shared fields from an existing BaseMessageInfo, then applies the locally tracked
     * status, mention flag and extras, as the full constructor does.
     */
    public MessageInfo(BaseMessageInfo baseMessageInfo, int messageSendStatus, int mentioned, MessageInfoExtra appExtra, JSONObject gameExtra) {
        super(baseMessageInfo);
        this.status = messageSendStatus;
        this.mentioned = mentioned;
        this.appExtra = appExtra;
        this.gameExtra = gameExtra;
    }

    /**
     * Rebuilds a message from a row written by getContentValues, using the same column names,
     * including the spellings "recieverUserId" and "serverUUid". All reads share one try block. If
     * a column is missing, getColumnIndex returns -1 and the read throws, so every later field
     * keeps its default. The error is logged only when debug logging is on.
     */
    public MessageInfo(Cursor cursor) {
        try {
            // dataVersion comes from the stored row, while getContentValues always writes the
            // current DATA_VERSION constant.
            this.dataVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
            this.localUUID = cursor.getString(cursor.getColumnIndex("localMessageUuid"));
            this.roomId = cursor.getString(cursor.getColumnIndex("roomId"));
            this.channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
            this.serverTime = cursor.getLong(cursor.getColumnIndex("CreateTime"));
            this.sendLocalTime = cursor.getLong(cursor.getColumnIndex("sendLocalTime"));
            this.senderUserId = cursor.getString(cursor.getColumnIndex("sendUserId"));
            this.channelType = cursor.getInt(cursor.getColumnIndex("ChannelType"));
            this.content = cursor.getString(cursor.getColumnIndex("msg"));
            this.translatedMessage = cursor.getString(cursor.getColumnIndex("Translation"));
            this.originalLanguage = cursor.getString(cursor.getColumnIndex("OriginalLanguage"));
            this.translatedLanguage = cursor.getString(cursor.getColumnIndex("TranslatedLanguage"));
            // Passing the stored int through MessageStatus.fromInt means an unknown stored value
            // is mapped before it is assigned.
            this.status = MessageStatus.fromInt(cursor.getInt(cursor.getColumnIndex("Status")));
            this.receiverUserId = cursor.getString(cursor.getColumnIndex("recieverUserId"));
            this.showType = cursor.getInt(cursor.getColumnIndex("showType"));
            this.gameType = cursor.getInt(cursor.getColumnIndex("gameType"));
            this.atUids = cursor.getString(cursor.getColumnIndex("AtUids"));
            this.sendErrorCode = cursor.getInt(cursor.getColumnIndex("sendErrorCode"));
            this.errorDescription = cursor.getString(cursor.getColumnIndex("errorDescription"));
            this.specialShowDetail = cursor.getString(cursor.getColumnIndex("specialShowDetail"));
            this.appExtra = JSONHelper.fromJson(cursor.getString(cursor.getColumnIndex("appExtra")), MessageInfoExtra.class);

            // sdkExtra and gameExtra each have their own try block. Malformed JSON in one leaves
            // only that field unset and does not stop the rest of the row from loading.
            String sdkExtra = cursor.getString(cursor.getColumnIndex("sdkExtra"));
            if (!TextUtils.isEmpty(sdkExtra)) {
                try {
                    this.sdkExtra = new JSONObject(sdkExtra);
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "SdkExtra to json err:" + e);
                    }
                }
            }

            String gameExtra = cursor.getString(cursor.getColumnIndex("gameExtra"));
            if (!TextUtils.isEmpty(gameExtra)) {
                try {
                    this.gameExtra = new JSONObject(gameExtra);
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "GameExtra to json err:" + e);
                    }
                }
            }
            this.bannedTimeStemp = cursor.getLong(cursor.getColumnIndex("bannedTimeStemp"));
            this.serverUUID = cursor.getString(cursor.getColumnIndex("serverUUid"));
            this.errorMessageType = cursor.getInt(cursor.getColumnIndex("errorMessageType"));

            this.mentioned = cursor.getInt(cursor.getColumnIndex("Mentioned"));

            this.localFilePath = cursor.getString(cursor.getColumnIndex("localFilePath"));
            this.fileMd5 = cursor.getString(cursor.getColumnIndex("fileMd5"));
            this.mediaUrl = cursor.getString(cursor.getColumnIndex("mediaUrl"));
            this.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            this.isClicked = cursor.getInt(cursor.getColumnIndex("isClicked"));
            this.recalled = cursor.getInt(cursor.getColumnIndex("Recalled"));
            this.updatedTime = cursor.getLong(cursor.getColumnIndex("updatedTime"));

            // The reply columns are read only while the reply switch is on, which matches
            // getContentValues writing them under the same switch. With the switch off, themeList
            // and replyMessageInfo keep whatever the no-arg state gives them.
            if (SwitchManager.get().isReplyMessageEnable()) {
                String themeListJson = cursor.getString(cursor.getColumnIndex("themeList4"));
                if (!TextUtils.isEmpty(themeListJson)) {
                    this.themeList = JSONHelper.fromJson(themeListJson, new TypeToken<ArrayList<String>>() {
                    }.getType());
                }
                String replyMessageInfoJson = cursor.getString(cursor.getColumnIndex("replyMessageInfo4"));
                if (!TextUtils.isEmpty(replyMessageInfoJson)) {
                    // The quoted message is parsed as a full MessageInfo from JSON. Fields marked
                    // above as not deserialized are not filled from it when @Expose is honoured.
                    this.replyMessageInfo = JSONHelper.fromJson(replyMessageInfoJson, MessageInfo.class);
                }
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ECKMessageInfo-e:" + e);
            }
        }
    }

    /**
     * Builds the values for a full insert or update of this message's row; its column names must
     * match the ones the Cursor constructor reads. Null JSON extras are stored as empty strings,
     * which the Cursor constructor then skips.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("dataVersion", DATA_VERSION);//$ save local db dataVersion
        contentValues.put("localMessageUuid", this.localUUID);
        contentValues.put("sendUserId", this.senderUserId);
        contentValues.put("recieverUserId", this.receiverUserId);
        contentValues.put("CreateTime", this.serverTime);
        contentValues.put("sendLocalTime", this.sendLocalTime);
        contentValues.put("roomId", this.roomId);
        contentValues.put("ChannelType", this.channelType);
        contentValues.put("msg", this.content);
        contentValues.put("Translation", this.translatedMessage);
        contentValues.put("OriginalLanguage", this.originalLanguage);
        contentValues.put("TranslatedLanguage", this.translatedLanguage);
        contentValues.put("Status", this.status);
        contentValues.put("ChannelId", this.channelId);
        contentValues.put("showType", this.showType);
        contentValues.put("AtUids", this.atUids);
        contentValues.put("gameType", this.gameType);
        contentValues.put("sdkExtra", this.sdkExtra == null ? "" : this.sdkExtra.toString());
        contentValues.put("sendErrorCode", this.sendErrorCode);
        contentValues.put("errorDescription", this.errorDescription);
        contentValues.put("specialShowDetail", this.specialShowDetail);
        // This changes the in-memory appExtra as well. After the call this object no longer
        // carries its like info, not just the stored copy.
        if (appExtra != null && appExtra.getLikeInfo() != null) {
            // like info is not stored locally
            appExtra.setLikeInfo(null);
        }
        contentValues.put("appExtra", JSONHelper.toJson(appExtra));
        contentValues.put("gameExtra", gameExtra == null ? "" : gameExtra.toString());
        contentValues.put("bannedTimeStemp", bannedTimeStemp);
        contentValues.put("serverUUid", serverUUID);
        contentValues.put("errorMessageType", errorMessageType);
        contentValues.put("Mentioned", mentioned);
        contentValues.put("Recalled", recalled);
        contentValues.put("localFilePath", localFilePath);
        contentValues.put("fileMd5", fileMd5);
        contentValues.put("mediaUrl", mediaUrl);
        contentValues.put("duration", duration);
        contentValues.put("isClicked", isClicked);
        contentValues.put("updatedTime", updatedTime);
        // Under SQLite update semantics, leaving these keys out while the switch is off leaves any
        // existing reply columns unchanged.
        if (SwitchManager.get().isReplyMessageEnable()) {
            contentValues.put("themeList4", JSONHelper.toJson(themeList));
            // The quoted message is serialised in the @Expose-only form, so local-only fields of
            // the reply are left out.
            contentValues.put("replyMessageInfo4", JSONHelper.toJsonRequireExpose(replyMessageInfo));
        }
        return contentValues;
    }

    /**
     * Holds only the "Recalled" column, so an update with these values changes the recall flag and
     * leaves every other column untouched.
     */
    public ContentValues getRecalledContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Recalled", recalled);
        return contentValues;
    }

    /**
     * Assigns a random UUID only when none is set. Repeat calls keep the first id, so the local
     * identity that isSameMessage relies on stays stable.
     */
    public void addLocalMessageUuid() {
        if (TextUtils.isEmpty(this.localUUID)) {
            this.localUUID = UUID.randomUUID().toString();
        }
    }

    /**
     * After send message successfully, update { serverTime, serverUUID, messageStatus, error info, bannedTimeStemp...}
     * from the "result" map of the server response.
     */
    public void updateAfterSendSuccess(Map<String, Object> responseResult) {
        // Returns silently if the map is null, has no "cmd", or has no "result" map. In those
        // cases no field changes. A "result" value that is not a Map would throw a
        // ClassCastException at the cast.
        if (responseResult == null) {
            return;
        }
        String cmd = ECKSafe.stringForMapKey(responseResult, "cmd");
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        Map<String, Object> result = (Map<String, Object>) responseResult.get("result");
        if (result == null) {
            return;
        }

        // The server time key depends on the command. "chat.user" responses carry "time", while
        // every other command carries "serverTime".
        if (cmd.equals("chat.user")) {
            serverTime = ECKSafe.longForMapKey(result, "time");
        } else {
            serverTime = ECKSafe.longForMapKey(result, "serverTime");
        }
        serverUUID = ECKSafe.stringForMapKey(result, "serverUUid");

        // Only in the two mainland China modes, and only while the switch is on, is the local
        // content replaced by the content the server returns.
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            if (SwitchManager.get().isVertifySendMsgOpDisable()) {
                content = ECKSafe.stringForMapKey(result, "content");//$ update local send messageInfo content from server response content.
            }
        }

        // A send counts as successful unless a non-empty errorMessage arrives. For example,
        // {errorCode: 5, errorMessage: ""} stores sendErrorCode 5 but keeps status SEND_SUCCESS.
        // Error fields whose keys are absent keep their previous values.
        status = MessageStatus.SEND_SUCCESS;//$ sendSuccess-> default messageStatus
        if (result.containsKey("errorCode")) {
            sendErrorCode = ECKSafe.intForMapKey(result, "errorCode");
        }
        if (result.containsKey("errorMessage")) {
            errorDescription = ECKSafe.stringForMapKey(result, "errorMessage");
            if (!TextUtils.isEmpty(errorDescription)) {
                status = MessageStatus.SEND_FAIL;
            }
        }
        if (result.containsKey("errorMessageType")) {
            errorMessageType = ECKSafe.intForMapKey(result, "errorMessageType");
        }
        if (result.containsKey("banEndUnixTime")) {
            bannedTimeStemp = ECKSafe.longForMapKey(result, "banEndUnixTime");
        }
    }

    /**
     * If "serverUUid" is the same for received message, it is the same message;
     * otherwise, if "localMessageuuid" is the same, it is the same message.
     */
    public boolean isSameMessage(MessageInfo messageInfo) {
        if (null == messageInfo) {
            return false;
        }
        // The receive check looks at the argument's sender, not at this message's sender. For a
        // received message with a non-empty serverUUID on this instance, only the server ids are
        // compared. Otherwise the local ids are compared, and an empty local id never matches. For
        // example, two of our own sends with localUUID "a" match, even if their serverUUID values
        // differ.
        if (isReceiveMessage(messageInfo) && !TextUtils.isEmpty(this.serverUUID)) {
            return this.serverUUID.equals(messageInfo.serverUUID);
        } else {
            if (TextUtils.isEmpty(this.localUUID)) {
                return false;
            }
            return this.localUUID.equals(messageInfo.localUUID);
        }
    }

    /**
     * A missing sender counts as received. Otherwise the message is received when its sender is
     * not the current user.
     */
    private boolean isReceiveMessage(MessageInfo messageInfo) {
        String sendUser = messageInfo.getSenderUserId();
        if (TextUtils.isEmpty(sendUser)) {
            return true;
        }
        return !sendUser.equals(UserManager.getInstance().getCurrentUserId());
    }

    /**
     * Falls back to content when no separate original text is set. This covers every message
     * loaded from the database, because originalMessage is never persisted.
     */
    public String getOriginalMessage() {
        if (TextUtils.isEmpty(originalMessage)) {
            return content;
        }
        return originalMessage;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }

    /**
     * Set MessageInfo translate param.
     *
     * @return If the message info translate params really changed.
     */
    public boolean setTranslate(String originalLanguage, String translatedLanguage, String translatedMessage) {
        try {
            if (SwitchManager.get().isAutoTranslateEnable()) {
                boolean changed = false;
                if (!TextUtils.isEmpty(originalLanguage)) {
                    if (!TranslateHelper.isSameLang(originalLanguage, this.originalLanguage)) {
                        this.originalLanguage = originalLanguage;
                        changed = true;
                    }
                }
                if (!TextUtils.isEmpty(translatedLanguage) && !translatedLanguage.equals(this.translatedLanguage)) {
                    this.translatedLanguage = translatedLanguage;
                    changed = true;
                }
                if (!TextUtils.isEmpty(translatedMessage) && !translatedMessage.equals(this.translatedMessage)) {
                    this.translatedMessage = translatedMessage;
                    changed = true;
                }
                return changed;
            } else {
                return false;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "setTranslate err:", e);
            return false;
        }
    }

    public boolean isSystemMessage() {
        return MessageShowType.isSystemMessage(showType);
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public ChannelType getChannelType() {
        return ChannelType.fromInt(channelType);
    }

    /**
     * Returns the stored showType after mapping it through MessageShowType.fromInt, not the raw
     * field value.
     */
    public int getShowType() {
        return MessageShowType.fromInt(showType);
    }

    public String getSpecialShowDetail() {
        return specialShowDetail;
    }

    @Override
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRecalled() {
        return recalled;
    }

    public void setRecalled(int recalled) {
        this.recalled = recalled;
    }

    @Override
    public void setAppExtra(MessageInfoExtra appExtra) {
        this.appExtra = appExtra;
    }

    public long getBannedTime() {
        return bannedTimeStemp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageInfo that = (MessageInfo) o;
        return dataVersion == that.dataVersion &&
                sendLocalTime == that.sendLocalTime &&
                gameType == that.gameType &&
                sendErrorCode == that.sendErrorCode &&
                errorMessageType == that.errorMessageType &&
                bannedTimeStemp == that.bannedTimeStemp &&
                StringUtils.equals(roomId, that.roomId) &&
                StringUtils.equals(channelId, that.channelId) &&
                channelType == that.channelType &&
                StringUtils.equals(localUUID, that.localUUID) &&
                StringUtils.equals(serverUUID, that.serverUUID) &&
                StringUtils.equals(senderUserId, that.senderUserId) &&
                StringUtils.equals(receiverUserId, that.receiverUserId) &&
                showType == that.showType &&
                status == that.status &&
                StringUtils.equals(content, that.content) &&
                Objects.equals(sdkExtra, that.sdkExtra) &&
                StringUtils.equals(errorDescription, that.errorDescription) &&
                StringUtils.equals(specialShowDetail, that.specialShowDetail) &&
                Objects.equals(appExtra, that.appExtra) &&
                Objects.equals(gameExtra, that.gameExtra) &&
                StringUtils.equals(translatedMessage, that.translatedMessage) &&
                StringUtils.equals(originalLanguage, that.originalLanguage) &&
                StringUtils.equals(translatedLanguage, that.translatedLanguage) &&
                StringUtils.equals(atUids, that.atUids) &&
                mentioned == that.mentioned &&
                recalled == that.recalled &&
                StringUtils.equals(localFilePath, that.localFilePath) &&
                StringUtils.equals(fileMd5, that.fileMd5) &&
                StringUtils.equals(mediaUrl, that.mediaUrl) &&
                duration == that.duration &&
                isClicked == that.isClicked
                && updatedTime == that.updatedTime;//$ not consider themeList
    }

    public void setPictureUploadListener(FileTransferListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public FileTransferListener getUploadListener() {
        return uploadListener;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "roomId='" + roomId + '\'' +
                ", status=" + status +
                ", specialShowDetail='" + specialShowDetail + '\'' +
                ", originalMessage='" + originalMessage + '\'' +
                ", translatedMessage='" + translatedMessage + '\'' +
                ", originalLanguage='" + originalLanguage + '\'' +
                ", translatedLanguage='" + translatedLanguage + '\'' +
                ", atUids='" + atUids + '\'' +
                ", bannedTimeStemp=" + bannedTimeStemp +
                ", mentioned=" + mentioned +
                ", sendErrorCode=" + sendErrorCode +
                ", errorDescription='" + errorDescription + '\'' +
                ", errorMessageType=" + errorMessageType +
                ", updatedTime=" + updatedTime +
                ", recalled=" + recalled +
                ", localFilePath='" + localFilePath + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", duration=" + duration +
                ", isClicked=" + isClicked +
                ", uploadListener=" + uploadListener +
                ", currentPicUploadProgress=" + currentPicUploadProgress +
                ", dataVersion=" + dataVersion +
                ", channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                ", localUUID='" + localUUID + '\'' +
                ", serverUUID='" + serverUUID + '\'' +
                ", senderUserId='" + senderUserId + '\'' +
                ", receiverUserId='" + receiverUserId + '\'' +
                ", senderServerId=" + senderServerId +
                ", sendLocalTime=" + sendLocalTime +
                ", serverTime=" + serverTime +
                ", content='" + content + '\'' +
                ", gameType=" + gameType +
                ", showType=" + showType +
                ", appExtra=" + appExtra +
                ", sdkExtra=" + sdkExtra +
                ", gameExtra=" + gameExtra +
                ", senderInfo=" + senderInfo +
                ", themeList=" + themeList +
                '}';
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAtUids() {
        return atUids;
    }

    public void setAtUids(String atUids) {
        this.atUids = atUids;
    }

    public void setSpecialShowDetail(String specialShowDetail) {
        this.specialShowDetail = specialShowDetail;
    }

    public void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public String getTranslatedLanguage() {
        return translatedLanguage;
    }

    public void setTranslatedLanguage(String translatedLanguage) {
        this.translatedLanguage = translatedLanguage;
    }

    public long getCurrentPicUploadProgress() {
        return currentPicUploadProgress;
    }

    public void setCurrentPicUploadProgress(long currentPicUploadProgress) {
        this.currentPicUploadProgress = currentPicUploadProgress;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isClicked() {
        // Treats only the stored value 1 as clicked; setClicked writes only 1 or 0.
        return isClicked == 1;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked ? 1 : 0;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public boolean isRecalled() {
        // Goes through getRecalled, so it reflects the same int that getRecalledContentValues
        // persists.
        return getRecalled() == 1;
    }
}
