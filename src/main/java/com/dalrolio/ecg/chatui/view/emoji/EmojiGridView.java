/*
 * Builds a GridView of emoji cells in one of two layouts and binds it to an EmojiArrayAdapter. A
 * positive columnNum gives that many centred columns at the game column width. Otherwise the grid
 * uses seven columns at the chat column width with side padding, and adds top padding only for
 * CHAT. init must be called after construction to attach the adapter for one EmojiGroup.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.GridView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

/**
 * 表情普通表情网格
 */
class EmojiGridView extends GridView {
    /**
     * Null until init runs.
     */
    protected EmojiArrayAdapter emojiArrayAdapter;

    EmojiGridView(final Context context, final int columnNum, final Emoji.Type chatType) {
        super(context);

        final Resources resources = getResources();
        if (columnNum > 0) {
            final int columnWidth = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_game_column_width);
            // 居中对齐显示
            int gravity = Gravity.CENTER;
            setColumnWidth(columnWidth);
            setGravity(gravity);
            setNumColumns(columnNum);
        } else {
            final int columnWidth = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_chat_column_width);

            final int spaceH = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_horizontal);
            final int spaceV = resources.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_spacing);
            // A null chatType takes the branch without top padding.
            if (chatType != null && chatType == Emoji.Type.CHAT) {
                setPadding(spaceH, spaceV, spaceH, 0);
            } else {
                setPadding(spaceH, 0, spaceH, 0);
            }
            setColumnWidth(columnWidth);
            setNumColumns(7);
        }
        // 滚动时内容可绘制到内边距区域
        setClipToPadding(false);

        setVerticalScrollBarEnabled(false);
    }

    public EmojiGridView init(final OnEmojiClickListener onEmojiClickListener,
                             final OnEmojiLongClickListener onEmojiLongClickListener, final EmojiGroup emojiGroup) {
        // ArrayAdapter works on the passed list in place, so later updateEmojis calls change
        // whatever list getEmojis returned.
        emojiArrayAdapter = new EmojiArrayAdapter(getContext(), emojiGroup.getEmojis(), onEmojiClickListener,
                onEmojiLongClickListener);
        setAdapter(emojiArrayAdapter);
        // Returns this so creation and binding can be chained.
        return this;
    }
}
