package com.dalrolio.chat.common.core.destroyeduserlist.listener;

import java.util.List;

public interface DestroyedUserListListener {

    /**
     * This callback notifies the client when destroyed user list received .
     *
     * @param userList destroyed user list .
     */
    void onDestroyedUserListReceived(List<String> userList);
}
