package com.dalrolio.ecg.chatui.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipe row under its older name; SkinCompatSwipeLayout builds on it.
 */
public class SwipeLayout extends SwipeRevealLayout {

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
