/*
 * Holds one friend-list row: either a section header with its title text, or a friend view model
 * kept in t.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

public class FriendSectionItem extends SectionEntity<IFriendView> {

    public FriendSectionItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public FriendSectionItem(IFriendView friendView) {
        super(friendView);
    }
}
