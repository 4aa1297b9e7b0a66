/*
 * Draws a text view's text twice: first with a stroke-style paint in an outline color and width,
 * then with the view's own text paint on top, which gives the glyphs an outer outline. The stroke
 * paint is created lazily by getStrokePaint and configured from styled attributes or the setters.
 * Its typeface follows the setTypeface overrides and its text size follows the view's paint.
 * onDraw falls back to normal drawing unless SwitchManager flags enable the custom path, and edit
 * mode skips the flags. Because drawText ignores the layout's ellipsis, the custom path rebuilds
 * the ellipsized string itself.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalrolio.ecg.chat.core.config.SwitchManager;

public class OuterStrokeTextView extends AppCompatTextView {
    private final String TAG = "OuterStrokeTextView";
    private Paint mStrokePaint;
    /**
     * Reused on every draw to receive the canvas clip bounds, so onDraw allocates no Rect.
     */
    private Rect rect = new Rect();

    /**
     * Left edge of the last clip that spanned the full view width, kept across draws so partial
     * redraws place the text at the same x.
     */
    private int mLeft;

    public OuterStrokeTextView(Context context) {
        this(context, null);
    }

    public OuterStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OuterStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attribute = context.obtainStyledAttributes(attrs,
                com.lanvetor.chatui.sdk.R.styleable.OuterStrokeTextView);

        final int outlineStrokeColor = attribute.getColor(
                com.lanvetor.chatui.sdk.R.styleable.OuterStrokeTextView_outlineColor, 0);
        final float outlineStrokeSize = attribute.getDimensionPixelSize(
                com.lanvetor.chatui.sdk.R.styleable.OuterStrokeTextView_outlineWidth, 0);
        // The outline is set here only when both the color and the width are nonzero; otherwise
        // the stroke paint is left for the setters or the typeface overrides to create.
        if (outlineStrokeColor != 0 && outlineStrokeSize > 0) {
            getStrokePaint().setColor(outlineStrokeColor);
            getStrokePaint().setStrokeWidth(outlineStrokeSize);
        }
        attribute.recycle();
    }

    /**
     * Flags and alpha are copied only once, when the paint is created. Afterwards the typeface is
     * kept in step through the setTypeface overrides, and the text size is refreshed in onDraw.
     */
    private void initStrokePaint() {
        if (mStrokePaint == null) {
            mStrokePaint = new Paint();
            mStrokePaint.setTextSize(getPaint().getTextSize());
            mStrokePaint.setTypeface(getPaint().getTypeface());
            mStrokePaint.setFlags(getPaint().getFlags());
            mStrokePaint.setAlpha(getPaint().getAlpha());
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The stroke paint takes the same typeface as the text so the outline follows the same
        // glyph shapes. This call also creates the paint if it is still missing.
        getStrokePaint().setTypeface(tf);
        super.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        getStrokePaint().setTypeface(tf);
        super.setTypeface(tf, style);
    }

    private Paint getStrokePaint() {
        if (mStrokePaint == null) {
            initStrokePaint();
        }
        return mStrokePaint;
    }

    public void setOutlineColor(int color) {
        getStrokePaint().setColor(color);
        invalidate();
    }

    public void setOutlineWidth(float width) {
        getStrokePaint().setStrokeWidth(width * 2);
        getStrokePaint().setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In edit mode the flag lookup is skipped and the custom path always runs.
        if (!isInEditMode() && !SwitchManager.get().isStrokeBugFixEnable()) {
            super.onDraw(canvas);
            return;
        }
        if (mStrokePaint != null) {
            // Copied on every frame so the outline still matches after a text size change.
            mStrokePaint.setTextSize(getPaint().getTextSize());
            if (getText() != null) {
                String text = getText().toString();
                if (isInEditMode() || SwitchManager.get().isAndroidStrokeOptEnable()) {
                    int lines = getLineCount();
                    if (getEllipsize() == TextUtils.TruncateAt.START) {
                        int ellipsizeLength = 0;
                        if (getLayout() != null) {
                            ellipsizeLength = getLayout().getEllipsisCount(0);
                        }
                        if (ellipsizeLength > 0) {
                            text = "..." + getText().toString().substring(ellipsizeLength);
                        }

                    } else if (getEllipsize() == TextUtils.TruncateAt.END) {
                        try {
                            int ellipsizeLength = 0;
                            if (getLayout() != null) {
                                // The end ellipsis is read from the last line. For example, a
                                // 20-character text with 5 hidden keeps the first 15 characters
                                // plus "...". A line count of 0 makes the index -1, and the catch
                                // below only logs that failure.
                                ellipsizeLength = getLayout().getEllipsisCount(lines - 1);
                            }
                            if (ellipsizeLength > 0) {
                                text = getText().toString().substring(0, getText().length() - ellipsizeLength) + "...";
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "发生错误了", e);
                        }
                    } else if (getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
                        boolean singleLine = false;
                        // isSingleLine exists only from API 29, so on older versions only maxLines
                        // 1 enables this branch.
                        if (Build.VERSION.SDK_INT >= 29) {
                            singleLine = isSingleLine();
                        }

                        if (singleLine || getMaxLines() == 1) {
                            int ellipsizeLength = 0;
                            int ellipsizeStart = 0;
                            if (getLayout() != null) {
                                ellipsizeLength = getLayout().getEllipsisCount(0);
                            }
                            if (getLayout() != null) {
                                ellipsizeStart = getLayout().getEllipsisStart(0);
                            }
                            if (ellipsizeLength > 0) {
                                // Cuts the hidden span out of the middle. For example,
                                // "abcdefghij" with the ellipsis starting at 3 and 4 hidden gives
                                // "abc...hij".
                                text = getText().toString().substring(0, ellipsizeStart) +
                                        "..."
                                        + getText().toString().substring(ellipsizeStart + ellipsizeLength);
                            }
                        }
                    }
                }

                canvas.getClipBounds(rect);

                if (rect.right - rect.left == getWidth()) {
                    mLeft = rect.left;
                }

                float baseline = getBaseline();

                int gravity = getGravity();
                float x;
                // Gravity.START includes the LEFT bits, so it also takes this branch. Any gravity
                // other than left or right is treated as centered.
                if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                    x = getCompoundPaddingLeft() - getPaddingLeft();
                } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    x = getWidth() - getStrokePaint().measureText(text) - getCompoundPaddingRight();
                } else {
                    //居中对齐
                    x = (getWidth() - getStrokePaint().measureText(text) - getCompoundPaddingLeft() - getCompoundPaddingRight()) / 2f;
                }
                if (!isInEditMode() && !SwitchManager.get().isAndroidStrokeOptEnable()) {
                    super.onDraw(canvas);
                } else {
                    // The outline is drawn first so the fill drawn next covers the inner half of
                    // the stroke and only the outer part stays visible.
                    canvas.drawText(text, mLeft + getPaddingLeft() + x, rect.top + baseline, getStrokePaint());
                    TextPaint textPaint = getPaint();
                    // Syncs the fill paint with the current state's text color before drawing it
                    // over the outline.
                    textPaint.setColor(getCurrentTextColor());
                    canvas.drawText(text, mLeft + getPaddingLeft() + x, rect.top + baseline, textPaint);
                }


            }


        }
    }
}
