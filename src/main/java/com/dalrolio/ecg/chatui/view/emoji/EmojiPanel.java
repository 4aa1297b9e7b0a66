/*
 * Shows emoji groups as pages of a ViewPager, with a dot indicator and a horizontal strip of group
 * tabs above a delete button. The constructor registers a reinstall callback with the EmojiManager
 * singleton. onFinishInflate finds the child views, sets up the draggable tab list, then
 * initEmojiTabs builds the pager adapter and picks the first page. Tapping a tab moves the pager,
 * and page changes update the dots and the tab highlight; both go through
 * emojiTabLastSelectedIndex, which emoji clicks and tab drags also read. When recent emojis are
 * supported, tab and page 0 hold them, so a group index is the tab position minus one. The owner
 * must call onDestroyView to unregister the callback.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.EmojiHelper;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.impl.GifEmojiGroup;
import com.dalrolio.ecg.chatui.view.emoji.emojitab.EmojiTabAdapter;
import com.dalrolio.ecg.chatui.view.emoji.emojitab.ItemClickCallBack;
import com.dalrolio.ecg.chatui.view.emoji.emojitab.ItemSlideCallBack;
import com.dalrolio.ecg.chatui.view.emoji.emojitab.SlideItemTouchHelper;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiDelClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import java.util.List;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * The panel acts as its own page listener, as the emoji click listener handed to the pager
 * adapter, and as the slide callback handed to the tab touch helper, so pager, tabs and drags all
 * report back here.
 */
public class EmojiPanel extends SkinCompatLinearLayout implements ViewPager.OnPageChangeListener,
        OnEmojiClickListener, OnEmojiLongClickListener, ItemSlideCallBack {

    private static final String TAG = "EmojiPanel";

    /**
     * initEmojiTabs runs again after every reinstall, and this flag keeps the panel from being
     * added as a page listener more than once.
     */
    private boolean pageChangeListenerAttached;
    private ViewPager emojiViewPager;
    private EmojiViewPagerIndicator emojiIndicatorView;
    private RelativeLayout emojiDel;

    private EmojiPagerAdapter emojiPagerAdapter;
    private RecyclerView emojiTabRecyclerView;
    private EmojiTabAdapter emojiTabAdapter;

    /**
     * Position of the tab and page last selected, or -1 before any selection; the refresh path,
     * onPageSelected, onEmojiClick and onMove all read it.
     */
    private int emojiTabLastSelectedIndex = -1;
    private OnEmojiClickListener onEmojiClickListener;
    private OnEmojiLongClickListener onEmojiLongClickListener;
    private OnEmojiDelClickListener onEmojiDelClickListener;

    /**
     * Runs after the manager reinstalls emojis: it recounts the old adapter's pages, clears the
     * dots and tab views, then rebuilds with isRefresh true so the earlier selection can be kept.
     */
    private EmojiManager.OnReinstallCallback callback = new EmojiManager.OnReinstallCallback() {
        @Override
        public void onReinstallCompleted() {
            if (emojiPagerAdapter != null) {
                emojiPagerAdapter.updateCount();
                emojiPagerAdapter.notifyDataSetChanged();
            }
            if (null != emojiIndicatorView) {
                emojiIndicatorView.clearAllDotViews();
            }
            if (null != emojiTabRecyclerView) {
                emojiTabRecyclerView.removeAllViews();
            }

            initEmojiTabs(true);
        }
    };

    private final EmojiManager emojiManager;

    public EmojiPanel(final Context context) {
        this(context, null);
    }

    public EmojiPanel(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPanel(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering here lets the manager hold this panel until onDestroyView removes the
        // callback.
        emojiManager = EmojiManager.getInstance();
        emojiManager.addOnReinstallCallback(callback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emojiViewPager = findViewById(R.id.ecg_chatui_emoji_panel_pager_view);
        emojiViewPager.setOffscreenPageLimit(1);

        emojiIndicatorView = findViewById(R.id.ecg_chatui_emoji_panel_indicator_view);
        emojiTabRecyclerView = findViewById(R.id.ecg_chatui_emoji_tab_layout);
        emojiDel = findViewById(R.id.ecg_chatui_tab_del);
        emojiDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onEmojiDelClickListener) {
                    onEmojiDelClickListener.onEmojiDelClick();
                }
            }
        });

        // The tab adapter must exist before initEmojiTabs, which calls setRecentTab, setDataList
        // and setSelected on it.
        initTabRecyclerView();
        initEmojiTabs(false);
    }

    private void initTabRecyclerView() {
        emojiTabRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        emojiTabRecyclerView.setHasFixedSize(true);

        emojiTabAdapter = new EmojiTabAdapter(getContext());
        emojiTabRecyclerView.setAdapter(emojiTabAdapter);

        // Tab drags are routed to onMove through this panel; the helper gets the group list as it
        // is at setup time.
        ItemTouchHelper.Callback callback = new SlideItemTouchHelper(this, emojiManager.getAvailableEmojis());
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(emojiTabRecyclerView);

        setRecycleViewItemAction();
    }

    /**
     * A tab tap selects the pager page with the same position, because tabs and pages share one
     * index.
     */
    private void setRecycleViewItemAction() {
        if (null == emojiTabAdapter) return;

        emojiTabAdapter.setItemClickCallBack(new ItemClickCallBack() {
            @Override
            public void onItemCilck(View view, int position) {
                if (null != emojiViewPager) {
                    emojiViewPager.setCurrentItem(position);
                }
            }
        });
    }

    /**
     * Builds a new pager adapter on each call. If it reports no pages, the method returns before
     * the indicator, tabs or selection are touched.
     */
    private void initEmojiTabs(boolean isRefresh) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "[EMOJI_DEBUG] initEmojiTabs() started, isRefresh: " + isRefresh);
        }
        if (!pageChangeListenerAttached) {
            emojiViewPager.addOnPageChangeListener(this);
            pageChangeListenerAttached = true;
        }
        emojiPagerAdapter = new EmojiPagerAdapter(this, this, emojiManager);
        emojiViewPager.setAdapter(emojiPagerAdapter);
        final int emojiCount = emojiPagerAdapter.getCount();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "[EMOJI_DEBUG] initEmojiTabs() emojiCount: " + emojiCount);
        }
        if (emojiCount <= 0) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "[EMOJI_DEBUG] initEmojiTabs() emojiCount <= 0, returning");
            }
            return;
        }
        // One dot per page, with the dot of the pager's current item lit.
        emojiIndicatorView.init(emojiCount);
        // 初始化
        emojiIndicatorView.selectTo(emojiViewPager.getCurrentItem());
        if (emojiManager.isSupportRecentEmoji()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "[EMOJI_DEBUG] initEmojiTabs() setting recent tab");
            }
            emojiTabAdapter.setRecentTab(emojiManager.getRecentEmoji());
        }
        List<EmojiGroup> availableEmojis = emojiManager.getAvailableEmojis();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "[EMOJI_DEBUG] initEmojiTabs() availableEmojis size: " + (availableEmojis == null ? 0 : availableEmojis.size()));
        }
        emojiTabAdapter.setDataList(availableEmojis);
        // On first setup, or when dragging is switched off, the selection always starts at the
        // initial page.
        final int initialPageIndex = getInitialPageIndex(emojiCount);
        // On a refresh with dragging on, the last tab is restored only if it still fits the new
        // tab count; for example, a last index of 3 with 3 tabs falls back to the initial page.
        if (SwitchManager.get().isGifExpressionDragEnable()) {
            if (isRefresh) {
                if (emojiTabLastSelectedIndex >= 0 && emojiTabLastSelectedIndex < emojiTabAdapter.getItemCount()) {
                    emojiTabAdapter.setSelected(emojiTabLastSelectedIndex);
                    emojiViewPager.setCurrentItem(emojiTabLastSelectedIndex);
                    // onPageSelected is called directly so the dots, the tab highlight and the
                    // stored index update at once, without waiting for the pager's listener.
                    onPageSelected(emojiTabLastSelectedIndex);
                } else {
                    emojiTabAdapter.setSelected(initialPageIndex);
                    emojiViewPager.setCurrentItem(initialPageIndex);
                    onPageSelected(initialPageIndex);
                }
            } else {
                emojiTabAdapter.setSelected(initialPageIndex);
                emojiViewPager.setCurrentItem(initialPageIndex);
                onPageSelected(initialPageIndex);
            }
        } else {
            emojiTabAdapter.setSelected(initialPageIndex);
            emojiViewPager.setCurrentItem(initialPageIndex);
            onPageSelected(initialPageIndex);
        }
    }

    /**
     * Skips the recent page when it exists, and clamps to the last page: with recent emojis on and
     * only one page, min(1, 0) gives 0.
     */
    private int getInitialPageIndex(final int emojiCount) {
        if (emojiCount <= 0) {
            return 0;
        }
        int initialPageIndex = emojiManager.isSupportRecentEmoji() ? 1 : 0;
        return Math.min(initialPageIndex, emojiCount - 1);
    }

    /**
     * Set listener to handle the Emoji touching event.
     *
     * @param listener the Emoji clicking listener.
     */
    public void setOnEmojiClickListener(final OnEmojiClickListener listener) {
        onEmojiClickListener = listener;
    }

    /**
     * Set listener to handle the Emoji long touching event.
     *
     * @param listener the Emoji long clicking listener.
     */
    public void setOnEmojiLongClickListener(final OnEmojiLongClickListener listener) {
        this.onEmojiLongClickListener = listener;
    }

    /**
     * Called with no arguments when the delete area is tapped; a null listener makes taps do
     * nothing.
     */
    public void setOnEmojiDelClickListener(final OnEmojiDelClickListener listener) {
        onEmojiDelClickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // empty
    }

    /**
     * Each page change goes through here, whether the user swipes, taps a tab or a method calls it
     * directly.
     */
    @Override
    public void onPageSelected(final int position) {
        if (position >= emojiTabAdapter.getItemCount())  // 防止切换表情组后可能会出现tab与数据不一致导致数组越界
            return;

        // Page 0 makes the pager adapter reload its recent emojis each time it is shown.
        if (position == 0) {
            emojiPagerAdapter.invalidateRecentEmojis();
        }

        emojiIndicatorView.selectTo(position);

        // On the first selection the stored index is -1, so only the index is recorded and the tab
        // highlight is left as initEmojiTabs set it. After that, the highlight follows each new
        // page.
        if (emojiTabLastSelectedIndex != position) {
            if (emojiTabLastSelectedIndex >= 0 && emojiTabLastSelectedIndex < emojiTabAdapter.getItemCount()) {
                emojiTabAdapter.setSelected(position);
            }
            emojiTabLastSelectedIndex = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // empty
    }

    /**
     * With the paid GIF switch off, every click is passed on. With it on, the selected tab is
     * mapped to a group (for example, with recent on, tab 2 gives group 1). A click is passed on
     * if that group is not a GIF group or is an unlocked one, or, with recent emojis on, if no
     * group maps (tab 0). Nothing is passed on before a tab is selected, when the index exceeds
     * the tab count, or when the group list is empty.
     */
    @Override
    public void onEmojiClick(ImageView imageView, Emoji emoji) {
        if (null != onEmojiClickListener) {
            if (SwitchManager.get().isPaidGifEnable()) {
                if (emojiTabLastSelectedIndex >= 0) {
                    if (emojiTabLastSelectedIndex >= emojiTabAdapter.getItemCount()) {
                        return;
                    }

                    List<EmojiGroup> availableEmojis = EmojiManager.getInstance().getAvailableEmojis();
                    if (availableEmojis != null && availableEmojis.size() > 0) {
                        EmojiGroup emojiGroup = null;
                        if (emojiManager.isSupportRecentEmoji()) {
                            if (emojiTabLastSelectedIndex - 1 >= 0 && emojiTabLastSelectedIndex - 1 < availableEmojis.size()) {
                                emojiGroup = availableEmojis.get(emojiTabLastSelectedIndex - 1);
                            }
                        } else {
                            if (emojiTabLastSelectedIndex >= 0 && emojiTabLastSelectedIndex < availableEmojis.size()) {
                                emojiGroup = availableEmojis.get(emojiTabLastSelectedIndex);
                            }
                        }

                        if (emojiGroup != null) {
                            if (emojiGroup instanceof GifEmojiGroup) {
                                if (((GifEmojiGroup) emojiGroup).isUnlock()) {
                                    onEmojiClickListener.onEmojiClick(imageView, emoji);
                                }
                            } else {
                                onEmojiClickListener.onEmojiClick(imageView, emoji);
                            }
                        } else {
                            if (emojiManager.isSupportRecentEmoji()) {
                                onEmojiClickListener.onEmojiClick(imageView, emoji);
                            }
                        }

                    }
                }
            } else {
                onEmojiClickListener.onEmojiClick(imageView, emoji);
            }
        }
    }

    @Override
    public void onEmojiLongClick(ImageView imageView, Emoji emoji) {
        if (null != onEmojiLongClickListener) {
            onEmojiLongClickListener.onEmojiLongClick(imageView, emoji);
        }
    }

    @Override
    public void onEmojiTouchUp(ImageView imageView, Emoji emoji) {
        if (null != onEmojiLongClickListener) {
            onEmojiLongClickListener.onEmojiTouchUp(imageView, emoji);
        }
    }

    /**
     * Converts tab positions to group indices by subtracting one when recent emojis exist, so any
     * drag onto or off the recent tab gives -1 and is ignored. A move is applied only between two
     * unlocked GIF groups, and only while the drag switch is on.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (SwitchManager.get().isGifExpressionDragEnable()) {
            if (fromPosition < 0 || toPosition < 0) {
                return;
            }

            List<EmojiGroup> availableEmojis = emojiManager.getAvailableEmojis();
            if (availableEmojis != null && availableEmojis.size() > 0) {
                int fromGroupIndex = fromPosition;
                int toGroupIndex = toPosition;
                if (emojiManager.isSupportRecentEmoji()) {
                    fromGroupIndex = fromGroupIndex - 1;
                    toGroupIndex = toGroupIndex - 1;
                }

                if (fromGroupIndex < 0 || toGroupIndex < 0) {
                    return;
                }

                if (fromGroupIndex >= availableEmojis.size() || toGroupIndex >= availableEmojis.size()) {
                    return;
                }

                if ((availableEmojis.get(fromGroupIndex) instanceof GifEmojiGroup) && (availableEmojis.get(toGroupIndex) instanceof GifEmojiGroup)) {
                    if (((GifEmojiGroup) availableEmojis.get(fromGroupIndex)).isUnlock() && ((GifEmojiGroup) availableEmojis.get(toGroupIndex)).isUnlock()) {
                        EmojiHelper.moveGifEmoj(availableEmojis, fromGroupIndex, toGroupIndex);

                        if (null != emojiTabAdapter) {
                            // Keeps the highlight on the same group after the move. A moved
                            // selected tab follows to toPosition, and tabs in between shift one
                            // step against the drag. For example, dragging 1 to 4 with tab 3
                            // selected gives 3 + (-1) = 2.
                            int pos = 0;
                            if (fromPosition < toPosition) {

                                if (emojiTabLastSelectedIndex >= fromPosition && emojiTabLastSelectedIndex <= toPosition) {
                                    pos = -1;
                                }
                            } else {
                                if (emojiTabLastSelectedIndex >= toPosition && emojiTabLastSelectedIndex <= fromPosition) {
                                    pos = 1;
                                }
                            }

                            if (emojiTabLastSelectedIndex == fromPosition) {
                                emojiTabAdapter.setSelected(toPosition);
                                emojiViewPager.setCurrentItem(toPosition);
                            } else {
                                emojiTabAdapter.setSelected(emojiTabLastSelectedIndex + pos);
                                emojiViewPager.setCurrentItem(emojiTabLastSelectedIndex + pos);
                            }

                            EmojiManager.getInstance().refreshEmojiPanel();
                        }
                        // The pager recounts its pages and redraws so the pages match the new
                        // group order.
                        if (emojiPagerAdapter != null) {
                            emojiPagerAdapter.updateCount();
                            emojiPagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called when the panel's view is torn down; otherwise the manager keeps a reference
     * to it and reinstall callbacks keep rebuilding its views.
     */
    public void onDestroyView() {
        if (emojiManager != null) {
            emojiManager.removeOnReinstallCallback(callback);
        }
    }

    /**
     * Click listener fixed to one page position; each click sets the given pager to that position.
     */
    static class EmojiTabsClickListener implements View.OnClickListener {

        private final ViewPager emojisPager;
        private final int position;

        EmojiTabsClickListener(final ViewPager emojisPager, final int position) {
            super();
            this.emojisPager = emojisPager;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            emojisPager.setCurrentItem(position);
        }
    }
}
