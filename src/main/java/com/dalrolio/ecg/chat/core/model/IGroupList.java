/*
 * Supplies the group list and whether it contains a new group.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IGroupList {
    List<IGroup> getGroupList();

    boolean hasNewGroup();
}
