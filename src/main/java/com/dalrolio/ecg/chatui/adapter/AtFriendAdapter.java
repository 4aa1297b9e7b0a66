/*
 * Shows a list of chat members to pick one to mention, with a search by name. setNewData keeps a
 * private copy of the list in mOriginValue. FriendNameFilter copies that snapshot on a worker
 * thread and matches names, and publishResults shows the matches with replaceData and sets
 * isInFilter and the header's visibility. The adapter's own monitor guards mOriginValue between
 * setOriginValue and the filter. In alliance channels convert also marks the member whose rank
 * equals SectionDecoration.leaderAllianceRank.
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
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class AtFriendAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {
    private static final String TAG = "FriendAdapter";

    public boolean isInFilter; // 是否处于搜索状态

    private Filter mFilter;
    private List<IFriendView> mOriginValue = null; //原始数据
    /**
     * Decides whether setContentView writes the leader tag. Changing it through setChannelType
     * affects only rows bound after the change.
     */
    private ChannelType mChannelType;

    public AtFriendAdapter(ChannelType channelType) {
        super(R.layout.ecg_chatui_at_friend_item);
        mChannelType = channelType;
    }

    public void setChannelType(ChannelType channelType) {
        mChannelType = channelType;
    }

    @Override
    public int getItemCount() {
        // Counts data rows plus header rows, so footers and empty views are left out. A null list
        // gives 0 even when a header exists.
        return mData == null ? 0 : mData.size() + getHeaderLayoutCount();
    }

    @Override
    public void setNewData(List<IFriendView> data) {
        // The snapshot is taken before the base class gets the list, so a blank query can bring
        // back the full list after a filtered subset was shown.
        setOriginValue(data);
        super.setNewData(data);
    }

    @Override
    public Filter getFilter() {
        // Built on first request and reused after that.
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
        helper.setText(R.id.ecg_chatui_friends_item_title, friend.getTitle());
        String langKey = LanguageManager.getLangKey("chat_at_leader");
        // Only alliance channels write the description. A member whose rank equals
        // leaderAllianceRank has the leader label shown, and any other rank or a null friend hides
        // it.
        if (ChannelType.ALLIANCE == mChannelType) {
            helper.setText(R.id.ecg_chatui_friends_item_des, langKey);
            helper.setGone(R.id.ecg_chatui_friends_item_des, friend.getFriend() != null && friend.getFriend().getAllianceRank() == SectionDecoration.leaderAllianceRank);
        }

        friend.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        if (friend.getFriend() != null) {
            // Both branches without an icon hide the badge explicitly, so a recycled holder never
            // keeps the previous row's icon.
            int modTypeResouce = FriendViewHelper.getModTypeResouce(friend.getFriend().getExtraInfo());
            if (modTypeResouce > 0) {
                helper.setGone(R.id.ecg_chatui_user_modType, true);
                helper.setImageResource(R.id.ecg_chatui_user_modType, modTypeResouce);
            } else {
                helper.setGone(R.id.ecg_chatui_user_modType, false);
            }
        } else {
            helper.setGone(R.id.ecg_chatui_user_modType, false);
        }
    }

    private boolean checkFriend(IFriendView friendView) {
        if (friendView != null && friendView.getFriend() != null) {
            // True only when the wrapped friend exists and has a non-empty id.
            return !TextUtils.isEmpty(friendView.getFriend().getFriendId());
        }
        return false;
    }

    private void setOriginValue(List<IFriendView> data) {
        synchronized (this) {
            // Clearing empties the old list in place, so a list obtained earlier from
            // getOriginValue becomes empty as well.
            if (mOriginValue != null) {
                mOriginValue.clear();
            }
            if (data == null) {
                // A null input becomes an empty list, so after any setNewData call the filter has
                // a list to copy.
                mOriginValue = new ArrayList<>();
            } else {
                mOriginValue = new ArrayList<>(data);
            }
        }
    }

    /**
     * Returns the live snapshot, not a copy. It is null until setNewData has run.
     */
    public List<IFriendView> getOriginValue() {
        return mOriginValue;
    }

    class FriendNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null or whitespace-only query returns null, which publishResults reads as the end
            // of the search.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                List<IFriendView> filterUserList = new ArrayList<>();
                // Android runs performFiltering on a worker thread, so the loop reads a copy of
                // mOriginValue taken under the adapter's lock.
                List<IFriendView> originValue;
                synchronized (AtFriendAdapter.this) {
                    originValue = new ArrayList<>(mOriginValue);
                }
                for (IFriendView friendView : originValue) {
                    if (friendView != null && friendView.getFriend() != null) {
                        IFriend user = friendView.getFriend();
                        // Case-insensitive substring test on the name, with the query left
                        // untrimmed. "li" matches "Alice" and "OLIVER", but " li" does not match
                        // "Alice". Entries with a null friend or an empty name never match.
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
                    if (filterList != null && filterList.size() > 0) {
                        isInFilter = true;
                        getHeaderLayout().setVisibility(View.VISIBLE);
                    } else {
                        isInFilter = false;
                        getHeaderLayout().setVisibility(View.GONE);
                        // When nothing matches, the header is hidden and the current chat
                        // fragment, if it is a BaseChatFragment, is asked to close the mention
                        // picker.
                        Fragment fragment = ChatFragmentManager.get().getNowFragment();
                        if (fragment instanceof BaseChatFragment) {
                            ((BaseChatFragment) fragment).hideFriendAtChoice();
                        }
                    }
                    replaceData(filterList);
                } else {
                    // A null result comes from a blank query. It restores the full list and ends
                    // the search.
                    isInFilter = false;
                    replaceData(mOriginValue);
                    getHeaderLayout().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Exceptions raised while updating the views are logged and not rethrown.
                // Appending "" passes a string even when getMessage returns null.
                SDKLog.e(TAG, e.getMessage() + "");
            }
        }
    }
}
