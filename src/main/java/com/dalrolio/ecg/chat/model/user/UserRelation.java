/*
 * Gson-mapped flags describing how the current user relates to another user, plus an optional
 * alias name.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * Two JSON keys differ from their field names: isShield is read and written as "isShielded" and
 * isNotify as "isNotification". Renaming a field leaves the JSON unchanged, while changing an
 * annotation alters it.
 */
public class UserRelation {

    // friend
    @SerializedName("isFriend")
    private boolean isFriend;

    // shield
    @SerializedName("isShielded")
    private boolean isShield;

    // accept notification
    @SerializedName("isNotification")
    private boolean isNotify;

    // alias name
    @SerializedName("aliasName")
    private String aliasName;

    /**
     * Leaves aliasName null, so getAliasName returns null until setAliasName is called.
     */
    public UserRelation(boolean isFriend, boolean isShield, boolean isNotify) {
        this(isFriend, isShield, isNotify, null);
    }

    public UserRelation(boolean isFriend, boolean isShield, boolean isNotify, String aliasName) {
        this.isFriend = isFriend;
        this.isShield = isShield;
        this.isNotify = isNotify;
        this.aliasName = aliasName;
    }

    public boolean isFriend() {
        return this.isFriend;
    }

    public void setFriend(boolean friend) {
        this.isFriend = friend;
    }

    public boolean isShield() {
        return this.isShield;
    }

    public void setShield(boolean shield) {
        this.isShield = shield;
    }

    public boolean isNotify() {
        return this.isNotify;
    }

    public void setNotify(boolean notify) {
        this.isNotify = notify;
    }

    public String getAliasName() {
        return this.aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
}
