/*
 * Tracks a message's like state: a count, a liked flag, a version number, and the likers in two
 * forms, plain ids in likeUsers and LikeUserInfo objects in recentLikers. The setters for those
 * two lists fill one from the other. Equality and hashing use only the count, flag, version and id
 * list.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 消息点赞信息
 */
public class MessageLikeInfo implements Serializable {


    @Expose
    private int likeCount;

    @Expose
    private boolean isLiked;

    @Expose
    private long version;

    @Expose
    @SerializedName("likeUsers")
    private List<String> likeUsers;

    @Expose
    private List<LikeUserInfo> recentLikers;

    public MessageLikeInfo() {
    }

    public MessageLikeInfo(int likeCount, boolean isLiked, long version) {
        // Stores likeCount as given, so unlike setLikeCount this keeps a negative value.
        this.likeCount = likeCount;
        this.isLiked = isLiked;
        this.version = version;
    }

    public static MessageLikeInfo empty() {
        // A fresh instance with zero values and both lists null, for which hasLikeData returns
        // false.
        return new MessageLikeInfo(0, false, 0L);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        // Clamps to zero: -3 stores 0, while 5 stores 5.
        this.likeCount = Math.max(0, likeCount);
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<String> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<String> likeUsers) {
        this.likeUsers = likeUsers;
        // A non-null list rebuilds recentLikers from the new ids, discarding richer entries set
        // earlier; a null list leaves recentLikers untouched.
        syncRecentLikersFromLikeUsers();
    }

    public List<LikeUserInfo> getRecentLikers() {
        return recentLikers;
    }

    public void setRecentLikers(List<LikeUserInfo> recentLikers) {
        this.recentLikers = recentLikers;
        // Backfills ids only when likeUsers is null or empty, so an existing id list is kept.
        // Entries that are null or lack a userId are skipped, so two likers where one has a null
        // id yield a one-item list.
        if ((likeUsers == null || likeUsers.isEmpty()) && recentLikers != null && !recentLikers.isEmpty()) {
            List<String> ids = new ArrayList<>(recentLikers.size());
            for (LikeUserInfo item : recentLikers) {
                if (item != null && item.getUserId() != null) {
                    ids.add(item.getUserId());
                }
            }
            this.likeUsers = ids;
        }
    }

    public boolean hasLikeData() {
        // True if any of the four signals is set; a non-empty recentLikers by itself does not
        // count.
        return likeCount > 0 || isLiked || version > 0L || (likeUsers != null && !likeUsers.isEmpty());
    }

    public List<String> getLikeUsersOrEmpty() {
        // The empty case returns an immutable list, so adding to the result throws
        // UnsupportedOperationException when likeUsers is null but changes the live field
        // otherwise.
        return likeUsers == null ? Collections.emptyList() : likeUsers;
    }

    private void syncRecentLikersFromLikeUsers() {
        if (likeUsers == null) {
            return;
        }
        List<LikeUserInfo> converted = new ArrayList<>(likeUsers.size());
        for (String userId : likeUsers) {
            // Null and empty ids are dropped: [a, "", null] yields one LikeUserInfo whose id is a.
            if (userId == null || userId.length() == 0) {
                continue;
            }
            LikeUserInfo item = new LikeUserInfo();
            item.setUserId(userId);
            converted.add(item);
        }
        this.recentLikers = converted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageLikeInfo)) {
            return false;
        }
        MessageLikeInfo that = (MessageLikeInfo) o;
        return new EqualsBuilder()
                .append(likeCount, that.likeCount)
                .append(isLiked, that.isLiked)
                .append(version, that.version)
                .append(likeUsers, that.likeUsers)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(likeCount)
                .append(isLiked)
                .append(version)
                .append(likeUsers)
                .toHashCode();
    }
}
