/*
 * Friend wrapper created by BaseFriend.wrapNew. Its acceptFriend and refuseFriend pass the friend
 * id to the chat API's friend manager, and isAccept returns false, unlike Friend.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;

class NewFriend extends BaseFriend {
    NewFriend(UserInfo userInfo) {
        super(userInfo);
    }

    // MARK:操作

    @Override
    public void acceptFriend() {
        ChatApiManager.getInstance().getFriendManager().acceptFriend(getFriendId());
    }

    @Override
    public void refuseFriend() {
        ChatApiManager.getInstance().getFriendManager().refuseFriend(getFriendId());
    }

    @Override
    public boolean isAccept() {
        return false;
    }
}
