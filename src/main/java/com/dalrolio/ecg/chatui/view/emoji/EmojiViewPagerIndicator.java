/*
 * Draws the page dots under the emoji pages. init replaces all dots with count equal-sized views
 * and fills the first. selectTo repaints every dot, the one at the given position in the selected
 * color and the rest in the other.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrolio.ecg.chatui.utils.UILibUtils;

/**
 * The row of dots under the emoji pages: one dot a page, the current one filled.
 */
public class EmojiViewPagerIndicator extends LinearLayout {
    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_MARGIN_DP = 3;

    public EmojiViewPagerIndicator(Context context) {
        this(context, null);
    }

    public EmojiViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void init(int count) {
        // Clearing first keeps repeated calls from stacking dots; a count of 0 leaves the row
        // empty.
        clearAllDotViews();
        int size = UILibUtils.dp2px(getContext(), DOT_SIZE_DP);
        int margin = UILibUtils.dp2px(getContext(), DOT_MARGIN_DP);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        selectTo(0);
    }

    public void selectTo(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A fresh drawable per dot, so no two views share one background; a position outside
            // 0..count-1 leaves every dot unselected.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.parseColor("#FF4A90E2") : Color.parseColor("#FFB0BEC5"));
            getChildAt(i).setBackground(dot);
        }
    }

    public void clearAllDotViews() {
        removeAllViews();
    }
}
