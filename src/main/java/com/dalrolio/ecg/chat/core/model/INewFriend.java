/*
 * Reports acceptance state and offers accept and refuse actions for a friend.
 */
package com.dalrolio.ecg.chat.core.model;

public interface INewFriend {
    boolean isAccept();

    void acceptFriend();

    void refuseFriend();
}
