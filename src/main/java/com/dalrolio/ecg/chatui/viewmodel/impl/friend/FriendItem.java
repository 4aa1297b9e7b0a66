/*
 * A plain friend list entry whose two constructors hand the friend, and optionally a view type,
 * straight to BaseFriendItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

public class FriendItem extends BaseFriendItem {

    public FriendItem(IFriend friend) {
        super(friend);
    }

    public FriendItem(IFriend friend, IFriendView.Type type) {
        super(friend, type);
    }
}
