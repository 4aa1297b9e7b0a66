/*
 * Turns the emoji ranges that EmojiManager finds in a text into EmojiSpan image spans, changing
 * the text in place. Before adding spans it records the start offsets of EmojiSpans already on the
 * text, so running it again over the same text skips ranges it has already replaced. GIF-type
 * emojis are left as plain text. When SwitchManager's main-thread option is on, each new span gets
 * attachToText before setSpan, so its background drawable load can later re-set the span and force
 * a relayout. The SpannableStringBuilder overload only forwards to the Spannable one.
 */
package com.dalrolio.ecg.chatui.emoji.impl;

import android.content.Context;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.EmojiReplacer;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;
import com.dalrolio.ecg.chatui.emoji.model.EmojiSpan;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiReplacerImpl implements EmojiReplacer {

  @Override
  public void replaceWithImages(Context context, final Spannable text, float emojiSize, float defaultEmojiSize, RectF emojiPadding, EmojiReplacer fallback) {

    EmojiManager manager = EmojiManager.getInstance();

    // 记录已有 EmojiSpan 的起始位置，判断是否已经替换过
    EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
    List<Integer> startList = new ArrayList<Integer>(spans.length);
    for (EmojiSpan span : spans) {
      startList.add(text.getSpanStart(span));
    }


    List<EmojiRange> list = manager.findAllEmojis(text);
    for (int i = 0; i < list.size(); i++) {
      EmojiRange range = list.get(i);
      // GIF-type emojis never get an EmojiSpan and keep their original characters.
      if(range != null && range.emoji != null && range.emoji.getType() == Emoji.Type.GIF ){
        continue;
      }

      // Only the start offset is compared, so a found range is skipped whenever an existing
      // EmojiSpan begins at the same offset, even if the ends differ. For example, an existing
      // span at 4..6 also blocks a new range at 4..8.
      if(!startList.contains(range.start)) {
        if(emojiPadding != null){
          if(SwitchManager.get().isMainThreadActionOptEnable()){
            EmojiSpan emojiSpan = new EmojiSpan(context, range.emoji, emojiSize, emojiPadding.left, emojiPadding.right);
            // Attaching before setSpan lets the span find this text once its drawable loads on the
            // UI pool. Without it, invalidateContainingTextView returns early and the span is
            // never re-set.
            emojiSpan.attachToText(text);
            text.setSpan(emojiSpan, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          } else{
            // On this path the span loads its drawable synchronously in getDrawable, so no text
            // reference is needed.
            text.setSpan(new EmojiSpan(context, range.emoji, emojiSize, emojiPadding.left, emojiPadding.right), range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
        else {
          if(SwitchManager.get().isMainThreadActionOptEnable()){
            EmojiSpan emojiSpan = new EmojiSpan(context, range.emoji, emojiSize);
            emojiSpan.attachToText(text);
            text.setSpan(emojiSpan, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          } else{
            text.setSpan(new EmojiSpan(context, range.emoji, emojiSize), range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }
      }

    }

  }

  @Override
  public void replaceWithImages(Context context, final SpannableStringBuilder text, float emojiSize, float defaultEmojiSize, RectF emojiPadding, EmojiReplacer fallback) {
    // The cast picks the Spannable overload, so this call does not resolve back to itself.
    replaceWithImages(context, (Spannable) text, emojiSize, defaultEmojiSize, emojiPadding, fallback);
  }

}
