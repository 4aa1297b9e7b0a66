/*
 * A GridView that shows one emoji group's GIFs. The constructor only sets the layout: a positive
 * column count is used as given, otherwise four columns with side padding. Call init afterwards to
 * build a GifArrayAdapter from the group's emojis and both listeners; it returns the view so it
 * can be chained.
 */
package com.dalrolio.ecg.chatui.view.emoji.gif;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.GridView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

public class GifGridView extends GridView {

    /**
     * Stays null until init is called.
     */
    protected GifArrayAdapter emojiArrayAdapter;

    public GifGridView(Context context, int column, Emoji.Type type) {
        super(context);
        Resources res = getResources();

        // A column count of zero or less selects the default four-column layout.
        if (column > 0) {
            setColumnWidth(res.getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_grid_view_game_column_width));
            setGravity(Gravity.CENTER);
            setNumColumns(column);
        } else {
            final int columnWidth = res.getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_grid_view_game_column_width);
            final int horizontal = res.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_horizontal);
            final int spacing = res.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_spacing);
            // Only CHAT gets top padding equal to the spacing; a null or other type gets none.
            if (type != null && type == Emoji.Type.CHAT) {
                setPadding(horizontal, spacing, horizontal, 0);
            } else {
                setPadding(horizontal, 0, horizontal, 0);
            }
            setColumnWidth(columnWidth);
            setNumColumns(4);
        }

        setVerticalScrollBarEnabled(false);
    }

    public GifGridView init(OnEmojiClickListener onEmojiClickListener,
                            OnEmojiLongClickListener onEmojiLongClickListener,
                            EmojiGroup emojiGroup) {
        // Calling init again builds and sets a new adapter.
        emojiArrayAdapter = new GifArrayAdapter(getContext(), emojiGroup.getEmojis(), onEmojiClickListener,
                onEmojiLongClickListener);
        setAdapter(emojiArrayAdapter);
        return this;
    }

}
