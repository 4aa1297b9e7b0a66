/*
 * Shows queued red-package messages one at a time as a banner tied to a TabLayout, using the same
 * layout and much the same filling logic as the popup variant. show appends a message and starts
 * the display when the queue was empty. showRedPackagePop renders the head of the queue, animates
 * it in and runs a countdown that decides when to move on. The head is removed and the next entry
 * shown either once the minimum time has passed and more messages are waiting, or once the maximum
 * time runs out. Detaching from the window stops the countdown, and reattaching restarts the head
 * message with a fresh one.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.ContextUtil;

public class RedPackageView extends FrameLayout {

    protected NameView mTitleView;
    protected AvatarView mAvatarView;
    protected TextView mTitleName;

    private TextView mRedPackageContent;
    private ImageView mRedPackageImg;

    private View mMenuView;
    private Context mContext;
    /**
     * Queue of pending messages. Index 0 is the one on screen, and it stays in the list until its
     * display ends.
     */
    private List<MessageInfo> list = new ArrayList<>();
    /**
     * Countdown for the message on screen. Each showRedPackagePop call replaces it, and it is
     * cancelled before the queue moves on.
     */
    private CountDownTimer countDownTimer;
    /**
     * Remembered so onAttachedToWindow can resume the display without a new show call.
     */
    private TabLayout mTabLayout;
    /**
     * Set on detach when messages are still queued, and cleared when the display resumes on
     * reattach.
     */
    private boolean mTimerPaused;
    private static final String TAG = "RedPackageView";

    public RedPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated into this view. Both constructors inflate the layout and bind the child
        // views.
        mMenuView = inflater.inflate(R.layout.ecg_chatui_redpacakge_pop, this);
        initView(context);
    }

    public RedPackageView(Context context) {
        super(context);
        mMenuView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_redpacakge_pop, this);
        initView(context);
    }

    /**
     * Shared by both constructors; the stored context is later used to load drawables in setData.
     */
    private void initView(Context context) {
        this.mContext = context;
        mRedPackageContent = mMenuView.findViewById(R.id.ecg_chatui_chat_message_red_package_content);
        mRedPackageImg = mMenuView.findViewById(R.id.ecg_chatui_chat_message_red_package_img);
        mAvatarView = mMenuView.findViewById(R.id.ecg_chatui_avater_container);
        mTitleView = mMenuView.findViewById(R.id.ecg_chatui_chat_message_title);
        mTitleName = mMenuView.findViewById(R.id.ecg_chatui_name_text);
    }

    /**
     * Fills the views much as the popup's setData does, except that the title name comes from the
     * cached user when one exists and from the sender info otherwise. Calling it again replaces
     * both click listeners.
     */
    public void setData(final MessageInfo messageInfo) {

        if (messageInfo != null) {
            if (messageInfo.getSenderInfo() != null) {
                mTitleView.setVisibility(View.VISIBLE);
                mTitleName.setTextColor(ContextUtil.getAppContext().getResources().getColor(R.color.ecg_chatui_chat_notify_red_package_title_text_color));
                mTitleName.setTextSize(15f);//字号
                UserInfo userInfo = UserManager.getInstance().getUser(messageInfo.getSenderUserId());
                IFriend iFriend = null;
                if (userInfo == null) {
                    iFriend = BaseFriend.wrap(messageInfo.getSenderInfo());
                } else {
                    iFriend = BaseFriend.wrap(userInfo);
                }
                if (iFriend != null) {
                    String userAllianceName = iFriend.getServerIdAllianceAndUserName();
                    // The span runs from the first "[" through the next "]". For "[ABC]Bob", that
                    // is 0 to 5, covering "[ABC]".
                    if (!userAllianceName.contains("[")) {
                        mTitleView.setName(userAllianceName, iFriend.getVip(), iFriend.isSVip(), null, null, -1);
                    } else {
                        SpannableString allianceNameBuilder = new SpannableString(userAllianceName);
                        int allianceIndex = userAllianceName.indexOf("[");
                        // If no "]" follows the "[", indexOf returns -1, allianceEnd becomes 0 and
                        // the name is shown with no highlight.
                        int allianceEnd = userAllianceName.indexOf("]", allianceIndex) + 1;
                        //联盟名（含方括号）高亮
                        if (allianceEnd > 0) {
                            allianceNameBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff661b")), allianceIndex, allianceEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        mTitleView.setName(allianceNameBuilder, iFriend.getVip(), iFriend.isSVip(), null, null, -1);
                    }
                }
            } else {
                mTitleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(messageInfo.getContent()) && !TextUtils.isEmpty(messageInfo.getContent().trim())) {
                mRedPackageContent.setText(messageInfo.getContent());
            } else {
                mRedPackageContent.setText(LanguageManager.getLangKey("105466"));
            }

            //设置红包图片
            if (messageInfo != null && messageInfo.getAppExtra() != null) {
                MessageInfoExtra messageInfoExtra = messageInfo.getAppExtra();
                int status = messageInfoExtra.getStatus();
                if (messageInfoExtra.getImageInfo() != null && messageInfoExtra.getImageInfo().getGameShareMessage() != null) {
                    String rightIconImageName = messageInfoExtra.getImageInfo().getGameShareMessage().getRightIconImageName();
                    // Same icon-name rewrite as the popup: with status 1, "x_01" becomes "x_02";
                    // otherwise a name containing "02" gets its last character set to "1". A null
                    // name skips both rewrites and takes the default drawable below.
                    if (rightIconImageName != null && status == 1) {
                        if (rightIconImageName.contains("01")) {
                            StringBuffer stringBuffer = new StringBuffer(rightIconImageName);
                            stringBuffer.replace(rightIconImageName.length() - 1, rightIconImageName.length(), "2");
                            rightIconImageName = stringBuffer.toString();
                        }
                    } else if (rightIconImageName != null) {
                        if (rightIconImageName.contains("02")) {
                            StringBuffer stringBuffer = new StringBuffer(rightIconImageName);
                            stringBuffer.replace(rightIconImageName.length() - 1, rightIconImageName.length(), "1");
                            rightIconImageName = stringBuffer.toString();
                        }
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                    }

                    Drawable drawable = null;
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        // Cached names resolve to a packaged drawable id and other names go
                        // through the skin library; a null drawable keeps the current background.
                        if (LocalResourceHelper.sRedPkgCache.containsKey(rightIconImageName)) {
                            Integer resId = LocalResourceHelper.sRedPkgCache.get(rightIconImageName);
                            if (resId != null) {
                                drawable = mContext.getResources().getDrawable(resId);
                            }
                        } else {
                            drawable = SkinCompatResources.getDrawable(mContext, rightIconImageName);
                        }
                    } else {
                        drawable = mContext.getResources().getDrawable(R.drawable.ui_liaotian_hongbao_libao_1_01);
                    }

                    if (mRedPackageImg != null && drawable != null) {
                        ViewCompat.setBackground(mRedPackageImg, drawable);
                    }
                }
            }

            // Unlike the popup, a body click leaves the banner visible and the queue untouched; at
            // most the chat frame is hidden before the click parameter and source server id go to
            // the game.
            mMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RedPackageManager.getInstance().isCrossServer()) {
                        return;
                    }
                    if (messageInfo != null && messageInfo.getAppExtra() != null) {
                        ContentInfo contentInfo = messageInfo.getAppExtra().getContentInfo();
                        int fromServerId = messageInfo.getAppExtra().getFromServerId();
                        if (contentInfo != null) {
                            String clickParam = contentInfo.getClickParam();
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, "clickParam:" + clickParam);
                            }
                            if (SwitchManager.get().isHalfScreenOpEnable()) {
                                if (ChatFragmentManager.get().isFullScreen()) {
                                    ChatFragmentManager.get().hideChatFrameLayout();
                                }
                            } else {
                                ChatFragmentManager.get().hideChatFrameLayout();
                            }
                            ECKClickExtraInfo clickExtraInfo = new ECKClickExtraInfo();
                            clickExtraInfo.setFromServerId(fromServerId);
                            UnityManager.get().getAPI().specialMessageClick(clickParam, clickExtraInfo);
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + clickParam);
                            }
                        }
                    }
                }
            });

            UserInfo userInfo = UserManager.getInstance().getUser(messageInfo.getSenderUserId());
            IFriend iFriend = userInfo != null ? BaseFriend.wrap(userInfo) : BaseFriend.wrap(messageInfo.getSenderInfo());
            if (iFriend != null) {
                //头像
                ChatUIManager.get().getAvatar().setAvatar(mAvatarView, iFriend);
            }
            mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a sender user id the avatar click is ignored; otherwise it opens the
                    // captured iFriend and hides the chat frame.
                    if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        return;
                    }
                    ChatApiManager.getInstance().getGameManager().showPlayer(iFriend);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onClick-chatFrameLayout:" + ChatFragmentManager.get().getChatFrameLayout());
                    }
                    ChatFragmentManager.get().hideChatFrameLayout();
                    if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                        UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0f);
                    }
                }
            });
        }
    }

    /**
     * Renders the head of the queue and starts its countdown; an empty queue does nothing. The
     * tabLayout's context must be an Activity, since it is cast without a check. The work goes
     * through runOnUiThread, which runs it at once when already on the UI thread, so the recursive
     * calls from the timer run right away.
     */
    public void showRedPackagePop(final TabLayout tabLayout) {//红包tips入口
        if (tabLayout == null) {
            return;
        }
        mTabLayout = tabLayout;

        ((Activity) tabLayout.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() > 0) {
                    setData(list.get(0));
                    setVisibility(View.VISIBLE);
                    startAnim(tabLayout, R.anim.push_bottom_in);
                    // Both values are in seconds. With max 10 and min 3, the timer lasts 10000 ms
                    // and ticks every second. From the first tick at or below 7000 ms remaining,
                    // the message has been shown for at least 3 seconds and may give way to the
                    // next one.
                    int max = ChatApiManager.getInstance().getConfigManager().getConfig().getMarqueeRedPacketMaxShowTime();
                    int min = ChatApiManager.getInstance().getConfigManager().getConfig().getMarqueeRedPacketMinShowTime();
                    countDownTimer = new CountDownTimer(max * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Before the minimum time has passed, ticks do nothing. After that, a
                            // waiting next message replaces this one at the next tick, while a
                            // lone message stays until the tick under 1000 ms or until onFinish.
                            if (millisUntilFinished <= (max - min) * 1000) {//已展示满最短时间
                                if (millisUntilFinished < 1000) {//最后一秒，结束展示
                                    redPackageAnimFinish(tabLayout);
                                } else {
                                    if (list != null && list.size() > 1) {
                                        startAnim(tabLayout, R.anim.push_bottom_out);
                                        //隐藏当前红包提示，切换到下一条
                                        setVisibility(View.GONE);
                                        // Cancelling here stops onFinish from also advancing the
                                        // queue for this message. The head is then removed and the
                                        // next one rendered with a new timer.
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        if (list != null && list.size() > 0) {
                                            list.remove(0);
                                        }
                                        showRedPackagePop(tabLayout);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Reached when no tick has already ended the display;
                            // redPackageAnimFinish then advances the queue.
                            redPackageAnimFinish(tabLayout);
                        }
                    };
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                }
            }
        });

    }

    /**
     * Attaches the animation to this view instead of starting it directly, and skips it while the
     * activity is finishing. The context is cast to Activity as in showRedPackagePop.
     */
    private void startAnim(TabLayout tabLayout, int animID) {
        Activity activity = (Activity) tabLayout.getContext();
        if (activity != null && !activity.isFinishing()) {
            Animation animation = AnimationUtils.loadAnimation(activity, animID);
            setAnimation(animation);
        }
    }

    /**
     * Ends the current message: it hides the banner, stops the timer, drops the head and shows the
     * next message if any remain. The head must be removed before showRedPackagePop runs, because
     * that call always renders index 0.
     */
    private void redPackageAnimFinish(TabLayout tabLayout) {
        setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (list != null && list.size() > 0) {
            list.remove(0);
        }
        if (list != null && list.size() > 0) {
            //显示下一条红包
            showRedPackagePop(tabLayout);
        }
    }

    /**
     * A non-empty queue means a message is already on screen and its timer will reach the new
     * entry, so the message is only appended. Otherwise it is appended and shown at once.
     */
    public void show(TabLayout tabLayout, MessageInfo messageInfo) {
        if (list != null && list.size() > 0) {
            list.add(messageInfo);
        } else {
            list.add(messageInfo);
            showRedPackagePop(tabLayout);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a detach with an existing timer records a pause. The timer is cancelled so its
        // callbacks stop while the view is off the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            mTimerPaused = list != null && list.size() > 0;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes with the head message and a full new countdown, not with the time that was left.
        if (mTimerPaused && mTabLayout != null) {
            mTimerPaused = false;
            showRedPackagePop(mTabLayout);
        }
    }
}
