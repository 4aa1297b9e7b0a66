/*
 * A TextView that, when emoji or game resources are enabled, copies its text into a span builder
 * in which EmojiManager and then GameResourceManager replace matches with images at one square
 * size. Those spans are then bound to this view before display. Both enable flags are read once at
 * construction, so later changes in the managers don't affect an existing view. If enabled, the
 * measured width is replaced after each measure to fit the laid-out text plus padding.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.EmojiSendDisplayHelper;
import com.dalrolio.ecg.chatui.emoji.GameResourceManager;

public class EmojiOnlyTextView extends AppCompatTextView {
    private static final String TAG = "EmojiOnlyTextView";

    /**
     * emoji 的默认大小
     */
    private float defaultEmojiSize;
    private boolean isSupportDelWhileSpace; // 是否在测量后按内容宽度调整自身宽度
    private boolean isEmojiEnable;
    private boolean isGameResEnable;

    public void setEmojiSize(float size) {
        this.defaultEmojiSize = size;
    }

    public EmojiOnlyTextView(Context context) {
        this(context, null);
    }

    /**
     * Only left and right are read from attributes; top and bottom stay 0.
     */
    private RectF emojiPaddingRect = new RectF();

    public EmojiOnlyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EmojiOnlyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        defaultEmojiSize = context.getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.EmojiTextView, defStyleAttr, 0);
        try {
            if (attributes.hasValue(R.styleable.EmojiTextView_emojiPaddingLeft)) {
                this.emojiPaddingRect.left = attributes.getDimensionPixelSize(R.styleable.EmojiTextView_emojiPaddingLeft, 0);
            }
            if (attributes.hasValue(R.styleable.EmojiTextView_emojiPaddingRight)) {
                this.emojiPaddingRect.right = attributes.getDimensionPixelSize(R.styleable.EmojiTextView_emojiPaddingRight, 0);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            attributes.recycle();
        }

        isEmojiEnable = EmojiManager.getInstance().isEmojiEnable();
        isGameResEnable = GameResourceManager.getInstance().isGameResEnable();
    }

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type) {
        // During the superclass constructor both flags are still false, so any text set there
        // passes through unchanged.
        if (!isEmojiEnable && !isGameResEnable) {
            // 直接调用父类处理
            super.setText(text, type);
        } else {
            // Null text becomes empty so the builder always gets non-null input.
            final CharSequence content = (text == null) ? "" : text;
            final SpannableStringBuilder textWithImages = new SpannableStringBuilder(content);
            if (isEmojiEnable) {
                // Width and height are both defaultEmojiSize, so every replaced image is square.
                EmojiManager.getInstance().replaceWithImages(getContext(), textWithImages, defaultEmojiSize, defaultEmojiSize, emojiPaddingRect);
            }
            // 支持贴图时才进行贴图替换
            if (isGameResEnable) {
                GameResourceManager.getInstance().replaceWithImages(getContext(), textWithImages, defaultEmojiSize, defaultEmojiSize, emojiPaddingRect);
            }
            // Runs after both replacements, so spans from either manager are bound to this view.
            EmojiSendDisplayHelper.attachHostToEmojiSpans(textWithImages, this,
                    EmojiSendDisplayHelper.isFixEnable());
            super.setText(textWithImages, type);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the normal measure and overrides only the width; the measured height is kept.
        if (isSupportDelWhileSpace) {
            onMeasureOnlyEmoji();
        }
    }

    public void setSupportDelWhileSpace(boolean supportDelWhileSpace) {
        this.isSupportDelWhileSpace = supportDelWhileSpace;
    }

    /**
     * 根据布局内容重新设置测量宽度：左对齐时取第一行内容宽度，否则取布局宽度，再加上左右内边距。
     */
    private void onMeasureOnlyEmoji() {
        final Layout layout = getLayout();
        // Without a layout yet, the measured size is left as it is.
        if (layout == null) {
            return;
        }
        int lineNum = layout.getLineCount();
        if (lineNum <= 0) {
            return;
        }
        int nowMeasureWidth = getMeasuredWidth();
        int needWidth;
        int horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Only exact LEFT matches here, and only the first line is used: a line width of 100.4
        // with paddings 8 and 8 gives 116 px. START and other gravities take the layout-width
        // branch.
        if (horizontalGravity == Gravity.LEFT) {
            // 左对齐，则宽度只需第一行的内容宽度
            needWidth = (int) layout.getLineWidth(0) + this.getPaddingRight() + this.getPaddingLeft();
        } else {
            // 其他对齐方式使用布局宽度
            needWidth = layout.getWidth() + this.getPaddingRight() + this.getPaddingLeft();
        }
        // Skipping an equal width avoids a redundant setMeasuredDimension call.
        if (nowMeasureWidth == needWidth) {
            return;
        }
        setMeasuredDimension(needWidth, getMeasuredHeight());
    }
}
