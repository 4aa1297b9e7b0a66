/*
 * Replaces the game-resource tokens that GameResourceManager finds with GameResourceSpan images.
 * The SpannableStringBuilder overload does the work: it skips ranges whose start already carries a
 * GameResourceSpan, and adds a span only when the resource's drawable can be obtained right now.
 * The Spannable overload runs that work on a builder copy, then puts each GameResourceSpan from
 * the copy back onto the original text at the same offsets and with the same flags.
 */
package com.dalrolio.ecg.chatui.emoji.impl;

import android.content.Context;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.dalrolio.ecg.chatui.emoji.EmojiReplacer;
import com.dalrolio.ecg.chatui.emoji.GameResourceManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;
import com.dalrolio.ecg.chatui.emoji.model.GameResourceSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏资源表情转换类
 */
public class GameResourceReplacerImpl implements EmojiReplacer {

  @Override
  public void replaceWithImages(Context context, final Spannable text, float emojiSize, float defaultEmojiSize, RectF emojiPadding, EmojiReplacer fallback) {
    // The builder copy carries the text's existing spans, so the duplicate check in the other
    // overload also sees spans that were already on the original.
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
    replaceWithImages(context, spannableStringBuilder, emojiSize, defaultEmojiSize, emojiPadding, fallback);
    // Spans that already existed are copied back as well; setting an attached span again at its
    // own range leaves it where it was.
    for (GameResourceSpan span : spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), GameResourceSpan.class)) {
      text.setSpan(span, spannableStringBuilder.getSpanStart(span), spannableStringBuilder.getSpanEnd(span), spannableStringBuilder.getSpanFlags(span));
    }
  }

  @Override
  public void replaceWithImages(Context context, final SpannableStringBuilder text, float emojiSize, float defaultEmojiSize, RectF emojiPadding, EmojiReplacer fallback) {
    GameResourceManager manager = GameResourceManager.getInstance();
    GameResourceSpan[] spans = text.getSpans(0, text.length(), GameResourceSpan.class);
    List<Integer> startList = new ArrayList<Integer>(spans.length);
    for (GameResourceSpan span : spans) {
      startList.add(text.getSpanStart(span));
    }

    List<EmojiRange> list = manager.findAllGameResource(text);
    List<EmojiRange> removedList = new ArrayList<EmojiRange>();
    for (int i = 0; i < list.size(); i++) {
      EmojiRange range = list.get(i);

      // As with emojis, a match is skipped only on an equal start offset.
      if(startList.contains(range.start)) {
        continue;
      }

      // A resource whose drawable cannot be obtained keeps its plain text and is only recorded in
      // removedList.
      if(range.emoji.getDrawable(context) != null){
        if(emojiPadding != null){
          text.setSpan(new GameResourceSpan(context, range.emoji, emojiSize, emojiPadding.left, emojiPadding.right), range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
          text.setSpan(new GameResourceSpan(context, range.emoji, emojiSize), range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
      else {
        removedList.add(range);
      }
    }
  }

}
