/*
 * Holds a group list that a view can set and read back, and reports whether it has a new group.
 */
package com.dalrolio.ecg.chatui.view.helper;

import com.dalrolio.ecg.chat.core.model.IGroupList;

public class GroupListViewHelper {

    private IGroupList groupList;

    public GroupListViewHelper() {
    }

    public void setGroupList(IGroupList groupList) {
        this.groupList = groupList;
    }

    public IGroupList getGroupList() {
        return groupList;
    }

    public boolean hasNewGroup() {
        // A null list, whether never set or reset, counts as having no new group.
        return groupList == null ? false : groupList.hasNewGroup();
    }
}
