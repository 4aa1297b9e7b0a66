// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// the positions and span count of the adapter's LinearLayoutManager (or GridLayoutManager).
package com.chad.library.adapter.flexibleadapter.flexibleadapter.common;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FlexibleLayoutManager {
    private final RecyclerView mRecyclerView;

    public FlexibleLayoutManager(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    private LinearLayoutManager linear() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        return manager instanceof LinearLayoutManager ? (LinearLayoutManager) manager : null;
    }

    /**
     * A StaggeredGridLayoutManager gives 1 here, unlike FlexibleAdapter, which returns that
     * manager's span count.
     */
    public int getSpanCount() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    /**
     * Both finders give NO_POSITION for a StaggeredGridLayoutManager in this stub, unlike
     * FlexibleAdapter, which works the position out from its spans.
     */
    public int findFirstCompletelyVisibleItemPosition() {
        LinearLayoutManager manager = linear();
        return manager == null ? RecyclerView.NO_POSITION : manager.findFirstCompletelyVisibleItemPosition();
    }

    public int findLastCompletelyVisibleItemPosition() {
        LinearLayoutManager manager = linear();
        return manager == null ? RecyclerView.NO_POSITION : manager.findLastCompletelyVisibleItemPosition();
    }
}
