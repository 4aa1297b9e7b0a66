/*
 * Response body describing a message's like state after a like or unlike: count, liking users, a
 * version number and the liked flag. It has no setters, so its fields keep their defaults unless
 * filled by deserialisation.
 */
package com.dalrolio.ecg.chat.service.model;

import java.util.List;

/**
 * 消息点赞/取消点赞响应
 */
public class LikeMessageResponse {
    private String serverUUid;
    private int likeCount;
    private List<String> likeUsers;
    private long version;
    private boolean isLiked;

    public String getServerUUid() {
        return serverUUid;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public long getVersion() {
        return version;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public List<String> getLikeUsers() {
        return likeUsers;
    }
}
