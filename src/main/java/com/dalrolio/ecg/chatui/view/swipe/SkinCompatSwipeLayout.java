/*
 * A swipe layout whose background follows skin changes. The skin-support helper reads the
 * background attribute at construction, records any background resource set later in code, and
 * reapplies it when applySkin runs. Both shorter constructors chain to the three-argument one, so
 * the helper is created on every path.
 */
package com.dalrolio.ecg.chatui.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatSwipeLayout extends SwipeLayout implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper mBackgroundTintHelper;
    public SkinCompatSwipeLayout(Context context) {
        this(context, null);
    }

    public SkinCompatSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // The null check covers calls made from the superclass constructor, which run before the
        // helper field is assigned.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void applySkin() {
        // Applying the skin delegates to the helper, which restores the recorded background for
        // the current skin.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
    }
}
