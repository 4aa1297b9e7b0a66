/*
 * Serializable record of one voter's id and vote time.
 */
package com.dalrolio.ecg.chat.community.model;

import java.io.Serializable;

/**
 * 投过某选项的用户与投票时间
 */
public class VoteUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private long createTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The time can be set, but this class gives no getter for it.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
