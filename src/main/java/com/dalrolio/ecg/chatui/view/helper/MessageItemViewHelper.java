/*
 * Handles taps on the quoted (replied-to) message inside a chat item, and supplies helpers for a
 * message's right-side icon and a per-game-type visibility check. onRepliedMessageClick unwraps
 * the IMessage, takes the message it quotes and routes by show type. Game-share and GVE cards pass
 * a click parameter to the Unity side through backToGame, and images open a PhotoPreviewView.
 * Every other type opens a RepliedMessageInfoFragment over the current chat fragment.
 * getRightIconUrl builds an icon URL from server config or a constant template, which
 * setRightIconBackground or setRightIconImageFitCenter then load through Glide. All members are
 * static and keep no state.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.RepliedMessageInfoFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.PhotoPreviewView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import java.util.Map;

/**
 * 消息跳转详情页面
 */

public class MessageItemViewHelper {
    /**
     * Returns whatever getReplyMessageInfo yields; callers treat null as no quoted message.
     */
    public static MessageInfo getRepliedMessageInfo(MessageInfo messageInfo) {
        return messageInfo.getReplyMessageInfo();
    }

    /**
     * Does nothing unless the wrapped message is a MessageInfo that quotes another, non-recalled
     * message. context and parentView are used only by the image branch, to build and anchor the
     * preview.
     */
    public static void onRepliedMessageClick(Context context, IMessage message, View parentView) {
        if (message != null && message.getMessage() != null && message.getMessage()
                instanceof MessageInfo) {
            MessageInfo msg = (MessageInfo) message.getMessage();
            if (msg == null) {
                return;
            }

            MessageInfo replyMessageInfo = getRepliedMessageInfo(msg);
            if (replyMessageInfo == null) {
                return;
            }

            // Any non-zero recalled flag stops the click, so a recalled original opens neither the
            // game, a preview nor the detail page.
            if (replyMessageInfo.getRecalled() != 0) {
                return;
            }

            MessageInfoExtra messageInfoExtra = replyMessageInfo.getAppExtra();
            int showType = replyMessageInfo.getShowType();
            // Each handled case returns from the method, so only show types not listed here reach
            // the detail fragment below.
            switch (showType) {
                case MessageShowType.GAMESHARE:
                    if (messageInfoExtra != null) {
                        EndTimeInfo endTimeInfo = messageInfoExtra.getEndTimeInfo();
                        // Game server time is in milliseconds and is divided by 1000 because the
                        // end time is compared as seconds; for example, 12345000 ms becomes 12345.
                        long curSecond = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
                        if (endTimeInfo != null) {
                            // The share still jumps only while its end time is strictly later than
                            // now. At equality or later, a toast with the text for language key
                            // 105456 is shown instead.
                            if (endTimeInfo.getEndTime() > curSecond) {
                                backToGame(messageInfoExtra);
                            } else {
                                ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105456"));
                                return;
                            }
                        } else {
                            // With no end time, the share never expires and always jumps.
                            backToGame(messageInfoExtra);
                        }
                        return;
                    }
                    // A game share without extra data does nothing, and because of this return it
                    // also never opens the detail page.
                    return;
                case MessageShowType.GVE_CARD:
                    // GVE cards are ignored entirely while the Android GVE switch is off.
                    if (!SwitchManager.get().isAndroidGVEEnable()) {
                        return;
                    }
                    final boolean gveMessageExpired = MessageInfoHelper.isGveMessageExpired(replyMessageInfo);
                    if (gveMessageExpired) {
                        //过期的GVE消息禁止跳转
                        return;
                    }
                    // messageInfoExtra may be null here; backToGame checks that itself.
                    backToGame(messageInfoExtra);
                    return;
                case MessageShowType.IMAGE:
                    // Images without PhotoInfo reach the return without showing any UI.
                    if (messageInfoExtra != null && messageInfoExtra.getPhotoInfo() != null) {
                        PhotoInfo photoInfo = messageInfoExtra.getPhotoInfo();
                        if (photoInfo != null) {
                            PhotoPreviewView photoPreviewView = new PhotoPreviewView(context, photoInfo, replyMessageInfo.getLocalFilePath());
                            photoPreviewView.show(parentView);
                        }
                    }
                    return;
            }

            // The detail page opens only when the fragment currently shown is a BaseChatFragment;
            // otherwise the created fragment is dropped and nothing appears.
            RepliedMessageInfoFragment fragment = RepliedMessageInfoFragment.newInstance(
                    replyMessageInfo);
            Fragment parentFragment = ChatFragmentManager.get().getNowFragment();
            if (parentFragment != null && parentFragment instanceof BaseChatFragment) {
                BaseChatFragment chatFragment = (BaseChatFragment) parentFragment;
                ChatFragmentManager.get().switchFragmentFromBaseChat(chatFragment,
                        fragment, chatFragment.mChannelType);
            }
        }
    }

    /**
     * Sends the content's click parameter to the game through UnityManager, first hiding the chat
     * frame when needed. Nothing happens if the extra or its content info is null, the content is
     * not clickable, or the click parameter is empty.
     */
    private static void backToGame(MessageInfoExtra messageInfoExtra) {
        if (messageInfoExtra != null) {
            ContentInfo contentInfo = messageInfoExtra.getContentInfo();
            if (contentInfo == null) {
                return;
            }

            // The source server id travels with the click inside an ECKClickExtraInfo.
            int serverId = messageInfoExtra.getFromServerId();
            String clickParam = contentInfo.getClickParam();
            if (contentInfo.canClick() && !TextUtils.isEmpty(clickParam)) {
                if (TextUtils.isEmpty(clickParam)) {
                    return;
                }

                // In half-screen mode, the chat frame is hidden only when it is currently full
                // screen; without half-screen mode, it is always hidden before the click is
                // forwarded.
                if (SwitchManager.get().isHalfScreenEnable()) {
                    if (ChatFragmentManager.get().isFullScreen()) {
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }
                } else {
                    ChatFragmentManager.get().hideChatFrameLayout();
                }
                ECKClickExtraInfo eckClickExtraInfo = new ECKClickExtraInfo();
                eckClickExtraInfo.setFromServerId(serverId);
                UnityManager.get().getAPI().specialMessageClick(clickParam, eckClickExtraInfo);
            }
        }
    }

    /**
     * Puts iconImageName into the {iconImageName} placeholder of a template taken from server
     * config, or from ChatConstUrl when the config or its icon entry is null. For example,
     * icons/{iconImageName}.png with name vip gives icons/vip.png. A null name just removes the
     * placeholder, and an empty template yields an empty string.
     */
    public static String getRightIconUrl(String iconImageName) {
        String rightIconUrl;
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null
                && ChatApiManager.getInstance().getConfigManager().getConfig()
                .getMessageRightIcon() != null) {
            rightIconUrl = ChatApiManager.getInstance().getConfigManager().getConfig()
                    .getMessageRightIcon().getUrl();
        } else {
            rightIconUrl = ChatConstUrl.getMessageRightIconUrl();
        }
        if (TextUtils.isEmpty(rightIconUrl)) {
            return "";
        } else {
            return rightIconUrl.replace("{iconImageName}", iconImageName == null ? "" : iconImageName);
        }
    }

    /**
     * Loads url with Glide and applies the drawable as the view's background rather than its image
     * content; a null view or empty url is ignored.
     */
    public static void setRightIconBackground(final ImageView imageView, String url, int placeHolder) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }

        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(placeHolder)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        imageView.setBackground(resource);
                    }
                });
    }

    /**
     * Loads url straight into the ImageView's image with fit-center scaling. The caller must pass
     * a non-null view, since its context is read before anything else.
     */
    public static void setRightIconImageFitCenter(final ImageView imageView, String url, int placeHolder) {
        RequestOptions requestOptions = new RequestOptions().fitCenter();
        Glide.with(imageView.getContext())
                .load(url)
                .apply(requestOptions)
                .placeholder(placeHolder)
                .into(imageView);
    }

    /**
     * True only when all of these hold: the user-config visibility switch is on, the server config
     * lists modifiable game types, the message's game type is positive, and the locally stored
     * value for that type is the string 1. The user id comes from UserManager, or from
     * ChatCommonManager's user when UserManager's id is empty.
     */
    @Deprecated
    // 根据用户本地配置判断该游戏类型消息是否被屏蔽
    public static boolean isBlockedGameTypeMessage(IMessageView message){
        if(SwitchManager.get().isUserConfigChannelVisibilityEnable()
        &&!ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty()){
            BaseMessage messageInfo = (BaseMessage)message.getMessage();
            String userId=TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId())?
                    ChatCommonManager.getInstance().getUser().getUserId()
                    :UserManager.getInstance().getCurrentUserId();
            Map<String, String> gameTypeVisibilityConfig=LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(),userId);//本地保存的设置

            // gameType stays 0 when the message or its MessageInfo is missing, and 0 never counts
            // as blocked.
            int gameType=0;
            if(messageInfo !=null){
                MessageInfo info=messageInfo.getMessage();
                if(info!=null){
                    gameType=info.getGameType();
                }
            }

            // The stored value goes through String.valueOf, so a missing entry becomes the text
            // null and counts as visible; for example, a map of {"3":"1"} blocks game type 3 only.
            if(gameType>0&&"1".equals(String.valueOf(gameTypeVisibilityConfig.get(String.valueOf(gameType))))){

                return true;
            }

        }
        return false;
    }


}
