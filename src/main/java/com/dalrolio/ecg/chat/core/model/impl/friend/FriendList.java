package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;

import java.util.List;

public class FriendList implements IFriendList {
    private List<IFriend> friends;
    private boolean hasNewFriend;

    /**
     * The list is stored by reference, not copied; this constructor reports no new friend.
     */
    public FriendList(List<IFriend> friends) {
        this(friends, false);
    }

    public FriendList(List<IFriend> friends, boolean hasNewFriend) {
        this.friends = friends;
        this.hasNewFriend = hasNewFriend;
    }

    @Override
    public boolean hasNewFriend() {
        return hasNewFriend;
    }

    @Override
    public List<IFriend> getFriendList() {
        return friends;
    }
}
