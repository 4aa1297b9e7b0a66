// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// an item that heads a section of ISectionable items.
package com.chad.library.adapter.flexibleadapter.flexibleadapter.items;

import com.chad.library.adapter.flexibleadapter.viewholders.FlexibleViewHolder;

public interface IHeader<VH extends FlexibleViewHolder> extends IFlexible<VH> {
}
