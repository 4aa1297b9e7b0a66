/*
 * Like state of one entry in LikeStatusBatchResponse: liked flag, count, liking users and a
 * version. It has the same fields as LikeMessageResponse minus the server UUID.
 */
package com.dalrolio.ecg.chat.service.model;

import java.util.List;

/**
 * 单条消息的点赞状态
 */
public class LikeStatusItem {

    private boolean isLiked;
    private int likeCount;
    private List<String> likeUsers;
    private long version;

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
