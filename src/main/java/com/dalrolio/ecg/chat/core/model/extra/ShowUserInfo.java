/*
 * Serializable Gson model of the user whose nickname and avatar are shown; with no setters, its
 * three fields get values only through deserialization or reflection.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 指定显示的用户昵称头像
 */
public class ShowUserInfo implements Serializable {

    @Expose
    private String userId;

    @Expose
    private String userName;

    @Expose
    private String headUrl;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
