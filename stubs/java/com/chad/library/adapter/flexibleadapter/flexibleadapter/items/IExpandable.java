// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// an item with sub items that it shows or hides.
package com.chad.library.adapter.flexibleadapter.flexibleadapter.items;

import com.chad.library.adapter.flexibleadapter.viewholders.ExpandableViewHolder;

import java.util.List;

public interface IExpandable<VH extends ExpandableViewHolder, S extends IFlexible> extends IFlexible<VH> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    /** Level 0 is the top; collapseAll(level) collapses this level and those below. */
    int getExpansionLevel();

    List<S> getSubItems();
}
