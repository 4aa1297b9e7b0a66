/*
 * Shows or hides a scroll-to-bottom button for a message list as the user scrolls across a
 * threshold one viewport above the list's lowest scroll position. A layout listener and a scroll
 * listener keep the threshold and the last offset current, and each scroll event compares previous
 * and current offsets with the threshold, toggling the button and notifying an optional listener
 * only on a crossing.
 */
package com.dalrolio.ecg.chatui.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalrolio.chat.log.SDKLog;

public class MessageScrollBottomHelper {
    private static final String TAG = "MessageScrollBottomHelper";
    private static final String TAG2 = "MessageScrollBottomHelper2";
    private final ImageView ivScrollToBottom;
    private Listener listener;

    public interface Listener {
        void onShowScrollBottom();

        void onHiderScrollBottom();
    }

    /**
     * Offset from the last scroll event, or from when scrolling went idle or began settling;
     * starts at zero.
     */
    private int previewOffset;
    /**
     * Threshold offset; a negative value disables both show and hide.
     */
    private int bottomOffset = -1;

    public MessageScrollBottomHelper(final RecyclerView recyclerView,
                                     ImageView ivScrollToBottom) {
        this.ivScrollToBottom = ivScrollToBottom;

        bottomOffset = getBottomOffset(recyclerView);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Recomputed on layout changes because scroll range and extent change with the
                // list's size and content.
                bottomOffset = getBottomOffset(recyclerView);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bottomOffset--------------------:" + bottomOffset);
                }

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the offset when a drag ends or a fling starts, so the next onScrolled
                // compares against that position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    previewOffset = recyclerView.computeVerticalScrollOffset();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int currentOffset = recyclerView.computeVerticalScrollOffset();
                bottomOffset = getBottomOffset(recyclerView);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onScrolled currentOffset:" + currentOffset);
                }
                // Both branches notify the listener before changing visibility; with no crossing,
                // the button is left as it is.
                if (isShowScrollBottom(currentOffset)) {
                    if (listener != null) {
                        listener.onShowScrollBottom();
                    }
                    ivScrollToBottom.setVisibility(View.VISIBLE);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG2, "onScrolled isShowScrollBottom-------show-------------:" + currentOffset);
                    }
                } else if (isHideScrollBottom(currentOffset)) {
                    if (listener != null) {
                        listener.onHiderScrollBottom();
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG2, "onScrolled isHideScrollBottom---------hide-----------:" + currentOffset);
                    }
                    ivScrollToBottom.setVisibility(View.GONE);
                }
                previewOffset = currentOffset;

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onScrolled previewOffset:" + previewOffset);
                }
            }
        });
    }

    /**
     * Larger offsets are nearer the bottom, so this means scrolling up past the threshold: with
     * threshold 3000, going from 3200 to 2900 returns true.
     */
    private boolean isShowScrollBottom(int currentOffset) {
        if (bottomOffset < 0) {
            return false;
        }
        return previewOffset >= bottomOffset && currentOffset < bottomOffset;
    }

    /**
     * The reverse crossing: with threshold 3000, going from 2900 to 3100 hides the button.
     */
    private boolean isHideScrollBottom(int currentOffset) {
        if (bottomOffset < 0) {
            return false;
        }
        return previewOffset <= bottomOffset && currentOffset > bottomOffset;
    }

    private int getBottomOffset(RecyclerView recyclerView) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getBottomOffset computeVerticalScrollRange:" + recyclerView.computeVerticalScrollRange());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getBottomOffset computeVerticalScrollExtent:" + recyclerView.computeVerticalScrollExtent());
        }
        // The lowest reachable offset is range minus extent, so this sits one viewport above it:
        // range 5000 and extent 1000 give 3000 against a bottom of 4000, while range 1500 gives
        // -500 and disables the button.
        return recyclerView.computeVerticalScrollRange() - 2 * recyclerView.computeVerticalScrollExtent();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
