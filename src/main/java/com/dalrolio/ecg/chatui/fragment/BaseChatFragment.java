package com.dalrolio.ecg.chatui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.ECKDBManager;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.helper.ScreenHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ApkChannelManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.SwitchChatSizeEvent;
import com.dalrolio.ecg.chat.core.event.TopMsgEvent;
import com.dalrolio.ecg.chat.core.event.UnreadChatTipEvent;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.InputContent;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.dialog.OneStoreChannelDialog;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.helper.RecycleViewCountDownHelper;
import com.dalrolio.ecg.chatui.helper.RecycleViewStateHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.PermissionManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.FloatNewMessageView;
import com.dalrolio.ecg.chatui.view.FriendAtChoiceView;
import com.dalrolio.ecg.chatui.view.TopMsgView;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;
import com.dalrolio.ecg.chatui.widget.ChatTipLayout;
import com.dalrolio.ecg.chatui.widget.FriendView;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;
import com.dalrolio.ecg.chatui.widget.InputView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Base screen for one chat channel: it owns the message list, the input bar, the red-package
 * entry, the pinned (top) message bar and the floating new-message and unread hints. Subclasses
 * supply the title and action-bar updates. The channel id and type come from the fragment
 * arguments "channel_id" and "channel_type".
 */
public abstract class BaseChatFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks, RedPackageManager.OnRedPackageCallback,RedPackageManager.OnRedPackagePositionCallback, TopMsgView.TopMsgClickCallBack {

    /**
     * This tag is shared by every subclass, so their log lines cannot be told apart by tag.
     */
    private static final String TAG = "ChatChannelFragment";

    public ConstraintLayout mContentView;
    private ChatTipLayout mChatTipView;

    private RecyclerView mRecyclerView;
    private TextView mUnreadIndicateView;
    private TextView mHalfScreenTitle;
    private ImageView mMessageSelectShare;
    private ImageView mMessageSelectCancel;
    private LinearLayout mMessageSelectContainer;
    private FriendAtChoiceView friendAtChoiceView;
    private LinearLayout mLlFriendView;
    private FriendView mFriendView;

    private FrameLayout mFlFriendView;
    private FrameLayout chatContainer;
    private RelativeLayout mRlRedPackage;

    private CountDownTimer countDownTimer;
    private LinearLayout mLlTvtTips;
    private LinearLayout mLlTvtTipsBottom;
    private TextView mTvTopTips;
    private TextView mTvBottomTips;


    private TopMsgView mTopMsgView;

    private InputView mInputView;

    public ChatAdapter mAdapter = null;

    public LinearLayoutManager linearLayoutManager;

    public String mChannelId;

    public ChannelType mChannelType = ChannelType.DEFAULT;

    public IConversationView mConversation;

    private FloatNewMessageView llFloatNewMessage;
    private ImageView ivScrollToBottom;

    private ImageView mIvRedPackage;

    private ImageView mIvRedPackageLight;

    private ImageView mImgRedPackage;

    private AnimationDrawable animationDrawable;

    private TextView mTvRedPackageNum;

    /**
     * Unread count captured when the conversation is loaded. It drives the unread banner and the
     * jump offset from the list's end.
     */
    private int unReadCount = 0;

    /**
     * Counts above this value are shown as "99+" in the unread banner.
     */
    private int unReadCountLimit = 99;

    /**
     * The unread banner only appears once the unread count reaches this value (10 or more).
     */
    private int unReadCountShowViewLimit = 10;

    /**
     * Makes sure the unread banner and the new-message marker are set up only once, from the first
     * conversation load.
     */
    private boolean hasShowedUnreadView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Height of the visible list area in pixels. Once the user has scrolled up more than this, the
     * scroll-to-bottom button appears.
     */
    private int oneScreenHeight;
    /**
     * Distance in pixels between the current scroll position and the bottom of the list.
     * onScrolled keeps it up to date, and scrollToBottom resets it to 0.
     */
    private int totalDy;

    private RecycleViewStateHelper mStateHelper;

    /**
     * The red-package counter and status are pushed into the UI once, on the first conversation
     * update that finds a RedPackageManager.
     */
    private boolean mIsConversationFirstInit = true;

    private RedPackageManager redPackageManager;
    /**
     * Pinned message of this channel. It is shown only when topChannelId and topChannelType match
     * this fragment's channel.
     */
    private TopMsgInfo topMsgInfo=null;
    private String topChannelId;
    private int topChannelType;

    /**
     * Makes sure the "message showed" analytics event is sent at most once per fragment.
     */
    private Boolean isChannelMessageShowed = false;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View createView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        return mInflater.inflate(R.layout.ecg_chatui_fragment_base_chat, container, false);
    }

    /**
     * Tears down in a fixed order. Listeners and callbacks are detached before the timer and
     * EventBus, so singletons such as RedPackageManager and ChatUIManager stop holding this
     * fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (SwitchManager.get().isViewTreeObserverOp()) {
            if (mInputView != null) {
                if(SwitchManager.get().isAndroidMemoryOptEnable()){
                    // With the memory switch on, the listener is dropped. This stops the input
                    // view from calling back into a destroyed fragment.
                    mInputView.setListener(null);
                }
                mInputView.onDestroyView();

            }
        }

        if(redPackageManager!=null){
            redPackageManager.removeOnRedPackageCallback(this);
            redPackageManager.removeOnRedPackagePostionCallback(this);
        }
        if(SwitchManager.get().isVoiceOptimizeEnable()) {
            if (mInputView != null) {
                ChatUIManager.get().removeOnVoiceStateChangeCallback(mInputView.getVoiceStateChangeCallback());
            }
        }

        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }

        // The timer must be cancelled here. Otherwise onFinish would touch mLlTvtTips after the
        // view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer=null;
        }

        if(SwitchManager.get().isClearChannelInfoMsgListCacheOptEnable()){
            ChatApiManager.getInstance().getConversationManager().quitConversation(mChannelId, mChannelType);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Disposing on destroy instead of on destroy-view keeps the subscriptions made in initData
     * alive for as long as the fragment instance lives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.clear();
        }
    }


    /**
     * Incremented on each create and sent with analytics, together with a fresh UUID that ties the
     * start and showed events of one opening together.
     */
    private int showCount = 0;
    private UUID showCountUniId;
    private int lastFilterResultCount = 0;

    /**
     * Reads the channel from the arguments. getArguments() must not be null here, or this throws.
     * The channel type defaults to 0 when the argument is absent.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        showCount++;
        showCountUniId = UUID.randomUUID();
        mChannelId = getArguments().getString("channel_id");
        mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-mChannelId:" + mChannelId);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-mChannelType:" + mChannelType);
        }

        // Registers for red-package callbacks. onDestroyView removes both callbacks again.
        redPackageManager = RedPackageManager.getInstance();
        redPackageManager.addOnRedPackageCallback(this);
        redPackageManager.addOnRedPackagePositionCallback(this);

        checkConversation();
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();

        // The tab's unread badge is cleared as soon as the channel is shown.
        setTabUnreadTip(0);
        setCurrentConversation();
        if (mConversation != null)
            updateTitle(mConversation);

        if(SwitchManager.get().isUserNameBugFixDisable()){
            mAdapter.notifyDataSetChanged();
        }
      }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        if (mInputView != null) {
            mInputView.cancelAudioRecord();
        }
        VoicePlayer.getInstance().stopVoice();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentHide");
        }
    }

    /**
     * Tells the game which tab is current. This is skipped when the user's visibility config marks
     * this channel type with "1", i.e. hidden. An empty config map always reports the tab.
     */
    private void setCurrentConversation() {

        if (mChannelType != null && mChannelType.value() >= 0) {

            Map<String,String> channelVisibilityConfig=new HashMap<>();
            if(SwitchManager.get().isUserConfigChannelVisibilityEnable()){
                if(!ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()){
                    channelVisibilityConfig=LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(),UserManager.getInstance().getCurrentUserId());
                }
            }

            // The map key is the numeric channel type as a string, for example "3" for a type
            // whose value() is 3.
            if (channelVisibilityConfig.isEmpty() || !"1".equals(channelVisibilityConfig.get(String.valueOf(mChannelType.value())))) {
                ChatApiManager.getInstance().getGameManager().setCurrentTabToGame(mChannelId,mChannelType);
            }
            recordState();
        }
    }

    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public void hideExpandView() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "hideExpandView " + this);
        }
        if (mInputView == null) {
            return;
        }

        mInputView.hideSoftKeyBoard();
        mInputView.hideEmojiPanel();
        mInputView.hideVoice();
        mInputView.cancelAudioRecord();
        mInputView.hideMorePanel();
    }

    /**
     * Builds the views in order. The input view must exist before the recycler view, because the
     * recycler's touch listener reads mInputView. The content view comes after the recycler, since
     * it calls showTVTTips and initAllianceView, which use views that already exist.
     */
    @Override
    protected void initView(View view) {
        initInputView(view);
        initRecyclerView(view);
        initContentView(view);
        initUnReadView(view);
        initNewMessageView(view);
        if(SwitchManager.get().isHalfScreenEnable()) {
            intHalfScreen();
        }
        // The one-store dialog is marked as shown before it is displayed, so it appears at most
        // once.
        if(SwitchManager.get().isChannelOneStoreEnable() && ApkChannelManager.getInstance().needShowOneStoreDialog()){
            ApkChannelManager.getInstance().setHasShownOneStoreDialog(true);
            OneStoreChannelDialog oneStoreChannelDialog = new OneStoreChannelDialog(getActivity());
            oneStoreChannelDialog.show();
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-initView:" + mChannelId);
        }
        // The registration check keeps a repeated initView from registering this fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"ChatChannelFragment onResume"+mChannelType);
        }
    }


    @Override
    protected void onQueryData() {}

    public abstract void updateTitle(IConversationView conversation);

    public abstract void updateActionBar(Boolean isSuperGM);

    /**
     * Subscribes to new-message, resend and auto-translate streams, all delivered on the main
     * thread. It then enters the conversation and runs the first full query. Every subscription is
     * added to mDisposable, so onDestroy clears it.
     */
    @Override
    protected void initData() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onInitData");
        }
        // Both branches are the same apart from the subscribe scheduler. The switch only chooses
        // which thread pool is used.
        Disposable subscribe = SwitchManager.get().isAndroidChatThreadOptEnable()?   ChatApiManager
                .getInstance()
                .getConversationManager()
                .getChatSubject()
                .subscribeOn(RxManager.getUiDataScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String channelId) {
                        // Events for other channels are ignored. See isCurrentConversation for the
                        // case where no channel id is set yet.
                        if (!isCurrentConversation(channelId))
                            return;
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ChatChannelFragment-getChatSubject-channelId:" + channelId);
                        }
                        if (SwitchManager.get().isEnable("enable_recieve_message")) {
                            queryData(true);
                        }
                    }
                }):   ChatApiManager
                .getInstance()
                .getConversationManager()
                .getChatSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String channelId) {
                        if (!isCurrentConversation(channelId))
                            return;
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ChatChannelFragment-getChatSubject-channelId:" + channelId);
                        }
                        if (SwitchManager.get().isEnable("enable_recieve_message")) {
                            queryData(true);
                        }
                    }
                });

        mDisposable.add(subscribe);
        // Resend taps from list items arrive through the adapter's subject.
        subscribe = mAdapter.getSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IMessage>() {
                    @Override
                    public void accept(IMessage iMessage) {
                        resendMessage(iMessage);
                    }
                });

        mDisposable.add(subscribe);

        Subject<Pair<String, ChannelType>> subject = ChatApiManager
                .getInstance()
                .getTranslate()
                .getAutoTranslateSubject();
        Disposable autoTranslateSubject = SwitchManager.get().isAndroidChatThreadOptEnable()? subject
                .subscribeOn(RxManager.getUiDataScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, ChannelType>>() {
                    @Override
                    public void accept(Pair<String, ChannelType> stringChannelTypePair) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "autoTranslate channelId: " + stringChannelTypePair.first + ", channelType: " + stringChannelTypePair.second);
                        }
                        if (!isCurrentConversation(stringChannelTypePair.first)) {
                            return;
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "autoTranslate refreshAutoTranslate channelId: " + stringChannelTypePair.first + ", channelType: " + stringChannelTypePair.second);
                        }
                        refreshAutoTranslate();
                    }
                }):subject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, ChannelType>>() {
                    @Override
                    public void accept(Pair<String, ChannelType> stringChannelTypePair) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "autoTranslate channelId: " + stringChannelTypePair.first + ", channelType: " + stringChannelTypePair.second);
                        }
                        if (!isCurrentConversation(stringChannelTypePair.first)) {
                            return;
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "autoTranslate refreshAutoTranslate channelId: " + stringChannelTypePair.first + ", channelType: " + stringChannelTypePair.second);
                        }
                        refreshAutoTranslate();
                    }
                });


        mDisposable.add(autoTranslateSubject);
        // enterConversation runs before the first query. quitConversation in onDestroyView is its
        // counterpart, and it only runs when the cache switch is on.
        ChatApiManager.getInstance().getConversationManager().enterConversation(mChannelId,mChannelType);
        queryData(false);
    }

    /**
     * Rebuilds the alliance placeholder and reloads the whole conversation, for example after the
     * user joins or leaves an alliance.
     */
    public void refreshAlliance(){
        initAllianceView();
        queryData(false);
    }

    @Override
    protected void initActionbarView(View view) {
        super.initActionbarView(view);

        if(SwitchManager.get().isChatOptimizationEnable()){
            mActionbar.setAutoTranslateVisibility(false);
        }else if (SwitchManager.get().isAutoTranslateEnable()) {
            boolean autoTranslate = SPUtil.getBoolean("auto_translate");
            mActionbar.setAutoTranslateEnable(autoTranslate);
        } else {
            mActionbar.setAutoTranslateVisibility(false);
        }



    }

    public void refreshRecyclerView() {
        try {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            SDKLog.e(TAG, "refreshRecyclerView-e:" + e);
        }

    }

    /**
     * When paused while visible, everything is marked read, because the user has seen the channel.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onPause------------");
        }
        if (mFragmentShow) {
            markAsRead();
        }

        if (mInputView != null) {
            mInputView.cancelAudioRecord();
        }

        VoicePlayer.getInstance().onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setUserVisibleHint isVisibleToUser:" + isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * When the fragment comes back into view, the battle tips are shown again. The exception is
     * when the pinned message bar is showing: then the top tip stays hidden so the two do not
     * overlap.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"onHiddenChanged hidden:"+hidden+mChannelType);
        }
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideExpandView();
        } else {
            if(mTopMsgView!=null&&mTopMsgView.isShow()){
                if(mLlTvtTips!=null){
                    mLlTvtTips.setVisibility(View.GONE);
                }
            }else {
                showTVTTips();
            }
        }
    }

    /**
     * Shows the top and bottom tip banners for the TVT, plunder-land and create-room channel
     * types. Their text comes from game strings. An empty string hides that banner, and every
     * other channel type hides both. The red-package entry is always hidden for these channel
     * types.
     */
    private void showTVTTips(){
        if(mChannelType==ChannelType.BATTLEFIELD_TVT||mChannelType==ChannelType.PLUNDER_LAND|| mChannelType==ChannelType.TvTCreateRoom){

            mRlRedPackage.setVisibility(View.GONE);
            String topTipsStr="";
            String bottomTips="";
            if(mChannelType==ChannelType.BATTLEFIELD_TVT){
                topTipsStr=LanguageManager.getInstance().getDialogFromGame("tvtGameProcessText12") ;
                bottomTips=LanguageManager.getInstance().getDialogFromGame("tvtGameProcessText13");
            }else if(mChannelType==ChannelType.PLUNDER_LAND){
                topTipsStr=LanguageManager.getInstance().getDialogFromGame("bgtGameProcessText12") ;
                bottomTips=LanguageManager.getInstance().getDialogFromGame("bgtGameProcessText13");
            }else if(mChannelType==ChannelType.TvTCreateRoom){
                topTipsStr=LanguageManager.getInstance().getDialogFromGame("TCRtext004");
                bottomTips=LanguageManager.getInstance().getDialogFromGame("TCRtext005");
            }

            if(!TextUtils.isEmpty(topTipsStr)){
                if(mLlTvtTips!=null){
                    mLlTvtTips.setVisibility(View.VISIBLE);
                }
                if(mTvTopTips!=null){
                    mTvTopTips.setText(topTipsStr);
                    TypeFaceUtil.setTypeface(mTvTopTips, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
                }

                // The config gives the value in seconds. For example, 5 seconds makes a 5000 ms
                // timer with a 1000 ms tick. The top banner is hidden when the timer finishes.
                int tvtTopTipsShowTime = ChatApiManager.getInstance().getConfigManager().getConfig().getTvtTopTipsShowTime();

                // Any earlier timer is cancelled first, so an old timer cannot hide a newly shown
                // banner early.
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer=null;
                }
                countDownTimer=  new CountDownTimer(tvtTopTipsShowTime*1000,1000){

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if(mLlTvtTips!=null){
                            mLlTvtTips.setVisibility(View.GONE);
                        }
                    }
                };
                countDownTimer.start();

            }else {
                if(mLlTvtTips!=null){
                    mLlTvtTips.setVisibility(View.GONE);
                }
            }

            if(!TextUtils.isEmpty(bottomTips)){
                if(mLlTvtTipsBottom!=null){
                    mLlTvtTipsBottom.setVisibility(View.VISIBLE);
                }
                if(mTvBottomTips!=null){
                    mTvBottomTips.setText(bottomTips);
                    TypeFaceUtil.setTypeface(mTvBottomTips, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
                }
            }else {
                if(mLlTvtTipsBottom!=null){
                    mLlTvtTipsBottom.setVisibility(View.GONE);
                }
            }

        }else {
            if(mLlTvtTips!=null){
                mLlTvtTips.setVisibility(View.GONE);
            }
            if(mLlTvtTipsBottom!=null){
                mLlTvtTipsBottom.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Takes the channel id from the loaded conversation, which can differ from the argument. It
     * then feeds the pinned message, the at-member list, the action bar and the input view from
     * the wrapped ChannelInfo, if there is one.
     */
    private void setChannelId() {
        if (mConversation == null || mConversation.getConversation() == null)
            return;
        mChannelId = mConversation.getConversation().getChannelId();

        if(mTopMsgView!=null){
            mTopMsgView.setChannelId(mChannelId);
        }


        List<String> atUserMembers = null;
        ChannelInfo channelInfo = null;
        if(mConversation.getConversation().getChannelController()!=null&&mConversation.getConversation().getChannelController() instanceof ChannelInfoWrapper && ((ChannelInfoWrapper)mConversation.getConversation().getChannelController()).channelInfo!=null) {
            channelInfo=((ChannelInfoWrapper)mConversation.getConversation().getChannelController()).channelInfo;
            atUserMembers = channelInfo.getMembers();
            if(SwitchManager.get().isTopMsgEnable()){
                topMsgInfo=channelInfo.getTopMsg();
                topChannelType=channelInfo.getChannelType().value();
                topChannelId=channelInfo.getChannelId();
                showTopMsg(topMsgInfo);
            }
            // A private chat keeps no member list, so only channels with members are checked.
            if(SwitchManager.get().isOptActionBarDetailEnable() && mChannelType != ChannelType.SINGLE){
                // The action bar is switched depending on whether the current user is in the
                // channel's member list.
                if(!atUserMembers.contains(UserManager.getInstance().getCurrentUserId())){
                    updateActionBar(false);
                }else{
                    updateActionBar(true);
                }

            }

        }

        if(mInputView!=null){
            String alliance = null;
            // Only single and group channels pass the conversation title on to the input view.
            if(mChannelType==ChannelType.GROUP||mChannelType==ChannelType.SINGLE){
                alliance = (String) mConversation.getTitle();
            }
            mInputView.setChannelData(mChannelType, mChannelId, atUserMembers, alliance,channelInfo);
        }

    }

    /**
     * An empty incoming id never matches. While this fragment has no channel id yet, it accepts
     * every non-empty id.
     */
    private boolean isCurrentConversation(String channelId) {
        if (TextUtils.isEmpty(channelId))
            return false;
        if (TextUtils.isEmpty(mChannelId))
            return true;
        return mChannelId.equals(channelId);
    }


    private void checkConversation() {
        if (TextUtils.isEmpty(mChannelId))
            return;

    }

    /**
     * Marks the conversation as read and always hides the unread banner.
     */
    public void markAsRead() {
        if (mConversation != null) {
            mConversation.markAsRead();
        }
        updateUnreadCount(0);
    }

    /**
     * With force true, the conversation is marked read but the unread banner is left as it is.
     * updateConversation uses this so the banner it just showed stays on screen.
     */
    public void markAsRead(boolean force) {
        if (mConversation != null) {
            mConversation.markAsRead();
        }
        if (!force)
            updateUnreadCount(0);
    }

    private void saveDraft() {
        if (mConversation == null)
            return;

        mInputView.getText();
    }


    private void initContentView(View view) {
        mContentView = view.findViewById(R.id.ecg_chatui_chat_fragment_content);
        mChatTipView = view.findViewById(R.id.ecg_chatui_chat_fragment_tip);
        mMessageSelectContainer = view.findViewById(R.id.ll_message_select_share);
        mMessageSelectShare = view.findViewById(R.id.iv_message_share);
        mMessageSelectCancel = view.findViewById(R.id.iv_message_share_cancel);
        friendAtChoiceView = view.findViewById(R.id.ll_friend_at);
        mRlRedPackage=view.findViewById(R.id.rl_red_package);

        // The red-package entry is hidden when red packages are off. It is also hidden when the
        // entry has been moved into the input's more panel.
        if(SwitchManager.get().isRedPackageEnable()){
            if(SwitchManager.get().isSwitchRedPackagePosition()&&ChatCommonManager.getInstance().getConfigManager().getIsInMorePanel()){
                mRlRedPackage.setVisibility(View.GONE);
            }else{
                mRlRedPackage.setVisibility(View.VISIBLE);
            }
        }else {
            mRlRedPackage.setVisibility(View.GONE);
        }


        // The friend views exist only with half-screen on, so later code must null-check them.
        if(SwitchManager.get().isHalfScreenEnable()) {
            mLlFriendView = view.findViewById(R.id.ll_friendView);
            mFriendView = view.findViewById(R.id.friendView);
            mFriendView.setFrom(2);
            mFlFriendView = view.findViewById(R.id.fl_friendView);
        }
        mHalfScreenTitle=view.findViewById(R.id.ecg_chatui_actionbar_half_screen_title);
        mHalfScreenTitle.setText(LanguageManager.getLangKey("105516"));
        mIvRedPackage=view.findViewById(R.id.img_red_package);
        mIvRedPackageLight=view.findViewById(R.id.img_red_package_light);
        mTvRedPackageNum=view.findViewById(R.id.tv_red_package_num);
        mImgRedPackage=view.findViewById(R.id.img_red_package);
        mLlTvtTips=view.findViewById(R.id.ll_tvt_tips);
        mLlTvtTipsBottom=view.findViewById(R.id.ll_tvt_tips_bottom);
        mTvTopTips=view.findViewById(R.id.tv_top_tips);
        mTvBottomTips=view.findViewById(R.id.tv_bottom_tips);
        mTopMsgView=view.findViewById(R.id.topMsgView);
        mTopMsgView.setTopMsgClickCallBack(this);


        showTVTTips();

        // Opening red packages checks the gift rule for single chats first. After that the game UI
        // is opened, and nothing happens for cross-server users.
        mRlRedPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SwitchManager.get().isCanSendGiftEnable()&& mChannelType==ChannelType.SINGLE){
                    UserInfo userInfo = UserManager.getInstance().getUser(mChannelId);
                    if(userInfo!=null&&!FriendListViewHelper.isValidAndAddUser(userInfo.getUserId(),userInfo.getServerId(),userInfo.getKvkId())){
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("canNotSentGift"));
                        return;
                    }
                }
                if(SwitchManager.get().isRedPackageEnable()) {
                    if (RedPackageManager.getInstance().isCrossServer()){
                        return;
                    }
                    UnityManager.get().getAPI().showGameUI(5,"{}");
                    if(SwitchManager.get().isHalfScreenOpEnable()){
                        // With the half-screen switch on, the chat frame is hidden only in full
                        // screen. Without the switch it is always hidden.
                        if (ChatFragmentManager.get().isFullScreen()) {
                            ChatFragmentManager.get().hideChatFrameLayout();
                        }
                    }else{
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }

                    if(SwitchManager.get().isNotifyGameChatUIStatus()){
                        UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0.0F);
                    }
                }

            }
        });

        // The alliance channel shows a join prompt instead of the list when the user has no
        // alliance conversation.
        if (ChannelType.ALLIANCE == mChannelType) {

            initAllianceView();
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mChatTipView.setVisibility(View.GONE);
        }

        // Forwarding opens the friend picker with the selected messages, and then leaves selection
        // mode. Nothing happens when no message is selected.
        mMessageSelectShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAdapter!=null){
                    List<MessageInfo> selectMessageInfo = mAdapter.getSelectMessageInfos();
                    if(selectMessageInfo!=null&&selectMessageInfo.size()>0){
                        FriendFragment friendFragment= FriendFragment.newInstance(2,selectMessageInfo);
                        ChatFragmentManager.get().switchFragmentFromBaseChat(BaseChatFragment.this, friendFragment, mChannelType);
                        if(mAdapter!=null){
                            mAdapter.cancelSelect();
                        }
                        if(mMessageSelectContainer!=null){
                            mMessageSelectContainer.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

        mMessageSelectCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMessageSelectContainer!=null){
                    mMessageSelectContainer.setVisibility(View.GONE);
                }
                if(mAdapter!=null){
                    mAdapter.cancelSelect();

                }
            }
        });


    }

    /**
     * Finds the pinned message's position in the current adapter data off the main thread, then
     * scrolls to it. A negative position means the message is not loaded, and a toast is shown.
     */
    @Override
    public void scrollToTopMsg(String topMsgId) {
        List<IMessageView> datas = mAdapter.getData();
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> e) throws Exception {
                int position = MessageHelper.getMessagePosition(datas, topMsgId);
                if (SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "subscribe scrollToTopMsg");
                e.onSuccess(position);

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (SDKLog.isDebugLoggable())
                            SDKLog.d(TAG, "onSubscribe ");
                    }

                    @Override
                    public void onSuccess(Integer position) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "scrollToTopMsg position:"+position);
                        }
                        if (position>=0) {

                            clickScrollToPosition(position);
                            if(mTopMsgView!=null){
                                mTopMsgView.collapse();
                            }

                        } else {
                            ToastUtil.showShortToastCenter(LanguageManager.getInstance().getDialogFromGame("chatTopTips002"));
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable())
                            SDKLog.d(TAG, "onError ");
                    }
                });
    }

    /**
     * Opens the @-member picker full-size. The tab bar and the chat container are hidden while it
     * is open. Single chats never open it, and neither do alliance channels with no members.
     */
    public void showFriendAtChoice() {
        try {
            if (ChannelType.SINGLE == mChannelType) {
                return;
            }
            if(ChannelType.ALLIANCE == mChannelType && ChatApiManager.getInstance().getFriendManager().queryAllianceMembersCount()<=0){
                return;
            }
            friendAtChoiceView.setVisibility(View.VISIBLE);
            friendAtChoiceView.setHeaderViewVisibility();
            friendAtChoiceView.setClickable(true);
            friendAtChoiceView.setFocusable(true);

            ChatMainFragment chatMainFragment;
            // Group channels hide their own action-bar menu. All other channels hide the main
            // fragment's menu and restore its tab title. This branch assumes the main fragment
            // exists.
            if (ChannelType.GROUP == mChannelType||mChannelType==ChannelType.ALLIANCE_MANAGEMENT_GROUP&&SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                mActionbar.hideRightMenu();
            } else {
                chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                chatMainFragment.mActionbar.hideRightMenu();
                chatMainFragment.mActionbar.setTitle(ChatTabManager.get().getTitle(chatMainFragment.getCurrentTabIndex()));
            }

            chatMainFragment = ChatFragmentManager.get().getChatMainFragment();

            if (chatMainFragment != null) {
                ChatTabLayout tabLayout = chatMainFragment.getTabLayout();
                tabLayout.setVisibility(View.GONE);
            }
            chatContainer.setVisibility(View.GONE);
            isShowFriendAtChoice = true;
        } catch (Exception e) {
            SDKLog.e(TAG,"showFriendAtChoice -e: "+e.getMessage());
        }

    }

    /**
     * Undoes showFriendAtChoice. The tab bar comes back only in full screen, and only when the
     * half-screen switch is on.
     */
    public void hideFriendAtChoice() {
        try {
            if (friendAtChoiceView != null) {
                friendAtChoiceView.setVisibility(View.GONE);
            }
            if (ChannelType.GROUP == mChannelType||mChannelType==ChannelType.ALLIANCE_MANAGEMENT_GROUP&&SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                if (mActionbar != null&& !SwitchManager.get().isChatOptimizationEnable()) {
                    mActionbar.showRightMenu(true);
                }
            } else {
                ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                if (chatMainFragment != null && chatMainFragment.mActionbar != null&& !SwitchManager.get().isChatOptimizationEnable()) {
                    chatMainFragment.mActionbar.showRightMenu(false);
                }
            }
            if (chatContainer != null)
                chatContainer.setVisibility(View.VISIBLE);

            if(SwitchManager.get().isHalfScreenOpEnable()){
                ChatMainFragment chatMainFragment=ChatFragmentManager.get().getChatMainFragment();
                if (chatMainFragment != null) {
                    ChatTabLayout tabLayout = chatMainFragment.getTabLayout();
                    if (tabLayout != null) {
                        if(ChatFragmentManager.get().isFullScreen()){
                            tabLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            isShowFriendAtChoice = false;
        } catch (Exception e) {
            SDKLog.e(TAG,"hideFriendAtChoice -e: "+e.getMessage());
        }

    }

    /**
     * Spins the light image through two turns every 6000 ms and restarts the background frame
     * animation. The view argument is only checked for null. The animations always act on the
     * red-package image fields.
     */
    private void startGiftAnim(View view) {
        if (view == null) {
            return;
        }
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(mIvRedPackageLight, "rotation", 0f, 720f);
        rotateAnim.setDuration(6000);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.start();

        animationDrawable = (AnimationDrawable) mIvRedPackage.getBackground();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    public boolean isShowFriendAtChoice = false;

    public FriendAtChoiceView getFriendAtChoiceView() {
        return friendAtChoiceView;
    }

    /**
     * Shows the list when an alliance conversation exists. Otherwise it shows a tip with a join
     * button, which notifies the game and pops one back-stack entry if there is one.
     */
    private void initAllianceView() {
        boolean exist = ChatApiManager.getInstance().getConversationManager().hasAllianceConversation();
        if (mContentView == null || mChatTipView == null) {
            return;
        }
        mContentView.setVisibility(exist ? View.VISIBLE : View.GONE);
        mChatTipView.setVisibility(exist ? View.GONE : View.VISIBLE);
        if (exist) {
            return;
        }
        mChatTipView.setTitle(LanguageManager.getLangKey("E100068"));
        String langKeys = LanguageManager.getLangKey("150473");
        mChatTipView.setButtion(langKeys, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SwitchManager.get().isNotifyGameChatUIStatus()){
                    UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0.0F);
                }
                ChatApiManager.getInstance().getGameManager().joinAllianceClick();
                if (ChatFragmentManager.get().getActivityFragmentManager().getBackStackEntryCount() > 0) {
                    ChatFragmentManager.get().getActivityFragmentManager().popBackStack();
                }
            }
        });
    }


    /**
     * Tapping the unread banner jumps to the first unread item, counted back from the end. For
     * example, with 50 items and 12 unread it scrolls to position 38. If the unread count is not
     * below the item count, it falls back to the first item after the header.
     */
    private void initUnReadView(View view) {
        mUnreadIndicateView = view.findViewById(R.id.ecg_chatui_chat_unread_indicate);
        mUnreadIndicateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setOnClickListener,unReadCount-------" + unReadCount);
                }
                mUnreadIndicateView.setVisibility(View.GONE);
                if (mAdapter.getItemCount() - unReadCount > 0) {
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - unReadCount);
                } else {
                    mRecyclerView.scrollToPosition(mAdapter.getHeaderLayoutCount() + 1);
                }
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(llFloatNewMessage.getVisibility()!=View.VISIBLE){
                            ivScrollToBottom.setVisibility(View.VISIBLE);
                        }
                        // totalDy is computed again after the jump: total range minus offset minus
                        // visible extent, which is the distance left to the bottom.
                        totalDy = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollOffset() - mRecyclerView.computeVerticalScrollExtent();
                        autoMultiTranslate();
                    }
                });
                markAsRead();
            }
        });
    }

    /**
     * Tapping the floating hint works through pending @-mentions one at a time, oldest first, when
     * the mention switch is on. With no mention left, it scrolls to the bottom.
     */
    private void initNewMessageView(View view) {
        llFloatNewMessage = view.findViewById(R.id.ll_float_new_message);
        llFloatNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwitchManager.get().isMentionFunctionOptimizeEnable()) {
                    if (llFloatNewMessage.messageViewAtList == null || llFloatNewMessage.messageViewAtList.size() == 0) {
                        clickScrollToBottom();
                    } else {
                        hasAtMessage = mConversation.getConversation().hasEarliestAtMessage();
                        // Removing the head of the list means the next tap moves on to the next
                        // mention.
                        String messageId = llFloatNewMessage.messageViewAtList.remove(0).getMessage().getMessageId();
                        int position = MessageHelper.getMessagePosition(mAdapter.getData(), messageId);
                        if (position >= 0) {
                            clickScrollToPosition(position);
                        }
                    }
                } else {
                    if (llFloatNewMessage.isAtMe()) {
                        String messageId = llFloatNewMessage.messageView.getMessage().getMessageId();
                        int position = MessageHelper.getMessagePosition(mAdapter.getData(), messageId);
                        if (position >= 0) {
                            clickScrollToPosition(position);
                        }
                        llFloatNewMessage.setAtMe(false);
                        hasAtMessage = false;
                    } else {
                        clickScrollToBottom();
                    }
                }
            }
        });
    }

    private void initRecyclerView(View view) {
        chatContainer = view.findViewById(R.id.ecg_chatui_chat_container);
        mRecyclerView = view.findViewById(R.id.ecg_chatui_chat_list);
        ivScrollToBottom = view.findViewById(R.id.iv_scroll_to_bottom);

        // Fixed size and no item animator keep diff updates from making rows jump while the scroll
        // position is restored.
        mRecyclerView.setHasFixedSize(true);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mStateHelper = new RecycleViewStateHelper(mRecyclerView, linearLayoutManager);

        mAdapter = new ChatAdapter(getActivity());
        mAdapter.setUpFetchOptimize(SwitchManager.get().isShowNewMessageOptEnable());
        mAdapter.setRecycleViewCountDownHelper(new RecycleViewCountDownHelper(mAdapter, mRecyclerView));


        // The adapter is bound to the recycler only with the new-message switch on. The up-fetch
        // paths depend on that binding.
        if(SwitchManager.get().isShowNewMessageOptEnable()){
            mAdapter.bindToRecyclerView(mRecyclerView);
        }
        mRecyclerView.setAdapter(mAdapter);
        // Remove default item animation
        mRecyclerView.setItemAnimator(null);


        this.ivScrollToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickScrollToBottom();
            }
        });


        // The layout listener keeps the bottom of the list in place when the list height changes,
        // for example when the keyboard opens. diff is oldBottom minus bottom, so it is positive
        // when the list shrinks.
        final int statusBarHeight = ScreenHelper.getStatusBarHeight(getActivity());
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, final int oldLeft, final int oldTop, int oldRight, final int oldBottom) {
                oneScreenHeight = mRecyclerView.computeVerticalScrollExtent();
                final int diff = oldBottom - bottom;
                // Changes between 0 and the status-bar height are ignored, except exactly the
                // status-bar height, which is scrolled to compensate. The first layout, with
                // oldBottom 0, also lands here.
                if (diff <= statusBarHeight && (diff >= 0 || oldBottom == 0)) {
                    if (diff == statusBarHeight) {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.scrollBy(0, diff);
                            }
                        });
                    }
                } else {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter.getItemCount() <= 0)
                                return;
                            View lastView = linearLayoutManager.findViewByPosition(mAdapter.getItemCount() - 1);
                            if (lastView == null) {
                                mRecyclerView.scrollBy(0, diff);
                                return;
                            }

                            int viewBottom = (int) (lastView.getY() + lastView.getHeight());
                            // When the list grows (diff below 0) and the gap below the last row is
                            // smaller than the growth, the scroll is skipped. This stops a short
                            // list from being pulled above its end.
                            if (diff < 0 && (oldBottom - viewBottom) < -diff) {
                                mRecyclerView.scrollBy(0, 0);
                            } else {
                                mRecyclerView.scrollBy(0, diff);
                            }
                        }
                    });
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onScrollStateChanged newState:" + newState);
                }
                super.onScrollStateChanged(recyclerView, newState);

                if(SwitchManager.get().isAutoTranslateEnable()) {
                    // SCROLL_STATE_IDLE    = 0;    滚动停止
                    // SCROLL_STATE_DRAGGING= 1;    RecyclerView处于拖拽滚动状态
                    // SCROLL_STATE_SETTLING= 2;    惯性滚动
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        try {
                            autoMultiTranslate();
                        } catch (Exception e) {
                            SDKLog.e(TAG,"onScrollStateChanged-e: "+e.getMessage());
                        }

                    } else {
                        SDKLog.e("TestHHH", "非空闲状态了，要暂停自动翻译了");
                    }
                }

                // Image loading pauses while the user drags or flings and resumes when scrolling
                // stops. The switch name reads inverted, but this is what the code does.
                if(!SwitchManager.get().isScrollLoadImgEnable()){
                    switch (newState){
                        case RecyclerView.SCROLL_STATE_IDLE:
                            Glide.with(getActivity()).resumeRequests();
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            //一旦触摸滑动就暂停加载
                            Glide.with(getActivity()).pauseRequests();
                            break;
                    }
                }
                if(SwitchManager.get().isMentionFunctionOptimizeEnable()){
                    if(newState==RecyclerView.SCROLL_STATE_IDLE) {
                        clearAtMessage();
                    }
                }
                // An open pinned bar (STATUS_OPEN) hides while the user drags and comes back when
                // scrolling stops. This only applies when the pinned message belongs to this
                // channel.
                if(SwitchManager.get().isTopMsgEnable()){
                    switch (newState){
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if(mChannelType.value()==topChannelType&&StringUtils.equals(mChannelId,topChannelId)){
                                if(mTopMsgView!=null&&topMsgInfo!=null&&mTopMsgView.getStatus()== TopMsgView.STATUS_OPEN){
                                    mTopMsgView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            if(mChannelType.value()==topChannelType&&StringUtils.equals(mChannelId,topChannelId)){
                                if(mTopMsgView!=null&&topMsgInfo!=null&&mTopMsgView.getStatus()==TopMsgView.STATUS_OPEN){
                                    mTopMsgView.setVisibility(View.GONE);
                                }
                            }
                            break;

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // totalDy goes down when the user scrolls toward the bottom (dy positive).
                totalDy -= dy;
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!hasAtMessage && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    llFloatNewMessage.setVisibility(View.GONE);
                }

                // The unread banner hides once the first visible item reaches the first unread
                // one.
                if (firstVisibleItem  <= mAdapter.getItemCount() - unReadCount) {
                    mUnreadIndicateView.setVisibility(View.GONE);
                }
                // The scroll-to-bottom button appears only after scrolling up more than one
                // screen, and only when the new-message hint is not showing.
                if (oneScreenHeight != 0 && oneScreenHeight < totalDy) {
                    if(llFloatNewMessage.getVisibility()!=View.VISIBLE){
                        ivScrollToBottom.setVisibility(View.VISIBLE);
                    }

                } else {
                    ivScrollToBottom.setVisibility(View.GONE);
                }
                if (isScrollToBottom()) {
                    ivScrollToBottom.setVisibility(View.GONE);
                }
            }
        });

        // Touching the list closes any open input panel. The touch is not consumed, so it still
        // scrolls the list.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if(mInputView.isPanelShow()) {
                    hideExpandView();
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });

        mAdapter.setUpFetchListener(new BaseQuickAdapter.UpFetchListener() {
            @Override
            public void onUpFetch() {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onUpFetch");
                }
                startUpFetch();
            }
        });

        // A long press on an avatar adds that sender to the input as an @-mention. Single chats
        // never do this.
        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if(mChannelType==ChannelType.SINGLE){
                    return false;
                }
                if(view!=null&&view.getId()==R.id.ecg_chatui_avater_container){
                    IMessageView messageView= (IMessageView) adapter.getItem(position);
                    return addUserToAt(messageView);
                }
                return false;
            }
        });
    }
    /**
     * Only received messages that have a sender can be mentioned. The return value tells the
     * adapter whether the long press was handled.
     */
    private boolean addUserToAt(IMessageView messageView){
        if(messageView!=null&&messageView.isReceive()){
            IMessage message = messageView.getMessage();
            if(message!=null&&message.getSender()!=null){
                IFriend member=message.getSender();
                if(member==null){
                    return false;
                }
                MessageAtUserInfo messageAtUserInfo=new MessageAtUserInfo(member.getFriendId(),member.getName());
                mInputView.addAtPersonInfo(messageAtUserInfo,1);
                return true;
            }
        }
        return false;
    }

    private void initInputView(View view) {
        mInputView = view.findViewById(R.id.ect_chatui_chat_inputview);
        mInputView.setVisibility(View.VISIBLE);

        mInputView.setChannelType(mChannelType);
        // Voice starts off. updateConversation turns it on once the conversation and game config
        // allow it.
        mInputView.setEnable(false, false, !SwitchManager.get().isDisableEmoji(),  true);

        if(SwitchManager.get().isVoiceOptimizeEnable()) {
            ChatUIManager.get().addOnVoiceStateChangeCallback(mInputView.getVoiceStateChangeCallback());
        }
        mInputView.setListener(new InputView.Listener() {
            @Override
            public void sendEmoj(Emoji emoji) {
                sendEmoji(emoji);
            }

            @Override
            public void sendMessage(String content, final boolean isSendHornMsg, ArrayList<String> ids,MessageInfo replyInfo) {
                if(isSendHornMsg){
                    sendHornMessage(content);
                }else {
                    BaseChatFragment.this.sendMessage(content, mInputView.getAppExtra(), ids,replyInfo);
                }
            }

            @Override
            public  void sendAtMessage(String content, InputAtTextView.EntryList atList, boolean isSendHornMsg){
                List<InputContent> inputContentList = ChatUIHelper.getAtList(atList);
                if(isSendHornMsg){
                    sendHornMessage(content,inputContentList);
                }else {
                    BaseChatFragment.this.sendMessage(content,inputContentList);
                }
            }

            @Override
            public void sendVoiceMessage(String path, int duration) {
                BaseChatFragment.this.sendVoiceMessage(path, duration);
            }

            @Override
            public void onChatPictureChoose(Uri uri, int w, int h) {
                BaseChatFragment.this.sendPictureMessage(uri, w, h);
            }
        });
    }

    public InputView getInputView() {
        return mInputView;
    }

    /**
     * Scrolls to the bottom and marks the conversation read. After 100 ms, when the new rows are
     * laid out, it translates and clears the mentions now in view.
     */
    private void clickScrollToBottom() {
        llFloatNewMessage.setVisibility(View.GONE);
        ivScrollToBottom.setVisibility(View.GONE);
        scrollToBottom();
        markAsRead();
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoMultiTranslate();
                clearAtMessage();
            }
        }, 100);
    }

    /**
     * Drops every pending @-mention whose message is now visible. The hint then moves on to the
     * next pending mention, or hides when none are left.
     */
    private void clearAtMessage() {
        if (!SwitchManager.get().isMentionFunctionOptimizeEnable() || llFloatNewMessage == null) {
            return;
        }
        int headCount = linearLayoutManager.findFirstVisibleItemPosition();
        int tailCount = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = headCount; i < tailCount + 1; i++) {

            if (i < 0) {
                continue;
            }
            if (i >= mAdapter.getItemCount()) {
                continue;
            }
            IMessageView iMessageView = mAdapter.getItem(i);
            if (iMessageView == null) {
                continue;
            }
            if (!iMessageView.isReceive()) {
                continue;
            }
            if (llFloatNewMessage.isAtMessageView(iMessageView)) {
                if (llFloatNewMessage.messageViewAtList != null) {
                    // The loop runs backwards, so removing an entry does not skip the one after
                    // it.
                    for (int j = llFloatNewMessage.messageViewAtList.size() - 1; j >= 0; j--) {
                        IMessageView messageView = llFloatNewMessage.messageViewAtList.get(j);
                        if (messageView.getMessage() != null && messageView.getMessage().getMessageId() != null && iMessageView.getMessage() != null && messageView.getMessage().getMessageId().equals(iMessageView.getMessage().getMessageId())) {
                            llFloatNewMessage.messageViewAtList.remove(messageView);
                        }
                    }

                    if (llFloatNewMessage.messageViewAtList == null || llFloatNewMessage.messageViewAtList.size() <= 0) {
                        llFloatNewMessage.setVisibility(View.GONE);
                    } else {
                        llFloatNewMessage.setNewMessage(llFloatNewMessage.messageViewAtList.get(0));
                    }
                }
            }
        }

    }

    /**
     * Scrolls to a given adapter position, for example a mention or the pinned message. Remaining
     * mentions stay in the hint when the mention switch is on.
     */
    private void clickScrollToPosition(int position) {
        if (SwitchManager.get().isMentionFunctionOptimizeEnable()) {
            if (llFloatNewMessage.messageViewAtList != null && llFloatNewMessage.messageViewAtList.size() != 0) {
                llFloatNewMessage.setNewMessage(llFloatNewMessage.messageViewAtList.get(0));
            } else {
                llFloatNewMessage.setVisibility(View.GONE);
                ivScrollToBottom.setVisibility(View.GONE);
            }
        } else {
            llFloatNewMessage.setVisibility(View.GONE);
            ivScrollToBottom.setVisibility(View.GONE);
        }
        mRecyclerView.scrollToPosition(position);
        markAsRead();
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoMultiTranslate();
                clearAtMessage();
            }
        }, 100);
    }

    private boolean hasAtMessage;

    /**
     * Applies a newly loaded conversation view. The same instance is ignored. onlyMessage skips
     * the input and title refresh, and loadMore means older messages were prepended.
     */
    private void updateConversation(final IConversationView conversation, final boolean onlyMessage, final boolean loadMore) {

        if (conversation == mConversation)
            return;
        mConversation = conversation;

        boolean voiceEnable=true;
        if(SwitchManager.get().isVoiceOptimizeEnable()) {
            GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
            voiceEnable = false;
            if (gameContext != null && gameContext.getConfig() != null) {
                voiceEnable = gameContext.getConfig().isVoiceEnable();
            }
        }
        // Voice is on only when both the conversation and the game config allow it. A missing game
        // config turns it off when the voice switch is on.
        mInputView.setEnable(mConversation.isVoiceEnable()&&voiceEnable, false, !SwitchManager.get().isDisableEmoji(), true);

        unReadCount = conversation.getUnreadCount();

        // @-mention hints are only rebuilt on normal loads. Loading older pages does not reset
        // them.
        if (!loadMore) {
            try {
                if (mConversation != null && mConversation.getConversation() != null) {
                    if (SwitchManager.get().isMentionFunctionOptimizeEnable()) {
                        List<IMessage> iMessage = mConversation.getConversation().getEarliestAtMessageList();
                        hasAtMessage = mConversation.getConversation().hasEarliestAtMessage();

                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "updateConversation-iMessage:" + (iMessage == null ? "null" : iMessage.toString()) + " ,llFloatNewMessage:" + llFloatNewMessage.toString() + ", UnreadCount: " + mConversation.getConversation().getUnreadCount());
                        }
                        if (unReadCount > 0 && mConversation.getConversation().hasEarliestAtMessage() && llFloatNewMessage != null) {
                            List<IMessageView> atMsgList = new ArrayList<>();
                            for (IMessage at : iMessage) {
                                atMsgList.add(MessageItem.wrap(at));
                            }
                            llFloatNewMessage.setNewMessageList(atMsgList);
                        }
                    } else {
                        IMessage iMessage = mConversation.getConversation().getEarliestAtMessage();
                        hasAtMessage = mConversation.getConversation().hasEarliestAtMessage();

                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "updateConversation-iMessage:" + (iMessage == null ? "null" : iMessage.getContent()) + " ,llFloatNewMessage:" + llFloatNewMessage.toString() + ", UnreadCount: " + mConversation.getConversation().getUnreadCount());
                        }
                        // getContent() is called on the earliest mention here. If no mention is
                        // found, that throws, and the try block catches it.
                        if (unReadCount > 0 && mConversation.getConversation().hasEarliestAtMessage() && !TextUtils.isEmpty(iMessage.getContent()) && llFloatNewMessage != null) {
                            llFloatNewMessage.setNewMessage(MessageItem.wrap(iMessage));
                        }
                    }
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "updateConversation-iAtMessage:", e);
            }

        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversation-unReadCount:" + unReadCount);
        }
        setChannelId();

        updateRecyclerView(conversation, onlyMessage, loadMore);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversation-unReadCount:" + unReadCount);
        }
        // While the fragment is showing, a positive count is ignored, so the tab badge stays
        // cleared.
        setTabUnreadTip(conversation.getUnreadCount());
        //定位到红包消息位置
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                jumpToRedPackageMsg();
                if (!hasShowedUnreadView) {

                    updateUnreadCount(unReadCount);
                    hasShowedUnreadView = true;

                    mAdapter.notifyNewMessageItem(unReadCount);
                }
                List<IMessageView> messages = conversation.getMessages();
                if (messages.size() > 0) {
                    updateNewMessageCount(unReadCount, messages.get(messages.size() - 1));
                }

                if (mFragmentShow) {
                    // Marked read with force, so the unread banner just shown is kept.
                    markAsRead(true);
                }
                oneScreenHeight = mRecyclerView.computeVerticalScrollExtent();
                if(SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG,"addOnLayoutChangeListener oneScreenHeight:"+oneScreenHeight);
                }
            }
        });
        if (!onlyMessage) {
            updateInputView(conversation);
            updateTitle(conversation);
        }

        if (mIsConversationFirstInit) {
            if(redPackageManager!=null){
                mIsConversationFirstInit = false;

                notifyRedPackageNum(redPackageManager.getRedPackageNums());
                if (SwitchManager.get().isFixRedPackageStuckEnable()) {
                    onRedPackageUI(RedPackageManager.getInstance().getMessageStatusMap());
                } else {
                    notifyRedPackageUI(redPackageManager.getNumJson(), redPackageManager.getServerUUId(), redPackageManager.getStatus());
                }
            }
        }
    }

    /**
     * Shows the floating new-message hint when unread messages exist and the last visible row is
     * neither the first nor the last. In that case the user is reading older history.
     */
    private void updateNewMessageCount(int count, IMessageView messageView) {
        if(!SwitchManager.get().isEnable("isShowNewMessageTip")){
            return;
        }
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        if (mAdapter != null) {
            if (count > 0 && lastVisibleItem > 0 && lastVisibleItem < mAdapter.getItemCount() - 1) {
                if (mUnreadIndicateView.getVisibility() == View.VISIBLE) {
                    mUnreadIndicateView.setVisibility(View.GONE);
                }
                if (llFloatNewMessage != null) {

                    if (SwitchManager.get().isMentionFunctionOptimizeEnable()) {
                        if (llFloatNewMessage.messageViewAtList != null && llFloatNewMessage.messageViewAtList.size() > 0) {
                            llFloatNewMessage.setNewMessage(llFloatNewMessage.messageViewAtList.get(0));
                        } else {
                            llFloatNewMessage.setNewMessage(messageView);
                        }
                    } else {
                        llFloatNewMessage.setNewMessage(messageView);
                    }

                }
                ivScrollToBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the unread banner for counts of at least 10, capped in text at 99+. For example, 150
     * shows "99+". The banner hides below 10.
     */
    private void updateUnreadCount(int count) {
        if(!SwitchManager.get().isEnable("isShowUnreadMessageTip")){
            return;
        }
        if (count < unReadCountShowViewLimit) {
            mUnreadIndicateView.setVisibility(View.GONE);
        } else {
            String unReadStr;
            unReadStr = LanguageManager.getLangKey("105352"
                    , "" + (count > unReadCountLimit ? unReadCountLimit + "+" : count));
            mUnreadIndicateView.setText(unReadStr);
            mUnreadIndicateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the unread badge on the main tab for this channel type. Channel types without a tab are
     * ignored.
     */
    private void setTabUnreadTip(int count) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip channelType:" + mChannelType + ", count: " + count + ", isFragmentShow: " + isFragmentShow());
        }
        if (isFragmentShow() && count > 0) {
            return;
        }

        ChatMainFragment parent = ChatFragmentManager.get().getChatMainFragment();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "BaseChatFragment mFriendView: mChannelType：" + mChannelType + ", count: " + count +", isFragmentShow: " +isFragmentShow() );
        }
        if (parent != null) {
            if (ChannelType.COUNTRY == mChannelType) {
                parent.setTabTip(ChatTab.COUNTRY, count);
            } else if (ChannelType.ALLIANCE == mChannelType) {
                parent.setTabTip(ChatTab.ALLIANCE, count);
            } else if (ChannelType.BATTLEFIELD_KVK == mChannelType) {
                parent.setTabTip(ChatTab.BATTLEFIELD, count);
            } else if (ChannelType.BATTLEFIELD_CORPS == mChannelType) {
                parent.setTabTip(ChatTab.BATTLEFIELD_CORPS, count);
            }else if (ChannelType.BATTLEFIELD_TVT == mChannelType) {
                parent.setTabTip(ChatTab.BATTLEFIELD_TVT, count);
            }else if (ChannelType.TvTCreateRoom == mChannelType) {
                parent.setTabTip(ChatTab.BATTLEFIELD_TVT_CREATE_ROOM, count);
            }else if (ChannelType.PLUNDER_LAND == mChannelType) {
                parent.setTabTip(ChatTab.PLUNDER_LAND, count);
            }else if (ChannelType.BATTLEFIELD_CAMP == mChannelType) {
                parent.setTabTip(ChatTab.BATTLEFIELD_CAMP, count);
            }
        }
    }

    private void intHalfScreen() {
        mFlFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlFriendView.setVisibility(View.GONE);
                mHalfScreenTitle.setVisibility(View.GONE);
                showFriendView();
            }
        });
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if (mActionbar != null) {
                mActionbar.switchActionbar(ChatFragmentManager.get().isFullScreen());
            }
        }
    }


    /**
     * Puts the conversation's messages into the adapter. A full load replaces the data and jumps
     * to the bottom. Loading older pages diffs the data and keeps the scroll offset. A new message
     * diffs the data and follows the bottom only if the user was already there.
     */
    private void updateRecyclerView(IConversationView conversation, boolean onlyMessage, boolean loadMore) {
        try {
            if(SwitchManager.get().isShowNewMessageOptEnable()){
                List<IMessageView> itemList;
                if(SwitchManager.get().isUserConfigChannelVisibilityEnable()){
                    /// 过滤检测
                    int rawItemCount = conversation.getMessages().size();
                    itemList = filterMessageByBlockTypeByUser(conversation.getMessages());
                    // Number of messages removed by the user's game-type filter.
                    int targetItemCount = rawItemCount - itemList.size();

                    // Fetch more when filtering left nothing, or when messages were filtered out
                    // and the filtered count is the same as last time
                    if (itemList == null || itemList.isEmpty()) {
                        if (conversation.hasMoreData()) {
                            startUpFetch();
                        }
                    } else {
                        // If filtering removed messages and the visible count has not changed
                        // since the last load, another page is fetched. Otherwise a screen whose
                        // new messages are all hidden would never grow.
                        if (itemList.size() == lastFilterResultCount && targetItemCount>0) {
                            if (conversation.hasMoreData()) {
                                startUpFetch();
                            }
                        }
                    }
                    lastFilterResultCount = itemList.size();
                }else {
                    lastFilterResultCount = conversation.getMessages().size();
                    itemList=conversation.getMessages();
                }

                if (!onlyMessage) {
                    mAdapter.setNewData(itemList);
                    updateSwipeLayoutAndAdapterStatus(conversation);

                    if (itemList.size() > 0) {
                        scrollToBottom();
                    }
                    if(ChannelType.SINGLE==mChannelType|| ChannelType.GROUP==mChannelType||ChannelType.ALLIANCE_MANAGEMENT_GROUP==mChannelType&&SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()){
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                autoMultiTranslate();
                            }
                        },100);

                    }
                } else if(loadMore){
                    List<IMessageView> finalItemList = itemList;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The visible offset is saved before the diff and restored after it,
                            // so prepending older rows does not move the view.
                            mStateHelper.savePosition(mAdapter);//先保存定位偏移位置
                            mAdapter.setNewDiffData(finalItemList);
                            mStateHelper.restorePosition(mAdapter);//再加载完数据恢复偏移位置
                            updateSwipeLayoutAndAdapterStatus(conversation);
                        }
                    }, ChatApiManager.getInstance().getConfigManager().getConfig().getLoadMoreMessageDelayShow());
                } else {
                    // This must be read before the diff changes the item count.
                    boolean isScrollToBottom = isScrollToBottom();
                    mAdapter.setNewDiffData(itemList);

                    if (itemList.size() > 0) {
                        int totalCount = itemList.size() + mAdapter.getHeaderLayoutCount();
                        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        // Rebinds from the first visible row through the last row. For example,
                        // with 30 items, 1 header and first visible 20, it refreshes 11 rows.
                        mAdapter.notifyItemRangeChanged(firstVisibleItemPosition, (totalCount - 1) - firstVisibleItemPosition + 1);
                        if (isScrollToBottom) {
                            scrollToBottom();
                            IMessageView message = itemList.get(itemList.size() - 1);
                            if (message.isReceive())
                                translate(message);
                        }
                    }

                    updateSwipeLayoutAndAdapterStatus(conversation);
                }
            }else {

                List<IMessageView> messages = conversation.getMessages();
                if (messages == null)
                    return;
                // The current position is computed before new data is set, because it reads the
                // old adapter rows.
                int currentPos = getCurrentPosition(messages);
                mAdapter.setNewData(messages);
                mRecyclerView.scrollToPosition(currentPos);
                updateSwipeLayoutAndAdapterStatus(conversation);
            }
            // The message the game jumped to (jumpToMessage) is shown once it is in the list.
            int targetPosition = MessageHelper.getMessagePosition(mAdapter.getData(), ChatFragmentManager.get().targetMsgUuid);
            if (targetPosition >= 0) {
                ChatFragmentManager.get().targetMsgUuid = "";
                mRecyclerView.scrollToPosition(targetPosition);
            }

            if(SwitchManager.get().isChatMessageShowEventCollect()&&!isChannelMessageShowed){
                if (conversation.getMessages() != null && !conversation.getMessages().isEmpty()) {
                    try {
                        long duration=System.currentTimeMillis()-TimeManager.eventOpenChatTime;

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("userId", TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId())?ChatCommonManager.getInstance().getUser().getUserId():UserManager.getInstance().getCurrentUserId());
                        hashMap.put("duration", String.valueOf(duration));
                        hashMap.put("isChannelManagerInit",String.valueOf(ChannelManager.isInited()));
                        hashMap.put("channelListDuration",String.valueOf(ChannelManager.channelListDuration));
                        hashMap.put("channelOpenCount",String.valueOf(showCount));
                        hashMap.put("showCountUniId",showCountUniId==null?"":showCountUniId.toString());
                        hashMap.put("channelType",String.valueOf(mChannelType));
                        hashMap.put("channelId",String.valueOf(mChannelId));
                        hashMap.put("rxThreadInfo",RxManager.getRxThreadPoolParams());
                        hashMap.put("threadIsOpt", SwitchManager.get().isAndroidChatThreadOptEnable());
                        hashMap.put("replyIsOpen", SwitchManager.get().isReplyMessageEnable());

                        ChatApiManager.getInstance().getDot().sendEventObjDot("ECKChatChannelMessageShowed",hashMap);
                        isChannelMessageShowed=true;
                    } catch (Exception e) {
                    }
                }

            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateRecyclerView channelType: " + mChannelType + ", size: " + mAdapter.getData().size() + ", hasMoreData: " + conversation.hasMoreData());
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "requestHistoryMsgs err:", e);
            }
        }
    }

    /**
     * Returns a new list without the messages whose game type the user has hidden. The input list
     * is left unchanged.
     */
    private List<IMessageView> filterMessageByBlockTypeByUser(List<IMessageView> iMessageViewList) {
        SDKLog.d(TAG,"filterMessageByBlockTypeByUser:mChannelType"+mChannelType+" mChannelId:"+mChannelId);
        List<IMessageView> tmpList = new ArrayList<>();
        for (IMessageView item : iMessageViewList) {
            if (!isBlockedGameTypeMessage(item)) {
                tmpList.add(item);
            }
        }

        return tmpList;
    }

    /**
     * A message is hidden only when its game type is positive and the per-fragment config maps it
     * to "1". Missing config or a game type of 0 never hides it.
     */
    private boolean isBlockedGameTypeMessage(IMessageView iMessageView) {
        if(!SwitchManager.get().isUserConfigChannelVisibilityEnable()){
            return false;
        }
        if(ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty()){
            return false;
        }

        BaseMessage baseMessage= (BaseMessage) iMessageView.getMessage();
        String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId())?ChatCommonManager.getInstance().getUser().getUserId():UserManager.getInstance().getCurrentUserId();
        Map<String,String> gameTypeConfig;
        if(ChatFragmentManager.currentFragmentGameTypeConfig==null){
            return false;
        }else{
            gameTypeConfig=ChatFragmentManager.currentFragmentGameTypeConfig;
        }
        int gameType;
        if (baseMessage != null) {
            MessageInfo messageInfo = baseMessage.getMessage();

            gameType = messageInfo != null ? messageInfo.getGameType() : 0;

            if(gameType>0){
                String visbleValue = String.valueOf(gameTypeConfig.get(String.valueOf(gameType)));
                return "1".equals(visbleValue);

            }

            return false;
        }else{
            return false;
        }

    }

    /**
     * Turns pulling for older messages on or off, depending on whether the conversation has more.
     */
    private void updateSwipeLayoutAndAdapterStatus(IConversationView conversation) {
        boolean hasMoreData = conversation.hasMoreData();
        mAdapter.setUpFetchEnable(hasMoreData);
        if (hasMoreData) {
            mAdapter.upFetchComplete();
        } else {
            mAdapter.upFetchEnd(true);
        }
    }

    /**
     * Restores the send permission, the @-list and the saved draft. The hint is empty for the
     * mainland builds and " Aa" otherwise.
     */
    private void updateInputView(IConversationView conversation) {
        mInputView.setInputEnable(conversation.isSendEnable());
        mInputView.setData(conversation.getAtList());

        if ((ChatSDKManager.getInstance().isMainlandChina() || ChatSDKManager.getInstance().isMainlandChinaTencent())) {
            mInputView.setInputHint("");
        }else{
            mInputView.setInputHint(" Aa");
        }
        if (conversation.hasDraft()) {
            if (conversation.getDraft() != null) {
                mInputView.setInputText(conversation.getDraft());
            } else {
               mInputView.setInputText("");
            }
            List<InputAtTextView.Entry> entryList = ChatUIHelper.getAtList(conversation.getDraftAtList());
            if (entryList != null && !entryList.isEmpty()) {
                mInputView.setInputAtList(entryList);
            }
        } else {
            mInputView.setInputText("");
        }
    }

    /**
     * Also true for an empty adapter, where both sides are -1.
     */
    private boolean isScrollToBottom() {
        return linearLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1;
    }

    private boolean isScrollToTop() {
        return linearLayoutManager.findFirstVisibleItemPosition() == 0;
    }

    /**
     * totalDy is reset because the list is now at the bottom.
     */
    private void scrollToBottom() {
        totalDy = 0;
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * Finds the index in the new data of the message now at the bottom of the screen, so a reload
     * keeps the view where it was. When already at the bottom, or when the message is not found,
     * it returns the last index.
     */
    private int getCurrentPosition(List<IMessageView> datas) {
        if (datas == null || datas.isEmpty())
            return 0;

        int positionOfDatas = datas.size();

        // the bottom has been in the screen end
        if (!mRecyclerView.canScrollVertically(1/*scroll down*/)) {
            return positionOfDatas - 1;
        }

        int position = linearLayoutManager.findLastVisibleItemPosition();
        if (position == mAdapter.getItemCount() - 1) {
            return positionOfDatas - 1;
        }

        IMessageView messageView = mAdapter.getItem(position);
        if (messageView == null || messageView.getMessage() == null) {
            return positionOfDatas - 1;
        }
        IMessage message = messageView.getMessage();

        for (int i = 0; i < datas.size(); i++) {
            IMessageView view = datas.get(i);
            if (view == null || view.getMessage() == null) {
                continue;
            }

            if (message.equals(view.getMessage())) {
                return i;
            }
        }

        return positionOfDatas - 1;
    }

    /**
     * Loads the conversation for this channel and applies it on the main thread. onlyMessage true
     * means an incoming-message refresh: the input and title are left alone. Errors are only
     * logged.
     */
    public void queryData(final boolean onlyMessage) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryData ChannelId=" + mChannelId + ", ChannelType=" + mChannelType);
            }
            if(SwitchManager.get().isChatMessageShowEventCollect()&&!isChannelMessageShowed){
                try{
                    long currentTime= System.currentTimeMillis();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("userId", TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId())?ChatCommonManager.getInstance().getUser().getUserId():UserManager.getInstance().getCurrentUserId());
                    hashMap.put("time", String.valueOf(currentTime));
                    hashMap.put("channelOpenCount",String.valueOf(showCount));
                    hashMap.put("isChannelManagerInit",String.valueOf(ChannelManager.isInited()));
                    hashMap.put("channelListDuration",String.valueOf(ChannelManager.channelListDuration));
                    hashMap.put("showCountUniId",showCountUniId==null?"":showCountUniId.toString());
                    hashMap.put("channelType",String.valueOf(mChannelType));
                    hashMap.put("channelId",String.valueOf(mChannelId));
                    hashMap.put("rxThreadInfo",RxManager.getRxThreadPoolParams());
                    hashMap.put("threadIsOpt", SwitchManager.get().isAndroidChatThreadOptEnable());
                    hashMap.put("replyIsOpen", SwitchManager.get().isReplyMessageEnable());
                    ChatApiManager.getInstance().getDot().sendEventObjDot("ECKChatChannelMessageShowStart",hashMap);
                }catch (Exception e){
                }
            }


            SingleObserver<IConversationView> singleObserver = new SingleObserver<IConversationView>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDisposable.add(d);
                }

                @Override
                public void onSuccess(IConversationView conversation) {
                    updateConversation(conversation, onlyMessage, false);
                }

                @Override
                public void onError(Throwable e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "queryData err: ", e);
                    }
                }
            };

            Single<IConversationView> single=   ChatApiManager.getInstance()
                    .getConversationManager()
                    .querySingleConversation(mChannelId, mChannelType)
                    .map(new Function<IConversation, IConversationView>() {
                        @Override
                        public IConversationView apply(IConversation iConversation) throws Exception {
                            return BaseConversationItem.wrap(iConversation);
                        }
                    });
            if(SwitchManager.get().isAndroidChatThreadOptEnable()){
                single.subscribeOn(RxManager.getUiDataScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(singleObserver);
            }else {
                single.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(singleObserver);
            }
        } catch (Exception e) {
            SDKLog.e(TAG,"queryData e: "+e.getMessage());
        }
    }

    private void startUpFetch() {
        queryMore();
    }

    /**
     * Loads the next page of 20 older messages and applies it as a loadMore update. Errors are
     * ignored, so a failed page does nothing.
     */
    private void queryMore() {

        Single<IConversationView> single = ChatApiManager
                .getInstance()
                .getConversationManager()
                .querySingleMoreMessage(mChannelId, mChannelType, 20)
                .map(new Function<IConversation, IConversationView>() {
                    @Override
                    public IConversationView apply(IConversation iConversation) throws Exception {
                        return BaseConversationItem.wrap(iConversation);
                    }
                });

        SingleObserver<IConversationView> observer = new SingleObserver<IConversationView>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable.add(d);
            }

            @Override
            public void onSuccess(IConversationView conversation) {
                updateConversation(conversation, true, true);
            }

            @Override
            public void onError(Throwable e) {

            }

        };
        if(SwitchManager.get().isAndroidChatThreadOptEnable()){
            single.subscribeOn(RxManager.getUiDataScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }else {
            single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }

    }


    public boolean isSoftKeyBoardShow() {
        if (mInputView != null)
            return mInputView.isSoftKeyBoardShow();
        else
            return false;
    }

    /**
     * Empty text is dropped. A send also scrolls to the bottom and marks the conversation read.
     */
    public void sendMessage(String content, MessageInfoExtra appExtra, ArrayList<String> ids, MessageInfo replyInfo) {
        if (TextUtils.isEmpty(content))
            return;
        if (mConversation != null)
            mConversation.sendMessage(content, appExtra, ids,replyInfo);
        onSendAction();
    }

    public void sendHornMessage(String content, List list) {}

    public void sendHornMessage(String content) {}

    public void resendMessage(IMessage message) {
        if (mConversation != null)
            mConversation.resendMessage(message);
    }

    public void sendMessage(String content, List list) {
        if (TextUtils.isEmpty(content))
            return;
        if (mConversation != null)
            mConversation.sendMessage(content, list);
        onSendAction();
    }

    public void recallMessage(RecallMessage message) {
        if (mConversation != null)
            mConversation.recallMessage(message);
    }

    public void sendEmoji(Emoji emoji) {
        if (emoji == null)
            return;
        if (mConversation != null)
            mConversation.sendEmoji(emoji);
        onSendAction();
    }

    public void sendVoiceMessage(final String content, final int duration) {
        if (TextUtils.isEmpty(content))
            return;
        if (mConversation != null)
            mConversation.sendVoice(content, duration);
        onSendAction();
    }

    public void sendPictureMessage(final Uri data, final int w, final int h) {
        if (data == null)
            return;
        if (mConversation != null)
            mConversation.sendPicture(data, w, h);
        onSendAction();
    }

    private void onSendAction() {
        scrollToBottom();
        markAsRead();

    }
    public int translateFromPos;
    public int translateToPos;

    /**
     * Auto-translates from the first visible row over the next chatViewCount rows, mapped to data
     * indices by removing the header count. For example, with 1 header, first visible 5 and a
     * count of 10, it covers data indices 4 to 14, capped at the last message.
     */
    public void autoMultiTranslate() {
        try {
            if(!SwitchManager.get().isAutoTranslateEnable()){
                return;
            }
            boolean autoTranslate = SPUtil.getBoolean("auto_translate");

            if (!autoTranslate)
                return;
            if (mAdapter == null) {
                return;
            }
            final List<IMessageView> list = mAdapter.getData();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "autoMultiTranslate list.size(): " + list.size());
            }

            if (list.size() == 0)
                return;
            translateFromPos = linearLayoutManager.findFirstVisibleItemPosition();
            final int chatViewCount = ChatApiManager.getInstance().getConfigManager().getConfig().getChatViewCount();
            translateToPos = (translateFromPos + chatViewCount);
            if (translateToPos > mAdapter.getData().size() + mAdapter.getHeaderLayoutCount() - 1) {
                translateToPos = mAdapter.getData().size() + mAdapter.getHeaderLayoutCount() - 1;
            }

            List<IMessage> translateList = new ArrayList<>();
            int translateListFromPos = translateFromPos - mAdapter.getHeaderLayoutCount();
            if (translateListFromPos < 0) {
                translateListFromPos = 0;
            }

            int translateListToPos = translateToPos - mAdapter.getHeaderLayoutCount();
            if (translateListToPos > list.size() - 1) {
                translateListToPos = list.size() - 1;
            }

            for (int i = translateListFromPos; i <= translateListToPos; i++) {
                translateList.add(list.get(i).getMessage());
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "autoMultiTranslate translateListFromPos: " + translateListFromPos);
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "autoMultiTranslate translateListToPos: " + translateListToPos);
            }
            ChatApiManager.getInstance().getTranslate().autoTranslate(mChannelType, mChannelId, translateList).subscribeOn(RxManager.getTranslateExecutorScheduler())
            .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "autoTranslate result:" + aBoolean);
                            }
                        }
                    });
        } catch (Exception e) {
            SDKLog.e(TAG,"autoMultiTranslate e: "+e.getMessage());
        }

    }


    /**
     * Translates a single message, for example one that just arrived while the list was at the
     * bottom. It needs the switch, the user setting and the message allowing translation.
     */
    public void translate(IMessageView messageView) {
        if(!SwitchManager.get().isAutoTranslateEnable()){
            return;
        }

        if (!messageView.isTranslateEnable()) {
            return;
        }

        boolean autoTranslate = SPUtil.getBoolean("auto_translate");

        if (!autoTranslate)
            return;
        IMessage message = messageView.getMessage();
        List<IMessage> translateList = new ArrayList<>();
        translateList.add(message);

        ChatApiManager.getInstance().getTranslate().autoTranslate(mChannelType, mChannelId, translateList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "autoTranslate result:" + aBoolean);
                        }
                    }
                });
    }

    /**
     * Rebinds the visible rows plus chatViewCount more, so finished translations show up.
     */
    public void refreshAutoTranslate() {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null)
                    return;
                int notifyFromPos = linearLayoutManager.findFirstVisibleItemPosition();
                int notifyToPos = notifyFromPos + ChatApiManager.getInstance().getConfigManager().getConfig().getChatViewCount();
                if (notifyToPos > mAdapter.getItemCount() - 1) {
                    notifyToPos = mAdapter.getItemCount() - 1;
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "refreshAutoTransalate- notifyFromPos: " + notifyFromPos);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "refreshAutoTransalate- notifyToPos: " + notifyToPos);
                }
                mAdapter.notifyItemRangeChanged(notifyFromPos, notifyToPos - notifyFromPos + 1);

            }
        });
    }

    /**
     * Request code 10001 and 10002 pick which tip text is shown. Permanently denied permissions
     * get a dialog that leads to the settings.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onPermissionsDenied requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
        }
        String tip = "";
        if (requestCode == PermissionManager.VOICE_PERMISSION_REQUEST_CODE) {
            tip = LanguageManager.getLangKey("670599");
        } else if (requestCode == PermissionManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            tip = getString(R.string.store_permission_tip);
        }
        if(PermissionHelper.isOptimizePermissionTipsEnable&&EasyPermissions.somePermissionDenied(this, perms.toArray(new String[0]))) {
            if (SDKLog.isDebugLoggable()) {

                SDKLog.d(TAG, "somePermissionDenied perms.get(0) = " + perms.get(0));
            }
            new AppSettingsDialog
                    .Builder(this)
                    .setTitle(R.string.permission_tip)
                    .setRationale(tip)
                    .setPositiveButton(null)
                    .setNegativeButton(android.R.string.ok)
                    .build()
                    .show();

        }

        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog
                    .Builder(this)
                    .setTitle(R.string.permission_tip)
                    .setRationale(tip)
                    .setPositiveButton(R.string.setting_tip)
                    .build()
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onPermissionsGranted requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onRequestPermissionsResult requestCode: " + requestCode + ", \npermissions: " + Arrays.toString(permissions) + ", \ngrantResults: " + Arrays.toString(grantResults));
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * Enters multi-select. A message that can be forwarded is preselected and the share bar is
     * shown. Otherwise selection mode starts with nothing selected. The input is cleared in both
     * cases.
     */
    public void selectMessage(IMessage selectedMessage, MessageInfo selectedMessageInfo) {
        if (selectedMessage == null || TextUtils.isEmpty(selectedMessage.getMessageId()) || mAdapter == null || mMessageSelectContainer == null||selectedMessageInfo==null) {
            return;
        }
        if(selectedMessage.isCanForward()){
            mAdapter.setSelectMode(true,selectedMessage.getMessageId(),selectedMessageInfo);
            mMessageSelectContainer.setVisibility(View.VISIBLE);
        }else {
            mAdapter.setSelectMode(true);
        }

        InputView inputView = getInputView();
        if(inputView!=null){
            inputView.clearContent();
        }
    }

    public void replyMessage(MessageInfo messageInfo) {
        if (messageInfo == null || getInputView() == null) {
            return;
        }
        getInputView().replyMessage(messageInfo);
    }

    @Override
    public void onRedPackageNum(int redPackageNum) {

        notifyRedPackageNum(redPackageNum);
    }

    @Deprecated
    @Override
    public void onRedPackageUI(String data,String serverUUId,int status) {
        long start = SystemClock.elapsedRealtime();
        notifyRedPackageUI(data,serverUUId,status);
        long end = SystemClock.elapsedRealtime();
        if (SDKLog.isDebugLoggable()) {
            Log.d(TAG, "updateRedEnvelopeStatus onRedPackageUI  old duration = " + (end - start));
        }
    }

    /**
     * Applies red-package status updates by message id to the loaded messages, then redraws. Each
     * id updates at most its first match.
     */
    @Override
    public void onRedPackageUI(Map<String, Integer> messageStatusMap) {
        long start = SystemClock.elapsedRealtime();
        if (SwitchManager.get().isRedPackageEnable() && SwitchManager.get().isShowRedPackageEnable()
                && messageStatusMap != null && messageStatusMap.size() > 0 && mConversation != null) {
            List<IMessageView> list = mConversation.getMessages();

            if (list != null && list.size() > 0) {
                for (Map.Entry<String, Integer> entry : messageStatusMap.entrySet()) {
                    for (int i = 0; i < list.size(); i++) {
                        IMessageView iMessageView = list.get(i);
                        if (iMessageView == null) {
                            continue;
                        }
                        IMessage iMessage = iMessageView.getMessage();
                        if (iMessage == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(entry.getKey())&&entry.getKey().equals(iMessage.getMessageId())) {
                            MessageInfoExtra appExtra = iMessage.getAppExtra();
                            if (appExtra != null) {
                                appExtra.setStatus(entry.getValue());
                            }
                            break;
                        }
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        long end = SystemClock.elapsedRealtime();
        if (SDKLog.isDebugLoggable()) {
            Log.d(TAG, "updateRedEnvelopeStatus onRedPackageUI new duration = " + (end - start));
        }

    }
    /**
     * Older single-message form of the red-package status update. It stays in use while the
     * stuck-fix switch is off.
     */
    @Deprecated
    private void notifyRedPackageUI(String data,String serverUUId,int status) {
        if (SDKLog.isDebugLoggable())
            SDKLog.i(TAG, "notifyRedPackageUI---" + data);
        if (!SwitchManager.get().isRedPackageEnable() || !SwitchManager.get().isShowRedPackageEnable()) {
            return;
        }
        notifyRedPackageMsg(serverUUId,status);
    }
    @Deprecated
    private void notifyRedPackageMsg(String serverUUId,int status) {
        if (mConversation != null) {
            List<IMessageView> list = mConversation.getMessages();
            if (list == null || list.size() <= 0) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                IMessageView iMessageView = list.get(i);
                if (iMessageView == null) {
                    continue;
                }

                IMessage iMessage = iMessageView.getMessage();
                if (iMessage == null) {
                    continue;
                }
                if (TextUtils.isEmpty(serverUUId) || !serverUUId.equals(iMessage.getMessageId())) {
                    continue;
                }
                MessageInfoExtra appExtra = iMessage.getAppExtra();
                if (appExtra == null) {
                    continue;
                }
                appExtra.setStatus(status);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows the red-package counter, capped at "99+", and starts the animation when the count is
     * positive. It also forwards the count to the input view's entry.
     */
    private void notifyRedPackageNum(int num) {
        if (SDKLog.isDebugLoggable())
            SDKLog.i(TAG, "notifyRedPackageNum---" + num);
        if (!SwitchManager.get().isRedPackageEnable()||!SwitchManager.get().isShowRedPackageEnable()) {
            return;
        }

        if (num > 0) {
            mTvRedPackageNum.setVisibility(View.VISIBLE);
            String redPackageNum = num > 99 ? "99+" : "" + num;
            mTvRedPackageNum.setText(redPackageNum);
            startGiftAnim(mImgRedPackage);
        } else {
            mTvRedPackageNum.setVisibility(View.GONE);
        }

        if (mInputView != null) {
            mInputView.notifyRedPackageNum(num);
        }
    }

    /**
     *  定位到新红包消息位置
     */
    private void jumpToRedPackageMsg() {
        if(!SwitchManager.get().isRedPackageEnable()){
            return;
        }
        if(mAdapter==null||redPackageManager==null){
            return;
        }
        int position = MessageHelper.getMessagePosition(mAdapter.getData(), redPackageManager.getRedEnvelopeMsgId());
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "getRedEnvelopeMsgId---" + redPackageManager.getRedEnvelopeMsgId());
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "RedPackage position---" + position);
        if (position>=0){
            mRecyclerView.scrollToPosition(position+1);
            redPackageManager.clearRedEnvelopeMsgIdCache();
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "clearRedEnvelopeMsgIdCache---" + redPackageManager.getRedEnvelopeMsgId());
        }

    }

    boolean isShowFriendView = false;
    /**
     * Toggles the half-screen friend panel. Each time it opens, it reloads the friend list.
     */
    public void showFriendView() {
        if (!isShowFriendView) {
            isShowFriendView = true;
            mLlFriendView.setVisibility(View.VISIBLE);
            mHalfScreenTitle.setVisibility(View.VISIBLE);
            if (mFriendView != null) {
                mFriendView.initData();
            }
        } else {
            isShowFriendView = false;
            mLlFriendView.setVisibility(View.GONE);
            mHalfScreenTitle.setVisibility(View.GONE);
        }
        if(mActionbar!=null){
            mActionbar.refreshHalfScreenBackImageView(isShowFriendView);
        }


    }

    public void showFriendView(boolean isShow) {
        isShowFriendView = isShow;
        if(mActionbar!=null){
            mActionbar.refreshHalfScreenBackImageView(isShowFriendView);
        }
        if (isShow) {
            if(mLlFriendView!=null){
                mLlFriendView.setVisibility(View.VISIBLE);
            }
            if(mHalfScreenTitle!=null){
                mHalfScreenTitle.setVisibility(View.VISIBLE);
            }
            if (mFriendView != null) {
                mFriendView.initData();
            }
        } else {
            if(mLlFriendView!=null){
                mLlFriendView.setVisibility(View.GONE);
            }
            if(mHalfScreenTitle!=null){
                mHalfScreenTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the more panel, then after 500 ms shrinks or grows the floating red-package entry and
     * updates the panel's actions, so the entry appears in exactly one place.
     */
    @Override
    public void onRedPackagePosition(boolean isMorePanel) {
        if (!SwitchManager.get().isRedPackageEnable()||!SwitchManager.get().isSwitchRedPackagePosition()) {
            return;
        }

        if (mInputView != null) {
            mInputView.showMorePanel();
        }

        if (mainHandler != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnim(isMorePanel);
                    if (mInputView != null) {
                        mInputView.notifyActions(isMorePanel);
                    }
                }
            }, 500);
        }
    }

    private void showAnim(boolean isMore) {

        ValueAnimator va;
        if (isMore) {
            va = ValueAnimator.ofFloat(1f, 0.8f, 0.6f, 0.4f, 0.2f, 0f);
            va.setDuration(400);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatorValue = (float) animation.getAnimatedValue();
                    mRlRedPackage.setScaleX(animatorValue);
                    mRlRedPackage.setScaleY(animatorValue);
                    // The view is set to GONE only at the last key frame, when the scale is
                    // exactly 0.
                    if (animatorValue == 0) {
                        mRlRedPackage.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            va = ValueAnimator.ofFloat(0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f);
            va.setDuration(400);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatorValue = (float) animation.getAnimatedValue();
                    mRlRedPackage.setScaleX(animatorValue);
                    mRlRedPackage.setScaleY(animatorValue);
                    mRlRedPackage.setVisibility(View.VISIBLE);
                }
            });
        }
        va.setInterpolator(new LinearInterpolator());
        va.start();

    }

    /**
     * Sticky event, so a tip posted before this fragment registered is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onEvent(UnreadChatTipEvent event){
        if (!SwitchManager.get().isHalfUnreadChatTipsEnable()||event==null) {
            return;
        }
        int unreadCount=event.getUnreadCount();
        ChatTab chatTab=event.getChatTab();
        int chatTabUnreadCount=event.getCount();
        if (mFriendView != null) {
            mFriendView.setIndicate(chatTab, "" + chatTabUnreadCount, chatTabUnreadCount > 0);
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyChatTip unreadCount BaseChatFragment:" + unreadCount);
        }

        if (mActionbar != null) {
            mActionbar.setHalfUnreadIndicate(unreadCount > 0);
        }
    }

    /**
     * Keeps the latest pinned target. It is shown and written back to the channel info only when
     * the target matches this channel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onTopMsgEvent(TopMsgEvent topMsgEvent){
        if(topMsgEvent==null){
            return;
        }
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"topMsgEvent topMsgInfo："+topMsgEvent.getTopMsgInfo());
        }
        topChannelType=topMsgEvent.getChannelType();
        topChannelId=topMsgEvent.getChannelId();
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG, "topChannelType："+topChannelType+" mChannelType:"+mChannelType+" topChannelId: "+topChannelId+" mChannelId: "+mChannelId);
        }
        if(mChannelType.value()==topChannelType&&StringUtils.equals(mChannelId,topChannelId)){
            this.topMsgInfo=topMsgEvent.getTopMsgInfo();
            if(SwitchManager.get().isTopMsgEnable()){
                showTopMsg(topMsgInfo);
                if(mConversation.getConversation().getChannelController()!=null&&mConversation.getConversation().getChannelController() instanceof ChannelInfoWrapper && ((ChannelInfoWrapper)mConversation.getConversation().getChannelController()).channelInfo!=null) {
                    ChannelInfo channelInfo = ((ChannelInfoWrapper) mConversation.getConversation().getChannelController()).channelInfo;
                    channelInfo.setTopMsg(topMsgInfo);
                }
            }
        }

    }

    /**
     * The pinned bar opens in full screen and closes in half screen. The battle tip hides first so
     * the two do not overlap.
     */
    @Subscribe( threadMode = ThreadMode.MAIN)
    public void onSwitchChatSizeEvent(SwitchChatSizeEvent event){
        if(event==null){
            return;
        }
        boolean fullScreen = event.isFullScreen();
        if(topMsgInfo!=null&&mTopMsgView!=null){
            if(fullScreen){
                if(mChannelType==ChannelType.BATTLEFIELD_TVT||mChannelType==ChannelType.PLUNDER_LAND){
                    if(mLlTvtTips!=null){
                        mLlTvtTips.setVisibility(View.GONE);
                    }
                }
                mTopMsgView.show();
            }else {

                mTopMsgView.close();
            }
        }

    }

    /**
     * Reads the saved collapse state off the main thread, then shows the pinned bar. The collapse
     * state is applied only if the stored pinned id still matches. A failed read still shows the
     * bar. A null message closes it.
     */
    private void showTopMsg(TopMsgInfo topMsgInfo){
        if(topMsgInfo!=null){
            if(mChannelType==ChannelType.BATTLEFIELD_TVT||mChannelType==ChannelType.PLUNDER_LAND){
                if(mLlTvtTips!=null){
                    mLlTvtTips.setVisibility(View.GONE);
                }
            }

            if(mTopMsgView!=null){
                if(SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG,"show topChannelType："+topChannelType+" mChannelType:"+mChannelType+" topChannelId: "+topChannelId+" mChannelId: "+mChannelId);

                }
                Single.create(new SingleOnSubscribe<Object>() {
                    @Override
                    public void subscribe(SingleEmitter<Object> e) throws Exception {
                        ChannelInfo channelInfo = ECKDBManager.getInstance().getChannelDB().queryChannel(topChannelId, ChannelType.fromInt(topChannelType));
                        if(channelInfo!=null&&StringUtils.equals(channelInfo.getTopMsgId(),topMsgInfo.getMsg().getServerUUID())){
                            mTopMsgView.setCollapse(channelInfo.getIsCollapse()==1);
                        }
                        if(SDKLog.isDebugLoggable())
                            SDKLog.d(TAG,"subscribe queryChannel");
                        e.onSuccess(new Object());

                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                if(SDKLog.isDebugLoggable())
                                    SDKLog.d(TAG,"onSubscribe ");

                            }

                            @Override
                            public void onSuccess(Object o) {
                                if(SDKLog.isDebugLoggable())
                                    SDKLog.d(TAG,"mTopMsgView.show(topMsgInfo)");
                                mTopMsgView.show(topMsgInfo);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if(SDKLog.isDebugLoggable())
                                    SDKLog.d(TAG,"onError ");
                                mTopMsgView.show(topMsgInfo);

                            }
                        });


            }
        }else {
            if(mTopMsgView!=null){
                mTopMsgView.close();
            }
        }
    }

}
