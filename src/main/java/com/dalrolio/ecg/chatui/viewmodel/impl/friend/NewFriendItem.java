/*
 * Presents a friend as a pending request entry, forwarding the accept state query and the accept
 * and refuse actions to the wrapped friend.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.INewFriend;

public class NewFriendItem extends BaseFriendItem implements INewFriend {

    public NewFriendItem(IFriend friend) {
        super(friend);
    }

    @Override
    public boolean isAccept() {
        // A missing friend reads as not accepted instead of throwing.
        if(friend == null) {
            return false;
        }
        return friend.isAccept();
    }

    @Override
    public void acceptFriend() {
        // With no friend the action is silently dropped; refuseFriend below follows the same rule.
        if(friend == null) {
            return;
        }
        friend.acceptFriend();
    }

    @Override
    public void refuseFriend() {
        if(friend == null) {
            return;
        }
        friend.refuseFriend();
    }
}
