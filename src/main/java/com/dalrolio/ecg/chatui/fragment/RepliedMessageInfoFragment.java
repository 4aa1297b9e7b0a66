/*
 * Shows one replied-to chat message on its own screen, picking a GIF view, a voice bubble, an
 * emoji-only text view or a plain text view from the message's show type. newInstance puts the
 * message into the arguments bundle; onFragmentCreate reads it back (or from saved state) into
 * messageInfo, which initView then uses to fill the chosen view. For voice messages, a click on
 * the bubble toggles playback through the shared VoicePlayer singleton, and the play icon's
 * animation is started or stopped to match. The playback listener, onAttach and onDetach keep the
 * icon and playback in step with the fragment's lifecycle.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.impl.message.VoiceMessage;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateLog;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.emoji.EmojiOnlyTextView;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import skin.support.content.res.SkinCompatResources;

public class RepliedMessageInfoFragment extends BaseFragment {

    /**
     * Key used for the message in both the arguments bundle and the saved-instance bundle.
     */
    public static final String MESSAGE_INFO = "messageinfo";
    public static final String TAG = "RepliedMessageInfoFragment";
    private MessageInfo messageInfo;
    private EmojiTextView emojiTextView;
    private GifImageView gifImageView;

    private VoiceMessage voiceMessage;
    private LinearLayout mContentContainer;
    private ImageView mPlayView;
    private TextView mDurationView;
    /**
     * Pixel bounds for the voice bubble width, read in initView and applied in loadVoiceMessage.
     */
    private int minWidth;
    private int maxWidth;
    private ConstraintLayout ecg_chatui_chat_message_voice;
    private EmojiOnlyTextView mOnlyEmoji;

    /**
     * Passed to playVoice; both a normal finish and an error put the play icon back to its static
     * frame.
     */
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

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_replied_message, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A first creation reads the message that newInstance stored; a recreation reads the copy
        // written by onSaveInstanceState.
        if (savedInstanceState == null)
            messageInfo = (MessageInfo) getArguments().getSerializable(MESSAGE_INFO);
        else
            messageInfo = (MessageInfo) savedInstanceState.getSerializable(MESSAGE_INFO);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the message so a recreated fragment can show it again.
        outState.putSerializable(MESSAGE_INFO, messageInfo);
    }

    @Override
    protected void initView(View v) {
        // These bounds are read before the show-type switch because the voice branch uses them to
        // size the bubble.
        minWidth = getResources().getDimensionPixelOffset(R.dimen.ecgnc_background_chat_voice_bubble_width);
        maxWidth = getResources().getDimensionPixelOffset(R.dimen.ecgnc_background_chat_voice_bubble_max_width);
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }
        gifImageView = (GifImageView) v.findViewById(R.id.ecg_chatui_chat_message_gif);
        emojiTextView = (EmojiTextView) v.findViewById(R.id.ecg_chatui_chat_message_text);
        ecg_chatui_chat_message_voice = (ConstraintLayout) v.findViewById(R.id.ecg_chatui_chat_message_voice);
        mContentContainer = v.findViewById(R.id.ecg_chatui_chat_message_content_container);
        mPlayView = v.findViewById(R.id.ecg_chatui_chat_message_content_voice_play);
        mDurationView = v.findViewById(R.id.ecg_chatui_chat_message_content_voice_duration);
        mOnlyEmoji = v.findViewById(R.id.ecg_chatui_chat_message_only_emoji);
        // With no message, no content view is filled or made visible here.
        if (messageInfo != null) {
            switch (messageInfo.getShowType()) {
                // gif message
                case MessageShowType.GIF:
                    gifImageView.setVisibility(View.VISIBLE);
                    loadGif(messageInfo.getContent());
                    break;

                // voice message
                case MessageShowType.VOICE:
                    ecg_chatui_chat_message_voice.setVisibility(View.VISIBLE);
                    loadVoiceMessage();
                    break;

                default:
                    // Content made only of emojis goes to a dedicated view, with the emoji size
                    // taken from a dimension resource.
                    if (EmojiManager.isOnlyEmojis(messageInfo.getContent())) {
                        mOnlyEmoji.setVisibility(View.VISIBLE);
                        float emojiSize = getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_only_emoji_size);
                        mOnlyEmoji.setEmojiSize(emojiSize);
                        // This option is only turned on when the replied message is the user's
                        // own.
                        if (MessageInfoHelper.isSelfMessage(messageInfo)) {
                            mOnlyEmoji.setSupportDelWhileSpace(true);
                        }

                        // Empty content leaves the view visible but with no text set.
                        if (!TextUtils.isEmpty(messageInfo.getContent())) {
                            Spannable text = new SpannableString(messageInfo.getContent());
                            mOnlyEmoji.setText(text);
                        }

                    } else {
                        emojiTextView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(messageInfo.getContent())) {
                            Spannable text = new SpannableString(messageInfo.getContent());
                            emojiTextView.setText(text);
                        }
                    }
                    break;
            }

        }
    }

    private void loadVoiceMessage() {

        if (messageInfo == null) {
            return;
        }
        // isReceive returns false for the user's own messages and also when the sender id is
        // empty, so both get the outgoing padding, bubble and icon.
        if (!isReceive(messageInfo)) {// 发送消息
            mContentContainer.setPadding((int) getResources().getDimension(R.dimen.ecg_chatui_chat_message_receive_content_paddingLeft),
                    (int) getResources().getDimension(R.dimen.ecg_chatui_chat_message_receive_content_paddingTop),
                    (int) getResources().getDimension(R.dimen.ecg_chatui_chat_message_receive_content_paddingRight),
                    (int) getResources().getDimension(R.dimen.ecg_chatui_chat_message_receive_content_paddingBottom));
            mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right));
            mPlayView.setImageResource(R.drawable.ecgnc_animation_playing_voice_right_03);
            // 将mDuration TextView 与 mVoicePlay ImageView 位置互换
            View vPlay = mContentContainer.getChildAt(0);
            // Removing child 0 and appending it at the end reverses the order when the container
            // holds two children.
            mContentContainer.removeViewAt(0);
            mContentContainer.addView(vPlay, mContentContainer.getChildCount());
            // 修改文字的颜色为白色
            mDurationView.setTextColor(getResources().getColor(R.color.white));
            mDurationView.setGravity(Gravity.LEFT);
        }
        // Kept in a field so onAttach and onDetach can ask VoicePlayer whether this message is
        // playing.
        VoiceMessage voiceMessage = new VoiceMessage(messageInfo);
        this.voiceMessage = voiceMessage;
        // Any duration below 1, including 0 or a negative value, is shown and sized as 1 s.
        int duration = 1;
        if (voiceMessage.getDuration() >= 1) {// 至少显示 1s 的时长
            duration = voiceMessage.getDuration();
        }
        //动态设置气泡宽度
        ViewGroup.LayoutParams layoutParams = mContentContainer.getLayoutParams();
        // Bubble width grows with duration. It adds half the screen width per 60 s to the base
        // width. For example, a 1080 px screen and 30 s give 0.5*1080*30/60 = 270 px on top of
        // minWidth. The cast truncates any fraction.
        int width = minWidth + (int) (0.5 * UILibUtils.getScreenWidth(getActivity()) * duration / 60);
        //设置上限
        width = Math.min(width, maxWidth);
        // With the cap, a 600 s message on a 1080 px screen would add 5400 px, so the bubble ends
        // up exactly maxWidth wide.
        layoutParams.width = width;
        mContentContainer.setLayoutParams(layoutParams);
        voiceMessage.prepare();

        mPlayView.setVisibility(View.VISIBLE);
        mDurationView.setText(duration + "s");

        // If VoicePlayer already reports this message as playing, the animation starts right away
        // so the new view matches the sound.
        if (VoicePlayer.getInstance().isPlaying(voiceMessage)) {
            startVoiceAnimation();
        }

        // The listener captures this local voiceMessage, so each click toggles this message.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayClick(voiceMessage);
            }
        };
        mContentContainer.setOnClickListener(onClickListener);
    }

    /**
     * Swaps in the send or receive animation drawable for the message's direction and starts it
     * only when it is an AnimationDrawable; the null check covers calls made before initView has
     * found the view.
     */
    private void startVoiceAnimation() {
        SDKLog.i(TAG, "startVoiceAnimation");
        if (mPlayView != null) {
            mPlayView.setImageResource(getAnimationResId(isReceive(messageInfo)));
            if (mPlayView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) mPlayView.getDrawable()).start();
            }
        }
    }

    /**
     * The animation is stopped before the static frame replaces it, and the frame chosen matches
     * the message's direction.
     */
    private void stopVoiceAnimation() {
        SDKLog.i(TAG, "stopVoiceAnimation");
        if (mPlayView != null) {
            if (mPlayView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) mPlayView.getDrawable()).stop();
            }
            mPlayView.setImageResource(getImageResId(isReceive(messageInfo)));
        }
    }

    /**
     * If this message is playing, the icon is reset and playback stopped; otherwise the animation
     * starts before playVoice, so the icon moves at once and mOnPlayListener resets it when
     * playback finishes or fails.
     */
    public void onPlayClick(VoiceMessage voiceMessage) {
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "onPlayClick");
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        if (voicePlayer.isPlaying(voiceMessage)) {
            stopVoiceAnimation();
            voicePlayer.stopVoice();
        } else {
            startVoiceAnimation();
            voicePlayer.playVoice(voiceMessage, mOnPlayListener);
        }
    }

    /**
     * voiceMessage is null until loadVoiceMessage runs, so the animation restarts only when a
     * loaded voice message is still playing.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "onAttachedToWindow");
        if (voiceMessage != null && VoicePlayer.getInstance().isPlaying(voiceMessage)) {
            startVoiceAnimation();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "onDetachedFromWindow");
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        if (voicePlayer.isPlaying(voiceMessage)) {
            stopVoiceAnimation();
            voicePlayer.stopVoice();
        }
    }

    /**
     * A message counts as received only when its sender id is non-empty and differs from the
     * current user id; a null message or an empty sender id gives false, and a null current id
     * with a set sender gives true.
     */
    private boolean isReceive(MessageInfo message) {

        if (message != null) {
            String userId = UserManager.getInstance().getCurrentUserId();
            String senderUserId = message.getSenderUserId();
            return !TextUtils.isEmpty(senderUserId) && !senderUserId.equals(userId);
        }
        return false;
    }

    /**
     * showLeft is true for received messages, which use the receive animation; sent messages use
     * the send animation.
     */
    private int getAnimationResId(boolean showLeft) {
        return showLeft ? R.drawable.ecg_chatui_chat_voice_receive_play_animation : R.drawable.ecg_chatui_chat_voice_send_play_animation;
    }

    /**
     * Static frames shown when no animation runs, by the same left and right choice as
     * getAnimationResId.
     */
    private int getImageResId(boolean showLeft) {
        return showLeft ? R.drawable.ecgnc_animation_playing_voice_left_03 : R.drawable.ecgnc_animation_playing_voice_right_03;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onQueryData() {

    }

    /**
     * Looks up the GIF in three steps: a local emoji file, then an emoji resource id, then a
     * drawable found by name; each miss falls through to the next step and is logged.
     */
    private void loadGif(String gifName) {
        if (!TextUtils.isEmpty(gifName) && gifName.startsWith("[") && gifName.endsWith("]")) {
            // A bracketed name such as "[smile]" becomes "smile"; replace removes every bracket in
            // the string, not only the outer pair.
            gifName = gifName.replace("[", "").replace("]", "");
        }
        String localPath = EmojiManager.getInstance().findEmojiLocalPath(gifName);
        if (!TextUtils.isEmpty(localPath)) {
            HotUpdateNativeMemLog.log("RepliedMessageInfo", "load local gif, content=" + gifName + ", path=" + localPath);
            SDKLog.d(TAG, HotUpdateLog.emoji("load replied gif from local file, content=" + gifName + ", path=" + localPath));
            // Before layout the measured width is 0, so the GIF loads at its own size; after
            // layout it is forced to a width-by-width square.
            int width = gifImageView.getMeasuredWidth();
            if (width > 0) {
                Glide.with(gifImageView).asGif().load(new File(localPath)).override(width, width).into(gifImageView);
            } else {
                Glide.with(gifImageView).asGif().load(new File(localPath)).into(gifImageView);
            }
        } else {
            int resId = EmojiManager.getInstance().findEmojiRes(gifName);
            // An id above 0 counts as found.
            if (resId > 0) {
                //加载skin包 或者 默认表情
                try {
                    HotUpdateNativeMemLog.log("RepliedMessageInfo", "load gif from resource, content=" + gifName + ", resId=" + resId);
                    SDKLog.d(TAG, HotUpdateLog.emoji("load replied gif from skin resource, content=" + gifName + ", resId=" + resId));
                    // The GIF is decoded from the skin resources; on IOException the error is
                    // logged and the view keeps whatever it showed before.
                    GifDrawable gifDrawable = new GifDrawable(SkinCompatResources.getInstance().getSkinResources(), resId);
                    gifImageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    SDKLog.e(TAG, HotUpdateLog.emoji("load replied gif from skin resource failed, content=" + gifName + ", resId=" + resId), e);
                }
            } else {
                SDKLog.w(TAG, HotUpdateLog.emoji("replied gif local/resource miss, try drawable reflection, content=" + gifName));
                //反射方式
                int drawId = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), gifName, "drawable");
                if (drawId > 0) {
                    try {
                        GifDrawable gifDrawable = new GifDrawable(SkinCompatResources.getInstance().getSkinResources(), drawId);
                        gifImageView.setImageDrawable(gifDrawable);
                    } catch (IOException e) {
                        SDKLog.e(TAG, HotUpdateLog.emoji("replied gif drawable reflection failed, content=" + gifName + ", resId=" + drawId), e);
                    }
                } else {
                    SDKLog.w(TAG, HotUpdateLog.emoji("replied gif load failed: drawable reflection miss, content=" + gifName));
                }

            }
        }
    }

    /**
     * Creates the fragment with the message stored under MESSAGE_INFO, where onFragmentCreate
     * reads it on first creation.
     */
    public static RepliedMessageInfoFragment newInstance(MessageInfo messageInfo) {
        RepliedMessageInfoFragment fm = new RepliedMessageInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MESSAGE_INFO, messageInfo);
        fm.setArguments(bundle);
        return fm;
    }
}
