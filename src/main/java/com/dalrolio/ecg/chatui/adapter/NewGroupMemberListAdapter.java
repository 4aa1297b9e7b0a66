/*
 * Binds the member list shown by the @ picker and filters it by member name as the user types.
 * setNewData keeps a separate copy of the full list in mOriginValue, and FriendNameFilter matches
 * names against a snapshot of that copy, then publishResults swaps the shown rows and toggles
 * isInFilter and the header. Each row is bound by convert, which fills the title, the rank label,
 * the avatar, the official position icon and the job title badge. The badge takes its art and
 * colors either from CDN data or from the bundled title map, depending on the CDN resource switch.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.app.Fragment;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.dynamic.JobTitleManager;
import com.dalrolio.ecg.chatui.dynamic.model.JobTitleColor;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击@按钮弹出的好友列表
 */
public class NewGroupMemberListAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {

    private static final String TAG = "FriendAdapter";
    /**
     * Guarded by the adapter's monitor, and never the same list object as the one passed to
     * setNewData.
     */
    private List<IFriendView> mOriginValue = null; // 保存@聊天的数据
    /**
     * Within this class only publishResults writes it, on the UI thread.
     */
    public boolean isInFilter; // 当前是否正处于 @好友的筛选状态中
    private Filter mFilter; // 正在编辑@时进行过滤
    /**
     * Decides whether convert writes the leader text for the alliance channel; a change through
     * setChannelType only affects rows bound afterwards.
     */
    private ChannelType mChannelType;


    public NewGroupMemberListAdapter(ChannelType channelType) {
        super(R.layout.ecg_chatui_new_group_member_list_item);
        this.mChannelType = channelType;
    }


    public void setChannelType(ChannelType channelType) {
        this.mChannelType = channelType;
    }

    @Override
    public int getItemCount() {
        // With null data the count is 0 even when a header exists; otherwise the header layout
        // count is added, e.g. 10 members and 1 header give 11.
        return mData == null ? 0 : mData.size() + getHeaderLayoutCount();
    }

    @Override
    public void setNewData(List<IFriendView> data) {
        // Backs up the list first so the filter can always search the full member list, whatever
        // later replaces the shown rows.
        setOriginValue(data);
        super.setNewData(data);
    }

    @Override
    public Filter getFilter() {
        if (null == mFilter) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        if(item == null) {
            return;
        }
        setContentView(helper, item);
        TypeFaceUtil.setTypeface((TextView) helper.getView(R.id.ecg_chatui_friends_item_title), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    private void setContentView(BaseViewHolder helper, IFriendView item) {
        helper.setText(R.id.ecg_chatui_friends_item_title, item.getTitle());

        // The leader string is written here only for the alliance channel; the rank block below
        // writes its own text for members with a friend object.
        String des = LanguageManager.getLangKey("chat_at_leader");
        if (ChannelType.ALLIANCE == mChannelType) {
            helper.setText(R.id.ecg_chatui_friends_item_des, des);
            // When the friend object is null, this is the only place that sets the label's
            // visibility, since the rank block below needs a friend.
            helper.setGone(R.id.ecg_chatui_friends_item_des, item.getFriend() != null && item.getFriend().getAllianceRank() == SectionDecoration.leaderAllianceRank);

        }
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));

        // This runs after the alliance branch and sets the label visibility for every friend with a
        // friend object. Rank 5 or above shows the leader text, and ranks 1 to 4 show, for
        // example, "R3". Rank 0 or below hides the label.
        if (item.getFriend() != null) {
            int userFriendRank = item.getFriend().getAllianceRank();

            if (userFriendRank > 0) {
                helper.getView(R.id.ecg_chatui_friends_item_des).setVisibility(View.VISIBLE);
                if (userFriendRank >= SectionDecoration.leaderAllianceRank) {
                    ((TextView) helper.getView(R.id.ecg_chatui_friends_item_des)).setText(LanguageManager.getLangKey("chat_at_leader"));
                } else {
                    ((TextView) helper.getView(R.id.ecg_chatui_friends_item_des)).setText("R" + userFriendRank);
                }
            } else {
                helper.getView(R.id.ecg_chatui_friends_item_des).setVisibility(View.GONE);
            }
        }
        // Each branch sets visibility explicitly because row views are recycled and would
        // otherwise keep the previous member's icon or badge.
        if (item.getFriend() != null && item.getFriend().getExtraInfo() != null) {
            // Positions are 1-based: position 1 shows officialPositionIds[0], and a position equal
            // to the array length shows the last icon; 0, negatives and larger values hide the
            // icon.
            if (item.getFriend().getExtraInfo().getOfficialPosition() >= 1 && item.getFriend().getExtraInfo().getOfficialPosition() <= ChoiceFriendItem.officialPositionIds.length) {

                helper.getView(R.id.ecg_chatui_user_official_rank).setVisibility(View.VISIBLE);
                ((ImageView)helper.getView(R.id.ecg_chatui_user_official_rank)).setImageResource(ChoiceFriendItem.officialPositionIds[item.getFriend().getExtraInfo().getOfficialPosition() - 1]);

            } else {
                helper.getView(R.id.ecg_chatui_user_official_rank).setVisibility(View.GONE);
            }
            // Called only here, where the extra info is known to be non-null, which setJobTitle
            // relies on.
            setJobTitle(helper, item);
        } else {
            helper.getView(R.id.ecg_chatui_user_official_rank).setVisibility(View.GONE);
            helper.getView(R.id.ecg_chatui_user_job_title_container).setVisibility(View.GONE);
        }
    }
    /**
     * Decides first whether the icon is known to the active source, then sets the background, the
     * text colors and outline, the text and last the container size.
     */
    private void setJobTitle(BaseViewHolder helper, IFriendView item){
        String jobTitle = item.getFriend().getExtraInfo().getJobTitle();
        String jobIcon = item.getFriend().getExtraInfo().getJobTitleIcon();

        if (TextUtils.isEmpty(jobIcon)) {
            ((RelativeLayout) helper.getView(R.id.ecg_chatui_user_job_title_container)).setVisibility(View.GONE);
            return ;
        } else {
            // At most one of these can be true, since both read the same switch in opposite ways:
            // with CDN resources off the icon must be a key of NameView.titleMap, with them on a
            // key of the JobTitleManager map.
            boolean isOldJob = !SwitchManager.get().isCdnResourceEnable() && NameView.titleMap.containsKey(jobIcon);
            boolean isCdnJob = SwitchManager.get().isCdnResourceEnable() && JobTitleManager.getInstance().getJobTitleMap().containsKey(jobIcon);
            if (!(isOldJob || isCdnJob)) {
                ((RelativeLayout) helper.getView(R.id.ecg_chatui_user_job_title_container)).setVisibility(View.GONE);
                return;
            }
        }

        ((RelativeLayout) helper.getView(R.id.ecg_chatui_user_job_title_container)).setVisibility(View.VISIBLE);
        RelativeLayout container = (RelativeLayout) helper.getView(R.id.ecg_chatui_user_job_title_container);
        if (SwitchManager.get().isCdnResourceEnable()) {
            String retBgUrl = NameView.getJobTitleUrl(jobIcon);
            NameView.setJobTitleBackground(container, retBgUrl);
        } else {
            // The key was checked by isOldJob, so an entry exists. Each entry holds three resource
            // IDs read here and below: index 0 the background, 1 the text color, 2 the outline
            // color, with -1 meaning that part is left as it was.
            int bgResId = NameView.titleMap.get(jobIcon)[0];
            if (bgResId != -1) {
                container.setBackground(mContext.getResources().getDrawable(bgResId));
            }
        }
        if (!TextUtils.isEmpty(jobTitle)) {
            ((OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title)).setVisibility(View.VISIBLE);
            OuterStrokeTextView jobTitleView = (OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title);

            if (SwitchManager.get().isCdnResourceEnable()) {
                JobTitleColor jobTitleColor = JobTitleManager.getInstance().getJobTitleColor(jobIcon);
                // Both colors must be present, or the text keeps the colors it had.
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                if (jobTitleColor != null && !TextUtils.isEmpty(jobTitleColor.textColor) && !TextUtils.isEmpty(jobTitleColor.strokeColor)) {
                    int textColor = Color.parseColor(jobTitleColor.textColor);
                    int strokeColor = Color.parseColor(jobTitleColor.strokeColor);

                    jobTitleView.setTextColor(textColor);
                    jobTitleView.setOutlineColor(strokeColor);
                }
            } else {
                int colorId = NameView.titleMap.get(jobIcon)[1];
                int borderId = NameView.titleMap.get(jobIcon)[2];
                if (colorId != -1) jobTitleView.setTextColor(mContext.getResources().getColor(colorId));
                if (borderId != -1) jobTitleView.setOutlineColor(mContext.getResources().getColor(borderId));

            }
            ((OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title)).setOutlineWidth(UILibUtils.dp2px(mContext, 0.5f));
            // When no localization is found, the view shows the untranslated title.
            String localizedJobTitle = LanguageManager.getInstance().getDialogFromGame(jobTitle);
            if(!TextUtils.isEmpty(localizedJobTitle)){
                ((OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title)).setText(localizedJobTitle);
            } else {
                ((OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title)).setText(jobTitle);
            }
            TypeFaceUtil.setTypeface((OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title),TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        } else {
            ((OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title)).setVisibility(View.GONE);
        }

        // The container size follows the title: with text it takes the fixed badge width and
        // height from resources; without text its width wraps its content and the height stays
        // fixed.
        ViewGroup.LayoutParams jobTitleContainerLayout = ((RelativeLayout) helper.getView(R.id.ecg_chatui_user_job_title_container)).getLayoutParams();
        if (!TextUtils.isEmpty(jobTitle)){
            ((OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title)).setVisibility(View.VISIBLE);
            jobTitleContainerLayout.width = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_width_size);
            jobTitleContainerLayout.height = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
        } else {
            jobTitleContainerLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            jobTitleContainerLayout.height = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_friends_user_chengwei_height_size);
            ((OuterStrokeTextView) helper.getView(R.id.ecg_chatui_user_job_title)).setVisibility(View.GONE);

        }
        ((RelativeLayout) helper.getView(R.id.ecg_chatui_user_job_title_container)).setLayoutParams(jobTitleContainerLayout);
    }
    private boolean checkFriend(IFriendView friendView) {
        return friendView != null && friendView.getFriend() != null && !TextUtils.isEmpty(friendView.getFriend().getFriendId());
    }

    /**
     * 备份数据，用于过滤 @好友时，使用copy的数据进行过滤
     */
    private void setOriginValue(List<IFriendView> _OriginValue) {
        // Locks the adapter, the same monitor performFiltering holds while copying, so a filter
        // pass never copies a half-replaced backup.
        synchronized (this) {
            if (mOriginValue != null) {
                // Clears the old backup in place, which also empties any list a caller got earlier
                // from getOriginValue.
                mOriginValue.clear();
            }
            // Null input yields an empty backup, so filtering then finds nothing. Otherwise a
            // separate copy is kept, so later changes to the list passed in do not reach the
            // backup.
            if (_OriginValue == null) {
                mOriginValue = new ArrayList<>();
            } else {
                mOriginValue = new ArrayList<>(_OriginValue);
            }
        }
    }

    /**
     * 获取所有添加过的Friend数集合
     */
    public List<IFriendView> getOriginValue() {
        // Returns the adapter's own backup, not a copy and without taking the lock; it is the list
        // publishResults shows again when the filter text is cleared.
        return mOriginValue;
    }

    /**
     * performFiltering runs on the filter's worker thread and publishResults on the UI thread, as
     * android.widget.Filter does, which is why the backup is copied under the lock before the
     * loop.
     */
    class FriendNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Blank or whitespace-only text returns null, which publishResults treats as a request
            // to show the full backup. The text is not trimmed for matching, so " al" only matches
            // names with a space before "al".
            if (null != constraint && constraint.toString().trim().length() > 0) {
                List<IFriendView> filterValue = new ArrayList<>();

                List<IFriendView> originValue;
                synchronized (NewGroupMemberListAdapter.this) {
                    originValue = new ArrayList<>(mOriginValue);
                }
                for (IFriendView item : originValue) {
                    if (item == null || item.getFriend() == null) {
                        continue;
                    }
                    IFriend friend = item.getFriend();
                    // Case-insensitive substring match: "AL" lowercases to "al" and matches both
                    // "Sally" and "Alan"; members with an empty name never match.
                    if (!TextUtils.isEmpty(friend.getName()) && friend.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterValue.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.count = filterValue.size();
                filterResults.values = filterValue;
                return filterResults;
            }
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "publishResults constraint:" + constraint);
                }
                // A non-empty result enters the filtering state. An empty result leaves it, hides
                // the header and closes the @ picker on the top chat fragment. Null results
                // restore the backup and leave the filtering state too.
                if (null != results && results.values != null) {
                    List list = (List) results.values;
                    if (list != null && list.size() > 0) {
                        isInFilter = true;
                        getHeaderLayout().setVisibility(View.VISIBLE);
                    } else {
                        isInFilter = false;
                        getHeaderLayout().setVisibility(View.GONE);
                        Fragment topFragment = ChatFragmentManager.get().getNowFragment();
                        if (topFragment instanceof BaseChatFragment) {
                            ((BaseChatFragment) topFragment).hideFriendAtChoice();
                        }
                    }
                    replaceData(list);

                } else {
                    isInFilter = false;
                    replaceData(mOriginValue);
                    getHeaderLayout().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any failure from the header or data calls is only logged, so the list may stay
                // partly updated.
                SDKLog.e(TAG, "" + e.getMessage());
            }

        }
    }

}
