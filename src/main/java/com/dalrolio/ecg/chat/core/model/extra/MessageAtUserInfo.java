/*
 * Names one user mentioned in a message by id and display name, with an int flag that marks a
 * mention of everyone. It is Serializable and Gson-mapped, and equality covers all three fields.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MessageAtUserInfo implements java.io.Serializable {
    @Expose
    private String userId;
    @Expose
    private String userName;

    @Expose
    private int isAtAll = 0;//0:未艾特所有人，1：已艾特所有人

    /**
     * Gson runs this constructor, so isAtAll keeps its initializer 0 when the JSON has no isAtAll
     * key.
     */
    public MessageAtUserInfo() {
    }

    public MessageAtUserInfo(String userId, String userName) {
        // Delegates with 0, so this form builds a mention of a single user.
        this(userId, userName, 0);
    }

    public MessageAtUserInfo(String userId, String userName, int isAtAll) {
        this.userId = userId;
        this.userName = userName;
        this.isAtAll = isAtAll;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAtAll() {
        // Only exactly 1 counts as true; 0, 2 and -1 all read as false.
        return isAtAll == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageAtUserInfo)) return false;
        MessageAtUserInfo that = (MessageAtUserInfo) o;
        return new EqualsBuilder()
            .append(isAtAll, that.isAtAll)
            .append(userName, that.userName)
            .append(userId, that.userId)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(userName)
            .append(userId)
            .append(isAtAll)
            .toHashCode();
    }
}
