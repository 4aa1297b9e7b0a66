/*
 * A TextView that, when emoji or game-resource image replacement is switched on, turns incoming
 * text into a spannable in which the managers swap matching text for images sized by
 * defaultEmojiSize. init reads the enable flags, default size and left/right emoji padding once
 * during construction. Later changes to the managers' switches do not reach an existing view, and
 * setText checks those cached flags on every call.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.EmojiSendDisplayHelper;
import com.dalrolio.ecg.chatui.emoji.GameResourceManager;

public class EmojiTextView extends AppCompatTextView {


    private static final String TAG = "EmojiTextView";
    /**
     * Only left and right are read from XML attributes; top and bottom stay 0. The rect is passed
     * only to game-resource replacement, not to emoji replacement.
     */
    private RectF emojiPaddingRect = new RectF();
    private float defaultEmojiSize;
    private boolean isEmojiEnable;
    private boolean isGameResEnable;

    /**
     * Overrides the dimension loaded in init, but affects only text set afterwards, because spans
     * are built inside setText.
     */
    public void setEmojiSize(float defaultEmojiSize) {
        this.defaultEmojiSize = defaultEmojiSize;
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs after super, so any text the TextView constructor applies from attributes
        // passes through setText while both flags are still false, and it is set without
        // conversion.
        init(context, attrs, defStyleAttr);
    }

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        defaultEmojiSize = context.getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
        // Attributes resolve against defStyleAttr, which is textViewStyle when a shorter
        // constructor is used, with no default style resource. recycle in finally releases the
        // array even if reading throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EmojiTextView, defStyleAttr, 0);
        try {
            if (array.hasValue(R.styleable.EmojiTextView_emojiPaddingLeft)) {
                emojiPaddingRect.left = array.getDimensionPixelSize(R.styleable.EmojiTextView_emojiPaddingLeft, 0);
            }
            if (array.hasValue(R.styleable.EmojiTextView_emojiPaddingRight)) {
                emojiPaddingRect.right = array.getDimensionPixelSize(R.styleable.EmojiTextView_emojiPaddingRight, 0);
            }
        } finally {
            array.recycle();
        }
        isEmojiEnable = EmojiManager.getInstance().isEmojiEnable();
        isGameResEnable = GameResourceManager.getInstance().isGameResEnable();
    }

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type) {
        if (isEmojiEnable || isGameResEnable) {
            // A null text becomes an empty builder, so the managers always get a non-null
            // spannable.
            CharSequence outText = text == null ? "" : text;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(outText);
            if (isEmojiEnable) {
                // Emoji replacement runs before game resources, both on the same builder, with
                // width and height both defaultEmojiSize.
                EmojiManager.getInstance().replaceWithImages(getContext(), spannableStringBuilder, defaultEmojiSize, defaultEmojiSize);
            }
            if (isGameResEnable) {
                GameResourceManager.getInstance().replaceWithImages(getContext(), spannableStringBuilder, defaultEmojiSize, defaultEmojiSize, emojiPaddingRect);
            }
            EmojiSendDisplayHelper.attachHostToEmojiSpans(spannableStringBuilder, this, EmojiSendDisplayHelper.isFixEnable());
            super.setText(spannableStringBuilder, type);
        } else {
            // With both switches off, the original text and buffer type pass through unchanged,
            // null included.
            super.setText(text, type);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
