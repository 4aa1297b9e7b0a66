/*
 * Shows a list of channel members that can be @-mentioned from an InputView, and filters it as the
 * user types. The attribute constructor inflates the layout and builds the adapter with an "all"
 * header row. setConversation must then be called to bind the channel and input view, start the
 * member load and install the text listener. Member loads run on an io thread and finish on the
 * main thread, where members are filtered, sorted by alliance rank in descending order and handed
 * to the adapter. Clicking the header or a member trims the typed query, asks the current chat
 * fragment to close the picker and adds a mention to the input.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.AtFriendAdapter;
import com.dalrolio.ecg.chatui.adapter.GroupInfo;
import com.dalrolio.ecg.chatui.adapter.SectionDecoration;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.InputView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendAtChoiceView extends FrameLayout {
    private final static String TAG = "FriendAtChoiceView";
    /**
     * Turns a loaded group into member views for the GROUP branch of queryMembers.
     */
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();

    /**
     * Holds the latest friend list from whichever friend-list branch of queryMembers ran; each
     * result is stored here and then read back for wrapping.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    protected RecyclerView mRecyclerView;
    private View mHeaderView;
    private TextView mTVAtAll;
    private AtFriendAdapter mAdapter;
    /**
     * Read only by the group query, which needs the channel id; the other branches load by channel
     * type alone.
     */
    private String mChannelId;

    private ChannelType mChannelType;
    /**
     * Set by setConversation and read by the click listeners and hideChoice, so those depend on
     * setConversation having run first.
     */
    private InputView inputView;

    /**
     * Shared by every member query, so a failed load is only logged and the list keeps whatever
     * rows it already showed.
     */
    private final Consumer<Throwable> mErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            SDKLog.e(TAG, "query members err: ", throwable);
        }
    };

    /**
     * Only the attribute constructor inflates the layout and creates the adapter; this one does
     * neither.
     */
    public FriendAtChoiceView(Context context) {
        super(context);
    }

    public FriendAtChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.ecg_chatui_friend_at, this);
        initView();
    }

    /**
     * Stores the channel type for queryMembers and setHeaderViewVisibility and passes it to the
     * adapter. It then starts the member load and installs the listener that drives the adapter
     * filter from the input text.
     */
    public void setConversation(String channelId, ChannelType channelType, final InputView inputView) {
        mChannelId = channelId;
        mChannelType = channelType;
        this.inputView = inputView;
        mAdapter.setChannelType(mChannelType);
        queryMembers();

        inputView.setOnTextChangeListener(new InputView.OnTextChangeListener() {
            @Override
            public void onTextChange(CharSequence s) {
                Filter filter = mAdapter.getFilter();
                // The query is the text between the last "@" at or before the cursor and the
                // cursor. For "hi @bo" with the cursor at 6, lastIndexOf gives 3, the
                // pre-increment moves the start to 4, just past the "@", and the substring is
                // "bo".
                int selectEndIndex = inputView.mInputEditText.getSelectionEnd();
                int startIndex = s.toString().lastIndexOf("@", selectEndIndex);


                // Short-circuit evaluation means the pre-increment runs only when an "@" was
                // found. The size check also rejects an "@" sitting right at the cursor index,
                // where the start would pass the end. With no usable "@", the filter is not called
                // and the previous results stay.
                if (startIndex >= 0 && selectEndIndex >= ++startIndex) {
                    String filterName = s.toString().substring(startIndex, selectEndIndex);

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onTextChange filterName: " + filterName);
                    }
                    if (TextUtils.isEmpty(s.toString())) {
                        filter.filter(null);
                    } else {
                        filter.filter(filterName);
                    }
                }

            }

        });
    }

    private void initView() {
        // The header is inflated without a parent and handed to the adapter, which shows it above
        // the member rows.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_friend_at_header, null);

        mRecyclerView = (RecyclerView) findViewById(R.id.ecg_recyclerview_friend_at);
        mTVAtAll = (TextView) mHeaderView.findViewById(R.id.ecg_tv_friend_at_all);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // mChannelType is still null here; setConversation later gives the adapter the real type.
        mAdapter = new AtFriendAdapter(mChannelType);

        mAdapter.addHeaderView(mHeaderView);

        mRecyclerView.setAdapter(mAdapter);

        // The header row mentions everyone: after hiding the picker, it adds an entry with a fixed
        // id and the same localized text that queryMembers uses for the header label.
        mHeaderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChoice();

                MessageAtUserInfo messageAtUserInfo = new MessageAtUserInfo("-1", LanguageManager.getLangKey("176020"),
                        1);
                inputView.addAtPersonInfo(messageAtUserInfo, 2);
            }
        });


        // The picker is hidden first, so the typed query is trimmed before the chosen mention is
        // added to the input.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                hideChoice();

                List<IFriendView> friendViews = mAdapter.getData();
                // Positions at or beyond the size of the data are ignored instead of read.
                if (position < friendViews.size()) {
                    IFriendView iFriendView = friendViews.get(position);
                    // The inner friend object must be a UserInfo for the name lookup; any other
                    // type fails the cast.
                    MessageAtUserInfo messageAtUserInfo = new MessageAtUserInfo(iFriendView.getFriend().getFriendId(),
                            ((UserInfo) iFriendView.getFriend().getFriend()).getUserName());
                    inputView.addAtPersonInfo(messageAtUserInfo, 2);
                }
            }
        });

    }

    /**
     * Hides the header for COUNTRY channels and shows it for any other type, including a null type
     * before setConversation. Does nothing when the adapter has no header layout.
     */
    public void setHeaderViewVisibility() {
        if (mAdapter.getHeaderLayout() == null) {
            return;
        }

        if (ChannelType.COUNTRY == mChannelType) {
            mAdapter.getHeaderLayout().setVisibility(View.GONE);
        } else {
            mAdapter.getHeaderLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏好友选择列表
     */
    private void hideChoice() {
        // While the adapter reports filtering, the typed query after the last "@" is deleted up to
        // the cursor and the "@" itself stays. For "hi @bo" with the cursor at 6, this deletes
        // 4..6 and leaves "hi @". The flag is then cleared so a later hide deletes nothing.
        if (mAdapter.isInFilter) {
            int selectEndIndex = inputView.mInputEditText.getSelectionEnd();
            int startIndex = inputView.mInputEditText.getText().toString().lastIndexOf("@", selectEndIndex);

            if (startIndex >= 0 && selectEndIndex >= ++startIndex) {
                inputView.getTextEditable().delete(startIndex, selectEndIndex);
            }

            mAdapter.isInFilter = false;
        }

        // Closing is delegated to the current chat fragment; if that fragment is not a
        // BaseChatFragment, nothing is asked to hide.
        Fragment fragment = ChatFragmentManager.get().getNowFragment();
        if (fragment instanceof BaseChatFragment) {
            ((BaseChatFragment) fragment).hideFriendAtChoice();
        }
    }

    /**
     * Loads the members that can be mentioned for the current channel type.
     */
    private void queryMembers() {
        // Resolved once and captured by every callback to build the header label. The label is
        // this text followed by the count in parentheses, and the count covers only members kept
        // by wrap, so the current user and untitled members are left out.
        final String all = LanguageManager.getLangKey("176020");

        // Every branch loads on an io thread and handles the result on the main thread, where the
        // views are touched. Alliance loads with no extra check. A channel type that matches no
        // branch loads nothing, and the list keeps its old data.
        if (ChannelType.ALLIANCE == mChannelType) {
            ChatApiManager.getInstance().getFriendManager().queryAllianceMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList friendList) {
                            mHelper.setFriendList(friendList);

                            List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);
        } else if (ChannelType.GROUP == mChannelType
                || mChannelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            // This is the one query that uses mChannelId; its members come from the group helper
            // rather than mHelper.
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IGroup>() {
                        @Override
                        public void accept(IGroup iGroup) {
                            List<IFriendView> list = wrap(mGroupViewHelper.getMembers(iGroup));
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);

        } else if (ChannelType.BATTLEFIELD_KVK == mChannelType && CapabilityHelper.isChannelSupportAtUserList(mChannelType.value())
                && SwitchManager.get().isQueryKVKMemberListEnable()) {
            // This branch and the later battlefield, migrate, room and plunder branches each load
            // only when the channel capability allows mention lists and that type's own switch is
            // on.
            ChatApiManager.getInstance().getFriendManager().queryKVKMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList friendList) {
                            // Storing into mHelper first is needed because the list to wrap is
                            // read back from the helper, not taken from friendList directly.
                            mHelper.setFriendList(friendList);

                            List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);

        } else if (ChannelType.MigrateServer == mChannelType && CapabilityHelper.isChannelSupportAtUserList(mChannelType.value())
                && SwitchManager.get().isQueryMigrateServerMemberListEnable()) {
            ChatApiManager.getInstance().getFriendManager().queryMigrateMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList friendList) {
                            mHelper.setFriendList(friendList);

                            List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);

        } else if (ChannelType.BATTLEFIELD_CORPS == mChannelType && CapabilityHelper.isChannelSupportAtUserList(mChannelType.value())
                && SwitchManager.get().isQueryCorpsMemberListEnable()) {
            ChatApiManager.getInstance().getFriendManager().queryCorpsMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList friendList) {
                            mHelper.setFriendList(friendList);

                            List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);
        } else if (ChannelType.BATTLEFIELD_TVT == mChannelType && CapabilityHelper.isChannelSupportAtUserList(mChannelType.value())
                && SwitchManager.get().isQueryTVTMemberListEnable()) {
            ChatApiManager.getInstance().getFriendManager().queryTVTMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList friendList) {
                            mHelper.setFriendList(friendList);

                            List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);
        }  else if (ChannelType.BATTLEFIELD_DTC == mChannelType && CapabilityHelper.isChannelSupportAtUserList(mChannelType.value())
                && SwitchManager.get().isQueryDTCMemberListEnable()) {
            ChatApiManager.getInstance().getFriendManager().queryDTCMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList friendList) {
                            mHelper.setFriendList(friendList);

                            List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);
        } else if(ChannelType.TvTCreateRoom== mChannelType && CapabilityHelper.isChannelSupportAtUserList(mChannelType.value())
                && SwitchManager.get().isQueryTVTCrMemberListEnable()){
            ChatApiManager.getInstance().getFriendManager().queryTVTCrMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList friendList) {
                            mHelper.setFriendList(friendList);

                            List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);
        }else if (ChannelType.PLUNDER_LAND == mChannelType && CapabilityHelper.isChannelSupportAtUserList(mChannelType.value())
                && SwitchManager.get().isPlunderLandEnable()) {
            ChatApiManager.getInstance().getFriendManager().queryPlunderMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList friendList) {
                            mHelper.setFriendList(friendList);

                            List<IFriendView> list = wrap(mHelper.getFriendList());
                            mTVAtAll.setText(all + "(" + list.size() + ")");
                            updateRecyclerView(list);
                        }
                    }, mErrorConsumer);
        }
        // Runs right away for every channel type, before any query result arrives.
        TypeFaceUtil.setTypeface(mTVAtAll, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    private void updateRecyclerView(final List<IFriendView> list) {
        try {
            // Null or empty results are skipped, so the adapter keeps the rows it already has; any
            // exception is logged instead of propagated.
            if (list != null && list.size() != 0) {
                // 按联盟阶级分组
                if ((mAdapter.getOriginValue() == null || mAdapter.getOriginValue().size() == 0)
                        && ChannelType.ALLIANCE == mChannelType) {

                    // Alliance lists get rank section headings. The decoration is added only when
                    // the adapter's origin values are null or empty, so a load that finds values
                    // already present does not stack a second decoration.
                    SectionDecoration.GroupInfoCallback groupInfoCallback = new SectionDecoration.GroupInfoCallback() {
                        @Override
                        public GroupInfo getGroupInfo(int position) {
                            List<IFriendView> data = mAdapter.getData();
                            if (position < 0 || position >= data.size()) {
                                return null;
                            }

                            // A row starts a section when its rank differs from the row above; the
                            // first row is compared with 0. Ranks sorted as 5,5,4 mark positions 0
                            // and 2 as firsts, labelled "R5" and "R4".
                            int group;
                            int prevGroup;
                            if (position > 0) {
                                group = data.get(position).getFriend().getAllianceRank();
                                prevGroup = data.get(position - 1).getFriend().getAllianceRank();
                            } else {
                                group = data.get(position).getFriend().getAllianceRank();
                                prevGroup = 0;
                            }

                            // The label is "R" joined to the numeric rank, and the rank doubles as
                            // the group key.
                            GroupInfo info = new GroupInfo(group, "R" + group);
                            info.setFirstViewInGroup(group != prevGroup);
                            return info;
                        }
                    };
                    mRecyclerView.addItemDecoration(new SectionDecoration(getContext(), groupInfoCallback, mAdapter));
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateRecyclerView-list.size: " + list.size());
                }

                // The adapter takes the whole new list; wrap has already filtered and sorted it.
                mAdapter.setNewData(list);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateRecyclerView err: ", e);
        }
    }

    /**
     * Keeps entries that have a non-empty title and are not the current user, then sorts them by
     * alliance rank in descending order. The input list must not be null.
     */
    private List<IFriendView> wrap(List<IFriendView> list) {
        List<IFriendView> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            IFriendView iFriendView = list.get(i);

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "iFriendView.getTitle:" + iFriendView.getTitle());
            }

            // 跳过名字为空的成员和当前用户
            if (iFriendView != null && !TextUtils.isEmpty(iFriendView.getTitle())
                    && !UserManager.getInstance().isCurrentUser(iFriendView.getFriend().getFriendId())) {
                newList.add(iFriendView);
            }
        }

        // 按联盟阶级降序排序
        Collections.sort(newList, new MyComparator());
        return newList;
    }

    /**
     * Puts higher alliance ranks first by comparing b to a. For ranks 3 and 5, compare returns a
     * positive value, so 5 sorts before 3.
     */
    public class MyComparator implements Comparator<IFriendView> {

        @Override
        public int compare(IFriendView o1, IFriendView o2) {
            Integer a = o1.getFriend().getAllianceRank();
            Integer b = o2.getFriend().getAllianceRank();
            return b.compareTo(a);
        }
    }
}
