/*
 * Carries the per-user extras that UserInfo's full constructor parses from its extra JSON string
 * through JSONHelper.fromJson. These cover profile values, alliance tag styling, per-channel pin
 * permissions, season ids, official title and cosmetic ids, and the nested CommunityPermission.
 * @SerializedName maps JSON keys such as "titleIcon" and "announcementPermission" onto fields with
 * other names. Several accessors turn int codes into booleans by comparing them with 1 or a
 * threshold. equals and hashCode use one subset of the fields, and toString prints a wider one.
 */
package com.dalrolio.chat.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Objects;

public class UserExtraInfo {
    @Expose
    private String combatPower;

    @Expose
    private int gender;

    @Expose
    private int commander;

    /**
     * Starts as an empty string, so a payload without tagLocalizationId leaves it "" rather than
     * null, unless the JSON holds an explicit null.
     */
    @Expose
    @SerializedName("tagLocalizationId")
    private String allianceTag = "";

    @Expose
    @SerializedName("tagBackgroundColor")
    private String allianceTagBgColor;

    /**
     * Keyed by chat channel; isTopMsgEnable treats only a stored value of 1 as permission to pin
     * in that channel.
     */
    @Expose
    @SerializedName("topEnable")
    private HashMap<String, Integer> topEnable;

    private int allianceTagPosition = 0;

    private boolean showAllianceTag = false;
    //是否需要特殊颜色
    private boolean needCommanderColor = false;

    /**
     * Defaults to purple. A stored value may lack the leading '#', which
     * getBattleCommanderNameColor adds on read.
     */
    private String battleCommanderNameColor = "#7536BB";//默认紫色


    public String getCombatPower() {
        return combatPower;
    }

    public void setCombatPower(String combatPower) {
        this.combatPower = combatPower;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Returns the raw commander code. isCommander maps only the value 1 to true, so 0, 2 or any
     * other code is not a commander.
     */
    public int getCommanderFlag() {
        return commander;
    }

    public void setCommanderFlag(int commander) {
        this.commander = commander;
    }

    public boolean isCommander() {
        return commander == 1;
    }

    public String getAllianceTag() {
        return allianceTag;
    }

    public void setAllianceTag(String allianceTag) {
        this.allianceTag = allianceTag;
    }

    public String getAllianceTagBgColor() {
        return allianceTagBgColor;
    }

    public void setAllianceTagBgColor(String allianceTagBgColor) {
        this.allianceTagBgColor = allianceTagBgColor;
    }

    public int getAllianceTagPosition() {
        return allianceTagPosition;
    }

    public void setAllianceTagPosition(int allianceTagPosition) {
        this.allianceTagPosition = allianceTagPosition;
    }

    public boolean isShowAllianceTag() {
        return showAllianceTag;
    }

    public void setShowAllianceTag(boolean showAllianceTag) {
        this.showAllianceTag = showAllianceTag;
    }

    public boolean isNeedCommanderColor() {
        return needCommanderColor;
    }

    public void setNeedCommanderColor(boolean needCommanderColor) {
        this.needCommanderColor = needCommanderColor;
    }

    public String getBattleCommanderNameColor() {
        // Normalises in place: a value such as "7536BB" is rewritten to "#7536BB" and stored back,
        // so later calls skip the prefix step. Null or empty values are returned unchanged.
        if (!TextUtils.isEmpty(battleCommanderNameColor) && battleCommanderNameColor.charAt(0) != '#') {
            battleCommanderNameColor = "#" + battleCommanderNameColor;
        }
        return battleCommanderNameColor;
    }

    public void setBattleCommanderNameColor(String battleCommanderNameColor) {
        this.battleCommanderNameColor = battleCommanderNameColor;
    }

    public CommunityPermission getCommunityPermission() {
        return communityPermission;
    }

    public void setCommunityPermission(CommunityPermission communityPermission) {
        this.communityPermission = communityPermission;
    }

    public int getIsHeadBoxGif() {
        return isHeadBoxGif;
    }

    public void setIsHeadBoxGif(int isHeadBoxGif) {
        this.isHeadBoxGif = isHeadBoxGif;
    }

    public int getIsTitleIconGif() {
        return isTitleIconGif;
    }

    public void setIsTitleIconGif(int isTitleIconGif) {
        this.isTitleIconGif = isTitleIconGif;
    }

    @Expose
    @SerializedName("channelList")
    private HashMap<String, Object> channelList;
    @Expose
    private String notifyToken;
    @Expose
    private String seasonId;
    @Expose
    private String seasonChatId;
    @Expose
    private int officialId;
    @Expose
    private int officialPosition;
    @Expose
    @SerializedName("title")
    private String jobTitle;
    @Expose
    @SerializedName("titleIcon")
    private String jobTitleIcon;
    @Expose
    private int messageBubbleId; //聊天气泡ID
    @Expose
    private int headBoxImageId; //头像框ID
    @Expose
    private int isHeadBoxGif; //头像框是否为动图
    @Expose
    private int isTitleIconGif; //官员职位框是否为动图
    @Expose
    private int isCustomHeadPic; //玩家是否启用自定义头像 (默认未启用 1：启用 0：关闭)
    /**
     * Filled from the JSON key announcementPermission. It stays null when that key is missing, and
     * every permission check in UserInfo then returns false.
     */
    @Expose
    @SerializedName("announcementPermission")
    private CommunityPermission communityPermission;
    @Expose
    private int monthCardEnable;

    @Expose
    private int modGMFlag;

    @Expose
    private int crossServerId;

    public HashMap<String, Object> getChannelList() {
        return channelList;
    }

    public void setChannelList(HashMap<String, Object> channelList) {
        this.channelList = channelList;
    }

    /**
     * A missing map or a missing channel key both give false. For a present key the stored Integer
     * is compared with 1, so a map {"alliance":1} gives true for "alliance" and false for "world".
     */
    public boolean isTopMsgEnable(String chatChannel) {
        return topEnable != null && topEnable.containsKey(chatChannel) && topEnable.get(chatChannel) == 1;
    }

    public HashMap<String, Integer> getTopEnable() {
        return topEnable;
    }

    public void setTopEnable(HashMap<String, Integer> topEnable) {
        this.topEnable = topEnable;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public String getSeasonChatId() {
        return seasonChatId;
    }

    public void setSeasonChatId(String seasonChatId) {
        this.seasonChatId = seasonChatId;
    }

    public int getMonthCardEnable() {
        return monthCardEnable;
    }

    public void setMonthCardEnable(int monthCardEnable) {
        this.monthCardEnable = monthCardEnable;
    }

    public String getNotifyToken() {
        return notifyToken;
    }

    public void setNotifyToken(String notifyToken) {
        this.notifyToken = notifyToken;
    }

    public String getJobTitleIcon() {
        return jobTitleIcon;
    }

    public void setJobTitleIcon(String jobTitleIcon) {
        this.jobTitleIcon = jobTitleIcon;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public int getOfficialPosition() {
        return officialPosition;
    }

    public void setOfficialPosition(int officialPosition) {
        this.officialPosition = officialPosition;
    }

    public int getMessageBubbleId() {
        return messageBubbleId;
    }

    public boolean isMessageBubbleNeedRotation(){
        // Any id up to and including 12 reports true, so the default 0 and negative ids count too;
        // 13 and above report false.
        return messageBubbleId <= 12;
    }

    public void setMessageBubbleId(int chatBoxId) {
        this.messageBubbleId = chatBoxId;
    }

    public int getHeadBoxImageId() {
        return headBoxImageId;
    }

    public void setHeadBoxImageId(int headBoxImageId) {
        this.headBoxImageId = headBoxImageId;
    }

    public int getIsCustomHeadPic() {
        return isCustomHeadPic;
    }

    public void setIsCustomHeadPic(int isCustomHeadPic) {
        this.isCustomHeadPic = isCustomHeadPic;
    }

    /**
     * Boolean view of monthCardEnable that is true only for the value 1.
     */
    public boolean monthCardEnable() {
        return monthCardEnable == 1;
    }

    public int getModGMFlag() {
        return modGMFlag;
    }

    /**
     * Unlike the other flags, this accepts any value of 1 or more, so a flag of 2 also counts.
     */
    public boolean isModGMFlag() {
        return modGMFlag >= 1;
    }

    public void setModGMFlag(int modGMFlag) {
        this.modGMFlag = modGMFlag;
    }

    public int getCrossServerId() {
        return crossServerId;
    }

    public void setCrossServerId(int crossServerId) {
        this.crossServerId = crossServerId;
    }

    public int getOfficialId() {
        return officialId;
    }

    public void setOfficialId(int officialId) {
        this.officialId = officialId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can compare equal here, unlike the exact-class
        // check in CommunityPermission.
        if (!(o instanceof UserExtraInfo)) return false;
        UserExtraInfo that = (UserExtraInfo) o;
        // Equality covers only the cosmetic ids, title, official position, GM flag, cross-server
        // id and channel list. Two objects that differ only in combatPower, gender, alliance tag,
        // officialId, monthCardEnable, seasons, notifyToken or communityPermission are still
        // equal.
        return messageBubbleId == that.messageBubbleId
                && headBoxImageId == that.headBoxImageId
                && isCustomHeadPic == that.isCustomHeadPic
                && Objects.equals(jobTitle, that.jobTitle)
                && Objects.equals(jobTitleIcon, that.jobTitleIcon)
                && officialPosition == that.officialPosition
                && crossServerId == that.crossServerId
                && Objects.equals(channelList, that.channelList)
                && isHeadBoxGif == that.isHeadBoxGif
                && isTitleIconGif == that.isTitleIconGif
                && modGMFlag == that.modGMFlag;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the eleven fields that equals compares, so equal objects produce equal
        // hashes.
        return Objects.hash(messageBubbleId, headBoxImageId, isCustomHeadPic, jobTitle, jobTitleIcon, officialPosition, modGMFlag, crossServerId, channelList,isHeadBoxGif,isTitleIconGif);
    }

    @Override
    public String toString() {
        // Building the text calls toString on channelList and communityPermission. Any exception
        // thrown while concatenating falls back to Object.toString instead of propagating.
        try{
            return "UserExtraInfo{" +
                    "messageBubbleId=" + messageBubbleId +
                    ", headBoxImageId=" + headBoxImageId +
                    ", isCustomHeadPic=" + isCustomHeadPic +
                    ", jobTitle='" + jobTitle + '\'' +
                    ", jobTitleIcon='" + jobTitleIcon + '\'' +
                    ", officialPosition=" + officialPosition +
                    ", officialId=" + officialId +
                    ", monthCardEnable=" + monthCardEnable +
                    ", allianceTag=" + allianceTag +
                    ", allianceTagBgColor=" + allianceTagBgColor +
                    ", isShowAllianceTag=" + showAllianceTag +
                    ", modGMFlag=" + modGMFlag +
                    ", crossServerId=" + crossServerId +
                    ", notifyToken='" + notifyToken + '\'' +
                    ", seasonChatId='" + seasonChatId + '\'' +
                    ", channelList='" + channelList + '\'' +
                    ", communityPermission='" + communityPermission + '\'' +
                    '}';
        }catch (Exception e){
            return super.toString();
        }
    }
}
