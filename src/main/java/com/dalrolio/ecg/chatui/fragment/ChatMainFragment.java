package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.RedPackageDispatcherManager;
import com.dalrolio.ecg.chat.core.listener.ReceiveRedPackageListener;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.UserConfigurationParams;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.metrics.DynamicResourceMetrics;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.RedPackageView;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;
import com.dalrolio.ecg.chatui.widget.FriendView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

/**
 * The main chat screen: the tab strip from ChatTabManager over one child page per tab (channel
 * chats, the alliance container, the conversation list), the action bar, and in half screen the
 * friend list. The pages are child fragments, shown one at a time.
 */
@Skinable
public class ChatMainFragment extends BaseFragment implements ReceiveRedPackageListener {
    private static final String TAG = "ChatMainFragment";

    /**
     * The user's "refuse group invites" setting, read and toggled by MenuPopWindow.
     */
    public static boolean refuseInviteGroup = false;

    private ChatTabLayout mTabLayout;
    private LinearLayout mLlFriendView;
    private FriendView mFriendView;
    private FrameLayout mFlFriendView;
    private TextView mHalfScreenTitle;
    private RedPackageView mRedPackageView;

    private final List<ChatTab> mTabs = new ArrayList<>();
    private final Map<ChatTab, BaseFragment> mPages = new HashMap<>();
    private int mCurrentTabIndex = 0;
    private ChannelType mStartChannelType;
    private boolean hasInitView = false;
    private boolean isShowFriendView = false;

    public static ChatMainFragment newInstance(ChannelType channelType, String channelId) {
        ChatMainFragment fragment = new ChatMainFragment();
        Bundle arg = new Bundle();
        arg.putInt(TYPE, channelType == null ? 0 : channelType.value());
        arg.putString(ID, channelId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_chat_main, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // The chat opens: the first-ready time of the dynamic resources is counted from here.
        DynamicResourceMetrics.markChatSessionOpen();
        if (getArguments() != null) {
            mStartChannelType = ChannelType.fromInt(getArguments().getInt(TYPE, 0));
        }
    }

    @Override
    protected void initView(View view) {
        mTabLayout = view.findViewById(R.id.ecg_chatui_main_tab_layout);
        mHalfScreenTitle = view.findViewById(R.id.ecg_chatui_actionbar_half_screen_title);
        mRedPackageView = view.findViewById(R.id.ecg_chatui_main_red_package_view);
        // The "+" menu: the user list, a new chat, auto-translate and the invitation setting.
        mActionbar.setAddMenuListEnable(true);
        // Red envelopes that arrive while the chat is open run, one at a time, over the tabs.
        if (SwitchManager.get().isRedPackageMarqueesEnable()) {
            RedPackageDispatcherManager.getInstance().addListener(this);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The friend list exists only with half screen on, as in BaseChatFragment.
        if (SwitchManager.get().isHalfScreenEnable()) {
            mLlFriendView = view.findViewById(R.id.ll_friendView);
            mFriendView = view.findViewById(R.id.friendView);
            mFriendView.setFrom(1);
            mFlFriendView = view.findViewById(R.id.fl_friendView);
            mFlFriendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFriendView(false);
                }
            });
            if (mActionbar != null && SwitchManager.get().isHalfScreenOpEnable()) {
                mActionbar.switchActionbar(ChatFragmentManager.get().isFullScreen());
            }
        }
        hasInitView = true;
    }

    @Override
    protected void initData() {
        // With true the manager hands the new list to this fragment at once.
        ChatTabManager.get().updateTabList(true);
        // The user's refuse-invite setting, as MenuPopWindow last sent it to the server.
        if (SwitchManager.get().isBeInvitedEnable()) {
            mDisposable.add(ChatApiManager.getInstance().getChatOp()
                    .userConfigurationGet(new UserConfigurationParams(ChatCommonManager.getInstance().getAppId(),
                            UserManager.getInstance().getCurrentUserId(), null))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(configurations -> refuseInviteGroup = "true".equals(configurations.refuseInviteGroup),
                            throwable -> SDKLog.e(TAG, "userConfigurationGet err:", throwable)));
        }
    }

    /**
     * Shown again: the current page is shown too, so it becomes the current fragment and queries.
     */
    @Override
    protected void onQueryData() {
        BaseFragment current = getCurrentFragment();
        if (current != null && current.getView() != null && !current.isHidden()) {
            current.onFragmentShow();
        }
    }

    /**
     * A red envelope arrived (on the socket's thread): the marquee queues it on the main thread.
     */
    @Override
    public void receiveRedPackageMessage(final MessageInfo messageInfo) {
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mRedPackageView.show(mTabLayout, messageInfo);
            }
        });
    }

    @Override
    public void onDestroyView() {
        RedPackageDispatcherManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    public boolean isHasInitView() {
        return hasInitView;
    }

    public ChatTabLayout getTabLayout() {
        return mTabLayout;
    }

    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    private String tabTag(ChatTab tab) {
        return TAG + tab.name();
    }

    /**
     * The page of a tab: the one made here, or one the fragment manager restored.
     */
    private BaseFragment findTabFragment(ChatTab tab) {
        BaseFragment fragment = mPages.get(tab);
        return fragment != null ? fragment : (BaseFragment) getChildFragmentManager().findFragmentByTag(tabTag(tab));
    }

    private BaseFragment getCurrentFragment() {
        if (mCurrentTabIndex < 0 || mCurrentTabIndex >= mTabs.size()) {
            return null;
        }
        return findTabFragment(mTabs.get(mCurrentTabIndex));
    }

    /**
     * Takes the tab list of ChatTabManager: pages of tabs that are gone are removed, new tabs get
     * a page, and the tab shown before (or the one the screen was opened for) stays selected.
     */
    public void updateAndShowFragmentNew() {
        if (!hasInitView || !isAdded()) {
            return;
        }
        ChatTab selected = mCurrentTabIndex < mTabs.size() ? mTabs.get(mCurrentTabIndex) : null;
        if (mStartChannelType != null) {
            selected = getChatTab(mStartChannelType);
            mStartChannelType = null;
        }
        List<ChatTab> tabs = new ArrayList<>(ChatTabManager.get().getChatTabList());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (ChatTab old : mTabs) {
            Fragment fragment = findTabFragment(old);
            if (!tabs.contains(old) && fragment != null) {
                transaction.remove(fragment);
                mPages.remove(old);
            }
        }
        for (ChatTab tab : tabs) {
            if (findTabFragment(tab) == null) {
                BaseFragment fragment = ChatTabManager.get().createFragmentByTab(tab);
                transaction.add(R.id.ecg_chatui_main_fragment_container, fragment, tabTag(tab));
                transaction.hide(fragment);
                mPages.put(tab, fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        mTabs.clear();
        mTabs.addAll(tabs);
        mTabLayout.setTitle(ChatTabManager.get().getTabTitles());
        int index = selected == null ? -1 : mTabs.indexOf(selected);
        mCurrentTabIndex = -1;
        showTab(index < 0 ? 0 : index);
    }

    /**
     * Shows the page of the tab at index and hides the others.
     */
    private void showTab(int index) {
        if (index < 0 || index >= mTabs.size() || index == mCurrentTabIndex) {
            return;
        }
        mCurrentTabIndex = index;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        BaseFragment target = null;
        for (int i = 0; i < mTabs.size(); i++) {
            BaseFragment fragment = findTabFragment(mTabs.get(i));
            if (fragment == null) {
                continue;
            }
            if (i == index) {
                target = fragment;
                transaction.show(fragment);
            } else if (!fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        mTabLayout.setTabSelectPosition(index);
        String title = ChatTabManager.get().getTitle(index);
        setActionbar(title);
        setHalfScreenTitle(title);
        // After the transaction has run, a page that already has its view is told it shows;
        // a new page tells itself when its view is attached.
        final BaseFragment shown = target;
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (shown != null && shown.getView() != null && !shown.isHidden() && isFragmentShow()) {
                    shown.onFragmentShow();
                }
            }
        });
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showTab " + index + " " + mTabs.get(index));
        }
    }

    /**
     * The tab of a channel type; private chats and groups belong to the CUSTOM tab.
     */
    private static ChatTab getChatTab(ChannelType channelType) {
        if (channelType == null) {
            return null;
        }
        if (channelType == ChannelType.SINGLE || channelType == ChannelType.GROUP
                || channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
            return ChatTab.CUSTOM;
        }
        return ChatTab.getChatTabByValue(channelType.value());
    }

    public void setCurrentTabIndex(ChannelType channelType) {
        ChatTab tab = getChatTab(channelType);
        if (!hasInitView) {
            mStartChannelType = channelType;
            return;
        }
        int index = mTabs.indexOf(tab);
        if (index >= 0) {
            showTab(index);
        }
    }

    public void switchCustom() {
        int index = mTabs.indexOf(ChatTab.CUSTOM);
        if (index >= 0) {
            showTab(index);
        }
    }

    /**
     * The unread badge of a tab, on the tab strip and in the half-screen friend list.
     */
    public void setTabTip(ChatTab tab, int count) {
        int index = mTabs.indexOf(tab);
        if (mTabLayout != null && index >= 0) {
            mTabLayout.setIndicate(index, count > 99 ? "99+" : String.valueOf(count), count > 0);
        }
        if (mFriendView != null) {
            mFriendView.setIndicate(tab, "" + count, count > 0);
        }
    }

    public void setHalfScreenTitle(String title) {
        if (mHalfScreenTitle != null) {
            mHalfScreenTitle.setText(title);
        }
    }

    /**
     * The tab strip shows in full screen and in the left/right split; the top/bottom half screen
     * has none.
     */
    public void applyHorizontalTab() {
        if (mTabLayout == null) {
            return;
        }
        boolean show = ChatFragmentManager.get().isFullScreen() || ChatFragmentManager.isLeftRightSplit();
        mTabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the half-screen friend list. Each time it opens, it reloads.
     */
    public void showFriendView() {
        showFriendView(!isShowFriendView);
    }

    public void showFriendView(boolean isShow) {
        isShowFriendView = isShow;
        if (mActionbar != null) {
            mActionbar.refreshHalfScreenBackImageView(isShowFriendView);
        }
        if (mLlFriendView != null) {
            mLlFriendView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (mHalfScreenTitle != null) {
            mHalfScreenTitle.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (isShow && mFriendView != null) {
            mFriendView.initData();
        }
    }

    /**
     * The chat frame is shown again: a tab list that changed meanwhile is applied, and the
     * current page is shown.
     */
    public void onChatUiBecameVisible() {
        if (!hasInitView) {
            return;
        }
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList(true);
        }
        onQueryData();
    }

    /**
     * The special channels (battlefields, rooms) got new ids: their pages are made again, so they
     * load the new channels.
     */
    public void reloadSpecialChannelsAfterChannelIdChanged() {
        if (!hasInitView || !isAdded()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (ChatTab tab : mTabs) {
            if (tab == ChatTab.COUNTRY || tab == ChatTab.ALLIANCE || tab == ChatTab.CUSTOM) {
                continue;
            }
            Fragment fragment = findTabFragment(tab);
            if (fragment != null) {
                transaction.remove(fragment);
                mPages.remove(tab);
            }
        }
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        updateAndShowFragmentNew();
    }

    /**
     * Every channel page reloads its messages.
     */
    public void refreshAllChatChannel() {
        for (ChatTab tab : mTabs) {
            BaseFragment fragment = findTabFragment(tab);
            if (fragment instanceof BaseChatFragment && fragment.getView() != null) {
                ((BaseChatFragment) fragment).queryData(false);
            }
        }
    }

    /**
     * The alliance changed: the alliance page, or the alliance chat inside its container,
     * refreshes.
     */
    public void refreshAllianceAfterChanged() {
        BaseFragment fragment = findTabFragment(ChatTab.ALLIANCE);
        if (fragment instanceof AllianceContainerFragment) {
            fragment = ((AllianceContainerFragment) fragment).getAllianceChatFragment();
        }
        if (fragment instanceof BaseChatFragment && fragment.getView() != null) {
            ((BaseChatFragment) fragment).refreshAlliance();
        }
    }

    @Override
    public void hideExpandView() {
        BaseFragment current = getCurrentFragment();
        if (current != null) {
            current.hideExpandView();
        }
    }
}
