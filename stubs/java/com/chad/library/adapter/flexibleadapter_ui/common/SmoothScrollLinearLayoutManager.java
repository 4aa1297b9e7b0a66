// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// a LinearLayoutManager whose smooth scroll brings the target row to the top.
package com.chad.library.adapter.flexibleadapter_ui.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    private final LinearSmoothScroller mSmoothScroller;

    public SmoothScrollLinearLayoutManager(Context context) {
        this(context, RecyclerView.VERTICAL, false);
    }

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // This scroller snaps rows to the top at LinearSmoothScroller's default speed;
        // FlexibleAdapter's top-snapping scroller moves more slowly.
        mSmoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        mSmoothScroller.setTargetPosition(position);
        startSmoothScroll(mSmoothScroller);
    }
}
