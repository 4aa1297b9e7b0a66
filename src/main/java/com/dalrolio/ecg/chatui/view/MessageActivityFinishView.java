/*
 * Shows a chat card for an ActivityFinishMessageItem: a skinned background and right icon, an
 * optional sender name, colored content text with emoji images, and a tap action handed to the
 * game through UnityManager. Views are looked up once in onFinishInflate, so setMessageContent
 * must come after inflation. Binding fills everything through setContentNew, but only when the
 * fix-share switch is on, and that step also reloads the not-fold game-type list that the tap
 * listener reads later. On tap, an optional expiry check may show a toast instead of running the
 * action. Otherwise the chat panel may be hidden, and the click parameters, with any extra channel
 * or reply data, go to the game.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.SDKParams;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.SDKParamsReplyMessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.helper.NinePatchUtil;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ActivityFinishMessageItem;
import com.dalrolio.ecg.chatui.widget.ClickMovementMethod;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class MessageActivityFinishView extends MessageItemView implements View.OnClickListener {
    private static final String TAG = "MessageShareItemView";
    private ImageView mShareRightImg;
    private TextView mContentView;
    private TextView mNameView;
    private View mMessageContainer;
    /**
     * Game types read from the config on every setContentNew; the tap listener uses whatever list
     * the latest binding loaded.
     */
    private List<Integer> notFoldList;

    public MessageActivityFinishView(Context context) {
        super(context);
    }

    public MessageActivityFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageActivityFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view lookups run here, after the children are inflated; the view fields stay null
        // before this point.
        initItemView();
    }

    private void initItemView() {
        mMessageContainer =
            findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_container);
        mContentView =
            (TextView) findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_content);
        mNameView = (TextView) findViewById(
            com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_content_user_name);
        mShareRightImg = (ImageView) findViewById(
            com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_share_right_img);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T message) {
        // Null items and items of any other type are ignored, which leaves the view as it was
        // bound before.
        if (message != null) {
            if (message instanceof ActivityFinishMessageItem) {
                ActivityFinishMessageItem shareMessageItem = (ActivityFinishMessageItem) message;

                // Long press on the container is tied to this binding's message through the
                // listener inherited from the parent class.
                mMessageLongClick.setMessageItemView(this, shareMessageItem.getMessage());
                mMessageContainer.setOnLongClickListener(mMessageLongClick);

                // With the switch off, the background, icon, text and tap action are not refreshed
                // for the new item.
                if (SwitchManager.get().isFixShareEnable()) {
                    setContentNew(shareMessageItem);
                }

                if (shareMessageItem.isSpecialMessage()) {
                    //设置ContentView的ClickMovementMethod
                    mContentView.setOnTouchListener(ClickMovementMethod.getInstance());
                }

                if (SwitchManager.get().isSelectMessageEnable()) {
                    setChosenState(message);
                }
            }
        }
    }

    /**
     * Instead of showing a chosen state, this item type always hides the container for it.
     */
    @Override
    protected <T extends IMessageView> void setChosenState(final T message) {
        if (mLlChosenStateContainer != null) {
            mLlChosenStateContainer.setVisibility(GONE);
        }
    }

    private void setShareImageNew(ActivityFinishMessageItem shareMessage) {

        Context context = getContext();

        BaseMessage itemMessage = (BaseMessage) shareMessage.getMessage();
        Drawable shareDrawable = null;
        if (itemMessage != null) {

            MessageExtraSpan extraSpan = itemMessage.getMessageExtraSpan();

            // Background: a skin drawable that is already a nine-patch is used as-is. Anything
            // else, including a missing drawable, goes through NinePatchUtil with the
            // selected-item drawable as its fallback resource.
            if (extraSpan != null && extraSpan.getMessageExtra() != null
                && extraSpan.getMessageExtra().getContentInfo() != null) {
                String pngName = extraSpan.getMessageExtra().getContentInfo().getContentBgName();
                Drawable drawable = SkinCompatResources.getDrawable(getContext(), pngName);
                if (drawable != null && drawable instanceof NinePatchDrawable) {
                    mMessageContainer.setBackground(drawable);
                } else {
                    NinePatchUtil.setBgWithNinePatch(pngName, mMessageContainer,
                        com.lanvetor.chatui.sdk.R.drawable.action_item_selected);
                }
            }

            if (extraSpan != null && extraSpan.getMessageExtra() != null
                && extraSpan.getMessageExtra().getImageInfo() != null
                && extraSpan.getMessageExtra().getImageInfo().getGameShareMessage() != null) {
                String rightIconImageName =
                    extraSpan.getMessageExtra().getImageInfo().getGameShareMessage()
                             .getRightIconImageName();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                }

                // Local path: the name is first looked up in the shared resource-id cache, then
                // among skin resources by name, and an empty name picks the invite icon. The
                // drawable is applied further down.
                if (!SwitchManager.get().isCdnResourceEnable()) {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if (LocalResourceHelper.sShareBgCache.containsKey(rightIconImageName)) {
                            shareDrawable = getResources().getDrawable(
                                LocalResourceHelper.sShareBgCache.get(rightIconImageName));
                        } else {
                            shareDrawable = SkinCompatResources.getDrawable(context, rightIconImageName);
                        }
                    } else {
                        shareDrawable = getResources().getDrawable(
                            com.lanvetor.chatui.sdk.R.drawable.ecgnc_game_share_icon_invite);
                    }
                } else {
                    // CDN path: the icon is applied right here. It is either the invite icon or an
                    // icon loaded from the URL built from the name, with the invite icon as
                    // fallback.
                    if (TextUtils.isEmpty(rightIconImageName)) {
                        shareDrawable = getResources().getDrawable(
                            com.lanvetor.chatui.sdk.R.drawable.ecgnc_game_share_icon_invite);
                        if (mShareRightImg != null) {
                            ViewCompat.setBackground(mShareRightImg, shareDrawable);
                        }
                    } else {
                        MessageItemViewHelper.setRightIconBackground(mShareRightImg,
                            MessageItemViewHelper.getRightIconUrl(rightIconImageName),
                            com.lanvetor.chatui.sdk.R.drawable.ecgnc_game_share_icon_invite);
                    }
                }

            }
        }

        // Only the local path applies shareDrawable here; the CDN path set its icon above. The
        // invite icon covers a missing message, a missing extra or a failed lookup.
        if (!SwitchManager.get().isCdnResourceEnable() && shareDrawable == null) {
            shareDrawable = getResources().getDrawable(
                com.lanvetor.chatui.sdk.R.drawable.ecgnc_game_share_icon_invite);
        }

        if (!SwitchManager.get().isCdnResourceEnable() && mShareRightImg != null
            && shareDrawable != null) {
            ViewCompat.setBackground(mShareRightImg, shareDrawable);
        }
    }

    private void setContentNew(ActivityFinishMessageItem shareMessage) {

        setShareImageNew(shareMessage);

        // The cast assumes the item's message is a BaseMessage; a null message skips the text and
        // tap setup.
        BaseMessage itemMessage = (BaseMessage) shareMessage.getMessage();

        notFoldList = ChatApiManager.getInstance()
                                    .getConfigManager()
                                    .getConfig()
                                    .getGameShareMessageExpiredNotFold();

        if (itemMessage != null) {
            MessageInfo message = itemMessage.getMessage();
            // Defaults to 0 when the item has no MessageInfo. This value drives the not-fold match
            // and the type-12 reply check in the tap listener.
            int gameMode = 0;
            if (message != null) {
                gameMode = message.getGameType();
            }

            MessageExtraSpan extraSpan = itemMessage.getMessageExtraSpan();
            if (extraSpan != null) {

                MessageInfoExtra messageExtra = extraSpan.getMessageExtra();
                String contentColor = "";
                String showUserName = "";
                if (messageExtra != null && extraSpan.getMessageExtra().getShowUserInfo() != null) {

                    // The name comes from the locally cached user and is prefixed with the
                    // alliance when there is one, e.g. alliance "ABC" and name "Rex" give "[ABC]
                    // Rex".
                    UserInfo user = UserManager.getInstance()
                                               .getUser(extraSpan.getMessageExtra()
                                                                 .getShowUserInfo()
                                                                 .getUserId());

                    if (user != null && !TextUtils.isEmpty(user.getOrigUserName())) {
                        if (TextUtils.isEmpty(user.getAllianceName())) {
                            showUserName = user.getOrigUserName();
                        } else {
                            //带联盟标签
                            showUserName =
                                "[" + user.getAllianceName() + "] " + user.getOrigUserName();
                        }
                    }

                    if (TextUtils.isEmpty(showUserName)) {
                        //兜底逻辑，防止缓存中没有
                        showUserName =
                            extraSpan.getMessageExtra().getShowUserInfo().getUserName();
                    }
                }

                // An empty color is replaced with white later, in setShareContent.
                if (extraSpan.getMessageExtra() != null
                    && extraSpan.getMessageExtra().getContentInfo() != null) {
                    contentColor =
                        extraSpan.getMessageExtra().getContentInfo().getTextColor();
                }
                // Runs even without sender info, so a card with no name hides the name view.
                setShareContent(showUserName, extraSpan.getContent(), contentColor);
            }
            // Tap setup runs even when the extra span is missing.
            setShareClick(itemMessage, gameMode);
        }
    }

    private void setShareClick(final BaseMessage message, final int gameType) {
        if (message == null) {
            return;
        }

        final ContentInfo contentInfo = message.getAppExtra().getContentInfo();

        final EndTimeInfo endTimeInfo = message.getAppExtra().getEndTimeInfo();

        // Cleared first so a listener from this view's earlier binding does not survive when the
        // new message has no click data or cannot be clicked.
        mMessageContainer.setOnClickListener(null);
        if (contentInfo == null) {
            return;
        }

        // Values are captured now, and the listener uses them as they were at bind time.
        final int fromServerId = message.getAppExtra().getFromServerId();

        final String clickContent = contentInfo.getClickParam();
        if (contentInfo.canClick() && !TextUtils.isEmpty(clickContent)) {
            mMessageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    //过期消息 前端拦截
                    if (SwitchManager.get().isGameShareCardEnable()) {
                        boolean isNeedShowExpired = false;
                        // isNeedShowExpired ends false only when gameType equals an entry in the
                        // list, because the loop breaks on that match. Example: list [3, 7] with
                        // gameType 7 sets true at 3, then false and stops at 7. With gameType 5 it
                        // stays true. A null or empty list gives true.
                        if (notFoldList == null || notFoldList.size() <= 0) {
                            isNeedShowExpired = true;
                        } else {
                            for (Integer gameTypes : notFoldList) {
                                if (gameType != gameTypes) {
                                    isNeedShowExpired = true;
                                } else {
                                    isNeedShowExpired = false;
                                    break;
                                }
                            }
                        }
                        boolean isExpired = false;
                        // Server time is cut to whole seconds to compare with the end time, e.g.
                        // 125,900 ms gives 125 s, so an end time of 120 counts as expired and 125
                        // does not.
                        long TimeSec =
                            TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
                        if (endTimeInfo != null) {
                            if (endTimeInfo.getEndTime() < TimeSec) {
                                isExpired = true;
                            }
                        }
                        // The click dot is recorded on every tap while the card switch is on,
                        // whether or not the action goes on.
                        ChatDotManager.gameShareClickDot(message.getMessage(),
                            message.getChannelId(), message.getChannelType(),
                            (message.getMessage() != null ? message.getMessage().getGameType() : 0),
                            isExpired);
                        // Blocks the action only for game types found in the not-fold list whose
                        // end time has passed; the toast text is built from the tip and its type.
                        // Other expired cards still go through.
                        if (!isNeedShowExpired && isExpired) {
                            ToastUtil.showShortToastCenter(
                                MessageExtraSpan.getContentByType(endTimeInfo.getExpiredTip(),
                                    endTimeInfo.getExpiredTipType()));
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(clickContent)) {
                        return;
                    }

                    // In half-screen mode the chat panel is hidden only when it is showing full
                    // screen; otherwise it is always hidden before the game handles the click.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (ChatFragmentManager.get().isFullScreen()) {
                            ChatFragmentManager.get().hideChatFrameLayout();
                        }
                    } else {
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }

                    ECKClickExtraInfo extraInfo = new ECKClickExtraInfo();
                    extraInfo.setFromServerId(fromServerId);

                    // Channel id and type are sent when this switch is on; the block below also
                    // sends them for reply messages.
                    if (SwitchManager.get().isShareCallBackWithChannelInfoEnable()) {
                        extraInfo.setChannelId(message.getChannelId());
                        extraInfo.setChannelType(message.getChannelType().value());
                    }

                    // For game type 12 with replies enabled, the params carry type 12 and
                    // replied-message info built from this message, plus the channel, whatever the
                    // switch above said.
                    if (SwitchManager.get().isGameReplyMessageEnable() && gameType == 12){
                        extraInfo.setChannelId(message.getChannelId());
                        extraInfo.setChannelType(message.getChannelType().value());
                        SDKParams sdkParams = new SDKParams();
                        sdkParams.setType(12);
                        SDKParamsReplyMessageInfo replyMessageInfo = new SDKParamsReplyMessageInfo();
                        replyMessageInfo.setReplyMessageInfo(MessageInfoHelper.createRepliedMessageInfo(message.getMessage()));
                        sdkParams.setData(replyMessageInfo);
                        extraInfo.setSdkParams(sdkParams);
                    }

                    UnityManager.get().getAPI().specialMessageClick(clickContent, extraInfo);

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(getClass().getSimpleName(),
                            "UnityFunAPI,specialMessageClick,content:" + clickContent);
                    }
                }
            });
        }
    }

    private void setShareContent(String name, Spannable shareContent, String contentColor) {
        // An empty name hides the view so no blank row takes up space.
        if (!TextUtils.isEmpty(name)) {
            mNameView.setVisibility(View.VISIBLE);
            mNameView.setText(name);
        } else {
            mNameView.setVisibility(View.GONE);
        }
        if (mContentView != null && shareContent != null) {
            //调整emoji表情的大小
            int emojiSize = getContext().getResources()
                                        .getDimensionPixelSize(
                                            com.lanvetor.chatui.sdk.R.dimen.ecg_chat_message_default_emoji_size);

            // The Spannable is changed in place, swapping emoji text for images at the default
            // emoji size in both dimensions, before it is set on the view.
            EmojiManager.getInstance()
                        .replaceWithImages(getContext(), shareContent, emojiSize, emojiSize);

            if (TextUtils.isEmpty(contentColor)) {
                contentColor = "#ffffff";
            }
            // Color.parseColor accepts forms like "#ffffff" and throws IllegalArgumentException
            // for text it cannot parse.
            mContentView.setTextColor(Color.parseColor(contentColor));

            mContentView.setText(shareContent);
        }
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // The adapter is told only when the message has a non-empty id.
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(
            mMessageView.getMessage().getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(),
                (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }

    /**
     * Tapping toggles the adapter's show-time message: tapping the message whose time is already
     * showing clears it, and any other message becomes the new one.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatAdapter == null || mMessageView == null || mMessageView.getMessage() == null) {
                return;
            }

            if (!TextUtils.isEmpty(
                chatAdapter.getShowTimeMessageId()) && chatAdapter.getShowTimeMessageId()
                                                                  .equals(
                                                                      mMessageView.getMessage()
                                                                                  .getMessageId())) {
                chatAdapter.setShowTimeMessageId(null);
            } else {
                chatAdapter.setShowTimeMessageId(mMessageView.getMessage().getMessageId());
            }
        }
    };

}
