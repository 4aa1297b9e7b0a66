/*
 * Shows the chat UI as fragments inside a FrameLayout laid over an activity's content view, and
 * keeps one process-wide record of that container, the fragment on top and the main chat fragment.
 * addChatView runs on the UI thread. With an empty back stack it creates or re-shows the container
 * and pushes either one conversation or the main fragment; otherwise it only re-shows the
 * container and may push a conversation. Every push goes through switchFragment, which adds into
 * the container's id, so the container must be in the view tree before the first switch.
 * onBackStack and onCloseStack pop the back stack and clear the recorded fragments, while
 * hideChatFrameLayout only hides the container.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;

import skin.support.utils.ContextUtil;

/**
 * fragment切换管理类
 */
public class FragmentUtil {
    private static final String TAG = "FragmentUtil";

    /**
     * Container created by addChatView and kept across openings; while it is non-null, addChatView
     * only changes its visibility instead of building a new one.
     */
    private FrameLayout chatFrameLayout;
    /**
     * Fragment last passed to switchFragment as its target; switching to the same instance again
     * does nothing, and the back-stack methods reset it to null.
     */
    private Fragment nowFragment;
    private ChatMainFragment chatMainFragment;

    private FragmentUtil() {

    }

    /**
     * Lazy holder idiom: the JVM creates the instance once, thread-safely, on first access to
     * InstanceHolder, with no locking here.
     */
    public static FragmentUtil get() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final FragmentUtil instance = new FragmentUtil();
    }

    /**
     * When the activity is recreated from saved state and the switch allows it, queues one pop for
     * every restored back-stack entry. popBackStack is asynchronous, so the count in the loop
     * condition does not change while looping.
     */
    public void onCreate(Activity activity, Bundle bundle) {
        if (SwitchManager.get().isSaveStateOp() && bundle != null) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    public Fragment getNowFragment() {
        return nowFragment;
    }

    public void setNowFragment(Fragment nowFragment) {
        this.nowFragment = nowFragment;
    }

    public FrameLayout getChatFrameLayout() {
        return chatFrameLayout;
    }

    public void setChatFrameLayout(FrameLayout chatFrameLayout) {
        this.chatFrameLayout = chatFrameLayout;
    }

    public ChatMainFragment getChatMainFragment() {
        return chatMainFragment;
    }

    public void setChatMainFragment(ChatMainFragment chatMainFragment) {
        this.chatMainFragment = chatMainFragment;
    }

    /**
     * View work is wrapped in runOnUiThread, which runs at once when already on the UI thread and
     * is posted otherwise. The dot call after it runs on the caller's thread, so it may run before
     * or after the runnable.
     */
    public static void addChatView(final Activity activity, final ChannelType channelType, final String messageThreadId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d("devtrace", "time-start:" + System.currentTimeMillis());
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatApiManager.getInstance().getChatDotManager().openChatViewBeginTime = System.currentTimeMillis();
                ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_chatFrameLayout_begin_time");
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addChatView()-chatFrameLayout：" + FragmentUtil.get().getChatFrameLayout());
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addChatView()-nowFragment：" + FragmentUtil.get().getNowFragment());
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addChatView()-getBackStackEntryCount:" + activity.getFragmentManager().getBackStackEntryCount());
                }
                FrameLayout decor = (FrameLayout) activity.findViewById(android.R.id.content);
                // An empty back stack is taken as a fresh opening; otherwise chat fragments are
                // already stacked and only need showing again.
                if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
                    if (FragmentUtil.get().getChatFrameLayout() != null) {
                        FragmentUtil.get().getChatFrameLayout().setVisibility(View.VISIBLE);
                    } else {
                        boolean isActivityLandscape = UILibUtils.isActivityLandscape(activity);
                        FrameLayout mainFragmentLayout = new FrameLayout(activity);
                        // Width is the real screen width times a resource fraction that differs by
                        // orientation, truncated by the int cast; for example a 2400 px landscape
                        // width with a fraction of 0.5 gives 1200. Height fills the parent and the
                        // layout sits at the top start corner.
                        int chatWidth = isActivityLandscape ? (int) (UILibUtils.getScreenRealWidth(activity) *
                                ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1))
                                : (int) (UILibUtils.getScreenRealWidth(activity) *
                                ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(chatWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.START | Gravity.TOP;
                        mainFragmentLayout.setLayoutParams(params);
                        // This is the container id that switchFragment adds fragments into, so it
                        // must be set before the layout is attached and before any switch.
                        mainFragmentLayout.setId(R.id.chat_framelayout);
                        FragmentUtil.get().setChatFrameLayout(mainFragmentLayout);
                        decor.addView(mainFragmentLayout);
                        // Forces left-to-right layout inside the chat container whatever the
                        // locale direction.
                        mainFragmentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    }
                    ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_chatFrameLayout_finish_time");
                    // A conversation opens directly only for single or group channels with a
                    // non-empty thread id; every other case, including a null channelType, opens
                    // the main fragment with the same arguments.
                    if ((ChannelType.SINGLE == channelType || ChannelType.GROUP == channelType) && !TextUtils.isEmpty(messageThreadId)) {
                        ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_gotoChat_begin_time");
                        gotoChat(activity, channelType, messageThreadId);
                        ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_gotoChat_finish_time");
                    } else {
                        ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_chatMainFragment_begin_time");
                        ChatMainFragment chatMainFragment = ChatMainFragment.newInstance(channelType, messageThreadId);
                        FragmentUtil.get().setChatMainFragment(chatMainFragment);
                        FragmentUtil.get().switchFragment(activity.getFragmentManager(), null, chatMainFragment);
                        ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("addChatView_chatMainFragment_finish_time");
                    }
                } else {
                    if (FragmentUtil.get().getChatFrameLayout() != null) {
                        FragmentUtil.get().getChatFrameLayout().setVisibility(View.VISIBLE);
                    }
                    // Unlike the fresh-opening branch, this one also accepts the alliance
                    // management group channel; without a thread id nothing is pushed and the
                    // existing stack is just shown again.
                    if ((ChannelType.SINGLE == channelType || ChannelType.GROUP == channelType || ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType)
                            && !TextUtils.isEmpty(messageThreadId)) {
                        gotoChat(activity, channelType, messageThreadId);
                    }
                }
                ChatApiManager.getInstance().getChatDotManager().dot(activity, "addChatView");
                ChatTransportManager.getInstance().reconnectWebSocket(false);

                // The game side is told the chat UI is open only when this switch is on;
                // onBackStack sends the matching closed notice.
                if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                    UnityManager.get().getAPI().notifyChatUIStatus(true);
                }
            }
        });
        ChatApiManager.getInstance().getChatDotManager().dot(messageThreadId,channelType);
    }

    /**
     * Always creates a new ChatFragment, so the same-fragment check in switchFragment never skips
     * it and each call pushes another back-stack entry.
     */
    private static void gotoChat(Activity activity, ChannelType channelType, String messageThreadId) {
        ChatFragment chatFragment = ChatFragment.newInstance(messageThreadId, channelType);
        FragmentUtil.get().switchFragment(activity.getFragmentManager(), null, chatFragment);
    }

    /**
     * Puts the switch on the back stack, so onBackStack can undo it.
     */
    public void switchFragment(FragmentManager fragmentManager, Fragment fromFragment, Fragment toFragment) {
        switchFragment(fragmentManager, fromFragment, toFragment, true);
    }

    /**
     * In one transaction, hides fromFragment when given and either adds toFragment to the chat
     * container or, if it is already added, shows it again. A null or already-current target
     * returns with no change.
     */
    public void switchFragment(FragmentManager fragmentManager, Fragment fromFragment, Fragment toFragment, boolean addToBackStack) {
        try {
            if (toFragment == null) {
                return;
            }
            if (toFragment == nowFragment) {
                return;
            }
            // Closes the soft keyboard of the activity held by ChatCommonManager before the
            // content changes; skipped until the container exists.
            if (chatFrameLayout != null) {
                UILibUtils.hideKeyboard(ChatCommonManager.getInstance().getActivity(), chatFrameLayout);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fromFragment != null) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "switchFragment,fromFragment.toString():" + fromFragment.toString());
                }
                fragmentTransaction.hide(fromFragment);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "switchFragment,toFragment.toString():" + toFragment.toString());
            }
            // Recorded before the commit, so it already names the target although the transaction
            // runs later on the main thread.
            nowFragment = toFragment;
            if (!toFragment.isAdded()) {
                fragmentTransaction.add(R.id.chat_framelayout, toFragment);
            } else {
                fragmentTransaction.show(toFragment);
            }
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            // commitAllowingStateLoss permits a commit after the activity has saved its state,
            // where commit would throw; the change may then be lost on restore. Any exception in
            // this method is logged and swallowed.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            SDKLog.e(TAG, "switchFragment", e);
        }
    }

    /**
     * Hides the container but keeps its fragments and back stack, so a later addChatView sees a
     * non-empty stack and just shows it again.
     */
    public void hideChatFrameLayout() {
        if (chatFrameLayout != null) {
            chatFrameLayout.setVisibility(View.GONE);
            UILibUtils.hideKeyboard(ChatCommonManager.getInstance().getActivity(), chatFrameLayout);
        }
    }

    public FragmentManager getActivityFragmentManager() {
        return ChatCommonManager.getInstance().getActivity().getFragmentManager();
    }


    /**
     * Pops one back-stack entry synchronously, then clears the recorded fragments when the main
     * fragment is leaving or the popped entry was the last. For example, with two entries count is
     * 2, one pop leaves 1, and nowFragment stays set unless currentFragment is the main fragment.
     */
    public void onBackStack(Fragment currentFragment) {
        try {
            FragmentManager fragmentManager = ChatCommonManager.getInstance().getActivity().getFragmentManager();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onBackStack:" + currentFragment + ", count:" + fragmentManager.getBackStackEntryCount() + ", parent:" + currentFragment.getParentFragment());
            }
            int count = 0;
            if (fragmentManager == null) {
                count = 0;
            } else {
                count = fragmentManager.getBackStackEntryCount();
            }
            if (count > 0) {
                // popBackStackImmediate runs the pop now, so the count read just below already
                // reflects it.
                fragmentManager.popBackStackImmediate();
            }
            // After the pop, no entry left is taken as chat closing, and the game is
            // told.
            if (SwitchManager.get().isNotifyGameChatUIStatus() && fragmentManager.getBackStackEntryCount() == 0) {
                UnityManager.get().getAPI().notifyChatUIStatus(false);
            }
            if (currentFragment instanceof ChatMainFragment) {
                nowFragment = null;
                chatMainFragment = null;
            }
            // count holds the size before the pop, so 1 means the stack is now empty.
            if (count == 1) {
                nowFragment = null;
                chatMainFragment = null;
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onBack-e:" + e);
            }
        }
    }

    /**
     * Closes the whole chat stack by popping every entry immediately, then forgets both recorded
     * fragments. It neither hides the container nor notifies the game, and any exception is only
     * logged when debug logging is on.
     */
    public void onCloseStack() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onCloseStack:");
            }
            FragmentManager fragmentManager = ChatCommonManager.getInstance().getActivity().getFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onClose()-before-getBackStackEntryCount:" + count);
            }
            // 一次性弹出全部回退栈
            for (int i = 0; i < count; i++) {
                fragmentManager.popBackStackImmediate();
            }
            nowFragment = null;
            chatMainFragment = null;
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onClose-e:" + e);
            }
        }
    }
}
