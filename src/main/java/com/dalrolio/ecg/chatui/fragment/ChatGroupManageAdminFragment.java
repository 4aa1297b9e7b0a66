/*
 * Shows the owner and the admins of one group channel, and lets the user add or remove admins
 * through a separate contact-choice screen. onFragmentCreate reads the channel id and type,
 * initView builds the admin grid and the owner avatar, and initData subscribes to group events
 * before running the first queryData. Each successful query goes through updateGroup, which stores
 * mGroup and redraws the owner and the grid. Tapping the add or remove tile records the operation
 * in type and opens the choice screen. Its result comes back through onSelectContact, and the
 * resulting group event triggers a new query.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群管理员
 */
public class ChatGroupManageAdminFragment extends BaseFragment implements OnSelectContactListener, View.OnClickListener {

    private static final String TAG = "ChatGroupManageAdminFragment";
    /**
     * Caps the grid's entries: at most ten admins plus the add and remove tiles, so twelve entries
     * in a four-column grid fill three rows.
     */
    private static final int MAX_MEMBER = 12;
    private View mRootView;
    private RecyclerView mMemberView;
    private GridLayoutManager mMemberManager;
    private GroupMemberAdapter mMemberAdapter;

    private AvatarView ecg_chatui_avater_container;
    private TextView ecg_chatui_chat_owner_name;

    private String mChannelId;
    private ChannelType mChannelType;
    private IGroup mGroup;
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    /**
     * Remembers which operation the user opened from the grid. The choice screen's callback
     * carries no operation, so onMemberChoiceResult reads this field to decide between adding and
     * deleting.
     */
    private int type = 0;
    /**
     * Created lazily on the first submitted add or delete and then reused. It is hidden either by
     * the next group event or by a transport error.
     */
    private LoadingView loadingView;
    private ConstraintLayout mclCheckAll;
    private TextView tvCheckAll;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ecg_chatui_fragment_group_chat_manage_admin, container, false);
        return mRootView;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A fresh start reads the arguments written by newInstance, and a recreation reads the
        // keys written by onSaveInstanceState. Both paths use the same key names.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            // A missing type falls back to 0, the same value newInstance and onSaveInstanceState
            // store for a null type.
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-ChannelId: " + mChannelId + ", ChannelType: " + mChannelType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        // A null type is saved as 0 so that restoring through ChannelType.fromInt gets the same
        // default as a fresh start.
        outState.putInt("channel_type", mChannelType == null ? 0 : mChannelType.value());
    }

    @Override
    protected void initView(View view) {
        // The grid and its adapter are set up first, so updateMemberView always has an adapter to
        // fill when query results arrive later.
        initMemberRecyclerView(view);
        TextView tv_rule_title = view.findViewById(R.id.tv_rule_title);
        ecg_chatui_avater_container = view.findViewById(R.id.ecg_chatui_avater_container);
        ecg_chatui_chat_owner_name = view.findViewById(R.id.ecg_chatui_chat_owner_name);
        TextView tv_first_rule = view.findViewById(R.id.tv_first_rule);
        TextView tv_second_rule = view.findViewById(R.id.tv_second_rule);
        TextView tv_third_rule = view.findViewById(R.id.tv_third_rule);
        TextView tv_fourth_rule = view.findViewById(R.id.tv_fourth_rule);

        String title = LanguageManager.getLangKey("groupChat12");
        String rule_title = LanguageManager.getLangKey("groupChat13");
        String first_rule = LanguageManager.getLangKey("groupChat14");
        String second_rule = LanguageManager.getLangKey("groupChat15");
        String third_rule = LanguageManager.getLangKey("groupChat16");
        String fourth_rule = LanguageManager.getLangKey("groupChat17");
        mActionbar.setCenterTitle(title);
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }
        tv_rule_title.setText(rule_title);
        tv_first_rule.setText(first_rule);
        tv_second_rule.setText(second_rule);
        tv_third_rule.setText(third_rule);
        tv_fourth_rule.setText(fourth_rule);
        mclCheckAll = view.findViewById(R.id.cl_check_all);
        tvCheckAll = view.findViewById(R.id.tv_check_all);
        // The "check all" row starts clickable, but updateMemberView shows it only when the group
        // has more admins than the grid can hold.
        mclCheckAll.setOnClickListener(this);
        String check_all = LanguageManager.getLangKey("groupChat01");
        tvCheckAll.setText(check_all);

        TypeFaceUtil.setTypeface(tvCheckAll, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(ecg_chatui_chat_owner_name, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        // Runs after ecg_chatui_avater_container has been looked up, because the resizing reads
        // that container's child views.
        initGroupOwnerParams();
    }


    /**
     * Enlarges the owner avatar: the background, privilege and picture layers become 71dp squares
     * and the frame 94dp, so the frame extends past the picture on every side.
     */
    private void initGroupOwnerParams() {
        View ecg_chatui_avater_bg = ecg_chatui_avater_container.findViewById(R.id.ecg_chatui_avater_bg);
        View ecg_chatui_avater_privilege = ecg_chatui_avater_container.findViewById(R.id.ecg_chatui_avater_privilege);
        View ecg_chatui_avater = ecg_chatui_avater_container.findViewById(R.id.ecg_chatui_avater);
        View ecg_chatui_avater_frame = ecg_chatui_avater_container.findViewById(R.id.ecg_chatui_avater_frame);

        ViewGroup.LayoutParams bgParams = ecg_chatui_avater_bg.getLayoutParams();
        ViewGroup.LayoutParams privilegeParams = ecg_chatui_avater_privilege.getLayoutParams();
        ViewGroup.LayoutParams avatarParams = ecg_chatui_avater.getLayoutParams();
        ViewGroup.LayoutParams frameParams = ecg_chatui_avater_frame.getLayoutParams();

        bgParams.width = bgParams.height = UILibUtils.dp2px(mRootView.getContext(), 71f);
        privilegeParams.width = privilegeParams.height = UILibUtils.dp2px(mRootView.getContext(), 71f);
        avatarParams.width = avatarParams.height = UILibUtils.dp2px(mRootView.getContext(), 71f);
        frameParams.width = frameParams.height = UILibUtils.dp2px(mRootView.getContext(), 94f);
        ecg_chatui_avater_bg.setLayoutParams(bgParams);
        ecg_chatui_avater_privilege.setLayoutParams(privilegeParams);
        ecg_chatui_avater.setLayoutParams(avatarParams);
        ecg_chatui_avater_frame.setLayoutParams(frameParams);
    }

    /**
     * Loads the group on the io scheduler and delivers it on the main thread. The subscription
     * goes into mDisposable. The surrounding catch only covers exceptions thrown while the chain
     * is being built or subscribed.
     */
    private void queryData() {
        try {
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IGroup>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IGroup tGroup) {
                            updateGroup(tGroup);
                        }

                        // Query errors are logged, and the grid keeps its last contents.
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
     * An empty result leaves the previous mGroup and the current views in place. This also keeps
     * showManagersChoiceFragment blocked until a valid group has loaded.
     */
    private void updateGroup(IGroup tGroup) {
        if (tGroup == null || tGroup.getGroup() == null) {
            return;
        }
        mGroup = tGroup;
        initGroupOwnerInfo();
        updateMemberView();
    }

    /**
     * Looks up the owner's user record by the id in the channel info. If the wrapped friend is
     * null, the owner name, avatar and click handler are left unchanged.
     */
    private void initGroupOwnerInfo() {
        String owner = mGroup.getChannelInfo().getGroupOwner();
        IFriend friend = BaseFriend.wrap(UserManager.getInstance().getUser(owner), true);
        if (friend == null) {
            return;
        }
        BaseFriendItem baseFriendItem = BaseFriendItem.wrap(friend);
        ecg_chatui_chat_owner_name.setText(baseFriendItem.getTitle());
        baseFriendItem.setAvatar(ecg_chatui_avater_container);
        ecg_chatui_avater_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing without a friend id, because showPlayer needs an identifiable
                // player.
                if (baseFriendItem.getFriend() == null || TextUtils.isEmpty(baseFriendItem.getFriend().getFriendId())) {
                    return;
                }
                ChatApiManager.getInstance().getGameManager().showPlayer(baseFriendItem.getFriend());

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onClick-chatFrameLayout:" + ChatFragmentManager.get().getChatFrameLayout());
                }

                // After the player is shown, the chat frame is hidden. When the switch allows it,
                // the game side is told about the UI state with the values 0 and 0.0f.
                ChatFragmentManager.get().hideChatFrameLayout();

                if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                    UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0.0f);
                }
            }
        });
    }

    private void initMemberRecyclerView(View view) {
        mMemberView = (RecyclerView) view.findViewById(R.id.ecg_chatui_chat_group_admin_list);
        // Four columns; with MAX_MEMBER at twelve, a full grid has three rows.
        mMemberManager = new GridLayoutManager(getActivity(), 4);
        mMemberView.setLayoutManager(mMemberManager);

        // The adapter starts with no data; updateMemberView supplies the admins and tiles after
        // each query.
        mMemberAdapter = new GroupMemberAdapter(null, null);
        mMemberAdapter.setNameVisibility(true);
        mMemberView.setAdapter(mMemberAdapter);
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the add and remove tiles react. Tapping an admin's own entry just logs an
                // error.
                final IFriendView itemView = (IFriendView) adapter.getItem(position);
                // 6: add managers, 7: remove managers
                if (itemView instanceof BaseFriendItem.AddGroupMemberItem) {
                    type = FriendChoiceFragment.TYPE_OP_ADD_ADMIN;
                    showManagersChoiceFragment(FriendChoiceFragment.TYPE_OP_ADD_ADMIN);
                } else if (itemView instanceof BaseFriendItem.RemoveMemberItem) {
                    type = FriendChoiceFragment.TYPE_OP_DELETE_ADMIN;
                    showManagersChoiceFragment(FriendChoiceFragment.TYPE_OP_DELETE_ADMIN);
                } else {
                    SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
                }
            }
        });
    }

    /**
     * Does nothing until a group has loaded. It collects manager ids and member ids, skipping null
     * entries and empty ids, and passes them to the choice screen.
     */
    private void showManagersChoiceFragment(int opType) {
        if (mGroup == null) {
            return;
        }

        ArrayList<String> managerList = new ArrayList<>();
        if (mGroupViewHelper != null && mGroupViewHelper.getManagers(mGroup) != null) {
            for (IFriendView view : mGroupViewHelper.getManagers(mGroup)) {
                if (view == null || view.getFriend() == null) {
                    continue;
                }
                String id = view.getFriend().getFriendId();
                if (!TextUtils.isEmpty(id)) {
                    managerList.add(id);
                }
            }
        }

        // The current user's id is left out, so the add screen never offers the user as an admin
        // candidate.
        ArrayList<String> memberList = new ArrayList<>();
        if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null) {
            for (IFriendView view : mGroupViewHelper.getMembers(mGroup)) {
                if (view == null || view.getFriend() == null) {
                    continue;
                }
                String id = view.getFriend().getFriendId();
                if (!TextUtils.isEmpty(id) && !UserManager.getInstance().isCurrentUser(id)) {
                    memberList.add(id);
                }
            }
        }

        // The switch picks between the two choice-screen versions, which get the same arguments.
        // For adding, the candidates are the members and the current managers go in the second
        // list. For removing, only the managers are offered and the second list is null. Both
        // screens report back through this fragment's onSelectContact.
        if (SwitchManager.get().isGroupCreateAddDeleteOptionEnable()) {
            NewFriendChoiceFragment fragment = null;
            if (opType == FriendChoiceFragment.TYPE_OP_ADD_ADMIN) {
                fragment = NewFriendChoiceFragment.newInstance(memberList, managerList, opType);
            } else {
                fragment = NewFriendChoiceFragment.newInstance(managerList, null, opType);
            }
            fragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
        } else {
            FriendChoiceFragment fragment = null;
            if (opType == FriendChoiceFragment.TYPE_OP_ADD_ADMIN) {
                fragment = FriendChoiceFragment.newInstance(memberList, managerList, opType, true);
            } else {
                fragment = FriendChoiceFragment.newInstance(managerList, null, opType, true);
            }
            fragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
        }


    }

    /**
     * Builds the grid from the managers. With 15 managers it shows the first 10, then the add and
     * remove tiles (12 entries), and the check-all row becomes visible. With 0 managers it shows
     * only the add tile, because there is nothing to remove.
     */
    private void updateMemberView() {
        List<IFriendView> list = mGroupViewHelper.getManagers(mGroup);
        List<IFriendView> memberList = new ArrayList<>(MAX_MEMBER);
        memberList.addAll(list.subList(0, Math.min(list.size(), MAX_MEMBER - 2)));
        memberList.add(new BaseFriendItem.AddGroupMemberItem());

        if (list.size() > 0) {
            memberList.add(new BaseFriendItem.RemoveMemberItem());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "memberList.size:" + memberList.size());
        }
        mMemberAdapter.setNewData(memberList);
        // Ten equals MAX_MEMBER minus the two tiles, so the check-all row appears exactly when
        // some managers are cut from the grid.
        if (list.size() > 10) {
            mclCheckAll.setVisibility(View.VISIBLE);
        } else {
            mclCheckAll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // The event subscription is registered before the first query is started. Its emissions
        // are delivered on the main thread and added to mDisposable with the query's subscription.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> groupMap) {
                        // The loading view is dismissed on every emission, before the group id is
                        // checked. So an event for another group also ends the spinner.
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }
                        ChatGroupManageAdminFragment.this.onHandleGroupAction(groupMap);
                    }
                }));
        queryData();
    }

    /**
     * Accepts an event only if it carries a non-empty group_arg_id equal to this fragment's
     * channel id. Null or empty maps are rejected.
     */
    private boolean checkGroupMap(Map<String, String> groupMap) {
        if (groupMap == null || groupMap.isEmpty()) {
            return false;
        }
        String groupId = groupMap.get("group_arg_id");
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        return groupId.equals(mChannelId);
    }

    private void onHandleGroupAction(Map<String, String> groupMap) {
        if (!checkGroupMap(groupMap)) {
            return;
        }

        String groupId = groupMap.get("group_arg_id");
        String actionName = groupMap.get("action_name");
        // Adding and removing managers both reload the group from the server. Every other action
        // name is ignored.
        if ("group_managers_add".equals(actionName)) {
            queryData();
        } else if ("group_managers_del".equals(actionName)) {
            queryData();
        }
    }

    @Override
    protected void onQueryData() {

    }


    /**
     * Writes the channel id and type under the keys onFragmentCreate reads. A null type is stored
     * as 0.
     */
    public static ChatGroupManageAdminFragment newInstance(String channelId, ChannelType channelType) {
        ChatGroupManageAdminFragment fragment = new ChatGroupManageAdminFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        args.putInt("channel_type", channelType == null ? 0 : channelType.value());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The single-user selection is not used on this screen; only the list form below is handled.
     */
    @Override
    public void onSelectContact(String userId) {

    }

    @Override
    public void onSelectContact(String groupName, ArrayList<String> list) {
        onMemberChoiceResult(groupName, list);
    }

    /**
     * The action depends on type and requires a loaded group. An empty or null selection sends no
     * request. The loading view is shown only while the activity is usable. On success nothing is
     * dismissed here: the matching group event in initData hides the spinner and triggers the
     * requery.
     */
    private void onMemberChoiceResult(String groupName, List<String> list) {
        if (type == FriendChoiceFragment.TYPE_OP_ADD_ADMIN) {
            if (mGroup == null) {
                return;
            }

            if (list != null && list.size() > 0) {
                if (loadingView == null) {
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.addManagers(mGroup, list, new ChatTransportObserverImpl() {
                    @Override
                    public void onError(int code, String reason) {
                        // The dismissal is posted to the UI thread of the shared activity, because
                        // this callback is not assumed to run on the main thread.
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
        } else if (type == FriendChoiceFragment.TYPE_OP_DELETE_ADMIN) {
            if (mGroup == null) {
                return;
            }

            if (list != null && list.size() > 0) {
                if (loadingView == null) {
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.deleteManagers(mGroup, list, new ChatTransportObserverImpl() {
                    @Override
                    public void onError(int code, String reason) {
                        super.onError(code, reason);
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
     * True only when the host activity exists, is neither destroyed nor finishing, and the
     * fragment is attached. This keeps the loading view from being shown over a dead window.
     */
    private boolean isActivityEnable() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && isAdded();
    }

    @Override
    public void onClick(View v) {
        // Opens the full member list for this channel. When the switch is on, it opens the admin
        // page variant instead of the default page.
        if (v.getId() == R.id.cl_check_all) {
            if (SwitchManager.get().isAdminMemberListFixEnable()) {
                GroupMemberFragment fragment = GroupMemberFragment.newInstance(mChannelId, mChannelType, GroupMemberFragment.PAGE_ADMIN);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            } else {
                GroupMemberFragment fragment = GroupMemberFragment.newInstance(mChannelId, mChannelType);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, fragment);
            }
        }
    }
}
