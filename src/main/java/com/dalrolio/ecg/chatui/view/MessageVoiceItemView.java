/*
 * Renders a voice message row: the bubble width grows with the clip's duration, a label shows the
 * duration, and a tap toggles playback through the shared VoicePlayer instance. The play icon
 * switches between an animation while playing and a static frame while idle. Taps, the player's
 * finish and error callbacks, window attach and detach, and visibility changes all start or stop
 * it. A visibility change away from VISIBLE also stops whatever the player is playing. A recalled
 * message replaces the bubble with a notice and stops playback if this clip is the one playing.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.impl.message.VoiceMessage;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.VoiceMessageItem;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;

public class MessageVoiceItemView extends MessageItemView {
    private final static String TAG = "MessageVoiceItemView";
    private View mContentContainer;
    private ImageView mPlayView;
    private TextView mDurationView;
    private View mMessageContainer;
    /**
     * Last bound clip, read by the click handler and by onMessageItemViewSelected.
     */
    private VoiceMessage voiceMessage;
    private int minWidth;
    /**
     * Upper bound on the computed bubble width, in pixels.
     */
    private int maxWidth;
    private TextView mTvWithdraw;
    private int avatarMarginBottom;
    private View mMessageViewLayout;

    public MessageVoiceItemView(Context context) {
        super(context);
    }

    public MessageVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageVoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // minWidth holds the base bubble width, the fixed part of the duration-based width.
        minWidth = this.getResources().getDimensionPixelOffset(R.dimen.ecgnc_background_chat_voice_bubble_width);
        maxWidth = this.getResources().getDimensionPixelOffset(R.dimen.ecgnc_background_chat_voice_bubble_max_width);
        avatarMarginBottom = this.getResources().getDimensionPixelSize(R.dimen.ecg_chat_avatar_marginBottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    public <T extends IMessageView> void setMessageContent(final T message) {
        if (message != null && message instanceof VoiceMessageItem) {
            VoiceMessageItem item = (VoiceMessageItem)message;
            if (!(item.getMessage() instanceof VoiceMessage)) {
                return;
            }
            voiceMessage = (VoiceMessage) ((VoiceMessageItem)message).getMessage();
            // Clamps the duration to at least 1 second, so a duration of 0 or less is shown as
            // "1s" and sized as one second.
            int duration = 1;
            if (voiceMessage.getDuration() >= 1) {
                duration = voiceMessage.getDuration();
            }

            // 按时长设置语音条宽度，不超过最大宽度
            ViewGroup.LayoutParams layoutParams = mContentContainer.getLayoutParams();
            // Worked example: on a 1080 px wide screen, a 20 s clip adds 1080 * 0.5 * 20 / 60 =
            // 180 px to minWidth; if minWidth were 200, the width would be 380, unless maxWidth is
            // smaller. A 60 s clip adds half the screen width.
            layoutParams.width = Math.min(minWidth + (int)(UILibUtils.getScreenWidth(this.getContext()) * 0.5 * duration / 60.0), maxWidth);
            mContentContainer.setLayoutParams(layoutParams);
            if (message.isShowAvatar()) {
                mMessageContainer.setPadding(0, 0, 0, avatarMarginBottom);
            } else {
                mMessageContainer.setPadding(0, 0, 0, 0);
            }
            item.getMessage().prepare();
            mPlayView.setVisibility(View.VISIBLE);
            mDurationView.setText(duration + "s");
            // The listener reads the voiceMessage field at click time, so after a rebind it plays
            // the newly bound clip.
            View.OnClickListener mClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlayClick(voiceMessage);
                }
            };
            mContentContainer.setOnClickListener(mClickListener);
            final VoicePlayer voicePlayer = VoicePlayer.getInstance();
            // Restores the animation when this clip is still playing as the row is bound again.
            if (voicePlayer.isPlaying(voiceMessage)) {
                startVoiceAnimation();
            }
            mMessageLongClick.setMessageItemView(this, voiceMessage);
            mContentContainer.setOnLongClickListener(mMessageLongClick);

            if (message.isRecalled()) { // 撤回消息
                setRecallContent(mTvWithdraw, message.getMessage(), false);
                mTvWithdraw.setVisibility(View.VISIBLE);
                mMessageViewLayout.setVisibility(View.GONE);
                // A clip recalled while playing has both its animation and its playback stopped.
                if (voicePlayer.isPlaying(voiceMessage)) {
                    stopVoiceAnimation();
                    voicePlayer.stopVoice();
                }
            } else {
                mTvWithdraw.setVisibility(View.GONE);
                mMessageViewLayout.setVisibility(View.VISIBLE);
            }
            //点选状态
            if(SwitchManager.get().isSelectMessageEnable() && item.getMessage() != null &&
                    item.getMessage().isCanForward()) {
                setChosenState(message);
            }
        }
    }

    private void initView() {
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mPlayView = findViewById(R.id.ecg_chatui_chat_message_content_voice_play);
        mDurationView = findViewById(R.id.ecg_chatui_chat_message_content_voice_duration);
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_text_container);
        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        mTvWithdraw = findViewById(R.id.ecg_tv_withdraw);
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG,"onAttachedToWindow");
        // The check uses the inherited mMessageView rather than voiceMessage, and only when it
        // wraps a VoiceMessage.
        if (checkMessage()) {
            VoiceMessage messageInfo = (VoiceMessage)mMessageView.getMessage();
            VoicePlayer voicePlayer = VoicePlayer.getInstance();
            if (voicePlayer.isPlaying(messageInfo)) {
                startVoiceAnimation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG,"onDetachedFromWindow");
        // Detaching stops only the icon animation; playback itself is not stopped here.
        stopVoiceAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        // Any state other than VISIBLE stops the player outright, not only this row's clip.
        if (visibility != VISIBLE) {
            voicePlayer.stopVoice();
            stopVoiceAnimation();
        }
    }

    /**
     * Stops playback if this clip is the one playing. Otherwise it starts the animation and plays
     * the clip, and mOnPlayListener resets the icon when the clip ends or fails.
     */
    public void onPlayClick(VoiceMessage message) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG,"onPlayClick");
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        if (voicePlayer.isPlaying(message)) {
            stopVoiceAnimation();
            voicePlayer.stopVoice();
        } else {
            startVoiceAnimation();
            voicePlayer.playVoice(message, mOnPlayListener);
        }
    }

    private VoicePlayer.OnPlayListener mOnPlayListener = new VoicePlayer.OnPlayListener() {
        @Override
        public void onPlayFinish() {
            stopVoiceAnimation();
        }

        @Override
        public void onPlayError() {
            stopVoiceAnimation();
        }
    };

    /**
     * Falls back to false, which selects the sent-side drawables, when no message is bound.
     */
    private boolean isReceive() {
        if (mMessageView != null && mMessageView.getMessage() != null) {
            return mMessageView.getMessage().isReceive();
        }
        return false;
    }

    private void startVoiceAnimation() {
        // Unlike the other log calls in this class, this one is not gated by isDebugLoggable.
        SDKLog.i(TAG, "startVoiceAnimation");
        if (mPlayView != null) {
            // Replaces the drawable first, then starts it only if the new drawable is an
            // AnimationDrawable.
            mPlayView.setImageResource(getAnimationResId(isReceive()));
            if (mPlayView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) mPlayView.getDrawable()).start();
            }
        }
    }

    private void stopVoiceAnimation() {
        SDKLog.i(TAG, "stopVoiceAnimation");
        if (mPlayView != null) {
            // The running animation is stopped before the drawable is swapped for the idle frame.
            if (mPlayView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) mPlayView.getDrawable()).stop();
            }

            mPlayView.setImageResource(getImageResId(isReceive()));
        }
    }

    private boolean checkMessage() {
        return mMessageView != null && mMessageView.getMessage() != null
                && mMessageView.getMessage() instanceof VoiceMessage;
    }

    private int getAnimationResId(boolean isReceive) {
        return isReceive ? R.drawable.ecg_chatui_chat_voice_receive_play_animation :
                R.drawable.ecg_chatui_chat_voice_send_play_animation;
    }

    private int getImageResId(boolean isReceive) {
        return isReceive ? R.drawable.ecgnc_animation_playing_voice_left_03 : R.drawable.ecgnc_animation_playing_voice_right_03;
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // Reports the selection to the adapter only when the clip has a non-empty id and an
        // adapter is set.
        if (voiceMessage != null && !TextUtils.isEmpty(voiceMessage.getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(voiceMessage.getMessageId(), voiceMessage.getMessage());
        }
    }
}
