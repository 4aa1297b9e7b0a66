/*
 * Shows a grid of recently used emoji. init binds an EmojiArrayAdapter to the list the RecentEmoji
 * source returns, and invalidateEmojis pushes that source's current list into the same adapter.
 * init must run before invalidateEmojis, because the source and the adapter are assigned only
 * there.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.RecentEmoji;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

/**
 * Recent emoji grid.
 */
final class RecentEmojiGridView extends EmojiGridView {
    private RecentEmoji recentEmojis;

    RecentEmojiGridView(final Context context, final int columnsCount, final Emoji.Type type) {
        super(context, columnsCount, type);
    }

    public RecentEmojiGridView init(final OnEmojiClickListener onEmojiClickListener, final OnEmojiLongClickListener onEmojiLongClickListener,
                                    final RecentEmoji recentEmojis) {
        this.recentEmojis = recentEmojis;
        // emojiArrayAdapter is the field inherited from EmojiGridView. init returns this so the
        // call can be chained after construction.
        emojiArrayAdapter = new EmojiArrayAdapter(getContext(), this.recentEmojis.getRecentEmojis(), onEmojiClickListener, onEmojiLongClickListener);
        setAdapter(emojiArrayAdapter);
        return this;
    }

    public void invalidateEmojis() {
        emojiArrayAdapter.updateEmojis(recentEmojis.getRecentEmojis());
    }
}
