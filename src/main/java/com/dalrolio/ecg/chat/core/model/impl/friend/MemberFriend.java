/*
 * Package-private wrapper built by wrap(info, true) that keeps every BaseFriend default.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;

class MemberFriend extends BaseFriend {

    protected MemberFriend(UserInfo userInfo) {
        super(userInfo);
    }
}
