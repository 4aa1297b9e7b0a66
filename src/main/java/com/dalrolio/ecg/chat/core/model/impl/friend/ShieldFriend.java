/*
 * A friend wrapper whose shield state is read and changed by delegating each call, keyed by
 * getFriendId(), to the friend manager obtained from ChatApiManager, so nothing is cached locally.
 */
package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;

class ShieldFriend extends BaseFriend {
    ShieldFriend(UserInfo friend) {
        super(friend);
    }

    @Override
    public boolean isShield() {
        // Asked on every call, so the answer always follows the manager's current state.
        return ChatApiManager.getInstance().getFriendManager().isShieldFriend(getFriendId());
    }

    @Override
    public void unShieldFriend() {
        ChatApiManager.getInstance().getFriendManager().unShieldFriend(getFriendId());

    }

    @Override
    public void shieldFriend() {
        ChatApiManager.getInstance().getFriendManager().shieldFriend(getFriendId());
    }
}
