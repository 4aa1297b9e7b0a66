// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// animators for rows that scroll into view.
package com.chad.library.adapter.flexibleadapter_ui.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.List;

public final class AnimatorHelper {
    private AnimatorHelper() {
    }

    /** Grows the view from scaleFrom to its full size. */
    public static void scaleAnimator(List<Animator> animators, View view, float scaleFrom) {
        view.setScaleX(scaleFrom);
        view.setScaleY(scaleFrom);
        animators.add(ObjectAnimator.ofFloat(view, "scaleX", scaleFrom, 1f));
        animators.add(ObjectAnimator.ofFloat(view, "scaleY", scaleFrom, 1f));
    }
}
