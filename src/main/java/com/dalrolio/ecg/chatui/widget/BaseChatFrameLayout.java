/*
 * Sizes the chat window inside its parent by rewriting its own FrameLayout.LayoutParams into one
 * of three shapes: full window, a bottom-anchored half whose height is a fraction of the host
 * height, or a full-height left side panel whose width is a fraction of the host width. The shape
 * depends on the fold left/right split switch, on whether the window is landscape, and on static
 * state shared through ChatFragmentManager (sOrientation, sRadio, sPresentLeftRight,
 * sIsFullScreen). Callers request a size through the switchChatSize overloads, and the boolean
 * ones move the decision onto the main thread. While this view is attached, a layout-change
 * listener on the parent reruns the choice whenever the parent's width changes. Most sizing paths
 * update the shared flags, notify ChatHalfScreenManager, and post a refresh of the split action
 * bar and the outside-dismiss state.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.halfscreen.ChatHalfScreenManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.ChatEdgeToEdge;
import com.dalrolio.ecg.chatui.utils.NotchInScreenUtils;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import skin.support.utils.ContextUtil;

public class BaseChatFrameLayout extends FrameLayout {
    /**
     * The parent that the listener was added to, kept so onDetachedFromWindow removes it from that
     * same view; null while detached or when the parent was not a View.
     */
    private View windowFitHost;
    /**
     * 宿主宽度变化时，重新按窗口宽度适配聊天窗尺寸。
     */
    private final View.OnLayoutChangeListener windowFitListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int newW = right - left;
            // A width of zero or less means the parent has not been laid out yet, so there is
            // nothing to fit against.
            if (newW <= 0) {
                return;
            }
            // Only width changes trigger a refit, so a height-only change, or a relayout that
            // leaves the width unchanged, returns here without touching the LayoutParams.
            if (newW == (oldRight - oldLeft)) {
                return;
            }
            fitVerticalHalfToWindow(newW);
        }
    };

    public BaseChatFrameLayout(Context context) {
        super(context);
    }

    public BaseChatFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChatFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only when the parent is a View; otherwise windowFitHost stays null and no
        // refit ever runs for this attach.
        if (getParent() instanceof View) {
            windowFitHost = (View) getParent();
            windowFitHost.addOnLayoutChangeListener(windowFitListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The null check covers an attach where the parent was not a View and no listener was
        // added.
        if (windowFitHost != null) {
            windowFitHost.removeOnLayoutChangeListener(windowFitListener);
            windowFitHost = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 宿主宽度变化时，按左右分屏开关与当前方向检查布局，必要时改写聊天窗的 LayoutParams，
     * 否则仅刷新分屏标题栏与外部点击关闭状态。
     */
    private void fitVerticalHalfToWindow(int windowW) {
        if (!SwitchManager.get().isFoldLeftRightSplitEnable()) {
            // With the split switch off a side panel is never produced, so the shared left/right
            // flag is cleared before any branch runs.
            ChatFragmentManager.sPresentLeftRight = false;

            if (ChatFragmentManager.get().isFullScreen()) {
                // When full screen, the LayoutParams are rewritten only if they are not
                // MATCH_PARENT on both axes; otherwise only the chrome is refreshed.
                if (needsFullWindowRepair()) {
                    applyFullWindow();
                } else {
                    ChatFragmentManager.get().refreshSplitActionBar();
                    ChatFragmentManager.updateOutsideDismiss();
                }
                return;
            }

            if (needsTopBottomRepair(windowW)) {
                // sRadio is used only when strictly between 0 and 1, and 0.5 otherwise; for
                // example sRadio 0.7 gives a frame 70% of the host height, while sRadio 1 gives
                // 50%.
                applyTopBottomHalf(ChatFragmentManager.sRadio > 0 && ChatFragmentManager.sRadio < 1 ? ChatFragmentManager.sRadio : 0.5f);
            } else {
                ChatFragmentManager.get().refreshSplitActionBar();
                ChatFragmentManager.updateOutsideDismiss();
            }
            return;
        }

        // flp is null when the current LayoutParams are some other type, and every check below
        // treats that case as needing repair or as not matching.
        FrameLayout.LayoutParams flp = (getLayoutParams() instanceof FrameLayout.LayoutParams) ? (FrameLayout.LayoutParams) getLayoutParams() : null;
        float r = (ChatFragmentManager.sRadio > 0 && ChatFragmentManager.sRadio < 1) ? ChatFragmentManager.sRadio : 0.5f;
        // Portrait under the split switch means side-panel mode: a non-full-screen frame with
        // missing params, a width over the window, or a shape that is not a left panel is rebuilt
        // through switchChatSize(false, r, PORTRAIT), which ends in applyLeftRightHalf(r, true).
        if (ChatFragmentManager.sOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!ChatFragmentManager.get().isFullScreen()
                    && (flp == null || flp.width > windowW || !isLeftSidePanel(windowW))) {
                switchChatSize(false, r, Configuration.ORIENTATION_PORTRAIT);
            } else {
                ChatFragmentManager.get().refreshSplitActionBar();
                ChatFragmentManager.updateOutsideDismiss();
            }
            return;
        }

        // Any orientation other than portrait leaves side-panel mode, so the flag is cleared
        // before the remaining checks.
        ChatFragmentManager.sPresentLeftRight = false;
        if (ChatFragmentManager.get().isFullScreen()) {
            ChatFragmentManager.get().refreshSplitActionBar();
            ChatFragmentManager.updateOutsideDismiss();
            return;
        }

        // In a landscape window, a left panel or any full-height frame is turned back into a
        // bottom half at ratio r.
        if (isWindowLandscape()) {
            if (isLeftSidePanel(windowW)
                    || (flp != null && flp.height == FrameLayout.LayoutParams.MATCH_PARENT)) {
                applyTopBottomHalf(r);
            } else {
                ChatFragmentManager.get().refreshSplitActionBar();
                ChatFragmentManager.updateOutsideDismiss();
            }
            return;
        }

        // && binds tighter than ||, so this is true when the frame is full height or wider than
        // the window, each case requiring non-null flp.
        boolean needRepair = flp != null && flp.height == FrameLayout.LayoutParams.MATCH_PARENT
                || (flp != null && flp.width > windowW);
        if (!needRepair) {
            return;
        }
        // With UNDEFINED orientation and isFullScreen false, the runnable in the three-argument
        // overload falls through to its generic half-size path, which uses
        // switchChatSizeByIsFullScreen or switchChatSize(double) depending on the half-screen
        // switches.
        switchChatSize(false, r, Configuration.ORIENTATION_UNDEFINED);
    }

    private boolean isWindowLandscape() {
        return ChatFragmentManager.isWindowLandscape();
    }

    /**
     * A left side panel is full height with a positive width narrower than the window; for windowW
     * 1080, a width of 540 counts, while MATCH_PARENT (-1) or 1080 does not.
     */
    private boolean isLeftSidePanel(int windowW) {
        if (windowW <= 0) {
            return false;
        }
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return false;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) getLayoutParams();
        return flp.height == FrameLayout.LayoutParams.MATCH_PARENT
                && flp.width > 0
                && flp.width < windowW;
    }

    /**
     * The refresh runs from the view's message queue after the current sizing call returns, so it
     * sees the flags that call has just set.
     */
    private void postRefreshSplitChrome() {
        post(new Runnable() {
            @Override
            public void run() {
                ChatFragmentManager.get().refreshSplitActionBar();
                ChatFragmentManager.updateOutsideDismiss();
            }
        });
    }

    /**
     * A window width of 0 means unknown and leaves the request unclamped; for example 2000 against
     * a 1080 window returns 1080.
     */
    private int limitToWindowWidth(int requestedWidth) {
        int windowWidth = currentWindowSize(true);
        if (windowWidth > 0 && requestedWidth > windowWidth) {
            return windowWidth;
        }
        return requestedWidth;
    }

    /**
     * Same clamp as limitToWindowWidth on the vertical axis, with 0 again meaning no limit.
     */
    private int limitToWindowHeight(int requestedHeight) {
        int windowHeight = currentWindowSize(false);
        if (windowHeight > 0 && requestedHeight > windowHeight) {
            return windowHeight;
        }
        return requestedHeight;
    }

    /**
     * Reads the activity's content view, falls back to the decor view when that is not yet
     * measured, and returns 0 when there is no activity or neither view has a positive size;
     * widthAxis picks width over height.
     */
    private int currentWindowSize(boolean widthAxis) {
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return 0;
        }

        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            int size = widthAxis ? content.getWidth() : content.getHeight();
            if (size > 0) {
                return size;
            }
        }

        if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            View decorView = activity.getWindow().getDecorView();
            int size = widthAxis ? decorView.getWidth() : decorView.getHeight();
            if (size > 0) {
                return size;
            }
        }
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * postion is the fraction of the available height to occupy; 1 or more means a full-height
     * frame.
     */
    public void switchChatSize(double postion) {

        // Split switch off: 1 or more is the full window, and a fraction with a landscape window
        // or portrait orientation is a bottom half; any other case falls through to the
        // resource-based sizing below.
        if (!SwitchManager.get().isFoldLeftRightSplitEnable()) {
            ChatFragmentManager.sPresentLeftRight = false;
            if (postion >= 1) {
                applyFullWindow();
                return;
            }

            if (isWindowLandscape() || ChatFragmentManager.sOrientation == Configuration.ORIENTATION_PORTRAIT) {
                applyTopBottomHalf(postion);
                return;
            }
        } else {
            // Split switch on: a fraction in portrait gives a left panel, a full request in a
            // landscape window gives the full window unless orientation is portrait, and a
            // fraction in a landscape window gives a bottom half.
            if (postion < 1 && ChatFragmentManager.sOrientation == Configuration.ORIENTATION_PORTRAIT) {
                applyLeftRightHalf(postion, true);
                return;
            }

            if (postion >= 1 && isWindowLandscape() && ChatFragmentManager.sOrientation != Configuration.ORIENTATION_PORTRAIT) {
                applyFullWindow();
                return;
            }

            if (postion < 1 && isWindowLandscape()) {
                applyTopBottomHalf(postion);
                return;
            }
        }
        // Resource-based sizing: the frame width is a screen width times a fraction resource
        // chosen by whether the activity is landscape.
        ChatFragmentManager.sPresentLeftRight = false;
        float width;
        float radio;
        // With the multi-window switch on and the activity in multi-window mode, getScreenWidth is
        // used; every other case uses getScreenRealWidth.
        if (SwitchManager.get().isAndroidMultiWindowModuleEnable()) {
            if (ChatCommonManager.getInstance().getActivity().isInMultiWindowMode()) {
                //双屏
                if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
                    width = (float) UILibUtils.getScreenWidth(ChatCommonManager.getInstance().getActivity());
                    radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1);
                } else {
                    width = (float) UILibUtils.getScreenWidth(ChatCommonManager.getInstance().getActivity());
                    radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1);

                }
            } else {
                //单屏
                if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
                    width = (float) UILibUtils.getScreenRealWidth(ChatCommonManager.getInstance().getActivity());
                    radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1);
                } else {
                    width = (float) UILibUtils.getScreenRealWidth(ChatCommonManager.getInstance().getActivity());
                    radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1);
                }
            }
        } else {
            if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
                width = (float) UILibUtils.getScreenRealWidth(ChatCommonManager.getInstance().getActivity());
                radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1);
            } else {
                width = (float) UILibUtils.getScreenRealWidth(ChatCommonManager.getInstance().getActivity());
                radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1);
            }
        }
        int frameWidth = limitToWindowWidth((int) (width * radio));
        int frameHeight;
        // A fraction keeps the frame bottom-anchored: the base height is the total screen height
        // with a notch, or that height less 200dp without one, then clamped to the window.
        if (postion < 1) {
            ChatFragmentManager.get().sIsFullScreen = false;
            int height;
            if (NotchInScreenUtils.hasNotchInScreen(ChatCommonManager.getInstance().getActivity())) {
                height = UILibUtils.getScreenTotalHeight(ChatCommonManager.getInstance().getActivity());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d("BaseChatFrameLayout 有刘海", "height:" + height);
                }
            } else {
                height = UILibUtils.getScreenTotalHeight(ChatCommonManager.getInstance().getActivity()) - UILibUtils.dp2px(ChatCommonManager.getInstance().getActivity(), 200);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d("BaseChatFrameLayout 无刘海", "height:" + height);
                }
            }
            FrameLayout.LayoutParams rParams = new LayoutParams(limitToWindowWidth(frameWidth), limitToWindowHeight(height));
            rParams.gravity = Gravity.START | Gravity.BOTTOM;
            // With a base height of 2000 and postion 0.6, the frame is 1200 tall with a top margin
            // of 800, so it fills the lower part of that height.
            frameHeight = (int) (rParams.height * postion);
            rParams.topMargin = rParams.height - frameHeight;
            rParams.height = frameHeight;
            setLayoutParams(rParams);
            ChatHalfScreenManager.getInstance().notifyScreenChanged(false);

        } else {
            // Full size here keeps the resource-based width but takes the parent's whole height,
            // top-anchored.
            ChatFragmentManager.get().sIsFullScreen = true;
            FrameLayout.LayoutParams rParams = new LayoutParams(frameWidth, LayoutParams.MATCH_PARENT);
            rParams.gravity = Gravity.START | Gravity.TOP;
            rParams.topMargin = 0;
            setLayoutParams(rParams);
            ChatHalfScreenManager.getInstance().notifyScreenChanged(true);
        }
        postRefreshSplitChrome();
    }

    /**
     * Uses the current shared orientation as the orientation argument.
     */
    public void switchChatSize(boolean isFullScreen, double postion) {
        switchChatSize(isFullScreen, postion, ChatFragmentManager.sOrientation);
    }

    /**
     * When the split switch is off the orientation used below is forced to UNDEFINED, but the
     * portrait check at the top-bottom branch still reads the raw sOrientation argument.
     */
    public void switchChatSize(boolean isFullScreen, double postion, int sOrientation) {
        boolean foldLeftRightSplitEnable = SwitchManager.get().isFoldLeftRightSplitEnable();
        int orientation;
        if (foldLeftRightSplitEnable) {
            orientation = sOrientation;
        } else {
            orientation = Configuration.ORIENTATION_UNDEFINED;
        }
        // Every decision and LayoutParams change in this overload runs inside a Runnable handed to
        // runOnMainThread, so the flags it reads are those current when the Runnable runs.
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!foldLeftRightSplitEnable && isFullScreen) {
                    applyFullWindow();
                    return;
                }

                if (!foldLeftRightSplitEnable && !isFullScreen
                        && (sOrientation == Configuration.ORIENTATION_PORTRAIT || isWindowLandscape())) {
                    // A position outside the open range 0 to 1 becomes 0.5; for example 0 or 1.2
                    // gives a half-height frame.
                    double position = postion > 0 && postion < 1 ? postion : 0.5;
                    applyTopBottomHalf(position);
                    return;
                }

                if (foldLeftRightSplitEnable && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    double position = postion > 0 && postion < 1 ? postion : 0.5;
                    applyLeftRightHalf(position, true);
                    return;
                }

                if (foldLeftRightSplitEnable && isFullScreen) {
                    applyFullWindow();
                    return;
                }

                if (foldLeftRightSplitEnable && orientation != Configuration.ORIENTATION_PORTRAIT && !isFullScreen && isWindowLandscape()) {
                    double position = postion > 0 && postion < 1 ? postion : 0.5;
                    applyTopBottomHalf(position);
                    return;
                }

                // Generic path for a non-portrait, non-full-screen request: the half-screen
                // variant is used only when both the switch-by-half-screen and half-screen
                // switches are on.
                ChatFragmentManager.sPresentLeftRight = false;
                if (orientation != Configuration.ORIENTATION_PORTRAIT && !isFullScreen) {
                    double position = postion > 0 && postion < 1 ? postion : 0.5;
                    if (SwitchManager.get().isSwitchByHalfScreenEnable() && SwitchManager.get().isHalfScreenEnable()) {
                        switchChatSizeByIsFullScreen(false, position);
                    } else {
                        switchChatSize(position);
                    }
                    // With edge-to-edge enabled, insets are requested again so the new frame shape
                    // receives current window insets.
                    if (ChatEdgeToEdge.isEnabled()) {
                        requestApplyInsets();
                    }
                    return;
                }

                if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                    switchChatSizeByIsFullScreen(isFullScreen, postion);
                } else {
                    switchChatSize(postion);
                }
                if (ChatEdgeToEdge.isEnabled()) {
                    requestApplyInsets();
                }
            }
        });
    }

    /**
     * Clears every margin as well as using MATCH_PARENT, so no offset from a previous half layout
     * survives.
     */
    private void applyFullWindow() {
        ChatFragmentManager.sPresentLeftRight = false;
        ChatFragmentManager.get().sIsFullScreen = true;
        FrameLayout.LayoutParams rParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rParams.gravity = Gravity.START | Gravity.TOP;
        rParams.topMargin = 0;
        rParams.leftMargin = 0;
        rParams.rightMargin = 0;
        rParams.bottomMargin = 0;
        setLayoutParams(rParams);
        ChatHalfScreenManager.getInstance().notifyScreenChanged(true);
        if (ChatEdgeToEdge.isEnabled()) {
            requestApplyInsets();
        }
        postRefreshSplitChrome();
    }

    /**
     * True when the LayoutParams are not FrameLayout ones or either axis is not MATCH_PARENT.
     */
    private boolean needsFullWindowRepair() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return true;
        }

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) getLayoutParams();
        return flp.width != FrameLayout.LayoutParams.MATCH_PARENT
                || flp.height != FrameLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Bottom-anchored, full-width frame whose height is the host height times the split position,
     * with 0.5 used for a position outside 0 to 1.
     */
    private void applyTopBottomHalf(double position) {
        ChatFragmentManager.sPresentLeftRight = false;
        ChatFragmentManager.get().sIsFullScreen = false;
        double splitPosition = position > 0 && position < 1 ? position : 0.5;
        int hostHeight = currentWindowSize(false);
        // When the content and decor views are unmeasured, the total screen height stands in; with
        // no activity it stays 0.
        if (hostHeight <= 0) {
            Activity activity = ChatCommonManager.getInstance().getActivity();
            hostHeight = activity == null ? 0 : UILibUtils.getScreenTotalHeight(activity);
        }
        // For a host height of 2400 and position 0.5, the frame is 1200 tall.
        int frameHeight = hostHeight > 0 ? (int) (hostHeight * splitPosition) : 0;
        // A height of zero would hide the frame, so WRAP_CONTENT is used when no host height could
        // be found.
        if (frameHeight <= 0) {
            frameHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
        FrameLayout.LayoutParams rParams = new LayoutParams(LayoutParams.MATCH_PARENT, frameHeight);
        rParams.gravity = Gravity.START | Gravity.BOTTOM;
        rParams.topMargin = 0;
        rParams.leftMargin = 0;
        rParams.rightMargin = 0;
        rParams.bottomMargin = 0;
        setLayoutParams(rParams);
        ChatHalfScreenManager.getInstance().notifyScreenChanged(false);
        if (ChatEdgeToEdge.isEnabled()) {
            requestApplyInsets();
        }
        postRefreshSplitChrome();
    }

    /**
     * 判断是否需要改回顶底半屏：当前为左侧侧栏；或横屏下高度占满、宽度超出窗口、
     * 或宽度明显小于窗口宽度。
     */
    private boolean needsTopBottomRepair(int windowWidth) {
        if (isLeftSidePanel(windowWidth)) {
            return true;
        }
        if (isWindowLandscape() && getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) getLayoutParams();
            if (flp.height == FrameLayout.LayoutParams.MATCH_PARENT) {
                return true;
            }
            if (windowWidth > 0 && flp.width > windowWidth) {
                return true;
            }
            // The tolerance is the larger of 8 and one twentieth of the window width: for 1080 it
            // is 54, so a frame narrower than 1026 counts as needing repair; for 100 it is 8.
            int edge = Math.max(8, windowWidth / 20);
            if (windowWidth > 0 && flp.width > 0 && flp.width < (windowWidth - edge)) {
                return true;
            }
        }
        return false;
    }

    private void applyLeftRightHalf(double frameRadio, boolean updateHostOrientation) {
        // Without the split switch no side panel is built, and the request goes to
        // switchChatSize(double) with the ratio limited to the open range 0 to 1, else 0.5.
        if (!SwitchManager.get().isFoldLeftRightSplitEnable()) {
            ChatFragmentManager.sPresentLeftRight = false;
            double radio = frameRadio > 0 && frameRadio < 1 ? frameRadio : 0.5;
            switchChatSize(radio);
            return;
        }

        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }

        // A ratio of 0 or less becomes 0.5 and one over 1 becomes 1; for a host width of 1080 and
        // ratio 0.4, the panel is 432 wide.
        float position = frameRadio <= 0 ? 0.5f : (float) frameRadio;
        if (position > 1) {
            position = 1f;
        }

        int hostWidth = currentWindowSize(true);
        // Host width falls back from the measured content or decor view to the screen width, then
        // to the real screen width.
        if (hostWidth <= 0) {
            hostWidth = UILibUtils.getScreenWidth(activity);
        }
        if (hostWidth <= 0) {
            hostWidth = UILibUtils.getScreenRealWidth(activity);
        }
        int frameWidth = (int) (hostWidth * position);
        // A width that truncates to 0, such as ratio 0.0005 on 1080, becomes half the host width.
        if (frameWidth <= 0) {
            frameWidth = hostWidth / 2;
        }
        int maxWidth = limitToWindowWidth(frameWidth);

        ChatFragmentManager.get().sIsFullScreen = false;
        ChatFragmentManager.sPresentLeftRight = true;
        // Recording portrait as the shared orientation makes later listener passes in
        // fitVerticalHalfToWindow treat this frame as side-panel mode.
        if (updateHostOrientation) {
            ChatFragmentManager.sOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        FrameLayout.LayoutParams rParams = new LayoutParams(maxWidth, LayoutParams.MATCH_PARENT);
        rParams.gravity = Gravity.TOP | Gravity.LEFT;
        rParams.topMargin = 0;
        rParams.leftMargin = 0;
        rParams.rightMargin = 0;
        rParams.bottomMargin = 0;
        setLayoutParams(rParams);
        ChatHalfScreenManager.getInstance().notifyScreenChanged(false);
        if (ChatEdgeToEdge.isEnabled()) {
            requestApplyInsets();
        }
        // Same chrome refresh as postRefreshSplitChrome, posted after the new LayoutParams are
        // set.
        post(new Runnable() {
            @Override
            public void run() {
                ChatFragmentManager.get().refreshSplitActionBar();
                ChatFragmentManager.updateOutsideDismiss();
            }
        });
    }

    private void switchChatSizeByIsFullScreen(boolean isFullScreen, double postion) {
        // A position of exactly 1 becomes 0.5, so a full-value request here yields a half frame
        // unless isFullScreen is set.
        postion = postion == 1 ? 0.5 : postion;
        if (!SwitchManager.get().isFoldLeftRightSplitEnable() && isFullScreen) {
            applyFullWindow();
            return;
        }

        // The same shape choices as switchChatSize(double), but keyed on isFullScreen rather than
        // on the position value.
        if (!SwitchManager.get().isFoldLeftRightSplitEnable() && !isFullScreen
                && (isWindowLandscape() || ChatFragmentManager.sOrientation == Configuration.ORIENTATION_PORTRAIT)) {
            applyTopBottomHalf(postion);
            return;
        }

        if (SwitchManager.get().isFoldLeftRightSplitEnable() && isFullScreen
                && ChatFragmentManager.sOrientation != Configuration.ORIENTATION_PORTRAIT) {
            applyFullWindow();
            return;
        }

        if (SwitchManager.get().isFoldLeftRightSplitEnable() && !isFullScreen
                && ChatFragmentManager.sOrientation == Configuration.ORIENTATION_PORTRAIT) {
            applyLeftRightHalf(postion, true);
            return;
        }

        if (SwitchManager.get().isFoldLeftRightSplitEnable() && !isFullScreen && isWindowLandscape()) {
            applyTopBottomHalf(postion);
            return;
        }

        ChatFragmentManager.sPresentLeftRight = false;
        float width;
        float radio;
        if (SwitchManager.get().isAndroidMultiWindowModuleEnable()) {
            if (ChatCommonManager.getInstance().getActivity().isInMultiWindowMode()) {
                //双屏
                if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
                    width = (float) UILibUtils.getScreenWidth(ChatCommonManager.getInstance().getActivity());
                    radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1);
                } else {
                    width = (float) UILibUtils.getScreenWidth(ChatCommonManager.getInstance().getActivity());
                    radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1);

                }
            } else {
                //单屏
                if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
                    width = (float) UILibUtils.getScreenRealWidth(ChatCommonManager.getInstance().getActivity());
                    radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1);
                } else {
                    width = (float) UILibUtils.getScreenRealWidth(ChatCommonManager.getInstance().getActivity());
                    radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1);
                }
            }
        } else {
            if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
                width = (float) UILibUtils.getScreenRealWidth(ChatCommonManager.getInstance().getActivity());
                radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1);
            } else {
                width = (float) UILibUtils.getScreenRealWidth(ChatCommonManager.getInstance().getActivity());
                radio = ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1);
            }
        }
        int frameWidth = limitToWindowWidth((int) (width * radio));
        // With half-screen on, isFullScreen chooses between a full-height frame and a
        // bottom-anchored fraction; with it off the frame is always full height.
        if (SwitchManager.get().isHalfScreenEnable()) {
            int frameHeight;
            if (isFullScreen) {
                ChatFragmentManager.get().sIsFullScreen = true;
                FrameLayout.LayoutParams rParams = new LayoutParams(frameWidth, LayoutParams.MATCH_PARENT);
                rParams.gravity = Gravity.START | Gravity.TOP;
                rParams.topMargin = 0;
                setLayoutParams(rParams);
                ChatHalfScreenManager.getInstance().notifyScreenChanged(true);
            } else {
                ChatFragmentManager.get().sIsFullScreen = false;
                int height;
                // With the half-screen fix switch, the total screen height is used as is, and the
                // plain screen height replaces it when it reads 0.
                if (SwitchManager.get().isHalfScreenFixEnable()) {
                    height = UILibUtils.getScreenTotalHeight(ChatCommonManager.getInstance().getActivity());
                    if (height == 0) {
                        height = UILibUtils.getScreenHeight(ChatCommonManager.getInstance().getActivity());
                    }
                } else {
                    if (NotchInScreenUtils.hasNotchInScreen(ChatCommonManager.getInstance().getActivity())) {
                        height = UILibUtils.getScreenTotalHeight(ChatCommonManager.getInstance().getActivity());
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("BaseChatFrameLayout 有刘海", "height:" + height);
                        }
                    } else {
                        height = UILibUtils.getScreenTotalHeight(ChatCommonManager.getInstance().getActivity()) - UILibUtils.dp2px(ChatCommonManager.getInstance().getActivity(), 200);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("BaseChatFrameLayout 无刘海", "height:" + height);
                        }
                    }
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d("BaseChatFrameLayout", "height:" + height);
                }
                FrameLayout.LayoutParams rParams = new LayoutParams(frameWidth, limitToWindowHeight(height));
                rParams.gravity = Gravity.START | Gravity.BOTTOM;
                // Same bottom-anchoring as switchChatSize(double): for a base height of 2000 and
                // position 0.5, the frame is 1000 tall with a top margin of 1000.
                frameHeight = (int) (rParams.height * postion);
                rParams.topMargin = rParams.height - frameHeight;
                rParams.height = frameHeight;
                setLayoutParams(rParams);
                ChatHalfScreenManager.getInstance().notifyScreenChanged(false);
            }

        } else {
            // Half-screen off: the frame is marked full screen and spans the parent's height at
            // the resource-based width.
            ChatFragmentManager.get().sIsFullScreen = true;
            FrameLayout.LayoutParams rParams = new LayoutParams(frameWidth, LayoutParams.MATCH_PARENT);
            rParams.gravity = Gravity.START | Gravity.TOP;
            rParams.topMargin = 0;
            setLayoutParams(rParams);
            ChatHalfScreenManager.getInstance().notifyScreenChanged(true);
        }
        postRefreshSplitChrome();
    }
}
