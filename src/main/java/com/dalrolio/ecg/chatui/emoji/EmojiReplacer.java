/*
 * Contract for replacing text in a Spannable or SpannableStringBuilder with emoji images of a
 * given size and padding. Each method also receives another EmojiReplacer.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public interface EmojiReplacer {

    void replaceWithImages(Context context, Spannable text, float emojiWidth, float emojiHeight, RectF emojiPadding, EmojiReplacer emojiReplacer);

    void replaceWithImages(Context context, SpannableStringBuilder text, float emojiWidth, float emojiHeight, RectF emojiPadding, EmojiReplacer emojiReplacer);
}
