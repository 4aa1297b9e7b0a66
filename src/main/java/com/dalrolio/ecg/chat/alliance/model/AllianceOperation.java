package com.dalrolio.ecg.chat.alliance.model;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * A rank change of one member: the member, the old rank and the new rank.
 */
public class AllianceOperation {
    private UserInfo user;
    private int oldValue;
    private int newValue;

    public UserInfo getUser() {
        return user;
    }

    public int getOldValue() {
        return oldValue;
    }

    public int getNewValue() {
        return newValue;
    }
}
