/*
 * A skinnable auto-complete text field whose text passes through EmojiManager.replaceWithImages
 * whenever the text changes or is set, while emoji support is enabled. Both paths size the images
 * to the font's line height. When the keyboard emoji-delete switch is on at inflation, a
 * TextWatcher makes one backspace on an EmojiSpan also remove the rest of that emoji's unicode
 * text. The watcher's three callbacks share state in a fixed order: beforeTextChanged records and
 * removes the span, onTextChanged deletes the leftover characters and resets the text, and
 * afterTextChanged puts the cursor back.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiSpan;

import skin.support.widget.SkinCompatAutoCompleteTextView;

/**
 * <p>输入框类</p>
 * <p>其拓展点为：</p>
 * <li>支持表情输入;</li>
 * <li>支持退格键删除表情;</li>
 * <li>支持表情输入替换表情</li>
 */
public class InputEditText extends SkinCompatAutoCompleteTextView {

    private static final String TAG = "InputEditText";

    public InputEditText(Context context) {
        super(context);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only for views inflated from XML, so a view built in code never
        // gets this watcher.
        if(SwitchManager.get().isKeyboardEmojiDeleteEnable()) {
            addTextChangedListener(new TextWatcher() {

                // spanLength and spanStart are -1 when no emoji deletion is pending.
                // beforeTextChanged sets them and onTextChanged consumes them.
                private int spanLength = -1; //记录删除的表情图标长度
                private int spanStart = -1; //记录删除的表情图标起始位置
                private int lastSelection = -1;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.d(TAG, "text = " + s + ",start = " + start + ",count = " + count + ",after = " + after);
                    // A change that begins at offset 0 is skipped, so an emoji at the very start
                    // of the text gets no extra handling.
                    if (start == 0) {
                        return;
                    }

                    // More characters removed than inserted means this is a deletion, such as a
                    // backspace.
                    if (count > after) {
                        // 此处表示删除
                        Editable editable = getEditableText();
                        // start+count为删除区域的末尾位置
                        int position = start+count;
                        EmojiSpan[] repls = editable.getSpans(position, position, EmojiSpan.class);
                        if (repls == null || repls.length == 0) {
                            return;
                        }
                        for (int i = 0; i < repls.length; i++) {
                            int spanEnd = getEditableText().getSpanEnd(repls[i]);
                            // Only a span whose end equals the end of the deleted range qualifies,
                            // meaning the last character of the emoji is being removed. Example:
                            // an emoji with 2-character unicode spans 5..7 and backspace removes
                            // start 6, count 1. Then position is 7, spanLength becomes 1 and
                            // spanStart becomes 5.
                            if (spanEnd == position) {
                                // 此处spanLength为表情unicode长度减一
                                spanLength = repls[i].getEmoji().getUnicode().length() - 1;
                                spanStart = getEditableText().getSpanStart(repls[i]);
                                // The span is removed before its text goes, so no image remains on
                                // the partly deleted emoji.
                                getEditableText().removeSpan(repls[i]);
                            }
                        }
                    }
                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (spanLength > -1 && spanStart != -1 && count < before) {
                        int deleteStart = spanStart;
                        // Continuing the example, deleteStart 5 and end 6 remove the one character
                        // left over once the character at 6 is gone.
                        int end = deleteStart + spanLength;
                        if (deleteStart >= 0  && end <= getEditableText().length()) {
                            // The pending state is cleared before delete and setText because those
                            // calls re-enter this watcher. Stale values there would trigger
                            // another deletion.
                            spanLength = -1;
                            spanStart = -1;
                            Editable editable = getEditableText().delete(deleteStart, end);
                            // setText resets the selection, so the cursor after the delete is
                            // saved here and restored in afterTextChanged.
                            lastSelection = getSelectionStart();
                            // Setting the text goes through this class's setText override, which
                            // re-applies emoji images to the edited buffer.
                            setText(editable);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This runs only after onTextChanged has stored a cursor position, and the
                    // position is cleared once used.
                    if (lastSelection >= 0) {
                        setSelection(Math.max(lastSelection, 0));
                        lastSelection = -1;
                    }
                }
            });
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (EmojiManager.getInstance().isEmojiEnable()) {
            // 根据当前的字体大小计算表情的实际尺寸
            Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
            // The line height is descent minus ascent. Example: an ascent of -30 and a descent of
            // 8 give 38px, used as both the width and the height of each image.
            float height = fontMetrics.descent - fontMetrics.ascent;
            // The live editable text is processed in place after each change.
            EmojiManager.getInstance().replaceWithImages(getContext(), getText(), height, height);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (EmojiManager.getInstance().isEmojiEnable()) {
            // A null text becomes empty so that the SpannableStringBuilder can be created.
            if (text == null) {
                text = "";
            }
            // Images are applied to a copy of the incoming text before it reaches the superclass.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // 根据当前的字体大小计算表情的实际尺寸
            Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
            float height = fontMetrics.descent - fontMetrics.ascent;
            EmojiManager.getInstance().replaceWithImages(getContext(), builder, height, height);
            super.setText(builder, type);
        } else {
            super.setText(text, type);
        }
    }
}
