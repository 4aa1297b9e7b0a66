/*
 * Grows a page's bottom padding by the keyboard's height while the keyboard covers the window.
 * assistActivity hooks a global layout listener on the activity's content view. On each layout
 * pass the listener measures the strip below the visible frame and resets the padding only when
 * that height changes. The listener is removed once the page view is detached.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Works around adjustResize not applying to a full-screen window (Android issue 5497): when the
 * visible part of the window shrinks by more than a quarter, the keyboard is taken to be up and the
 * page's bottom padding grows by its height.
 */
public class AndroidBug5497Workaround {
    private final View mContentView;
    private final View mFragmentView;
    /**
     * Padding the page had before any keyboard; every change adds to this, not to the current
     * padding, so heights never pile up.
     */
    private final int mBottomPadding;
    /**
     * -1 matches no real height, so the first layout pass always sets the padding.
     */
    private int mKeyboardHeightPrevious = -1;

    public static void assistActivity(Activity activity, View fragmentView) {
        if (activity == null || fragmentView == null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            new AndroidBug5497Workaround(content, fragmentView);
        }
    }

    private AndroidBug5497Workaround(View contentView, View fragmentView) {
        mContentView = contentView;
        mFragmentView = fragmentView;
        mBottomPadding = fragmentView.getPaddingBottom();
        // Kept in a local so the very instance that was added can be removed on detach; once
        // removed it is not added again, since the attach callback does nothing.
        final ViewTreeObserver.OnGlobalLayoutListener listener = this::possiblyResizeChildOfContent;
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        mFragmentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int totalHeight = mContentView.getRootView().getHeight();
        int hidden = totalHeight - visible.bottom;
        // E.g. root 2400 px, visible bottom 1500: the 900 hidden is over 600, so 900 is the
        // keyboard; a 120 px strip stays under a quarter and counts as 0.
        int keyboardHeight = hidden > totalHeight / 4 ? hidden : 0;
        if (keyboardHeight != mKeyboardHeightPrevious) {
            mFragmentView.setPadding(mFragmentView.getPaddingLeft(), mFragmentView.getPaddingTop(),
                    mFragmentView.getPaddingRight(), mBottomPadding + keyboardHeight);
            mKeyboardHeightPrevious = keyboardHeight;
        }
    }
}
