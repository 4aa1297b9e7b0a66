/*
 * Holds a member's community permission flags as Gson reads them from the "announcementPermission"
 * object inside UserExtraInfo. UserInfo's can... methods read these flags and treat a value of 1
 * as granted. Six flags are primitive ints, so a missing key reads as 0, which means not granted.
 * The three calendar flags are Integer, so a missing key stays null, and UserInfo then falls back
 * to the matching vote flag. equals, hashCode and toString each cover all nine fields.
 */
package com.dalrolio.chat.common.model;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class CommunityPermission {
    /**
     * Only a value of exactly 1 counts as granted in UserInfo.canSendVote; any other number, such
     * as 2 or -1, is read as denied.
     */
    @Expose
    private int sendVoteEnable;//发送投票权限
    @Expose
    private int deleteVoteEnable;//删除投票权限
    @Expose
    private int modifyVoteEnable;//修改投票权限
    @Expose
    private int sendUrgeAnnouncementEnable;//发送联盟通告权限
    @Expose
    private int deleteUrgeAnnouncementEnable;//删除联盟通告权限
    @Expose
    private int modifyUrgeAnnouncementEnable;//修改联盟通告权限
    /**
     * Boxed so that a payload without this key leaves it null rather than 0.
     * UserInfo.canSendAllianceCalendar uses that null to fall back to sendVoteEnable: null here
     * with sendVoteEnable 1 grants the calendar right, while an explicit 0 here denies it.
     */
    @Expose
    private Integer sendAllianceCalendarEnable;//发送联盟日历权限
    /**
     * A null value here means the delete-calendar check in UserInfo takes its answer from
     * deleteVoteEnable.
     */
    @Expose
    private Integer deleteAllianceCalendarEnable;//删除联盟日历权限
    /**
     * A null value here means UserInfo.canModifyAllianceCalendar takes its answer from
     * modifyVoteEnable.
     */
    @Expose
    private Integer modifyAllianceCalendarEnable;//修改联盟日历权限

    public int getSendVoteEnable() {
        return sendVoteEnable;
    }

    public void setSendVoteEnable(int sendVoteEnable) {
        this.sendVoteEnable = sendVoteEnable;
    }

    public int getDeleteVoteEnable() {
        return deleteVoteEnable;
    }

    public void setDeleteVoteEnable(int deleteVoteEnable) {
        this.deleteVoteEnable = deleteVoteEnable;
    }

    public int getModifyVoteEnable() {
        return modifyVoteEnable;
    }

    public void setModifyVoteEnable(int modifyVoteEnable) {
        this.modifyVoteEnable = modifyVoteEnable;
    }

    public int getSendUrgeAnnouncementEnable() {
        return sendUrgeAnnouncementEnable;
    }

    public void setSendUrgeAnnouncementEnable(int sendUrgeAnnouncementEnable) {
        this.sendUrgeAnnouncementEnable = sendUrgeAnnouncementEnable;
    }

    public int getDeleteUrgeAnnouncementEnable() {
        return deleteUrgeAnnouncementEnable;
    }

    public void setDeleteUrgeAnnouncementEnable(int deleteUrgeAnnouncementEnable) {
        this.deleteUrgeAnnouncementEnable = deleteUrgeAnnouncementEnable;
    }

    public int getModifyUrgeAnnouncementEnable() {
        return modifyUrgeAnnouncementEnable;
    }

    public void setModifyUrgeAnnouncementEnable(int modifyUrgeAnnouncementEnable) {
        this.modifyUrgeAnnouncementEnable = modifyUrgeAnnouncementEnable;
    }

    public Integer getSendAllianceCalendarEnable() {
        return sendAllianceCalendarEnable;
    }

    public void setSendAllianceCalendarEnable(Integer sendAllianceCalendarEnable) {
        this.sendAllianceCalendarEnable = sendAllianceCalendarEnable;
    }

    public Integer getDeleteAllianceCalendarEnable() {
        return deleteAllianceCalendarEnable;
    }

    public void setDeleteAllianceCalendarEnable(Integer deleteAllianceCalendarEnable) {
        this.deleteAllianceCalendarEnable = deleteAllianceCalendarEnable;
    }

    public Integer getModifyAllianceCalendarEnable() {
        return modifyAllianceCalendarEnable;
    }

    public void setModifyAllianceCalendarEnable(Integer modifyAllianceCalendarEnable) {
        this.modifyAllianceCalendarEnable = modifyAllianceCalendarEnable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // CommunityPermission, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        CommunityPermission that = (CommunityPermission) o;
        // The int flags compare by value. The boxed calendar flags go through Objects.equals, so
        // two nulls count as equal and a null never equals an explicit 0.
        return sendVoteEnable == that.sendVoteEnable
                && deleteVoteEnable == that.deleteVoteEnable
                && modifyVoteEnable == that.modifyVoteEnable
                && sendUrgeAnnouncementEnable == that.sendUrgeAnnouncementEnable
                && deleteUrgeAnnouncementEnable == that.deleteUrgeAnnouncementEnable
                && modifyUrgeAnnouncementEnable == that.modifyUrgeAnnouncementEnable
                && Objects.equals(sendAllianceCalendarEnable, that.sendAllianceCalendarEnable)
                && Objects.equals(deleteAllianceCalendarEnable, that.deleteAllianceCalendarEnable)
                && Objects.equals(modifyAllianceCalendarEnable, that.modifyAllianceCalendarEnable);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal objects get equal hashes. A
        // null calendar flag contributes the same hash as 0, which only makes such objects
        // collide; it does not make them equal.
        return Objects.hash(sendVoteEnable, deleteVoteEnable, modifyVoteEnable,
                sendUrgeAnnouncementEnable, deleteUrgeAnnouncementEnable, modifyUrgeAnnouncementEnable,
                sendAllianceCalendarEnable, deleteAllianceCalendarEnable, modifyAllianceCalendarEnable);
    }

    @Override
    public String toString() {
        // Missing calendar flags print as the word null, which sets them apart from an explicit 0.
        return "CommunityPermission{" +
                "sendVoteEnable=" + sendVoteEnable +
                ", deleteVoteEnable=" + deleteVoteEnable +
                ", modifyVoteEnable=" + modifyVoteEnable +
                ", sendUrgeAnnouncementEnable=" + sendUrgeAnnouncementEnable +
                ", deleteUrgeAnnouncementEnable=" + deleteUrgeAnnouncementEnable +
                ", modifyUrgeAnnouncementEnable=" + modifyUrgeAnnouncementEnable +
                ", sendAllianceCalendarEnable=" + sendAllianceCalendarEnable +
                ", deleteAllianceCalendarEnable=" + deleteAllianceCalendarEnable +
                ", modifyAllianceCalendarEnable=" + modifyAllianceCalendarEnable +
                '}';
    }
}
