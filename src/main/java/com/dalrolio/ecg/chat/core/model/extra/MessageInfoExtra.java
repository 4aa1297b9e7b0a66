/*
 * Gathers the optional extras of a chat message into one Gson-mapped object. It holds nested info
 * objects for content, title, images, expiry, SDK linkage, commands, likes and display identity,
 * plus flat media, server and status fields. contentInfo, titleInfo, imageInfo, endTimeInfo,
 * chatSDKInfo and recall have getters only, so this class offers no way to change them after
 * parsing. equals and hashCode cover the same eighteen fields, and toString guards its
 * concatenation with a try.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MessageInfoExtra implements Serializable {
    private static final String TAG = "MessageInfoExtra";
    @Expose
    private ContentInfo contentInfo;
    @Expose
    private TitleInfo titleInfo;
    @Expose
    private ImageInfo imageInfo;

    /**
     * 消息过期时间
     */
    @Expose
    private EndTimeInfo endTimeInfo;

    /**
     * 聊天SDK关联信息
     */
    @Expose
    private ChatSDKInfo chatSDKInfo;

    /**
     * Null unless the JSON has an atUsers array or a constructor or setter supplies a list, which
     * is stored as given.
     */
    @Expose
    private List<MessageAtUserInfo> atUsers;

    /**
     * 消息撤回
     */
    @Expose
    @SerializedName("isRecalled")
    private int recall;

    /**
     * 时长
     */
    @Expose
    private int duration;

    /**
     * 文件的md5码
     */
    @Expose
    private String fileMd5;

    /**
     * 文件的Url
     */
    @Expose
    private String mediaUrl;

    /**
     * 照片的文件信息
     */
    @Expose
    private PhotoInfo photoInfo;

    /**
     * 发送消息服务器端的时间
     */
    @Expose
    private String sendServerTime;

    /**
     * 发送消息的服务器ID
     */
    @Expose
    private int fromServerId = -1;

    /**
     * 透传字段
     */
    @Expose
    private String sdkParams;

    /**
     * 红包ID
     */
    @Expose
    private String redEnvelopeId;

    /**
     * 游戏赛事ID
     */
    @Expose
    private String gameEventId;

    /**
     * 发送状态
     */
    @Expose
    private int status;

    /**
     * CMD数据
     */
    @Expose
    private CmdInfo cmdInfo;


    /**
     * 消息点赞信息
     */
    @Expose
    private MessageLikeInfo likeInfo;

    /**
     * 指定显示的用户昵称头像
     */
    @Expose
    private ShowUserInfo showUserInfo;

    /**
     * Gson uses this constructor, so fromServerId stays -1 and the other ints stay 0 when their
     * keys are missing.
     */
    public MessageInfoExtra() {
    }

    public MessageInfoExtra(List<MessageAtUserInfo> atUsers) {
        // Stores the caller's list itself, so later changes to that list show through getAtUsers
        // and alter equals and hashCode.
        this.atUsers = atUsers;
    }

    public CmdInfo getCmdInfo() {
        return cmdInfo;
    }

    public void setCmdInfo(CmdInfo cmdInfo) {
        this.cmdInfo = cmdInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRedEnvelopeId() {
        return redEnvelopeId;
    }

    public void setRedEnvelopeId(String redEnvelopeId) {
        this.redEnvelopeId = redEnvelopeId;
    }

    public String getGameEventId() {
        return gameEventId;
    }

    public void setGameEventId(String gameEventId) {
        this.gameEventId = gameEventId;
    }

    public String getSdkParams() {
        return sdkParams;
    }

    public void setSdkParams(String sdkParams) {
        this.sdkParams = sdkParams;
    }

    public String getSendServerTime() {
        return sendServerTime;
    }

    /**
     * The value is kept and compared as text, so two strings that spell the same number
     * differently are unequal under equals.
     */
    public void setSendServerTime(String sendServerTime) {
        this.sendServerTime = sendServerTime;
    }

    public ChatSDKInfo getChatSDKInfo() {
        return chatSDKInfo;
    }

    public EndTimeInfo getEndTimeInfo() {
        return endTimeInfo;
    }

    public TitleInfo getTitleInfo() {
        return titleInfo;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public List<MessageAtUserInfo> getAtUsers() {
        return atUsers;
    }

    public void setAtUsers(List<MessageAtUserInfo> atUsers) {
        // Replaces the reference without touching any other field; passing null makes getAtUsers
        // return null.
        this.atUsers = atUsers;
    }

    public int getRecall() {
        // Returns the int read from the JSON key isRecalled, with no mapping to a boolean; a
        // missing key gives 0.
        return recall;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public void setPhotoInfo(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }

    public int getFromServerId() {
        // A missing key or a default-built object reports -1, unlike the 0 default of status and
        // duration.
        return fromServerId;
    }

    public void setFromServerId(int fromServerId) {
        this.fromServerId = fromServerId;
    }

    public ShowUserInfo getShowUserInfo() {
        return showUserInfo;
    }

    public void setShowUserInfo(ShowUserInfo showUserInfo) {
        this.showUserInfo = showUserInfo;
    }

    public MessageLikeInfo getLikeInfo() {
        return likeInfo;
    }

    public void setLikeInfo(MessageLikeInfo likeInfo) {
        // likeInfo is part of equals and hashCode, so replacing it changes the hash; do it before
        // the extra goes into a hash-based collection.
        this.likeInfo = likeInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageInfoExtra)) return false;
        MessageInfoExtra extra = (MessageInfoExtra) o;
        // sdkParams and cmdInfo are left out here and in hashCode, so two extras that differ only
        // in them compare equal.
        return new EqualsBuilder()
            .append(recall, extra.recall)
            .append(contentInfo, extra.contentInfo)
            .append(titleInfo, extra.titleInfo)
            .append(imageInfo, extra.imageInfo)
            .append(endTimeInfo, extra.endTimeInfo)
            .append(chatSDKInfo, extra.chatSDKInfo)
            .append(atUsers, extra.atUsers)
            .append(duration, extra.duration)
            .append(fileMd5, extra.fileMd5)
            .append(mediaUrl, extra.mediaUrl)
            .append(photoInfo, extra.photoInfo)
            .append(sendServerTime, extra.sendServerTime)
            .append(fromServerId, extra.fromServerId)
            .append(redEnvelopeId, extra.redEnvelopeId)
            .append(gameEventId, extra.gameEventId)
            .append(status, extra.status)
            .append(showUserInfo, extra.showUserInfo)
            .append(likeInfo,extra.likeInfo)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same fields as equals in another order; order changes only the value
        // produced, and both objects being compared use the same order.
        return new HashCodeBuilder(17, 37)
            .append(contentInfo)
            .append(titleInfo)
            .append(imageInfo)
            .append(endTimeInfo)
            .append(chatSDKInfo)
            .append(atUsers)
            .append(recall)
            .append(duration)
            .append(fileMd5)
            .append(mediaUrl)
            .append(photoInfo)
            .append(sendServerTime)
            .append(fromServerId)
            .append(redEnvelopeId)
            .append(gameEventId)
            .append(status)
            .append(showUserInfo)
            .append(likeInfo)
            .toHashCode();
    }

    @Override
    public String toString() {
        try {
            // Prints cmdInfo and sdkParams but not showUserInfo or likeInfo; nested objects print
            // through their own toString, and an exception from any of them falls back to Object's
            // form.
            return "MessageInfoExtra{" +
                    "contentInfo=" + contentInfo +
                    ", titleInfo=" + titleInfo +
                    ", imageInfo=" + imageInfo +
                    ", endTimeInfo=" + endTimeInfo +
                    ", chatSDKInfo=" + chatSDKInfo +
                    ", atUsers=" + atUsers +
                    ", recall=" + recall +
                    ", duration=" + duration +
                    ", fileMd5='" + fileMd5 + '\'' +
                    ", mediaUrl='" + mediaUrl + '\'' +
                    ", photoInfo=" + photoInfo +
                    ", sendServerTime='" + sendServerTime + '\'' +
                    ", fromServerId=" + fromServerId +
                    ", sdkParams='" + sdkParams + '\'' +
                    ", redEnvelopeId='" + redEnvelopeId + '\'' +
                    ", gameEventId='" + gameEventId + '\'' +
                    ", status=" + status +
                    ", cmdInfo=" + cmdInfo +
                    '}';
        } catch (Exception e) {
            return super.toString();
        }
    }
}
