/*
 * Presents a friend as a shield list entry, passing the shield state query and the shield and
 * unshield actions on to the wrapped friend.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IShieldFriend;

public class ShieldFriendItem extends BaseFriendItem implements IShieldFriend {

    public ShieldFriendItem(IFriend friend) {
        super(friend);
    }

    @Override
    public boolean isShield() {
        // No wrapped friend counts as not shielded, so the entry never throws here.
        if(friend == null) {
            return false;
        }
        return friend.isShield();
    }

    @Override
    public void unShieldFriend() {
        // With no wrapped friend the action is skipped; shieldFriend below guards the same way.
        if(friend == null) {
            return;
        }
        getFriend().unShieldFriend();
    }

    @Override
    public void shieldFriend() {
        if(friend == null) {
            return;
        }
        getFriend().shieldFriend();
    }
}
