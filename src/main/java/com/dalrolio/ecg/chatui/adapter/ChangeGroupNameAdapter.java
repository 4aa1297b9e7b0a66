/*
 * Lists members with a search by name and labels each one with their alliance rank. The displayed
 * title is the combined alliance-and-user name. setNewData copies the list into mOriginValue under
 * the adapter's monitor, and FriendNameFilter copies that snapshot under the same monitor on its
 * worker thread. publishResults shows the matches with replaceData and sets isInFilter and the
 * header's visibility. A blank query brings back the whole snapshot.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class ChangeGroupNameAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {
    private static final String TAG = "FriendAdapter";

    public boolean isInFilter; // 是否处于搜索状态

    private Filter mFilter;
    private List<IFriendView> mOriginValue = null; //原始数据
    private ChannelType mChannelType;

    public ChangeGroupNameAdapter(ChannelType channelType) {
        super(R.layout.ecg_chatui_change_group_name_item);
        mChannelType = channelType;
    }

    public void setChannelType(ChannelType channelType) {
        mChannelType = channelType;
    }

    @Override
    public int getItemCount() {
        // Headers count as rows but footers and empty views do not. A null list yields 0.
        return mData == null ? 0 : mData.size() + getHeaderLayoutCount();
    }

    @Override
    public void setNewData(List<IFriendView> data) {
        // The copy is taken before the base class receives the list, so the filter can later
        // restore every row.
        setOriginValue(data);
        super.setNewData(data);
    }

    @Override
    public Filter getFilter() {
        // Built lazily once and returned on every later call.
        if (mFilter == null) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView friend) {
        if (friend == null) {
            return;
        }
        setContentView(helper, friend);
        TypeFaceUtil.setTypeface((TextView) helper.getView(R.id.ecg_chatui_friends_item_title), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    private void setContentView(BaseViewHolder helper, IFriendView friend) {
        if (friend.getFriend() != null) {
            // The filter below matches on getName, not on this displayed text.
            helper.setText(R.id.ecg_chatui_friends_item_title, friend.getFriend().getAllianceAndUserName());
        }
        String langKey = LanguageManager.getLangKey("chat_at_leader");
        // A null friend is treated as rank 0, which takes the branch that clears the tag.
        int allianceRank = friend.getFriend() != null ? friend.getFriend().getAllianceRank() : 0;
        // The tag view is always visible. A rank of 5 or more shows the leader label, and ranks 1
        // to 4 show "R" plus the rank, for example 3 gives "R3". A rank of 0 or less clears the text.
        helper.setGone(R.id.ecg_chatui_friends_item_des, true);
        if (allianceRank > 0) {
            if (allianceRank >= SectionDecoration.leaderAllianceRank) {
                helper.setText(R.id.ecg_chatui_friends_item_des, langKey);
            } else {
                helper.setText(R.id.ecg_chatui_friends_item_des, "R" + allianceRank);
            }
        } else {
            helper.setText(R.id.ecg_chatui_friends_item_des, "");
        }
        friend.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }

    /**
     * Synchronized on the adapter, the same monitor performFiltering locks while it copies, so a
     * copy is never taken halfway through a replacement.
     */
    private synchronized void setOriginValue(List<IFriendView> data) {
        // Clearing empties the previous list in place, and with it any list a caller got earlier
        // from getOriginValue.
        if (mOriginValue != null) {
            mOriginValue.clear();
        }
        if (data == null) {
            // A null input becomes an empty list, so performFiltering has a list to copy once
            // setNewData has run.
            mOriginValue = new ArrayList<>();
        } else {
            mOriginValue = new ArrayList<>(data);
        }
    }

    public List<IFriendView> getOriginValue() {
        // Returns the live snapshot, which is null before the first setNewData.
        return mOriginValue;
    }

    class FriendNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null or whitespace-only query returns null, which publishResults treats as leaving
            // the search.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                List<IFriendView> filterUserList = new ArrayList<>();
                List<IFriendView> origin;
                synchronized (ChangeGroupNameAdapter.this) {
                    origin = new ArrayList<>(mOriginValue);
                }
                for (IFriendView friendView : origin) {
                    if (friendView != null && friendView.getFriend() != null) {
                        IFriend user = friendView.getFriend();
                        // Case-insensitive substring match with the query untrimmed. "an" matches
                        // both "Anna" and "Dan".
                        if (!TextUtils.isEmpty(user.getName()) && user.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterUserList.add(friendView);
                        }
                    }
                }

                FilterResults filterResult = new FilterResults();
                filterResult.count = filterUserList.size();
                filterResult.values = filterUserList;
                return filterResult;
            } else {
                return null;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                if (SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "publishResults constraint:" + constraint);
                if (results != null && results.values != null) {
                    List<IFriendView> filterList = (List<IFriendView>) results.values;
                    // Non-empty results keep the header visible and mark the list as filtered.
                    if (filterList != null && filterList.size() > 0) {
                        isInFilter = true;
                        getHeaderLayout().setVisibility(View.VISIBLE);
                    } else {
                        isInFilter = false;
                        getHeaderLayout().setVisibility(View.GONE);
                        // With no match the header is hidden, and a shown BaseChatFragment closes
                        // its mention picker.
                        Fragment fragment = ChatFragmentManager.get().getNowFragment();
                        if (fragment instanceof BaseChatFragment) {
                            ((BaseChatFragment) fragment).hideFriendAtChoice();
                        }
                    }
                    replaceData(filterList);
                } else {
                    isInFilter = false;
                    // Null results restore the full snapshot and end the search state.
                    replaceData(mOriginValue);
                    getHeaderLayout().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Exceptions raised while updating the views are only logged.
                SDKLog.e(TAG, e.getMessage() + "");
            }
        }
    }
}
