// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// an item of a FlexibleAdapter: its layout, view holder, binding and state flags.
package com.chad.library.adapter.flexibleadapter.flexibleadapter.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isSelectable();

    void setSelectable(boolean selectable);

    boolean isDraggable();

    void setDraggable(boolean draggable);

    int getSpanSize(int spanCount, int position);

    boolean shouldNotifyChange(IFlexible newItem);

    /** Items with the same view type share their view holders; by default the layout names the type. */
    int getItemViewType();

    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);
}
