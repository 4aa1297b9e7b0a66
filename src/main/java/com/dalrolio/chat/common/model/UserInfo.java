/*
 * Represents a chat user's profile record: identity, display name, avatar, server, alliance
 * membership and levels, plus the nested UserExtraInfo. The full constructor keeps the raw extra
 * JSON in extraStr and also parses it into extra through JSONHelper, so both forms sit side by
 * side. setExtra and setExtraStr each change one form without touching the other. getUserName
 * prefers a note name from UserNoteNameManager over the stored name. The can... methods read the
 * CommunityPermission inside extra and grant a right only when its flag equals 1; the calendar
 * checks fall back to the vote checks when their flag is null.
 */
package com.dalrolio.chat.common.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chat.user.UserNoteNameManager;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SuppressWarnings("unused")
    private static final String TAG = "UserInfo";

    /**
     * Leaves every other field at its Java default, so the names, alliance id and extra are null,
     * while serverId is set to -1.
     */
    public UserInfo(String userId) {
        this.serverId = -1;
        this.userId = userId;
    }
    public UserInfo() {
        // Delegates with empty strings and zeros, and passes an empty string as the extra JSON to
        // the parser in the full constructor.
        this("","","",0,0,0,"",0,"","",0,0,"");
    }


    public UserInfo(String userId, String userName, String photoUrl, long lastUpdateTime,
                    int serverId, int cityLevel, String userLanguage, int lordLevel,
                     String allianceId, String allianceName, int allianceRank, int destroyed, String extra) {
        this.userId = userId;
        this.userName = userName;
        this.photoUrl = photoUrl;
        this.lastUpdateTime = lastUpdateTime;
        this.serverId = serverId;
        this.cityLevel = cityLevel;
        this.userLanguage = userLanguage;
        this.lordLevel = lordLevel;
        this.allianceId = allianceId;
        this.allianceName = allianceName;
        this.allianceRank = allianceRank;
        this.destroyed = destroyed;
        // Keeps both the parsed object and the raw text; extra holds whatever JSONHelper.fromJson
        // returns for this string.
        this.extra = JSONHelper.fromJson(extra, UserExtraInfo.class);
        this.extraStr = extra;
    }

    public UserInfo(String userId, String userName, String photoUrl, long lastUpdateTime,
                    int serverId, int cityLevel, String userLanguage, int lordLevel,
                    String allianceId, String allianceName, int allianceRank, String extra) {
        // Same as the full constructor, with destroyed set to 0.
        this(userId, userName, photoUrl, lastUpdateTime, serverId, cityLevel, userLanguage,
                lordLevel, allianceId, allianceName, allianceRank, 0, extra);
    }

    public String getExtraStr() {
        return extraStr;
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr;
    }

    @Expose
    private String userId;
    @Expose
    private String userName;
    @Expose
    @SerializedName("headPicUrl")
    private String photoUrl;
    @Expose
    private long lastUpdateTime;
    @Expose(serialize = false,deserialize = false)
    private int tableVersion;
    @Expose
    private int serverId;
    @Expose
    private String allianceId;
    @Expose
    @SerializedName("allianceShortName")
    private String allianceName;
    @Expose
    private int allianceRank;
    @Expose
    private int cityLevel;
    @Expose
    private String userLanguage;
    @Expose
    private int lordLevel;
    @Expose
    private UserExtraInfo extra;
    @Expose(serialize = false,deserialize = false)
    private String extraStr;
    @Expose
    private int destroyed;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        // A non-empty note name for this user id overrides the stored name, while an empty or null
        // one falls through to userName. getOrigUserName skips this lookup.
        String name = UserNoteNameManager.getInstance().getNoteNameByUid(userId);
        if (!TextUtils.isEmpty(name)){
            return name;
        }
        return userName;
    }

    public String getOrigUserName(){
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public String getKvkId(){
        // Returns the season chat id from extra, or "" when extra is null; the result is null if
        // extra exists but has no seasonChatId.
        return extra != null ? extra.getSeasonChatId() : "";
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public void setAllianceName(String allianceName) {
        this.allianceName = allianceName;
    }

    public int getAllianceRank() {
        return allianceRank;
    }

    public void setAllianceRank(int allianceRank) {
        this.allianceRank = allianceRank;
    }

    public String getAllianceRankName() {
        String rank = "";
        // Ranks 0 through 5 map to six string keys in descending order, so 0 gives alliance_new015
        // and 5 gives alliance_new010. Any other rank returns the empty string set above.
        switch (allianceRank){
            case 0:
                rank = "alliance_new015";
                break;
            case 1:
                rank = "alliance_new014";
                break;
            case 2:
                rank = "alliance_new013";
                break;
            case 3:
                rank = "alliance_new012";
                break;
            case 4:
                rank = "alliance_new011";
                break;
            case 5:
                rank = "alliance_new010";
                break;
        }
        return rank;
    }
    public int getCityLevel() {
        return cityLevel;
    }

    public void setCityLevel(int cityLevel) {
        this.cityLevel = cityLevel;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public int getLordLevel() {
        return lordLevel;
    }

    public void setLordLevel(int lordLevel) {
        this.lordLevel = lordLevel;
    }

    public boolean hasAlliance() {
        // TextUtils.isEmpty treats both null and "" as no alliance, so a UserInfo built with the
        // userId-only constructor reports false.
        if (TextUtils.isEmpty(getAllianceId())) {
            return false;
        }
        return true;
    }

    public UserExtraInfo getExtra() {
           return extra;
    }

    public void setExtra(UserExtraInfo  extra) {
        this.extra = extra;
    }

    public int getDestroyed() {
        return destroyed;
    }

    public void setDestroyed(int destroyed) {
        this.destroyed = destroyed;
    }

    public boolean isDestrayed() {
        // Only the value 1 counts as destroyed.
        return 1 == getDestroyed();
    }
    /**
     * 是否有创建投票的权限
     */
    public boolean canSendVote() {
        // All three conditions must hold. A missing extra or a missing permission object yields
        // false before the flag is read, and the flag must be exactly 1.
        if (extra != null && extra.getCommunityPermission() != null && 1 ==
                extra.getCommunityPermission().getSendVoteEnable()) {
            return true;
        }
        return false;
    }
    /**
     * 是否有删除投票的权限
     */
    public boolean canDeleteVote() {
        if (extra != null && extra.getCommunityPermission() != null && 1 ==
                extra.getCommunityPermission().getDeleteVoteEnable()) {
            return true;
        }
        return false;
    }
    /**
     * 是否有编辑投票的权限
     */
    public boolean canModifyVote() {
        if (extra != null && extra.getCommunityPermission() != null && 1 ==
                extra.getCommunityPermission().getModifyVoteEnable()) {
            return true;
        }
        return false;
    }
    /**
     * 是否有发布联盟公告的权限
     */
    public boolean canSendUrgeAnnouncement() {
        if (extra != null && extra.getCommunityPermission() != null && 1 ==
                extra.getCommunityPermission().getSendUrgeAnnouncementEnable()) {
            return true;
        }
        return false;
    }
    /**
     * 是否有删除联盟公告的权限
     */
    public boolean canDeleteUrgeAnnouncement() {
        if (extra != null && extra.getCommunityPermission() != null && 1 ==
                extra.getCommunityPermission().getDeleteUrgeAnnouncementEnable()) {
            return true;
        }
        return false;
    }
    /**
     * 是否有修改联盟公告的权限
     */
    public boolean canModifyUrgeAnnouncement() {
        if (extra != null && extra.getCommunityPermission() != null && 1 ==
                extra.getCommunityPermission().getModifyUrgeAnnouncementEnable()) {
            return true;
        }
        return false;
    }

    /**
     * 是否有发布联盟日历的权限
     */
    public boolean canSendAllianceCalendar() {
        // A null permission object denies the right outright, without consulting the vote
        // fallback.
        if (extra != null && extra.getCommunityPermission() != null){
            // A null flag means the payload left out the calendar key, so the answer comes from
            // canSendVote. For example, null with sendVoteEnable 1 gives true, while an explicit 0
            // gives false even when voting is allowed.
            Integer enable = extra.getCommunityPermission().getSendAllianceCalendarEnable();
            // 如果字段为空采用投票权限字段值
            return (enable == null) ? canSendVote() : 1 == enable;
        }
        return false;
    }
    /**
     * 是否有删除联盟日历的权限
     */
    public boolean canDeleteAllianceCalendar() {
        if (extra != null && extra.getCommunityPermission() != null){
            // Same fallback: a null delete-calendar flag defers to canDeleteVote.
            Integer enable = extra.getCommunityPermission().getDeleteAllianceCalendarEnable();
            // 如果字段为空采用投票权限字段值
            return (enable == null) ? canDeleteVote() : 1 == enable;
        }
        return false;
    }
    /**
     * 是否有修改联盟日历的权限
     */
    public boolean canModifyAllianceCalendar() {
        if (extra != null && extra.getCommunityPermission() != null){
            // Same fallback: a null modify-calendar flag defers to canModifyVote.
            Integer enable = extra.getCommunityPermission().getModifyAllianceCalendarEnable();
            // 如果字段为空采用投票权限字段值
            return (enable == null) ? canModifyVote() : 1 == enable;
        }
        return false;
    }

    @Override
    public String toString() {
        try{
            // extraStr is rendered through Gson as a JSON string literal, so it appears quoted
            // with escaped characters, or as null. extra is printed through
            // UserExtraInfo.toString.
            return "UserInfo{" +
                    "tableVersion=" + tableVersion +
                    ", userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", photoUrl='" + photoUrl + '\'' +
                    ", lastUpdateTime=" + lastUpdateTime +
                    ", serverId=" + serverId +
                    ", allianceId='" + allianceId + '\'' +
                    ", allianceName='" + allianceName + '\'' +
                    ", allianceRank=" + allianceRank +
                    ", cityLevel=" + cityLevel +
                    ", userLanguage='" + userLanguage + '\'' +
                    ", lordLevel=" + lordLevel +
                    ", extra=" + extra +
                    ", extraStr=" + new Gson().toJson(extraStr) +
                    ", destroyed=" + destroyed +
                    '}';
        }catch (Exception e){
            // Any exception while building the text falls back to Object.toString.
            return super.toString();
        }

    }
}
