/*
 * Contact picker for the chat UI: depending on the page it was opened from, a tap either navigates
 * (chat, sub-list, red-package or card jump) or picks a share target. onFragmentCreate reads the
 * launch values, initView builds a local list and a server-search list, and onQueryData fills the
 * local one from alliance members and recent contacts. Only one list is visible at a time, and
 * getChoiceAdapter follows that visibility, so counts, the button label and sending all use the
 * list on screen. The share dialog passes the chosen ids to sendShareMessage, which posts to each
 * and then closes or goes back.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.dialog.ShareDialog;
import com.dalrolio.ecg.chatui.dialog.SimpleShareDialog;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人页面
 */
public class FriendFragment extends BaseFragment {

    /**
     * Used as the log tag and also as the page label passed to both FriendSectionAdapter instances
     * and to mHelper.subGroupFriendList.
     */
    public static final String TAG = "FriendFragment";

    /**
     * Argument keys written by the newInstance factories and read back in onFragmentCreate. The
     * saved-state branch there reads FROM_PAGE, CONTENT, SHOW_TYPE, EXTRA, GAME_TYPE, GAME_EXTRA
     * and SHARE_MESSAGE_LIST from the saved bundle under the same names.
     */
    public static final String FROM_PAGE = "frompage";
    public static final String CONTENT = "content";
    public static final String SHOW_TYPE = "showType";
    public static final String EXTRA = "extra";
    public static final String GAME_TYPE = "gameType";
    public static final String GAME_EXTRA = "gameExtra";
    public static final String IS_SUPPORT_MULTIPLE = "isSupportMultiple";
    public static final String IS_BACK_GAME = "isBackGame";
    public static final String SEARCH_MODE = "searchMode";
    /**
     * Only the list-based factory stores a value under this key. For every other factory
     * messageInfoList is null, and sendShareMessage sends content with showType and extra instead.
     */
    public static final String SHARE_MESSAGE_LIST = "shareMessageList";

    /**
     * Passed on unchanged to lucky-card jumps and to GroupListFragment. Factories that take no
     * mark store an empty string, and the message-list factory stores none, so it reads back as
     * null.
     */
    public static final String MARK = "mark";

    /**
     * Local list holding recent contacts, alliance members and the channel rows built by mHelper.
     * It is visible unless a server search result is shown, and it is the default holder of
     * choices.
     */
    private RecyclerView mRecyclerView;
    private FriendSectionAdapter mAdapter;

    /**
     * Server search result list. It starts hidden and becomes visible only through
     * showLocalRecyclerView(false) during a server search.
     */
    private RecyclerView mRecyclerViewNet;
    private FriendSectionAdapter mAdapterNet;

    /**
     * Each list has its own helper because setFriendList replaces the helper's current list, and
     * the local load calls it twice in a row. A search must not disturb the local helper's state.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    private final FriendListViewHelper mHelperNet = new FriendListViewHelper();

    /**
     * Origin page code. FriendListViewHelper.isFromNormalPage, isFromGameShare and
     * isFromAppForward decide from it whether taps navigate or select, and what happens after
     * sending.
     */
    private int fromPage = 0;
    private String content;
    private int showType;//分享类型
    private String extra;
    private int gameType;
    private String gameExtra;
    /**
     * When false, checkConfirmBtnEnable hides the actionbar share button. Multi-select can then
     * never be entered, so each pick opens the send dialog for a single target.
     */
    private boolean isSupportMultiple = true;//是否多选
    /**
     * Read only after a game-share send. When false, sendShareMessage reopens the chat activity on
     * the last target it sent to.
     */
    private boolean isBackGame = true;//是否回到游戏activity，否则进入具体频道
    /**
     * Set in initView from the config. Every selection handler refuses a new pick once
     * getSelectCount() reaches it, but an already chosen row can still be unpicked.
     */
    private int maxSelectCount;//最大选择数

    /**
     * A value of 1, together with the server-search switch, makes the search box query the server
     * instead of filtering the local list.
     */
    private int searchMode = 0;

    /**
     * Loading overlay for the server search. It is shown when a fuzzy query starts and hidden on
     * result or error.
     */
    private FrameLayout progressLv;
    private SearchView mSearchView;

    /**
     * Captured in initView before the chat size is switched. The confirm handlers of both dialogs
     * use it to pick which size to restore.
     */
    private boolean mIsFullScreen;

    /**
     * Messages being forwarded. When non-empty, each one is re-sent to every chosen id in place of
     * the single content value.
     */
    private List<MessageInfo> messageInfoList;
    /**
     * True only when the image-forward switch is on and at least one forwarded message is an
     * image. updateRecyclerView then leaves out contacts if single chats may not send images.
     */
    private boolean isImgForward = false;

    private String mark;

    /**
     * Nothing is prepared here. Parameters are read in onFragmentCreate and data is loaded in
     * onQueryData.
     */
    @Override
    protected void initData() {

    }

    /**
     * Inflates the layout whose actionbar, two lists, search box and loading overlay initView then
     * looks up by id.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend, container, false);
    }

    /**
     * Restores the launch parameters. Arguments win unless the saved state carries FROM_PAGE. In
     * that case seven values come from the saved bundle, while isSupportMultiple, isBackGame,
     * searchMode and mark are still read from the arguments. getArguments() must be non-null; each
     * factory that returns a fragment sets it.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(FROM_PAGE)) {
            fromPage = getArguments().getInt(FROM_PAGE);
            content = getArguments().getString(CONTENT);
            showType = getArguments().getInt(SHOW_TYPE);
            extra = getArguments().getString(EXTRA);
            gameType = getArguments().getInt(GAME_TYPE);
            gameExtra = getArguments().getString(GAME_EXTRA);
            isSupportMultiple = getArguments().getBoolean(IS_SUPPORT_MULTIPLE);
            isBackGame = getArguments().getBoolean(IS_BACK_GAME);
            searchMode = getArguments().getInt(SEARCH_MODE);
            // Unchecked cast, so the stored value must be a List of MessageInfo. A missing key
            // yields null, which the checks below treat as "not forwarding".
            messageInfoList = (List<MessageInfo>) getArguments().getSerializable(SHARE_MESSAGE_LIST);
            mark = getArguments().getString(MARK);

        } else {
            fromPage = savedInstanceState.getInt(FROM_PAGE);
            content = savedInstanceState.getString(CONTENT);
            showType = savedInstanceState.getInt(SHOW_TYPE);
            extra = savedInstanceState.getString(EXTRA);
            gameType = savedInstanceState.getInt(GAME_TYPE);
            gameExtra = savedInstanceState.getString(GAME_EXTRA);
            isSupportMultiple = getArguments().getBoolean(IS_SUPPORT_MULTIPLE);
            isBackGame = getArguments().getBoolean(IS_BACK_GAME);
            searchMode = getArguments().getInt(SEARCH_MODE);
            messageInfoList = (List<MessageInfo>) savedInstanceState.getSerializable(SHARE_MESSAGE_LIST);
            mark = getArguments().getString(MARK);
        }

        // The loop stops at the first image. A single image among many forwarded messages is
        // enough to mark the whole forward as an image forward.
        if (SwitchManager.get().isAndroidImgForwardOptEnable() && messageInfoList != null) {
            for (MessageInfo messageInfo : messageInfoList) {
                // 5: image message
                if (messageInfo.getShowType() == MessageShowType.IMAGE) {
                    isImgForward = true;
                    break;
                }
            }
        }

        // Fills in gameType only when none was passed (zero or less). The first non-null message
        // with a positive game type supplies it; for messages with types 0, 3 and 7 the result is
        // 3. Later messages are ignored and null entries are skipped.
        if (SwitchManager.get().isAndroidForwardSpecialChannelOptEnable() && gameType <= 0 && messageInfoList != null) {
            for (MessageInfo messageInfo : messageInfoList) {
                if (null != messageInfo && messageInfo.getGameType() > 0) {
                    gameType = messageInfo.getGameType();
                    break;
                }
            }
        }
    }

    /**
     * Builds the UI in a fixed order: config limit, actionbar, chat size, share button state, then
     * the hidden net list, the local list, the search view and the listeners.
     * checkConfirmBtnEnable reads mActionbar, so the actionbar must be assigned before that call.
     */
    @Override
    public void initView(View rootView) {
        maxSelectCount = ChatApiManager.getInstance().getConfigManager().getConfig().getMaxSelectChannelCount();
        mActionbar = (Actionbar) rootView.findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("132512"));
        mActionbar.setAddEnable(false);
        // Read before switchChatSize below changes the layout, so it records the size the chat had
        // when this page opened. The dialogs restore from this value after sending.
        mIsFullScreen = ChatFragmentManager.get().isFullScreen();

        // With the half-screen option on, switchChatSize is called with true and a ratio of either
        // sRadio or 1.0, depending on the second switch.
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
            } else {
                ChatFragmentManager.get().switchChatSize(true, 1.0);
            }
        }

        // The share button is only active off the normal page, where taps pick targets instead of
        // navigating.
        mActionbar.setShareEnable(!FriendListViewHelper.isFromNormalPage(fromPage));
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }

        // The share type reaches mHelper only when this switch is on; otherwise the helper keeps
        // its own default.
        if (SwitchManager.get().isShowTypeEnable()) {
            mHelper.setShowType(showType);
        }

        // Runs while isMultiple is still false, so the button starts with the label for entering
        // multi-select, or is hidden when multiple selection is not supported.
        checkConfirmBtnEnable();
        progressLv = rootView.findViewById(R.id.ecg_chatui_friend_list_net_loading_progress);
        mRecyclerViewNet = rootView.findViewById(R.id.ecg_chatui_friend_list_net);
        mRecyclerViewNet.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both adapters are built with the same flags: choice mode whenever the page is not the
        // normal one, -1, TAG and fromPage. Data arrives later through setNewData.
        mAdapterNet = new FriendSectionAdapter(null, !FriendListViewHelper.isFromNormalPage(fromPage), -1, TAG, fromPage);
        mRecyclerViewNet.setAdapter(mAdapterNet);

        // Starts hidden so that getChoiceAdapter resolves to mAdapter until a server search shows
        // this list.
        mRecyclerViewNet.setVisibility(View.GONE);
        mAdapterNet.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every tap is gated by the player's city level. Below the minimum, a toast with
                // the required level is shown and the tap does nothing else. The local list runs
                // the same check.
                if (!GameMethodDispatcher.getInstance().isReachCityLevel()) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chatSetting001", GameMethodDispatcher.getInstance().getCityLevel().getMinCityLevel() + ""));
                    return;
                }
                FriendSectionItem item = mAdapterNet.getItem(position);
                // Search results are checked for the new-friend row first. Any other non-null row
                // is treated as a single user.
                if (FriendViewHelper.isNewFriend(item.t)) {
                    NewFriendFragment fragment = NewFriendFragment.newInstance();
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment
                            .this, fragment);

                } else if (item.t != null) {
                    // Selection mode. In multi-select a new pick is refused once the count hits
                    // maxSelectCount, while a chosen row can still be toggled off. In single mode
                    // earlier choices are cleared, the row is chosen and the send dialog opens at
                    // once. Every selectable row kind below repeats this pattern.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            // The second argument tells the adapter whether this toggle lands on
                            // the limit; see isReachMaxCount for the arithmetic.
                            mAdapterNet.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapterNet.clearChoiceMapCache();
                            mAdapterNet.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        // Normal page. For red-package, lucky-card or witch-card shares with their
                        // switches on, a known user failing isValidAndAddUser gets a toast and the
                        // tap ends. The toast uses the gift text for red packages and the card
                        // text otherwise. An unknown user (null UserInfo) skips the check.
                        IFriend friend = item.t.getFriend();
                        if (friend != null) {
                            if ((SwitchManager.get().isCanSendGiftEnable() && showType == MessageShowType.REDPACKAGE)
                                    || ((SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD))
                                    || (SwitchManager.get().isWitchCardEnable() && showType == MessageShowType.WITCHCARD)) {
                                UserInfo userInfo = UserManager.getInstance().getUser(friend.getFriendId());
                                if (userInfo != null && !FriendListViewHelper.isValidAndAddUser(userInfo.getUserId(), userInfo.getServerId(), userInfo.getKvkId())) {
                                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey(showType == MessageShowType.REDPACKAGE ? "canNotSentGift" : "CanNotSendcard"));
                                    return;
                                }
                            }
                            // The first matching branch decides the action: red-package jump,
                            // lucky-card jump carrying mark and gameType, or else a single chat
                            // opened with this friend.
                            if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                                FriendListViewHelper.jumpSendRedPackage(ChannelType.SINGLE.toString(), friend.getFriendId(), null, friend.getName());
                            } else if (SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.SINGLE.toString(), friend.getFriendId(), null, friend.getName(), mark, gameType);
                            } else {
                                ChatFragment fragment = ChatFragment.newInstance(friend.getFriendId(), ChannelType.SINGLE);
                                ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment
                                        .this, fragment);
                            }
                        }
                    }
                }

            }
        });

        // Visible from the start, so filtering and choices go to this list by default.
        mRecyclerView = rootView.findViewById(R.id.ecg_chatui_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FriendSectionAdapter(null, !FriendListViewHelper.isFromNormalPage(fromPage), -1, TAG, fromPage);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        initSearchView(rootView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Handles every row kind of the local list. The fixed rows (new friends, group
                // chats, shielded list) open sub-pages. Channel rows and plain contacts either
                // become share targets or navigate, depending on fromPage.
                if (!GameMethodDispatcher.getInstance().isReachCityLevel()) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chatSetting001", GameMethodDispatcher.getInstance().getCityLevel().getMinCityLevel() + ""));
                    return;
                }
                FriendSectionItem item = mAdapter.getItem(position);
                if (FriendViewHelper.isNewFriend(item.t)) {
                    NewFriendFragment fragment = NewFriendFragment.newInstance();
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment
                            .this, fragment);
                } else if (FriendViewHelper.isGroupChat(item.t))

                {
                    GroupListFragment groupListFragment;
                    // Forwarding takes precedence: a non-empty message list is passed to
                    // GroupListFragment on its own. Otherwise the share values are passed on, with
                    // mark added only when the lucky-card switch is on.
                    if (messageInfoList != null && messageInfoList.size() > 0) {
                        groupListFragment = GroupListFragment.newInstance(fromPage, messageInfoList);
                    } else if (SwitchManager.get().isLuckyCardEnable()) {
                        groupListFragment = GroupListFragment.newInstance(fromPage,
                                content, showType, extra, gameType, gameExtra,
                                isSupportMultiple, isBackGame, mark);
                    } else {
                        groupListFragment = GroupListFragment.newInstance(fromPage,
                                content, showType, extra, gameType, gameExtra,
                                isSupportMultiple, isBackGame);
                    }

                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment
                            .this, groupListFragment);
                } else if (FriendViewHelper.isShieldFriend(item.t)) {
                    FriendShieldFragment fragment = FriendShieldFragment.newInstance();
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment
                            .this, fragment);
                } else if (FriendViewHelper.isStateFriend(item.t)) {
                    // Country row. Unlike the other channel rows, it becomes a share target only
                    // when the page was opened for a game share. Any other origin, even a
                    // non-normal one, takes the navigation branch.
                    if (FriendListViewHelper.isFromGameShare(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else {
                        // Channel-row navigation uses the channel's type name and its id from
                        // ChannelHelper, with no user name. The result is a red-package jump, a
                        // lucky-card jump, or else a tab switch on the main chat screen.
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.COUNTRY.toString(), ChannelHelper.getChannelId(ChannelType.COUNTRY), null, null);
                        } else if (SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.COUNTRY.toString(), ChannelHelper.getChannelId(ChannelType.COUNTRY), null, null, mark, gameType);
                        } else {
                            // onBackStack runs first and the main fragment is looked up
                            // afterwards. If it is absent, only the back step happens.
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.COUNTRY);
                            }
                        }
                    }

                } else if (FriendViewHelper.isClanFriend(item.t)) {
                    // Alliance row. It selects whenever the page is not the normal one, and the
                    // remaining channel rows below follow the same pattern with their own
                    // ChannelType.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.ALLIANCE.toString(), ChannelHelper.getChannelId(ChannelType.ALLIANCE), null, null);
                        } else if (SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.ALLIANCE.toString(), ChannelHelper.getChannelId(ChannelType.ALLIANCE), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.ALLIANCE);
                            }
                        }
                    }

                } else if (FriendViewHelper.isKvkFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_KVK.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK), null, null);
                        } else if (SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_KVK.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_KVK);
                            }
                        }
                    }
                } else if (FriendViewHelper.isMigrateServerFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.MigrateServer.toString(), ChannelHelper.getChannelId(ChannelType.MigrateServer), null, null);
                        } else if (SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.MigrateServer.toString(), ChannelHelper.getChannelId(ChannelType.MigrateServer), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.MigrateServer);
                            }
                        }
                    }

                } else if (FriendViewHelper.isCorpsFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_CORPS.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable() && SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_CORPS.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_CORPS);
                            }
                        }
                    }

                } else if (FriendViewHelper.isTvtFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_TVT.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable() && SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_TVT.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_TVT);
                            }
                        }
                    }

                } else if (FriendViewHelper.isDtcFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_DTC.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable() && SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_DTC.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_DTC);
                            }
                        }
                    }

                } else if (FriendViewHelper.isQwFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_QW.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_QW), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable() && SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_QW.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_QW), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_QW);
                            }
                        }
                    }
                } else if (FriendViewHelper.isTvtCrFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.TvTCreateRoom.toString(), ChannelHelper.getChannelId(ChannelType.TvTCreateRoom), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable() && SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.TvTCreateRoom.toString(), ChannelHelper.getChannelId(ChannelType.TvTCreateRoom), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.TvTCreateRoom);
                            }
                        }
                    }
                } else if (FriendViewHelper.isPlunderFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.PLUNDER_LAND.toString(), ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable() && SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.PLUNDER_LAND.toString(), ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.PLUNDER_LAND);
                            }
                        }
                    }
                } else if (FriendViewHelper.isCampFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }

                    } else {
                        if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                            FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_CAMP.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP), null, null);
                        } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable() && SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                            FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.BATTLEFIELD_CAMP.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP), null, null, mark, gameType);
                        } else {
                            onBackStack();
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                chatMainFragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_CAMP);
                            }
                        }
                    }
                } else if (item.t != null) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    return;
                                }
                            }
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else {
                        IFriend friend = item.t.getFriend();
                        if (friend != null) {
                            if (SwitchManager.get().isCanSendGiftEnable() && showType == MessageShowType.REDPACKAGE) {
                                UserInfo userInfo = UserManager.getInstance().getUser(friend.getFriendId());
                                if (userInfo != null && !FriendListViewHelper.isValidAndAddUser(userInfo.getUserId(), userInfo.getServerId(), userInfo.getKvkId())) {
                                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("canNotSentGift"));
                                    return;
                                }
                            }
                            if (SwitchManager.get().isRedPackageEnable() && showType == MessageShowType.REDPACKAGE) {
                                FriendListViewHelper.jumpSendRedPackage(ChannelType.SINGLE.toString(), friend.getFriendId(), null, friend.getName());
                            } else if (SwitchManager.get().isAndroidSelectChannelV1FixEnable() && SwitchManager.get().isLuckyCardEnable() && showType == MessageShowType.LUCKYCARD) {
                                FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.SINGLE.toString(), friend.getFriendId(), null, friend.getName(), mark, gameType);
                            } else {
                                ChatFragment fragment = ChatFragment.newInstance(friend.getFriendId(), ChannelType.SINGLE);
                                ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment
                                        .this, fragment);
                            }
                        }
                    }

                }
            }
        });

        // Choice changes in the local adapter refresh the button's send count.
        mAdapter.setOnFriendChosenListener(new FriendSectionAdapter.OnFriendChosenListener() {
            @Override
            public void OnFriendChosen(IFriendView iFriendView, boolean exist) {
                checkConfirmBtnEnable();
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Takes the row at position from whichever list is visible and asks that adapter whether its
     * friend view is chosen. A missing row is checked as null. Callers use it to let a chosen row
     * be unpicked even at the limit.
     */
    private boolean isHasChosen(int position) {
        return getChoiceAdapter().isChoice(getChoiceAdapter().getItem(position) == null ? null : getChoiceAdapter().getItem(position).t);
    }

    /**
     * The choices are held by the list on screen: the net list while it shows the server search
     * results, the local list otherwise.
     */
    private FriendSectionAdapter getChoiceAdapter() {
        // If mRecyclerViewNet is still null, as before initView, the local adapter is returned.
        return mRecyclerViewNet != null && mRecyclerViewNet.getVisibility() == View.VISIBLE ? mAdapterNet : mAdapter;
    }

    /**
     * Predicts whether the count after this toggle reaches the limit: an unchosen item adds one
     * and a chosen one removes one. With a maximum of 5 and 4 chosen, picking a new row gives 4 +
     * 1 = 5, so true; unpicking gives 4 - 1 = 3, so false. Callers invoke it before choiceItem, so
     * the count still reflects the state before the tap.
     */
    private boolean isReachMaxCount(FriendSectionItem item, int position) {
        boolean isChoice = getChoiceAdapter().isChoice(item.t);
        int count = isChoice ? -1 : 1;
        return getSelectCount() + count >= maxSelectCount;
    }

    /**
     * Multi-select flag, toggled by onShare. While false, each pick opens the send dialog at once.
     * Only the local adapter is told of changes, through setIsMultiple.
     */
    private boolean isMultiple = false;

    /**
     * Relabels the share button from isMultiple and the current count. Outside multi-select it
     * shows the "Multiple" text. Inside, it shows the send text plus the count, e.g. send(3) for
     * three picks, or the single-choose text at zero, since a tap then leaves multi-select. Hiding
     * is one-way: nothing here makes the button visible again.
     */
    private void checkConfirmBtnEnable() {
        TextView shareBtn = mActionbar.getShareBtn();
        shareBtn.setAlpha(0.88F);
        if (isMultiple) {
            int count = getSelectCount();
            if (count > 0) {
                shareBtn.setText(LanguageManager.getLangKey("send") + "(" + count + ")");
            } else {
                shareBtn.setText(LanguageManager.getLangKey("single_choose"));
            }
        } else {
            shareBtn.setText(LanguageManager.getLangKey("Multiple"));
        }
        if (!isSupportMultiple) {
            shareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each return to the foreground clears the search text without submitting it and drops the
     * search box focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    /**
     * Makes exactly one list visible: the local list when isShowLocal is true, the server list
     * otherwise. A view is only touched when its state must change. With local visible and net
     * gone, passing false hides local and shows net, while passing true changes nothing. Both
     * views are null before initView, and the call then does nothing.
     */
    private void showLocalRecyclerView(boolean isShowLocal) {
        boolean isShowLocalView = false;
        boolean isShowNetView = false;
        if (mRecyclerView != null && mRecyclerViewNet != null) {
            if (mRecyclerView.getVisibility() == View.VISIBLE) {
                isShowLocalView = true;
            }
            if (mRecyclerViewNet.getVisibility() == View.VISIBLE) {
                isShowNetView = true;
            }
            if (isShowLocalView != isShowLocal) {
                if (isShowLocal) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            }

            if (isShowNetView == isShowLocal) {
                if (isShowLocal) {
                    mRecyclerViewNet.setVisibility(View.GONE);
                } else {
                    mRecyclerViewNet.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Connects the search box to one of two modes, chosen on each event by isSearchFriendFromNet:
     * server search on submit, or live local filtering as the text changes.
     */
    private void initSearchView(View rootView) {
        mSearchView = rootView.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));

        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false leaves close handling to the widget itself.
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Server mode: an empty submit returns to the local list. Otherwise focus is
                // cleared, the server list is shown with its previous results until the reply
                // arrives, and the query is sent. Local mode returns false and leaves submit to
                // the widget, since filtering already ran on each change.
                if (isSearchFriendFromNet()) {
                    if (TextUtils.isEmpty(query)) {
                        SDKLog.d(TAG, "query is empty,ignored");
                        showLocalRecyclerView(true);
                        return true;
                    }
                    mSearchView.clearFocus();
                    showLocalRecyclerView(false);
                    fuzzyQueryUserOnNet(query);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // In server mode typing never searches; only clearing the text switches back to
                // the local list. Returning false lets the widget apply its default handling.
                if (isSearchFriendFromNet()) {
                    Log.d("SearchTest", "需要从网络获取，newText:" + newText);
                    if (TextUtils.isEmpty(newText)) {
                        showLocalRecyclerView(true);
                    }
                    return false;
                } else {
                    // Local mode filters on every change. Empty text is passed to the adapter's
                    // filter as null, not as an empty string.
                    if (mAdapter != null) {
                        Filter filter = mAdapter.getFilter();
                        if (TextUtils.isEmpty(newText)) {
                            filter.filter(null);
                        } else {
                            filter.filter(newText);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Counts the ids chosen in the visible list; a null choice list counts as zero. Choices held
     * by the hidden list are not included.
     */
    private int getSelectCount() {
        ArrayList<String> list = getChoiceAdapter().getChoiceList();
        return list != null ? list.size() : 0;
    }

    /**
     * Three-way toggle. Outside multi-select it clears both adapters' choices and enters
     * multi-select. Inside, with picks it opens the send dialog and stays; with none it leaves
     * multi-select. The label is refreshed in every case.
     */
    @Override
    protected void onShare() {
        super.onShare();
        if (isMultiple) {
            if (getSelectCount() > 0) {
                showSendShareDialog();
            } else {
                isMultiple = false;
            }
        } else {
            mAdapter.clearChoiceMapCache();
            mAdapterNet.clearChoiceMapCache();
            isMultiple = true;
        }
        mAdapter.setIsMultiple(isMultiple);

        checkConfirmBtnEnable();
    }

    /**
     * Builds the confirm dialog for the visible list's choices. Witch-card shares get a simple
     * confirm naming the first chosen friend. Other shares get a ShareDialog listing the targets
     * with an input box for extra text. Both confirm paths send and then restore the chat size
     * from mIsFullScreen when the half-screen option is on.
     */
    private void showSendShareDialog() {
        if (SwitchManager.get().isWitchCardEnable() && showType == MessageShowType.WITCHCARD) {
            mAdapter.getChoiceList();
            SimpleShareDialog dialog = new SimpleShareDialog(getActivity());
            String title = LanguageManager.getLangKey("activityWitchBrewExchangePopupTitle");
            String sure = LanguageManager.getLangKey("activityWitchBrewExchangePopupConfirm");
            String cancel = LanguageManager.getLangKey("cancel_btn_label");
            ArrayList<String> selList = getChoiceAdapter().getChoiceList();
            // Guards get(0): with no choice, the name lookup gets an empty id instead of throwing.
            String uid = selList.isEmpty() ? "" : selList.get(0);
            String content = LanguageManager.getLangKey("activityWitchBrewExchangePopupDesc", FriendViewHelper
                    .getFriendNameById(uid));
            dialog.setDialogTitle(title).setDialogContent(content).setPositive(sure).setNegative(cancel)
                    .setOnButtonClickListener(new SimpleShareDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                            // Sends with empty text. Without a forwarded list, witch-card shares
                            // skip the text message entirely (see isNeedSendTextMessage).
                            sendShareMessage("");
                            // Restore rule: a page opened in full screen goes back to true with
                            // sRadio or 1.0, depending on the switch. Otherwise
                            // switchChatSize(false, sRadio) is used in both modes.
                            if (SwitchManager.get().isHalfScreenOpEnable()) {
                                if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                                    if (mIsFullScreen) {
                                        ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
                                    } else {
                                        ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                                    }
                                } else {
                                    if (mIsFullScreen) {
                                        ChatFragmentManager.get().switchChatSize(true, 1.0);
                                    } else {
                                        ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            String title = LanguageManager.getLangKey("send_to");
            String send = LanguageManager.getLangKey("send");
            String cancel = LanguageManager.getLangKey("cancel_btn_label");
            ShareDialog dialog = new ShareDialog(getActivity());
            // Targets are the visible list's choices at the moment the dialog opens.
            dialog.setChosenFriendList(getChoiceAdapter().getChoiceList());

            // Preview text for the dialog. With the forward switch on, the helper builds it from
            // the share values or the forwarded list. Otherwise MessageExtraSpan converts content
            // with mode 2 for game shares and mode 1 for everything else.
            String messageContent = SwitchManager.get().isForwardMessageOpEnable() ?
                    FriendViewHelper.getShareOrForwardContent(content, showType, extra, gameType, gameExtra, messageInfoList) :
                    showType == MessageShowType.GAMESHARE ? MessageExtraSpan.getContentByType(content, 2) :
                            MessageExtraSpan.getContentByType(content, 1);
            dialog.setDialogTitle(title).setDialogContent(messageContent).setPositive(send).setNegative(cancel).
                    setDialogType(1).setOnButtonClickListener(new ShareDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick() {
                    String inputMessage = dialog.getInputEditText().getText().toString();
                    // Over-limit input returns early, so the dialog stays open, nothing is sent
                    // and the user can shorten the text.
                    if (ChatUIHelper.isMsgCountLimit(inputMessage)) {
                        return;
                    }

                    dialog.dismiss();
                    sendShareMessage(inputMessage);
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                            if (mIsFullScreen) {
                                ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
                            } else {
                                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                            }
                        } else {
                            if (mIsFullScreen) {
                                ChatFragmentManager.get().switchChatSize(true, 1.0);
                            } else {
                                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                            }
                        }
                    }
                }

                @Override
                public void onNegtiveClick() {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Drops the adapter's listener before teardown, so a late choice callback cannot reach
     * checkConfirmBtnEnable after this page is gone.
     */
    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.setOnFriendChosenListener(null);
        }
        super.onDestroy();
    }

    /**
     * Witch-card shares go out as the card alone. In the non-forward branch, every other type is
     * followed by a text message carrying the dialog input.
     */
    private boolean isNeedSendTextMessage() {
        return showType != MessageShowType.WITCHCARD;
    }

    /**
     * Posts to each non-empty id among the visible list's choices. An id matching a known channel
     * id is sent to that channel type with a null target; any other id is treated as a user id for
     * a single chat. With forwarded messages, each one is re-sent with its own fields and then the
     * typed text follows. Without them, content goes once with showType, extra and gameType.
     */
    private void sendShareMessage(String message) {
        String channelId = null;
        ArrayList<String> channelIdList = getChoiceAdapter().getChoiceList();
        if (channelIdList != null && channelIdList.size() > 0) {
            // Ids are compared against ChannelHelper's id for each channel type in a fixed order,
            // and the first match wins.
            for (String channel : channelIdList) {
                if (!TextUtils.isEmpty(channel)) {
                    if (messageInfoList != null && messageInfoList.size() > 0) {
                        if (channel.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_DTC.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_QW))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_QW.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.TvTCreateRoom))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.TvTCreateRoom.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.MigrateServer))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.MigrateServer.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP))) {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(), null, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        } else {
                            for (MessageInfo info : messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), channel, info.getContent(),
                                        info.getShowType(), info.getAppExtra(), info.getGameType(), info.getGameExtra());
                            }
                        }

                        // After the forwarded messages, the typed text goes to the same target,
                        // even when the input is empty.
                        if (channel.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                            ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                            ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_DTC.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_QW))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_QW.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.TvTCreateRoom))) {
                            ChatSDKManager.sendMessage(ChannelType.TvTCreateRoom.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.MigrateServer))) {
                            ChatSDKManager.sendMessage(ChannelType.MigrateServer.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND))) {
                            ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(), null, message,
                                    null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(), null, message,
                                    null);
                        } else {
                            ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), channel, message,
                                    null);
                        }

                    } else {
                        if (channel.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                            ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            // Only this branch consults isNeedSendTextMessage.
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                            ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_DTC.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_DTC.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_QW))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_QW.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_QW.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.TvTCreateRoom))) {
                            ChatSDKManager.sendMessage(ChannelType.TvTCreateRoom.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.TvTCreateRoom.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.MigrateServer))) {
                            ChatSDKManager.sendMessage(ChannelType.MigrateServer.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.MigrateServer.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND))) {
                            ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(), null, message,
                                        null);
                        } else if (channel.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(), null, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(), null, message,
                                        null);
                        } else {
                            ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), channel, content,
                                    showType, extra, gameType, gameExtra);
                            if (isNeedSendTextMessage())
                                ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), channel, message,
                                        null);
                        }
                    }
                    // Overwritten on each pass, so only the last non-empty id survives for the
                    // reopen step below. If there were no ids, it stays null.
                    channelId = channel;
                }
            }
        }

        // After sending, a game-share origin closes the UI, and unless isBackGame is set it
        // reopens the chat activity on the last target. Only the country and alliance ids map to
        // their channel types; any other id opens as a single chat with that id. An app-forward
        // origin goes back; other origins stay on this page.
        if (FriendListViewHelper.isFromGameShare(fromPage)) {
            onClose();
            if (!isBackGame && !TextUtils.isEmpty(channelId)) {
                int type;
                String channel = null;
                if (channelId.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                    type = ChannelType.COUNTRY.value();
                } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                    type = ChannelType.ALLIANCE.value();
                } else {
                    type = ChannelType.SINGLE.value();
                    channel = channelId;
                }
                // Uses the activity held by ChatCommonManager. channel stays null for the country
                // and alliance types.
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), type, channel, true, 1.f);
            }
        } else if (FriendListViewHelper.isFromAppForward(fromPage)) {
            onBack();
        }
    }

    /**
     * Loads alliance members and recent contacts on an io thread and delivers the pair on the main
     * thread, where updateRecyclerView rebuilds the local list. The subscription is added to the
     * base class's mDisposable, which owns its lifetime.
     */
    @Override
    protected void onQueryData() {
        ChatApiManager.getInstance()
                .getFriendManager()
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

    /**
     * Fills the server list from a search reply. It hides the loading overlay, and clears the list
     * for a null or empty reply. Otherwise it keeps the users accepted by isValidUser, sorts them
     * and wraps each as a plain section item, with no grouping or channel rows.
     */
    private void updateRecyclerViewNet(IFriendList friendList) {
        if (progressLv != null) {
            progressLv.setVisibility(View.GONE);
        }

        if (friendList == null || friendList.getFriendList() == null || friendList.getFriendList().isEmpty()) {
            mAdapterNet.setNewData(null);
            return;
        }

        List<FriendListViewHelper.Entry> entryList = new ArrayList<>();

        // Uses mHelperNet, so the local helper's list is never replaced by a search.
        mHelperNet.setFriendList(friendList);
        final List<IFriendView> groupFriendList = mHelperNet.getFriendList();
        if (groupFriendList != null) {
            for (IFriendView iFriendView : groupFriendList) {
                if (mHelperNet.isValidUser(iFriendView)) {
                    FriendListViewHelper.Entry entry = new FriendListViewHelper.Entry(iFriendView);
                    entryList.add(entry);
                }
            }
        }

        // Sorted with the same helper order that innerFriendListPair applies to the local list.
        FriendListViewHelper.sortFriendList(entryList);

        List<FriendSectionItem> result = new ArrayList<>();

        for (FriendListViewHelper.Entry entry : entryList) {
            FriendSectionItem item = new FriendSectionItem(entry.friendView);
            result.add(item);
        }

        mAdapterNet.setNewData(result);
    }

    /**
     * Rebuilds the local list from the query pair; a null pair is ignored. With the image-forward
     * switch on, contacts are collected only when the forward has no image or single chats may
     * send images. Otherwise subGroupFriendList receives an empty entry list.
     */
    private void updateRecyclerView(Pair<IFriendList, IFriendList> friendListPair) {
        if (friendListPair == null) {
            return;
        }

        List<FriendListViewHelper.Entry> entryList = new ArrayList<>();
        if (SwitchManager.get().isAndroidImgForwardOptEnable()) {
            if (!isImgForward || CapabilityHelper.isSendImageEnable(ChannelType.SINGLE.toString())) {
                innerFriendListPair(friendListPair, entryList);
            }
        } else {
            innerFriendListPair(friendListPair, entryList);
        }

        ArrayList<FriendSectionItem> result = new ArrayList<>();
        // The count of contacts that passed isValidUser; e.g. 12 of 15 passing gives 12.
        int validPlayerSize = entryList.size();
        // The longer overload also gets showType, gameType and isImgForward, used when either
        // special-channel switch is on.
        if (SwitchManager.get().isContactsSpecialChannelOptOptEnable()
                || SwitchManager.get().isAndroidForwardSpecialChannelOptEnable()) {
            mHelper.subGroupFriendList(validPlayerSize, entryList, result, TAG, fromPage, showType, gameType, isImgForward);
        } else {
            mHelper.subGroupFriendList(validPlayerSize, entryList, result, TAG, fromPage);
        }
        mAdapter.setNewData(result);
    }

    /**
     * Merges both lists into entryList: the first uses the one-argument Entry, the second
     * Entry(view, 0). setFriendList is called for each list in turn, so getFriendList and
     * isValidUser read the list just set. One sort at the end sets the final order, regardless of
     * source order.
     */
    private void innerFriendListPair(Pair<IFriendList, IFriendList> friendListPair, List<FriendListViewHelper.Entry> entryList) {
        if (null != friendListPair.first) {
            mHelper.setFriendList(friendListPair.first);
            final List<IFriendView> friendList = mHelper.getFriendList();
            if (null != friendList) {
                for (IFriendView iFriendView : friendList) {
                    if (mHelper.isValidUser(iFriendView)) {
                        FriendListViewHelper.Entry entry = new FriendListViewHelper.Entry(iFriendView);
                        entryList.add(entry);
                    }
                }
            }
        }
        if (null != friendListPair.second) {
            mHelper.setFriendList(friendListPair.second);
            final List<IFriendView> groupFriendList = mHelper.getFriendList();

            if (null != groupFriendList) {
                for (IFriendView iFriendView : groupFriendList) {
                    if (mHelper.isValidUser(iFriendView)) {
                        FriendListViewHelper.Entry entry = new FriendListViewHelper.Entry(iFriendView, 0);
                        entryList.add(entry);
                    }
                }
            }
        }
        FriendListViewHelper.sortFriendList(entryList);
    }

    private List<IFriendView> wrap(List<IFriendView> list) {
        int size = list == null ? 0 : list.size();
        List<IFriendView> result = new ArrayList<>(size + 3);
        IFriendView item = new BaseFriendItem.GroupSpecialItem();
        result.add(item);
        item = new BaseFriendItem.ShieldFriendSpecialItem();
        result.add(item);
        for (int i = 0; i < size; i++) {
            item = list.get(i);
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    //进行网络搜索
    private void fuzzyQueryUserOnNet(final String param) {
        // Shows the loading overlay, queries users matching param on an io thread and handles the
        // reply on the main thread. On success the server list is shown and filled. On failure the
        // overlay is hidden and a toast shown, and whichever list is visible stays. progressLv
        // must already be set by initView.
        progressLv.setVisibility(View.VISIBLE);
        ChatApiManager
                .getInstance().getChatOp()
                .fuzzyQueryUsers(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IFriendList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendList friendList) {
                        showLocalRecyclerView(false);
                        updateRecyclerViewNet(friendList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable())
                            SDKLog.d(TAG, e.getMessage());
                        if (progressLv != null) {
                            progressLv.setVisibility(View.GONE);
                        }
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("560001")
                        );
                    }
                });
    }

    /**
     * Needs both a searchMode of 1 from the arguments and the server-search switch. It is
     * rechecked on each text event, so a switch change applies at once.
     */
    private boolean isSearchFriendFromNet() {
        return searchMode == 1 && SwitchManager.get().isSearchUserFromServerEnable();
    }

    /**
     * Share launch with search mode 0 and an empty mark; the chain ends in the full factory below.
     */
    public static FriendFragment newInstance(int fromPage, String content,
                                             int showType,
                                             String extra,
                                             int gameType,
                                             String gameExtra,
                                             boolean isSupportMultiple,
                                             boolean isBackGame) {
        return newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, 0);
    }

    /**
     * Share launch with a mark; the search mode stays 0.
     */
    public static FriendFragment newInstance(int fromPage, String content,
                                             int showType,
                                             String extra,
                                             int gameType,
                                             String gameExtra,
                                             boolean isSupportMultiple,
                                             boolean isBackGame,
                                             String mark) {
        return newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, 0, mark);
    }


    /**
     * Share launch with a search mode and an empty mark.
     */
    public static FriendFragment newInstance(int fromPage, String content,
                                             int showType,
                                             String extra,
                                             int gameType,
                                             String gameExtra,
                                             boolean isSupportMultiple,
                                             boolean isBackGame,
                                             int searchMode) {
        return newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, searchMode, "");
    }

    /**
     * Each parameter-based factory ends here. All values go into the arguments bundle, which the
     * system keeps when it recreates the fragment, so onFragmentCreate can always read them.
     */
    public static FriendFragment newInstance(int fromPage, String content,
                                             int showType,
                                             String extra,
                                             int gameType,
                                             String gameExtra,
                                             boolean isSupportMultiple,
                                             boolean isBackGame,
                                             int searchMode,
                                             String mark) {
        FriendFragment fragment = new FriendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_PAGE, fromPage);
        bundle.putString(CONTENT, content);
        bundle.putInt(SHOW_TYPE, showType);
        bundle.putString(EXTRA, extra);
        bundle.putInt(GAME_TYPE, gameType);
        bundle.putString(GAME_EXTRA, gameExtra);
        bundle.putBoolean(IS_SUPPORT_MULTIPLE, isSupportMultiple);
        bundle.putBoolean(IS_BACK_GAME, isBackGame);
        bundle.putInt(SEARCH_MODE, searchMode);
        bundle.putString(MARK, mark);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Plain contact list: fromPage 0, no content or extras, multiple selection allowed, isBackGame
     * false and search mode 0.
     */
    public static FriendFragment newInstance() {
        return newInstance(0, null, 0, null, 0, null, true, false);
    }

    /**
     * Same plain list with the given search mode; 1 allows server search when the switch is on.
     */
    public static FriendFragment newInstance(int searchMode) {
        return newInstance(0, null, 0, null, 0, null, true, false, searchMode);
    }

    /**
     * Forwarding launch. It returns null for a null or empty list, so callers must check the
     * result. Only the list, fromPage and search mode 0 are stored. Missing keys read back as
     * false, 0 or null, so isSupportMultiple is false and the share button is hidden. The list
     * object must implement Serializable or the cast throws ClassCastException.
     */
    public static FriendFragment newInstance(final int fromPage, List<MessageInfo> messageInfoList) {
        if (messageInfoList != null && messageInfoList.size() > 0) {
            FriendFragment fragment = new FriendFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(SHARE_MESSAGE_LIST, (Serializable) messageInfoList);
            bundle.putInt(FROM_PAGE, fromPage);
            bundle.putInt(SEARCH_MODE, 0);
            fragment.setArguments(bundle);
            return fragment;
        }

        return null;
    }
}
