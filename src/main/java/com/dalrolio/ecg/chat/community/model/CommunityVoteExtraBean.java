/*
 * Holds the settings and tallies of one chat vote: the option list, int flags for multiple
 * selection, anonymity, isOnlyR4OrR5 and revoting, a duration, an end time and the voter count. It
 * also stores the server id, channel type and channel id that the CommunityClickExtraHolder
 * overrides read and write. It is a plain getter/setter holder with no checks or derived values,
 * so each field keeps its default (null options, 0 flags, -1 server id) until its setter runs.
 */
package com.dalrolio.ecg.chat.community.model;

import java.util.List;

/**
 * 聊天和论坛客户端-- 聊天投票 模型
 */
public class CommunityVoteExtraBean implements CommunityClickExtraHolder {
    /**
     * options : []
     * isSupportMultipleSelection : 0
     * isAnonymous : 0
     * isOnlyR4OrR5 : 0
     * allowRevote : 0
     * duration : 0
     */

    private List<CommunityVoteExtraOptionBean> options;
    /**
     * The flags are ints, not booleans; the sample above shows 0 for each, and nothing here limits
     * them to 0 or 1.
     */
    private int isSupportMultipleSelection;
    private int isAnonymous;
    private int isOnlyR4OrR5;
    private int allowRevote;
    /**
     * duration and endTime are stored separately, and neither setter derives one from the other.
     */
    private long duration;
    /**
     * 投票结束时间
     */
    private long endTime;

    /**
     * 参与投票人数
     */
    private int votersCount;
    /**
     * Starts at -1, not 0, so a bean whose server id was never set reads differently from one set
     * to server 0.
     */
    private int fromServerId = -1;
    private int channelType;   //所属频道类型
    private String channelId;  //所属频道Id

    /**
     * Returns the held list itself, so a caller that changes it changes this bean's options.
     */
    public List<CommunityVoteExtraOptionBean> getOptions() {
        return options;
    }

    public void setOptions(List<CommunityVoteExtraOptionBean> options) {
        this.options = options;
    }

    public int getIsSupportMultipleSelection() {
        return isSupportMultipleSelection;
    }

    public void setIsSupportMultipleSelection(int isSupportMultipleSelection) {
        this.isSupportMultipleSelection = isSupportMultipleSelection;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getIsOnlyR4OrR5() {
        return isOnlyR4OrR5;
    }

    public void setIsOnlyR4OrR5(int isOnlyR4OrR5) {
        this.isOnlyR4OrR5 = isOnlyR4OrR5;
    }

    public int getAllowRevote() {
        return allowRevote;
    }

    public void setAllowRevote(int allowRevote) {
        this.allowRevote = allowRevote;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getVotersCount() {
        return votersCount;
    }

    public void setVotersCount(int votersCount) {
        this.votersCount = votersCount;
    }

    /**
     * The interface overrides below only read and write their fields and apply no conversion.
     */
    @Override
    public int getFromServerId() {
        return this.fromServerId;
    }

    @Override
    public void setFromServerId(int serverId) {
        this.fromServerId = serverId;
    }

    @Override
    public int getChannelType() {
        return channelType;
    }

    @Override
    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
