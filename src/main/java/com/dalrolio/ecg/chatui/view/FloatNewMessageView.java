/*
 * Floating bubble that previews one new chat message with the sender's avatar. It scales in
 * horizontally when it turns visible. setNewMessageList chooses the message to show: the first
 * accumulated message mentioning the current user or everyone, otherwise the newest message. It
 * then calls setNewMessage, which fills in the text and avatar. When the mention-optimize switch
 * is off, setNewMessage also sets isAtMe after showing a mention, and ignores later calls until
 * setAtMe(false). loadAvatar is a static Glide helper that falls back to a default image on error.
 */
package com.dalrolio.ecg.chatui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class FloatNewMessageView extends FrameLayout {

    private static final String TAG = "FloatNewMessageView";

    protected AvatarView mAvatarViewLayout;

    private TextView mNewMessage;
    /**
     * Once true with the mention-optimize switch off, the bubble stays on its mention message. It
     * is only reset through setAtMe.
     */
    private boolean isAtMe;

    /**
     * Assigned only when the mention-optimize switch is off. When it is on, this field keeps its
     * previous value.
     */
    public IMessageView messageView;
    /**
     * Grows across setNewMessageList calls and is never emptied in this class.
     */
    public List<IMessageView> messageViewAtList;

    public void setAtMe(boolean atMe) {
        isAtMe = atMe;
    }

    public boolean isAtMe(){
        return isAtMe;
    }

    public FloatNewMessageView(Context context) {
        super(context);
        // Inflating with this view as the parent adds the layout's children directly to it, before
        // initView looks them up.
        inflate(getContext(), R.layout.ecg_chatui_float_new_message, this);
        initView();
    }

    public FloatNewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.ecg_chatui_float_new_message, this);
        initView();
    }

    private void initView() {
        mAvatarViewLayout = findViewById(R.id.ecg_chatui_avater_container);
        mNewMessage = findViewById(R.id.tv_float_message);
    }

    public void setNewMessage(IMessageView messageView) {
        try {
            // With the switch off, a mention already on screen blocks replacement: the call
            // returns without any change.
            if (!SwitchManager.get().isMentionFunctionOptimizeEnable()) {
                if (isAtMe) {
                    return;
                }
                this.messageView = messageView;
            }
            // Children are hidden before the view becomes visible. With animation they reappear
            // only in onAnimationEnd, so the bubble scales in empty.
            mAvatarViewLayout.setVisibility(View.INVISIBLE);
            mNewMessage.setVisibility(View.INVISIBLE);
            int oldVisibility = getVisibility();
            setVisibility(View.VISIBLE);
            // Animates only on a change from INVISIBLE or GONE to VISIBLE. If the view is already
            // VISIBLE, the children are shown at once with no scale.
            boolean needAnim = oldVisibility != getVisibility();
            String translateContent = messageView.getMessage().getTranslateMessage();
            String content;
            // A non-empty translation is preferred over the original content.
            if (!TextUtils.isEmpty(translateContent)){
                content = messageView.getMessage().getTranslateMessage();
            }else {
                content = messageView.getMessage().getContent();
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "setNewMessage -getAppExtra : " + messageView.getMessage().getAppExtra());
                SDKLog.d(TAG, "setNewMessage -content : " + content);
            }

            // With the switch on, a GIF shows a bracketed language label. Other non-emoji-only
            // text goes through mention replacement for the float style. Emoji-only text is shown
            // raw.
            if (SwitchManager.get().isGifEmojiExpressionEnable() && messageView.getMessage().getType() == IMessage.Type.GIF) {
                mNewMessage.setText("[" + LanguageManager.getLangKey("13215712") + "]");
            } else if (!messageView.getMessage().isOnlyEmojis()) {
                mNewMessage.setText(FriendAtManager.get().replaceAtMessage(content, messageView.getMessage().getAppExtra(), messageView.isReceive(), FriendAtManager.TYPE_SPAN_MESSAGE_FLOAT));
            } else {
                mNewMessage.setText(content);
            }

            // The avatar is updated only when the sender's friend object is a UserInfo. Otherwise
            // the previous avatar stays.
            if (messageView.getMessage().getSender().getFriend() instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) messageView.getMessage().getSender().getFriend();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "loadAvatar -url : " + userInfo.getPhotoUrl());
                }
                setAvatar(mAvatarViewLayout, userInfo);
            }

            if (needAnim) {
                // scaleX goes from 0.3 to 1.0 over 300 ms. The end listener reveals the avatar and
                // text.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0.3f, 1.0f);
                objectAnimator.setDuration(300);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAvatarViewLayout.setVisibility(View.VISIBLE);
                        mNewMessage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            } else {
                mAvatarViewLayout.setVisibility(View.VISIBLE);
                mNewMessage.setVisibility(View.VISIBLE);
            }

            MessageInfoExtra messageInfoExtra = messageView.getMessage().getAppExtra();
            // Any mentioned user who is the current user, or an @all entry, sets isAtMe, but only
            // when the switch is off.
            if (messageInfoExtra != null && messageInfoExtra.getAtUsers() != null && !messageInfoExtra.getAtUsers().isEmpty()) {
                for (int i = 0; i < messageInfoExtra.getAtUsers().size(); i++) {
                    MessageAtUserInfo messageAtUserInfo = messageInfoExtra.getAtUsers().get(i);
                    if (ChatApiManager.getInstance().getFriendManager().isCurrentFriend(messageAtUserInfo.getUserId()) || messageAtUserInfo.isAtAll()) {
                        if (!SwitchManager.get().isMentionFunctionOptimizeEnable()) {
                            isAtMe = true;
                        }
                    }
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setNewMessage -atUserList.size : " + messageInfoExtra.getAtUsers().size());
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setNewMessage -isAtMe : " + isAtMe);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed. Visibility and text changes already made are
            // not rolled back.
            SDKLog.e(TAG, "setNewMessage e:" + e.getMessage());
        }
    }

    /**
     * Example: list [A, B@me, C@all] with an empty history gives an at-list of [B, C], so B is
     * shown. A later call with [D] still shows B, because the at-list accumulates.
     */
    public void setNewMessageList(List<IMessageView> list) {
        // A null or empty list leaves the bubble unchanged.
        if (list == null || list.size() == 0){
            return;
        }
        List<IMessageView> atList = null;
        if (messageViewAtList == null){
            atList = new ArrayList<>();
            messageViewAtList = atList;
        }else {
            atList = messageViewAtList;
        }
        for(IMessageView iMessageView : list){
            if (isAtMessageView(iMessageView)){
                atList.add(iMessageView);
            }
        }
        if (atList.size() == 0){
            setNewMessage(list.get(list.size()-1));
        }else {
            setNewMessage(atList.get(0));
        }
    }

    /**
     * Uses the same match rule as the loop in setNewMessage, but stops at the first hit and
     * changes no state. It logs only when nothing matches.
     */
    public boolean isAtMessageView(IMessageView iMessageView){
        if (iMessageView == null){
            return false;
        }
        MessageInfoExtra messageInfoExtra = iMessageView.getMessage().getAppExtra();
        if (messageInfoExtra != null && messageInfoExtra.getAtUsers() != null && !messageInfoExtra.getAtUsers().isEmpty()) {
            for (int i = 0; i < messageInfoExtra.getAtUsers().size(); i++) {
                MessageAtUserInfo messageAtUserInfo = messageInfoExtra.getAtUsers().get(i);
                if (ChatApiManager.getInstance().getFriendManager().isCurrentFriend(messageAtUserInfo.getUserId()) || messageAtUserInfo.isAtAll()) {
                    return true;
                }
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "setNewMessage -atUserList.size : " + messageInfoExtra.getAtUsers().size());
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "setNewMessage -isAtMe : " + isAtMe);
            }
        }

        return false;
    }

    private void setAvatar(AvatarView avatarView, UserInfo userInfo) {
        // The default avatar goes on first as a placeholder while Glide loads. The frame and
        // corner badge are set from the extra info even when there is no photo URL.
        if (userInfo == null) {
            avatarView.setDefaultAvatar();
        } else {

            String photoUrl = userInfo.getPhotoUrl();
            UserExtraInfo userExtraInfo = userInfo.getExtra();
            avatarView.setDynamicAvatarFrame(userExtraInfo);
            if (TextUtils.isEmpty(photoUrl)) {
                avatarView.setDefaultAvatar();
            } else {
                avatarView.setDefaultAvatar();
                loadAvatar(avatarView.getAvatarView(), photoUrl, avatarView.getDefaultAvatar());
            }
            avatarView.setRightBottom(userExtraInfo);
        }
    }

    public static void loadAvatar(final ImageView imageView, final String imageUrl, final int defaultRes) {
        // Does nothing for a null view or an empty URL, so Glide is never asked to load an empty
        // URL.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // Glide shows defaultRes only when the load fails. No placeholder is set here.
        RequestOptions requestOptions = RequestOptions.errorOf(defaultRes);

        RequestManager requestManager;
        // With the context switch on, the request is tied to the Activity from ChatCommonManager
        // when one is available. Otherwise it falls back to the view's context, which also sets
        // the request's lifecycle.
        if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
            Context context = ChatCommonManager.getInstance().getActivity() == null ? imageView.getContext() : ChatCommonManager.getInstance().getActivity();
            requestManager = Glide.with(context);
        } else {
            requestManager = Glide.with(imageView.getContext());
        }
        requestManager
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }
}
