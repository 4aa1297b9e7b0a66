/*
 * A selectable friend row for a FlexibleAdapter list. The constructor stores the caller's choice
 * maps, stable-id list and chosen list by reference and seeds this friend's id as unchosen in the
 * recent or clan map. bindViewHolder reads the row's chosen flag from those maps, fills the name,
 * rank, official icon, job title, action button and checkbox, and installs a click listener. A
 * click passes the stable, max-count and gift-recipient checks, notifies the callback, flips the
 * flag, writes it back into the maps, refreshes the whole adapter and posts UpdateSeletCountEvent.
 * Items built with the same maps therefore share one selection state.
 */
package com.dalrolio.ecg.chatui.items;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFilterable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.viewholders.FlexibleViewHolder;
import com.chad.library.adapter.flexibleadapter_ui.helpers.AnimatorHelper;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateSeletCountEvent;
import com.dalrolio.ecg.chatui.dynamic.JobTitleManager;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.GameGiftRecipientsManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.NewFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.ShieldFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChoiceFriendItem extends AbstractFriendItem<ChoiceFriendItem.ChildViewHolder> implements IFilterable<String> {

    private static final String TAG = "ChoiceFriendItem";
    /**
     * Values of friendType that choose which map the constructor seeds and which map an opType 5
     * click sets; any other value seeds neither map.
     */
    public static final int RECENT_FRIEND = 1;
    public static final int CLAN_FRIEND = 2;

    /**
     * Decides whether the row shows an action button, and supplies its label and background.
     */
    private final FriendViewHelper helper = new FriendViewHelper();

    private Context context;
    /**
     * Cached chosen state of this row, re-read from the maps on each bind and flipped on each
     * accepted click; if the id is in neither map it keeps its previous value.
     */
    private boolean isChose;
    /**
     * Friend id to chosen flag, written by every item built with this map; the constructor seeds
     * unknown ids with false.
     */
    private Map<String, Boolean> recentChoiceMap;
    private Map<String, Boolean> clanChoiceMap;

    private int friendType;
    private String mark;

    /**
     * Operation code: 3, 6 and 7 never hit the member limit, 5 makes the choice single, and 8 uses
     * gift-recipient limits and toasts.
     */
    private int opType;
    /**
     * Ids of pre-selected friends: they count toward the limit in isReachMax, show as checked, and
     * through FriendListViewHelper.isStable can make a row ignore clicks.
     */
    private List<String> mStableIds;
    private int fromPage;
    private String fromWhere;
    /**
     * Its size plus the stable count is compared with the maximum in isReachMax.
     */
    private List<IFriendView> chosenFriendList;
    private SelectFriendViewCallBack selectFriendViewCallBack;

    /**
     * Indexed by official rank minus one, so only ranks 1 to 4 map to an icon.
     */
    public static int[] officialPositionIds = {
            R.drawable.ecknc_icon_official_rank_1,
            R.drawable.ecknc_icon_official_rank_2,
            R.drawable.ecknc_icon_official_rank_3,
            R.drawable.ecknc_icon_official_rank_4,
    };

    public ChoiceFriendItem(int friendType, String rTitle, String fromWhere, int fromPage,
                            IFriendView friend, Map<String, Boolean> recentChoiceMap, Map<String, Boolean> clanChoiceMap,
                            int opType, ArrayList<String> stableIds, List<IFriendView> chosenFriendList,
                            SelectFriendViewCallBack selectFriendViewCallBack, String mark) {
        // The map entry is seeded only when it is absent, so a true flag already in a shared map
        // survives when items are rebuilt for the same friend.
        super(rTitle, friend);
        setDraggable(true);
        this.recentChoiceMap = recentChoiceMap;
        this.clanChoiceMap = clanChoiceMap;
        this.friendType = friendType;
        this.fromWhere = fromWhere;
        this.fromPage = fromPage;
        this.opType = opType;
        this.mStableIds = stableIds;
        this.selectFriendViewCallBack = selectFriendViewCallBack;
        this.chosenFriendList = chosenFriendList;
        this.mark = mark;

        // Without a friend model there is no id, so neither map is seeded and the row's state
        // stays at the field default.
        if (friend != null && friend.getFriend() != null) {
            if (friendType == RECENT_FRIEND) {
                if (!recentChoiceMap.containsKey(friend.getFriend().getFriendId())) {
                    recentChoiceMap.put(friend.getFriend().getFriendId(), false);
                }
            } else if (friendType == CLAN_FRIEND) {
                if (!clanChoiceMap.containsKey(friend.getFriend().getFriendId())) {
                    clanChoiceMap.put(friend.getFriend().getFriendId(), false);
                }
            }
        }
        setDraggable(false);
    }

    public ChoiceFriendItem(int friendType, String rTitle, String fromWhere, int fromPage,
                            IFriendView listFriend, Map<String, Boolean> recentChoiceMap, Map<String, Boolean> clanChoiceMap,
                            int opType, ArrayList<String> stableIds, List<IFriendView> chosenFriendList, SelectFriendViewCallBack selectFriendViewCallBack) {
        // Passes an empty mark, which reaches GameGiftRecipientsManager only on the opType 8
        // paths.
        this(friendType, rTitle, fromWhere, fromPage, listFriend, recentChoiceMap, clanChoiceMap, opType, stableIds, chosenFriendList, selectFriendViewCallBack, "");
    }

    /**
     * Casts, so the new item must be a ChoiceFriendItem; returns true when the friend's title
     * differs from the new item's title.
     */
    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
        ChoiceFriendItem item = (ChoiceFriendItem) newItem;
        return !friend.getTitle().equals(item.getTitle());
    }


    @Override
    public int getLayoutRes() {
        return R.layout.recycler_friend_choice_item;
    }

    @Override
    public ChoiceFriendItem.ChildViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ChoiceFriendItem.ChildViewHolder(view, adapter);
    }

    /**
     * Reads the chosen state first because setChoiceView, called after the content and button,
     * paints the checkbox from it.
     */
    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final ChoiceFriendItem.ChildViewHolder holder,
                               final int position, final List<Object> payloads) {
        context = holder.itemView.getContext();

        if (context == null) {
            return;
        }
        if (friend == null) {
            return;
        }
        // A friend view without a friend model has no id, so the choice maps are not read for it.
        final String friendId = friend.getFriend() != null ? friend.getFriend().getFriendId() : null;
        if (friendId != null && recentChoiceMap != null && recentChoiceMap.containsKey(friendId)) {
            isChose = recentChoiceMap.get(friendId);
        }
        // Clan is read after recent, so if an id sits in both maps the clan flag wins.
        if (friendId != null && clanChoiceMap != null && clanChoiceMap.containsKey(friendId)) {
            isChose = clanChoiceMap.get(friendId);
        }

        setContentView(holder, friend);
        setButtonView(holder, friend);
        setChoiceView(holder, friend);
        // The header icons and text size for the leading rows are applied only when this list
        // belongs to FriendFragment.
        if ("FriendFragment".equals(fromWhere)) {
            setSpecialHeaderResource(holder, holder.mItemTitle, holder.avatarView, holder.mFrameView);
        }
        // A new listener is set on every bind, capturing this holder and adapter so the click
        // updates the row the holder shows now.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stable rows are locked: a click on them changes nothing and fires no callback.
                boolean isStable = FriendListViewHelper.isStable(friend, mStableIds, opType);
                if (isStable) {
                    return;
                }
                // The limit blocks only adding a friend; the gift-recipient check below is reached
                // whenever this test fails, which includes a click that would deselect.
                if (!isChose && isReachMax()) {
                    if (opType != 8) {
                        ChatSDKManager.getInstance().showToast(LanguageManager.getLangKey("105505"));
                    } else {
                        ChatSDKManager.getInstance().showToast(LanguageManager.getLangKey("SuperR_gift_limit_number"));
                    }
                    return;
                } else if (SwitchManager.get().isSuperRGiftFuncEnable() && opType == 8
                        && GameGiftRecipientsManager.getInstance().isLimit(mark, friendId)) {
                    ChatSDKManager.getInstance().showToast(GameGiftRecipientsManager.getInstance().getLimitTip(mark, friendId));
                    return;
                }
                // The callback fires before the state flips, with a one-element list holding this
                // friend, on both select and deselect.
                if (selectFriendViewCallBack != null) {
                    List<IFriendView> list = new ArrayList<>();
                    list.add(friend);
                    selectFriendViewCallBack.selectFriendView(list);
                }
                onFriendClick(holder, adapter);
            }
        });
    }

    /**
     * Flips the flag, updates this checkbox at once, and stores the flag in the maps so that other
     * rows read it when the adapter rebinds them.
     */
    private void onFriendClick(ChoiceFriendItem.ChildViewHolder holder, FlexibleAdapter<IFlexible> adapter) {
        isChose = !isChose;
        holder.mFriendsItemChoice.setChecked(isChose);

        // single choice: selecting one friend clears every other selection
        if (opType == 5) {
            // A recent row keeps its own new flag and sets every other recent entry and every clan
            // entry to false, so one chosen row remains across both lists.
            if (friendType == RECENT_FRIEND) {
                recentChoiceMap.put(friend.getFriend().getFriendId(), isChose);
                if (recentChoiceMap.entrySet() != null) {
                    if (recentChoiceMap.entrySet().iterator() != null) {
                        for (Map.Entry<String, Boolean> entry : recentChoiceMap.entrySet()) {
                            if (!friend.getFriend().getFriendId().equals(entry.getKey())) {
                                recentChoiceMap.put(entry.getKey(), false);
                            }
                        }
                    }
                }
                if (clanChoiceMap.entrySet() != null) {
                    if (clanChoiceMap.entrySet().iterator() != null) {
                        for (Map.Entry<String, Boolean> entry : clanChoiceMap.entrySet()) {
                            // Clears the whole clan map, including this same id if it also appears
                            // there.
                            clanChoiceMap.put(entry.getKey(), false);
                        }
                    }
                }
            } else if (friendType == CLAN_FRIEND) {
                // The clan case mirrors the recent case with the maps swapped.
                clanChoiceMap.put(friend.getFriend().getFriendId(), isChose);
                if (clanChoiceMap.entrySet() != null) {
                    if (clanChoiceMap.entrySet().iterator() != null) {
                        for (Map.Entry<String, Boolean> entry : clanChoiceMap.entrySet()) {
                            if (!friend.getFriend().getFriendId().equals(entry.getKey())) {
                                clanChoiceMap.put(entry.getKey(), false);
                            }
                        }
                    }
                }
                if (recentChoiceMap.entrySet() != null) {
                    if (recentChoiceMap.entrySet().iterator() != null) {
                        for (Map.Entry<String, Boolean> entry : recentChoiceMap.entrySet()) {
                            recentChoiceMap.put(entry.getKey(), false);
                        }
                    }
                }
            }
        } else {
            // Only maps that already hold the id are updated; the constructor's seeding makes sure
            // the map matching friendType holds it.
            if (recentChoiceMap.containsKey(friend.getFriend().getFriendId())) {
                recentChoiceMap.put(friend.getFriend().getFriendId(), isChose);
            }
            if (clanChoiceMap.containsKey(friend.getFriend().getFriendId())) {
                clanChoiceMap.put(friend.getFriend().getFriendId(), isChose);
            }
        }
        // A full refresh is needed because other rows may change too: rows cleared by single
        // choice, and checkbox backgrounds that depend on isReachMax.
        adapter.notifyDataSetChanged();
        // Lets listeners recount the selection after the maps change.
        EventBus.getDefault().post(new UpdateSeletCountEvent());

    }

    private void setContentView(ChoiceFriendItem.ChildViewHolder holder, IFriendView friend) {
        // Group-type rows and rows without a friend model show the plain title; other friends show
        // the combined alliance and user name.
        if (friend.getFriend() != null && !isStateOrAlliance(friend)) {
            holder.mItemTitle.setText(friend.getFriend().getAllianceAndUserName());
        } else {
            holder.mItemTitle.setText(friend.getTitle());
        }

        if (friend.getFriend() != null) {
            int rankType = friend.getFriend().getAllianceRank();
            // Rank 0 or below hides the description, 5 or more shows the leader text, and 1 to 4
            // shows the level text followed by the number, e.g. rank 3 gives the level text plus
            // 3; without a friend model the description's visibility is left as it was.
            if (rankType > 0) {
                holder.mFriendsItemDes.setVisibility(View.VISIBLE);
                if (rankType >= 5) {
                    holder.mFriendsItemDes.setText(LanguageManager.getLangKey("chat_at_leader"));
                } else {
                    String levelPrex = LanguageManager.getLangKey("level");
                    holder.mFriendsItemDes.setText(levelPrex + rankType);
                }
            } else {
                holder.mFriendsItemDes.setVisibility(View.GONE);
            }
        }
        TypeFaceUtil.setTypeface(holder.mItemTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        friend.setAvatar(holder.mAvatarView);

        if (friend.getFriend() != null && friend.getFriend().getExtraInfo() != null) {
            int officialRank = friend.getFriend().getExtraInfo().getOfficialPosition();
            // Ranks outside 1 to 4 hide the icon; rank 2, for example, shows
            // officialPositionIds[1].
            if (officialRank < 1 || officialRank > officialPositionIds.length) {
                holder.mOfficialRank.setVisibility(View.GONE);
            } else {
                holder.mOfficialRank.setVisibility(View.VISIBLE);
                holder.mOfficialRank.setImageResource(officialPositionIds[officialRank - 1]);
            }
            // The job title is set only when extra info exists; otherwise the container keeps the
            // state of the view's previous bind.
            setJobTitle(holder, friend);
        }
    }

    /**
     * The button appears only when the helper reports one; its click passes this friend to
     * onButtonClick.
     */
    private void setButtonView(ChoiceFriendItem.ChildViewHolder holder, final IFriendView friend) {

        if (helper.hasButton(friend)) {
            holder.mFriendsItemBtn.setText(helper.getButtonName(friend));
            holder.mFriendsItemBtn.setBackgroundResource(helper.getButtonBackground(friend));
            // Padding is reset after the background is set because setting a background drawable
            // can apply that drawable's padding to the view.
            holder.mFriendsItemBtn.setPadding(0, 0, 0, 0);
            holder.mFriendsItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(friend);
                }
            });
            holder.mFriendsItemBtn.setVisibility(View.VISIBLE);
        } else {
            holder.mFriendsItemBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The icon must be known in the active source: NameView.titleMap when CDN resources are off,
     * JobTitleManager's map when they are on; otherwise the container is hidden.
     */
    private void setJobTitle(ChoiceFriendItem.ChildViewHolder holder, IFriendView friend) {
        String title = friend.getFriend().getExtraInfo().getJobTitle();
        String titleIcon = friend.getFriend().getExtraInfo().getJobTitleIcon();
        if (!TextUtils.isEmpty(titleIcon)) {
            if ((!SwitchManager.get().isCdnResourceEnable() && NameView.titleMap.containsKey(titleIcon))
                    || (SwitchManager.get().isCdnResourceEnable() && JobTitleManager.getInstance().getJobTitleMap().containsKey(titleIcon))) {
                holder.mJobTitleContainer.setVisibility(View.VISIBLE);
                if (SwitchManager.get().isCdnResourceEnable()) {
                    NameView.setJobTitleBackground(holder.mJobTitleContainer, NameView.getJobTitleUrl(titleIcon));
                } else {
                    // Local titleMap entries hold background, text color and stroke color resource
                    // ids at indexes 0, 1 and 2; -1 at an index means that part is left unchanged.
                    int jobTitleBackgroundId = NameView.titleMap.get(titleIcon)[0];
                    if (jobTitleBackgroundId != -1) {
                        holder.mJobTitleContainer.setBackground(context.getResources().getDrawable(jobTitleBackgroundId));
                    }
                }

                if (!TextUtils.isEmpty(title)) {
                    holder.mJobTitle.setVisibility(View.VISIBLE);
                    if (SwitchManager.get().isCdnResourceEnable()) {
                        JobTitleColor color = JobTitleManager.getInstance().getJobTitleColor(titleIcon);
                        // CDN colors are applied only when both color strings exist;
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse.
                        if (color != null && !TextUtils.isEmpty(color.textColor) && !TextUtils.isEmpty(color.strokeColor)) {
                            int textColor = Color.parseColor(color.textColor);
                            int strokeColor = Color.parseColor(color.strokeColor);
                            holder.mJobTitle.setTextColor(textColor);
                            holder.mJobTitle.setOutlineColor(strokeColor);
                        }
                    } else {
                        int colorId = NameView.titleMap.get(titleIcon)[1];
                        int strokeColorId = NameView.titleMap.get(titleIcon)[2];
                        if (colorId != -1) {
                            holder.mJobTitle.setTextColor(context.getResources().getColor(colorId));
                        }
                        if (strokeColorId != -1) {
                            holder.mJobTitle.setOutlineColor(context.getResources().getColor(strokeColorId));
                        }
                    }
                    holder.mJobTitle.setOutlineWidth(UILibUtils.dp2px(context, 0.5f));
                    // The title is translated through getDialogFromGame; if the result is empty,
                    // the text from the view's previous bind stays.
                    String jobTitle = LanguageManager.getInstance().getDialogFromGame(title);
                    if (!TextUtils.isEmpty(jobTitle)) {
                        holder.mJobTitle.setText(jobTitle);
                    }

                    TypeFaceUtil.setTypeface(holder.mJobTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
                } else {
                    holder.mJobTitle.setVisibility(View.GONE);
                }

                // With a title the container takes fixed width and height dimensions; without one
                // it wraps its width and keeps the same height.
                ViewGroup.LayoutParams params = holder.mJobTitleContainer.getLayoutParams();
                if (!TextUtils.isEmpty(title)) {
                    holder.mJobTitle.setVisibility(View.VISIBLE);
                    params.width = (int) context.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_width_size);
                    params.height = (int) context.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = (int) context.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                    holder.mJobTitle.setVisibility(View.GONE);
                }
                holder.mJobTitleContainer.setLayoutParams(params);
            } else {
                holder.mJobTitleContainer.setVisibility(View.GONE);
            }
        } else {
            holder.mJobTitleContainer.setVisibility(View.GONE);
        }
    }


    /**
     * The checkbox is checked for chosen rows and for stable rows alike.
     */
    private void setChoiceView(final ChoiceFriendItem.ChildViewHolder holder, IFriendView friend) {
        holder.mFriendsItemChoice.setChecked(isChose || FriendListViewHelper.isStable(friend, mStableIds, opType));
        // At the limit, chosen rows and rows whose id is in mStableIds keep the normal background
        // and every other row gets the cannot-check drawable; below the limit every row gets the
        // normal background.
        if (isReachMax()) {
            if (isReachMax()) {
                if (isChose) {
                    holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecg_chatui_choice_bg);
                } else {
                    if (mStableIds != null && friend.getFriend() != null && mStableIds.contains(friend.getFriend().getFriendId())) {
                        holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecg_chatui_choice_bg);
                    } else {
                        holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecgnc_icon_check_box_can_not_check);
                    }
                }
            } else {
                holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecgnc_icon_check_box_can_not_check);
            }
        } else {
            holder.mFriendsItemChoice.setBackgroundResource(R.drawable.ecg_chatui_choice_bg);
        }
        // Equivalent to showing the checkbox on a normal page, or at any adapter position other
        // than 0 otherwise; only position 0 off a normal page hides it.
        if (FriendListViewHelper.isFromNormalPage(fromPage) || (!FriendListViewHelper.isFromNormalPage(fromPage) && holder.getAdapterPosition() != 0)) {
            holder.mFriendsItemChoiceContainer.setVisibility(View.VISIBLE);
        } else {
            holder.mFriendsItemChoiceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true once stable plus chosen friends reach the maximum, e.g. 2 stable and 3 chosen
     * with a maximum of 5 gives 5 >= 5, so no further row can be added.
     */
    private boolean isReachMax() {
        if (opType == 6 || opType == 7 || opType == 3) {
            return false;
        } else if (SwitchManager.get().isAndroidModifyGroupFounderOptEnable() && opType == 5) {
            return false;
        } else if (SwitchManager.get().isSuperRGiftFuncEnable() && opType == 8) {
            int maxCount = GameGiftRecipientsManager.getInstance().getMaxRecipientsCountLimit(mark);
            if (chosenFriendList != null) {
                int stableSize = (mStableIds == null) ? 0 : mStableIds.size();
                return (stableSize + chosenFriendList.size() >= maxCount);
            }
        }
        // The group member maximum from config applies to every other opType; a null chosen list
        // always yields false.
        int maxCount = ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount();
        if (chosenFriendList != null) {
            int stableSize = (mStableIds == null) ? 0 : mStableIds.size();
            return (stableSize + chosenFriendList.size() >= maxCount);
        }
        return false;

    }


    /**
     * Caches the views of recycler_friend_choice_item by id once per holder, so binding does no
     * lookups.
     */
    static final class ChildViewHolder extends FlexibleViewHolder {
        public LinearLayout rootLayout;
        public TextView mTitle;
        public TextView mItemTitle;
        public ImageView avatarView;
        public ImageView mFrameView;
        public RelativeLayout mJobTitleContainer;
        public AvatarView mAvatarView;
        public ImageView mOfficialRank;
        public OuterStrokeTextView mJobTitle;
        public LinearLayout mFriendsItemChoiceContainer;
        public TextView mFriendsItemDes;
        public TextView mFriendsItemBtn;
        public CheckBox mFriendsItemChoice;

        public ChildViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mTitle = (TextView) view.findViewById(R.id.title);
            mItemTitle = (TextView) view.findViewById(R.id.ecg_chatui_friends_item_title);
            rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            avatarView = (ImageView) view.findViewById(R.id.ecg_chatui_avater);
            mFrameView = (ImageView) view.findViewById(R.id.ecg_chatui_avater_frame);
            mJobTitleContainer = (RelativeLayout) view.findViewById(R.id.ecg_chatui_user_job_title_container);
            mAvatarView = (AvatarView) view.findViewById(R.id.ecg_chatui_avater_container);
            mOfficialRank = (ImageView) view.findViewById(R.id.ecg_chatui_user_official_rank);
            mJobTitle = (OuterStrokeTextView) view.findViewById(R.id.ecg_chatui_user_job_title);
            mFriendsItemBtn = (TextView) view.findViewById(R.id.ecg_chatui_friends_item_button);
            mFriendsItemChoice = (CheckBox) view.findViewById(R.id.ecg_chatui_friends_item_choice);
            mFriendsItemChoiceContainer = (LinearLayout) view.findViewById(R.id.ecg_chatui_friends_item_choice_container);
            mFriendsItemDes = (TextView) view.findViewById(R.id.ecg_chatui_friends_item_des);
        }

        @Override
        public float getActivationElevation() {
            // An activated row is raised by 4dp converted to pixels.
            return UILibUtils.dp2px(itemView.getContext(), 4f);
        }

        @Override
        public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
            // Rows scale in from zero while the list scrolls.
            AnimatorHelper.scaleAnimator(animators, itemView, 0f);
        }
    }

    /**
     * Gives the first adapter positions fixed entry icons: 0 is group chat, 1 on a normal page is
     * the shield list, and other icons depend on whether an alliance conversation exists and on
     * the page type.
     */
    private void setSpecialHeaderResource(ChildViewHolder holder, TextView tvItemTitle, ImageView avatarView, ImageView mFrameView) {
        int location = holder.getAdapterPosition();
        boolean allianceConversation = ChatApiManager.getInstance().getConversationManager().hasAllianceConversation();
        // Positions 0 to 2, and 3 when an alliance conversation exists, get a 19sp title, a hidden
        // avatar frame and no job title.
        if ((location >= 0 && location <= 2) || (location == 3 && allianceConversation)) {
            tvItemTitle.setTextSize(19);
            mFrameView.setVisibility(View.INVISIBLE);
            holder.mJobTitleContainer.setVisibility(View.GONE);
        }
        if (location == 0) {
            avatarView.setImageResource(R.drawable.ecgnc_icon_group_chat);
        } else if (location == 1 && FriendListViewHelper.isFromNormalPage(fromPage)) {
            avatarView.setImageResource(R.drawable.ecgnc_icon_shield_list);
        } else if ((location == 2 && !FriendListViewHelper.isFromNormalPage(fromPage)) || (!FriendListViewHelper.isFromNormalPage(fromPage) && location == 1)) {
            if (allianceConversation) {
                avatarView.setImageResource(R.drawable.ecgnc_icon_alliance_chat);
            } else {
                if (FriendListViewHelper.isFromGameShare(fromPage)) {
                    avatarView.setImageResource(R.drawable.ecgnc_icon_world_chat);
                }
            }

        } else if (((location == 3 && FriendListViewHelper.isFromNormalPage(fromPage)) || (location == 2 && FriendListViewHelper.isFromGameShare(fromPage)))
                && allianceConversation) {
            avatarView.setImageResource(R.drawable.ecgnc_icon_world_chat);
        } else {
            tvItemTitle.setTextSize(19);
        }
    }

    /**
     * True for rows with a friend model whose type is one of the listed group or event kinds;
     * setContentView shows the plain title for these.
     */
    private boolean isStateOrAlliance(IFriendView friendView) {
        if (friendView == null) {
            return false;
        }
        return (friendView != null && friendView.getFriend() != null && (friendView.getType() == IFriendView.Type.CLAN || friendView.getType() == IFriendView.Type.STATE || friendView.getType() == IFriendView.Type.KVK || friendView.getType() == IFriendView.Type.CORPS
                || friendView.getType() == IFriendView.Type.TVT || friendView.getType() == IFriendView.Type.DTC || friendView.getType() == IFriendView.Type.QW || friendView.getType() == IFriendView.Type.TVT_CR
                || friendView.getType() == IFriendView.Type.MIGRATE_SERVER || friendView.getType() == IFriendView.Type.CAMP || friendView.getType() == IFriendView.Type.PLUNDER_LAND));
    }

    /**
     * Toggles from the current state: a shielded friend is unshielded and an unshielded one
     * shielded, an accepted request is refused and any other is accepted; other friend views do
     * nothing.
     */
    private void onButtonClick(IFriendView friendView) {
        if (friendView == null) {
            return;
        }
        if (friendView instanceof ShieldFriendItem) {
            ShieldFriendItem shieldFriendItem = (ShieldFriendItem) friendView;
            if (shieldFriendItem.isShield()) {
                shieldFriendItem.unShieldFriend();
            } else {
                shieldFriendItem.shieldFriend();
            }
        } else if (friendView instanceof NewFriendItem) {
            NewFriendItem newFriendItem = (NewFriendItem) friendView;
            if (newFriendItem.isAccept()) {
                newFriendItem.refuseFriend();
            } else {
                newFriendItem.acceptFriend();
            }
        }
    }

    @Override
    public boolean filter(String constraint) {
        // Only the title is lowercased and trimmed, so the caller must pass a lowercase constraint
        // to match regardless of case.
        return getTitle() != null && getTitle().toLowerCase().trim().contains(constraint);
    }

    public String getTitle() {
        // An empty or null title yields an empty string, so callers such as filter never get null.
        return !TextUtils.isEmpty(friend.getTitle()) ? friend.getTitle().toString() : "";
    }

    @Override
    public String toString() {
        return "ChoiceFriendItem[" + super.toString() + "]";
    }

    @Override
    public int hashCode() {
        // Hashes by the wrapped friend view, or -1 when there is none.
        if (friend != null) {
            return friend.hashCode();
        }
        return -1;
    }

    /**
     * Receives a one-element list with the clicked friend, called before the row's chosen state
     * flips.
     */
    public interface SelectFriendViewCallBack {
        void selectFriendView(List<IFriendView> list);
    }
}
