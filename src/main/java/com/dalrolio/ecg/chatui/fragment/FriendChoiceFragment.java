/*
 * Lets the user pick contacts from a sectioned, searchable list, either to start a new group chat
 * or to change an existing group's members, founder or admins, and reports the picked ids when
 * done. The factory methods put the mode and id lists into the arguments, and onFragmentCreate
 * restores them. initView then builds the views, and onQueryData loads friends on an RxJava io
 * thread and hands them to updateRecyclerView on the main thread. Each selection change updates
 * both the main adapter and a horizontal "chosen" strip, then recomputes whether the confirm icon
 * is active. onClose and the confirm button read the adapter's choice list and either pass it to
 * the listener, create a group, or open NewGroupChatFragment.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendChosenAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.helper.LeftLinearSnapHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import skin.support.annotation.Skinable;

@Skinable
public class FriendChoiceFragment extends BaseFragment {
    private final static String TAG = "FriendChoiceFragment";
    /**
     * Values for mType, chosen by newInstance: choosing members for an existing set of ids, or
     * building a new group from scratch.
     */
    private static final int TYPE_CHOICE_MEMBER = 0;
    private static final int TYPE_CREATE_GROUP = 1;

    public static final int TYPE_OP_ADD_MEMBER = 2;  //添加Member
    public static final int TYPE_OP_DELETE_MEMBER = 3;   //删除Member
    public static final int TYPE_OP_START_NEW = 4;  //发起新群聊
    public static final int TYPE_OP_MODIFY_FOUNDER = 5;  // 移交群主
    public static final int TYPE_OP_ADD_ADMIN = 6;  // 添加管理员
    public static final int TYPE_OP_DELETE_ADMIN = 7;  // 删除管理员

    /**
     * These keys are used both for the fragment arguments and for the saved instance state, so the
     * two sources can be read the same way.
     */
    private static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_OP_TYPE = "extra_op_type";
    private static final String EXTRA_IDS = "extra_ids";
    private static final String MANAGER_IDS = "manager_ids";

    private SearchView mSearchView;
    private TextView mChoiceButton;

    private RecyclerView mHasChosenRecyclerView;
    private List<IFriendView> chosenFriendList;
    private FriendChosenAdapter friendChosenAdapter;

    private RecyclerView mRecyclerView;

    private FriendSectionAdapter mAdapter;

    /**
     * Starts at -1 but is always overwritten in onFragmentCreate, where a missing key falls back
     * to 0.
     */
    private int mType = -1;
    private int mOPType = -1;
    /**
     * Set only by checkConfirmBtnEnable; onClose reads it to decide whether the confirm icon
     * should act.
     */
    private boolean isCreateNewGroupEnable = false;
    /**
     * Upper bound on members, read from config in initView and compared against getSelectCount.
     */
    private int maxSelectCount;

    /**
     * Ids of current admins, passed in by the four-argument factory and used by getIdsMap in the
     * add-admin mode.
     */
    private ArrayList<String> mManagerIds;

    private ArrayList<String> mStableIds;//不能被取消的成员 群成员或对应的管理员

    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend_choice, container, false);
    }

    /**
     * Clears the query without submitting it each time the fragment resumes, so an earlier filter
     * does not carry over.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSearchView.setQuery("",false);
        mSearchView.clearFocus();
    }

    /**
     * Prefers saved state over arguments, so the mode and id lists survive recreation; absent ints
     * become 0, which is TYPE_CHOICE_MEMBER.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mType = getArguments().getInt(EXTRA_TYPE, 0);
            mOPType = getArguments().getInt(EXTRA_OP_TYPE, 0);
            mStableIds = getArguments().getStringArrayList(EXTRA_IDS);
            mManagerIds = getArguments().getStringArrayList(MANAGER_IDS);
        } else {
            mType = savedInstanceState.getInt(EXTRA_TYPE, 0);
            mOPType = savedInstanceState.getInt(EXTRA_OP_TYPE, 0);
            mStableIds = savedInstanceState.getStringArrayList(EXTRA_IDS);
            mManagerIds = savedInstanceState.getStringArrayList(MANAGER_IDS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, mType);
        outState.putInt(EXTRA_OP_TYPE, mOPType);
        outState.putStringArrayList(EXTRA_IDS, mStableIds);
        outState.putStringArrayList(MANAGER_IDS, mManagerIds);
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
    }

    /**
     * Title key depends first on mType, then on mOPType. The init order matters: initHasChosenView
     * registers a listener on mAdapter, so initRecyclerView must run before it.
     */
    @Override
    protected void initView(View view) {
        if (mType == TYPE_CHOICE_MEMBER) {
            setActionbar(LanguageManager.getLangKey("132509"));
        } else if(TYPE_OP_ADD_MEMBER == mOPType || TYPE_OP_DELETE_MEMBER == mOPType || TYPE_OP_MODIFY_FOUNDER == mOPType){
            setActionbar(LanguageManager.getLangKey("132509"));
        } else if(TYPE_OP_ADD_ADMIN == mOPType){
            setActionbar(LanguageManager.getLangKey("105415"));
        } else if(TYPE_OP_DELETE_ADMIN == mOPType){
            setActionbar(LanguageManager.getLangKey("105416"));
        }else {
            setActionbar(LanguageManager.getLangKey("132510"));
        }
        maxSelectCount = ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount();
        initSearchView(view);
        initRecyclerView(view);
        initButtonView(view);
        initActionbar();
        initHasChosenView(view);
    }

    /**
     * The close icon serves as the confirm action; it starts dimmed at 0.3 alpha and stays
     * clickable, while onClose checks isCreateNewGroupEnable itself.
     */
    private void initActionbar() {
        mActionbar.setCloseViewDrawable(R.drawable.ecgnc_new_group_ok);
        mActionbar.getmIvClose().setAlpha(0.3f);
        mActionbar.setCloseEnable(true);
        mActionbar.showUserConfigChannel(false);
        if(SwitchManager.get().isAndroidLayoutUiOptEnable()){
            mActionbar.switchActionbar(true);
        }
    }

    /**
     * Keeps chosenFriendList in step with selections made in the main list and with deletions made
     * in the strip itself.
     */
    private void initHasChosenView(final View view) {
        mHasChosenRecyclerView = (RecyclerView) view.findViewById(R.id.rv_ecg_chatui_friend_has_chosen);
        chosenFriendList = new ArrayList<>();
        friendChosenAdapter = new FriendChosenAdapter(chosenFriendList);
        mAdapter.setOnFriendChosenListener(new FriendSectionAdapter.OnFriendChosenListener() {
            @Override
            public void OnFriendChosen(IFriendView friend, boolean isChooseEnable) {
                if (isChooseEnable) {
                    // When changing the founder, only one person may be chosen, so the earlier
                    // pick is dropped before the new one is added.
                    if (SwitchManager.get().isModifyFounderEnable() && mOPType == FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER){
                        chosenFriendList.clear();
                    }

                    chosenFriendList.add(friend);

                    // In delete-member mode the pick is recorded, but the strip is neither
                    // refreshed nor shown.
                    if(mOPType != TYPE_OP_DELETE_MEMBER){
                        friendChosenAdapter.setNewData(chosenFriendList);
                        mHasChosenRecyclerView.smoothScrollToPosition(friendChosenAdapter.getItemCount() - 1);
                        if(mHasChosenRecyclerView.getVisibility() != View.VISIBLE){
                            setChosenFriendParams(view, true);
                        }
                    }
                } else {
                    // On deselection the strip is hidden once nothing is left in it.
                    chosenFriendList.remove(friend);
                    friendChosenAdapter.setNewData(chosenFriendList);
                    if (chosenFriendList.isEmpty()) {
                        setChosenFriendParams(view, false);
                    }
                }
                checkConfirmBtnEnable();
            }
        });

        // Removing a friend from the strip also calls cancelChooseFriend, so the same person is
        // unmarked in the main list.
        friendChosenAdapter.setOnFriendDeleteClickListener(new FriendChosenAdapter.OnFriendDeleteClickListener() {
            @Override
            public void onFriendDelete(IFriendView friend) {
                chosenFriendList.remove(friend);
                friendChosenAdapter.setNewData(chosenFriendList);
                mAdapter.cancelChooseFriend(friend);
                if(chosenFriendList.isEmpty()){
                    setChosenFriendParams(view, false);
                }
                checkConfirmBtnEnable();
            }
        });

        // Horizontal strip; the snap helper aligns the items with the left edge after a scroll.
        mHasChosenRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mHasChosenRecyclerView.setAdapter(friendChosenAdapter);

        LeftLinearSnapHelper leftLinearSnapHelper = new LeftLinearSnapHelper();
        leftLinearSnapHelper.attachToRecyclerView(mHasChosenRecyclerView);
    }

    /**
     * Shows the strip with a 10dp bottom margin on space4, or hides it with zero margin, so the
     * layout gap only appears while the strip has items.
     */
    private void setChosenFriendParams(View view, boolean isNeedMargin) {
        Space space4 =  view.findViewById(R.id.space4);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) space4.getLayoutParams();
        if(isNeedMargin){
            layoutParams.bottomMargin = UILibUtils.dp2px(getActivity(), 10F);
            mHasChosenRecyclerView.setVisibility(View.VISIBLE);
        } else {
            layoutParams.bottomMargin = UILibUtils.dp2px(getActivity(), 0F);
            mHasChosenRecyclerView.setVisibility(View.GONE);
        }
        space4.setLayoutParams(layoutParams);
    }

    /**
     * When the switch is on and the mode is changing the founder, the first chosen id goes to the
     * listener; with no choice the result path is used instead. When creating a group, the chosen
     * ids are deduplicated and the stable ids are put in front, so a pick of [b, b, c] with stable
     * [a] gives [a, b, c] for NewGroupChatFragment. The last branch runs for an active
     * choose-member selection, or for delete-member whether or not the icon is active.
     */
    @Override
    protected void onClose() {
        if (SwitchManager.get().isModifyFounderEnable() && mOPType == FriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER){
            ArrayList<String> choiceList = mAdapter.getChoiceList();
            if (choiceList != null && !choiceList.isEmpty()){
                String friendId = choiceList.get(0);
                listener.onSelectContact(friendId);
            }else{
                onChoiceResult();
            }
        }else if(isCreateNewGroupEnable && mType == TYPE_CREATE_GROUP){
            ArrayList<String> ids = new ArrayList<>();
            int size = chosenFriendList.size();
            for (int i = 0; i < size; i++) {
                IFriendView friend = chosenFriendList.get(i);
                if (!ids.contains(friend.getFriend().getFriendId())){
                    ids.add(friend.getFriend().getFriendId());
                }
            }
            if(mStableIds != null && mStableIds.size() > 0){
                ids.addAll(0,mStableIds);
            }
            NewGroupChatFragment chatFragment = NewGroupChatFragment.newInstance(ids);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, chatFragment);
        }else if(isCreateNewGroupEnable && mType == TYPE_CHOICE_MEMBER || mOPType == TYPE_OP_DELETE_MEMBER){
            onChoiceResult();
        }
    }

    /**
     * Create-group needs at least two people counting stable ids, so one pick plus one stable id
     * (1 + 1 = 2) is enough. Choose-member needs at least one pick. Any other state dims the icon
     * and turns the flag off.
     */
    private void checkConfirmBtnEnable() {
        if(chosenFriendList!=null && chosenFriendList.size()+(mStableIds!=null?mStableIds.size():0)>= 2 && TYPE_CREATE_GROUP == mType){
            mActionbar.getmIvClose().setAlpha(1f);
            isCreateNewGroupEnable = true;
        }else if(chosenFriendList!=null && chosenFriendList.size()>=1  && mType == TYPE_CHOICE_MEMBER){
            mActionbar.getmIvClose().setAlpha(1f);
            isCreateNewGroupEnable = true;
        }else{
            mActionbar.getmIvClose().setAlpha(0.3f);
            isCreateNewGroupEnable = false;
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Delete-member, change-founder and (with the permission switch) admin modes list only the
     * friends for mStableIds, as the first list of a pair whose second is null. Other modes load
     * alliance members and recent friends together. On error nothing is updated, so the list keeps
     * whatever it showed before.
     */
    @Override
    protected void onQueryData() {
        try {
            if(TYPE_OP_DELETE_MEMBER == mOPType || TYPE_OP_MODIFY_FOUNDER == mOPType || ((TYPE_OP_ADD_ADMIN == mOPType || TYPE_OP_DELETE_ADMIN == mOPType) && SwitchManager.get().isGroupInfoPermissionEnable())){
                Disposable disposable = ChatApiManager.getInstance().getFriendManager()
                        .queryFriends(mStableIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<IFriend>>() {
                            @Override
                            public void accept(List<IFriend> friends) {
                                IFriendList friendList = new FriendList(friends);
                                Pair<IFriendList, IFriendList> friendListPair = new Pair<>(friendList,null);
                                updateRecyclerView(friendListPair);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                            }
                        });
                // Both subscriptions are added to mDisposable, so they can be disposed along with
                // the fragment.
                mDisposable.add(disposable);
            }else{
                ChatApiManager.getInstance().getFriendManager()
                        .queryAllianceMembersAndRecentFriendList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Pair<IFriendList, IFriendList>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposable.add(d);
                            }

                            @Override
                            public void onSuccess(final Pair<IFriendList, IFriendList> friendListPair) {
                                updateRecyclerView(friendListPair);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    private void initSearchView(View view) {
        mSearchView = (SearchView) view.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        // Returning false keeps the widget's default close handling.
        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query is passed to the filter as null instead of an empty string.
                // Returning true marks the change as handled.
                if (mAdapter != null) {
                    Filter filter = mAdapter.getFilter();
                    if (TextUtils.isEmpty(s)){
                        filter.filter(null);
                    } else {
                        filter.filter(s);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Selection is single-choice by default, and change animations are turned off so that rows
     * marked during selection do not flash.
     */
    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ecg_chatui_friend_choice_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FriendSectionAdapter(getIdsMap(),mOPType);
        mAdapter.setIsMultiple(false);
        mRecyclerView.setAdapter(mAdapter);
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With the count-limit switch on outside delete-member, clicks are checked against
                // maxSelectCount. Founder and admin modes skip the cap check and only pass the
                // reach flag. In other modes a new pick is refused once the cap is reached,
                // showing a toast when the player-limit switch is on; removing an existing pick is
                // always allowed. With the switch off the plain choiceItem is used.
                if (mAdapter.isChoiceMode()) {
                    if (SwitchManager.get().isGroupMemberCountLimitEnable() && mOPType != TYPE_OP_DELETE_MEMBER) {
                        FriendSectionItem item = mAdapter.getItem(position);
                        if (SwitchManager.get().isModifyFounderEnable() && mOPType == TYPE_OP_MODIFY_FOUNDER || (SwitchManager.get().isGroupInfoPermissionEnable() && (mOPType == TYPE_OP_ADD_ADMIN || mOPType == TYPE_OP_DELETE_ADMIN))) {
                            // 移交群主
                            mAdapter.choiceItem(position, isReachMaxCount(item, true));
                        }else{
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    if (SwitchManager.get().isPlayerLimitEnable()) {
                                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105505"));
                                    }
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, true));
                        }
                    } else {
                        mAdapter.choiceItem(position);
                    }
                }
            }
        });

        // Sets the initial "full" state before any click, with no pending change counted.
        if (SwitchManager.get().isGroupMemberCountLimitEnable() ) {
            if (mOPType != TYPE_OP_DELETE_MEMBER && mOPType != TYPE_OP_MODIFY_FOUNDER) {
                mAdapter.setHasReachMaxCount(isReachMaxCount(null, false));
            }
        }

        // If adding members while already at the cap, the toast is posted to the RecyclerView so
        // it shows after the view is attached.
        if (SwitchManager.get().isPlayerLimitEnable()) {
            if (mOPType == TYPE_OP_ADD_MEMBER && getSelectCount() >= maxSelectCount) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatSDKManager.getInstance();
                        ChatSDKManager.showToast(LanguageManager.getLangKey("105505"));
                    }
                });
            }
        }
    }

    /**
     * A null item is passed on as null to isChoice.
     */
    private boolean isHasChosen(int position) {
        return mAdapter.isChoice(mAdapter.getItem(position) == null ? null : mAdapter.getItem(position).t);
    }

    /**
     * Removes the chosen listener from the adapter, because it refers to this fragment's views.
     */
    @Override
    public void onDestroy() {
        if(mAdapter != null){
            mAdapter.setOnFriendChosenListener(null);
        }
        super.onDestroy();
    }

    /**
     * Admin modes never hit the cap. Otherwise the pending click is counted: with max 10 and a
     * count of 9, clicking an unchosen item gives 9 + 1 = 10, which is full, while clicking a
     * chosen one gives 9 - 1 = 8, which is not.
     */
    private boolean isReachMaxCount(FriendSectionItem item, boolean isSelectedClick) {
        if (TYPE_OP_ADD_ADMIN == mOPType || TYPE_OP_DELETE_ADMIN == mOPType ) {
            return false;
        }else{
            return getSelectCount() + (isSelectedClick ? (mAdapter.isChoice(item == null ? null : item.t) ? -1 : 1) : 0) >= maxSelectCount;
        }
    }

    /**
     * Adds one less than the number of stable ids to the chosen count, so 3 picks with 5 stable
     * ids count as 3 + 4 = 7. A null choice list gives 0.
     */
    private int getSelectCount() {
        ArrayList<String> choiceList = mAdapter.getChoiceList();
        if (choiceList != null) {
            return choiceList.size() + (mStableIds == null || mStableIds.size() == 0?0:(mStableIds.size() - 1));
        }
        return 0;
    }

    /**
     * The framed confirm container is hidden; only the text button is wired, and it sends the
     * result directly.
     */
    private void initButtonView(View view) {
        FrameLayout confirmBtn = view.findViewById(R.id.ecg_chatui_friend_choice_confirm);
        mChoiceButton = (TextView) view.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        confirmBtn.setVisibility(View.GONE);
        mChoiceButton.setText(LanguageManager.getLangKey("confirm"));
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceResult();
            }
        });
        TypeFaceUtil.setTypeface(mChoiceButton,TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * Without a listener, a group is created directly from the picks with an empty name. In every
     * case the fragment then pops the back stack.
     */
    private void onChoiceResult() {
        ArrayList<String> result = mAdapter.getChoiceList();
        if (listener != null) {
            listener.onSelectContact("", result);
        }else{
            onMemberChoiceResult("", result);
        }
        getFragmentManager().popBackStack();
    }

    private void onMemberChoiceResult(String groupName, List<String> choiceList) {
        ChatApiManager.getInstance().getGroupManager().createGroup(groupName,choiceList,null);
    }

    /**
     * The first list adds plain entries. Entries from the second list are added with 0, and when
     * the group-chat switch is on they must also pass isValidAndAddUser. filterUserSet records
     * every id added, so that stable ids already listed are not added again.
     */
    private void updateRecyclerView(Pair<IFriendList, IFriendList> friendListPair) {
        if(friendListPair == null){
            return;
        }

        List<FriendListViewHelper.Entry> entryList = new ArrayList<>();

        Set<String> filterUserSet = new HashSet<>();
        if(friendListPair.first != null) {
            mHelper.setFriendList(friendListPair.first);
            List<IFriendView> friendViewList = mHelper.getFriendList();
            if (friendViewList != null) {
                for (IFriendView view : friendViewList) {
                    if (mHelper.isValidUser(view)) {
                        filterUserSet.add(view.getFriend().getFriendId());
                        entryList.add(new FriendListViewHelper.Entry(view));
                    }
                }
            }
        }

        if(friendListPair.second != null) {
            mHelper.setFriendList(friendListPair.second);
            List<IFriendView> friendViewList = mHelper.getFriendList();
            if (friendViewList != null) {
                for (IFriendView view : friendViewList) {
                    if (mHelper.isValidUser(view)) {
                        if (SwitchManager.get().isCanGroupChatEnable()) {
                            if (FriendListViewHelper.isValidAndAddUser(view)) {
                                filterUserSet.add(view.getFriend().getFriendId());
                                entryList.add(new FriendListViewHelper.Entry(view, 0));
                            }
                        } else {
                            filterUserSet.add(view.getFriend().getFriendId());
                            entryList.add(new FriendListViewHelper.Entry(view, 0));
                        }
                    }
                }
            }
        }

        // Stable ids missing from both lists, except the current user, are fetched one by one and
        // wrapped so they still appear.
        if(mStableIds != null && !mStableIds.isEmpty()) {
            for (String id : mStableIds) {
                if (!TextUtils.isEmpty(id) && !filterUserSet.contains(id)) {
                    if (!UserManager.getInstance().isCurrentUser(id)) {
                        IFriend friend = ChatApiManager.getInstance().getFriendManager().getFriend(id);
                        IFriendView friendView = BaseFriendItem.wrap(friend);
                        entryList.add(new FriendListViewHelper.Entry(friendView, 0));
                    }
                }
            }
        }

        // Entries are sorted before being cut into section items, and the adapter's data is
        // replaced in full each time.
        FriendListViewHelper.sortFriendList(entryList);
        ArrayList<FriendSectionItem> sectionItemList = new ArrayList<>();
        int size = entryList.size();
        mHelper.subGroupFriendList(size, entryList, sectionItemList, TAG, 0);

        mAdapter.setNewData(sectionItemList);
    }

    /**
     * Builds an id-to-itself map of preselected ids for the adapter: admin ids when adding admins
     * with the permission switch on, otherwise the stable ids. Empty ids are skipped.
     */
    private Map<String, String> getIdsMap() {
        Map<String, String> map = new HashMap<>();
        if (mOPType == TYPE_OP_ADD_ADMIN && SwitchManager.get().isGroupInfoPermissionEnable()) {
                if (mManagerIds != null && !mManagerIds.isEmpty()) {
                    for (String id : mManagerIds) {
                        if (!TextUtils.isEmpty(id))
                            map.put(id, id);
                    }
                }
        } else {
            if (mStableIds != null && !mStableIds.isEmpty()) {
                for (String id : mStableIds) {
                    if (!TextUtils.isEmpty(id))
                        map.put(id, id);
                }
            }
        }
        return map;
    }

    /**
     * With the switch on this delegates with isManager false, which always gives create-group
     * mode. Otherwise, zero or one id gives create-group and two or more give choose-member; for
     * example, a single id opens create-group.
     */
    public static FriendChoiceFragment newInstance(ArrayList<String> ids, int type){
        if(SwitchManager.get().isAddPeopleBugEnable()){
            return newInstance(ids,type,false);
        }else{
            FriendChoiceFragment friendFragment = new FriendChoiceFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(EXTRA_IDS,ids);
            bundle.putInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            bundle.putInt(EXTRA_OP_TYPE, type);
            if(ids == null || ids.isEmpty() ||ids.size() <= 1 ){
                bundle.putInt(EXTRA_TYPE,TYPE_CREATE_GROUP);
            } else {
                bundle.putStringArrayList(EXTRA_IDS,ids);
                bundle.putInt(EXTRA_TYPE,TYPE_CHOICE_MEMBER);
            }
            friendFragment.setArguments(bundle);
            return friendFragment;
        }
    }

    /**
     * isManager picks choose-member mode and false picks create-group. Both id lists are stored as
     * passed, so either may be null.
     */
    public static FriendChoiceFragment newInstance(ArrayList<String> ids, ArrayList<String> managerIds ,int type, boolean isManager){
        FriendChoiceFragment friendFragment = new FriendChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_IDS,ids);
        bundle.putStringArrayList(MANAGER_IDS,managerIds);
        bundle.putInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
        bundle.putInt(EXTRA_OP_TYPE, type);
        if(isManager){
            bundle.putStringArrayList(EXTRA_IDS,ids);
            bundle.putInt(EXTRA_TYPE,TYPE_CHOICE_MEMBER);
        } else {
            bundle.putInt(EXTRA_TYPE,TYPE_CREATE_GROUP);
        }
        friendFragment.setArguments(bundle);
        return friendFragment;
    }

    public static FriendChoiceFragment newInstance(ArrayList<String> ids, int type, boolean isManager){
        return newInstance(ids,null,type,isManager);
    }

    /**
     * Receives the result when set. If it is null, onChoiceResult creates a group itself.
     */
    OnSelectContactListener listener;

    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }
}
