/*
 * Renders a chat list item for an activity-tip message, showing a card with a background, an
 * avatar, a right-hand icon, a sender name and coloured text. setMessageContent checks the item
 * type and rebinds the long click. Only when the fix-share switch is on does it fill the card
 * through setContentNew, which sets the images, then the text, then the click handler. A click may
 * show an expiry toast instead of acting, unless the message's game type is in a configured
 * not-fold list. Otherwise the click hides the chat frame as the half-screen switch dictates and
 * passes the click parameter, with extra info, to the Unity API. The not-fold list is stored in a
 * field on each bind and read when the card is clicked, so the listener sees the latest value.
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

import com.lanvetor.chatui.sdk.R;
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
import com.dalrolio.ecg.chat.core.model.extra.SDKParamsReplyMessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ShowUserInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.helper.NinePatchUtil;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ActivityTipMessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.ClickMovementMethod;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class MessageActivityTipView extends MessageItemView implements View.OnClickListener {

    private static final String TAG = "MessageShareItemView";
    private TextView mContentView;
    private TextView mNameView;
    private View mMessageContainer;
    private ImageView mShareRightImg;
    private AvatarView avatarView;
    /**
     * Toggles which message shows its time. If the adapter already shows this message's id,
     * clicking clears it; otherwise clicking makes this message the shown one. It does nothing
     * when the adapter, the item or its message is null.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(chatAdapter!=null && mMessageView != null && mMessageView.getMessage() != null ){
                if(!TextUtils.isEmpty(chatAdapter.getShowTimeMessageId()) && chatAdapter.getShowTimeMessageId().equals(mMessageView.getMessage().getMessageId())){
                    chatAdapter.setShowTimeMessageId(null);
                }else {
                    chatAdapter.setShowTimeMessageId(mMessageView.getMessage().getMessageId());
                }
            }
        }
    };
    /**
     * Game types whose share cards are never treated as expired. It is refreshed from config on
     * each setContentNew. When it is null or empty, every game type is checked for expiry.
     */
    private List<Integer> notFoldList;

    public MessageActivityTipView(Context context) {
        super(context);
    }

    public MessageActivityTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageActivityTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups must wait until inflation has finished, and they must be done before
        // setMessageContent runs, since the binding code uses these fields.
        initItemView();
    }

    private void initItemView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_container);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mNameView = findViewById(R.id.ecg_chatui_chat_message_content_user_name);
        mShareRightImg = findViewById(R.id.ecg_chatui_chat_message_share_right_img);
        avatarView = findViewById(R.id.avatar_layout);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        // A null item or one of another type returns at once, so the view keeps whatever an
        // earlier binding set.
        if (messageView == null || !(messageView instanceof ActivityTipMessageItem)) {
            return;
        }
        ActivityTipMessageItem message = (ActivityTipMessageItem) messageView;
        // The long-click handler is pointed at this message on every bind, so a long press acts on
        // the current message and not on an earlier one.
        mMessageLongClick.setMessageItemView(this, message.getMessage());
        mMessageContainer.setOnLongClickListener(mMessageLongClick);
        // With this switch off, the background, icons, name, text and click handler are not
        // refreshed here.
        if(SwitchManager.get().isFixShareEnable()){
            setContentNew(message);
        }
        if (message.isSpecialMessage()) {
            // The touch listener is only ever added here. A non-special message keeps any listener
            // set by an earlier binding.
            mContentView.setOnTouchListener(ClickMovementMethod.getInstance());
        }
        if (SwitchManager.get().isSelectMessageEnable()) {
            setChosenState(messageView);
        }
    }

    @Override
    protected <T extends IMessageView> void setChosenState(final T message) {
        // Always hides the chosen-state container, so this item never shows selection UI, even
        // when message selection is enabled.
        if (mLlChosenStateContainer != null) {
            mLlChosenStateContainer.setVisibility(GONE);
        }
    }
    /**
     * Applies three things from the message extra. The background is a skin drawable by name, used
     * directly when it is a nine-patch; otherwise NinePatchUtil loads it with action_item_selected
     * as the fallback. The avatar comes from the cached user, or from a new UserInfo holding only
     * the head URL. The right icon depends on whether CDN resources are on.
     */
    private void setShareImageNew(ActivityTipMessageItem message) {
        Context context = getContext();

        Drawable newRightIconDrawable = null;
        BaseMessage baseMessage = (BaseMessage) message.getMessage();
        if (baseMessage != null) {
            MessageExtraSpan messageExtra = baseMessage.getMessageExtraSpan();
            if(messageExtra != null && messageExtra.getMessageExtra() != null && messageExtra.getMessageExtra().getContentInfo() != null){
                String contentBgName = messageExtra.getMessageExtra().getContentInfo().getContentBgName();
                Drawable drawable = SkinCompatResources.getDrawable(getContext(), contentBgName);
                // The instanceof test is also false for a null drawable, so both a missing
                // drawable and a non-nine-patch drawable go through NinePatchUtil.
                if(drawable != null && drawable instanceof NinePatchDrawable){
                    mMessageContainer.setBackground(drawable);
                }else {
                    NinePatchUtil.setBgWithNinePatch(contentBgName, mMessageContainer, R.drawable.action_item_selected);
                }
            }
            if(messageExtra != null && messageExtra.getMessageExtra() != null && messageExtra.getMessageExtra().getShowUserInfo() != null){
                ShowUserInfo showUserInfo = messageExtra.getMessageExtra().getShowUserInfo();
                UserInfo userInfo = UserManager.getInstance().getUser(showUserInfo.getUserId());
                // When there is no cached user and no head URL, userInfo stays null and setAvatar
                // receives null.
                if(userInfo == null && !TextUtils.isEmpty(showUserInfo.getHeadUrl())){
                    userInfo = new UserInfo(showUserInfo.getUserId());
                    userInfo.setPhotoUrl(showUserInfo.getHeadUrl());
                }
                ChatUIManager.get().getAvatar().setAvatar(avatarView, userInfo);
            }

            if (messageExtra != null && messageExtra.getMessageExtra() != null && messageExtra.getMessageExtra().getImageInfo() != null && messageExtra.getMessageExtra().getImageInfo().getGameShareMessage() != null) {
                String rightIconImageName = messageExtra.getMessageExtra().getImageInfo().getGameShareMessage().getRightIconImageName();
                if(SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                }
                // In local mode a cached resource id wins over a skin lookup by name, and an empty
                // name gives the default invite icon. In CDN mode an empty name sets the invite
                // icon here, and otherwise the helper sets the icon itself.
                if(!SwitchManager.get().isCdnResourceEnable()){
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if (LocalResourceHelper.sShareBgCache.containsKey(rightIconImageName)) {
                            newRightIconDrawable = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(rightIconImageName));
                        } else {
                            newRightIconDrawable = SkinCompatResources.getDrawable(context, rightIconImageName);
                        }
                    } else {
                        newRightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                    }
                }else {
                    // Use CDN resources, so we need load image from net
                    if (TextUtils.isEmpty(rightIconImageName)) {
                        newRightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                        if (mShareRightImg != null) {
                            ViewCompat.setBackground(mShareRightImg, newRightIconDrawable);
                        }
                    } else {
                        String rightIconUrl = MessageItemViewHelper.getRightIconUrl(rightIconImageName);
                        MessageItemViewHelper.setRightIconBackground(mShareRightImg, rightIconUrl, R.drawable.ecgnc_game_share_icon_invite);
                    }
                }
            }
        }

        // In local mode, the invite icon is the fallback whenever nothing was chosen above.
        // Example: the message has no game-share info, or the name "x" is not in the cache and the
        // skin lookup returns null.
        if (!SwitchManager.get().isCdnResourceEnable() && newRightIconDrawable == null) {
            newRightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
        }

        // In CDN mode the icon is already set in the branch above, or left as it was when there is
        // no game-share info, so nothing is applied here.
        if(!SwitchManager.get().isCdnResourceEnable()){
            if (mShareRightImg != null && newRightIconDrawable != null) {
                ViewCompat.setBackground(mShareRightImg, newRightIconDrawable);
            }
        }
    }
    /**
     * Images are set first. The not-fold list is then reloaded before the click handler is built,
     * because the listener reads that field.
     */
    private void setContentNew(ActivityTipMessageItem shareMessage) {
        setShareImageNew(shareMessage);
        BaseMessage baseMessage = (BaseMessage) shareMessage.getMessage();
        notFoldList = ChatApiManager.getInstance().getConfigManager().getConfig().getGameShareMessageExpiredNotFold();
        if (baseMessage != null) {
            // The game type stays 0 when there is no inner message, so it matches only a not-fold
            // entry of 0.
            int gameType = 0;
            if(baseMessage != null && baseMessage.getMessage() != null){
                gameType = baseMessage.getMessage().getGameType();
            }
            String userName = "";
            String color = "";

            MessageExtraSpan messageExtra = baseMessage.getMessageExtraSpan();
            if (messageExtra != null) {
                if (messageExtra.getMessageExtra() != null && messageExtra.getMessageExtra().getShowUserInfo() != null) {
                    ShowUserInfo showUserInfo = messageExtra.getMessageExtra().getShowUserInfo();
                    UserInfo userInfo = UserManager.getInstance().getUser(showUserInfo.getUserId());
                    // The name comes first from the cached user, prefixed with a bracketed
                    // alliance when one exists. For alliance "ABC" and name "Bob" this gives
                    // "[ABC] Bob". If that is empty, the plain name from showUserInfo is used.
                    if(userInfo != null && !TextUtils.isEmpty(userInfo.getOrigUserName())){
                        if (TextUtils.isEmpty(userInfo.getAllianceName())) {
                            userName = userInfo.getOrigUserName();
                        } else {
                            userName = "[" + userInfo.getAllianceName() + "] " + userInfo.getOrigUserName();
                        }
                    }
                    if(TextUtils.isEmpty(userName)){
                        userName = messageExtra.getMessageExtra().getShowUserInfo().getUserName();
                    }
                }
                if (messageExtra.getMessageExtra() != null && messageExtra.getMessageExtra().getContentInfo() != null) {
                    color = messageExtra.getMessageExtra().getContentInfo().getTextColor();
                }
                // This is only reached when the extra span exists. Without it, the name and text
                // views keep their previous values.
                setShareContent(userName, messageExtra.getContent(), color);
            }
            setShareClick(baseMessage,gameType);
        }

    }
    private void setShareClick(BaseMessage message,int gameType) {
        if (message == null) {
            return;
        }
        // The old listener is cleared first, so each early return below leaves the card
        // unclickable rather than bound to a previous message's action.
        mMessageContainer.setOnClickListener(null);
        // getAppExtra() is dereferenced directly, so it must be non-null for any message reaching
        // this point.
        ContentInfo contentInfo = message.getAppExtra().getContentInfo();
        EndTimeInfo endTimeInfo = message.getAppExtra().getEndTimeInfo();
        if(contentInfo == null){
            return;
        }

        int fromServerId = message.getAppExtra().getFromServerId();
        final String clickParam = contentInfo.getClickParam();
        // A listener is attached only when the content is marked clickable and carries a non-empty
        // click parameter.
        if (!contentInfo.canClick() || TextUtils.isEmpty(clickParam)) {
            return;
        }
        mMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SwitchManager.get().isGameShareCardEnable()) {
                    //判断是否在白名单内，如果是，不做过期处理，如果不是，参照旧的处理方式
                    boolean needFoldFlag = true;
                    // A match against any listed type turns folding off, so an expired card of
                    // that type still acts on click.
                    if (notFoldList != null && notFoldList.size() > 0) {
                        for (Integer notFoldType : notFoldList) {
                            if (gameType == notFoldType.intValue()) {
                                needFoldFlag = false;
                                break;
                            }
                        }
                    }
                    // The server time is converted from milliseconds to seconds to match
                    // getEndTime. Example: endTime 1000 and 1001000 ms gives 1001 s, which is
                    // timed out. A card counts as expired only when endTime is strictly less than
                    // now.
                    long serverTimeSeconds = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
                    boolean isTimeOut = endTimeInfo != null && endTimeInfo.getEndTime() < serverTimeSeconds;
                    // 点击打点
                    ChatDotManager.gameShareClickDot(message.getMessage(), message.getChannelId(), message.getChannelType(), message.getMessage() != null ? message.getMessage().getGameType() : 0, isTimeOut);
                    // The toast replaces the action only when the card is both expired and not
                    // exempt. endTimeInfo cannot be null here, because isTimeOut requires it.
                    if(needFoldFlag && isTimeOut){
                        ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType(endTimeInfo.getExpiredTip(), endTimeInfo.getExpiredTipType()));
                        return;
                    }
                }
                if (TextUtils.isEmpty(clickParam)) {
                    return;
                }

                // With half-screen mode on, the chat frame is hidden only when it is full screen.
                // With it off, the frame is always hidden before handing off.
                if(SwitchManager.get().isHalfScreenOpEnable()){
                    if(ChatFragmentManager.get().isFullScreen()){
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }
                }else {
                    ChatFragmentManager.get().hideChatFrameLayout();
                }
                ECKClickExtraInfo clickExtraInfo = new ECKClickExtraInfo();
                clickExtraInfo.setFromServerId(fromServerId);
                if (SwitchManager.get().isShareCallBackWithChannelInfoEnable()) {
                    clickExtraInfo.setChannelId(message.getChannelId());
                    clickExtraInfo.setChannelType(message.getChannelType().value());
                }
                // For game type 12 with the reply switch on, the channel info is set whatever the
                // callback switch says. The SDK params of type 12 also carry the replied-message
                // info built from the inner message.
                if (SwitchManager.get().isGameReplyMessageEnable() && gameType == 12) {
                    clickExtraInfo.setChannelId(message.getChannelId());
                    clickExtraInfo.setChannelType(message.getChannelType().value());

                    SDKParams sdkParams = new SDKParams();
                    sdkParams.setType(12);
                    SDKParamsReplyMessageInfo sdkParamsInfo = new SDKParamsReplyMessageInfo();
                    sdkParamsInfo.setReplyMessageInfo(MessageInfoHelper.createRepliedMessageInfo(message.getMessage()));

                    sdkParams.setData(sdkParamsInfo);
                    clickExtraInfo.setSdkParams(sdkParams);
                }
                UnityManager.get().getAPI().specialMessageClick(clickParam, clickExtraInfo);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + clickParam);
                }
            }
        });
    }

    /**
     * Hides the name view when the name is empty. Emoji are replaced as images inside the given
     * Spannable itself, sized by a dimension resource. Nothing is done to the content view when
     * the content is null.
     */
    private void setShareContent(String userName, Spannable content, String textColor) {
        if (!TextUtils.isEmpty(userName)) {
            mNameView.setVisibility(View.VISIBLE);
            mNameView.setText(userName);
        } else {
            mNameView.setVisibility(View.GONE);
        }
        if (mContentView != null && content != null) {
            int emojiSize = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
            EmojiManager.getInstance().replaceWithImages(getContext(), content, emojiSize, emojiSize);
            // An empty colour defaults to white. A non-empty value that Color.parseColor cannot
            // read makes it throw IllegalArgumentException.
            if (TextUtils.isEmpty(textColor)) {
                textColor = "#ffffff";
            }
            mContentView.setTextColor(Color.parseColor(textColor));
            mContentView.setText(content);
        }
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // The selection is reported to the adapter only when there is a non-empty message id and
        // an adapter. The inner message is cast to MessageInfo.
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId()) && this.chatAdapter != null) {
            this.chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(), (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }
}
