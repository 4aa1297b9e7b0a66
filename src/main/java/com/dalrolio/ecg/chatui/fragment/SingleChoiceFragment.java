/*
 * Shows a searchable, sectioned list of contacts from which the user picks members, then hands the
 * chosen ids to an OnSelectContactListener. The mode and the target ids come from the arguments,
 * or from saved state after recreation. onQueryData loads either just those ids or a pair of
 * friend lists, and updateRecyclerView merges them into entryList, which
 * FriendListViewHelper.subGroupFriendList turns into adapter items. Two ordered maps hold the
 * current choice, and an EventBus UpdateSeletCountEvent refreshes the confirm button count. Search
 * rebuilds items from entryList without reloading.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.chad.library.adapter.flexibleadapter_ui.common.SmoothScrollLinearLayoutManager;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateSeletCountEvent;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendChosenAdapter;
import com.dalrolio.ecg.chatui.adapter.NewFriendSectionAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonWithAvatarDialog;
import com.dalrolio.ecg.chatui.helper.LeftLinearSnapHelper;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.annotation.Skinable;

/**
 * Both adapter click listeners are implemented as no-ops. SelectFriendViewCallBack is implemented
 * to remember the first selected friend for the founder-change dialog.
 */
@Skinable
public class SingleChoiceFragment extends BaseFragment implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener, ChoiceFriendItem.SelectFriendViewCallBack {

    /**
     * Also passed to subGroupFriendList as the tag argument on every rebuild.
     */
    public static final String TAG = "SingleChoiceFragment";
    /**
     * The same keys are used for the arguments bundle and for the saved-state bundle, so either
     * source can be read the same way.
     */
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_IDS = "extra_ids";
    public static final String EXTRA_OP_TYPE = "extra_op_type";


    /**
     * mType gets one of these two values from newInstance, based on how many ids were passed in.
     */
    private static final int TYPE_CHOICE_MEMBER = 0;
    private static final int TYPE_CREATE_GROUP = 1;
    /**
     * Operation types come from the caller through newInstance and decide how the confirm button
     * behaves.
     */
    public static final int TYPE_OP_ADD_MEMBER = 2;
    public static final int TYPE_OP_DELETE_MEMBER = 3;
    public static final int TYPE_OP_MODIFY_FOUNDER = 5;

    /**
     * Null until setCallBackSelectContact is called; while it is null, the confirm paths do not
     * report anything.
     */
    OnSelectContactListener listener;

    private FriendChosenAdapter friendChosenAdapter;

    /**
     * Both stay -1 until onFragmentCreate reads them.
     */
    private int mType = -1;
    private int mOPType = -1;

    /**
     * Ids supplied by the caller. For delete and founder change they are the only ids queried. In
     * the other modes they are appended when absent from the loaded lists, and they are always
     * passed on to the helper.
     */
    private ArrayList<String> mStableIds;
    private TextView mChoiceButton;
    private RecyclerView mRecyclerView;
    private RecyclerView mHasChosenRecyclerView;
    private NewFriendSectionAdapter mAdapter;
    private SearchView mSearchView;
    /**
     * Keys are the ids handed to the listener, and a true value marks the id as selected.
     * LinkedHashMap keeps insertion order, so index 0 of the choice lists is the earliest selected
     * entry still marked true.
     */
    private Map<String, Boolean> mRecentChoiceMap;
    private Map<String, Boolean> mClanChoiceMap;
    /**
     * One helper instance serves both lists; each setFriendList call replaces the list that
     * getFriendList returns.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    /**
     * The same list instance backs friendChosenAdapter and is passed to subGroupFriendList on
     * every rebuild.
     */
    private List<IFriendView> chosenFriendList;
    /**
     * Reused for every rebuild; it is cleared before refilling and then handed to updateDataSet.
     */
    private List<AbstractFlexibleItem> mItems = new ArrayList<>();
    /**
     * Set by selectFriendView and read only by the founder-change dialog; it may still be null
     * when confirm is pressed.
     */
    private IFriendView friend;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_friend_choice, container, false);
    }

    @Override
    public void onResume() {
        // Resets the search box on every resume. An empty query corresponds to the unfiltered
        // branch of filter.
        super.onResume();
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Arguments are read on first creation and saved state afterwards. Missing values default
        // to TYPE_CHOICE_MEMBER and to op 0, which matches none of the defined op types.
        if (savedInstanceState == null) {
            mType = getArguments().getInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            mOPType = getArguments().getInt(EXTRA_OP_TYPE, 0);
            mStableIds = getArguments().getStringArrayList(EXTRA_IDS);
        } else {
            mType = savedInstanceState.getInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            mOPType = savedInstanceState.getInt(EXTRA_OP_TYPE, 0);
            mStableIds = savedInstanceState.getStringArrayList(EXTRA_IDS);
        }
        // The selection maps are recreated empty on every creation, so choices are not restored
        // from saved state.
        mRecentChoiceMap = new LinkedHashMap<>();
        mClanChoiceMap = new LinkedHashMap<>();
        // The guard stops register from being called a second time on the same instance;
        // onDestroyView does the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, mType);
        outState.putInt(EXTRA_OP_TYPE, mOPType);
        // mStableIds may be null here; the bundle simply stores null in that case.
        outState.putStringArrayList(EXTRA_IDS, mStableIds);
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView(View view) {
        // Title depends on whether members are chosen or a group is created
        if (mType != TYPE_CHOICE_MEMBER && mOPType != TYPE_OP_ADD_MEMBER && mOPType != TYPE_OP_DELETE_MEMBER) {
            if (mActionbar != null) {
                mActionbar.setCenterTitle(LanguageManager.getLangKey("132510"));
            }
        } else {
            if (mActionbar != null) {
                if (TYPE_OP_MODIFY_FOUNDER == mOPType) {
                    mActionbar.setCenterTitle(LanguageManager.getLangKey("105511"));
                } else {
                    mActionbar.setCenterTitle(LanguageManager.getLangKey("132509"));
                }
            }
        }

        // These create mChoiceButton, mAdapter and the chosen strip, which updateRecyclerView and
        // filter use later.
        initSearchView(view);
        initRecyclerView(view);
        initButtonView(view);
        initActionbar();
        initHasChosenView(view);
    }

    private void initActionbar() {
        if (null != mActionbar) {
            // The actionbar confirm icon starts dimmed to 0.3 alpha and disabled.
            mActionbar.setCloseViewDrawable(R.drawable.ecgnc_new_group_ok);
            mActionbar.getmIvClose().setAlpha(0.3f);
            mActionbar.setCloseEnable(false);
            mActionbar.showUserConfigChannel(false);
            if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
                mActionbar.switchActionbar(true);
            }
        }
    }

    /**
     * A horizontal strip of already chosen friends, backed by chosenFriendList.
     * LeftLinearSnapHelper snaps its scrolling.
     */
    private void initHasChosenView(final View view) {
        mHasChosenRecyclerView = view.findViewById(R.id.rv_ecg_chatui_friend_has_chosen);
        chosenFriendList = new ArrayList<>();
        friendChosenAdapter = new FriendChosenAdapter(chosenFriendList);
        mHasChosenRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        mHasChosenRecyclerView.setAdapter(friendChosenAdapter);
        new LeftLinearSnapHelper().attachToRecyclerView(mHasChosenRecyclerView);
    }

    /**
     * Shows the strip with a 10dp bottom margin on space4, or hides it and sets the margin to 0.
     * The params are set again so the new margin takes effect.
     */
    private void setChosenFriendParams(View view, boolean isShow) {
        final Space space = view.findViewById(R.id.space4);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) space.getLayoutParams();
        if (isShow) {
            layoutParams.bottomMargin = UILibUtils.dp2px(getActivity(), 10);
            mHasChosenRecyclerView.setVisibility(View.VISIBLE);
        } else {
            layoutParams.bottomMargin = UILibUtils.dp2px(getActivity(), 0);
            mHasChosenRecyclerView.setVisibility(View.GONE);
        }
        space.setLayoutParams(layoutParams);
    }

    /**
     * Switches the confirm icon between full and 0.3 alpha depending only on whether
     * chosenFriendList exists.
     */
    private void checkConfirmBtnEnable() {
        if (chosenFriendList != null) {
            mActionbar.getmIvClose().setAlpha(1f);
        } else {
            mActionbar.getmIvClose().setAlpha(0.3f);
        }
    }


    @Override
    protected void onQueryData() {
        try {
            // For delete and founder change, only the given ids are loaded. The result is wrapped
            // as the first list with a null second list, so updateRecyclerView skips its second
            // branch.
            if ((mOPType == TYPE_OP_DELETE_MEMBER || mOPType == TYPE_OP_MODIFY_FOUNDER)) {
                // The query runs on the io scheduler and the result is observed on the main
                // thread, because updateRecyclerView touches views.
                Disposable disposable = ChatApiManager.getInstance().getFriendManager().queryFriends(mStableIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<IFriend>>() {
                            @Override
                            public void accept(List<IFriend> friendList) throws Exception {
                                FriendList list = new FriendList(friendList);
                                @SuppressWarnings("unchecked") Pair<IFriendList, IFriendList> pair =
                                        new Pair(list, null);
                                updateRecyclerView(pair);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
                // Kept in mDisposable together with the other subscription.
                mDisposable.add(disposable);
            } else {
                // In the other modes, a pair of lists is loaded. Entries from the second list are
                // built with an extra 0 argument and may pass one more check.
                ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Pair<IFriendList, IFriendList>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The subscription is added as soon as it starts, so it is tracked
                                // in mDisposable before any result arrives.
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

    @Override
    protected void initData() {

    }

    @Override
    protected void onClose() {

    }

    private void initSearchView(View view) {
        mSearchView = view.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
    }

    private void initRecyclerView(View view) {
        FlexibleAdapter.useTag("ExpandableSectionAdapter");
        // Starts with no data; every list comes later through updateDataSet.
        mAdapter = new NewFriendSectionAdapter(null,
                this);
        mAdapter.addListener(this);
        // Sections start expanded and do not collapse or scroll on expand. Animations are allowed
        // for any number of items, but not while scrolling.
        mAdapter.expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(false)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(false)
                .setAnimationOnForwardScrolling(false)
                .setAnimationOnReverseScrolling(false);

        mRecyclerView = view.findViewById(R.id.ecg_chatui_friend_choice_list);
        mRecyclerView.setLayoutManager(createNewLinearLayoutManager());
        mRecyclerView.setAdapter(mAdapter);
        // Declares that item changes never resize the RecyclerView itself, which lets it skip a
        // full layout pass.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter.setLongPressDragEnabled(true)
                .setHandleDragEnabled(true)
                .setStickyHeaders(true);


    }

    @Override
    public boolean onItemClick(View view, final int position) {
        // Returning false tells FlexibleAdapter that the click does not activate the item.
        return false;
    }

    /**
     * Protected so a subclass can supply another layout manager.
     */
    protected LinearLayoutManager createNewLinearLayoutManager() {
        return new SmoothScrollLinearLayoutManager(getActivity());
    }

    @Override
    public void onItemLongClick(int position) {
    }

    /**
     * Builds an id-to-id map from mStableIds, skipping empty ids; duplicate ids collapse into one
     * key.
     */
    private Map<String, String> getIdsMap() {
        Map<String, String> map = new HashMap<>();
        if (mStableIds != null && !mStableIds.isEmpty()) {
            for (String id : mStableIds) {
                if (!TextUtils.isEmpty(id)) {
                    map.put(id, id);
                }
            }
        }
        return map;
    }

    private void initButtonView(View view) {
        FrameLayout confirmLayout = view.findViewById(R.id.ecg_chatui_friend_choice_confirm);
        mChoiceButton = view.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        confirmLayout.setVisibility(View.VISIBLE);
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The founder path needs both the switch and op 5; otherwise only the delete path
                // below can run.
                if (SwitchManager.get().isModifyFounderEnable() && mOPType == TYPE_OP_MODIFY_FOUNDER) {
                    SpannableString spannableString = null;
                    // If the friend or their name is missing, the dialog gets null content.
                    if (friend != null && friend.getFriend() != null && !TextUtils.isEmpty(friend.getFriend().getAllianceAndUserName())) {
                        String content = LanguageManager.getLangKey("105518",
                                friend.getFriend().getAllianceAndUserName());
                        spannableString = new SpannableString(content);
                        if (content.contains(friend.getFriend().getAllianceAndUserName())) {
                            // Colors only the first occurrence of the name. Example: content
                            // "Transfer to AB?" with name "AB" gives firstIndex 12 and lastIndex
                            // 14.
                            int firstIndex = content.indexOf(friend.getFriend().getAllianceAndUserName());
                            int lastIndex = firstIndex + friend.getFriend().getAllianceAndUserName().length();
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#174b7f")), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    String title = LanguageManager.getLangKey("105519");
                    String positiveName = LanguageManager.getLangKey("confirm");
                    String negName = LanguageManager.getLangKey("cancel_btn_label");
                    CommonWithAvatarDialog dialog = new CommonWithAvatarDialog(getActivity());
                    dialog.setDialogTitle(title)
                            .setPositive(positiveName)
                            .setDialogContent(spannableString)
                            .setNegative(negName)
                            .setDialogType(0)
                            .setFriend(friend)
                            .setOnButtonClickListener(new CommonWithAvatarDialog.OnButtonClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    dialog.dismiss();
                                    if (listener != null) {
                                        // The listener gets the first recent id and then the first
                                        // clan id. When both lists are non-empty, it is called
                                        // twice.
                                        ArrayList<String> recentChoiceList = getRecentChoiceList();
                                        ArrayList<String> clanChoiceList = getClanChoiceList();
                                        if (recentChoiceList != null && recentChoiceList.size() > 0){
                                            listener.onSelectContact(recentChoiceList.get(0));
                                        }
                                        if (clanChoiceList != null && clanChoiceList.size() > 0){
                                            listener.onSelectContact(clanChoiceList.get(0));
                                        }
                                    }
                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else if (mOPType == TYPE_OP_DELETE_MEMBER && listener != null) {
                    // Recent ids and then clan ids are merged into one list, with an empty string
                    // as the first argument. The lists are fresh copies, so addAll leaves the maps
                    // untouched.
                    ArrayList<String> recentChoiceList = getRecentChoiceList();
                    ArrayList<String> clanChoiceList = getClanChoiceList();
                    recentChoiceList.addAll(clanChoiceList);
                    listener.onSelectContact("", recentChoiceList);
                }
            }
        });
        TypeFaceUtil.setTypeface(mChoiceButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }


    /**
     * Rebuilds entryList from scratch on each load. uids collects every id added, so caller ids
     * already present are not added twice.
     */
    private void updateRecyclerView(Pair<IFriendList, IFriendList> friendListPair) {
        if (friendListPair == null) return;

        entryList.clear();
        final Set<String> uids = new HashSet<>();

        if (friendListPair.first != null) {
            mHelper.setFriendList(friendListPair.first);
            List<IFriendView> friendsList = mHelper.getFriendList();
            if (friendsList != null) {
                for (IFriendView friendsView : friendsList) {
                    if (mHelper.isValidUser(friendsView)) {
                        uids.add(friendsView.getFriend().getFriendId());
                        entryList.add(new FriendListViewHelper.Entry(friendsView));
                    }
                }
            }
        }
        if (friendListPair.second != null) {
            mHelper.setFriendList(friendListPair.second);
            List<IFriendView> friendsList = mHelper.getFriendList();
            if (friendsList != null) {
                for (IFriendView friendsView : friendsList) {
                    if (mHelper.isValidUser(friendsView)) {
                        // With this switch on, users from the second list must also pass
                        // isValidAndAddUser to be listed.
                        if (SwitchManager.get().isCanGroupChatEnable()) {
                            if (FriendListViewHelper.isValidAndAddUser(friendsView)) {
                                uids.add(friendsView.getFriend().getFriendId());
                                entryList.add(new FriendListViewHelper.Entry(friendsView, 0));
                            }
                        } else {
                            uids.add(friendsView.getFriend().getFriendId());
                            entryList.add(new FriendListViewHelper.Entry(friendsView, 0));
                        }

                    }
                }
            }
        }
        // Caller ids that are missing from both lists, and that are not the current user, are
        // fetched one by one with getFriend and wrapped as extra entries.
        if (mStableIds != null && !mStableIds.isEmpty()) {
            for (String id : mStableIds) {
                if (!TextUtils.isEmpty(id) && !uids.contains(id) && !UserManager.getInstance().isCurrentUser(id)) {
                    IFriend friend = ChatApiManager.getInstance().getFriendManager().getFriend(id);
                    entryList.add(new FriendListViewHelper.Entry(BaseFriendItem.wrap(friend), 0));
                }
            }
        }

        FriendListViewHelper.sortFriendList(entryList);
        // The total is taken after the merge and sort, and is the count passed to the helper.
        int size = entryList.size();
        int choiseSize = getRecentChoiceList().size() + getClanChoiceList().size();
        // The button is green and clickable only while at least one id in either map is true.
        if (choiseSize > 0) {
            mChoiceButton.setClickable(true);
            mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_green));
        } else {
            mChoiceButton.setClickable(false);
            mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_grey));
        }
        if (mOPType == TYPE_OP_MODIFY_FOUNDER) {
            mChoiceButton.setText(LanguageManager.getLangKey("confirm"));
        } else {
            // Example: 2 recent and 1 clan choice among 10 entries gives the localized confirm
            // label followed by "(3/10)". Founder change shows the label without a count.
            mChoiceButton.setText(LanguageManager.getLangKey("confirm") + "(" + choiseSize + "/" + entryList.size() + ")");
        }
        mItems.clear();
        // Regroups the sorted entries into adapter items, passing along the selection maps,
        // mStableIds and this fragment as the callback.
        mHelper.subGroupFriendList(size, entryList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, mStableIds, this);
        mAdapter.updateDataSet(mItems);
    }

    /**
     * More than one id selects TYPE_CHOICE_MEMBER. Null, empty or single-id input selects
     * TYPE_CREATE_GROUP, which overwrites the type set a few lines above. Example: [a, b] gives
     * choice member, and [a] gives create group.
     */
    public static SingleChoiceFragment newInstance(ArrayList<String> stableIds, int opType) {
        SingleChoiceFragment fragment = new SingleChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_IDS, stableIds);
        bundle.putInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
        bundle.putInt(EXTRA_OP_TYPE, opType);
        if (stableIds != null && !stableIds.isEmpty() && stableIds.size() > 1) {
            bundle.putStringArrayList(EXTRA_IDS, stableIds);
            bundle.putInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
        } else {
            bundle.putInt(EXTRA_TYPE, TYPE_CREATE_GROUP);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a new list on each call, never null, holding keys whose value is true, in insertion
     * order. Null and false values are skipped.
     */
    public ArrayList<String> getRecentChoiceList() {
        ArrayList<String> list = new ArrayList<>();
        if (mRecentChoiceMap != null && !mRecentChoiceMap.isEmpty()) {
            Iterator<Map.Entry<String, Boolean>> iterator = mRecentChoiceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();
                if (entry.getValue() != null && entry.getValue()) {
                    list.add(entry.getKey());
                }
            }
        }
        return list;
    }

    /**
     * Same rules as getRecentChoiceList, applied to mClanChoiceMap.
     */
    public ArrayList<String> getClanChoiceList() {
        ArrayList<String> list = new ArrayList<>();
        if (mClanChoiceMap != null && !mClanChoiceMap.isEmpty()) {
            Iterator<Map.Entry<String, Boolean>> iterator = mClanChoiceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();
                if (entry.getValue() != null && entry.getValue()) {
                    list.add(entry.getKey());
                }
            }
        }
        return list;
    }

    /**
     * Keeps entries whose name contains the text, ignoring case with the default locale; for
     * example, "an" matches "Anna". Entries without a name never match a non-empty query. The
     * selection maps are passed unchanged, so earlier choices persist.
     */
    private void filter(String text) {
        if (!TextUtils.isEmpty(text)) {
            List<FriendListViewHelper.Entry> items = new ArrayList<>();
            items.clear();
            for (int i = 0; i < entryList.size(); i++) {
                FriendListViewHelper.Entry entry = entryList.get(i);
                if (entry != null && entry.friendView != null) {
                    IFriend friend = entry.friendView.getFriend();
                    if (friend != null && !TextUtils.isEmpty(friend.getName())) {
                        String name = friend.getName();
                        if (name.toLowerCase().contains(text.toLowerCase())) {
                            items.add(entry);
                        }
                    }
                }
            }
            mItems.clear();
            mHelper.subGroupFriendList(items.size(), items, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, mStableIds, this);
            mAdapter.updateDataSet(mItems);
        } else {
            // An empty query rebuilds from the full entryList without querying again.
            mItems.clear();
            mHelper.subGroupFriendList(entryList.size(), entryList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, mStableIds, this);
            mAdapter.updateDataSet(mItems);
        }
    }

    /**
     * Delivered on the main thread. The null check on mChoiceButton covers events that arrive
     * before initView has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateSeletCount(UpdateSeletCountEvent updateSeletCountEvent) {
        if (null != updateSeletCountEvent && null != mChoiceButton) {
            // Repeats the count and button logic of updateRecyclerView. The total is still the
            // full entryList size, even while a search filter is applied.
            int choiseSize = getRecentChoiceList().size() + getClanChoiceList().size();

            if (choiseSize > 0) {
                mChoiceButton.setClickable(true);
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_green));
            } else {
                mChoiceButton.setClickable(false);
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_grey));
            }
            if (mOPType == TYPE_OP_MODIFY_FOUNDER) {
                mChoiceButton.setText(LanguageManager.getLangKey("confirm"));
            } else {
                mChoiceButton.setText(LanguageManager.getLangKey("confirm") + "(" + choiseSize + "/" + entryList.size() + ")");
            }
        }
    }

    @Override
    public void selectFriendView(List<IFriendView> chooseFriendList) {
        // Keeps only the first element. A null or empty list leaves the previously stored friend
        // in place.
        if (chooseFriendList != null && chooseFriendList.size() > 0) {
            friend = chooseFriendList.get(0);
        }
    }

    /**
     * Holds the full sorted result of the last load, which filter reads. It is final, so it is
     * cleared and refilled rather than replaced.
     */
    final List<FriendListViewHelper.Entry> entryList = new ArrayList<>();
}
