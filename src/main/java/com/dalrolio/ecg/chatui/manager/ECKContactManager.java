/*
 * Holds one process-wide list of UserInfo in an eagerly created static instance.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.chat.common.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ECKContactManager {

    private static final ECKContactManager ourInstance = new ECKContactManager();
    private List<UserInfo> userInfoList;

    private ECKContactManager() {
    }

    public static ECKContactManager get() {
        return ourInstance;
    }

    public List<UserInfo> getUserInfoList() {
        // Never returns null; the returned list is the stored object itself, so callers' changes
        // are shared.
        if (userInfoList == null) {
            userInfoList = new ArrayList<>();
        }
        return userInfoList;
    }

    public void setUserInfoList(List<UserInfo> userInfoList) {
        // Stores the reference as given; after null, the next get starts a fresh empty list.
        this.userInfoList = userInfoList;
    }
}
