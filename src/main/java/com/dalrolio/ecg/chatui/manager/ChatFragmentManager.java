/*
 * Manages the chat overlay inside the current activity. A singleton holds the BaseChatFrameLayout
 * added to the activity's content view, the fragment shown last and the tabbed ChatMainFragment.
 * The static entry points update shared layout fields, build or reuse the frame through
 * initChatContentView, and then push a fragment through switchFragment, which hides the previous
 * fragment and records a back-stack entry on the main thread. The static fields sIsFullScreen,
 * sRadio, sOrientation and sZoomFullScreen describe full, partial or left-right split layout;
 * switchChatSize, updateChatOrientation and isLeftRightSplit read and write them. Back and close
 * paths pop the back stack and drop the held fragments, and a full-size overlay view can close the
 * chat on a tap outside the frame.
 */
package com.dalrolio.ecg.chatui.manager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.NewFriendChoiceFragment;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.utils.ChatEdgeToEdge;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.BaseChatFrameLayout;

import java.util.Map;

import org.json.JSONObject;

public class ChatFragmentManager {

    private static final String TAG = "ChatFragmentManager";
    /**
     * Full-screen versus partial layout. The share and gift paths and the four-argument
     * addChatView force it to true; the six-argument addChatView and updateChatOrientation also
     * write it. While true, isLeftRightSplit returns false whatever the orientation is.
     */
    public static boolean sIsFullScreen = true;
    // 1 = left-right split orientation, 0 = default
    public static int sOrientation;
    /**
     * Fraction handed to the frame for partial layout. updateChatOrientation ignores values of
     * zero or less and caps larger ones at 1. Split layout uses it only when it lies strictly
     * between 0 and 1 and falls back to 0.5 otherwise, so a stored 1.0 becomes 0.5 in split.
     */
    public static float sRadio = 0.5f;
    /**
     * While true, applyOutsideDismiss keeps the outside-tap overlay hidden. No code in this class
     * assigns it.
     */
    public static boolean sChatLocked = true;
    /**
     * Cleared by updateChatOrientation when the fold split switch is off. This class does not read
     * it.
     */
    public static boolean sPresentLeftRight = false;
    /**
     * Set to true when updateChatOrientation leaves split layout. It is reset after the refresh
     * posted to the frame has run, or at once when no frame exists.
     */
    public static boolean sRestoreVerticalChrome = false;

    /**
     * The last fragment given to switchFragment, used to skip a switch to the fragment already
     * shown. onCloseStack clears it, and so does onBackStack when it pops the main fragment or the
     * only entry.
     */
    private Fragment nowFragment;
    /**
     * Container whose id is chat_framelayout, into which every fragment is added.
     * initChatContentView creates it. While it is null, switchFragment drops every request and the
     * outside-tap overlay stays off.
     */
    private BaseChatFrameLayout chatFrameLayout;
    /**
     * The tabbed main fragment. gotoChat hides it beneath a chat it opens, and the reuse paths of
     * addChatView select its tab. It is cleared when the stack is closed.
     */
    private ChatMainFragment chatMainFragment;
    /**
     * Remembered full-screen choice used when leaving split layout. Null means nothing is recorded
     * yet. On leaving split, the chat maximizes unless this holds false.
     */
    private static Boolean sZoomFullScreen = null;


    /**
     * Holder idiom: the JVM initializes this class on the first call to get(), so the single
     * instance is created lazily and exactly once without locking.
     */
    private static class InstanceHolder {
        private static final ChatFragmentManager instance = new ChatFragmentManager();
    }


    public static ChatFragmentManager get() {
        return InstanceHolder.instance;
    }

    private ChatFragmentManager() {
    }


    public Fragment getNowFragment() {
        return nowFragment;
    }

    public void setNowFragment(Fragment nowFragment) {
        this.nowFragment = nowFragment;
    }

    public BaseChatFrameLayout getChatFrameLayout() {
        return chatFrameLayout;
    }

    /**
     * Only stores the reference. Attaching the view to the activity's content view is done by
     * initChatContentView.
     */
    public void setChatFrameLayout(BaseChatFrameLayout chatFrameLayout) {
        this.chatFrameLayout = chatFrameLayout;
    }

    public ChatMainFragment getChatMainFragment() {
        return chatMainFragment;
    }

    public void setChatMainFragment(ChatMainFragment chatMainFragment) {
        this.chatMainFragment = chatMainFragment;
    }



    /**
     * Convenience form that always records a back-stack entry for the new fragment.
     */
    public void switchFragment(FragmentManager fm, Fragment fromFragment, Fragment toFragment) {
        switchFragment(fm, fromFragment, toFragment, true);
    }


    /**
     * Static, and replaced on each call to the six-argument addChatView from LocalConfig for the
     * current user id. The instance getter below returns this same shared map.
     */
    public static Map<String, String> currentFragmentGameTypeConfig;

    public Map<String, String> getCurrentPageGameTypeConfig() {
        return currentFragmentGameTypeConfig;
    }

    public String targetMsgUuid = "";

    /**
     * The work is posted to the main thread, so the switch may not have happened when this method
     * returns. A null target or the fragment already current is ignored. Any exception inside the
     * transaction is caught and logged, so a failed switch leaves no error for the caller.
     */
    public void switchFragment(FragmentManager fm, Fragment fromFragment, Fragment toFragment, boolean isAddToBackStack) {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Comparing against nowFragment stops a second transaction for the fragment
                    // that was just requested, even before the earlier commit has run.
                    if (toFragment == null || toFragment == nowFragment) {
                        return;
                    }
                    // The soft keyboard is dismissed against the frame before anything changes, so
                    // input from the outgoing page does not stay open.
                    if (chatFrameLayout != null) {
                        KeyboardHelper.hideKeyboard(ChatCommonManager.getInstance().getActivity(), chatFrameLayout);
                    }

                    // Without the frame there is no chat_framelayout container to add into. The
                    // request is dropped with a warning, and nowFragment keeps its old value.
                    if (null == chatFrameLayout) {
                        SDKLog.w(TAG, "switchFragment: chatFrameLayout is null, cannot add fragment");
                        return;
                    }
                    FragmentTransaction transaction = fm.beginTransaction();
                    if (fromFragment != null) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("FragmentUtil", "switchFragment,fromFragment.toString():" + fromFragment.toString());
                        }
                        // The outgoing fragment is hidden, not removed, so it keeps its view and
                        // state. Popping this back-stack entry reverses the transaction and shows
                        // it again.
                        transaction.hide(fromFragment);
                    }

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d("FragmentUtil", "switchFragment,toFragment.toString():" + toFragment.toString());
                    }
                    // nowFragment is updated before the commit, and the commit itself runs
                    // asynchronously.
                    nowFragment = toFragment;
                    // A fragment already attached is only shown again, because adding an attached
                    // fragment a second time makes the framework throw.
                    if (toFragment.isAdded()) {
                        transaction.show(toFragment);
                    } else {
                        // With the switch on, the fragment is added under a tag made from its hash
                        // code, for example "12345". If a fragment with that tag is already
                        // registered, nothing is added, and the transaction only hides the source
                        // and records the entry.
                        if (SwitchManager.get().isFragmentAlreadyAddedBugfixEnable()) {
                            if (fm.findFragmentByTag("" + toFragment.hashCode()) == null) {
                                transaction.add(R.id.chat_framelayout, toFragment, "" + toFragment.hashCode());
                            }
                        } else {
                            transaction.add(R.id.chat_framelayout, toFragment);
                        }
                    }

                    // Each entry is named with the full class name of the fragment. clearTop and
                    // isInStack compare those names with a class name to find a page in the stack.
                    if (isAddToBackStack) {
                        transaction.addToBackStack(toFragment.getClass().getName());
                    }
                    // commitAllowingStateLoss lets the switch run after the activity has saved its
                    // state without throwing; the change may then be lost if the activity is
                    // recreated.
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    SDKLog.e(TAG, "switchFragment", e);
                }
            }
        });
    }


    /**
     * Hides the frame by default.
     */
    public void hideChatFrameLayout() {
        hideChatFrameLayout(true);
    }

    /**
     * Both branches run on the main thread. Showing also restores the edge-to-edge state and tells
     * the main fragment it is visible again. Hiding also closes the keyboard.
     */
    public void hideChatFrameLayout(boolean isHidden) {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (chatFrameLayout != null) {
                    if (isHidden) {
                        chatFrameLayout.setVisibility(View.GONE);
                        KeyboardHelper.hideKeyboard(ChatCommonManager.getInstance().getActivity(), chatFrameLayout);
                        ChatEdgeToEdge.onChatHidden(ChatCommonManager.getInstance().getActivity());
                    } else {
                        chatFrameLayout.setVisibility(View.VISIBLE);
                        ChatEdgeToEdge.onChatShown(ChatCommonManager.getInstance().getActivity());
                        notifyChatUiBecameVisible();
                    }
                    // Runs after the visibility change because applyOutsideDismiss reads
                    // isChatFrameVisible to decide whether the overlay is needed.
                    updateOutsideDismiss();
                }
            }
        });

    }

    /**
     * Returns false while no frame has been created.
     */
    public boolean isChatFrameVisible() {
        return chatFrameLayout != null && chatFrameLayout.getVisibility() == View.VISIBLE;
    }

    private void notifyChatUiBecameVisible() {
        ChatMainFragment fragment = getChatMainFragment();
        if (fragment != null) {
            fragment.onChatUiBecameVisible();
        }
    }

    /**
     * Reads the fragment manager straight from the current activity, so a current activity must
     * exist when this is called.
     */
    public FragmentManager getActivityFragmentManager() {
        return ChatCommonManager.getInstance().getActivity().getFragmentManager();
    }


    /**
     * Pops one entry on the main thread. The game is told the chat closed when the stack ends up
     * empty, and the held fragments are dropped when the main fragment or the only entry is
     * popped.
     */
    public void onBackStack(final Fragment fragment) {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm = getActivityFragmentManager();

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onBackStack fragment: " + fragment + ", getBackStackEntryCount: " + fm.getBackStackEntryCount() + ", parent:" + fragment.getParentFragment());
                    }
                    // The count is taken before the pop, so a count of 1 means the pop emptied the
                    // stack. Example: 1 entry, the pop leaves 0, status 0 is sent and both
                    // references are cleared.
                    int backStackCount = fm == null ? 0 : fm.getBackStackEntryCount();
                    // A failed pop is only reported, when the error channel is on. The method then
                    // goes on with the status check and the reference cleanup.
                    if (backStackCount > 0 && !fm.popBackStackImmediate()) {
                        if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                            ChatApiManager.getInstance().getDot().dotError(TAG, "onBackStack popBackStackImmediate failed! ");
                        }
                    }
                    // The status is read again after the pop; 0 with size 0.0 is sent only when no
                    // entry remains.
                    if (SwitchManager.get().isNotifyGameChatUIStatus() && fm.getBackStackEntryCount() == 0) {
                        UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0.0f);
                    }
                    // Dropping these references lets a later switchFragment accept a fresh main
                    // fragment instead of treating it as current.
                    if (fragment instanceof ChatMainFragment || backStackCount == 1) {
                        nowFragment = null;
                        chatMainFragment = null;
                    }
                } catch (Exception e) {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "onBackStack err: ", e);
                    }
                }
            }
        });
    }

    /**
     * Pops every entry one by one on the main thread, then forgets both fragments. The frame
     * itself is left visible; dismissChatFromOutside pairs this with hideChatFrameLayout.
     */
    public void onCloseStack() {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm = getActivityFragmentManager();
                    int backStackCount = fm.getBackStackEntryCount();
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onCloseStack getBackStackEntryCount: " + backStackCount);
                    }
                    // The count is read once, so exactly that many pops are tried. Example: 3
                    // entries give three pops, and a failed pop is reported without stopping the
                    // loop.
                    for (int i = 0; i < backStackCount; i++) {
                        if (!fm.popBackStackImmediate()) {
                            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                                ChatApiManager.getInstance().getDot().dotError(TAG, "onCloseStack popBackStackImmediate " + i + "failed! ");
                            }
                        }
                    }
                    nowFragment = null;
                    chatMainFragment = null;
                } catch (Exception e) {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "onCloseStack err: ", e);
                    }
                }
            }
        });
    }

    /**
     * Does nothing until a frame exists. It shows and focuses the frame, and it moves the
     * red-package entry only when both red-package switches are on. It then checks the connection
     * and sends the older boolean UI status.
     */
    public static void switchRedPackagePosition(boolean isInMorePanel) {
        if (ChatFragmentManager.get().getChatFrameLayout() != null) {
            ChatFragmentManager.get().getChatFrameLayout().setVisibility(View.VISIBLE);
            ChatFragmentManager.get().getChatFrameLayout().requestFocus();
            if (SwitchManager.get().isRedPackageEnable() && SwitchManager.get().isSwitchRedPackagePosition()) {
                ChatCommonManager.getInstance().getConfigManager().restoreIsInMorePanel(isInMorePanel);
                RedPackageManager.getInstance().switchRedPackagePosition(isInMorePanel);
            }
            ChatCommonManager.getInstance().getTransport().checkConnectStatus();
            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatus(true);
            }
        }
    }

    /**
     * Keeps the current sOrientation, so a split layout chosen earlier survives a plain reopen.
     */
    public static void addChatView(final Activity activity, ChannelType channelType, String channelId, boolean isFullScreen, float radio) {
        addChatView(activity, channelType, channelId, isFullScreen, radio, sOrientation);
    }

    /**
     * Order of steps: refresh the tab flags, load the game-type config, settle the layout fields,
     * turn auto-translate off, notify the game, then either build the frame and push the first
     * page or reuse the open chat.
     */
    public static void addChatView(final Activity activity, final ChannelType channelType, final String channelId, boolean isFullScreen, float radio, int orientation) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView chatFrameLayout：" + ChatFragmentManager.get().getChatFrameLayout() + ", \nnowFragment：" + ChatFragmentManager.get().getNowFragment() + ", \ngetBackStackEntryCount：" + activity.getFragmentManager().getBackStackEntryCount());
        }

        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getExtra() != null) {
            // Each tab flag is true when the matching chat id is non-empty. The last five also
            // need their feature switch on; the first four do not.
            ChatTabManager.get().initTab(
                    !TextUtils.isEmpty(currentUser.getExtra().getSeasonChatId()),
                    !TextUtils.isEmpty(UserManager.getInstance().getCorpsChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getTvtChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getCampChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getPlunderLandChatId(currentUser)) && SwitchManager.get().isPlunderLandEnable(),
                    !TextUtils.isEmpty(UserManager.getInstance().getTvtCreateRoomChatId(currentUser)) && SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable(),
                    !TextUtils.isEmpty(UserManager.getInstance().getMigrateServerRoomChatId(currentUser)) && SwitchManager.get().isTwdMigrateServerRoomEnable(),
                    !TextUtils.isEmpty(UserManager.getInstance().getDtcChatId(currentUser)) && SwitchManager.get().isTwdBattlefieldDtcEnable(),
                    !TextUtils.isEmpty(UserManager.getInstance().getQwChatId(currentUser)) && SwitchManager.get().isTwdBattlefieldQwEnable()
            );
        }

        String userId = currentUser != null ? currentUser.getUserId() : "";
        // With no current user, the config is loaded for an empty user id.
        currentFragmentGameTypeConfig = LocalConfig.getGameTypeVisibilityConfig(
                ChatCommonManager.getInstance().getContext(),
                userId
        );

        // The orientation is honored only with the fold split switch on, and any value other than
        // 1 counts as 0. Example: an orientation of 2 with the switch on gives 0.
        int incomingOrientation = SwitchManager.get().isFoldLeftRightSplitEnable() ? orientation : 0;
        sOrientation = (incomingOrientation == 1) ? 1 : 0;
        // Entering split remembers the requested full-screen choice for when split ends and forces
        // partial layout. The radio is kept only when strictly between 0 and 1, so a radio of 1.0
        // becomes 0.5.
        if (SwitchManager.get().isFoldLeftRightSplitEnable() && sOrientation == 1) {
            sZoomFullScreen = isFullScreen;
            sIsFullScreen = false;
            sRadio = (radio > 0f && radio < 1f) ? radio : 0.5f;
        } else if (sOrientation == 1 && !isFullScreen) {
            sIsFullScreen = false;
            sRadio = !(radio <= 0f) ? radio : 0.5f;
        } else if (SwitchManager.get().isHalfScreenOpEnable()) {
            sIsFullScreen = isFullScreen;
            sRadio = radio;
        }
        // Outside split, the full-screen state just settled becomes the remembered choice that
        // updateChatOrientation uses later.
        if (sOrientation != 1) {
            sZoomFullScreen = sIsFullScreen;
        }
        //设置手动打开聊天后自动翻译关闭
        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            // Each manual open with this switch on stores false under "auto_translate".
            SPUtil.setBoolean("auto_translate", false);
        }
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            // The status code is 2 for full screen and 1 for partial, sent together with sRadio.
            UnityManager.get().getAPI().notifyChatUIStatusNew(sIsFullScreen ? 2 : 1, sRadio);
        }
        FrameLayout rootView = (FrameLayout) activity.findViewById(android.R.id.content);
        // An empty back stack means no chat page is open. The frame is built or reused first, and
        // the callback then chooses the first page on the main thread, so switchFragment finds a
        // frame.
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            initChatContentView(activity, rootView, sIsFullScreen, sRadio, new Runnable() {
                @Override
                public void run() {
                    // A one-to-one, group or alliance-management chat with an id opens the chat
                    // directly. Without an id, and for every other channel type, a new main
                    // fragment for that channel becomes the root page.
                    if (ChannelType.SINGLE == channelType
                            || ChannelType.GROUP == channelType
                            || ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType) {
                        if (!TextUtils.isEmpty(channelId)) {
                            gotoChat(activity, channelType, channelId);
                        } else {
                            ChatMainFragment fragment = ChatMainFragment.newInstance(channelType, channelId);
                            ChatFragmentManager.get().setChatMainFragment(fragment);
                            ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), null, fragment);
                        }
                    } else {
                        ChatMainFragment fragment = ChatMainFragment.newInstance(channelType, channelId);
                        ChatFragmentManager.get().setChatMainFragment(fragment);
                        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), null, fragment);
                    }
                }
            });
        } else {
            // The chat is already open: the frame is shown and resized to the newly settled layout
            // before a page is pushed or a tab is chosen.
            if (ChatFragmentManager.get().getChatFrameLayout() != null) {
                ChatFragmentManager.get().getChatFrameLayout().setVisibility(View.VISIBLE);
                ChatFragmentManager.get().getChatFrameLayout().switchChatSize(sIsFullScreen, sRadio, sOrientation);
                ChatFragmentManager.get().getChatFrameLayout().requestFocus();
            }

            if (ChannelType.SINGLE == channelType
                    || ChannelType.GROUP == channelType
                    || ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType) {
                if (!TextUtils.isEmpty(channelId)) {
                    gotoChat(activity, channelType, channelId);
                } else {
                    // Only special channels move the existing main fragment to their tab. Any
                    // other type without an id just brings the open chat back.
                    if (channelType != null && ChannelManager.isSpecialChannel(channelType)) {
                        if (ChatFragmentManager.get().getChatMainFragment() != null) {
                            ChatFragmentManager.get().getChatMainFragment().setCurrentTabIndex(channelType);
                        }
                    }
                }
            } else {
                if (channelType != null && ChannelManager.isSpecialChannel(channelType)) {
                    if (ChatFragmentManager.get().getChatMainFragment() != null) {
                        ChatFragmentManager.get().getChatMainFragment().setCurrentTabIndex(channelType);
                    }
                }
            }
            // Only the reuse path notifies the main fragment; on the first open it is created
            // fresh by the callback.
            ChatFragmentManager.get().notifyChatUiBecameVisible();
        }
        // Runs on both paths, after the page work has been started or posted.
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
    }

    /**
     * 打开公会聊天界面 或 特殊频道聊天界面 或 无参时定位到特殊频道聊天页签
     * @param activity
     * @param channelType
     * @param channelId
     * @param extra
     */
    public static void addChatView(final Activity activity, final ChannelType channelType, final String channelId, String extra) {
        // Unlike the six-argument overload, this form forces full screen without touching sRadio
        // or sOrientation. It loads no game-type config, sends no layout status to the game, and
        // ignores the feature switches when building the tab flags.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView chatFrameLayout：" + ChatFragmentManager.get().getChatFrameLayout() + ", \nnowFragment：" + ChatFragmentManager.get().getNowFragment() + ", \ngetBackStackEntryCount：" + activity.getFragmentManager().getBackStackEntryCount());
        }
        //更新聊天页签信息
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getExtra() != null) {
            // Each flag depends only on whether the matching chat id is non-empty.
            ChatTabManager.get().initTab(
                    !TextUtils.isEmpty(currentUser.getExtra().getSeasonChatId()),
                    !TextUtils.isEmpty(UserManager.getInstance().getCorpsChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getTvtChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getCampChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getPlunderLandChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getTvtCreateRoomChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getMigrateServerRoomChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getDtcChatId(currentUser)),
                    !TextUtils.isEmpty(UserManager.getInstance().getQwChatId(currentUser))
            );
        }
        //设置手动打开聊天后自动翻译关闭
        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            SPUtil.setBoolean("auto_translate", false);
        }
        // A first build sizes the frame at scale 1.0, while sRadio keeps its previous value.
        sIsFullScreen = true;
        FrameLayout rootView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            initChatContentView(activity, rootView, sIsFullScreen, 1.0, new Runnable() {
                @Override
                public void run() {
                    if (ChannelType.SINGLE == channelType
                            || ChannelType.GROUP == channelType
                            || ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType) {
                        if (!TextUtils.isEmpty(channelId)) {
                            gotoChat(activity, channelType, channelId);
                        } else {
                            ChatMainFragment fragment = ChatMainFragment.newInstance(channelType, channelId);
                            ChatFragmentManager.get().setChatMainFragment(fragment);
                            ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), null, fragment);
                        }
                    } else {
                        ChatMainFragment fragment = ChatMainFragment.newInstance(channelType, channelId);
                        ChatFragmentManager.get().setChatMainFragment(fragment);
                        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), null, fragment);
                    }
                }
            });
        } else {
            // Here the existing frame is only shown and focused, not resized to full screen.
            if (ChatFragmentManager.get().getChatFrameLayout() != null) {
                ChatFragmentManager.get().getChatFrameLayout().setVisibility(View.VISIBLE);
                ChatFragmentManager.get().getChatFrameLayout().requestFocus();
            }
            if (ChannelType.SINGLE == channelType
                    || ChannelType.GROUP == channelType
                    || ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType) {
                if (!TextUtils.isEmpty(channelId)) {
                    gotoChat(activity, channelType, channelId);
                } else {
                    if (channelType != null && ChannelManager.isSpecialChannel(channelType)) {
                        if (ChatFragmentManager.get().getChatMainFragment() != null) {
                            ChatFragmentManager.get().getChatMainFragment().setCurrentTabIndex(channelType);
                        }
                    }
                }
            } else {
                if (channelType != null && ChannelManager.isSpecialChannel(channelType)) {
                    if (ChatFragmentManager.get().getChatMainFragment() != null) {
                        ChatFragmentManager.get().getChatMainFragment().setCurrentTabIndex(channelType);
                    }
                }
            }
            ChatFragmentManager.get().notifyChatUiBecameVisible();
        }
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
    }


    /**
     * Forwards with fromPage 1.
     */
    public static void addShareToChatView(Activity activity, final String content, final int showType, final String extra, final int gameType, final String gameExtra, final boolean isSupportMultiple, final boolean isBackGame) {
        addShareToChatView(activity, 1, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame);
    }

    /**
     * All share arguments are packed into one JSON string, so the share and gift flows can go
     * through addViewToChat; gotoShareToChat unpacks them. A failed put is only logged, and the
     * fields written before it are kept.
     */
    public static void addShareToChatView(final Activity activity, final int fromPage,
                                          final String content, final int showType, final String extra,
                                          final int gameType, final String gameExtra, final boolean isSupportMultiple, final boolean isBackGame,
                                          String mark) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView chatFrameLayout：" + ChatFragmentManager.get().getChatFrameLayout() + ", \nnowFragment：" + ChatFragmentManager.get().getNowFragment() + ", \ngetBackStackEntryCount：" + activity.getFragmentManager().getBackStackEntryCount());
        }

        JSONObject params = new JSONObject();
        try {
            params.put("fromPage", fromPage);
            params.put("content", content);
            params.put("showType", showType);
            params.put("extra", extra);
            params.put("gameType", gameType);
            params.put("gameExtra", gameExtra);
            params.put("isSupportMultiple", isSupportMultiple);
            params.put("isBackGame", isBackGame);
            params.put("mark", mark);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addShareToChatView params empty:" + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(params.toString())) {
            SDKLog.d(TAG, "addShareToChatView params is empty");
        }
        // Page type 1 selects the share page.
        addViewToChat(activity, params.toString(), 1);
    }

    /**
     * The caller's string is passed on unchanged as page type 2, the gift-recipient picker.
     */
    public static void addGiftRecipientsToChatView(final Activity activity, final String params) {
        addViewToChat(activity, params, 2);
    }

    /**
     * Forces full screen and opens the page chosen by pageType: 1 for share, 2 for gift
     * recipients. Any other value is only logged, although the frame is still built and the status
     * is still sent.
     */
    private static void addViewToChat(final Activity activity, String parmas, int pageType) {
        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            SPUtil.setBoolean("auto_translate", false);
        }
        sIsFullScreen = true;
        FrameLayout rootView = (FrameLayout) activity.findViewById(android.R.id.content);
        // With no page open, the frame is built first and the runnable then pushes the page on the
        // main thread.
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (pageType == 1) {
                        ChatFragmentManager.gotoShareToChat(activity, parmas);
                    } else if (pageType == 2) {
                        gotoGiftRecipients(activity, parmas);
                    } else {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "addViewToChat pageType not support:pageType:" + pageType);
                        }
                    }
                }
            };
            // With the half-screen switch, the frame is built with the full-screen flag but scaled
            // by the current sRadio; otherwise the scale is 1.0.
            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                initChatContentView(activity, rootView, true, sRadio, runnable);
            } else {
                initChatContentView(activity, rootView, true, 1.0, runnable);
            }

        } else {
            // A reused frame is shown and focused without a resize before the page is pushed over
            // the open chat.
            if (ChatFragmentManager.get().getChatFrameLayout() != null) {
                ChatFragmentManager.get().getChatFrameLayout().setVisibility(View.VISIBLE);
                ChatFragmentManager.get().getChatFrameLayout().requestFocus();
            }
            if (pageType == 1) {
                ChatFragmentManager.gotoShareToChat(activity, parmas);
            } else if (pageType == 2) {
                gotoGiftRecipients(activity, parmas);
            } else {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addViewToChat pageType not support:pageType:" + pageType);
                }
            }
        }
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
        // The status matches the scale used above: 2 with sRadio under the half-screen switch,
        // otherwise 2 with 1.0.
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                UnityManager.get().getAPI().notifyChatUIStatusNew(2, sRadio);
            } else {
                UnityManager.get().getAPI().notifyChatUIStatusNew(2, 1.0f);
            }
        }
    }

    /**
     * Forwards with an empty mark.
     */
    public static void addShareToChatView(Activity activity, final int fromPage, final String content, final int showType, final String extra, final int gameType, final String gameExtra, final boolean isSupportMultiple, final boolean isBackGame) {
        addShareToChatView(activity, fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, "");
    }


    /**
     * On the main thread, reuses the frame only while it still belongs to this content view;
     * otherwise it creates a new one, registers it and attaches it. Only then does it run the
     * callback, so the page switch that follows always finds a frame.
     */
    private static void initChatContentView(final Activity activity, final FrameLayout contentView, final boolean isFullScreen, final double scale, final Runnable runnable) {
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BaseChatFrameLayout chatFrameLayout = ChatFragmentManager.get().getChatFrameLayout();
                // A frame left in an earlier instance of the host activity is not reused.
                if (chatFrameLayout != null && chatFrameLayout.getParent() == contentView) {
                    chatFrameLayout.setVisibility(View.VISIBLE);
                    chatFrameLayout.switchChatSize(isFullScreen, scale, sOrientation);
                    chatFrameLayout.requestFocus();
                } else {
                    chatFrameLayout = new BaseChatFrameLayout(activity);
                    // The id must match the container id that switchFragment adds fragments into.
                    chatFrameLayout.setId(R.id.chat_framelayout);
                    chatFrameLayout.switchChatSize(isFullScreen, scale, sOrientation);
                    ChatFragmentManager.get().setChatFrameLayout(chatFrameLayout);
                    contentView.addView(chatFrameLayout);
                    // Forces left-to-right layout so the frame's contents are not mirrored in
                    // right-to-left locales.
                    chatFrameLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                // Runs inside the same main-thread task, right after the frame is attached or
                // resized.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Keeps the current orientation.
     */
    public void switchChatSize(final boolean isFullScreen, final double scale) {
        switchChatSize(isFullScreen, scale, sOrientation);
    }

    /**
     * Resizes the existing frame and updates the shared orientation. sIsFullScreen is not changed
     * here; only sZoomFullScreen records the choice, and only outside split. The action bars and
     * the overlay are refreshed afterwards.
     */
    public void switchChatSize(final boolean isFullScreen, final double scale, int orientation) {
        if (!SwitchManager.get().isFoldLeftRightSplitEnable()) {
            orientation = 0;
        }
        // In split layout the remembered choice is kept, so leaving split later restores the size
        // used before split began.
        if (orientation != 1) {
            sZoomFullScreen = isFullScreen;
        }
        sOrientation = orientation;
        BaseChatFrameLayout chatFrameLayout = ChatFragmentManager.get().getChatFrameLayout();
        if (chatFrameLayout != null) {
            chatFrameLayout.switchChatSize(isFullScreen, scale, orientation);
        }
        refreshSplitActionBar();
        updateOutsideDismiss();
    }

    public static void updateChatOrientation(int orientation, float radio) {
        // With the split switch off, the orientation is always 0. A positive radio is stored
        // capped at 1, and a visible frame is resized to full or partial from the fields. Example:
        // a radio of 1.2 stores 1.0, and partial layout then falls back to 0.5.
        if (!SwitchManager.get().isFoldLeftRightSplitEnable()) {
            ChatFragmentManager.sOrientation = 0;
            sPresentLeftRight = false;
            if (radio > 0f) {
                ChatFragmentManager.sRadio = radio > 1f ? 1f : radio;
            }
            BaseChatFrameLayout chatFrameLayout = ChatFragmentManager.get().getChatFrameLayout();
            if (chatFrameLayout != null && chatFrameLayout.getVisibility() == View.VISIBLE) {
                if (sIsFullScreen) {
                    chatFrameLayout.switchChatSize(true, 1.0, sOrientation);
                } else {
                    chatFrameLayout.switchChatSize(false,
                            (sRadio > 0f && sRadio < 1f) ? sRadio : 0.5f, sOrientation);
                }
            }
            get().refreshSplitActionBar();
            updateOutsideDismiss();
            return;
        }
        // wasSplit means split is ending and nowSplit means it is starting. Moving from 1 to 1 or
        // from 0 to 0 sets neither.
        int newOrient = (orientation == 1) ? 1 : 0;
        boolean wasSplit = (sOrientation == 1 && newOrient != 1);
        boolean nowSplit = (sOrientation != 1 && newOrient == 1);
        // When split starts with nothing remembered and the chat visible, the current full-screen
        // state is kept for the return.
        if (nowSplit && sZoomFullScreen == null && get().isChatFrameVisible()) {
            // true=拉窗大 false=拉窗小
            sZoomFullScreen = sIsFullScreen;
        }
        sOrientation = newOrient;
        if (radio > 0f) {
            ChatFragmentManager.sRadio = radio > 1f ? 1f : radio;
        }
        BaseChatFrameLayout chatFrameLayout = ChatFragmentManager.get().getChatFrameLayout();
        // Leaving split maximizes unless the remembered choice is exactly false. Null maximizes at
        // 1.0; false restores partial at sRadio, or at 0.5 when sRadio is outside the open range
        // from 0 to 1.
        if (wasSplit) {
            boolean maximize = true;
            if (sZoomFullScreen != null && !sZoomFullScreen) {
                maximize = false;
            }
            sIsFullScreen = maximize;
            // Stays true until the posted refresh below has run.
            sRestoreVerticalChrome = true;
            if (chatFrameLayout != null && chatFrameLayout.getVisibility() == View.VISIBLE) {
                float resRadio;
                if (maximize) {
                    resRadio = 1.0f;
                } else {
                    resRadio = (sRadio > 0f && sRadio < 1f) ? sRadio : 0.5f;
                }
                chatFrameLayout.switchChatSize(maximize, resRadio, sOrientation);
                if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                    UnityManager.get().getAPI().notifyChatUIStatusNew(maximize ? 2 : 1, maximize ? 1.0f : resRadio);
                }
            }
        } else if (newOrient == 1) {
            // Starting or staying in split always means partial layout. The visible frame is
            // resized and the game receives code 1 with that radio.
            sIsFullScreen = false;
            if (chatFrameLayout != null && chatFrameLayout.getVisibility() == View.VISIBLE) {
                float resRadio = (sRadio > 0f && sRadio < 1f) ? sRadio : 0.5f;
                chatFrameLayout.switchChatSize(false, resRadio, sOrientation);
                if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                    UnityManager.get().getAPI().notifyChatUIStatusNew(1, resRadio);
                }
            }
        }
        get().refreshSplitActionBar();
        updateOutsideDismiss();
        // The refresh runs once now and again from a task posted to the frame's queue, after the
        // size change, and then the restore flag is cleared.
        if (chatFrameLayout != null) {
            chatFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    get().refreshSplitActionBar();
                    updateOutsideDismiss();
                    sRestoreVerticalChrome = false;
                }
            });
        } else {
            sRestoreVerticalChrome = false;
        }
    }

    /**
     * Null until an open or an orientation change records a choice.
     */
    public static Boolean getZoomFullScreen() {
        return sZoomFullScreen;
    }

    /**
     * Once the content view has a size, it counts as landscape when it is wider than tall or the
     * configuration says landscape. Before layout, only the configuration decides. Example:
     * content of 1080 by 2400 with a portrait configuration gives false.
     */
    public static boolean isWindowLandscape() {
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return false;
        }
        boolean byConfig = UILibUtils.isActivityLandscape(activity);
        View content = activity.findViewById(android.R.id.content);
        // A width or height of 0 means the view is not laid out yet, so the measured size is not
        // used.
        if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
            return content.getWidth() > content.getHeight() || byConfig;
        }
        return byConfig;
    }

    /**
     * True only when the split switch is on, the chat is partial and the orientation is 1.
     */
    public static boolean isLeftRightSplit() {
        if (!SwitchManager.get().isFoldLeftRightSplitEnable()) {
            return false;
        }
        if (sIsFullScreen) {
            return false;
        }
        return sOrientation == 1;
    }

    /**
     * Static bridge so the static paths can update the instance-owned overlay.
     */
    public static void updateOutsideDismiss() {
        get().applyOutsideDismiss();
    }

    /**
     * Does nothing before the frame exists. Otherwise it lets every Actionbar inside the frame
     * refresh its split buttons, then has the main fragment reapply its tab layout.
     */
    public void refreshSplitActionBar() {
        if (chatFrameLayout == null) {
            return;
        }
        refreshActionbars(chatFrameLayout);
        ChatMainFragment mainFragment = getChatMainFragment();
        if (mainFragment != null) {
            mainFragment.applyHorizontalTab();
        }
    }

    /**
     * Depth-first walk over the whole view tree under root.
     */
    private void refreshActionbars(View root) {
        if (root instanceof Actionbar) {
            ((Actionbar) root).refreshSplitButtons();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshActionbars(group.getChildAt(i));
            }
        }
    }

    /**
     * Full-size overlay on the content view, created lazily and reused across calls. It intercepts
     * taps outside the chat frame.
     */
    private View outsideDismissView;
    /**
     * True only while the current gesture began outside the chat frame.
     */
    private boolean outsideDismissTracking;

    /**
     * Shows the overlay only for a visible, unlocked chat in split layout; otherwise it hides the
     * overlay and drops any gesture in progress. It needs a current activity.
     */
    private void applyOutsideDismiss() {
        final Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        // All three conditions must hold: split layout, sChatLocked false and the frame visible.
        boolean enable = isLeftRightSplit() && !sChatLocked && isChatFrameVisible();
        if (!enable) {
            outsideDismissTracking = false;
            if (outsideDismissView != null) {
                outsideDismissView.setVisibility(View.GONE);
            }
            return;
        }
        FrameLayout rootView = (FrameLayout) activity.findViewById(android.R.id.content);
        // Without a content view or a frame, the overlay is left as it is.
        if (rootView == null || chatFrameLayout == null) {
            return;
        }
        // The listener captures the activity current at creation, and later dismissals use that
        // activity.
        if (outsideDismissView == null) {
            outsideDismissView = new View(activity);
            outsideDismissView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Not clickable, so only the touch listener decides whether an event is consumed.
            outsideDismissView.setClickable(false);
            outsideDismissView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    // A press outside the chat consumes the gesture, so the later events reach
                    // this listener. A press inside returns false, and the event goes on to the
                    // views beneath, including the chat frame.
                    if (action == MotionEvent.ACTION_DOWN) {
                        outsideDismissTracking = !isTouchInsideChat(event);
                        return outsideDismissTracking;
                    }
                    // Moves and ups of a gesture that began inside the chat are not consumed.
                    if (!outsideDismissTracking) {
                        return false;
                    }
                    // Only lifting the finger completes a dismissal; a cancelled gesture just
                    // stops tracking.
                    if (action == MotionEvent.ACTION_UP) {
                        outsideDismissTracking = false;
                        dismissChatFromOutside(activity);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        outsideDismissTracking = false;
                    }
                    return true;
                }
            });
        }
        // The overlay may still belong to an earlier content view, so it is detached from that
        // parent before it is added here.
        if (outsideDismissView.getParent() != rootView) {
            if (outsideDismissView.getParent() instanceof ViewGroup) {
                ((ViewGroup) outsideDismissView.getParent()).removeView(outsideDismissView);
            }
            rootView.addView(outsideDismissView);
        }
        // Keeps the overlay above the chat frame and every other child, so it sees each touch
        // first.
        rootView.bringChildToFront(outsideDismissView);
        outsideDismissView.setVisibility(View.VISIBLE);
    }

    /**
     * Compares raw screen coordinates with the frame's screen bounds, counting the left and top
     * edges as inside and the right and bottom edges as outside. A frame without a size counts as
     * inside, so no dismissal can start before layout.
     */
    private boolean isTouchInsideChat(MotionEvent event) {
        if (chatFrameLayout == null || chatFrameLayout.getWidth() <= 0 || chatFrameLayout.getHeight() <= 0) {
            return true;
        }
        int[] loc = new int[2];
        chatFrameLayout.getLocationOnScreen(loc);
        float x = event.getRawX();
        float y = event.getRawY();
        // Example: a frame at (0, 0) with width 540 treats x 539 as inside and x 540 as outside.
        return x >= loc[0] && x < loc[0] + chatFrameLayout.getWidth()
                && y >= loc[1] && y < loc[1] + chatFrameLayout.getHeight();
    }

    /**
     * Tells the game the chat closed, closes the keyboard, pops every page, and hides the frame.
     */
    private void dismissChatFromOutside(final Activity activity) {
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0.0f);
        }
        KeyboardHelper.hideKeyboard(activity, chatFrameLayout);
        // onCloseStack and hideChatFrameLayout both post their work to the main thread, so the
        // pages and the frame go away after this returns.
        onCloseStack();
        hideChatFrameLayout(true);
        if (outsideDismissView != null) {
            outsideDismissView.setVisibility(View.GONE);
        }
    }

    /**
     * Instance view of the static full-screen flag.
     */
    public boolean isFullScreen() {
        return sIsFullScreen;
    }


    /**
     * The tab list is refreshed first if it was marked as changed. An open main screen is hidden
     * under the chat, so that it shows again, and tells the game its tab, when the chat is popped.
     */
    private static void gotoChat(Activity activity, ChannelType channelType, String channelId) {
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList();
        }

        // A fresh chat fragment is made each time, so it never equals nowFragment. The main
        // fragment is the one hidden, and when no main fragment is held, nothing is hidden.
        ChatFragment fragment = ChatFragment.newInstance(channelId, channelType);
        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), ChatFragmentManager.get().getChatMainFragment(), fragment);
    }

    /**
     * Packs the arguments without a mark, so the mark parses as an empty string.
     */
    @Deprecated
    private static void gotoShareToChat(Activity activity, int fromPage, String content, int showType, String extra, int gameType, String gameExtra, boolean isSupportMultiple, boolean isBackGame) {
        JSONObject params = new JSONObject();
        try {
            params.put("fromPage", fromPage);
            params.put("content", content);
            params.put("showType", showType);
            params.put("extra", extra);
            params.put("gameType", gameType);
            params.put("gameExtra", gameExtra);
            params.put("isSupportMultiple", isSupportMultiple);
            params.put("isBackGame", isBackGame);
        } catch (Exception e) {
            SDKLog.d(TAG, "addShareToChatView params empty:" + e.getMessage());
        }
        gotoShareToChat(activity, params.toString());
    }

    /**
     * Missing keys fall back one by one: numbers become 0, booleans false and strings empty. A
     * string that is not valid JSON keeps all the defaults.
     */
    private static void gotoShareToChat(Activity activity, String params) {
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList();
        }
        int fromPage = 0;
        String content = "";
        int showType = 0;
        String extra = "";
        int gameType = 0;
        String gameExtra = "";
        boolean isSupportMultiple = false;
        boolean isBackGame = false;
        String mark = "";
        try {
            // Each key is read separately, so a missing field does not stop the others from being
            // read.
            JSONObject object = new JSONObject(params);
            fromPage = object.optInt("fromPage");
            content = object.optString("content");
            showType = object.optInt("showType");
            extra = object.optString("extra");
            gameType = object.optInt("gameType");
            gameExtra = object.optString("gameExtra");
            isSupportMultiple = object.optBoolean("isSupportMultiple");
            isBackGame = object.optBoolean("isBackGame");
            mark = object.optString("mark");
        } catch (Exception e) {
            // unparsable params: open with default values
        }
        // Pushed without a source fragment, so the pages below stay shown under it.
        FriendFragment fragment = FriendFragment.newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, mark);
        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), null, fragment);

    }

    private static void gotoGiftRecipients(Activity activity, String parmas) {
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList();
        }
        // The params string is handed to the picker unparsed.
        NewFriendChoiceFragment fragment = NewFriendChoiceFragment.newInstance(null, null, NewFriendChoiceFragment.TYPE_OP_SELECT_GIFT_RECIPIENTS, parmas);
        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), null, fragment);

    }


    /**
     * Does nothing when either fragment is null or the source has no activity. For the listed
     * channel types, the main fragment is hidden instead of the source, and nothing happens when
     * no main fragment is held.
     */
    public static void switchFragmentFromBaseChat(final BaseChatFragment fromChatFragment, final BaseFragment toFragment, final ChannelType mChannelType) {
        if (fromChatFragment != null && toFragment != null && fromChatFragment.getActivity() != null) {
            // These channel types hide the main fragment rather than the chat fragment itself;
            // every other type hides the source chat fragment.
            if (mChannelType == ChannelType.ALLIANCE
                    || mChannelType == ChannelType.COUNTRY
                    || mChannelType == ChannelType.BATTLEFIELD_KVK
                    || mChannelType == ChannelType.BATTLEFIELD_CORPS
                    || mChannelType == ChannelType.BATTLEFIELD_TVT
                    || mChannelType == ChannelType.BATTLEFIELD_DTC
                    || mChannelType == ChannelType.BATTLEFIELD_QW
                    || mChannelType == ChannelType.TvTCreateRoom
                    || mChannelType == ChannelType.MigrateServer
                    || mChannelType == ChannelType.PLUNDER_LAND
                    || mChannelType == ChannelType.BATTLEFIELD_CAMP

            ) {
                ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                if (chatMainFragment != null) {
                    ChatFragmentManager.get().switchFragment(fromChatFragment.getActivity().getFragmentManager(), chatMainFragment, toFragment);
                }
            } else {
                ChatFragmentManager.get().switchFragment(fromChatFragment.getActivity().getFragmentManager(), fromChatFragment, toFragment);
            }
        }
    }

    /**
     * Pops from the top until the top entry's name equals the class name; that entry stays. With
     * no match, every entry is popped. A null class or a failed pop stops at once. Example:
     * entries named A, B, C with class A pops C, then B.
     */
    public void clearTop(Class<? extends BaseFragment> rootFragmentClazz) {
        if (rootFragmentClazz != null) {
            FragmentManager fm = getActivityFragmentManager();
            if (fm == null) {
                return;
            }
            // After each pop the next lower index is the new top, so the loop always examines the
            // top entry.
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(i);
                if (backStackEntry != null) {
                    if (rootFragmentClazz.getName().equals(backStackEntry.getName())) {
                        return;
                    } else {
                        if (!fm.popBackStackImmediate()) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches the activity's back stack first, then the main fragment's child back stack,
     * comparing entry names with the class name exactly.
     */
    public boolean isInStack(Class<? extends BaseFragment> rootFragmentClazz) {
        FragmentManager fm = getActivityFragmentManager();
        if (fm != null) {
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(i);
                if (backStackEntry != null) {
                    if (rootFragmentClazz.getName().equals(backStackEntry.getName())) {
                        return true;
                    }
                }
            }
            // The child stack is searched only while a main fragment is held.
            if (ChatFragmentManager.get().getChatMainFragment() != null && ChatFragmentManager.get().getChatMainFragment().getChildFragmentManager() != null) {
                fm = ChatFragmentManager.get().getChatMainFragment().getChildFragmentManager();
                for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                    FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(i);
                    if (backStackEntry != null) {
                        if (rootFragmentClazz.getName().equals(backStackEntry.getName())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True only when the stack holds one entry and the current fragment is a chat fragment, as
     * when a chat was opened directly with no main page beneath it.
     */
    public boolean isSingleChat() {
        boolean isChatCurrentFrm = false;
        Fragment nf = ChatFragmentManager.get().getNowFragment();
        if (nf != null && nf instanceof ChatFragment) {
            isChatCurrentFrm = true;
        }

        FragmentManager fm = getActivityFragmentManager();
        if (fm != null) {
            return fm.getBackStackEntryCount() == 1 && isChatCurrentFrm;
        }

        return false;
    }


    /**
     * With the save-state switch on and a restored state, a pop is queued for each restored entry,
     * so the chat does not come back after the activity is recreated.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (SwitchManager.get().isSaveStateOp() && savedInstanceState != null) {
            FragmentManager manager = activity.getFragmentManager();
            // popBackStack is asynchronous, so the count does not drop inside the loop, and
            // exactly one pop is queued per restored entry.
            for (int idx = 0; idx < manager.getBackStackEntryCount(); idx++) {
                manager.popBackStack();
            }
        }
    }
}
