/*
 * Serializable Gson model of one liking user; the @Expose mark matters only to a Gson built to
 * skip unmarked fields.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 最近点赞的用户
 */
public class LikeUserInfo implements Serializable {

    @Expose
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
