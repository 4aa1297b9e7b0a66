package com.dalrolio.ecg.chat.alliance.model;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * One member entry of the member lists: the member's user info.
 */
public class AllianceMembersInfo {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
