/*
 * Vote settings and state decoded from a vote post's extStr, including its options. The end time
 * comes from endTime, which may be given in seconds or milliseconds and is normalized to
 * milliseconds. When endTime is missing, it falls back to the post time plus duration seconds.
 * getHasVote works out the voted flag from the options and caches it in isVote. The server and
 * channel fields implement CommunityClickExtraHolder.
 */
package com.dalrolio.ecg.chat.community.model;

import java.io.Serializable;
import java.util.List;

public class CommunityVoteBean implements Serializable, CommunityClickExtraHolder {

    private static final int EFFECTIVE_VALUE = 1;

    private static final long serialVersionUID = -4430567194016055758L;

    private List<VoteOptionBean> options;
    private int isOnlyR4OrR5;
    private int isSupportMultipleSelection;
    private int isAnonymous;
    private int allowRevote;
    private int duration;
    private long endTime;
    private int votersCount;
    private int votedCount;
    private boolean isVote;
    /**
     * Starts at -1 until a value is set.
     */
    private int fromServerId = -1;
    private int channelType;
    private String channelId;

    public int getIsOnlyR4OrR5() {
        return isOnlyR4OrR5;
    }

    public void setIsOnlyR4OrR5(int isOnlyR4OrR5) {
        this.isOnlyR4OrR5 = isOnlyR4OrR5;
    }

    public List<VoteOptionBean> getOptions() {
        return options;
    }

    public void setOptions(List<VoteOptionBean> options) {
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

    public int getAllowRevote() {
        return allowRevote;
    }

    public void setAllowRevote(int allowRevote) {
        this.allowRevote = allowRevote;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getVotersCount() {
        return votersCount;
    }

    public void setVotersCount(int votersCount) {
        this.votersCount = votersCount;
    }

    public int getVotedCount() {
        return votedCount;
    }

    public void setVotedCount(int votedCount) {
        this.votedCount = votedCount;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * True only when endTime is positive; any positive value passes, whether it is in seconds or
     * milliseconds.
     */
    public boolean hasAbsoluteEndTime() {
        return normalizeTimestampToMillis(endTime) > 0;
    }

    public long getNormalizedEndTimeMillis() {
        return normalizeTimestampToMillis(endTime);
    }

    /**
     * 优先使用 endTime（毫秒），
     * 仅在 endTime 缺失时，回退到 createdTime + duration * 1000
     */
    public long getResolvedEndTime(long createdTimeMillis) {
        // endTime 90 (seconds) gives 90000. With endTime 0, created 5000 and duration 60 give
        // 65000, a negative duration counts as 0, and created at or below 0 gives 0.
        long normalizedEndTime = normalizeTimestampToMillis(endTime);
        if (normalizedEndTime > 0) {
            return normalizedEndTime;
        }
        if (createdTimeMillis <= 0) {
            return 0L;
        }
        return createdTimeMillis + Math.max(0, duration) * 1000L;
    }

    public boolean isVote() {
        return isVote;
    }

    public void setVote(boolean vote) {
        isVote = vote;
    }

    public boolean getHasVote() {
        // Only ever changes false to true; it never clears a vote flag that is already set.
        if (!isVote && options != null) {
            for (VoteOptionBean voteOption : options) {
                if (voteOption != null && voteOption.getHasVote()) {
                    isVote = true;
                    break;
                }
            }
        }
        return isVote;
    }

    public String getVoteCountS() {
        // More votes than voters is shown as full: 12 voted of 10 gives "12/12", while 3 of 10
        // gives "3/10".
        if (votedCount > votersCount) {
            return votedCount + "/" + votedCount;
        }
        return votedCount + "/" + votersCount;
    }

    @Override
    public int getFromServerId() {
        return fromServerId;
    }

    @Override
    public void setFromServerId(int fromServerId) {
        this.fromServerId = fromServerId;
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

    private long normalizeTimestampToMillis(long value) {
        // Zero or negative values mean no time and become 0.
        if (value <= 0) {
            return 0L;
        }
        // 小于 1e12 的值视为秒级时间戳，转换为毫秒
        return value < 1000000000000L ? value * 1000L : value;
    }

}
