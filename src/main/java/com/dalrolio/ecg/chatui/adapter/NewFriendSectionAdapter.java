/*
 * Supplies a FlexibleAdapter whose bubble text is "Top" for scrollable header positions, "Bottom"
 * for trailing footer positions, and otherwise the base label for a shifted position.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class NewFriendSectionAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
    private static final String TAG = "NewFriendSectionAdapter";

    public NewFriendSectionAdapter(List<AbstractFlexibleItem> items, Object listeners) {
        super(items, listeners, true);
    }

    @Override
    public void updateDataSet(List<AbstractFlexibleItem> items, boolean animate) {
        super.updateDataSet(items, animate);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public String onCreateBubbleText(int position) {
        if (position < getScrollableHeaders().size()) {
            return "Top";
        } else if (position >= getItemCount() - getScrollableFooters().size()) {
            return "Bottom";
        }
        // The position is shifted by the header count plus one, so with 2 headers position 5
        // becomes 2.
        return super.onCreateBubbleText(position - (getScrollableHeaders().size() + 1));
    }

}
