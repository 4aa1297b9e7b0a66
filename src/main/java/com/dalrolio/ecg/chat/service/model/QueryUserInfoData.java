/*
 * Reply wrapper holding one UserInfo; with no setter or constructor, it can only be filled by
 * reflection.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.UserInfo;

public class QueryUserInfoData {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
