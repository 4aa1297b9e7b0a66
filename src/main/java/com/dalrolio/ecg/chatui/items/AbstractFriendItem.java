/*
 * Base list row for one friend entry in a flexible adapter, identified by its title string
 * `rTitle` together with an optional friend view. Two rows are equal when their titles match and,
 * if this row has a friend, when their friends match too. `hashCode` uses only the title, so rows
 * that compare equal always hash alike. The row also keeps a plain counter of updates and a
 * case-insensitive title filter.
 */
package com.dalrolio.ecg.chatui.items;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.chad.library.adapter.flexibleadapter.viewholders.FlexibleViewHolder;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

public abstract class AbstractFriendItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH>{
    protected IFriendView friend;
    protected String rTitle;
    /**
     * Counter that starts at 0 and only grows through `increaseUpdates`; nothing here resets it.
     */
    protected int updates;

    public AbstractFriendItem(String rTitle,IFriendView friend) {
        this.friend = friend;
        this.rTitle = rTitle;
    }

    @Override
    public boolean equals(Object inObject) {
        // Any `AbstractFriendItem` subclass can match, so rows of different concrete types with
        // the same title and friend compare equal.
        if (inObject instanceof AbstractFriendItem) {
            AbstractFriendItem item = (AbstractFriendItem)inObject;
            // Only this row's friend decides the branch: with a null friend here, the other row's
            // friend is ignored and titles alone decide.
            if (friend != null) {
                return friend.equals(item.friend) && rTitle.equals(item.rTitle);
            } else {
                return rTitle.equals(item.rTitle);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return rTitle != null ? rTitle.hashCode() : 0;
    }

    public int getUpdates() {
        return updates;
    }

    public void increaseUpdates() {
        updates++;
    }

    public String getrTitle() {
        return rTitle;
    }

    public void setrTitle(String rTitle) {
        this.rTitle = rTitle;
    }

    /**
     * The title is lower-cased and trimmed but the constraint is used as given, so title " Alpha "
     * matches "alp" but not "Alp"; a null title never matches.
     */
    public boolean filter(String constraint) {
        return getrTitle() != null && getrTitle().toLowerCase().trim().contains(constraint);
    }

    @Override
    public String toString() {
        return "friend=" + friend;
    }

    public IFriendView getFriend() {
        return friend;
    }

    public void setFriend(IFriendView friend) {
        this.friend = friend;
    }
}
