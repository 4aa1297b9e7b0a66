package com.dalrolio.ecg.chatui.adapter;

/**
 * The section a list row belongs to (for SectionDecoration): its id, title, and whether the row
 * opens the section.
 */
public class GroupInfo {
    private final int groupId;
    private final String title;
    private boolean firstViewInGroup;

    public GroupInfo(int groupId, String title) {
        this.groupId = groupId;
        this.title = title;
    }

    public int getGroupID() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFirstViewInGroup() {
        return firstViewInGroup;
    }

    public void setFirstViewInGroup(boolean firstViewInGroup) {
        this.firstViewInGroup = firstViewInGroup;
    }
}
