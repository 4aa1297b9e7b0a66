/*
 * Holder pairing a list of groups with a new-group flag. The list reference is stored as given and
 * returned unchanged, and the one-argument constructor sets the flag to false.
 */
package com.dalrolio.ecg.chat.core.model.impl.group;

import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;

import java.util.List;

public class GroupList implements IGroupList {
    private List<IGroup> groups;
    private boolean hasNewGroup;

    public GroupList(List<IGroup> groups) {
        this(groups, false);
    }

    public GroupList(List<IGroup> groups, boolean hasNewGroup) {
        this.groups = groups;
        this.hasNewGroup = hasNewGroup;
    }

    @Override
    public boolean hasNewGroup() {
        return hasNewGroup;
    }

    @Override
    public List<IGroup> getGroupList() {
        return groups;
    }
}
