/*
 * Base class for the chat UI fragments that runs a fixed lifecycle template for its subclasses and
 * wires the shared action bar. onCreateView sets theme, font and density, then calls
 * onFragmentCreate and createView. onViewCreated sets up the disposable, action bar, initView,
 * listeners, keyboard handling and language, then calls initData. Visibility signals from attach,
 * resume, user-visible hint and hidden changes all lead to onFragmentShow or onFragmentHide, and
 * onFragmentShow ends in onQueryData. Cross-fragment state such as the current fragment, full or
 * half screen, lock and split ratio lives in ChatFragmentManager, and SwitchManager flags choose
 * between alternative keyboard, inset and layout paths.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.event.SwitchChatSizeEvent;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.MenuPopWindow;
import com.dalrolio.ecg.chatui.halfscreen.ChatHalfScreenManager;
import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.AndroidBug5497Workaround;
import com.dalrolio.ecg.chatui.utils.ChatEdgeToEdge;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;
import com.dalrolio.ecg.chatui.utils.ManifestHelper;
import com.dalrolio.ecg.chatui.utils.ScreenDensityUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.floatmenu.MenuItem;
import com.dalrolio.ecg.chatui.view.floatmenu.PopupMenu;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.BaseChatFrameLayout;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import skin.support.utils.ContextUtil;

/**
 * Listens for its own root view attaching so show or hide is re-evaluated at attach time. It also
 * takes half-screen status callbacks, registered in onViewCreated and removed in onDestroyView.
 */
public abstract class BaseFragment extends Fragment implements View.OnAttachStateChangeListener,
        ChatHalfScreenManager.OnScreenStatusCallback {
    private static final String TAG = "BaseFragment";

    /**
     * Shared key strings for a channel id, a channel type and group members; no method of this
     * class reads them.
     */
    public static final String ID = "channel_id";

    public static final String TYPE = "channel_type";

    public static final String MEMBERS = "group_members";

    /**
     * Created by showMenuPop. onConfigurationChanged dismisses it and reopens it 500 ms later so
     * it is laid out again for the new size.
     */
    protected MenuPopWindow addPopWindow;

    /**
     * Replaced with a fresh instance on every onViewCreated, after the old one is disposed, and
     * disposed again in onDestroy. Subclasses add their subscriptions here.
     */
    public CompositeDisposable mDisposable;

    /**
     * Set and returned only through setChatTab and getChatTab; nothing in this class reads it
     * otherwise.
     */
    private ChatTab chatTab;

    /**
     * Set true in onCreateView and never reset here, so isFragmentShow can be true only after the
     * first view creation.
     */
    private boolean mCreateView = false;

    /**
     * True after onFragmentShow and false after onFragmentHide. It keeps the last show state,
     * which can differ from the live isFragmentShow check.
     */
    public boolean mFragmentShow = false;

    /**
     * Looked up in initActionbarView and null when the layout has no action bar view, which is why
     * nearly every use checks it first.
     */
    protected Actionbar mActionbar;

    /**
     * Besides the title, this view is the anchor passed to KeyboardHelper.hideKeyboard in onBack,
     * onPause, onFragmentHide and the zoom handler.
     */
    public TextView mActionBarTitle;

    /**
     * True only when the screen-layout size bits equal SCREENLAYOUT_SIZE_LARGE. Computed in
     * onCreateView and recomputed on screen-size changes in onConfigurationChanged.
     */
    public boolean isLargeScreen = false;

    static int orientation;


    /**
     * Static across all subclasses: onStart adds one and onStop removes one. With a started
     * channel fragment and a started friend fragment it is 2, and after both stop it is 0.
     */
    public static int sCount = 0;

    /**
     * Window inset handling has to be set up on the activity window before any view is created. On
     * API 35 and above edge-to-edge setup always runs. Below that, on API 30 and above, the window
     * stops fitting system windows only when the keyboard-height flag is on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ChatEdgeToEdge.setup(getActivity());
        } else if (SwitchManager.get().isKeyBoardHeightNewFixEnable() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // setDecorFitsSystemWindows exists only from API 30, which is why the R version check
            // guards this branch.
            getActivity().getWindow().setDecorFitsSystemWindows(false);  // allow content to draw behind system bars
        }
        // Runs after the window setup on every branch, handing the activity and saved state to the
        // shared fragment manager.
        ChatFragmentManager.get().onCreate(getActivity(), savedInstanceState);

    }

    /**
     * The order here matters: the theme is set before the subclass inflates so its styled
     * attributes resolve against the chat theme. mCreateView is set before onFragmentCreate, and
     * density is adjusted before createView so inflation uses the custom density.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setTheme(R.style.ChatUITTheme);
        mCreateView = true;
        onFragmentCreate(savedInstanceState);
        TypeFaceUtil.replaceSystemDefaultFont(getActivity(), TypeFaceUtil.getFontPath_ARIAL());
        // The mask keeps only the size bits, so only LARGE counts. An XLARGE or NORMAL layout
        // gives false and keeps the default density path in setResources.
        isLargeScreen = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        setResources(isLargeScreen);
        // The subclass supplies the root view; if it contains the action bar id, initActionbarView
        // picks it up in onViewCreated.
        return createView(inflater, container, savedInstanceState);
    }

    /**
     * The title is looked up first because hide and back handling use it as the keyboard anchor.
     * The disposable and action bar are ready before initView, so subclasses can subscribe and use
     * mActionbar inside initView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBarTitle = view.findViewById(R.id.ecg_chatui_actionbar_title);
        initDisposable();
        initActionbarView(view);
        initView(view);
        // Paired with onViewAttachedToWindow, so show or hide is recomputed each time this view
        // enters a window.
        view.addOnAttachStateChangeListener(this);
        // Registration is removed in onDestroyView; without that removal a destroyed view would
        // keep receiving half-screen status changes.
        ChatHalfScreenManager.getInstance().addOnScreenStatusCallback(this);
        // Runs after initActionbarView because it toggles action bar buttons.
        setViewsIfLandscape(view);
        // With this flag on in portrait, the key listener is installed once here, and onResume
        // deliberately skips installing another for the same flag.
        if (SwitchManager.get().isViewTreeObserverOp() && UILibUtils.isActivityPortrait(getActivity())) {
            getView().setOnKeyListener(mOnKeyListener);
        }
        // The three container fragments compared by simple name get only activity-level
        // edge-to-edge setup. Every other fragment binds one keyboard helper to its own view, and
        // the first enabled option wins: edge-to-edge, then either view-tree flag (both use
        // KeyboardHelper), then AndroidBug5497Workaround. A failure is logged so the rest of view
        // setup still runs.
        try {
            String simpleName = getClass().getSimpleName();
            if (simpleName.equals(ChatChannelFragment.class.getSimpleName())
                    || simpleName.equals("CustomFragment")
                    || simpleName.equals(AllianceContainerFragment.class.getSimpleName())) {
                if (ChatEdgeToEdge.isEnabled()) {
                    ChatEdgeToEdge.setup(getActivity());
                }
            } else {
                if (ChatEdgeToEdge.isEnabled()) {
                    ChatEdgeToEdge.attach(getActivity(), getView());
                } else if (SwitchManager.get().isViewTreeObserverOp()) {
                    KeyboardHelper.assistActivity(getActivity(), getView());
                } else if (SwitchManager.get().isViewTreeObserverOp1()) {
                    KeyboardHelper.assistActivity(getActivity(), getView());
                } else {
                    AndroidBug5497Workaround.assistActivity(getActivity(), getView());
                }
            }

        } catch (Exception e) {
            SDKLog.e(TAG, " onViewCreated err:", e);
        }

        if (null != mActionbar) {
            TypeFaceUtil.setTypeface(mActionbar.getTitleView(), TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        }

        // When system-language translation is off, the app resources are switched to the friend
        // manager's language before initData, so text loaded there uses that locale.
        if (!SwitchManager.get().isTranslateSystemLanguageEnable()) {
            initLanguage(ChatApiManager.getInstance().getFriendManager().getLanguage(),
                    ContextUtil.getAppContext().getResources());
        }
        initData();
        // Passes true here, while the auto-translate click handler passes false after the user
        // toggles the setting.
        ChatDotManager.autoTranslateFirstStateDot(true);
        // Split buttons are refreshed immediately and again in a posted runnable after the first
        // layout pass, when sizes are known. The runnable re-checks the field and also refreshes
        // outside-dismiss state, which happens only when an action bar exists.
        if (null != mActionbar) {
            mActionbar.refreshSplitButtons();
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mActionbar) {
                        mActionbar.refreshSplitButtons();
                    }
                    ChatFragmentManager.updateOutsideDismiss();
                }
            });

        }
    }

    /**
     * Only ACTION_DOWN of BACK is handled: it calls onBack and returns true to consume it. All
     * other keys and every ACTION_UP return false and pass on. A back press sends DOWN, which is
     * consumed, then UP, which falls through.
     */
    private final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        onBack();
                    }
                    break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_ENDCALL:
                    default: {
                        // no op
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onViewAttachedToWindow(View v) {
        // A view that is attached and fully shown triggers show. One that is visible but fails the
        // user-visible-hint check triggers hide. If it is not visible at all, neither runs.
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    public void recordState() {

    }

    /**
     * The key listener is always cleared. The attach-state listener and the action bar click
     * listener are removed only with the memory-optimization flag. The half-screen callback is
     * always removed, matching its registration in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != getView()) {
            getView().setOnKeyListener(null);
            if (SwitchManager.get().isAndroidMemoryOptEnable()) {
                getView().removeOnAttachStateChangeListener(this);
            }
        }

        if (SwitchManager.get().isAndroidMemoryOptEnable()) {
            if (null != mActionbar) {
                mActionbar.setOnClickListener(null);
            }
        }
        ChatHalfScreenManager.getInstance().removeOnScreenStatusCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Counted in onStart and onStop, so sCount follows started fragments, not created ones.
        sCount++;
    }

    @Override
    public void onStop() {
        super.onStop();
        sCount--;
    }

    /**
     * Disposing first keeps subscriptions from a previous view, such as one recreated when coming
     * back from the back stack, from staying live next to the new ones.
     */
    private void initDisposable() {
        clearDisposable();
        mDisposable = new CompositeDisposable();
    }

    /**
     * Silently does nothing when the layout had no action bar.
     */
    protected void setActionbar(CharSequence title) {
        if (null != mActionbar) {
            mActionbar.setTitle(title);
        }
    }

    /**
     * A null or already-disposed container is left as is. The field keeps pointing at the disposed
     * container until initDisposable replaces it.
     */
    private void clearDisposable() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Mirrors the attach-time show or hide decision. When the input-view-gone flag is on, it
     * re-applies the same keyboard and edge-to-edge choice as onViewCreated on each resume. The
     * focus and key-listener setup below runs only in portrait.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentShow()) {
            onFragmentShow();
            if (SwitchManager.get().isAndroidInputViewGoneFixEnable()) {
                try {
                    String simpleName = getClass().getSimpleName();
                    if (simpleName.equals(ChatChannelFragment.class.getSimpleName())
                            || simpleName.equals("CustomFragment")
                            || simpleName.equals(AllianceContainerFragment.class.getSimpleName())) {
                        if (ChatEdgeToEdge.isEnabled()) {
                            ChatEdgeToEdge.setup(getActivity());
                        }
                    } else {
                        if (ChatEdgeToEdge.isEnabled()) {
                            ChatEdgeToEdge.attach(getActivity(), getView());
                        } else if (SwitchManager.get().isViewTreeObserverOp()) {
                            KeyboardHelper.assistActivity(getActivity(), getView());
                        } else if (SwitchManager.get().isViewTreeObserverOp1()) {
                            KeyboardHelper.assistActivity(getActivity(), getView());
                        } else {
                            AndroidBug5497Workaround.assistActivity(getActivity(), getView());
                        }
                    }

                } catch (Exception e) {
                    SDKLog.e(TAG, " onResume err:", e);
                }
            }
        } else if (isVisible()) {
            onFragmentHide();
        }
        // In landscape the method returns here, so no focus request and no key listener are
        // installed from onResume.
        if (!UILibUtils.isActivityPortrait(getActivity())) {
            return;
        }
        if (null != getView()) {
            // A View.OnKeyListener receives hardware keys only while its view has focus, so the
            // root view is made focusable and focused before a listener is attached.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            if (SwitchManager.get().isViewTreeObserverOp()) {
                // key listener is already set in onViewCreated
            } else if (SwitchManager.get().isViewTreeObserverOp1()) {
                // The weak variant keeps the fragment from being reachable through the view's
                // listener, so the view alone does not keep it alive.
                getView().setOnKeyListener(new WeakOnKeyListener(this));
            } else {
                getView().setOnKeyListener(mOnKeyListener);
            }
        }
    }

    /**
     * onFragmentShow can run here before the view exists. It guards its getView use but still
     * calls onQueryData. Losing the hint only hides when the fragment is currently visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }

    }

    /**
     * Hiding always calls onFragmentHide. Un-hiding calls onFragmentShow only with the
     * message-point flag, skipping FriendChoiceFragment. Otherwise it needs the half-screen flag
     * and this class being in ChatFragmentManager's stack. With neither flag nothing is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHide();
        } else {
            if (SwitchManager.get().isMsgPointEnable()) {
                if (!(this instanceof FriendChoiceFragment)) {
                    onFragmentShow();
                }
            } else if (SwitchManager.get().isHalfScreenOpEnable()) {
                if (ChatFragmentManager.get().isInStack(this.getClass())) {
                    onFragmentShow();
                }
            }

        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onHiddenChanged hidden: " + hidden);
        }
    }

    /**
     * All three must hold: the view was created, the user-visible hint is set, and the fragment is
     * visible. A fragment hidden through a transaction has isVisible false and so returns false
     * even with the hint set.
     */
    protected boolean isFragmentShow() {
        return mCreateView && getUserVisibleHint() && isVisible();
    }

    /**
     * Can run several times for one appearance, for example from both onViewAttachedToWindow and
     * onResume, so onQueryData implementations should tolerate repeats. It also makes this
     * fragment the manager's current fragment, which the back, zoom and auto-translate handlers
     * consult.
     */
    public void onFragmentShow() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, getClass().getSimpleName() + ", onFragmentShow()");
        }
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }
        mFragmentShow = true;
        ChatFragmentManager.get().setNowFragment(this);
        // The chat view has opened: the user lookups paused while it opened go on.
        if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
            UserManager.getInstance().enableNetworkRequest("chat_view_shown");
        }
        onQueryData();
    }

    /**
     * Must return the root view; if it includes the action bar id and title id, the shared action
     * bar behaviour is wired automatically.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected boolean isFragmentHide() {
        return !isFragmentShow();
    }

    /**
     * Called from onCreateView after mCreateView is set, but before the font, density and
     * createView steps.
     */
    protected abstract void onFragmentCreate(Bundle savedInstanceState);

    /**
     * Called after mDisposable and mActionbar are ready, and before the keyboard helpers are bound
     * to the view.
     */
    protected abstract void initView(View view);

    /**
     * Called near the end of onViewCreated, after the language locale has been applied.
     */
    protected abstract void initData();

    /**
     * Invoked at the end of every onFragmentShow, so it runs on each appearance, not once.
     */
    protected abstract void onQueryData();

    /**
     * Clears the show flag and drops the soft keyboard, using the title view as the anchor.
     */
    protected void onFragmentHide() {
        mFragmentShow = false;
        KeyboardHelper.hideKeyboard(getActivity(), mActionBarTitle);
    }

    public void hideExpandView() {
    }

    /**
     * Returns early with mActionbar null when the layout lacks the bar. The manager's current
     * fragment is set to this one only in onFragmentShow, so here it may still be the previously
     * shown fragment, and the zoom and channel-config buttons follow that fragment and the
     * full-screen state.
     */
    protected void initActionbarView(final View view) {
        mActionbar = (Actionbar) view.findViewById(R.id.ecg_chatui_actionbar);
        if (mActionbar == null) return;
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            Fragment mNowFragment = ChatFragmentManager.get().getNowFragment();
            // 设置缩放按钮是否显示
            if (mNowFragment != null) {
                if ((mNowFragment instanceof ChatMainFragment || mNowFragment instanceof ChatFragment)
                        && ChatFragmentManager.get().isFullScreen()) {
                    mActionbar.showActionbarZoom(true);
                } else {
                    mActionbar.showActionbarZoom(false);
                }
                // The channel-config button appears only when its flag is on and the server config
                // lists at least one user-modifiable channel or game type.
                if (SwitchManager.get().isUserConfigChannelVisibilityEnable()
                        && (!ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty() || !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty())) {
                    mActionbar.showUserConfigChannel(true);
                } else {
                    mActionbar.showUserConfigChannel(false);
                }
            }
        }

        // One listener serves the whole bar and branches on the id of the clicked view passed in.
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_detail) {
                    onDetail();
                } else if ((v.getId() == R.id.ecg_chatui_actionbar_add) || (v.getId() == R.id.ecg_chatui_actionbar_create)) {
                    // With the group-chat flag on, adding is allowed only when the game context
                    // and its config exist and report canGroupChat. Otherwise a toast with the
                    // game's "chatDesc001" text is shown. With the flag off, adding is always
                    // allowed.
                    if (SwitchManager.get().isCanGroupChatEnable()) {
                        boolean canGroupChat = false;
                        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                        if (gameContext != null && gameContext.getConfig() != null) {
                            canGroupChat = gameContext.getConfig().isCanGroupChat();
                        }

                        if (canGroupChat) {
                            onAdd(view);
                        } else {
                            String info = LanguageManager.getInstance().getDialogFromGame("chatDesc001");
                            ToastUtil.showShortToastCenter(info);
                        }
                    } else {
                        onAdd(view);
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_add_menu_list) {
                    showMenuPop(v);
                } else if (v.getId() == R.id.ecg_chatui_actionbar_config_channel) {
                    if (SwitchManager.get().isUserConfigChannelVisibilityEnable()) {
                        showChannelVisibilityConfigPopMenu(v);
                    }

                } else if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                } else if (v.getId() == R.id.ecg_fl_auto_trans) {
                    // Flips the stored "auto_translate" boolean and records that the user set it.
                    // When stored false, isChecked becomes true, the value is saved, and a current
                    // BaseChatFragment translates its messages. When stored true, it becomes false
                    // and no translation call is made.
                    if (SwitchManager.get().isAutoTranslateEnable()) {
                        boolean isChecked = !SPUtil.getBoolean("auto_translate");
                        mActionbar.setAutoTranslateEnable(isChecked);

                        SPUtil.setBoolean("auto_translate", isChecked);
                        SPUtil.setBoolean("auto_translate_user_setting", true);

                        Fragment fragment = ChatFragmentManager.get().getNowFragment();
                        if (fragment instanceof BaseChatFragment && isChecked) {
                            ((BaseChatFragment) fragment).autoMultiTranslate();
                        }
                        ChatDotManager.autoTranslateFirstStateDot(false);
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_send) {
                    onShare();
                } else if ((v.getId() == R.id.ecg_chatui_actionbar_lock)
                        || (v.getId() == R.id.ecg_chatui_actionbar_lock_full)) {
                    // The lock is a static flag shared by every fragment, so the icon and the
                    // outside-dismiss behaviour are refreshed right after flipping it.
                    ChatFragmentManager.sChatLocked = !ChatFragmentManager.sChatLocked;
                    mActionbar.updateLockIcon();
                    ChatFragmentManager.updateOutsideDismiss();
                } else if ((v.getId() == R.id.ecg_chatui_actionbar_zoom_in)
                        || (v.getId() == R.id.ecg_chatui_actionbar_zoom_out)) {

                    // 放大/缩小
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                        // Switching from full to half screen. With switch-by-half-screen, sRadio
                        // is used as is. Otherwise a ratio of 1 is replaced by 0.5, so sRadio 1
                        // gives 0.5 and sRadio 0.6 stays 0.6. The UnityManager API is told status
                        // 1 with that ratio.
                        if (ChatFragmentManager.get().isFullScreen()) { // 切换半屏
                            // 是否根据半屏比例切换
                            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                                UnityManager.get().getAPI().notifyChatUIStatusNew(1, ChatFragmentManager.sRadio);
                            } else {
                                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio == 1 ? 0.5 : ChatFragmentManager.sRadio); // 半屏
                                UnityManager.get().getAPI().notifyChatUIStatusNew(1, ChatFragmentManager.sRadio == 1 ? 0.5f : ChatFragmentManager.sRadio);
                            }

                            // Listeners on the event bus learn of the size change before the bar
                            // is switched to its half-screen layout.
                            EventBus.getDefault().post(new SwitchChatSizeEvent(false));
                            mActionbar.switchActionbar(false);
                            mActionbar.showActionbarZoom(true);
                            // tablayout
                            if (null != chatMainFragment) {
                                Fragment currentFragment = ChatFragmentManager.get().getNowFragment();
                                if (null != currentFragment) {
                                    if (currentFragment instanceof ChatChannelFragment || currentFragment instanceof AllianceContainerFragment) {
                                        chatMainFragment.setHalfScreenTitle(ChatTabManager.get()
                                                .getTitle(chatMainFragment.getCurrentTabIndex()));
                                    }
                                }

                                ChatTabLayout tabLayout = chatMainFragment.getTabLayout();
                                if (null != tabLayout) {
                                    // 左右分屏时显示 tablayout
                                    if (ChatFragmentManager.isLeftRightSplit()) {
                                        tabLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        tabLayout.setVisibility(View.GONE);
                                    }
                                }


                            }
                            KeyboardHelper.hideKeyboard(getActivity(), mActionBarTitle);
                        } else { // 切换全屏
                            // 是否根据半屏比例切换
                            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                                ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
                                UnityManager.get().getAPI().notifyChatUIStatusNew(2, ChatFragmentManager.sRadio);
                            } else {
                                ChatFragmentManager.get().switchChatSize(true, 1.0);
                                UnityManager.get().getAPI().notifyChatUIStatusNew(2, 1f);
                            }
                            EventBus.getDefault().post(new SwitchChatSizeEvent(true));
                            mActionbar.switchActionbar(true);
                            mActionbar.showActionbarZoom(true);
                            if (null != chatMainFragment) {
                                ChatTabLayout tabLayout = chatMainFragment.getTabLayout();
                                if (null != tabLayout) {
                                    tabLayout.setVisibility(View.VISIBLE);
                                }
                                chatMainFragment.showFriendView(false);
                            }

                            Fragment currentFragment = ChatFragmentManager.get().getNowFragment();
                            if (null != currentFragment) {
                                if (currentFragment instanceof ChatFragment) {
                                    ((ChatFragment) currentFragment).showFriendView(false);
                                }
                            }
                        }
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_half_screen_back) {
                    // 半屏返回
                    if (ChatFragmentManager.isLeftRightSplit()) {
                        // In left-right split this acts as plain back. Otherwise, under the
                        // half-screen flag, a ChatFragment shows its friend view when a main
                        // fragment exists and falls back to onBack when it does not. Any other
                        // fragment asks the main fragment to show its friend view.
                        onBack();
                    } else if (SwitchManager.get().isHalfScreenOpEnable()) {
                        Fragment fragment = ChatFragmentManager.get().getNowFragment();
                        if (null != fragment) {
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (fragment instanceof ChatFragment) {
                                if (null != chatMainFragment) {
                                    ((ChatFragment) fragment).showFriendView();
                                } else {
                                    onBack();
                                }
                            } else {
                                if (null != chatMainFragment) {
                                    chatMainFragment.showFriendView();
                                }
                            }
                        }
                    }
                } else if (v.getId() == R.id.ecg_fl_half_srceen_close) {
                    // Only active with the half-screen flag; closes the stack and then drops the
                    // keyboard anchored on the bar.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        onClose();
                        KeyboardHelper.hideKeyboard(getActivity(), mActionbar);
                    }
                } else if (v.getId() == R.id.ecg_chatui_actionbar_group_tips) {
                    showCanGroupTips();
                }
            }
        });
    }

    /**
     * Same key handling as mOnKeyListener but with the fragment held weakly. Being a static nested
     * class, it holds no implicit outer reference. If the fragment has been collected, the back
     * press is still consumed but nothing else happens.
     */
    static class WeakOnKeyListener implements View.OnKeyListener {
        final WeakReference<BaseFragment> reference;

        WeakOnKeyListener(BaseFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        BaseFragment fragment = reference.get();
                        if (null != fragment) {
                            fragment.onBack();
                        }
                    }
                    break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_ENDCALL:
                    default: {
                        // no op
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a toggle menu with a channel section and then a game-type section, each headed by a
     * title item only when its server list is non-empty. A toggle starts on only when the per-user
     * stored value for that key is exactly "1". A stored "0", or a missing key
     * (String.valueOf(null) gives "null"), starts off.
     */
    private void showChannelVisibilityConfigPopMenu(View view) {

        List<Integer> modifyChannelVisibility = ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility();

        Map<String, String> channelVisibilityConfig = LocalConfig.getChannelVisibilityConfig(getActivity(), UserManager.getInstance().getCurrentUserId());

        // The size is only a capacity hint; title items and skipped entries make the final count
        // differ.
        List<MenuItem> items = new ArrayList<>(modifyChannelVisibility.size());

        String itemTitle = LanguageManager.getLangKey("chatChannelsHiddenTitle");
        if (!modifyChannelVisibility.isEmpty()) {
            items.add(new MenuItem(itemTitle, MenuItem.MENU_ITEM_TYPE_TITLE_CHANNEL));
        }


        // Null entries are skipped, and a channel type matching none of the branches adds no item.
        for (Integer channelType : modifyChannelVisibility) {
            if (channelType == null) {
                continue;
            }
            if (channelType == ChannelType.COUNTRY.value()) {
                items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_country_select,
                        LanguageManager.getLangKey("Country_Chat"), true,
                        channelType,
                        "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.COUNTRY.value())))),
                        MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL

                ));
            } else if (channelType == ChannelType.ALLIANCE.value()) {
                items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_alliance_select
                        , LanguageManager.getLangKey("Alliance_Chat"), true,
                        channelType,
                        "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.ALLIANCE.value())))),
                        MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
            } else if (channelType == ChannelType.BATTLEFIELD_KVK.value()) {
                items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_battlefield_select
                        , LanguageManager.getLangKey("BattleField_Chat"), true,
                        channelType,
                        "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_KVK.value())))),
                        MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
            } else if (channelType == ChannelType.BATTLEFIELD_CORPS.value()) {
                items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_corps_select
                        , LanguageManager.getLangKey("Corps_Chat"), true,
                        channelType,
                        "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value())))),
                        MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
            } else if (channelType == ChannelType.BATTLEFIELD_TVT.value()) {
                // The battle-title-tips flag only switches the label key between the "...GameName"
                // and "..._Chat" texts; the icon and stored state are the same in both cases.
                if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                    items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_tvt_select
                            , LanguageManager.getLangKey("tvtGameName"), true,
                            channelType,
                            "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_TVT.value())))),
                            MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
                } else {
                    items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_tvt_select
                            , LanguageManager.getLangKey("Tvt_Chat"), true,
                            channelType,
                            "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_TVT.value())))),
                            MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));

                }

            } else if (channelType == ChannelType.BATTLEFIELD_DTC.value()) {
                if (SwitchManager.get().isBattleTitleTipsOptEnable()) {

                    items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_dtc_select
                            , LanguageManager.getLangKey("dtcGameName"), true,
                            channelType,
                            "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_DTC.value())))),
                            MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
                } else {
                    items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_dtc_select
                            , LanguageManager.getLangKey("Dtc_Chat"), true,
                            channelType,
                            "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_DTC.value())))),
                            MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
                }

            } else if (channelType == ChannelType.BATTLEFIELD_QW.value()) {
                if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                    items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_kqz_select
                            , LanguageManager.getLangKey("qwGameName"), true,
                            channelType,
                            "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_QW.value())))),
                            MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
                } else {
                    items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_kqz_select
                            , LanguageManager.getLangKey("Qw_Chat"), true,
                            channelType,
                            "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_QW.value())))),
                            MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
                }

            } else if (channelType == ChannelType.TvTCreateRoom.value()) {
                items.add(new MenuItem(R.drawable.ecgnc_icon_create_room_chat
                        , LanguageManager.getLangKey("TCRtext003"), true,
                        channelType,
                        "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.TvTCreateRoom.value())))),
                        MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
            } else if (channelType == ChannelType.MigrateServer.value()) {
                items.add(new MenuItem(R.drawable.ecgnc_icon_migrate_server_room_chat
                        , LanguageManager.getLangKey("QF_Word_Season_Name"), true,
                        channelType,
                        "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.MigrateServer.value())))),
                        MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
            } else if (channelType == ChannelType.BATTLEFIELD_CAMP.value()) {
                items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_corps_select
                        , LanguageManager.getLangKey("Camp_Chat"), true,
                        channelType,
                        "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value())))),
                        MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
            } else if (channelType == ChannelType.PLUNDER_LAND.value()) {
                if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                    items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_plunder_land_select
                            , LanguageManager.getLangKey("bgtGameName"), true,
                            channelType,
                            "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.PLUNDER_LAND.value())))),
                            MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
                } else {
                    items.add(new MenuItem(R.drawable.ecgnc_icon_chat_tab_plunder_land_select
                            , LanguageManager.getLangKey("Bgt_chat"), true,
                            channelType,
                            "1".equals(String.valueOf(channelVisibilityConfig.get(String.valueOf(ChannelType.PLUNDER_LAND.value())))),
                            MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL));
                }

            }
        }

        // Game-type items use the same "1" rule against a separate per-user store keyed by the
        // game type as a string.
        List<ChatConfig.ModifyGameTypeInfo> modifyGameTypeConfig = ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility();
        Map<String, String> gameTypeVisibilityConfig = LocalConfig.getGameTypeVisibilityConfig(getActivity(), UserManager.getInstance().getCurrentUserId());
        String gameTypeItemTitle = LanguageManager.getLangKey("chatCardHiddenSetting");

        if (!modifyGameTypeConfig.isEmpty()) {
            items.add(new MenuItem(gameTypeItemTitle, MenuItem.MENU_ITEM_TYPE_TITLE_GAME_TYPE));
        }

        for (ChatConfig.ModifyGameTypeInfo info : modifyGameTypeConfig) {
            if (info == null) {
                continue;
            }
            // The item gets a remote icon URL built from the config icon, plus a local drawable
            // alongside it.
            items.add(new MenuItem(MessageItemViewHelper.getRightIconUrl(info.getIcon())
                    , R.drawable.ecgnc_game_share_icon_invite, LanguageManager.getLangKey(info.getTitle()), true,
                    info.getGameType(),
                    "1".equals(String.valueOf(gameTypeVisibilityConfig.get(String.valueOf(info.getGameType())))),
                    MenuItem.MENU_ITEM_TYPE_ITEM_GAME_TYPE));
        }

        // Width comes from a dimension resource, height wraps the content, and the background is
        // not dimmed.
        PopupMenu popupMenu = new PopupMenu(getActivity()).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).
                setWidth(getResources().getDimensionPixelSize(R.dimen.ecg_chatui_menu_popup_width))
                .showIcon(true).dimBackground(false).needAnimationStyle(true);
        popupMenu.addMenuList(items).setOnMenuItemToggleStateChanageListener(new PopupMenu.OnMenuItemToggleStateChangedListener() {
            @Override
            public void onMenuItemToggleChanged(int position, boolean toggle, CompoundButton compoundButton, MenuItem item) {
                // With no item to apply the change to, the switch is flipped back to its previous
                // state.
                if (item == null) {
                    compoundButton.setChecked(!toggle);
                    return;
                }
                HashMap<String, String> dotParams = new HashMap<>();

                // The event payload falls back to the common manager's user id when UserManager
                // has none. The stored settings are still written under UserManager's id.
                String currentUserId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();


                dotParams.put("userId", currentUserId);
                // Turning a channel toggle on shows the hidden tip and sends actionType "1";
                // turning it off sends "2". The store gets "1" or "0" to match. The event is sent
                // in finally, when tracking is enabled in config, even if saving throws.
                if (item.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL) {
                    dotParams.put("channelType", "1");
                    String actionType = "2";
                    if (toggle) {
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chatChannelsHiddenTips", item.getContentStr()));
                        actionType = "1";
                    }
                    dotParams.put("actionType", actionType);
                    try {
                        LocalConfig.updateChanelConfigByUser(getActivity(), UserManager.getInstance().getCurrentUserId(), (item.getSupportType()) + "", toggle ? "1" : "0");
                    } catch (Exception e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onMenuItemToggleChanged exception:" + e.getMessage());
                        }
                    }finally {
                        if(ChatApiManager.getInstance().getConfigManager().getConfig().isTrackHideChannelEnable()){
                            ChatApiManager.getInstance().getDot().sendEventDot("ECKChatHideChannel", dotParams);
                        }
                    }

                } else if (item.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_ITEM_GAME_TYPE) {
                    dotParams.put("gameType", "1");
                    String actionType = "2";
                    if (toggle) {
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chatCardHiddenTips", item.getContentStr()));
                        actionType = "1";
                    }
                    dotParams.put("actionType", actionType);
                    try {
                        LocalConfig.updateGameTypeConfigByUser(getActivity(), UserManager.getInstance().getCurrentUserId(), (item.getSupportType()) + "", toggle ? "1" : "0");
                        // Unread counts are recalculated on a new background thread after a
                        // game-type change. The thread starts only if the store update did not
                        // throw.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 游戏类型显示/隐藏状态变化后刷新所有频道的未读数
                                ChannelManager.getInstance().updateAllChannelListUnreadCount();
                            }
                        }).start();
                    } catch (Exception e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onMenuItemToggleChanged exception:" + e.getMessage());
                        }
                    }finally {
                        if(ChatApiManager.getInstance().getConfigManager().getConfig().isTrackHideGameShareCardMessageEnable()){
                            ChatApiManager.getInstance().getDot().sendEventDot("ECKChatHideGameShareCardMessage", dotParams);
                        }
                    }

                }
            }
        }).showAsDropDown(view, 0, 0);
    }

    /**
     * The popup is anchored top-end with an x offset equal to the screen width minus the chat
     * frame width. For example, a 2400 px screen with a 1600 px frame gives 800. The y offset
     * comes from a dimension resource.
     */
    private void showMenuPop(View addView) {
        if (getActivity() != null) {
            addPopWindow = new MenuPopWindow(getActivity());
            View targetView = addView.findViewById(R.id.ecg_chatui_actionbar_add_menu_list);
            int popWindowMarginTop = getActivity().getResources().getDimensionPixelSize(R.dimen.ecg_menu_popup_marginTop);
            int marginLeft = UILibUtils.getScreenWidth(getActivity()) - ChatFragmentManager.get().getChatFrameLayout().getWidth();
            addPopWindow.showAtLocation(targetView, Gravity.TOP | Gravity.END, marginLeft, popWindowMarginTop);
        }
    }

    /**
     * Uses the common manager's activity rather than this fragment's, and shows nothing when that
     * activity is null or finishing. The single button only dismisses the dialog.
     */
    private void showCanGroupTips() {

        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {

            String positive = LanguageManager.getLangKey("confirm");
            String content = LanguageManager.getInstance().getDialogFromGame("chatDesc002"); //chatDesc002
            String groupChatDesc003 = LanguageManager.getInstance().getDialogFromGame("chatDesc003"); //chatDesc003
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setDialogTitle(groupChatDesc003).setSinglePositive(positive).setDialogType(CommonDialog.DIALOG_TYPE_SINGLE).setDialogContent(content).setOnSingleButtonClickListener(new CommonDialog.OnSingleButtonClickListener() {
                @Override
                public void onSinglePositiveClick() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }).show();
        }
    }

    /**
     * Opens the friend screen on top of the chat main fragment through the shared manager.
     */
    protected void onDetail() {
        FriendFragment fragment = FriendFragment.newInstance();
        ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(),
                ChatFragmentManager.get().getChatMainFragment(), fragment);
    }

    /**
     * The option flag chooses between the new picker in create-group mode and the older picker in
     * start-new mode; both are pushed from the chat main fragment.
     */
    private void onAdd(View view) {
        if (SwitchManager.get().isGroupCreateAddDeleteOptionEnable()) {
            NewFriendChoiceFragment choiceFragment = NewFriendChoiceFragment.newInstance(null, null, NewFriendChoiceFragment.TYPE_OP_CREATE_GROUP);
            ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(),
                    ChatFragmentManager.get().getChatMainFragment(), choiceFragment);
        } else {
            FriendChoiceFragment choiceFragment = FriendChoiceFragment.newInstance(null, FriendChoiceFragment.TYPE_OP_START_NEW);
            // 打开fragment
            ChatFragmentManager.get().switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(),
                    ChatFragmentManager.get().getChatMainFragment(), choiceFragment);
        }
    }

    /**
     * Pops this fragment through the manager, then logs the back stack count when debug logging is
     * on.
     */
    protected void onBackStack() {
        ChatFragmentManager.get().onBackStack(this);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onBackStack before getBackStackEntryCount:"
                    + (getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() : 0));
        }
    }

    /**
     * An open @-friend picker on the current chat fragment is closed first and the back press
     * stops there. Otherwise the keyboard is hidden and the stack is popped. Under the half-screen
     * flag, a half-screen, non-split ChatFragment instead returns to the main fragment and clears
     * everything above it.
     */
    protected void onBack() {
        Fragment fragment = ChatFragmentManager.get().getNowFragment();
        if (fragment instanceof BaseChatFragment && ((BaseChatFragment) fragment).isShowFriendAtChoice) {
            ((BaseChatFragment) fragment).hideFriendAtChoice();
            return;
        }

        KeyboardHelper.hideKeyboard(getActivity(), mActionBarTitle);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onBack before getBackStackEntryCount:"
                    + (getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() : 0));
        }
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            Fragment mNowFragment = ChatFragmentManager.get().getNowFragment();
            // Under the half-screen flag nothing is popped when the manager has no current
            // fragment.
            if (fragment != null) {
                // 半屏聊天页面（非分屏）返回主界面
                if (mNowFragment instanceof ChatFragment
                        && !ChatFragmentManager.get().isFullScreen()
                        && !ChatFragmentManager.isLeftRightSplit()) {
                    if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                        UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0f);
                    }
                    ChatFragmentManager.get().setNowFragment(ChatFragmentManager.get().getChatMainFragment());
                    ChatFragmentManager.get().clearTop(ChatMainFragment.class);
                } else {
                    // 其他界面正常返回
                    ChatFragmentManager.get().onBackStack(this);
                }
            }
        } else {
            ChatFragmentManager.get().onBackStack(this);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onBack after getBackStackEntryCount:"
                    + (getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() : 0));
        }
    }

    /**
     * 点击叉号，关闭聊天界面。
     */
    protected void onClose() {
        // 收起聊天界面
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            // Status values sent in this class are 0 on close or return to main, 1 on switching to
            // half screen and 2 on switching to full screen.
            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0f);
        }
        KeyboardHelper.hideKeyboard(getActivity(), mActionbar);
        // Keyboard hiding comes before the stack is closed, while the anchor view is still
        // attached.
        ChatFragmentManager.get().onCloseStack();
    }

    /**
     * 发送按钮
     */
    protected void onShare() {

    }

    /**
     * 对于宽屏的横竖屏的显示逻辑处理
     */
    private void setViewsIfLandscape(View view) {
        // Only applies in landscape. For the channel checked by isPx6Channel, the add, detail and
        // close buttons are disabled and a separate close control is shown instead. The
        // layout-optimization flag decides whether the container or the image itself is made
        // visible.
        if (UILibUtils.isActivityLandscape(getActivity())) {
            if (ManifestHelper.isPx6Channel()) {
                if (mActionbar != null) {
                    mActionbar.setAddEnable(false);
                }

            }
            if (ManifestHelper.isPx6Channel()) {
                if (mActionbar != null) {
                    mActionbar.setDetailEnable(false);
                }
            }

            if (ManifestHelper.isPx6Channel()) {
                if (mActionbar != null) {
                    mActionbar.setCloseEnable(false);
                }
            }

            if (!SwitchManager.get().isAndroidLayoutUiOptEnable()) {
                LinearLayout llClose = (LinearLayout) view.findViewById(R.id.ll_chat_close);
                ImageView ivClose = (ImageView) view.findViewById(R.id.iv_chat_close);
                if (ManifestHelper.isPx6Channel()) {
                    if (llClose != null) {
                        llClose.setVisibility(View.VISIBLE);
                        ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClose();
                            }
                        });
                    }
                }
            } else {
                ImageView ivClose = (ImageView) view.findViewById(R.id.iv_chat_close);
                if (ManifestHelper.isPx6Channel()) {
                    if (ivClose != null) {
                        ivClose.setVisibility(View.VISIBLE);
                        ivClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClose();
                            }
                        });
                    }
                }
            }


        }
    }

    /**
     * Any non-default font scale replaces the whole resources configuration with defaults, not
     * only fontScale, so a system font size of 1.3 becomes 1. Density is then set for large or
     * normal screens.
     */
    public void setResources(boolean isLargeScreen) {
        Resources resources = getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        ScreenDensityUtil.setCustomDensity(resources, isLargeScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The whole adaptation block runs only when this switch returns true; the font-scale
        // handling below runs either way.
        if (SwitchManager.get().isFoldPhoneAdaptationDisable()) {
            // The diff is taken against a fresh default Configuration, so the screen-size bit is
            // set whenever newConfig carries defined screen size values.
            int diff = new Configuration().updateFrom(newConfig);
            if ((diff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
                isLargeScreen = (newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_LARGE;
                setResources(isLargeScreen);

            }

            // A reduced size is needed when left-right presentation is on, the chat is not full
            // screen, or the zoom full-screen state is explicitly false. In a non-portrait
            // orientation without that need, the frame goes back to full size 1.0.
            boolean needSwitchChatSize = ChatFragmentManager.sPresentLeftRight || !ChatFragmentManager.get().isFullScreen() ||
                    (ChatFragmentManager.getZoomFullScreen() != null && !ChatFragmentManager.getZoomFullScreen());
            if (ChatFragmentManager.get().getChatFrameLayout() != null && ChatFragmentManager.sOrientation != Configuration.ORIENTATION_PORTRAIT && !needSwitchChatSize) {
                ChatFragmentManager.get().getChatFrameLayout().switchChatSize(1.0d);
            } else if (ChatFragmentManager.get().getChatFrameLayout() != null && ChatFragmentManager.sOrientation != Configuration.ORIENTATION_PORTRAIT && needSwitchChatSize) {
                final BaseChatFrameLayout frameLayout = ChatFragmentManager.get().getChatFrameLayout();
                // Posted so the check runs after the frame is laid out in the new configuration.
                // The conditions are read again there because they may have changed by then.
                frameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ChatFragmentManager.sOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            return;
                        }
                        boolean needSwitchChatSize = ChatFragmentManager.sPresentLeftRight || !ChatFragmentManager.get().isFullScreen() ||
                                (ChatFragmentManager.getZoomFullScreen() != null && !ChatFragmentManager.getZoomFullScreen());
                        if (!needSwitchChatSize) {
                            return;
                        }
                        // A ratio strictly between 0 and 1 is kept and anything else falls back to
                        // 0.5. For example, 0.7 stays 0.7, while 1 or 0 becomes 0.5.
                        float ratio = ChatFragmentManager.sRadio > 0 && ChatFragmentManager.sRadio < 1 ? ChatFragmentManager.sRadio : 0.5f;
                        frameLayout.switchChatSize(false, ratio, 0);
                        ChatFragmentManager.get().refreshSplitActionBar();
                        ChatFragmentManager.updateOutsideDismiss();
                    }
                });

            }

            // The open add menu is dismissed and reopened 500 ms later so its offset is computed
            // again from the new screen and frame widths.
            if (addPopWindow != null && addPopWindow.isShowing()) {
                addPopWindow.dismiss();
                mActionbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View targetView = mActionbar.findViewById(R.id.ecg_chatui_actionbar_add_menu_list);
                        showMenuPop(targetView);
                    }
                }, 500);

            }

        }

        // Applied whatever the adaptation flag, so a font-scale change is reset to defaults again
        // using the last known isLargeScreen value.
        if (newConfig.fontScale != 1) {
            setResources(isLargeScreen);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the locale on the configuration object returned by these resources and pushes it back
     * with updateConfiguration. Callers pass the application resources, so the change reaches
     * beyond this fragment.
     */
    private void initLanguage(Language language, Resources mResources) {
        Locale locale = Language.from(language);
        Configuration config = mResources.getConfiguration();
        config.setLocale(locale);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initLanguage: " + locale.getDisplayName());
        }
        mResources.updateConfiguration(config, mResources.getDisplayMetrics());
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dropping the keyboard on pause keeps it from staying open over whatever covers the chat.
        KeyboardHelper.hideKeyboard(getActivity(), mActionBarTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final disposal of the container; onViewCreated is not expected to run again after this.
        clearDisposable();
    }

    /**
     * Only acts under the half-screen flag. In left-right split the tabs are always shown.
     * Otherwise they follow isOpenRedPackageScreen when the switch-by-half-screen flag is on. The
     * same boolean picks the bar layout, where the zoom handler passes true for full screen and
     * false for half.
     */
    @Override
    public void onScreenStatus(boolean isOpenRedPackageScreen) {
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if (SwitchManager.get().isSwitchByHalfScreenEnable()) {
                ChatMainFragment chatMainFragment =
                        ChatFragmentManager.get().getChatMainFragment();
                if (chatMainFragment != null && chatMainFragment.getTabLayout() != null) {
                    // tablayout
                    if (ChatFragmentManager.isLeftRightSplit()) {
                        chatMainFragment.getTabLayout().setVisibility(View.VISIBLE);
                    } else {
                        if (isOpenRedPackageScreen) {
                            chatMainFragment.getTabLayout().setVisibility(View.VISIBLE);
                        } else {
                            chatMainFragment.getTabLayout().setVisibility(View.GONE);
                        }
                    }
                }
            }
            if (mActionbar != null) {
                mActionbar.switchActionbar(isOpenRedPackageScreen);
            }
        }
    }

    public Actionbar getmActionbar() {
        return mActionbar;
    }

    public ChatTab getChatTab() {
        return chatTab;
    }

    public void setChatTab(ChatTab chatTab) {
        this.chatTab = chatTab;
    }
}
