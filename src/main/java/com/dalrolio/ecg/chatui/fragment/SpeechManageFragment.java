/*
 * Shows and edits which members of one group chat channel may send messages. The channel id and
 * type come in through the arguments. initData subscribes to group events and queries the group,
 * and updateGroup stores the result in mGroup, fills the speaker grid and sets the all/some
 * checkboxes. Tapping the add or remove tile records type 6 or 7 and opens a picker, whose result
 * returns through onSelectContact and is sent as an add or delete of speakers. Clicking the
 * all/some rows changes the checkboxes at once and sends a new send rule, re-querying the group if
 * that fails.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.model.RuleType;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpeechManageFragment extends BaseFragment implements OnSelectContactListener, View.OnClickListener {

    private static final String TAG = "SpeechManageFragment";

    /**
     * Channel id and type read in onFragmentCreate; mChannelId also filters incoming group events
     * in checkGroupMap.
     */
    private ChannelType mChannelType;
    private String mChannelId;

    /**
     * Grid capacity: at most MAX_MEMBER - 2 = 10 speaker tiles plus the add and remove tiles. With
     * more than 10 speakers the check-all row is shown.
     */
    private static final int MAX_MEMBER = 12;

    private GridLayoutManager mMemberManager;
    private GroupMemberAdapter mMemberAdapter;
    private RecyclerView mMemberView;

    private LinearLayout ll_page_container;
    private LinearLayout lL_members_containers;
    private TextView     tv_some_members;
    private TextView     tv_all_members;

    private CheckBox ecg_chatui_all_members_choice;
    private CheckBox ecg_some_members_choice;

    private ConstraintLayout mclCheckAll;
    private TextView tvCheckAll;

    /**
     * Last grid action: 6 for add, 7 for remove, 0 for none. It is set before the picker opens and
     * read by onMemberChoiceResult when the picker reports back, so a result arriving while it is
     * 0 is ignored.
     */
    private int type = 0;

    private View mRootView;

    /**
     * Created lazily on the first add or remove. It is dismissed by an error callback or by any
     * group event emission in initData.
     */
    private LoadingView loadingView;

    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();

    /**
     * Last group loaded by queryData; null until the first successful query, and
     * showManagersChoiceFragment does nothing while it is null.
     */
    private IGroup mGroup;


    /**
     * A null channel type is stored as 0, which onFragmentCreate passes back through
     * ChannelType.fromInt.
     */
    public static SpeechManageFragment newInstance(String channelId, ChannelType channelType) {
        SpeechManageFragment listFragment = new SpeechManageFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        args.putInt("channel_type", channelType == null ? 0 : channelType.value());
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ecg_chatui_fragment_group_chat_speech_manage, container, false);
        return mRootView;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // On first creation the arguments are used. After recreation each value is taken from the
        // saved bundle, falling back to the argument when that key is absent.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id", getArguments().getString("channel_id"));
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type", getArguments().getInt("channel_type", 0)));
        }
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"onFragmentCreate-ChannelId: " + mChannelId +
                    ", ChannelType: " + mChannelType);
        }
    }


    @Override
    protected void initView(View view) {

        initMemberRecyclerView(view);

        ll_page_container = view.findViewById(R.id.ll_page_container);
        TextView groupTv = view.findViewById(R.id.tv_group_speech_manage_title);

        lL_members_containers = view.findViewById(R.id.lL_members_containers);
        tv_some_members = view.findViewById(R.id.tv_some_members);
        tv_all_members = view.findViewById(R.id.tv_all_members);
        LinearLayout ll_all_members_choice = view.findViewById(R.id.ll_chatUI_all_members_choice);
        ecg_chatui_all_members_choice = view.findViewById(R.id.ecg_chatui_all_members_choice);
        LinearLayout ll_some_members_choice = view.findViewById(R.id.ll_some_members_choice);
        ecg_some_members_choice = view.findViewById(R.id.ecg_some_members_choice);

        mclCheckAll = view.findViewById(R.id.cl_check_all);
        tvCheckAll = view.findViewById(R.id.tv_check_all);

        ll_all_members_choice.setOnClickListener(this);
        ll_some_members_choice.setOnClickListener(this);
        mclCheckAll.setOnClickListener(this);

        // Visible texts come from LanguageManager keys, not from string resources.
        final String checkAll = LanguageManager.getLangKey("groupChat01");
        final String groupDesc = LanguageManager.getLangKey("groupChat18");
        final String allFriends = LanguageManager.getLangKey("groupChat19");
        final String someFriends = LanguageManager.getLangKey("groupChat22");
        final String ManageTitle = LanguageManager.getLangKey("groupChat10");

        mActionbar.setCenterTitle(ManageTitle);
        mActionbar.showUserConfigChannel(false);
        // The actionbar variant is only switched when this feature switch is on.
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }

        tvCheckAll.setText(checkAll);
        tv_all_members.setText(allFriends);
        tv_some_members.setText(someFriends);

        groupTv.setText(groupDesc);

        TypeFaceUtil.setTypeface(tvCheckAll , TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_all_members , TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tv_some_members , TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(groupTv , TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    private void initMemberRecyclerView(View view) {
        mMemberView = view.findViewById(R.id.ecg_chatui_chat_group_admin_list);
        // Four columns, so the MAX_MEMBER limit of 12 tiles fills at most three rows.
        mMemberManager = new GridLayoutManager(getActivity(), 4);
        mMemberView.setLayoutManager(mMemberManager);
        // Starts with no data; updateMemberView supplies the tiles through setNewData.
        mMemberAdapter = new GroupMemberAdapter(null, null);
        mMemberAdapter.setNameVisibility(true);
        mMemberView.setAdapter(mMemberAdapter);
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the add and remove tiles react; a tap on a speaker tile is just logged.
                IFriendView data = (IFriendView) adapter.getItem(position);
                if (data instanceof BaseFriendItem.AddGroupMemberItem) {
                    type = 6;
                    showManagersChoiceFragment(6);
                } else if (data instanceof BaseFriendItem.RemoveMemberItem) {
                    type = 7;
                    showManagersChoiceFragment(7);
                } else {
                    SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
                }

            }
        });
    }

    /**
     * Builds the tile list: up to 10 speakers, then the add tile, then the remove tile only if
     * there is at least one speaker. For example, 15 speakers give 10 + add + remove = 12 tiles
     * with check-all visible, while 0 speakers give only the add tile with check-all hidden.
     */
    private void updateMemberView() {
        List<IFriendView> data = mGroupViewHelper.getUsersCanSpeak(mGroup);
        List<IFriendView> memberList = new ArrayList<>(MAX_MEMBER);
        memberList.addAll(data.subList(0, Math.min(data.size(), MAX_MEMBER - 2)));
        memberList.add(new BaseFriendItem.AddGroupMemberItem());
        if (data.size() > 0) {
            memberList.add(new BaseFriendItem.RemoveMemberItem());
        }
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG, "memberList.size:" + memberList.size());
        }
        mMemberAdapter.setNewData(memberList);
        if (data.size() > MAX_MEMBER - 2) {
            mclCheckAll.setVisibility(View.VISIBLE);
        } else {
            mclCheckAll.setVisibility(View.GONE);
        }

    }

    /**
     * Collects the ids of current speakers (checkList) and of all group members (initChoiceList),
     * skipping null entries and empty ids. For add (6) the picker gets all members as candidates
     * with current speakers as the second list. For remove (7) it gets only the current speakers
     * and a null second list. The feature switch picks which picker fragment is used, and both
     * register this fragment as the callback, so the choice comes back through onSelectContact.
     */
    private void showManagersChoiceFragment(int type) {
        if (mGroup == null) {
            return;
        }
        ArrayList<String> checkList = new ArrayList<String>();
        if (mGroupViewHelper != null && mGroupViewHelper.getUsersCanSpeak(mGroup) != null) {
            for (IFriendView friendView : mGroupViewHelper.getUsersCanSpeak(mGroup)) {
                if (friendView == null || friendView.getFriend() == null) {
                    continue;
                }
                String uid = friendView.getFriend().getFriendId();
                if (!TextUtils.isEmpty(uid)) {
                    checkList.add(uid);
                }
            }
        }

        ArrayList<String> initChoiceList = new ArrayList<String>();
        if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null) {
            for (IFriendView friendView : mGroupViewHelper.getMembers(mGroup)) {
                if (friendView == null || friendView.getFriend() == null) {
                    continue;
                }
                String uid = friendView.getFriend().getFriendId();
                if (!TextUtils.isEmpty(uid)) {
                    initChoiceList.add(uid);
                }
            }
        }

        if(SwitchManager.get().isGroupCreateAddDeleteOptionEnable()){
            NewFriendChoiceFragment memberListFragment;
            if(type == 6){
                memberListFragment = NewFriendChoiceFragment
                        .newInstance(initChoiceList, checkList, type);
            } else {
                memberListFragment = NewFriendChoiceFragment
                        .newInstance(checkList, null, type);
            }
            memberListFragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, memberListFragment);
        } else {
            FriendChoiceFragment memberListFragment;
            if(type == 6){
                memberListFragment = FriendChoiceFragment
                        .newInstance(initChoiceList, checkList, type, true);
            } else {
                memberListFragment = FriendChoiceFragment
                        .newInstance(checkList, null, type, true);
            }
            memberListFragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, memberListFragment);
        }

    }


    @Override
    protected void initData() {
        // Every emission dismisses the loading view before any filtering, then onHandleGroupAction
        // decides whether to reload. The subscription lives in mDisposable, and queryData
        // afterwards does the first load.
        mDisposable.add(ChatApiManager.getInstance()
                .getGroupManager()
                .getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> groupMap) throws Exception {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }
                        onHandleGroupAction(groupMap);
                    }
                }));

        queryData();
    }

    /**
     * Only events for this channel with one of the two speaker-list actions trigger a reload;
     * every other event is ignored.
     */
    private void onHandleGroupAction(Map<String, String> groupMap) {
        if (!checkGroupMap(groupMap)) {
            return;
        }
        String groupId = groupMap.get("group_arg_id");
        String actionName = groupMap.get("action_name");

        if ("group_selected_users_can_send_message_add".equals(actionName)) {
            queryData();
        } else if ("group_selected_users_can_send_message_del".equals(actionName)) {
            queryData();
        }

    }


    /**
     * True only when the map is non-empty and its group_arg_id equals mChannelId. A null or empty
     * map or id gives false.
     */
    private boolean checkGroupMap(Map<String, String> groupMap) {
        if (groupMap == null || groupMap.isEmpty()) {
            return false;
        }
        String groupId = groupMap.get("group_arg_id");
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        if (groupId.equals(mChannelId)) {
            return true;
        }
        return false;
    }

    /**
     * The subscription is added to mDisposable so it ends with the fragment. A failed query is
     * logged and leaves the previous group on screen. Exceptions thrown while building the chain
     * are only logged.
     */
    private void queryData() {
        try {
            ChatApiManager.getInstance()
                    .getGroupManager()
                    .querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IGroup>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IGroup group) {
                            updateGroup(group);
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.e(TAG, "queryData-onError:" + e);
                        }
                    });

        } catch (Exception e) {
            SDKLog.e(TAG, "queryData-e:" + e);
        }
    }

    /**
     * A null group, or one whose inner group is null, is ignored and the previous mGroup stays.
     */
    private void updateGroup(IGroup group) {
        if (group == null || group.getGroup() == null) {
            return;
        }
        mGroup = group;
        updateMemberView();

        // A SOMEONE send rule shows the "some members" state, and any other value shows "all".
        // Without rule info the checkboxes are left unchanged.
        RuleInfo ruleInfo = mGroup.getRuleInfo();
        if(ruleInfo != null){
            if(ruleInfo.getSendRule() == RuleType.SOMEONE.value()){
                refreshRuleStatusView(false);
            } else {
                refreshRuleStatusView(true);
            }
        }
    }


    @Override
    public void onSelectContact(String groupName,final ArrayList<String> memberList) {
        onMemberChoiceResult(groupName,memberList);
    }

    @Override
    public void onSelectContact(String groupId) {

    }

    /**
     * Type 6 adds the picked ids as speakers and type 7 removes them. A null group or an empty
     * list does nothing. The loading view is only shown while the activity is usable. This method
     * only handles errors, dismissing the loading view on the UI thread. After a successful change
     * the matching group event dismisses it and reloads the grid.
     */
    private void onMemberChoiceResult(String groupName, List<String> memberList) {
        if (type == 6) {
            if (mGroup != null && memberList != null && memberList.size() > 0) {
                if (loadingView == null) {
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.addUsersCanSpeak(mGroup, memberList, new ChatTransportObserverImpl() {
                    @Override
                    public void onError(int status, String info) {
                        ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public boolean handle() {
                        return false;
                    }
                });
            }
        } else if (type == 7) {
            if (mGroup != null && memberList != null && memberList.size() > 0) {
                if (loadingView == null) {
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.deleteUsersCanSpeak(mGroup, memberList, new ChatTransportObserverImpl() {
                    @Override
                    public void onError(int status, String info) {
                        super.onError(status, info);
                        ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public boolean handle() {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * True only when the fragment is added to an activity that is neither destroyed nor finishing;
     * this guards showing the loading view.
     */
    private boolean isActivityEnable() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && isAdded();
    }


    @Override
    protected void onQueryData() {
    }

    /**
     * The all/some rows update the checkboxes before the server answers. The booleans run in
     * opposite senses: refreshRuleStatusView(true) means everyone may speak, while
     * switchSendRule(false) sends the ALL rule.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.ll_chatUI_all_members_choice) {
            refreshRuleStatusView(true);
            switchSendRule(false);
        }
        if (view.getId() == R.id.ll_some_members_choice) {
            refreshRuleStatusView(false);
            switchSendRule(true);
        }
        if (view.getId() == R.id.cl_check_all) {
            // Open the full list of users allowed to speak
            if(SwitchManager.get().isAdminMemberListFixEnable()){
                GroupMemberFragment groupMemberFragment = GroupMemberFragment.newInstance(mChannelId, mChannelType, GroupMemberFragment.PAGE_CAN_SPEAK);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, groupMemberFragment);
            } else {
                GroupMemberFragment groupMemberFragment = GroupMemberFragment.newInstance(mChannelId, mChannelType);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, groupMemberFragment);
            }

        }
    }

    /**
     * Only the send rule is chosen here; the other three RuleInfo fields are passed as -1. On
     * error the group is re-queried, so updateGroup resets the checkboxes to the stored rule.
     * Success needs no work here.
     */
    private void switchSendRule(boolean isSomeOne) {
        final int rule = isSomeOne ? RuleType.SOMEONE.value() : RuleType.ALL.value();
        RuleInfo ruleInfo = new RuleInfo(rule, -1, -1, -1);
        mGroupViewHelper.updateRules(mGroup, ruleInfo, new ChatTransportObserverImpl() {
            @Override
            public void onError(int status, String info) {
               ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       queryData();
                   }
               });
            }

            @Override
            public boolean handle() {
                return false;
            }
        });
    }

    /**
     * "All" hides the speaker grid and clears the page background. "Some" shows the grid and sets
     * the group info background colour. Both checkboxes are set every time, so exactly one of them
     * is checked.
     */
    private void refreshRuleStatusView(boolean isSelectAll) {
        if(isSelectAll){
            lL_members_containers.setVisibility(View.GONE);
            ecg_chatui_all_members_choice.setChecked(true);
            ecg_some_members_choice.setChecked(false);
            ll_page_container.setBackground(null);
        } else {
            lL_members_containers.setVisibility(View.VISIBLE);
            ecg_chatui_all_members_choice.setChecked(false);
            ecg_some_members_choice.setChecked(true);
            ll_page_container.setBackground(getResources().getDrawable(R.color.ecg_group_info_bg_color));
        }
    }
}
