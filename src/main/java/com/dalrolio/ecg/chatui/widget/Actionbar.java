/*
 * Runs the header bar of a chat screen. After inflation it finds its child views and sets their
 * starting state, then toggles the visibility of its buttons, titles and the half-screen and
 * full-screen bars. refreshSplitButtons is the central pass: it takes one path for a left/right
 * split layout and another for the vertical layout. It reads the instance flags mCloseEnabled,
 * mChromeFull and mShowZoom, plus static state on ChatFragmentManager and SwitchManager. In split
 * mode, close buttons are hidden and kept hidden by layout listeners. A static weak map, shared by
 * every instance, remembers the page close views' earlier visibility so it can be restored.
 * setOnClickListener sends one listener to all buttons, and four quick taps on the center title
 * open log sharing.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvetor.chatui.sdk.BuildConfig;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dialog.UserInfoDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.log.LogDateGroup;
import com.dalrolio.ecg.chatui.log.LogSelectorDialog;
import com.dalrolio.ecg.chatui.log.LogShareUtil;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.constraint.SkinCompatConstraintLayout;

public class Actionbar extends SkinCompatConstraintLayout {
    private static final String TAG = "Actionbar";
    private FrameLayout mBackView;
    public ConstraintLayout mHalfScreenBackView;
    private ImageView mHalfScreenBackImageView;
    private TextView mTitleView;
    private TextView mCenterTitleView;
    private TextView mHalfCenterTitleView;
    private FrameLayout mAddView;
    private FrameLayout mDetailView;
    private FrameLayout mFlTranslate;
    private FrameLayout mAddMenuList;
    private ImageView mTranslateNoView;
    private FrameLayout mCloseView;
    private View mChatActionbar;
    private ImageView mIvClose;
    private FrameLayout mGroupTips;
    private FrameLayout mCreate;
    private TextView mShareBtn;
    private ConstraintLayout mHalfScreenActionbar;
    private ConstraintLayout mFullScreenActionbar;
    private FrameLayout mHalfScreenActionbarClose;
    private FrameLayout mHalfScreenActionbarZoomOut;
    private FrameLayout mFullScreenActionbarZoomIn;
    private FrameLayout mHalfScreenLock;
    private ImageView mHalfScreenLockIcon;
    private FrameLayout mFullScreenLock;
    private ImageView mFullScreenLockIcon;
    /**
     * Holds the caller's requested close state, so applyCloseVisibility can apply it again once
     * split mode no longer hides the close view.
     */
    private boolean mCloseEnabled;
    /**
     * Makes sure installCloseGuard attaches its listener only once per instance.
     */
    private boolean mCloseGuardInstalled;
    /**
     * Static and weak-keyed, so it is shared by all instances and does not hold detached views. It
     * maps each page close view hidden for split mode to the visibility it had before, and
     * applyPageClose puts that value back when split mode ends.
     */
    private static final WeakHashMap<View, Integer> pageCloseVisibility = new WeakHashMap<>();
    /**
     * A single shared instance, so removeOnLayoutChangeListener in applyPageClose removes the same
     * object that was added. On every layout pass it hides the view again while split mode holds.
     */
    private static final View.OnLayoutChangeListener pageCloseGuard = new View.OnLayoutChangeListener() {
        @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (isSplitCloseHidden() && v.getVisibility() != GONE) {
                v.setVisibility(GONE);
            }
        }
    };
    /**
     * Three states: null means switchActionbar has not recorded a choice yet.
     * resolveVerticalFullChrome then uses ChatFragmentManager's state, and applyLeftRightChrome
     * treats null as full.
     */
    private Boolean mChromeFull;
    private ImageView mIvHalfUnreadIndicate;
    private FrameLayout mUserConfigChannel;
    /**
     * Only affects the full-screen zoom-in button, and only while the half-screen bar is not
     * visible.
     */
    private boolean mShowZoom;
    /**
     * Tap counter for continuousClick; it goes back to 0 after every fourth tap.
     */
    private int count = 0;
    /**
     * Keeps the last requested value even when the indicator view was not found.
     */
    private boolean isShowUnread;
    private long firstClickTime;

    public Actionbar(Context context) {
        super(context);
    }

    public Actionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Actionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Child views only exist after inflation, so all lookups happen here rather than in the
        // constructors; init has no body.
        super.onFinishInflate();
        initView();
        this.init();
    }

    private void init() {

    }

    private void initView() {
        mBackView = findViewById(R.id.ecg_chatui_actionbar_back);
        mHalfScreenBackView = findViewById(R.id.ecg_chatui_actionbar_half_screen_back);
        mHalfScreenBackImageView=findViewById(R.id.ecg_chatui_actionbar_half_img_back);
        mTitleView = findViewById(R.id.ecg_chatui_actionbar_title);
        mCenterTitleView = findViewById(R.id.ecg_actionbar_center_title);
        mHalfCenterTitleView = findViewById(R.id.ecg_actionbar_half_screen_center_title);
        mAddView = findViewById(R.id.ecg_chatui_actionbar_add);
        mDetailView = findViewById(R.id.ecg_chatui_actionbar_detail);
        mAddMenuList = findViewById(R.id.ecg_chatui_actionbar_add_menu_list);
        mCloseView = findViewById(R.id.ecg_chatui_actionbar_close);
        mTranslateNoView = findViewById(R.id.ecg_iv_auto_trans_no);
        mFlTranslate = findViewById(R.id.ecg_fl_auto_trans);
        mChatActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mIvClose = findViewById(R.id.ecg_actionbar_close_iv);
        mShareBtn = findViewById(R.id.ecg_chatui_actionbar_send);
        mCreate = findViewById(R.id.ecg_chatui_actionbar_create);
        mHalfScreenActionbar = findViewById(R.id.ecg_chatui_actionbar_half_screen);
        mFullScreenActionbar = findViewById(R.id.ecg_chatui_actionbar_top);
        // Sets the starting visibility of the full-screen bar; the refreshSplitButtons call at the
        // end may change it again.
        if (SwitchManager.get().isAndroidFullScreenActionBarDefaultVisibleEnable()) {
            mFullScreenActionbar.setVisibility(VISIBLE);
        } else {
            mFullScreenActionbar.setVisibility(GONE);
        }
        mHalfScreenActionbarClose = findViewById(R.id.ecg_fl_half_srceen_close);
        // Must run after both mCloseView and mHalfScreenActionbarClose are assigned; otherwise its
        // null checks would skip attaching the guard.
        installCloseGuard();
        mHalfScreenActionbarZoomOut = findViewById(R.id.ecg_chatui_actionbar_zoom_out);
        mFullScreenActionbarZoomIn = findViewById(R.id.ecg_chatui_actionbar_zoom_in);
        mHalfScreenLock = findViewById(R.id.ecg_chatui_actionbar_lock);
        mHalfScreenLockIcon = findViewById(R.id.ecg_chatui_actionbar_lock_icon);
        mFullScreenLock = findViewById(R.id.ecg_chatui_actionbar_lock_full);
        mFullScreenLockIcon = findViewById(R.id.ecg_chatui_actionbar_lock_full_icon);
        mUserConfigChannel = findViewById(R.id.ecg_chatui_actionbar_config_channel);
        mIvHalfUnreadIndicate = findViewById(R.id.ecg_half_unread_indicate);
        mGroupTips = findViewById(R.id.ecg_chatui_actionbar_group_tips);
        // Runs last because it reads nearly every field assigned above.
        refreshSplitButtons();
    }

    /**
     * 设置title
     *
     * @param resId 资源Id
     */
    public void setTitle(int resId) {
        // Unlike the CharSequence overload, this one leaves the half-screen center title
        // unchanged.
        mTitleView.setText(resId);
    }

    /**
     * 设置title
     *
     * @param title title
     */
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        // Mirrors the title into the half-screen header, which is where getHalfCenterTitle reads
        // it from.
        setHalfCenterTitle(title);
    }


    /**
     * 设置需要居中文本
     *
     * @param title
     */
    public void setCenterTitle(CharSequence title) {
        mCenterTitleView.setVisibility(VISIBLE);
        // The left-aligned title is hidden so only the centered one shows.
        mTitleView.setVisibility(GONE);
        mCenterTitleView.setText(title);
        TypeFaceUtil.setTypeface(mCenterTitleView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    public String getHalfCenterTitle(){
        if(mHalfCenterTitleView.getText()!=null&& !TextUtils.isEmpty(mHalfCenterTitleView.getText().toString())){
            return  mHalfCenterTitleView.getText().toString();
        }
        // When the half-screen title is empty, returns a localized fallback string from
        // LanguageManager.
        return LanguageManager.getLangKey("164322");
    }



    public void setHalfUnreadIndicate(boolean isShow) {
        // Stored before the null check, so isShowUnread reports the request even if the view is
        // missing.
        isShowUnread = isShow;
        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"setHalfUnreadIndicate-isShow:"+isShow);
        }
        if (mIvHalfUnreadIndicate != null) {
            if (isShow) {
                mIvHalfUnreadIndicate.setVisibility(View.VISIBLE);
            } else {
                mIvHalfUnreadIndicate.setVisibility(GONE);
            }
        }
    }

    public boolean isShowUnread() {
        return isShowUnread;
    }

    /**
     * 设置需要居中文本
     *
     * @param title
     */
    public void setHalfCenterTitle(CharSequence title) {
        mHalfCenterTitleView.setVisibility(VISIBLE);
        mHalfCenterTitleView.setText(title);
        TypeFaceUtil.setTypeface(mHalfCenterTitleView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * 获取title
     *
     * @return title
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * 设置右侧add显示隐藏
     *
     * @param enable
     */
    public void setAddEnable(boolean enable) {
        mAddView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 设置菜单列表显示
     *
     * @param enable
     */
    public void setAddMenuListEnable(boolean enable) {
        mAddMenuList.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setCreateEnable(boolean enable) {
        mCreate.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 设置share显示
     *
     * @param enable 显示隐藏
     */
    public void setShareEnable(boolean enable) {
        mShareBtn.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 设置右侧详情显示隐藏
     *
     * @param enable
     */
    public void setDetailEnable(boolean enable) {
        mDetailView.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * 设置右侧关闭显示隐藏
     *
     * @param enable
     */
    public void setCloseEnable(boolean enable) {
        // Stores the flag, then applies it. In split mode applyCloseVisibility still hides the
        // view; the stored flag takes effect on a later refresh once split ends.
        mCloseEnabled = enable;
        applyCloseVisibility();
    }

    public void setCloseViewDrawable(@DrawableRes int drawable) {
        mIvClose.setImageResource(drawable);
    }

    /**
     * 设置右侧自动翻译显示隐藏
     *
     * @param visibility
     */
    public void setAutoTranslateVisibility(boolean visibility) {
        // 中国大陆不显示机型翻译
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            mFlTranslate.setVisibility(GONE);
            return;
        }
        // 关闭自动机器翻译
        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            mFlTranslate.setVisibility(GONE);
            return;
        }
        mFlTranslate.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * 设置顶部ActionBar是否显示隐藏
     *
     * @param enable
     */
    public void setActionBarEnable(boolean enable) {
        mChatActionbar.setVisibility(enable ? VISIBLE : GONE);
    }


    public void setGroupTipsEnable(boolean enable) {
        mGroupTips.setVisibility(enable ? VISIBLE : GONE);
    }

    public TextView getShareBtn() {
        return mShareBtn;
    }

    /**
     * Change automatic translation state
     *
     * @param enable true:open;false:close
     */
    public void setAutoTranslateEnable(boolean enable) {
        // Unlike setAutoTranslateVisibility, this forces the container visible unless a guard
        // applies. The argument only drives the "no" overlay, set to INVISIBLE rather than GONE so
        // it keeps its layout space. In the mainland branch the overlay is left unchanged.
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            mFlTranslate.setVisibility(GONE);
        } else {
            if (SwitchManager.get().isManualOpenAutoTranslateEnable()){
                mFlTranslate.setVisibility(GONE);
            }else{
                mFlTranslate.setVisibility(VISIBLE);
            }
            if (enable) {
                mTranslateNoView.setVisibility(INVISIBLE);
            } else {
                mTranslateNoView.setVisibility(VISIBLE);
            }
        }
    }

    public void hideRightMenu() {
        mAddView.setVisibility(GONE);
        mDetailView.setVisibility(GONE);
        // Also clears mCloseEnabled, so a later refreshSplitButtons does not show the close button
        // again.
        mCloseEnabled = false;
        mCloseView.setVisibility(GONE);
        mFlTranslate.setVisibility(GONE);
    }

    /**
     * With isOnlyShowZoom, only the detail button is shown; the add button is left as it was, not
     * hidden. The close button is not restored here.
     */
    public void showRightMenu(boolean isOnlyShowZoom) {
        if (isOnlyShowZoom) {
            mDetailView.setVisibility(View.VISIBLE);
        } else {
            mAddView.setVisibility(View.VISIBLE);
            mDetailView.setVisibility(View.VISIBLE);
        }
        if (ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent()) {
            mFlTranslate.setVisibility(GONE);
        } else {
            if (SwitchManager.get().isManualOpenAutoTranslateEnable()){
                mFlTranslate.setVisibility(GONE);
            }else{
                mFlTranslate.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Does not set a listener on the bar itself. It hands the same listener to each child button,
     * so the caller must tell them apart by view id. The lock buttons are null-checked, unlike the
     * rest.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mAddView.setOnClickListener(l);
        mCreate.setOnClickListener(l);
        mDetailView.setOnClickListener(l);
        mBackView.setOnClickListener(l);
        mHalfScreenBackView.setOnClickListener(l);
        mCloseView.setOnClickListener(l);
        mFlTranslate.setOnClickListener(l);
        mAddMenuList.setOnClickListener(l);
        mShareBtn.setOnClickListener(l);
        mHalfScreenActionbarClose.setOnClickListener(l);
        mHalfScreenActionbarZoomOut.setOnClickListener(l);
        if (mHalfScreenLock != null) {
            mHalfScreenLock.setOnClickListener(l);
        }
        if (mFullScreenLock != null) {
            mFullScreenLock.setOnClickListener(l);
        }
        mFullScreenActionbarZoomIn.setOnClickListener(l);
        mUserConfigChannel.setOnClickListener(l);
        mGroupTips.setOnClickListener(l);
        // The center title gets a private listener instead of the caller's, which feeds the hidden
        // four-tap counter.
        mCenterTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                continuousClick();
            }
        });
    }

    /**
     * The timer starts at the first tap and is checked only at the fourth. For example, taps at 0,
     * 1000, 2000 and 3500 ms trigger, since 3500 < 4000. Taps at 0, 1000, 2000 and 4200 ms trigger
     * nothing. Either way the counter resets, so the next tap opens a new window.
     */
    private void continuousClick() {
        count++;
        if (count == 1) {
            firstClickTime = System.currentTimeMillis();
        }
        if (count == 4) {
            long fourthClickTime = System.currentTimeMillis();
            //控制4次点击的时间差
            if (fourthClickTime - firstClickTime < 4000) {
                // One switch picks the path: a local dialog that shares the chosen log files by
                // date, or uploadDB(true) through the file transfer.
                if (SwitchManager.get().isAndroidShareLocalLogEnable()){
                    List<LogDateGroup> dateGroups = LogShareUtil.getLogDataGroupedByDate(this.getContext());
                    new LogSelectorDialog(this.getContext(), dateGroups, new LogSelectorDialog.LogShareListener() {
                        @Override
                        public void onShareSelectedFiles(List<File> selectedFiles) {
                            LogShareUtil.shareSelectedFiles(getContext(), selectedFiles);
                        }
                    }).show();
                }else {
                    ChatApiManager.getInstance().getFileTransfer().uploadDB(true);
                }
                // The info dialog also needs the "debug_online_info" switch on and an activity
                // from ChatCommonManager.
                boolean debugOnlineInfo = SwitchManager.get().isEnable("debug_online_info");
                if (ChatCommonManager.getInstance().getActivity() != null && debugOnlineInfo) {
                    initDialog(ChatCommonManager.getInstance().getActivity());
                }
            }
            firstClickTime = 0;
            count = 0;
        }
    }

    public ImageView getmIvClose() {
        return mIvClose;
    }


    /**
     * Builds four JSON strings into a map. Any exception is swallowed, so the map keeps only the
     * entries put before the failure, and the dialog still shows. Because it is a HashMap, the
     * order of the sections in the text is not fixed.
     */
    private void initDialog(final Activity activity) {

        final UserInfoDialog dialog = new UserInfoDialog(activity);
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("appInfo", JSONHelper.toJson(AppHelper.getAppInfo(activity, ChatCommonManager.getInstance().getAppId())));
            map.put("deviceInfo", JSONHelper.toJson(DeviceHelper.getDeviceInfo(ChatCommonManager.getInstance().getDeviceId())));
            map.put("userInfo", JSONHelper.toJson(UserManager.getInstance().getCurrentUser()));
            map.put("sdkData", JSONHelper.toJson(new SDKInfo(BuildConfig.VERSION_CODE)));
        } catch (Exception e) {

        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each entry becomes "key：value" followed by a blank line; the separator is a
            // full-width colon.
            sb.append(entry.getKey()).append("：").append(entry.getValue()).append("\n\n");
        }
        final String content = sb.toString();
        dialog.setMessage(content)
                .setSingle(false)
                .setOnClickBottomListener(new UserInfoDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The positive button copies the exact text shown to the clipboard, then
                        // closes the dialog.
                        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        manager.setPrimaryClip(ClipData.newPlainText("ecksdk", content));
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void switchActionbar(boolean isFullScreen) {
        // Outside split mode the request is recorded as given. In split mode only true is
        // recorded, so switchActionbar(false) leaves mChromeFull unchanged.
        if (!ChatFragmentManager.isLeftRightSplit()) {
            mChromeFull = isFullScreen;
        } else if (isFullScreen) {
            mChromeFull = true;
        }
        // In split mode the whole layout decision goes to refreshSplitButtons, so the direct bar
        // changes below are skipped.
        if (ChatFragmentManager.isLeftRightSplit()) {
            refreshSplitButtons();
            return;
        }
        if (isFullScreen) {
            mFullScreenActionbar.setVisibility(VISIBLE);
            mHalfScreenActionbar.setVisibility(GONE);
            mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chatui_actionbar_back_id);
        } else {
            mFullScreenActionbar.setVisibility(GONE);
            mHalfScreenActionbar.setVisibility(VISIBLE);
            // In half-screen, a single chat gets the back icon and other chats get the select
            // icon; full-screen always gets the back icon.
            if (ChatFragmentManager.get().isSingleChat()) {
                mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chatui_actionbar_back_id);
            } else {
                mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chat_ui_half_select);
            }
        }
        // May set the bars again through resolveVerticalFullChrome, so the direct settings above
        // are not always final.
        refreshSplitButtons();
    }

    public void refreshSplitButtons() {
        // Runs first in both modes, so the page close buttons above this bar follow split mode
        // before this bar's own buttons change.
        applyPageCloseVisibility();
        if (ChatFragmentManager.isLeftRightSplit()) {
            applyLeftRightChrome();
            return;
        }
        // Vertical path: close state is restored from mCloseEnabled, and the lock buttons are
        // always hidden.
        applyCloseVisibility();
        if (mHalfScreenLock != null) {
            mHalfScreenLock.setVisibility(GONE);
        }
        if (mFullScreenLock != null) {
            mFullScreenLock.setVisibility(GONE);
        }
        // With half-screen operation switched off, the half bar is never shown. The full bar is
        // only forced visible when its default-visible switch is on; otherwise it keeps its
        // current state.
        if (!SwitchManager.get().isHalfScreenOpEnable()) {
            if (mHalfScreenActionbar != null) {
                mHalfScreenActionbar.setVisibility(GONE);
            }
            if (mFullScreenActionbar != null && SwitchManager.get().isAndroidFullScreenActionBarDefaultVisibleEnable()) {
                mFullScreenActionbar.setVisibility(VISIBLE);
            }
            applyZoomForCurrentChrome();
            return;
        }
        applyVerticalChrome(resolveVerticalFullChrome());
    }

    /**
     * Split layout. Zoom buttons are always hidden here, after applyVerticalChrome has set them,
     * so this order overrides them. The lock shows on whichever bar is visible: the half lock when
     * the half bar is visible, otherwise the full lock.
     */
    private void applyLeftRightChrome() {
        if (!SwitchManager.get().isHalfScreenOpEnable()) {
            if (mHalfScreenActionbar != null) {
                mHalfScreenActionbar.setVisibility(GONE);
            }
            if (mFullScreenActionbar != null && SwitchManager.get().isAndroidFullScreenActionBarDefaultVisibleEnable()) {
                mFullScreenActionbar.setVisibility(VISIBLE);
            }
        } else {
            // Null is treated as full, so before any switchActionbar call a split screen shows the
            // full-screen bar.
            applyVerticalChrome(mChromeFull == null || mChromeFull.booleanValue());
        }
        if (mHalfScreenActionbarZoomOut != null) {
            mHalfScreenActionbarZoomOut.setVisibility(GONE);
        }
        if (mFullScreenActionbarZoomIn != null) {
            mFullScreenActionbarZoomIn.setVisibility(GONE);
        }
        boolean showHalfChrome = mHalfScreenActionbar != null && mHalfScreenActionbar.getVisibility() == VISIBLE;
        if (mHalfScreenLock != null) {
            mHalfScreenLock.setVisibility(showHalfChrome ? VISIBLE : GONE);
        }
        if (mFullScreenLock != null) {
            mFullScreenLock.setVisibility(showHalfChrome ? GONE : VISIBLE);
        }
        if (showHalfChrome && mHalfScreenBackImageView != null) {
            mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chatui_actionbar_back_id);
        }
        applyCloseVisibility();
        updateLockIcon();
    }

    /**
     * && binds tighter than ||. The result is true when the split flag or sPresentLeftRight is
     * set, or when the fold split switch is on and the orientation is portrait. With the fold
     * switch on in landscape and both flags clear, it is false.
     */
    private static boolean isSplitCloseHidden() {
        return ChatFragmentManager.isLeftRightSplit()
                || ChatFragmentManager.sPresentLeftRight
                || SwitchManager.get().isFoldLeftRightSplitEnable()
                && ChatFragmentManager.sOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void installCloseGuard() {
        if (mCloseGuardInstalled) {
            return;
        }
        mCloseGuardInstalled = true;
        // A per-instance listener separate from the static pageCloseGuard. If other code makes a
        // close view visible while split mode holds, the next layout pass hides it again.
        View.OnLayoutChangeListener guard = new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isSplitCloseHidden() && v.getVisibility() != GONE) {
                    v.setVisibility(GONE);
                }
            }
        };
        if (mCloseView != null) {
            mCloseView.addOnLayoutChangeListener(guard);
        }
        if (mHalfScreenActionbarClose != null) {
            mHalfScreenActionbarClose.addOnLayoutChangeListener(guard);
        }
    }

    private void applyCloseVisibility() {
        if (isSplitCloseHidden()) {
            hideSplitClose(mCloseView);
            hideSplitClose(mHalfScreenActionbarClose);
            return;
        }
        if (mCloseView != null) {
            // Outside split mode, only this close view follows mCloseEnabled; the half-screen
            // close below is always made visible.
            mCloseView.setVisibility(mCloseEnabled ? VISIBLE : GONE);
        }
        if (mHalfScreenActionbarClose != null) {
            mHalfScreenActionbarClose.setVisibility(VISIBLE);
        }
    }

    private void hideSplitClose(final View close) {
        if (close == null) {
            return;
        }
        // Hides at once and also posts a recheck to the view's queue, to catch a show made later
        // in the same pass. The recheck tests the condition again, so if split mode ended in
        // between the view is left alone.
        close.setVisibility(GONE);
        close.post(new Runnable() {
            @Override public void run() {
                if (isSplitCloseHidden() && close.getVisibility() != GONE) {
                    close.setVisibility(GONE);
                }
            }
        });
    }

    private void applyPageCloseVisibility() {
        View root = this;
        // Walks up until it reaches a BaseChatFrameLayout or the chat_framelayout id. If neither
        // is found, root ends at the topmost View ancestor, and that whole tree is scanned.
        while (root.getParent() instanceof View) {
            View parent = (View) root.getParent();
            root = parent;
            if (root instanceof BaseChatFrameLayout || root.getId() == com.lanvetor.chatui.sdk.R.id.chat_framelayout) {
                break;
            }
        }
        applyPageClose(root, isSplitCloseHidden());
    }

    /**
     * Depth-first over the whole subtree, including the children of matching views. On the first
     * split pass it records the view's visibility and attaches the guard. containsKey stops a
     * repeat pass from recording GONE over the saved value. For example, a VISIBLE close view is
     * saved as VISIBLE and hidden, then set VISIBLE again when split ends. A view with no saved
     * entry is not changed.
     */
    private static void applyPageClose(View view, boolean splitMode) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == com.lanvetor.chatui.sdk.R.id.iv_chat_close || id == com.lanvetor.chatui.sdk.R.id.ll_chat_close) {
            if (splitMode) {
                if (!pageCloseVisibility.containsKey(view)) {
                    pageCloseVisibility.put(view, view.getVisibility());
                    view.addOnLayoutChangeListener(pageCloseGuard);
                }
                if (view.getVisibility() != GONE) {
                    view.setVisibility(GONE);
                }
            } else {
                Integer visibility = pageCloseVisibility.remove(view);
                view.removeOnLayoutChangeListener(pageCloseGuard);
                if (visibility != null && view.getVisibility() != visibility.intValue()) {
                    view.setVisibility(visibility.intValue());
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyPageClose(group.getChildAt(i), splitMode);
            }
        }
    }

    /**
     * With sRestoreVerticalChrome set, full wins if either source says full. For example,
     * localFull false and mChromeFull TRUE gives full. Without it, a recorded mChromeFull wins,
     * and null falls back to localFull.
     */
    private boolean resolveVerticalFullChrome() {
        boolean localFull = ChatFragmentManager.get().isFullScreen();
        if (ChatFragmentManager.sRestoreVerticalChrome) {
            return localFull || (mChromeFull != null && mChromeFull.booleanValue());
        }
        if (mChromeFull != null) {
            return mChromeFull.booleanValue();
        }
        return localFull;
    }

    /**
     * Shows exactly one of the two bars, skipping any that is null, then sets zoom to match the
     * bar now visible.
     */
    private void applyVerticalChrome(boolean full) {
        if (full) {
            if (mFullScreenActionbar != null) {
                mFullScreenActionbar.setVisibility(VISIBLE);
            }
            if (mHalfScreenActionbar != null) {
                mHalfScreenActionbar.setVisibility(GONE);
            }
        } else {
            if (mHalfScreenActionbar != null) {
                mHalfScreenActionbar.setVisibility(VISIBLE);
            }
            if (mFullScreenActionbar != null) {
                mFullScreenActionbar.setVisibility(GONE);
            }
        }
        applyZoomForCurrentChrome();
    }

    private void applyZoomForCurrentChrome() {
        // Reads the half bar's actual visibility rather than a flag, so the result follows
        // whatever the caller has just set.
        boolean showHalfChrome = mHalfScreenActionbar != null && mHalfScreenActionbar.getVisibility() == VISIBLE;
        if (showHalfChrome) {
            if (mHalfScreenActionbarZoomOut != null) {
                mHalfScreenActionbarZoomOut.setVisibility(VISIBLE);
            }
            if (mFullScreenActionbarZoomIn != null) {
                mFullScreenActionbarZoomIn.setVisibility(GONE);
            }
        } else {
            if (mHalfScreenActionbarZoomOut != null) {
                mHalfScreenActionbarZoomOut.setVisibility(GONE);
            }
            if (mFullScreenActionbarZoomIn != null) {
                // In half-screen, zoom-out is always shown. Otherwise zoom-in follows mShowZoom.
                mFullScreenActionbarZoomIn.setVisibility(mShowZoom ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Both lock icons show the static sChatLocked state, so they match whichever lock button is
     * visible; call this again after the lock state changes.
     */
    public void updateLockIcon() {
        int lockIconRes = ChatFragmentManager.sChatLocked ?
                R.drawable.ecg_chat_ui_half_lock_on : R.drawable.ecg_chat_ui_half_lock_off;
        if (mHalfScreenLockIcon != null) {
            mHalfScreenLockIcon.setImageResource(lockIconRes);
        }
        if (mFullScreenLockIcon != null) {
            mFullScreenLockIcon.setImageResource(lockIconRes);
        }
    }

    public void refreshHalfScreenBackImageView(boolean isCheck){
        // In split mode the back icon is always used and isCheck is ignored. Otherwise true gives
        // the unselect icon and false gives the select icon.
        if (ChatFragmentManager.isLeftRightSplit()) {
            if (mHalfScreenBackImageView != null) {
                mHalfScreenBackImageView.setImageResource(R.drawable.ecg_chatui_actionbar_back_id);
            }
            return;
        }
        if (isCheck){
            mHalfScreenBackImageView.setImageResource( R.drawable.ecg_chat_ui_half_unselect);
        }else{
            mHalfScreenBackImageView.setImageResource( R.drawable.ecg_chat_ui_half_select);
        }
    }

    public void showActionbarZoom(boolean isShow) {
        // Stored first so that either path below reads the new value. Outside split mode only the
        // half lock is hidden; the full lock is not touched.
        mShowZoom = isShow;
        if (ChatFragmentManager.isLeftRightSplit()) {
            refreshSplitButtons();
            return;
        }
        if (mHalfScreenLock != null) {
            mHalfScreenLock.setVisibility(GONE);
        }
        applyZoomForCurrentChrome();
    }

    public void showUserConfigChannel(boolean show) {
        mUserConfigChannel.setVisibility(show ? VISIBLE : GONE);
    }
}
