/*
 * Describes a chat group: its name, founder, members keyed by string, creation time, channel id
 * and type, managers, users allowed to send, rules and permissions. Every exposed field has only a
 * getter, so values arrive through Gson or other reflection, and refuseUserIds alone can also be
 * set from code. Getters return the stored collections themselves, so a caller changing them
 * changes this object.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

public class GroupInfo {

    @Expose
    private String name;

    @Expose
    private String founder;

    @Expose
    private Map<String, UserInfo> members;

    @Expose
    private long createTime;//创建时间
    @Expose
    protected String channelId;
    @Expose
    protected int channelType;

    @Expose
    protected List<String> managers;

    protected List<String> refuseUserIds;

    protected List<String> ineligibleUserIds;

    @Expose
    protected List<String> selectedUsersCanSendMessage;

    @Expose
    protected RuleInfo rules;

    @Expose
    protected PermissionInfo permissions;

    public String getName() {
        return name;
    }

    public String getFounder() {
        return founder;
    }

    public Map<String, UserInfo> getMembers() {
        return members;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public List<String> getManagers() {
        return managers;
    }

    public RuleInfo getRules() {
        return rules;
    }

    public PermissionInfo getPermissions() {
        return permissions;
    }

    public List<String> getSelectedUsersCanSendMessage() {
        return selectedUsersCanSendMessage;
    }

    public List<String> getRefuseUserIds() {
        return refuseUserIds;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getRefuseUserIds.
     */
    public void setRefuseUserIds(List<String> refuseUserIds) {
        this.refuseUserIds = refuseUserIds;
    }

    public List<String> getIneligibleUserIds() {
        return ineligibleUserIds;
    }

    @Override
    public String toString() {
        // Members, rules and permissions print through their own toString, and a null collection
        // prints as "null".
        return "GroupInfo{" +
                "name='" + name + '\'' +
                ", founder='" + founder + '\'' +
                ", members=" + members +
                ", createTime=" + createTime +
                ", channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                ", managers=" + managers +
                ", selectedUsersCanSendMessage=" + selectedUsersCanSendMessage +
                ", rules=" + rules +
                ", permissions=" + permissions +
                '}';
    }
}
