// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// the view holder of an IExpandable: a tap expands or collapses it, a long press collapses it.
package com.chad.library.adapter.flexibleadapter.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;

public abstract class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

    protected boolean isViewExpandableOnClick() {
        return true;
    }

    protected boolean isViewCollapsibleOnClick() {
        return true;
    }

    protected boolean isViewCollapsibleOnLongClick() {
        return true;
    }

    /** When true the parent row is notified (EXPANDED / COLLAPSED payload) so it can redraw. */
    protected boolean shouldNotifyParentOnClick() {
        return false;
    }

    protected void toggleExpansion() {
        int position = getFlexibleAdapterPosition();
        if (isViewCollapsibleOnClick() && mAdapter.isExpanded(position)) {
            collapseView(position);
        } else if (isViewExpandableOnClick() && !mAdapter.isSelected(position)) {
            expandView(position);
        }
    }

    protected void expandView(int position) {
        mAdapter.expand(position, shouldNotifyParentOnClick());
    }

    /**
     * This stub only collapses, unlike FlexibleAdapter, which also scrolls to the row when its
     * view lies above or left of the list's edge.
     */
    protected void collapseView(int position) {
        mAdapter.collapse(position, shouldNotifyParentOnClick());
    }

    @Override
    public void onClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.isEnabled(position)) {
            toggleExpansion();
        }
        super.onClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        int position = getFlexibleAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.isEnabled(position) && isViewCollapsibleOnLongClick()) {
            collapseView(position);
        }
        return super.onLongClick(view);
    }
}
