/*
 * Feeds a RecyclerView a row of emoji group tabs, with a fixed history tab at position 0 when
 * EmojiManager reports recent-emoji support. setDataList copies the groups and recomputes
 * itemCount but does not notify the adapter; setSelected is what calls notifyDataSetChanged.
 * onBindViewHolder picks each tab's icon from a local path, a resource id or a URL, shows a lock
 * badge for locked GIF groups and marks the selected indicator. Glide loads go through
 * EmojiGlideGuard, whose callback rebinds the holder at its current position.
 */
package com.dalrolio.ecg.chatui.view.emoji.emojitab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.RecentEmoji;
import com.dalrolio.ecg.chatui.emoji.model.impl.GifEmojiGroup;
import com.dalrolio.ecg.chatui.view.emoji.EmojiGlideGuard;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class EmojiTabAdapter extends RecyclerView.Adapter<EmojiTabAdapter.EmojiTabViewHolder> {

    private static final String TAG = "EmojiTabAdapter";
    private List<EmojiGroup> emojiTabs = new ArrayList<>();
    private RecentEmoji recentTab;
    private EmojiManager emojiManager;
    private boolean supportRecentEmoji;
    /**
     * -1 means no selection, and onBindViewHolder leaves indicators untouched for any value
     * outside 0..getItemCount()-1.
     */
    private int selectedPosition = -1;

    private Context mContext;
    /**
     * Kept equal to emojiTabs.size() plus one when the history tab is shown.
     */
    private int itemCount;//item count

    private ItemClickCallBack itemClickCallBack = null;


    public EmojiTabAdapter(Context context) {
        mContext = context;
        emojiManager = EmojiManager.getInstance();
        supportRecentEmoji = emojiManager.isSupportRecentEmoji();
        // Starts at 1 or 0, so the history tab is counted even before any groups arrive.
        itemCount = supportRecentEmoji ? 1 : 0;
    }

    @Override
    public EmojiTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ecg_chatui_emoji_tab_layout, parent, false);
        return new EmojiTabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EmojiTabViewHolder holder, final int position) {
        if (supportRecentEmoji && position == 0) {
            holder.ivEmoji.setImageResource(R.drawable.ui_chat_lishi);
            holder.ivEmojiLockState.setVisibility(View.GONE);
        } else {
            // The recent tab occupies the first slot when supported
            int index = supportRecentEmoji ? position - 1 : position;
            // With recent support, positions 1..size map to groups 0..size-1; for example,
            // position 3 shows emojiTabs.get(2). An index outside the list skips the whole block,
            // so the icon is not reset here.
            if (emojiTabs != null && emojiTabs.size() > 0 && index < emojiTabs.size() && index >= 0) {
                EmojiGroup emojiTab = emojiTabs.get(index);
                // Hidden first because holders are reused; only the locked-GIF branches below turn
                // the badge back on.
                holder.ivEmojiLockState.setVisibility(View.GONE);
                // A local file is used only while the hot-update resource switch is on. Otherwise
                // the resource id is tried, then the URL.
                if (SwitchManager.get().isHotUpdateResourceOptEnable() && !TextUtils.isEmpty(emojiTab.getLocalPath())) {
                    loadTabImage(holder, emojiTab.getLocalPath());
                    if (emojiTab.getType() == Emoji.Type.GIF) {
                        // Only a GifEmojiGroup carries unlock state, so other GIF groups show no
                        // badge.
                        if (emojiTab == null || !(emojiTab instanceof GifEmojiGroup)) {
                            holder.ivEmojiLockState.setVisibility(View.GONE);
                        } else {
                            GifEmojiGroup group = (GifEmojiGroup) emojiTab;
                            if (group.isUnlock()) {
                                holder.ivEmojiLockState.setVisibility(View.GONE);
                            } else {
                                // A locked group gets the unlock artwork when isHaveProps is true,
                                // and the lock artwork otherwise.
                                holder.ivEmojiLockState.setImageResource(group.isHaveProps() ? R.drawable.ecgnc_gif_expression_unlock : R.drawable.ecgnc_gif_expression_lock);
                                holder.ivEmojiLockState.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (emojiTab.getResId() != 0) {
                    if (emojiTab.getType() == Emoji.Type.GIF) {
                        // GIF tab icons are fetched through the skin library's resources; other
                        // types set the resource id directly.
                        Drawable drawable = SkinCompatResources.getInstance().getSkinResources().getDrawable(emojiTab.getResId());
                        holder.ivEmoji.setImageDrawable(drawable);
                        if (emojiTab == null || !(emojiTab instanceof GifEmojiGroup)) {
                            holder.ivEmojiLockState.setVisibility(View.GONE);
                        } else {
                            GifEmojiGroup group = (GifEmojiGroup) emojiTab;
                            if (group.isUnlock()) {
                                holder.ivEmojiLockState.setVisibility(View.GONE);
                            } else {
                                holder.ivEmojiLockState.setImageResource(group.isHaveProps() ? R.drawable.ecgnc_gif_expression_unlock : R.drawable.ecgnc_gif_expression_lock);
                                holder.ivEmojiLockState.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        holder.ivEmoji.setImageResource(emojiTab.getResId());
                        holder.ivEmojiLockState.setVisibility(View.GONE);
                    }
                } else if (!TextUtils.isEmpty(emojiTab.getUrl())) {
                    // On the URL path the lock badge stays hidden, whatever the group type.
                    loadTabImage(holder, emojiTab.getUrl());
                }
                holder.itemView.setContentDescription(emojiTab.getName());
            }
        }
        // An out-of-range selection, including the initial -1, skips this line, so a reused holder
        // keeps its previous selected state.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            holder.viewEmojiIndicator.setSelected(selectedPosition == position);
        }
        // The listener captures the bind-time position, not the live adapter position, and each
        // bind replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallBack != null) {
                    itemClickCallBack.onItemCilck(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onViewRecycled(EmojiTabViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing both image views in Glide cancels pending requests, so a late result cannot
        // land on a holder that has been reused for another tab.
        EmojiGlideGuard.forget(holder.ivEmoji);
        Glide.with(mContext).clear(holder.ivEmoji);
        Glide.with(mContext).clear(holder.ivEmojiLockState);
    }

    private void loadTabImage(final EmojiTabViewHolder holder, String urlOrPath) {
        // Before layout the view can measure 0. Width then falls back to 48dp, for example 144 px
        // at density 3.0, and height copies width.
        int width = holder.ivEmoji.getMeasuredWidth();
        int height = holder.ivEmoji.getMeasuredHeight();
        if (width <= 0) {
            width = (int) (48 * holder.ivEmoji.getResources().getDisplayMetrics().density);
        }
        if (height <= 0) {
            height = width;
        }
        EmojiGlideGuard.load(
                holder.ivEmoji,
                Glide.with(mContext),
                urlOrPath,
                width,
                height,
                EmojiGlideGuard.Decode.DRAWABLE,
                new Runnable() {
                    @Override
                    public void run() {
                        // By the time the load finishes, the holder may be detached or moved.
                        // NO_POSITION skips the rebind; otherwise the live position is used
                        // instead of the one captured at bind time.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Rebind the holder at its current position
                        onBindViewHolder(holder, pos);
                    }
                }
        );
    }

    class EmojiTabViewHolder extends RecyclerView.ViewHolder {
        ImageView ivEmoji;
        ImageView ivEmojiLockState;
        View viewEmojiIndicator;

        public EmojiTabViewHolder(View itemView) {
            super(itemView);
            ivEmoji = itemView.findViewById(R.id.iv_emoji);
            ivEmojiLockState = itemView.findViewById(R.id.iv_emoji_lock_state);
            viewEmojiIndicator = itemView.findViewById(R.id.view_emoji_indicator);
        }
    }

    public void setSelected(int position) {
        selectedPosition = position;
        // Rebinds every item, which is also what makes changes from setDataList visible.
        notifyDataSetChanged();
    }

    public void setItemClickCallBack(ItemClickCallBack mItemClickCallBack) {
        this.itemClickCallBack = mItemClickCallBack;
    }

    public void setDataList(List<EmojiGroup> mEmojiTabs) {
        // Re-reads recent support, so the history slot can appear or disappear with the new list.
        supportRecentEmoji = emojiManager.isSupportRecentEmoji();
        // Groups are copied into the adapter's own list, so later edits to the caller's list are
        // not seen. A null or empty list gives zero groups.
        emojiTabs.clear();
        if (mEmojiTabs != null && !mEmojiTabs.isEmpty()) {
            emojiTabs.addAll(mEmojiTabs);
        }
        // 更新数据集大小
        itemCount = emojiTabs.size();
        if (supportRecentEmoji) {
            itemCount++;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "[EMOJI_DEBUG] setDataList() emojiTabs size: " + (mEmojiTabs == null ? 0 : mEmojiTabs.size()));
        }
    }

    public void setRecentTab(RecentEmoji recentTab) {
        this.recentTab = recentTab;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "[EMOJI_DEBUG] setRecentTab() recentTab: " + recentTab);
        }
    }
}
