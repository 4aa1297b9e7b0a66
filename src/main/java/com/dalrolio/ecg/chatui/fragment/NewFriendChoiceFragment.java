/*
 * Lets the user pick contacts from alliance members and recent chats for one of several
 * operations: creating a group, adding or removing members, changing the founder, adding or
 * removing admins, or choosing gift recipients. Arguments supply the op type, the ids already in
 * the chat, the manager ids and a JSON parameter string. onQueryData fetches an (alliance, recent)
 * pair off the main thread, and updateRecyclerView merges it into entryList and groups it into
 * mItems for the sectioned adapter. Item selections arrive through selectFriendView, which toggles
 * chosenFriendList and posts an UpdateSeletCountEvent that this same fragment receives to refresh
 * the confirm button. The confirm button then opens the founder dialog, hands ids to the listener
 * and pops the back stack, or switches to NewGroupChatFragment.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.chad.library.adapter.flexibleadapter_ui.common.SmoothScrollLinearLayoutManager;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateSeletCountEvent;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendChosenAdapter;
import com.dalrolio.ecg.chatui.adapter.NewFriendSectionAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.CommonWithAvatarDialog;
import com.dalrolio.ecg.chatui.helper.LeftLinearSnapHelper;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.GameGiftRecipientsManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import skin.support.annotation.Skinable;

/**
 * 邀请成员选择
 */
@Skinable
public class NewFriendChoiceFragment extends BaseFragment implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener, ChoiceFriendItem.SelectFriendViewCallBack {

    /**
     * Used as the log tag and also passed as an argument to every subGroupFriendList call.
     */
    private static final String TAG = "NewFriendChoiceFragment";
    private static final String EXTRA_IDS = "extra_ids";
    private static final String MANAGER_IDS = "manager_ids";
    /**
     * Holds a JSON string that parseExtraParams reads for the gift recipient page.
     */
    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_OP_TYPE = "extra_op_type";


    public static final int TYPE_OP_CREATE_GROUP = 1;  //创建群组 op type
    public static final int TYPE_OP_ADD_MEMBER = 2;    //添加成员 op type
    public static final int TYPE_OP_DELETE_MEMBER = 3;    //删除成员 op type
    public static final int TYPE_OP_MODIFY_FOUNDER = 5;    //修改盟主 op type
    public static final int TYPE_OP_ADD_ADMIN = 6;     //盟主添加管理者
    public static final int TYPE_OP_DELETE_ADMIN = 7;     //盟主添加删除管理者

    /**
     * For this type getSelectSize does not count the current user, and getTotalCount returns
     * maxRecipients instead of the group limit.
     */
    public static final int TYPE_OP_SELECT_GIFT_RECIPIENTS = 8;//礼物领取人选择

    /**
     * Stays -1 until onFragmentCreate reads the arguments, so initView and every branch on the op
     * type depend on that having run first.
     */
    private int mOPType = -1;

    /**
     * One helper serves both fetched lists: updateRecyclerView calls setFriendList and then
     * getFriendList for each list in turn, so the second call replaces what the first loaded.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    private RecyclerView mRecyclerView;
    /**
     * The adapter is built on this list. Every rebuild clears it and refills it in place, then
     * passes it to updateDataSet.
     */
    private List<AbstractFlexibleItem> mItems = new ArrayList<>();
    private NewFriendSectionAdapter mAdapter;
    /**
     * Ids already in the chat or group. They restrict the fetched lists for delete, founder and
     * admin operations, are added as entries when missing from both lists, count as inChatCount on
     * the button, and are prepended to the new group's ids. They may be null.
     */
    private ArrayList<String> mStableIds;
    private View mRootView;
    /**
     * Set by setCallBackSelectContact. When it is null, onChoiceResult still pops the back stack
     * but delivers no ids.
     */
    OnSelectContactListener listener;
    private OuterStrokeTextView mChoiceButton;
    private RecyclerView mHasChosenRecyclerView;
    /**
     * Current selection, toggled by selectFriendView and shrunk by the chosen-strip delete
     * callback. Both initView and initHasChosenView replace it, and the second list is the one
     * handed to friendChosenAdapter.
     */
    private List<IFriendView> chosenFriendList = new ArrayList<>();
    private FriendChosenAdapter friendChosenAdapter;
    /**
     * Full, unfiltered entry set from the last fetch. filter always reads from here, so searching
     * never loses entries.
     */
    final List<FriendListViewHelper.Entry> entryList = new ArrayList<>();
    private SearchView mSearchView;
    /**
     * First element of the last list passed to selectFriendView, even when that call removed it
     * from the selection. The founder dialog uses it for its text and avatar.
     */
    private IFriendView friend;

    private int totalCount = 0;

    //担任领地管理员的列表
    private ArrayList<String> mManagerIds;

    /**
     * Keyed by friend id, with the value marking the id as selected. They are passed to
     * subGroupFriendList, and the delete callback only flips existing keys to false. Both are
     * recreated in onFragmentCreate.
     */
    private Map<String, Boolean> mRecentChoiceMap;
    private Map<String, Boolean> mClanChoiceMap;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_friend_choice, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Arguments supply the data on first creation and on re-creation, since the framework restores
     * them. A missing op type reads as 0, which matches no TYPE_OP constant
     * and gets the default title branch in initView.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mOPType = getArguments().getInt(EXTRA_OP_TYPE, 0);
            mStableIds = getArguments().getStringArrayList(EXTRA_IDS);
            mManagerIds = getArguments().getStringArrayList(MANAGER_IDS);
            parseExtraParams(getArguments().getString(EXTRA_PARAMS, ""));
        } else {
            mOPType = getArguments().getInt(EXTRA_OP_TYPE, 0);
            mStableIds = getArguments().getStringArrayList(EXTRA_IDS);
            mManagerIds = getArguments().getStringArrayList(MANAGER_IDS);
            parseExtraParams(getArguments().getString(EXTRA_PARAMS, ""));
        }

        // Recreated on every create, so selection marks never carry over from an earlier instance.
        mRecentChoiceMap = new LinkedHashMap<>();
        mClanChoiceMap = new LinkedHashMap<>();

        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when it is not already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * These fields belong to each instance. A parse that fails leaves their default values in
     * place.
     */
    private int maxRecipients;
    private String dropGiftId = "";
    private String mark = "";

    /**
     * new JSONObject throws on an empty or malformed string, which includes the default "" from
     * the three-argument newInstance. The exception is swallowed, so no recipient page is
     * registered and the fields keep their default values.
     */
    private void parseExtraParams(String extraParams) {
        try {
            // optInt and optString return 0 and "" for absent keys. A valid JSON string without
            // these keys therefore still registers, with those default values.
            JSONObject jsonObject = new JSONObject(extraParams);
            maxRecipients = jsonObject.optInt("maxRecipients");
            dropGiftId = jsonObject.optString("dropGiftId");
            mark = jsonObject.optString("mark");
            GameGiftRecipientsManager.getInstance().registerRecipientPageInfo(dropGiftId, maxRecipients, mark);
        } catch (Exception e) {

        }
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
     * The subscription and the gift page registration both end with the view. The registration is
     * removed by the same mark used to register it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        GameGiftRecipientsManager.getInstance().unRegisterRecipientPageInfo(mark);
    }

    @Override
    protected void initView(View view) {
        // Kept so selectFriendView can reach the space4 view later through setChosenFriendParams.
        mRootView = view;
        // 确认标题名字、取消按钮、确认按钮
        if (TYPE_OP_MODIFY_FOUNDER == mOPType || TYPE_OP_ADD_MEMBER == mOPType
                || TYPE_OP_DELETE_MEMBER == mOPType || TYPE_OP_ADD_ADMIN == mOPType
                || TYPE_OP_DELETE_ADMIN == mOPType || TYPE_OP_SELECT_GIFT_RECIPIENTS == mOPType) {
            // Founder (5) and add member (2) set the centre title directly, with add member
            // reaching the inner else. Add admin, delete admin and gift go through setActionbar.
            // Create group (1) and any unknown type take the outer else.
            if (mActionbar != null) {
                if (TYPE_OP_MODIFY_FOUNDER == mOPType) {
                    mActionbar.setCenterTitle(LanguageManager.getLangKey("105511"));
                } else if (TYPE_OP_ADD_ADMIN == mOPType) {
                    setActionbar(LanguageManager.getLangKey("105415"));
                } else if (TYPE_OP_DELETE_ADMIN == mOPType) {
                    setActionbar(LanguageManager.getLangKey("105416"));
                } else if (TYPE_OP_SELECT_GIFT_RECIPIENTS == mOPType) {
                    setActionbar(LanguageManager.getLangKey("SuperR_gift_name"));
                } else {
                    mActionbar.setCenterTitle(LanguageManager.getLangKey("132509"));
                }
            }
        } else {
            if (mActionbar != null) {
                mActionbar.setCenterTitle(LanguageManager.getLangKey("132510"));
            }
        }
        if (mActionbar != null) {
            mActionbar.showUserConfigChannel(false);
        }

        // Replaced again in initHasChosenView, and that later list is the one the chosen-strip
        // adapter receives.
        chosenFriendList = new ArrayList<>();

        // The order matters. initButtonView creates mChoiceButton, which refreshBtn needs, and
        // initHasChosenView creates friendChosenAdapter, which selectFriendView needs before any
        // selection arrives.
        initSearchView(view);

        initRecyclerView(view);

        initButtonView(view);

        initTipView(view);

        initActionbar();

        initHasChosenView(view);
    }

    private void initTipView(View view) {
        // The tip container is shown only on the gift recipient page and is hidden for every other
        // op type.
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.ecg_chatuichat_friend_choice_tip_container);
        TextView textView = (TextView) view.findViewById(R.id.ecg_chatuichat_friend_choice_tip);
        if (mOPType == TYPE_OP_SELECT_GIFT_RECIPIENTS) {
            layout.setVisibility(View.VISIBLE);
            textView.setText(LanguageManager.getLangKey("SuperR_gift_tips"));
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    private void initHasChosenView(final View view) {
        mHasChosenRecyclerView = (RecyclerView) view.findViewById(R.id.rv_ecg_chatui_friend_has_chosen);
        // A fresh list is built here and given to the adapter at construction. selectFriendView
        // later changes this list and calls notifyDataSetChanged on that adapter.
        chosenFriendList = new ArrayList<>();
        friendChosenAdapter = new FriendChosenAdapter(chosenFriendList);
        friendChosenAdapter.setOnFriendDeleteClickListener(new FriendChosenAdapter.OnFriendDeleteClickListener() {
            @Override
            public void onFriendDelete(IFriendView friendView) {
                // Removing a chip from the strip undoes the selection in four places: the chosen
                // list, the strip adapter, the two choice maps, and the main list rebind.
                // refreshBtn is then called directly instead of through the event.
                chosenFriendList.remove(friendView);
                friendChosenAdapter.setNewData(chosenFriendList);
                if (chosenFriendList.isEmpty()) {
                    setChosenFriendParams(view, false);
                }
                String friendID = friendView.getFriend().getFriendId();

                if (mRecentChoiceMap != null) {
                    // containsKey limits the update to ids the maps already track, so a delete
                    // never adds a new key.
                    if (mRecentChoiceMap.containsKey(friendID)) {
                        mRecentChoiceMap.put(friendID, false);
                    }
                }
                if (mClanChoiceMap != null) {
                    if (mClanChoiceMap.containsKey(friendID)) {
                        mClanChoiceMap.put(friendID, false);
                    }
                }

                if (mAdapter != null) {
                    // mItems itself does not change here. updateDataSet rebinds it so the rows
                    // pick up the cleared marks from the maps.
                    mAdapter.updateDataSet(mItems);
                }

                refreshBtn();
            }
        });
        // The strip scrolls horizontally, and LeftLinearSnapHelper is attached to align its items
        // while scrolling.
        mHasChosenRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mHasChosenRecyclerView.setAdapter(friendChosenAdapter);
        LeftLinearSnapHelper linearSnapHelper = new LeftLinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(mHasChosenRecyclerView);
    }

    /**
     * Toggles the chosen strip together with the bottom margin of space4: 10dp when shown and 0
     * when hidden. setLayoutParams is needed so the changed margin takes effect.
     */
    private void setChosenFriendParams(View view, boolean withShow) {
        Space space = (Space) view.findViewById(R.id.space4);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) space.getLayoutParams();

        if (withShow) {
            lp.bottomMargin = UILibUtils.dp2px(getActivity(), 10);
            mHasChosenRecyclerView.setVisibility(View.VISIBLE);
        } else {
            lp.bottomMargin = UILibUtils.dp2px(getActivity(), 0);
            mHasChosenRecyclerView.setVisibility(View.GONE);
        }
        space.setLayoutParams(lp);
    }

    private void initActionbar() {
        if (mActionbar != null) {
            // The close view is reused as an OK icon and starts at 0.3 alpha with closing
            // disabled. Nothing in this fragment enables it again.
            mActionbar.setCloseViewDrawable(R.drawable.ecgnc_new_group_ok);
            mActionbar.getmIvClose().setAlpha(0.3f);
            mActionbar.setCloseEnable(false);
            if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
                mActionbar.switchActionbar(true);
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onClose() {

    }

    @Override
    protected void onQueryData() {
        try {
            // The query runs on the io scheduler and delivers on the main thread. The Disposable
            // is added to mDisposable. onError and the catch both leave the list as it was, which
            // on first load means empty.
            ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Pair<IFriendList, IFriendList>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDisposable.add(d);
                }

                @Override
                public void onSuccess(Pair<IFriendList, IFriendList> friendListIFriendListPair) {
                    //删除成员，要求，只能在盟成员里选择
                    if ((TYPE_OP_DELETE_MEMBER == mOPType || TYPE_OP_MODIFY_FOUNDER == mOPType || TYPE_OP_ADD_ADMIN == mOPType
                            || TYPE_OP_DELETE_ADMIN == mOPType) && mStableIds != null) {
                        List<IFriend> allianceFriendList = new ArrayList<>();
                        List<IFriend> recentFriendList = new ArrayList<>();
                        if (friendListIFriendListPair != null && friendListIFriendListPair.first != null && friendListIFriendListPair.first.getFriendList() != null) {
                            for (int i = friendListIFriendListPair.first.getFriendList().size() - 1; i >= 0; i--) {
                                IFriend iFriend = friendListIFriendListPair.first.getFriendList().get(i);
                                if (iFriend != null && mStableIds.contains(iFriend.getFriendId())) {
                                    allianceFriendList.add(iFriend);
                                }
                            }
                        }

                        if (friendListIFriendListPair != null && friendListIFriendListPair.second != null) {
                            if (friendListIFriendListPair != null && friendListIFriendListPair.second != null && friendListIFriendListPair.second.getFriendList() != null) {
                                for (int i = friendListIFriendListPair.second.getFriendList().size() - 1; i >= 0; i--) {
                                    IFriend iFriend = friendListIFriendListPair.second.getFriendList().get(i);
                                    if (iFriend != null && mStableIds.contains(iFriend.getFriendId())) {
                                        recentFriendList.add(iFriend);
                                    }
                                }
                            }

                        }

                        // The filtered lists replace the fetched pair. When the pair or its lists
                        // were null, this still yields a pair of two empty lists.
                        IFriendList allianceFriendListInner = new FriendList(allianceFriendList);
                        IFriendList recentFriendListInner = new FriendList(recentFriendList);
                        friendListIFriendListPair = new Pair<>(allianceFriendListInner, recentFriendListInner);
                    }

                    // Create group, add member and gift pass the fetched pair through without
                    // filtering.
                    updateRecyclerView(friendListIFriendListPair);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } catch (Exception e) {

        }

    }

    // 初始化searchView
    private void initSearchView(View view) {
        mSearchView = (SearchView) view.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false leaves the default close behaviour of the search widget in
                // place.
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
                // Every keystroke regroups from entryList without a new query. Returning true
                // marks the change as handled.
                filter(newText);
                return true;
            }
        });
    }

    /**
     * Consulted only when the subsequent-optimize switch is on. Otherwise refreshBtn toggles the
     * button's own clickable state instead.
     */
    private boolean btnCanClick = false;

    private void initRecyclerView(View view) {
        FlexibleAdapter.useTag("ExpandableSectionAdapter");

        mAdapter = new NewFriendSectionAdapter(mItems, this);
        // Sections start expanded and stay put: there is no auto collapse or auto scroll,
        // animation is allowed up to any count, moves of filtered items are not notified, and
        // scroll animations are off in both directions.
        mAdapter.expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(false)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(false)
                .setAnimationOnForwardScrolling(false)
                .setAnimationOnReverseScrolling(false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.ecg_chatui_friend_choice_list);
        mRecyclerView.setLayoutManager(createNewLinearLayoutManager());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true); // Size of RV will not change.
        // Without an item animator, each updateDataSet rebinds rows without change animations.
        mRecyclerView.setItemAnimator(null);

        // Dragging is off in both forms, and section headers stick to the top while scrolling.
        mAdapter.setLongPressDragEnabled(false)
                .setHandleDragEnabled(false)
                .setStickyHeaders(true);
    }

    /**
     * Protected so a subclass can supply a different layout manager.
     */
    protected LinearLayoutManager createNewLinearLayoutManager() {
        return new SmoothScrollLinearLayoutManager(getActivity());
    }

    private void initButtonView(View view) {
        FrameLayout confirmLayout = (FrameLayout) view.findViewById(R.id.ecg_chatui_friend_choice_confirm);
        mChoiceButton = (OuterStrokeTextView) view.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        mChoiceButton.setOutlineWidth(UILibUtils.dp2px(view.getContext(), 1));
        confirmLayout.setVisibility(View.VISIBLE);
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String toastContent = null;
                // When the optimize switch is on and the button is logically disabled, a click
                // only shows a toast chosen by op type and returns. Gift, founder and delete
                // member have no toast text, so those clicks just return.
                if (SwitchManager.get().isSubsequentOptimizeEnable() && !btnCanClick) {
                    if (mOPType == TYPE_OP_CREATE_GROUP) {
                        toastContent = LanguageManager.getLangKey("groupChat57");
                    } else if (mOPType == TYPE_OP_ADD_ADMIN || mOPType == TYPE_OP_DELETE_ADMIN) {
                        toastContent = LanguageManager.getLangKey("groupChat59");
                    } else if (mOPType == TYPE_OP_ADD_MEMBER) {
                        toastContent = LanguageManager.getLangKey("groupChat62");
                    }
                    if (!TextUtils.isEmpty(toastContent)) {
                        ToastUtil.showShortToastCenter(toastContent);
                    }
                    return;
                }
                // The founder transfer runs only with its switch on. If the switch is off, founder
                // type matches none of the later branches and the click does nothing. The same
                // holds for gift type when the gift switch is off.
                if (SwitchManager.get().isModifyFounderEnable() && TYPE_OP_MODIFY_FOUNDER == mOPType) {
                    SpannableString spannableString = null;
                    // When the chosen friend has no name, spannableString stays null and the
                    // dialog receives null content.
                    if (friend != null && friend.getFriend() != null && !TextUtils.isEmpty(friend.getFriend().getAllianceAndUserName())) {
                        String tips = LanguageManager.getLangKey("105518", friend.getFriend().getAllianceAndUserName());
                        spannableString = new SpannableString(tips);
                        if (tips.contains(friend.getFriend().getAllianceAndUserName())) {
                            // Only the first occurrence of the name is coloured. For example, a
                            // name of length 4 starting at index 9 is coloured over [9,13).
                            int start = tips.indexOf(friend.getFriend().getAllianceAndUserName());
                            int end = start + friend.getFriend().getAllianceAndUserName().length();
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#174b7f")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                    String title = LanguageManager.getLangKey("105519");
                    String positive = LanguageManager.getLangKey("confirm");
                    String negative = LanguageManager.getLangKey("cancel_btn_label");
                    CommonWithAvatarDialog dialog = new CommonWithAvatarDialog(getActivity());
                    dialog.setDialogTitle(title)
                            .setPositive(positive)
                            .setDialogContent(spannableString)
                            .setNegative(negative)
                            .setDialogType(0)
                            .setFriend(friend)
                            .setOnButtonClickListener(new CommonWithAvatarDialog.OnButtonClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    // The positive action reports only the first chosen id through
                                    // the one-argument onSelectContact and does not pop the back
                                    // stack.
                                    dialog.dismiss();
                                    //修改盟长
                                    if (listener != null && chosenFriendList != null && chosenFriendList.size() > 0) {
                                        IFriendView friendView = chosenFriendList.get(0);
                                        listener.onSelectContact(friendView.getFriend().getFriendId());
                                    }
                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();
                                }
                            }).show();
                } else if (TYPE_OP_DELETE_MEMBER == mOPType || TYPE_OP_ADD_MEMBER == mOPType || TYPE_OP_ADD_ADMIN == mOPType
                        || TYPE_OP_DELETE_ADMIN == mOPType || (SwitchManager.get().isSuperRGiftFuncEnable() && TYPE_OP_SELECT_GIFT_RECIPIENTS == mOPType)) {
                    onChoiceResult();
                } else if (TYPE_OP_CREATE_GROUP == mOPType) {
                    // Chosen ids are de-duplicated in selection order, then all stable ids are
                    // prepended. For example, chosen [B,C,B] with stable [A] gives [A,B,C]. Stable
                    // ids are not checked against chosen ids.
                    ArrayList<String> newStableList = new ArrayList<>();
                    int count = chosenFriendList.size();
                    for (int i = 0; i < count; i++) {
                        IFriendView friendView = chosenFriendList.get(i);
                        if (!newStableList.contains(friendView.getFriend().getFriendId())) {
                            newStableList.add(friendView.getFriend().getFriendId());
                        }
                    }

                    if (mStableIds != null && mStableIds.size() > 0) {
                        newStableList.addAll(0, mStableIds);
                    }
                    // 单聊处理群组窗口信息
                    NewGroupChatFragment newGroupChatFragment = NewGroupChatFragment.newInstance(newStableList);
                    // switchFragment swaps this fragment for the group chat fragment, passing this
                    // fragment as the one being replaced.
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), NewFriendChoiceFragment.this, newGroupChatFragment);
                }
            }
        });

        TypeFaceUtil.setTypeface(mChoiceButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * Gift results go to the recipients manager under this page's mark. The listener gets an empty
     * first argument plus the chosen ids, but only when something is chosen. The back stack is
     * popped in every case.
     */
    private void onChoiceResult() {
        if (SwitchManager.get().isSuperRGiftFuncEnable() && TYPE_OP_SELECT_GIFT_RECIPIENTS == mOPType) {
            GameGiftRecipientsManager.getInstance().notifyGameRecipientsResult(mark, chosenFriendList);
        }
        if (listener != null) {
            if (chosenFriendList != null && chosenFriendList.size() > 0) {
                ArrayList<String> friendIds = new ArrayList<>();
                for (IFriendView friendView : chosenFriendList) {
                    friendIds.add(friendView.getFriend().getFriendId());
                }
                listener.onSelectContact("", friendIds);
            }
        }

        getFragmentManager().popBackStack();
    }

    /**
     * Rebuilds entryList from scratch on each fetch. Despite its name, allianceFriendIdSet
     * collects ids from both lists, and later stops stable ids from being added twice.
     */
    private void updateRecyclerView(Pair<IFriendList, IFriendList> friendListPair) {
        if (friendListPair == null) {
            return;
        }

        entryList.clear();
        //用于盟成员删除界面，剔除最近联系人中包含的盟成员
        Set<String> allianceFriendIdSet = new HashSet<>();

        // Alliance entries use the one-argument Entry constructor, while recent and stable entries
        // pass 0 as a second argument.
        if (friendListPair.first != null) {
            final List<IFriendView> friendList;
            mHelper.setFriendList(friendListPair.first);
            friendList = mHelper.getFriendList();

            if (null != friendList) {
                for (IFriendView item : friendList) {
                    if (mHelper.isValidUser(item)) {
                        allianceFriendIdSet.add(item.getFriend().getFriendId());
                        entryList.add(new FriendListViewHelper.Entry(item));
                    }
                }
            }
        }

        // 添加 最近打开过的 聊天好友
        if (friendListPair.second != null) {
            final List<IFriendView> friendList;
            mHelper.setFriendList(friendListPair.second);
            friendList = mHelper.getFriendList();

            if (null != friendList) {
                for (IFriendView item : friendList) {
                    if (mHelper.isValidUser(item)) {
                        // With the group chat switch on, a recent contact must also pass
                        // isValidAndAddUser. With it off, any valid recent contact is added.
                        if (SwitchManager.get().isCanGroupChatEnable()) {
                            // 邀请新成员，需要过滤，只能拉进来同联盟和好友的成员
                            if (FriendListViewHelper.isValidAndAddUser(item)) {
                                allianceFriendIdSet.add(item.getFriend().getFriendId());
                                entryList.add(new FriendListViewHelper.Entry(item, 0));
                            }
                        } else {
                            // 邀请老成员，可以直接拉进来
                            allianceFriendIdSet.add(item.getFriend().getFriendId());
                            entryList.add(new FriendListViewHelper.Entry(item, 0));
                        }
                    }
                }
            }
        }
        // Every collected id is sent to the game under this page's mark. The order is whatever the
        // HashSet iteration gives.
        GameGiftRecipientsManager.getInstance().requestRecipientInfosFromGame(new ArrayList<String>(allianceFriendIdSet), mark);
        // Stable ids found in neither list, except empty ids and the current user, are looked up
        // one by one and appended, so current members still appear when the fetch missed them.
        if (mStableIds != null && !mStableIds.isEmpty()) {
            Iterator<String> iterator = mStableIds.iterator();
            while (iterator.hasNext()) {
                String friendId = iterator.next();
                if (!TextUtils.isEmpty(friendId)) {
                    if (!allianceFriendIdSet.contains(friendId) && !UserManager.getInstance().isCurrentUser(friendId)) {
                        IFriend friend = ChatApiManager.getInstance().getFriendManager().getFriend(friendId);
                        IFriendView friendView = BaseFriendItem.wrap(friend);
                        FriendListViewHelper.Entry oldUser = new FriendListViewHelper.Entry(friendView, 0);
                        entryList.add(oldUser);
                    }
                }
            }
        }

        // Sorts entryList in place, and both the grouping below and filter rely on this order.
        FriendListViewHelper.sortFriendList(entryList);

        // Counts entries after merging. For example, 5 alliance entries, 3 recent entries and 2
        // extra stable ids give 10.
        int totalCount = entryList.size();
        // The button depends only on the selection, the stable ids and the config, so it can
        // refresh before the items are rebuilt.
        refreshBtn();
        mItems.clear();

        // With the gift switch on, the overload that also takes mark is used. The same choice
        // repeats in filter.
        if (SwitchManager.get().isSuperRGiftFuncEnable()) {
            mHelper.subGroupFriendList(totalCount, entryList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, getStableIds(), this, mark);
        } else {
            mHelper.subGroupFriendList(totalCount, entryList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, getStableIds(), this);
        }

        mAdapter.updateDataSet(mItems);
    }

    private ArrayList<String> getStableIds() {

        // For add admin, existing managers take the place of stable ids in the grouping. In every
        // other case the chat's stable ids are used.
        if (mOPType == TYPE_OP_ADD_ADMIN) {
            return mManagerIds;
        }
        return mStableIds;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemLongClick(int position) {

    }

    /**
     * Either id list may be null, and every reader checks for that. extraParams must be a JSON
     * object string for the gift fields to be read.
     */
    public static NewFriendChoiceFragment newInstance(ArrayList<String> stableIds, ArrayList<String> managerIds, int opType, String extraParams) {
        NewFriendChoiceFragment friendChoiceFragment = new NewFriendChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_IDS, stableIds);
        bundle.putStringArrayList(MANAGER_IDS, managerIds);
        bundle.putInt(EXTRA_OP_TYPE, opType);
        bundle.putString(EXTRA_PARAMS, extraParams);
        friendChoiceFragment.setArguments(bundle);
        return friendChoiceFragment;
    }

    public static NewFriendChoiceFragment newInstance(ArrayList<String> stableIds, ArrayList<String> managerIds, int opType) {
        return newInstance(stableIds, managerIds, opType, "");
    }

    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }

    /**
     * Matching is a case-insensitive substring test on the name, so "ab" matches "CABLE". While
     * searching, entries with no friend or an empty name are left out. Empty text regroups the
     * full entryList. The selection maps and chosen list are passed along unchanged, so filtering
     * does not clear them.
     */
    private void filter(String text) {
        if (!TextUtils.isEmpty(text)) {
            List<FriendListViewHelper.Entry> entries = new ArrayList<>();
            for (int i = 0; i < entryList.size(); i++) {
                FriendListViewHelper.Entry entry = entryList.get(i);
                if (entry != null) {
                    IFriendView friendView = entry.friendView;
                    if (friendView != null) {
                        IFriend friend = friendView.getFriend();
                        if (friend != null && !TextUtils.isEmpty(friend.getName())) {
                            if (friend.getName().toLowerCase().contains(text.toLowerCase())) {
                                entries.add(entry);
                            }
                        }
                    }
                }
            }

            mItems.clear();
            if (SwitchManager.get().isSuperRGiftFuncEnable()) {
                mHelper.subGroupFriendList(entries.size(), entries, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, getStableIds(), this, mark);
            } else {
                mHelper.subGroupFriendList(entries.size(), entries, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, getStableIds(), this);
            }
            mAdapter.updateDataSet(mItems);
        } else {
            mItems.clear();
            if (SwitchManager.get().isSuperRGiftFuncEnable()) {
                mHelper.subGroupFriendList(entryList.size(), entryList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, getStableIds(), this, mark);
            } else {
                mHelper.subGroupFriendList(entryList.size(), entryList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap, mOPType, chosenFriendList, getStableIds(), this);
            }
            mAdapter.updateDataSet(mItems);
        }
    }

    /**
     * Runs on the main thread for any UpdateSeletCountEvent on the default bus, including the ones
     * selectFriendView posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateSeletCount(UpdateSeletCountEvent updateSeletCountEvent) {
        if (updateSeletCountEvent != null) {
            refreshBtn();
        }
    }

    /**
     * The button is enabled when selectCount exceeds 0 for gifts with the gift switch on, and 1
     * otherwise, because getSelectSize adds 1 for the user. For example, one chosen friend in
     * create mode gives 2 > 1, so it is enabled. With the gift switch off, a gift page needs two
     * picks, since 1 > 1 fails.
     */
    private void refreshBtn() {
        if (mChoiceButton != null) {
            int selectCount = getSelectSize();
            int inChatCount = null == mStableIds ? 0 : mStableIds.size();
            if (selectCount > (SwitchManager.get().isSuperRGiftFuncEnable() && TYPE_OP_SELECT_GIFT_RECIPIENTS == mOPType ? 0 : 1)) {
                if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                    btnCanClick = true;
                } else {
                    mChoiceButton.setClickable(true);
                }
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_green));
                mChoiceButton.setTextColor(getActivity().getResources().getColor(R.color.ecg_chatui_btn_can_click_color));

            } else {
                if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                    btnCanClick = false;
                } else {
                    mChoiceButton.setClickable(false);
                }
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_grey));
                mChoiceButton.setTextColor(getActivity().getResources().getColor(R.color.ecg_chatui_btn_cant_click_color));

            }

            // Founder shows a plain confirm. Delete and admin types show (selectCount -
            // 1)/inChatCount. For add admin with 2 chosen, 3 managers and 10 stable ids: 3 + 3 =
            // 6, shown as (5/10). Other types show (selectCount + inChatCount)/total, so 2 chosen
            // and 1 stable give (4/limit + 1).
            if (TYPE_OP_MODIFY_FOUNDER == mOPType) {
                mChoiceButton.setText(LanguageManager.getLangKey("confirm"));

            } else if (TYPE_OP_DELETE_MEMBER == mOPType || TYPE_OP_ADD_ADMIN == mOPType || TYPE_OP_DELETE_ADMIN == mOPType) {
                if (TYPE_OP_ADD_ADMIN == mOPType) {
                    selectCount += (mManagerIds != null ? mManagerIds.size() : 0);
                }
                mChoiceButton.setText(LanguageManager.getLangKey("confirm") + "(" + (selectCount - 1) + "/" + inChatCount + ")"); //加1是本人
            } else {
                mChoiceButton.setText(LanguageManager.getLangKey("confirm") + "(" + (selectCount + inChatCount) + "/" + getTotalCount() + ")");
            }
        }
    }

    /**
     * Counts distinct friend ids, so two chosen views sharing one id count once. One is added for
     * the user except on the gift page. An empty selection therefore yields 0 for gifts and 1
     * otherwise.
     */
    private int getSelectSize() {
        if (chosenFriendList != null && chosenFriendList.size() > 0) {
            Set<String> friendIdSet = new HashSet<>();
            for (IFriendView view : chosenFriendList) {
                friendIdSet.add(view.getFriend().getFriendId());
            }
            if (TYPE_OP_SELECT_GIFT_RECIPIENTS == mOPType) {
                return friendIdSet.size();
            }
            return friendIdSet.size() + 1;
        }
        if (TYPE_OP_SELECT_GIFT_RECIPIENTS == mOPType) {
            return 0;
        }
        return 1;
    }

    /**
     * On the gift page this returns maxRecipients, which stays 0 when the parameters failed to
     * parse. Otherwise it is the configured group limit plus 1 for the user.
     */
    private int getTotalCount() {
        if (TYPE_OP_SELECT_GIFT_RECIPIENTS == mOPType) {
            return maxRecipients;
        }
        return ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount() + 1;
    }

    @Override
    public void selectFriendView(List<IFriendView> model) {
        if (model == null || model.size() == 0) {
            return;
        }

        friend = model.get(0);
        for (IFriendView friendView : model) {
            if (chosenFriendList.contains(friendView)) {
                chosenFriendList.remove(friendView);
            } else {
                chosenFriendList.add(friendView);
            }
        }
        // The strip is shown exactly when at least one friend is chosen.
        setChosenFriendParams(mRootView, chosenFriendList.size() == 0 ? false : true);
        friendChosenAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new UpdateSeletCountEvent());
    }

    @Override
    protected void onBack() {
        // Only group creation asks for confirmation. Without a current activity the back press is
        // ignored, and the discard button calls the base onBack before dismissing the dialog.
        if (mOPType == TYPE_OP_CREATE_GROUP) {
            Activity activity = ChatCommonManager.getInstance().getActivity();
            if (activity == null) {
                return;
            }

            String title = LanguageManager.getLangKey("name_new_group_dialog_title");
            String content = LanguageManager.getLangKey("name_new_group_dialog_content");
            String positive = LanguageManager.getLangKey("name_new_group_dialog_discard");
            String negative = LanguageManager.getLangKey("name_new_group_dialog_cancel");
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setDialogTitle(title)
                    .setDialogContent(content)
                    .setPositive(positive)
                    .setNegative(negative)
                    .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick() {
                            NewFriendChoiceFragment.super.onBack();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    })
                    .show();

            // For these regions the dialog content's typeface is reset to null, which gives the
            // default typeface.
            if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
                ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.tv_new_group_conent)).setTypeface(null);
            }
        } else {
            // Every op type other than create group goes straight back without a dialog.
            super.onBack();
        }
    }
}
