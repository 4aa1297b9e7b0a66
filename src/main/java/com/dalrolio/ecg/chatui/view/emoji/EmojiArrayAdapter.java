/*
 * Adapts a list of Emoji items into EmojiImageView cells for a list or grid, and sizes each cell
 * by its emoji type. getView inflates a cell only when the parent passes no recycled view, and it
 * wires the click and long-click listeners only at that point. Each later bind just resets the
 * content description, emoji, size and padding. updateEmojis replaces the whole backing list and
 * tells the attached view to redraw.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import java.util.Collection;
import java.util.List;

final class EmojiArrayAdapter extends ArrayAdapter<Emoji> {

    /**
     * Set once per newly inflated cell, so a recycled cell keeps the same listener pair for its
     * whole life.
     */
    private final OnEmojiClickListener listener;
    private final OnEmojiLongClickListener longListener;

    EmojiArrayAdapter(final Context context, final List<Emoji> data, final OnEmojiClickListener listener,
                      final OnEmojiLongClickListener longListener) {
        // Resource id 0 is passed because getView inflates its own layout and never relies on the
        // ArrayAdapter default view.
        super(context, 0, data);

        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final Context context = getContext();

        // A recycled view is cast directly, so any convertView handed back must be a cell inflated
        // by this adapter.
        EmojiImageView image = (EmojiImageView) view;

        if (image == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            image = (EmojiImageView) inflater.inflate(R.layout.ecg_chatui_emoji_adapter_item, parent, false);
            image.setOnEmojiClickListener(listener);
            image.setOnEmojiLongClickListener(longListener);
        }

        final Emoji emoji = getItem(position);

        // A null item leaves a recycled cell showing its previous emoji, size and padding.
        if (emoji != null) {
            image.setContentDescription(emoji.getName());
            image.setEmoji(emoji);

            final AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) image.getLayoutParams();

            // CHAT cells use the chat size as the full square with padding inside it, so the image
            // area is the size minus twice the padding. Other types add twice the padding to the
            // game size: size 40 and padding 4 give a 48 px square with a 40 px image area.
            if (emoji.getType() == Emoji.Type.CHAT) {
                final int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen
                        .ecg_chatui_chat_emoji_image_view_chat_size);
                final int dimensionPixelSizePadding = context.getResources().getDimensionPixelSize(R.dimen
                        .ecg_chatui_chat_emoji_image_view_chat_padding);

                layoutParams.width = dimensionPixelSize;
                layoutParams.height = dimensionPixelSize;
                image.setPadding(dimensionPixelSizePadding, dimensionPixelSizePadding, dimensionPixelSizePadding,
                        dimensionPixelSizePadding);
            } else {
                final int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen
                        .ecg_chatui_chat_emoji_image_view_game_size);
                final int dimensionPixelSizePadding = context.getResources().getDimensionPixelSize(R.dimen
                        .ecg_chatui_chat_emoji_image_view_game_padding);

                layoutParams.width = layoutParams.height = dimensionPixelSize + dimensionPixelSizePadding * 2;
                image.setPadding(dimensionPixelSizePadding, dimensionPixelSizePadding, dimensionPixelSizePadding,
                        dimensionPixelSizePadding);
            }

            // Setting the params again makes a recycled cell pick up its new size.
            image.setLayoutParams(layoutParams);
        }

        return image;
    }

    void updateEmojis(final Collection<Emoji> emojis) {
        // The old contents are dropped before adding, so the adapter ends up holding exactly the
        // passed emojis in their iteration order.
        clear();

        addAll(emojis);

        notifyDataSetChanged();
    }
}
