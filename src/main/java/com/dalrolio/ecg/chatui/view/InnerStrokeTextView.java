/*
 * Draws a TextView's text with an optional outline and an optional vertical two-color fill
 * gradient, and falls back to normal TextView drawing when neither is active. The constructor
 * reads the stroke and gradient settings from XML attributes and converts the stroke width from dp
 * to pixels. The setters change those settings later and request a redraw. onDraw paints an
 * outline pass first and a fill pass on top, both with the view's own TextPaint, and then clears
 * the shader it set.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvetor.chatui.sdk.R;

public class InnerStrokeTextView extends AppCompatTextView {

    private static final String TAG = "InnerStrokeTextView";

    /**
     * Outline color; it starts as the current text color when there are no attributes or the
     * attribute is missing.
     */
    private int _strokeColor;

    /**
     * Outline width in pixels once the constructor ends; a value of zero or less turns the outline
     * pass off.
     */
    private float _strokeWidth;

    private float textSize;

    private static final int DEFAULT_STROKE_WIDTH = 0;
    private boolean gradientEnabled;
    private int gradientStartColor;
    private int gradientEndColor;
    /**
     * Fraction of the view height where the gradient reaches its end color; onDraw clamps it to
     * 0..1 before use.
     */
    private float gradientStartRatio = 0.2f;

    public InnerStrokeTextView(Context context) {
        this(context, null);
    }

    public InnerStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InnerStrokeTextView);
            _strokeColor = a.getColor(R.styleable.InnerStrokeTextView_textStrokeColor,
                this.getCurrentTextColor());
            // The width is read as a plain float in dp, not as a dimension, and is converted to
            // pixels below.
            _strokeWidth = a.getFloat(R.styleable.InnerStrokeTextView_textStrokeWidth,
                DEFAULT_STROKE_WIDTH);
            gradientEnabled = a.getBoolean(R.styleable.InnerStrokeTextView_textGradientEnabled,
                false);
            gradientStartColor = a.getColor(R.styleable.InnerStrokeTextView_textGradientStartColor,
                this.getCurrentTextColor());
            gradientEndColor = a.getColor(R.styleable.InnerStrokeTextView_textGradientEndColor,
                this.getCurrentTextColor());
            gradientStartRatio = a.getFloat(R.styleable.InnerStrokeTextView_textGradientStartRatio,
                0.2f);
            a.recycle();
        } else {
            _strokeColor = this.getCurrentTextColor();
            _strokeWidth = DEFAULT_STROKE_WIDTH;
        }
        // Rounds to whole pixels through dpToPx, e.g. 1.5 dp at density 3 gives 1.5*3+0.5 = 5.0,
        // so 5 px.
        _strokeWidth = dpToPx(context, _strokeWidth);

        textSize = getContext().getResources()
                               .getDimensionPixelSize(R.dimen.ecg_new_group_dialog_btn_size);
    }

    public void setStrokeColor(int color) {
        this._strokeColor = color;
        invalidate();
    }

    /**
     * Stores the value as given, without the dp conversion the constructor applies.
     */
    public void setStrokeWidth(int strokeWidth) {
        this._strokeWidth = strokeWidth;
        invalidate();
    }

    public void setTextGradientEnabled(boolean enabled) {
        gradientEnabled = enabled;
        invalidate();
    }

    public void setTextGradientColors(int startColor, int endColor, float startRatio) {
        gradientEnabled = true;
        gradientStartColor = startColor;
        gradientEndColor = endColor;
        gradientStartRatio = startRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        // Empty text, or a view not yet laid out, gets the default TextView drawing.
        if (TextUtils.isEmpty(text) || getLayout() == null) {
            super.onDraw(canvas);
            return;
        }

        if (_strokeWidth <= 0.0F && !gradientEnabled) {
            super.onDraw(canvas);
            return;
        }

        // The view's own paint is changed in place, which is why the shader is reset at the end.
        // super.onDraw is not called on this path, so each pass draws the whole text as one run
        // starting at the left compound padding.
        TextPaint paint = getPaint();
        float x = getCompoundPaddingLeft();
        float baseline = getBaseline();

        if (_strokeWidth > 0.0F) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(_strokeWidth);
            paint.setShader(null);
            paint.setColor(_strokeColor);
            // The outline goes down first; the fill drawn over it covers the stroke's inner half,
            // so the outer edge remains as the visible outline.
            canvas.drawText(text, 0, text.length(), x, baseline, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        if (gradientEnabled) {
            // Example: a ratio of 1.5 clamps to 1.0; with 0.2 on a 100 px tall view, endY =
            // round(100*0.2) = 20.
            float r = Math.max(0.0f, Math.min(1.0f, gradientStartRatio));
            int startY = getPaddingTop();
            int endY = Math.round(getHeight() * r);
            // The gradient runs from the top padding to the given fraction of the view height.
            // CLAMP keeps the end colors beyond those bounds.
            paint.setShader(new LinearGradient(0.0f, (float) startY, 0.0f,
                (float) endY, new int[] { gradientStartColor, gradientEndColor },
                new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            paint.setColor(this.getCurrentTextColor());
        }

        canvas.drawText(text, 0, text.length(), x, baseline, paint);
        // Clears the shader so later uses of the shared paint, such as the default drawing path,
        // don't pick up the gradient.
        paint.setShader(null);
    }

    public static int dpToPx(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 2 dp at
        // density 2.75 gives 5.5+0.5 = 6.
        return (int) (dpValue * scale + 0.5f);
    }
}
