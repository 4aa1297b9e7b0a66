/*
 * Supplies the friend list and whether it holds a new friend.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IFriendList {
    List<IFriend> getFriendList();

    boolean hasNewFriend();
}
