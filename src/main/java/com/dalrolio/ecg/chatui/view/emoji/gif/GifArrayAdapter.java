/*
 * Supplies the grid cells for a list of Emoji and sizes each cell by the emoji's type. A switch
 * picks one of two paths on every call. With it on, a plain ImageView is bound on every call: its
 * click, long-click and touch listeners are installed again, and the GIF is loaded from skin
 * resources through SkinGifLoader. With it off, a GifImageView is inflated only when no recycled
 * view is given; the view receives the listeners once and then loads whatever emoji setEmoji hands
 * it. updateEmojis swaps the whole data set.
 */
package com.dalrolio.ecg.chatui.view.emoji.gif;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.image.giffactory.GifCacheOptions;
import com.dalrolio.ecg.chatui.image.giffactory.SkinApkGifSource;
import com.dalrolio.ecg.chatui.image.giffactory.SkinGifLoader;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import java.util.Collection;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class GifArrayAdapter extends ArrayAdapter<Emoji> {

    /**
     * Either listener may be null; the path with the switch on checks for null before each call,
     * while the other path passes them to GifImageView as they are.
     */
    private final OnEmojiClickListener listener;
    private final OnEmojiLongClickListener longListener;

    GifArrayAdapter(final Context context,
                    final List<Emoji> emojis,
                    final OnEmojiClickListener listener,
                    final OnEmojiLongClickListener longListener) {
        super(context, 0, emojis);
        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Context context = getContext();
        // convertView is null the first time a cell is built; the cast chosen here follows the
        // switch as read on this call.
        ImageView item = SwitchManager.get().isAndroidGifViewPlanBEnable() ? (ImageView) convertView : (GifImageView) convertView;
        final Emoji emoji = getItem(position);

        // With the switch on, this block runs even for a recycled view, because the anonymous
        // listeners capture this position's emoji and must be replaced. With it off, a recycled
        // GifImageView keeps its listeners and only gets the new emoji below.
        if (item == null || SwitchManager.get().isAndroidGifViewPlanBEnable()) {
            if (SwitchManager.get().isAndroidGifViewPlanBEnable()) {
                if (item == null) {
                    item = (ImageView) LayoutInflater.from(context).inflate(R.layout.ecg_chatui_new_gif_adapter_item, parent, false);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onEmojiClick((ImageView) view, emoji);
                        }
                    }
                });
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (longListener != null) {
                            longListener.onEmojiLongClick((ImageView) view, emoji);
                        }
                        // Returning false leaves the long press unconsumed, so the view can still
                        // perform its normal click when the finger lifts.
                        return false;
                    }
                });
                item.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Both UP and CANCEL end a press, so onEmojiTouchUp fires whether the
                        // finger lifts or the grid takes over the gesture, for example to scroll.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (longListener != null) {
                                longListener.onEmojiTouchUp((ImageView) view, emoji);
                            }
                        }
                        // Returning false leaves the event to the view's own click and long-click
                        // detection, which the listeners above depend on.
                        return false;
                    }
                });
            } else {
                // The root of this layout has to be a GifImageView, because the next line casts
                // it.
                item = (ImageView) LayoutInflater.from(context).inflate(R.layout.ecg_chatui_gif_adapter_item, parent, false);
                final GifImageView gifView = (GifImageView) item;
                gifView.setOnEmojiClickListener(listener);
                gifView.setOnEmojiLongClickListener(longListener);
            }
        }

        // A null emoji leaves the view as it was, so a recycled cell keeps its previous image,
        // description and size.
        if (emoji != null) {
            item.setContentDescription(emoji.getName());
            if (SwitchManager.get().isAndroidGifViewPlanBEnable()) {
                Resources skinResources = SkinCompatResources.getInstance().getSkinResources();
                // The emoji's resource id is resolved against the resources and package of the
                // active skin, not the app's own resources.
                SkinGifLoader.loadGif(context, new SkinApkGifSource(skinResources, emoji.getResId(), SkinCompatResources.getInstance().getSkinPkgName()), item, GifCacheOptions.DEFAULT);
            } else {
                ((GifImageView) item).setEmoji(emoji);
            }
            // inflate was given the GridView as parent, so the params are AbsListView.LayoutParams
            // and can be edited in place.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) item.getLayoutParams();
            // For GIF the padding falls inside the square size. For other types it is added
            // outside: a size of 40 with padding 4 gives a 48-pixel cell whose content area is 40.
            if (emoji.getType() == Emoji.Type.GIF) {
                int chatSize = context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_image_view_chat_size);
                int chatPadding = context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_image_view_chat_padding);
                layoutParams.width = chatSize;
                layoutParams.height = chatSize;
                item.setPadding(chatPadding, chatPadding, chatPadding, chatPadding);
            } else {
                int chatSize = context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_image_view_game_size);
                int chatPadding = context.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_image_view_game_padding);
                layoutParams.width = chatSize + chatPadding * 2;
                layoutParams.height = chatSize + chatPadding * 2;
                item.setPadding(chatPadding, chatPadding, chatPadding, chatPadding);
            }
            item.setLayoutParams(layoutParams);

        }

        return item;
    }

    /**
     * Replaces the entire contents instead of merging, so stale emojis from a previous group never
     * remain.
     */
    void updateEmojis(final Collection<Emoji> emojis) {
        clear();
        addAll(emojis);
        notifyDataSetChanged();
    }

}
