/*
 * A frame holding two ImageViews with matrix scaling, laid out side by side across the bottom 90%
 * of the frame and overlapping at the centre. After each layout, every image view posts a call to
 * KillStreakCardResourceHelper.applyHeroMatrix with its LEFT or RIGHT slot, so the drawn image is
 * placed by that helper rather than by the frame. Callers reach the two views through the getters
 * to set their images.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrolio.ecg.chatui.view.helper.KillStreakCardResourceHelper;

public class KillStreakHeroGroupView extends FrameLayout {

    private ImageView leftHeroView;
    private ImageView rightHeroView;

    public KillStreakHeroGroupView(Context context) {
        this(context, null);
    }

    public KillStreakHeroGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KillStreakHeroGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        leftHeroView = createHeroImageView(context);
        rightHeroView = createHeroImageView(context);
        addView(leftHeroView);
        addView(rightHeroView);
    }

    private ImageView createHeroImageView(Context context) {
        ImageView imageView = new ImageView(context);
        // With MATRIX scaling, the image is drawn only through the view's image matrix and is
        // never fitted to the bounds automatically.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        return imageView;
    }

    public ImageView getLeftHeroView() {
        return leftHeroView;
    }

    public ImageView getRightHeroView() {
        return rightHeroView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // If there is no usable size, the layout falls back to FrameLayout's default.
        if (width <= 0 || height <= 0) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        // Example: for width 300 and height 200, heroHeight is 180 and heroTop is 20. half is 150
        // and overlap is 30, so the left view spans 0..180, the right view spans 120..300, and
        // they share 60px.
        int heroHeight = Math.round(height * 0.9F);
        int heroTop = height - heroHeight;
        int half = Math.round(width / 2.0F);
        int overlap = Math.round(half * 0.2F);

        layoutHero(leftHeroView, 0, heroTop, half + overlap, heroTop + heroHeight, KillStreakCardResourceHelper.HeroSlot.LEFT);
        // The right view was added second, so it draws over the left view where the two overlap.
        layoutHero(rightHeroView, half - overlap, heroTop, width, heroTop + heroHeight, KillStreakCardResourceHelper.HeroSlot.RIGHT);
    }

    private void layoutHero(ImageView imageView,
                            int left,
                            int top,
                            int right,
                            int bottom,
                            final KillStreakCardResourceHelper.HeroSlot slot) {
        imageView.layout(left, top, right, bottom);
        // The matrix is applied on a later main-thread turn, after the view has its new bounds.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                KillStreakCardResourceHelper.applyHeroMatrix(imageView, slot);
            }
        });
    }
}
