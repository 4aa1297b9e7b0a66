package com.dalrolio.ecg.chat.core.model.impl.friend;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;

import java.util.List;

public class FriendList implements IFriendList {
    private List<IFriend> friends;

    /**
     * The list is stored by reference, not copied; no new friend is reported.
     */
    public FriendList(List<IFriend> friends) {
        this.friends = friends;
    }

    @Override
    public boolean hasNewFriend() {
        return false;
    }

    @Override
    public List<IFriend> getFriendList() {
        return friends;
    }
}
