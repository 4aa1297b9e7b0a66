/*
 * Builds the pages of an emoji keyboard pager, one view per emoji group, created in
 * instantiateItem and removed in destroyItem. When the manager supports recent emojis, page 0 is a
 * recent-emoji grid and each later page shows the group one index lower. A group of GIF type gets
 * a GIF container only while the GIF switch is on. The adapter keeps the live recent page so
 * invalidateRecentEmojis can redraw it in place.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.EmojiHelper;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.view.emoji.gif.GifViewContainer;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * Page index of the recent grid; destroyItem checks it whether or not recent emojis are
     * supported.
     */
    private static final int RECENT_POSITION = 0;

    private final OnEmojiClickListener listener;
    private final OnEmojiLongClickListener longListener;
    private final EmojiManager emojiManager;

    /**
     * Non-null only while page 0 is a live recent grid; destroyItem clears it.
     */
    private RecentEmojiGridView recentEmojiGridView;

    /*package*/ EmojiPagerAdapter(OnEmojiClickListener listener, OnEmojiLongClickListener longListener, EmojiManager emojiManager) {
        this.listener = listener;
        this.longListener = longListener;
        this.emojiManager = emojiManager;
        recentEmojiGridView = null;
    }

    @Override
    public int getCount() {
        // The page count comes from EmojiHelper, not from emojiManager, whose group list
        // instantiateItem indexes.
        return EmojiHelper.getEmojisSize();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout;
        if (emojiManager.isSupportRecentEmoji()) {
            if (position == RECENT_POSITION) {
                // With no groups the recent grid gets a column count of 0; otherwise it borrows
                // the first group's column count.
                EmojiGroup emojiGroup = emojiManager.getAvailableEmojis().isEmpty() ? null : emojiManager.getAvailableEmojis().get(0);
                layout = new RecentEmojiGridView(container.getContext(), emojiGroup != null ? emojiGroup.getColumnCount() : 0, Emoji.Type.CHAT).init(listener, longListener, emojiManager.getRecentEmoji());
                recentEmojiGridView = (RecentEmojiGridView) layout;
            } else {
                // Page 0 is the recent grid, so page 3 shows group 2.
                EmojiGroup emojiGroup = emojiManager.getAvailableEmojis().get(position - 1);
                // Without the switch, a GIF group falls back to the plain grid below.
                if (SwitchManager.get().isGifEmojiExpressionEnable() && emojiGroup.getType()== Emoji.Type.GIF){
                    layout = new GifViewContainer(container.getContext(), emojiGroup.getColumnCount(), emojiGroup.getType()).init(listener,longListener,emojiGroup);
                }else {
                    layout = new EmojiGridView(container.getContext(), emojiGroup.getColumnCount(), emojiGroup.getType()).init(listener, longListener, emojiGroup);
                }
            }
        } else {
            EmojiGroup emojiGroup = emojiManager.getAvailableEmojis().get(position);
            if (SwitchManager.get().isGifEmojiExpressionEnable() && emojiGroup.getType() == Emoji.Type.GIF) {
                layout = new GifViewContainer(container.getContext(), emojiGroup.getColumnCount(), emojiGroup.getType()).init(listener, longListener, emojiGroup);
            } else {
                layout = new EmojiGridView(container.getContext(), emojiGroup.getColumnCount(), emojiGroup.getType()).init(listener, longListener, emojiGroup);
            }
        }
        // The pager expects the returned page to be attached to the container already.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        // Dropping the reference keeps invalidateRecentEmojis off a detached view.
        if (position == RECENT_POSITION) {
            recentEmojiGridView = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so the key is compared with the view
        // directly.
        return view.equals(object);
    }

    int numberOfRecentEmojis() {
        return emojiManager.getRecentEmoji().getRecentEmojis().size();
    }

    /**
     * The page count is read from EmojiHelper each time; after a new emoji set only the recent
     * page needs to be drawn again.
     */
    public void updateCount() {
        invalidateRecentEmojis();
    }

    void invalidateRecentEmojis() {
        // Nothing is redrawn while the recent page is not instantiated.
        if (recentEmojiGridView != null) {
            recentEmojiGridView.invalidateEmojis();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // On every notifyDataSetChanged, each page is destroyed and created again.
        return POSITION_NONE;
    }

}
