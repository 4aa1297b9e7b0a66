/*
 * Accepted friend built by BaseFriend.wrap when isMember is false; isAccept returns true.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;

public class Friend extends BaseFriend {

    public Friend(UserInfo userInfo) {
        super(userInfo);
    }

    @Override
    public boolean isAccept() {
        return true;
    }
}
