/*
 * Binds friend rows for a RecyclerView list, with optional tick-box selection and a search by
 * name. setNewData keeps a private copy of the full list in mOriginValue. FriendNameFilter reads
 * that copy under the adapter's lock and swaps the shown rows through replaceData, and an empty
 * query puts the full copy back. Choices are recorded per friend id in mChoiceMap, while ids in
 * the caller's stable map always show as ticked and cannot be toggled. Rows with an action button
 * toggle shield or friend-request state on click, and tapping their avatar asks the game to show
 * the player and hides the chat frame.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.NewFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.ShieldFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {

    private static final String TAG = "FriendAdapter";

    /**
     * Decides for each row whether an action button appears, and gives its label and background.
     */
    private final FriendViewHelper mHelper;

    /**
     * Ids of friends that are preselected and locked; only the keys are read and the values are
     * ignored. It is null when built through the fromWhere constructor, and then no friend counts
     * as stable.
     */
    private final Map<String, String> mStableMap;
    /**
     * Friend id to current choice. Unticking stores false rather than removing the key, so
     * getChoiceList has to filter on the value.
     */
    private final Map<String, Boolean> mChoiceMap;
    /**
     * When false, choiceItem does nothing and the tick-box container is hidden on every row.
     */
    private boolean mChoiceMode;
    private Filter mFilter;
    /**
     * Unfiltered copy of the last list given to setNewData. It is guarded by the adapter's monitor
     * because filtering reads it on a worker thread.
     */
    private List<IFriendView> mOriginValue = null;
    private OnFriendChosenListener mOnFriendChosenListener;
    /**
     * Only the value "FriendFragment" is checked, in convert.
     */
    private String fromWhere;

    public FriendAdapter(Map<String, String> stableMap, boolean choiceMode) {
        super(R.layout.ecg_chatui_friend_item);
        mHelper = new FriendViewHelper();
        mStableMap = stableMap;
        mChoiceMap = new HashMap<>();
        mChoiceMode = choiceMode;
    }

    /**
     * Plain list with no choice mode and no stable ids; the tag turns on the special first two
     * rows in convert.
     */
    public FriendAdapter(String fromWhere) {
        this(null, false);
        this.fromWhere = fromWhere;
    }
    /**
     * Selection list: choice mode is always on, and friends in stableMap start ticked and locked.
     */
    public FriendAdapter(Map<String, String> stableMap) {
        this(stableMap, true);
    }

    /**
     * Counts only the data rows, and gives 0 before any data is set.
     */
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Takes the snapshot before handing the list on, so later filters search the full set rather
     * than a filtered view.
     */
    @Override
    public void setNewData(List<IFriendView> data) {
        setOriginValue(data);
        super.setNewData(data);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    /**
     * Fills a row in three passes (text and avatar, action button, tick box). For the
     * FriendFragment list it then overrides the look of the first two rows.
     */
    @Override
    protected void convert(BaseViewHolder helper, IFriendView friend) {
        if (friend == null) {
            return;
        }
        setContentView(helper, friend);
        setButtonView(helper, friend);
        setChoiceView(helper, friend);
        TextView title = helper.getView(R.id.ecg_chatui_friends_item_title);
        LinearLayout rootLayout = helper.getView(R.id.root_layout);
        ImageView avatarImageView = helper.getView(R.id.ecg_chatui_avater);
        ImageView avatarViewFrame = helper.getView(R.id.ecg_chatui_avater_frame);
        if ("FriendFragment".equals(fromWhere)) {
            // Positions 0 and 1 are fixed entry rows: the group-chat and shield-list icons replace
            // the avatar, the frame is hidden and the title uses size 19 instead of 15. This
            // assumes those two entries sit at the top of the data.
            if (helper.getAdapterPosition() == 0) {
                title.setTextSize(19);
                avatarImageView.setImageResource(R.drawable.ecgnc_icon_group_chat);
                avatarViewFrame.setVisibility(View.INVISIBLE);
            } else if (helper.getAdapterPosition() == 1) {
                title.setTextSize(19);
                avatarImageView.setImageResource(R.drawable.ecgnc_icon_shield_list);
                avatarViewFrame.setVisibility(View.INVISIBLE);
            } else {
                title.setTextSize(15);
            }
        }

    }

    /**
     * Sets the bold fallback typeface on the title and lets the item draw its own avatar into the
     * container.
     */
    private void setContentView(BaseViewHolder helper, IFriendView friend) {
        helper.setText(R.id.ecg_chatui_friends_item_title, friend.getTitle());
        helper.setText(R.id.ecg_chatui_friends_item_title, friend.getTitle());
        TypeFaceUtil.setTypeface(helper.getView(R.id.ecg_chatui_friends_item_title), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        friend.setAvatar(helper.getView(R.id.ecg_chatui_avater_container));
    }

    /**
     * Both click listeners are set only on rows that have a button. Other rows clear the avatar
     * listener, so a recycled view does not open the previous row's player.
     */
    private void setButtonView(BaseViewHolder helper, final IFriendView friend) {
        if (mHelper.hasButton(friend)) {
            helper.setText(R.id.ecg_chatui_friends_item_button, mHelper.getButtonName(friend));
            helper.setBackgroundRes(R.id.ecg_chatui_friends_item_button, mHelper.getButtonBackground(friend));
            helper.getView(R.id.ecg_chatui_friends_item_button).setPadding(0, 0, 0, 0);
            helper.setOnClickListener(R.id.ecg_chatui_friends_item_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(friend);
                }
            });
            helper.setOnClickListener(R.id.ecg_chatui_avater, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored unless the row wraps a friend with a non-empty id. After asking the
                    // game to show the player, the chat frame is hidden and, when the switch
                    // allows, Unity is told the chat UI status with (0, 0).
                    if (friend.getFriend() != null && !TextUtils.isEmpty(friend.getFriend().getFriendId())) {
                        ChatApiManager.getInstance().getGameManager().showPlayer(friend.getFriend());
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onClick-chatFrameLayout:" + ChatFragmentManager.get().getChatFrameLayout());
                        }
                        ChatFragmentManager.get().hideChatFrameLayout();
                        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0);
                        }
                    }
                }
            });
            // In this helper, setGone(id, true) makes the view visible and false makes it gone.
            helper.setGone(R.id.ecg_chatui_friends_item_button, true);
        } else {
            helper.getView(R.id.ecg_chatui_avater).setOnClickListener(null);
            helper.setGone(R.id.ecg_chatui_friends_item_button, false);
        }
    }

    /**
     * Flips the row's current state: a shielded friend is unshielded and vice versa, and an
     * accepted request is refused while any other request is accepted. Items of any other type are
     * ignored.
     */
    private void onButtonClick(IFriendView friend) {
        if (friend == null) {
            return;
        }
        if (friend instanceof ShieldFriendItem) {
            ShieldFriendItem shieldFriend = ((ShieldFriendItem) friend);
            if (shieldFriend.isShield()) {
                shieldFriend.unShieldFriend();
            } else {
                shieldFriend.shieldFriend();
            }
        } else if (friend instanceof NewFriendItem) {
            final NewFriendItem newFriend = ((NewFriendItem) friend);
            if (newFriend.isAccept()) {
                newFriend.refuseFriend();
            } else {
                newFriend.acceptFriend();
            }
        }
    }

    /**
     * A stable friend shows as ticked whatever mChoiceMap holds; outside choice mode the whole
     * tick area is gone.
     */
    private void setChoiceView(BaseViewHolder helper, final IFriendView friend) {
        if (mChoiceMode) {
            final boolean choice = isStable(friend) || isChoice(friend);
            helper.setChecked(R.id.ecg_chatui_friends_item_choice, choice);
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, false);
        }
    }

    private void setDividerView(BaseViewHolder helper, IFriendView friend) {
        helper.setGone(R.id.ecg_chatui_friends_item_divider, friend.dividerEnable());
    }


    public boolean isChoiceMode() {
        return mChoiceMode;
    }

    /**
     * Toggles the choice for the row at position and redraws just that row. It is skipped outside
     * choice mode, for items without a friend id, and for stable friends. The listener gets the
     * state after the toggle, so an unticked row reports true.
     */
    public void choiceItem(int position) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem position:" + position);
        }
        IFriendView item = getItem(position);
        if (isChoiceMode() && checkFriend(item) && !isStable(item)) {
            setChoice(item, !isChoice(item));
            notifyItemChanged(position);
            if (mOnFriendChosenListener != null) {
                mOnFriendChosenListener.OnFriendChosen(item, isChoice(item));
            }
        }
    }

    private void setChoice(IFriendView friendView, boolean choice) {
        if (!checkFriend(friendView)) {
            return;
        }
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem friendId:" + friendView.getFriend().getFriendId() + ", choice:" + choice);
        }
        // The map is keyed by id, so the same friend in the filtered list and in the full list
        // shares one choice.
        mChoiceMap.put(friendView.getFriend().getFriendId(), choice);
    }

    /**
     * An id that was never stored counts as unchosen, and a stored false (after unticking) also
     * gives false.
     */
    private boolean isChoice(IFriendView friendView) {
        if (!checkFriend(friendView) || mChoiceMap == null) {
            return false;
        }

        String friendId = friendView.getFriend().getFriendId();
        if (mChoiceMap.containsKey(friendId)) {
            return mChoiceMap.get(friendId);
        } else {
            return false;
        }
    }

    private boolean isStable(IFriendView friendView) {
        if (!checkFriend(friendView) || mStableMap == null) {
            return false;
        }

        String friendId = friendView.getFriend().getFriendId();
        return mStableMap.containsKey(friendId);
    }

    /**
     * A row takes part in choice and stable lookups only when it has a friend with a non-empty id.
     */
    private boolean checkFriend(IFriendView friendView) {
        if (friendView == null || friendView.getFriend() == null) {
            return false;
        }
        return !TextUtils.isEmpty(friendView.getFriend().getFriendId());
    }

    /**
     * Synchronized together with the filter's read block, so a filter pass never iterates the copy
     * while it is being replaced. A null list leaves an empty copy, not null.
     */
    private synchronized void setOriginValue(List<IFriendView> data) {
        if (this.mOriginValue != null) {
            this.mOriginValue.clear();
        }
        if (data == null) {
            this.mOriginValue = new ArrayList<>();
        } else {
            this.mOriginValue = new ArrayList<>(data);
        }
    }

    /**
     * Returns the ids whose stored value is true, in HashMap order rather than list order. Ids are
     * stored only by choiceItem, which skips stable friends, so stable ids are not in this list.
     */
    public ArrayList<String> getChoiceList() {
        ArrayList<String> friendIdList = new ArrayList<>();
        if (mChoiceMap != null && !mChoiceMap.isEmpty()) {
            for (Map.Entry<String, Boolean> entry : mChoiceMap.entrySet()) {
                if(entry.getValue() != null && entry.getValue()) {
                    friendIdList.add(entry.getKey());
                }
            }
        }
        return friendIdList;
    }

    /**
     * Case-insensitive substring search over the friend names in mOriginValue. As with any
     * android.widget.Filter, performFiltering runs on a worker thread and publishResults on the UI
     * thread.
     */
    class FriendNameFilter extends Filter {

        /**
         * 实际过滤.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "performFiltering constraint:" + constraint);
            }
            // A blank query yields null results, which publishResults treats as "show the full
            // list again".
            if (constraint == null || constraint.toString().trim().length() <= 0) {
                return null;
            } else {
                List<IFriendView> newValues = new ArrayList<>();

                synchronized (FriendAdapter.this) {
                    if (mOriginValue != null) {
                        for (IFriendView lstData : mOriginValue) {
                            if (lstData != null && lstData.getFriend() != null) {
                                IFriend friend = lstData.getFriend();
                                // Example: the query "AL" matches "Sally" because both sides are
                                // lowercased and contains is used. Items with no friend or an
                                // empty name never match.
                                if (!TextUtils.isEmpty(friend.getName()) &&
                                        friend.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    newValues.add(lstData);
                                }
                            }
                        }

                    }
                }

                FilterResults results = new FilterResults();
                results.count = newValues.size();
                results.values = newValues;
                return results;
            }

        }

        /**
         * 接口回调告知现在的列表数据有更新
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if(SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "publishResults constraint:" + constraint);
            }
            // Going through replaceData instead of the overridden setNewData leaves mOriginValue
            // as the full list for later searches.
            if (null == results) {
                try {
                    if (null != mData) {
                        FriendAdapter.this.replaceData(mOriginValue);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, e.getMessage() + "");
                }
                return;
            }
            // A non-null list replaces the rows even when it is empty, so a query with no hits
            // shows an empty list.
            List<IFriendView> rs = (List<IFriendView>) results.values;
            if (rs != null) {
                FriendAdapter.this.replaceData(rs);
            }
        }
    }


    /**
     * Returns the live copy itself, not a new list.
     */
    public List<IFriendView> getOriginValue() {
        return mOriginValue;
    }

    public void setOnFriendChosenListener(OnFriendChosenListener onFriendChosenListener) {
        this.mOnFriendChosenListener = onFriendChosenListener;
    }

    /**
     * Unticks a friend only if its id is already in the map, then refreshes every row; friends
     * never stored are left alone.
     */
    public void cancelChooseFriend(IFriendView friendView) {
        if(friendView != null) {
            if(mChoiceMap != null && mChoiceMap.containsKey(friendView.getFriend().getFriendId())) {
                mChoiceMap.put(friendView.getFriend().getFriendId(), false);
                notifyDataSetChanged();
            }
        }
    }

    public interface OnFriendChosenListener {
        void OnFriendChosen(IFriendView friendView, boolean isChosen);
    }
}
