/*
 * A vertical LinearLayoutManager with auto-measure turned off. It sets its own height to the
 * summed heights of its first rows, capped by a maximum visible count, then applies the parent's
 * exact or at-most height. The width is always taken from the spec size. If there are no items, or
 * if measuring throws IndexOutOfBoundsException, it uses the default measure.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    private int mMaxVisibleItemCount;

    public WrapContentLinearLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
        setAutoMeasureEnabled(false);
    }

    public void setMaxVisibleItemCount(int maxVisibleItemCount) {
        // Negative values become 0, which means every item is measured.
        mMaxVisibleItemCount = Math.max(0, maxVisibleItemCount);
    }

    public int getMaxVisibleItemCount() {
        return mMaxVisibleItemCount;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler,
                          RecyclerView.State state,
                          int widthSpec,
                          int heightSpec) {
        int itemCount = getItemCount();
        if (itemCount <= 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        int width = View.MeasureSpec.getSize(widthSpec);
        int measuredHeight = 0;
        // Example: with 10 items, a max of 3 and rows 48px tall, the sum is 144. An AT_MOST spec
        // of 100 then gives 100.
        int visibleItemCount = mMaxVisibleItemCount > 0 ? Math.min(itemCount, mMaxVisibleItemCount) : itemCount;
        try {
            for (int i = 0; i < visibleItemCount; i++) {
                View child = recycler.getViewForPosition(i);
                // No width or height is counted as used by other children.
                measureChildWithMargins(child, 0, 0);
                measuredHeight += getDecoratedMeasuredHeight(child);
                // Each measured view goes back to the recycler so that the real layout can reuse
                // it.
                recycler.recycleView(child);
            }

            int heightMode = View.MeasureSpec.getMode(heightSpec);
            int heightSize = View.MeasureSpec.getSize(heightSpec);
            // An exact height from the parent overrides the summed row heights; an at-most height caps them.
            if (heightMode == View.MeasureSpec.EXACTLY && heightSize > 0) {
                measuredHeight = heightSize;
            } else if (heightMode == View.MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
            setMeasuredDimension(width, measuredHeight);
        } catch (IndexOutOfBoundsException exception) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Predictive item animations are turned off.
        return false;
    }

}
