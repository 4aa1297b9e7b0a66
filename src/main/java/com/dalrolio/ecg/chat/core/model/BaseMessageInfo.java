/*
 * Gson-mapped data model for one chat message, holding channel, sender, receiver, timing, content
 * and display fields plus JSON extras. Fields marked @Expose take part in serialization, with
 * serverTime read but never written and gameExtra carrying no @Expose. The full constructor and
 * the copy constructor set sixteen core fields, while the remaining extras are set through setters
 * or deserialization. getSenderInfo may bypass the stored sender and read it from UserManager,
 * depending on a runtime switch.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseMessageInfo {

    /**
     * Version held by instances made with the no-arg constructor; the full constructor stores
     * whatever version it is given.
     */
    public static final int DATA_VERSION = 1;

    @Expose
    protected int dataVersion = DATA_VERSION;

    @Expose
    protected String channelId = "";

    /**
     * Public, so callers may write it directly as well as through setChannelType.
     */
    @Expose
    public int channelType;

    /**
     * for message transfer UUID.
     */
    @Expose
    @SerializedName(value = "localUUid")
    protected String localUUID = "";

    /**
     * Mapped to the JSON key serverUUid; unlike the ids around it, it has no default and stays
     * null until set.
     */
    @Expose
    @SerializedName(value = "serverUUid")
    protected String serverUUID;

    @Expose
    protected String senderUserId = "";

    @Expose
    protected String receiverUserId;

    @Expose
    protected int senderServerId;

    @Expose
    protected long sendLocalTime = 0;

    /**
     * Read from JSON but left out when writing, so a serialized message never carries serverTime.
     */
    @Expose(serialize = false, deserialize = true)
    protected long serverTime = 0;

    @Expose
    protected String content = "";

    @Expose
    protected int gameType = 0;

    @Expose
    protected int showType = 0;

    /**
     * The JSON key extra maps to this field, not to gameExtra or sdkExtra.
     */
    @Expose
    @SerializedName(value = "extra")
    protected MessageInfoExtra appExtra;

    protected JSONObject gameExtra;

    /**
     * Leaves channelId, localUUID, senderUserId and content as empty strings, and serverUUID,
     * receiverUserId and the object fields as null.
     */
    public BaseMessageInfo() {

    }

    @Expose
    protected UserInfo senderInfo;

    /**
     * Public and also set through setThemeList; the reference is shared, not copied.
     */
    @Expose
    public ArrayList<String> themeList;

    @Expose
    public MessageInfo replyMessageInfo;

    /**
     * Shallow copy of the sixteen constructor fields: senderInfo, themeList and replyMessageInfo
     * are shared with o, while appExtra, gameExtra, sdkExtra and upvoteCount keep their defaults
     * of null or zero.
     */
    public BaseMessageInfo(BaseMessageInfo o) {
        this(
                o.dataVersion,
                o.channelId,
                o.channelType,
                o.localUUID,
                o.serverUUID,
                o.senderUserId,
                o.receiverUserId,
                o.senderServerId,
                o.sendLocalTime,
                o.serverTime,
                o.content,
                o.gameType,
                o.showType,
                o.senderInfo,
                o.themeList,
                o.replyMessageInfo
        );
    }

    public BaseMessageInfo(
            int dataVersion,
            String channelId,
            int channelType,
            String localUUID,
            String serverUUID,
            String senderUserId,
            String receiverUserId,
            int senderServerId,
            long sendLocalTime,
            long serverTime,
            String content,
            int gameType,
            int showType,
            UserInfo senderInfo,
            ArrayList<String> themeList,
            MessageInfo replyMessageInfo
    ) {
        // Values are stored without null checks, so a null here replaces the empty-string
        // defaults.
        this.dataVersion = dataVersion;
        this.channelId = channelId;
        this.channelType = channelType;
        this.localUUID = localUUID;
        this.serverUUID = serverUUID;
        this.senderUserId = senderUserId;
        this.receiverUserId = receiverUserId;
        this.senderServerId = senderServerId;
        this.sendLocalTime = sendLocalTime;
        this.serverTime = serverTime;
        this.content = content;
        this.gameType = gameType;
        this.showType = showType;
        this.senderInfo = senderInfo;
        this.themeList = themeList;
        this.replyMessageInfo = replyMessageInfo;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getLocalUUID() {
        return localUUID;
    }

    public String getServerUUID() {
        return serverUUID;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public int getSenderServerId() {
        return senderServerId;
    }

    public long getSendLocalTime() {
        return sendLocalTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getContent() {
        return content;
    }

    public int getGameType() {
        return gameType;
    }

    @Expose
    protected int upvoteCount;

    public int getUpvoteCount() {
        return upvoteCount;
    }

    public void setUpvoteCount(int count) {
        // Clamps negatives to zero: -3 stores 0, while 5 stays 5.
        upvoteCount = Math.max(0, count);
    }

    @Expose
    protected JSONObject sdkExtra;

    public JSONObject getSdkExtra() {
        return sdkExtra;
    }

    public MessageInfoExtra getAppExtra() {
        return appExtra;
    }

    public JSONObject getGameExtra() {
        return gameExtra;
    }

    public UserInfo getSenderInfo() {
        // When SwitchManager's isLoadHistoryMsgOptEnable flag is on, the stored senderInfo is
        // ignored and the user is looked up by senderUserId, so setSenderInfo only affects the
        // result while the flag is off.
        if (SwitchManager.get().isLoadHistoryMsgOptEnable()) {
            return UserManager.getInstance().getUser(senderUserId);
        }
        return senderInfo;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setLocalUUID(String localUUID) {
        this.localUUID = localUUID;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public void setSenderServerId(int senderServerId) {
        this.senderServerId = senderServerId;
    }

    public void setSendLocalTime(long sendLocalTime) {
        this.sendLocalTime = sendLocalTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setAppExtra(MessageInfoExtra appExtra) {
        this.appExtra = appExtra;
    }

    public void setGameExtra(JSONObject gameExtra) {
        this.gameExtra = gameExtra;
    }

    public void setServerUUID(String serverUUID) {
        this.serverUUID = serverUUID;
    }

    public void setSenderInfo(UserInfo senderInfo) {
        this.senderInfo = senderInfo;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this message.
     */
    public List<String> getThemeList() {
        return themeList;
    }

    public void setThemeList(ArrayList<String> themeList) {
        this.themeList = themeList;
    }

    public MessageInfo getReplyMessageInfo() {
        return replyMessageInfo;
    }

    public void setReplyMessageInfo(MessageInfo replyMessageInfo) {
        this.replyMessageInfo = replyMessageInfo;
    }

}
