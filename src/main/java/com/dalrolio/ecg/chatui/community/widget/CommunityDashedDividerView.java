/*
 * Draws one horizontal dashed line at half the view's height, running between its left and right
 * padding. The paint, stroke width and dash pattern are built once in the constructor and reused
 * on every draw.
 */
package com.dalrolio.ecg.chatui.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Community 统一虚线分割线。
 */
public class CommunityDashedDividerView extends View {

    private static final int DIVIDER_COLOR = 0xFF917351;
    private final Paint paint;

    public CommunityDashedDividerView(Context context) {
        this(context, null);
    }

    public CommunityDashedDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes scale with screen density: at density 2 the stroke is 2px, and the pattern is 8px
        // drawn then 6px gap.
        float density = context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DIVIDER_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        float onSegment = 4f * density;
        float offSegment = 3f * density;
        paint.setPathEffect(new DashPathEffect(new float[]{onSegment, offSegment}, 0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int startX = getPaddingLeft();
        int endX = getWidth() - getPaddingRight();
        // Nothing is drawn when padding leaves no room; for example, width 10 with 6px padding on
        // each side gives endX 4, which is not past startX 6.
        if (endX <= startX) {
            return;
        }
        float centerY = getHeight() * 0.5f;
        canvas.drawLine(startX, centerY, endX, centerY, paint);
    }
}
