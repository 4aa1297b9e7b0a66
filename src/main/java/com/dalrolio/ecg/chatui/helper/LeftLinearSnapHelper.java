/*
 * Snaps a RecyclerView so the chosen item's leading edge lines up with the list's padded start,
 * instead of centering it as LinearSnapHelper does. findSnapView picks the first visible item or
 * the one after it, and calculateDistanceToFinalSnap measures how far that view's start sits from
 * the padded start on each scrollable axis. Orientation helpers are built on first use and cached
 * per axis.
 */
package com.dalrolio.ecg.chatui.helper;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class LeftLinearSnapHelper extends LinearSnapHelper {

    private static final String TAG = "LeftLinearSnapHelper";
    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(
            RecyclerView.LayoutManager layoutManager, View targetView) {
        // Index 0 is the horizontal distance and index 1 the vertical one; an axis that cannot
        // scroll stays 0, so the snap moves along the scrolling axis only.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Layout managers that are not LinearLayoutManager fall back to the parent's center
        // snapping.
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return getStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return getStartView(layoutManager, getVerticalHelper(layoutManager));
            }
        }

        return super.findSnapView(layoutManager);
    }


    private int distanceToStart(View targetView, OrientationHelper helper) {
        Log.d(TAG, "getDecoratedStart: " + helper.getDecoratedStart(targetView));
        Log.d(TAG, "getStartAfterPadding: " + helper.getStartAfterPadding());
        // A positive result means the view starts past the padded start; for example, a decorated
        // start of 48 with 16 start padding gives 32 pixels to scroll.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    private View getStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChildPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // Once the last adapter item is fully visible, returning null means no snap, so the
            // list can rest at its end.
            final boolean isLastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition() ==
                    layoutManager.getItemCount() - 1;
            if (firstChildPosition == RecyclerView.NO_POSITION || isLastItem) {
                return null;
            }

            View firstChildView = layoutManager.findViewByPosition(firstChildPosition);
            Log.d(TAG, "getDecoratedEnd: " + helper.getDecoratedEnd(firstChildView));
            Log.d(TAG, "getDecoratedMeasurement: " + helper.getDecoratedMeasurement(firstChildView));
            // With a 200-pixel item, an end at 120 meets the half mark of 100, so the first item
            // is kept; an end at 80 does not, so the next item is chosen.
            if (helper.getDecoratedEnd(firstChildView) >= helper.getDecoratedMeasurement(firstChildView) / 2 &&
                    helper.getDecoratedEnd(firstChildView) > 0) {
                return firstChildView;
            } else {
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() ==
                        layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChildPosition + 1);
                }
            }
        }
        return super.findSnapView(layoutManager);
    }
}
