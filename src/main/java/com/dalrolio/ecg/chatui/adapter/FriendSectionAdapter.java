/*
 * Binds a sectioned friend list to RecyclerView rows: header rows go through convertHead, and
 * friend rows go through convert, which fills in the title, avatar, rank and job-title badges, an
 * action button and a choice checkbox. setNewData keeps a private copy of the full list in
 * mOriginValue. The name filter searches that copy on the Filter worker thread, and publishResults
 * restores it when the query is blank. Selection lives in mChoiceMap, keyed by friend id. Ids in
 * mStableMap render checked and cannot be toggled, depending on opType. choiceItem toggles a row,
 * rebinds every row, then notifies the listener.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.dynamic.JobTitleManager;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.dalrolio.ecg.chatui.fragment.FriendChoiceFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendSectionAdapter extends BaseSectionQuickAdapter<FriendSectionItem, BaseViewHolder> implements Filterable {
    private static final String TAG = "FriendAdapter";
    /**
     * Caller-supplied map whose reference is kept as given; only its keys are read, through
     * isStable.
     */
    private final Map<String, String> mStableMap;
    /**
     * Insertion order makes getChoiceList return ids in the order they were first chosen.
     * Deselected ids stay as keys with false, so only true values count as chosen.
     */
    private final Map<String, Boolean> mChoiceMap;
    private final boolean mChoiceMode;
    /**
     * Compared with FriendChoiceFragment's TYPE_OP_* constants to decide whether preset ids are
     * stable and whether a new choice first clears the others.
     */
    private final int opType;
    private Filter mFilter;
    /**
     * Full unfiltered list, reassigned only inside the synchronized setOriginValue and copied
     * under the same lock by the filter.
     */
    private List<FriendSectionItem> mOriginValue = null;
    /**
     * Indexed by official position minus one, so positions 1 to 4 map to entries 0 to 3;
     * setContentView hides the rank icon for any other position.
     */
    private int[] officialPositionIds = {R.drawable.ecknc_icon_official_rank_1,
            R.drawable.ecknc_icon_official_rank_2,
            R.drawable.ecknc_icon_official_rank_3,
            R.drawable.ecknc_icon_official_rank_4
    };
    private final FriendViewHelper mHelper = new FriendViewHelper();
    private OnFriendChosenListener mOnFriendChosenListener;
    /**
     * When true, rows after the first get a checkbox on pages where
     * FriendListViewHelper.isFromNormalPage is false.
     */
    private boolean isMultiple = false;
    /**
     * When true, unchecked boxes get the can-not-check background; checked boxes keep the normal
     * one.
     */
    private boolean hasReachMaxCount = false;
    /**
     * Only the value "FriendFragment" turns on the fixed entry-row styling in convert; fromPage is
     * passed to FriendListViewHelper page checks.
     */
    private String fromWhere;
    private int fromPage;

    /**
     * Passes a null fromWhere, so the entry-row styling stays off.
     */
    public FriendSectionAdapter(Map<String, String> stableIds, boolean choiceMode, int operationType){
        this(stableIds,choiceMode,operationType,null);
    }
    /**
     * Defaults to choice mode on.
     */
    public FriendSectionAdapter(Map<String, String> stableIds, int operationType){
        this(stableIds,true,operationType);
    }

    public FriendSectionAdapter(Map<String, String> stableIds, boolean choiceMode, int operationType,String fromWhere) {
        this(stableIds,choiceMode,operationType,fromWhere,0);
    }

    /**
     * Sets the friend row layout, the section header layout and an empty mutable list as the
     * starting data.
     */
    public FriendSectionAdapter(Map<String, String> stableIds, boolean choiceMode, int operationType, String fromWhere, int fromPage) {
        super(R.layout.ecg_chatui_friend_item,R.layout.ecg_chatui_friend_item_section,new ArrayList<>());
        mStableMap = stableIds;
        mChoiceMap = new LinkedHashMap<>();
        mChoiceMode = choiceMode;
        opType = operationType;
        this.fromWhere = fromWhere;
        this.fromPage = fromPage;
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void setNewData(List<FriendSectionItem> data) {
        // Copies the list before handing it to the base adapter, so later replaceData calls with
        // filtered rows don't change the list that searches and restores use.
        setOriginValue(data);
        super.setNewData(data);
    }

    @Override
    public android.widget.Filter getFilter() {
        // Created on first use and then reused for every query.
        if (null == mFilter) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    /**
     * Case-insensitive substring match of the query against each friend's name.
     */
    class FriendNameFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(SDKLog.isDebugLoggable())SDKLog.d(TAG, "performFiltering constraint:" + constraint);
            FilterResults filterResults = null;
            // A blank or whitespace-only query, such as " ", leaves the result null;
            // publishResults reads null as "show the full list".
            if (TextUtils.isEmpty(constraint) || constraint.toString().trim().length() <= 0) {
            } else{
                List<FriendSectionItem> tempNewList = new ArrayList<>();
                List<FriendSectionItem> originSnapshot;
                // Copies under the adapter lock so that a concurrent setOriginValue cannot change
                // or clear the list while it is being iterated.
                synchronized (FriendSectionAdapter.this) {
                    originSnapshot = mOriginValue == null ? null : new ArrayList<>(mOriginValue);
                }
                if (originSnapshot != null) {
                    for (FriendSectionItem item : originSnapshot) {
                        // Header rows have no t, so they are skipped and a filtered result holds
                        // only friend rows without section headers. Friends with an empty name are
                        // dropped as well.
                        if (item == null || item.t == null || item.t.getFriend() == null) continue;
                        IFriend data = item.t.getFriend();
                        if (!TextUtils.isEmpty(data.getName())){
                            String filterStr = data.getName().toLowerCase();
                            // Only the name is lowercased and the query is not trimmed: "OB"
                            // matches "Bob", but "ob " does not.
                            if (filterStr.contains(constraint.toString().toLowerCase())) {
                                tempNewList.add(item);
                            }
                        }
                    }
                }
                filterResults = new FilterResults();
                filterResults.count = tempNewList.size();
                filterResults.values = tempNewList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if(SDKLog.isDebugLoggable())SDKLog.d(TAG, "publishResults constraint:" + constraint);
            // A null result means a blank query, so the saved full list is shown again. Any
            // exception from the swap is logged and swallowed.
            if (results == null) {
                try {
                    if (null != mData) {
                        replaceData(mOriginValue);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "" + e.getMessage());
                }
            } else {
                // A non-null empty list is still applied, which leaves no rows on screen.
                List<FriendSectionItem> item = (List<FriendSectionItem>) results.values;
                if (item != null)
                    replaceData(item);
            }
        }
    }

    @Override
    protected void convertHead(BaseViewHolder viewHolder, FriendSectionItem friendItem) {
        if(friendItem != null){
            // Headers whose text equals one of these two localized strings use the group header
            // container with the bold font. Any other header text uses the plain section header.
            // Here setGone(id, true) shows the view and false hides it.
            String commander = LanguageManager.getLangKey("670601");
            String recentContacts = LanguageManager.getLangKey("recent_contacts");

            if (!commander.equals(friendItem.header) && !recentContacts.equals(friendItem.header)) {
                viewHolder.setGone(R.id.ecg_chatui_friends_item_section_header, true);
                viewHolder.setGone(R.id.ecg_chatui_friends_item_group_header_container, false);
                viewHolder.setText(R.id.ecg_chatui_friends_item_section_header, friendItem.header);
            } else {
                viewHolder.setGone(R.id.ecg_chatui_friends_item_section_header, false);
                viewHolder.setGone(R.id.ecg_chatui_friends_item_group_header_container, true);
                viewHolder.setText(R.id.ecg_chatui_friends_item_group_header, friendItem.header);
                TypeFaceUtil.setTypeface((android.widget.TextView) viewHolder.getView(R.id.ecg_chatui_friends_item_group_header), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            }
        }
    }

    /**
     * Row parts are bound first, and the entry-row styling runs last so it can override the title
     * size, the frame and the job-title badge set earlier.
     */
    @Override
    protected void convert(BaseViewHolder helper, FriendSectionItem friendSectionItem) {
        if (friendSectionItem != null && friendSectionItem.t != null) {
            setContentView(helper, friendSectionItem.t);
            setButtonView(helper, friendSectionItem.t);
            setChoiceView(helper, friendSectionItem.t);
            LinearLayout layout = helper.getView(R.id.root_layout);
            TextView tvItemTitle = helper.getView(R.id.ecg_chatui_friends_item_title);
            ImageView headIcon = (ImageView)helper.getView(R.id.ecg_chatui_avater);
            ImageView mFrameView = (ImageView)helper.getView(R.id.ecg_chatui_avater_frame);
            if ("FriendFragment".equals(fromWhere)) {
                setSpecialHeaderResource(helper, tvItemTitle, headIcon, mFrameView);
            }
        }
    }

    /**
     * In FriendFragment the first list positions are fixed entry rows. Positions 0 to 2, and 3
     * when an alliance conversation exists, get a larger title, a hidden avatar frame and no
     * job-title badge; their icon is then picked by position and page. Example on a normal page
     * with an alliance: 0 gets the group-chat icon, 1 the shield-list icon, 2 matches no icon
     * branch, and 3 gets the world-chat icon. On a game-share page that is not a normal page, with
     * an alliance: 1 gets the alliance icon and 2 the world icon. Without an alliance, 1 gets the
     * world icon.
     */
    private void setSpecialHeaderResource(BaseViewHolder helper, TextView tvItemTitle, ImageView headIcon, ImageView mFrameView) {
        int position = helper.getAdapterPosition();
        boolean isExistAllianceConversation = ChatApiManager.getInstance().getConversationManager().hasAllianceConversation();
        if ((position >= 0 && position <= 2) || (position == 3 && isExistAllianceConversation)) {
            tvItemTitle.setTextSize(19);
            mFrameView.setVisibility(View.INVISIBLE);
            helper.setGone(R.id.ecg_chatui_user_job_title_container, false);
        }
        getItem(position);
        if(position == 0)
            headIcon.setImageResource(R.drawable.ecgnc_icon_group_chat);
        else if(position == 1 && FriendListViewHelper.isFromNormalPage(fromPage)){ //<!--黑名单按钮是从常规入口进入的-->
            headIcon.setImageResource(R.drawable.ecgnc_icon_shield_list);
        }else if(   (position == 2 && !FriendListViewHelper.isFromNormalPage(fromPage) )  ||
                (!FriendListViewHelper.isFromNormalPage(fromPage) && position == 1) ){
            if (isExistAllianceConversation)
                headIcon.setImageResource(R.drawable.ecgnc_icon_alliance_chat);
            else if(FriendListViewHelper.isFromGameShare(fromPage)) {
                headIcon.setImageResource(R.drawable.ecgnc_icon_world_chat);
            }
        }else if(((position == 3 && FriendListViewHelper.isFromNormalPage(fromPage)) ||
                (position == 2 && FriendListViewHelper.isFromGameShare(fromPage))) && isExistAllianceConversation){
            headIcon.setImageResource(R.drawable.ecgnc_icon_world_chat);
        } else{
            tvItemTitle.setTextSize(19);
        }
    }

    /**
     * Group-type rows, and rows with no friend, show their view title; other friends show the
     * combined alliance and user name.
     */
    private void setContentView(BaseViewHolder helper, IFriendView friendView) {
        if (friendView.getFriend() == null || isStateOrAlliance(friendView)) {
            helper.setText(R.id.ecg_chatui_friends_item_title, friendView.getTitle());
        } else {
            helper.setText(R.id.ecg_chatui_friends_item_title, friendView.getFriend().getAllianceAndUserName());
        }
        TypeFaceUtil.setTypeface((android.widget.TextView) helper.getView(R.id.ecg_chatui_friends_item_title), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        friendView.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));

        if (friendView.getFriend() != null && friendView.getFriend().getExtraInfo() != null) {
            int position = friendView.getFriend().getExtraInfo().getOfficialPosition();
            // For example, position 2 shows officialPositionIds[1]; position 0 or 5 removes the
            // icon.
            if(position >= 1 && position <= officialPositionIds.length){
                helper.setVisible(R.id.ecg_chatui_user_official_rank,true);
                helper.setImageResource(R.id.ecg_chatui_user_official_rank, officialPositionIds[position-1]);
            }else{
                helper.setGone(R.id.ecg_chatui_user_official_rank, false);
            }
            setJobTitle(helper, friendView);
        }else if(SwitchManager.get().isAndroidJobTitleConfusionFixEnable()){
            helper.setGone(R.id.ecg_chatui_user_official_rank, false);
            helper.setVisible(R.id.ecg_chatui_user_job_title_container, false);
        }

        // Zero means no extra info or no mod icon, and the icon view is then removed.
        int modTypeResouce = friendView.getFriend() != null && friendView.getFriend().getExtraInfo() != null ? FriendViewHelper.getModTypeResouce(friendView.getFriend().getExtraInfo()) : 0;
        if (modTypeResouce > 0) {
            helper.setGone(R.id.ecg_chatui_user_modType, true);
            helper.setImageResource(R.id.ecg_chatui_user_modType, modTypeResouce);
        }else {
            helper.setGone(R.id.ecg_chatui_user_modType, false);
        }
    }

    /**
     * Returns false whenever the friend is null; setContentView already sends those rows to
     * getTitle through its own null check.
     */
    private boolean isStateOrAlliance(IFriendView friendView) {
        return friendView != null && friendView.getFriend() != null && (friendView.getType() == IFriendView.Type.CLAN
                || friendView.getType() == IFriendView.Type.STATE
                || friendView.getType() == IFriendView.Type.KVK
                || friendView.getType() == IFriendView.Type.CORPS
                || friendView.getType() == IFriendView.Type.TVT
                || friendView.getType() == IFriendView.Type.TVT_CR
                || friendView.getType() == IFriendView.Type.DTC
                || friendView.getType() == IFriendView.Type.QW
                || friendView.getType() == IFriendView.Type.CAMP
                || friendView.getType() == IFriendView.Type.PLUNDER_LAND
                || friendView.getType() == IFriendView.Type.MIGRATE_SERVER);
    }

    /**
     * Expects getFriend() and getExtraInfo() to be non-null, as checked by setContentView. The
     * badge shows only when the icon key is non-empty and known to the active source:
     * NameView.titleMap when CDN resources are off, or JobTitleManager's map when they are on.
     * Otherwise the container is removed.
     */
    private void setJobTitle(BaseViewHolder helper, IFriendView data) {
        String title = data.getFriend().getExtraInfo().getJobTitle();
        String titleIcon = data.getFriend().getExtraInfo().getJobTitleIcon();
        if (TextUtils.isEmpty(titleIcon)) {
            helper.setGone(R.id.ecg_chatui_user_job_title_container, false);
            return;
        }
        if ((!SwitchManager.get().isCdnResourceEnable() && NameView.titleMap.containsKey(titleIcon)) ||
                (SwitchManager.get().isCdnResourceEnable() && JobTitleManager.getInstance().getJobTitleMap().containsKey(titleIcon))) {
            helper.setVisible(R.id.ecg_chatui_user_job_title_container, true);
            RelativeLayout container = helper.getView(R.id.ecg_chatui_user_job_title_container);
            if (SwitchManager.get().isCdnResourceEnable()) {
                NameView.setJobTitleBackground(container, NameView.getJobTitleUrl(titleIcon));
            } else {
                // titleMap entry: [0] background, [1] text color, [2] outline color
                int resId = NameView.titleMap.get(titleIcon)[0];
                // -1 in a titleMap slot means no resource, so the current background is left as
                // is.
                if(resId != -1){
                    container.setBackground(mContext.getResources().getDrawable(resId));
                }
            }
            OuterStrokeTextView outerStrokeTextView = helper.getView(R.id.ecg_chatui_user_job_title);
            if (!TextUtils.isEmpty(title)) {
                outerStrokeTextView.setVisibility(View.VISIBLE);
                if (SwitchManager.get().isCdnResourceEnable()) {
                    JobTitleColor jobTitleColor = JobTitleManager.getInstance().getJobTitleColor(titleIcon);
                    // Colors apply only when both strings are present. Color.parseColor throws
                    // IllegalArgumentException for a string it cannot parse.
                    if (jobTitleColor != null && !TextUtils.isEmpty(jobTitleColor.textColor) && !TextUtils.isEmpty(jobTitleColor.strokeColor)) {
                        int textColor = Color.parseColor(jobTitleColor.textColor);
                        int strokeColor = Color.parseColor(jobTitleColor.strokeColor);
                        outerStrokeTextView.setTextColor(textColor);
                        outerStrokeTextView.setOutlineColor(strokeColor);
                    }
                } else {
                    int textColorId = NameView.titleMap.get(titleIcon)[1];
                    int outlineColorId = NameView.titleMap.get(titleIcon)[2];
                    if(textColorId != -1){
                        outerStrokeTextView.setTextColor(mContext.getResources().getColor(textColorId));
                    }
                    if(outlineColorId != -1){
                        outerStrokeTextView.setOutlineColor(mContext.getResources().getColor(outlineColorId));
                    }
                }
                outerStrokeTextView.setOutlineWidth(UILibUtils.dp2px(mContext, 0.5f));
                // The title is passed through the game's text lookup; when that returns empty,
                // setText is skipped.
                String realJobTitleFromGame = LanguageManager.getInstance().getDialogFromGame(title);
                if(!TextUtils.isEmpty(realJobTitleFromGame))
                    outerStrokeTextView.setText(realJobTitleFromGame);
                TypeFaceUtil.setTypeface((android.widget.TextView) helper.getView(R.id.ecg_chatui_user_job_title), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            } else {
                outerStrokeTextView.setVisibility(View.GONE);
            }

            // With a title, the container gets fixed width and height dimensions. Without one, it
            // wraps its width at the same height and shows only the icon background.
            ViewGroup.LayoutParams params = container.getLayoutParams();
            if (!TextUtils.isEmpty(title)) {
                outerStrokeTextView.setVisibility(View.VISIBLE);
                params.width = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_width_size);
                params.height = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
            }else{
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
                outerStrokeTextView.setVisibility(View.GONE);
            }
            container.setLayoutParams(params);

        } else {
            helper.setGone(R.id.ecg_chatui_user_job_title_container, false);
        }
    }

    /**
     * Whether a button shows, and its label and background, come from FriendViewHelper. The click
     * listener captures this row's view model and is replaced on each rebind.
     */
    private void setButtonView(BaseViewHolder helper, final IFriendView friendView) {
        if (mHelper.hasButton(friendView)) {
            helper.setText(R.id.ecg_chatui_friends_item_button, mHelper.getButtonName(friendView));
            helper.setBackgroundRes(R.id.ecg_chatui_friends_item_button, mHelper.getButtonBackground(friendView));
            // Padding is zeroed after the background is set, because setting a background can
            // apply that drawable's own padding.
            helper.getView(R.id.ecg_chatui_friends_item_button).setPadding(0, 0, 0, 0);
            helper.setOnClickListener(R.id.ecg_chatui_friends_item_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(friendView);
                }
            });
            helper.setGone(R.id.ecg_chatui_friends_item_button, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_button, false);
        }
    }

    /**
     * Toggles the row's state: a shield item flips between shielded and unshielded, and a
     * new-friend item refuses if already accepted and otherwise accepts. Any other type is
     * ignored.
     */
    private void onButtonClick(IFriendView friendView) {
        if (friendView == null) {
            return;
        }
        if (friendView instanceof ShieldFriendItem) {
            ShieldFriendItem item = (ShieldFriendItem) friendView;
            if (item.isShield()) {
                item.unShieldFriend();
            } else {
                item.shieldFriend();
            }
        } else if (friendView instanceof NewFriendItem) {
            NewFriendItem item = (NewFriendItem) friendView;
            if (item.isAccept()) {
                item.refuseFriend();
            } else {
                item.acceptFriend();
            }
        }
    }

    private void setChoiceView(BaseViewHolder helper, final IFriendView friendView) {
        // && binds tighter than ||, so the box shows when choice mode is on a normal page, or on
        // another page when multiple selection is on and the row is not position 0.
        if (mChoiceMode && FriendListViewHelper.isFromNormalPage(fromPage) ||
                (!FriendListViewHelper.isFromNormalPage(fromPage)  && helper.getAdapterPosition() != 0 && (isMultiple))) {
            boolean choice = isStable(friendView) || isChoice(friendView);
            helper.setChecked(R.id.ecg_chatui_friends_item_choice, choice);
            if(hasReachMaxCount&&!choice){
                helper.setBackgroundRes(R.id.ecg_chatui_friends_item_choice,R.drawable.ecgnc_icon_check_box_can_not_check);
            }else{
                helper.setBackgroundRes(R.id.ecg_chatui_friends_item_choice,R.drawable.ecg_chatui_choice_bg);
            }
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, false);
        }
    }

    /**
     * Rebinds every row so that checkboxes appear or disappear at once.
     */
    public void setIsMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
        notifyDataSetChanged();
    }


    private void setDividerView(BaseViewHolder helper, IFriendView friendView) {
        helper.setGone(R.id.ecg_chatui_friends_item_divider, friendView.dividerEnable());
    }

    public boolean isChoiceMode() {
        return mChoiceMode;
    }

    public void choiceItem(int position) {
        choiceItem(position,false);
    }

    /**
     * Acts only in choice mode, on a row with a friend id, and not for stable ids. The max-count
     * flag is stored before the rebind so unchecked boxes update their look in the same pass. For
     * modify-founder with the switch on, the map is cleared first, giving single selection:
     * choosing B after A leaves only B. Tapping the chosen founder again clears, then toggles its
     * now-absent entry to true, so it stays chosen. The listener receives the state after the
     * toggle.
     */
    public void choiceItem(int position,boolean hasReachMaxCount) {
        if(SDKLog.isDebugLoggable())SDKLog.d(TAG, "choiceItem position:" + position);
        FriendSectionItem friendSectionItem = getItem(position);
        if (isChoiceMode() && friendSectionItem != null && checkFriend(friendSectionItem.t)) {
            if (!isStable(friendSectionItem.t)) {
                this.hasReachMaxCount = hasReachMaxCount;
                if(SwitchManager.get().isModifyFounderEnable() && opType == FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER){
                    clearChoiceMapCache();
                }
                setChoice(friendSectionItem.t, !isChoice(friendSectionItem.t));
                notifyDataSetChanged();
                if (mOnFriendChosenListener != null)
                    mOnFriendChosenListener.OnFriendChosen(friendSectionItem.t,isChoice(friendSectionItem.t));
            }
        }
    }

    /**
     * Only stores the flag; the change appears at the next bind.
     */
    public void setHasReachMaxCount(boolean hasReachMaxCount) {
        this.hasReachMaxCount = hasReachMaxCount;
    }

    /**
     * Stores false rather than removing the key, so a friend keeps its original place in
     * getChoiceList's order.
     */
    private void setChoice(IFriendView friendView, boolean choice) {
        if (!checkFriend(friendView)) {
            return;
        }
        if(SDKLog.isDebugLoggable())SDKLog.d(TAG, "choiceItem friendId:" + friendView.getFriend().getFriendId() + ", choice:" + choice);
        mChoiceMap.put(friendView.getFriend().getFriendId(), choice);
    }

    /**
     * Ids that were never chosen, header rows and friends without an id all read as not chosen.
     */
    public boolean isChoice(IFriendView friendView) {
        if (checkFriend(friendView) && mChoiceMap != null) {
            String friendId = friendView.getFriend().getFriendId();
            return mChoiceMap.containsKey(friendId) ? mChoiceMap.get(friendId) : false;
        }
        return false;
    }

    /**
     * Preset ids count as stable unless opType is delete-member or modify-founder, or delete-admin
     * with the group permission switch on. For example, delete-admin with the switch off still
     * locks preset ids, while with it on they become ordinary selectable rows.
     */
    private boolean isStable(IFriendView friendView) {
        if (checkFriend(friendView) && mStableMap != null) {
            if (opType != FriendChoiceFragment.TYPE_OP_DELETE_MEMBER && opType != FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER
                            && (opType != FriendChoiceFragment.TYPE_OP_DELETE_ADMIN || !SwitchManager.get().isGroupInfoPermissionEnable())) {
                String friendId = friendView.getFriend().getFriendId();
                return mStableMap.containsKey(friendId);
            }
            return false;
        }
        return false;
    }

    /**
     * Header rows (t is null) and friends with an empty id fail this check, so they can never be
     * chosen or stable.
     */
    private boolean checkFriend(IFriendView friendView) {
        return friendView != null && friendView.getFriend() != null && !TextUtils.isEmpty(friendView.getFriend().getFriendId());
    }

    /**
     * Synchronized with the filter's snapshot copy. The old list is this adapter's own copy, so
     * clearing it affects neither the caller's list nor a snapshot already taken. Null becomes an
     * empty list, so a blank query then restores no rows.
     */
    private synchronized void setOriginValue(List<FriendSectionItem> data) {
        if (mOriginValue != null) {
            mOriginValue.clear();
        }
        if (data == null) {
            mOriginValue = new ArrayList<>();
        } else {
            mOriginValue = new ArrayList<>(data);
        }
    }

    /**
     * Only ids whose value is true are returned. Example: choose A, choose B, deselect A, choose A
     * again gives [A, B], because re-putting A keeps its first position.
     */
    public ArrayList<String> getChoiceList() {
        ArrayList<String> list = new ArrayList<>();
        if (mChoiceMap != null && !mChoiceMap.isEmpty()) {
            for (Map.Entry<String, Boolean> entry : mChoiceMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue())
                    list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * Returns the live internal copy; the next setNewData clears it and replaces it with a new
     * list.
     */
    public List<FriendSectionItem> getOriginValue() {
        return mOriginValue;
    }

    public void setOnFriendChosenListener(OnFriendChosenListener onFriendChosenListener) {
        mOnFriendChosenListener = onFriendChosenListener;
    }

    /**
     * Expects friendView to carry a friend. Only ids already in the map are set to false. The
     * max-count flag is reset because a slot is now free, and all rows rebind.
     */
    public void cancelChooseFriend(IFriendView friendView){
        if(friendView != null && mChoiceMap != null && mChoiceMap.containsKey(friendView.getFriend().getFriendId())){
            mChoiceMap.put(friendView.getFriend().getFriendId(),false);
            hasReachMaxCount=false;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not rebind; rows show the cleared state at their next bind.
     */
    public void clearChoiceMapCache(){
        if(mChoiceMap != null)
            mChoiceMap.clear();
    }

    /**
     * Called by choiceItem after the rebind, with the row's new chosen state.
     */
    public interface OnFriendChosenListener{
        void OnFriendChosen(IFriendView friendView,boolean isChosen);
    }
}
