/*
 * Draws one chat message that carries a card-exchange game share: a title strip and a bottom strip
 * with per-message backgrounds, two icons with get/lose captions, a title and body text, and a
 * click action that hands the card's click parameter to the game side. setMessageContent is the
 * entry point. It works out an integer status from the message's app extra, optionally replaced by
 * the lucky card manager's in-memory value, and attaches the long-click listener. It then calls
 * setContentNew, which uses a switch to pick one of two background routines, fills the title and
 * body, and sets up the click handler. Status 1 and 2 replace the body with success or failure
 * text and turn a click into a toast; any other status keeps the message's own content. Child
 * views are looked up in onFinishInflate, so the layout must be inflated before any message is
 * bound.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.ImageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.WitchCardMessageItem;

import skin.support.content.res.SkinCompatResources;

public class MessageWitchCardItem extends MessageItemView implements View.OnClickListener {
    private TextView mContentView;
    private TextView mShareTitle;
    private ImageView mShareRightImgLeft;
    private ImageView mShareRightImgRight;
    private static final String TAG = "MessageWitchCardItem";
    private TextView leftImgDesc;
    private TextView rightImgDesc;

    /**
     * Last item bound by setMessageContent and replaced on each bind. The private drawing methods
     * take the item as a parameter of the same name, which hides this field inside them.
     */
    private WitchCardMessageItem witchCardMessageItem;
    /**
     * Outer card view. It carries both the long-click listener and the click listener.
     * setShareClick clears its click listener before deciding whether to add a new one, so a
     * reused row never keeps the handler of the message it showed before.
     */
    private View mMessageContainer;
    /**
     * Title strip and bottom strip. Both drawing routines replace their backgrounds for each
     * message, either with a drawable or, in the V2 routine, with a plain config color.
     */
    private LinearLayout mShareTitleLL;
    private View mShareBottomLL;

    public MessageWitchCardItem(Context context) {
        super(context);
    }

    public MessageWitchCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageWitchCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up here, after the children exist. setMessageContent dereferences
        // mMessageContainer and mAvatarView-related fields without checks, so binding before
        // inflation finishes would fail.
        initItemView();
    }

    private void initItemView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_share_card_container);
        mShareTitle = (TextView) findViewById(R.id.ecg_chatui_chat_message_share_title);
        mShareTitleLL = (LinearLayout) findViewById(R.id.ecg_chatui_chat_message_share_title_ll);
        mContentView = (TextView) findViewById(R.id.ecg_chatui_chat_message_content);

        mShareRightImgLeft = (ImageView) findViewById(R.id.ecg_chatui_chat_message_share_right_img_left);
        leftImgDesc = (TextView) findViewById(R.id.ecg_chatui_chat_message_share_right_img_left_desc);

        mShareRightImgRight = (ImageView) findViewById(R.id.ecg_chatui_chat_message_share_right_img_right);
        rightImgDesc = (TextView) findViewById(R.id.ecg_chatui_chat_message_share_right_img_right_desc);
        mShareBottomLL = findViewById(R.id.ecg_chatui_chat_message_share_bottom);

        // These two fields are not declared in this class. They are assigned here and read by the
        // chosen-state handling and by the send-time display in setMessageContent.
        mLlChosenStateContainer = (LinearLayout) findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mTvSendTime = (TextView) findViewById(R.id.ecg_chatui_chat_message_time);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageItem) {
        // Null or foreign item types return before any view is touched, so a reused row keeps
        // showing whatever it last displayed.
        if (messageItem == null || !(messageItem instanceof WitchCardMessageItem)) {
            return;
        }
        witchCardMessageItem = (WitchCardMessageItem) messageItem;

        // The status defaults to 0 when there is no message or app extra. Otherwise it is the
        // stored status. When the lucky-card switch is on, getMemoryStatus receives the game event
        // id and that stored status and returns the value actually used. For example, stored 0
        // with an in-memory 1 makes the card show the success text and success toast.
        int status;
        if (witchCardMessageItem.getMessage() == null || witchCardMessageItem.getMessage().getAppExtra() == null) {
            status = 0;
        } else {
            MessageInfoExtra appExtra = witchCardMessageItem.getMessage().getAppExtra();
            status = appExtra.getStatus();
            //Android使用幸运卡牌时卡牌状态提前刷新
            if (SwitchManager.get().isAndroidLuckyCardStatusOptEnable()) {
                status = LuckyCardManager.getInstance().getMemoryStatus(appExtra.getGameEventId(), status);
            }
        }
        // The shared long-click listener is told which view and message it now serves before it is
        // attached. Without this, a long press would act on a previously bound message.
        mMessageLongClick.setMessageItemView(this, witchCardMessageItem.getMessage());
        mMessageContainer.setOnLongClickListener(mMessageLongClick);
        // Backgrounds, icons, captions, text and click behaviour all come from this call, using
        // the status resolved above.
        setContentNew(witchCardMessageItem, status);
        //消息多选
        if (SwitchManager.get().isSelectMessageEnable())
            setChosenState(messageItem);

        // The send-time label is shown only for the single message id the adapter marks.
        // measure(0, 0) uses unspecified specs, so the label reports its natural height before
        // layout.
        if (SwitchManager.get().isShowMessageTimeEnable() && chatAdapter != null) {
            String messageId = chatAdapter.getShowTimeMessageId();
            if (!TextUtils.isEmpty(messageId) && messageItem.getMessage() != null && messageId.equals(messageItem.getMessage().getMessageId())) {
                if (mTvSendTime != null) {
                    mTvSendTime.setVisibility(VISIBLE);
                    mTvSendTime.setText(messageItem.getUTCTimeTip());
                    mTvSendTime.measure(0, 0);
                }
            } else {
                if (mTvSendTime != null) {
                    mTvSendTime.setVisibility(GONE);
                    mTvSendTime.measure(0, 0);
                }
            }
            // The avatar gets bottom padding equal to the measured label height only when the
            // label is visible and the avatar is shown. For example, a visible 40px label with an
            // avatar gives padding 40; any other case resets it to 0.
            mAvatarView.setPadding(0, 0, 0, mTvSendTime.getVisibility() == View.VISIBLE && messageItem.isShowAvatar() ? mTvSendTime.getMeasuredHeight() : 0);
        }

        // This second chosen-state pass runs only for messages that can be forwarded, on top of
        // the unconditional pass above when the same switch is on.
        if (SwitchManager.get().isSelectMessageEnable() && witchCardMessageItem.getMessage() != null &&
                witchCardMessageItem.getMessage().isCanForward()) {
            setChosenState(messageItem);
        }
    }

    /**
     * Resolves the two strip backgrounds. Each non-empty name is resolved in this order: a
     * resource id from LocalResourceHelper.sShareBgCache, then a skin drawable looked up by the
     * same name, then, when the dynamic-background switch is on, a rounded drawable built from the
     * config color for that name. An empty name, missing game-share data, or a lookup that finds
     * nothing ends in the built-in defaults applied after the block.
     */
    private void setShareImageNew(WitchCardMessageItem witchCardMessageItem, final int status) {
        Context context = getContext();
        Drawable drawableTopBG = null;
        Drawable drawableBottom = null;
        BaseMessage baseMessage = (BaseMessage) witchCardMessageItem.getMessage();
        if (baseMessage != null && baseMessage.getMessageExtraSpan() != null
                && baseMessage.getMessageExtraSpan().getMessageExtra() != null
                && baseMessage.getMessageExtraSpan().getMessageExtra().getImageInfo() != null
                && baseMessage.getMessageExtraSpan().getMessageExtra().getImageInfo().getGameShareMessage() != null) {
            ImageInfo.GameShareMessage gameShareMessage =
                    baseMessage.getMessageExtraSpan().getMessageExtra().getImageInfo().getGameShareMessage();
            String bubbleTopImage = gameShareMessage.getBubbleTopImage();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
            }
            // The radius is 10dp converted to pixels and then to a float. For the top strip it
            // fills the first two corner arguments of generateBgByColor; for the bottom strip it
            // fills the last two.
            float cornerRadius = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
            if (!TextUtils.isEmpty(bubbleTopImage)) {
                // A cached name always takes the cache path, even when it maps to null. In that
                // case no drawable is set here and the default below takes over.
                if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                    Integer bubbleTopImageResId = LocalResourceHelper.sShareBgCache.get(bubbleTopImage);
                    if (bubbleTopImageResId != null) {
                        drawableTopBG = getResources().getDrawable(bubbleTopImageResId);
                    }
                } else {
                    // The skin lookup is by the raw image name. A miss returns null, which opens
                    // the config-color fallback.
                    drawableTopBG = SkinCompatResources.getDrawable(context, bubbleTopImage);
                    if (drawableTopBG == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                        String bgTopColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                        if (!TextUtils.isEmpty(bgTopColor)) {
                            drawableTopBG = generateBgByColor(bgTopColor, cornerRadius, cornerRadius, 0, 0);
                        }
                    }
                }
            } else {
                drawableTopBG = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_witch);
            }
            String bubbleBottomImage = gameShareMessage.getBubbleBottomImage();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
            }
            // The bottom strip follows the same cache, skin and config-color order as the top
            // strip, with the rounding on the other pair of corners.
            if (!TextUtils.isEmpty(bubbleBottomImage)) {
                if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                    Integer bubbleBottomImageResId = LocalResourceHelper.sShareBgCache.get(bubbleBottomImage);
                    if (bubbleBottomImageResId != null) {
                        drawableBottom = getResources().getDrawable(bubbleBottomImageResId);
                    }
                } else {
                    drawableBottom = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                    if (drawableBottom == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                        String bgBottomColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                        if (!TextUtils.isEmpty(bgBottomColor)) {
                            drawableBottom = generateBgByColor(bgBottomColor, 0, 0, cornerRadius, cornerRadius);
                        }
                    }
                }
            } else {
                drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
            }

            String rightIconLeftImageName = gameShareMessage.getRightIconLeftImageName();
            String rightIconRightImageName = gameShareMessage.getRightIconRightImageName();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "rightIconLeftImageName：" + rightIconLeftImageName + " rightIconRightImageName" + rightIconRightImageName);
            }
            // Icons load only when the CDN switch is on, and only for non-empty names. Otherwise
            // the image views keep their current images. The default image is passed as the
            // placeholder for the remote load.
            if (SwitchManager.get().isCdnResourceEnable()) {
                if (!TextUtils.isEmpty(rightIconLeftImageName)) {
                    MessageItemViewHelper.setRightIconImageFitCenter(mShareRightImgLeft, MessageItemViewHelper.getRightIconUrl(rightIconLeftImageName), R.drawable.ecgnc_chat_ui_message_default_image);
                }
                if (!TextUtils.isEmpty(rightIconRightImageName)) {
                    MessageItemViewHelper.setRightIconImageFitCenter(mShareRightImgRight, MessageItemViewHelper.getRightIconUrl(rightIconRightImageName), R.drawable.ecgnc_chat_ui_message_default_image);
                }
            }
        }

        // This catch-all ensures both strips get a drawable whenever nothing earlier produced one,
        // including when the whole game-share block was skipped.
        if (drawableTopBG == null) {
            drawableTopBG = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_witch);
        }
        if (drawableBottom == null) {
            drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
        }
        if (mShareTitleLL != null && drawableTopBG != null) {
            ViewCompat.setBackground(mShareTitleLL, drawableTopBG);
        }

        if (mShareBottomLL != null && drawableBottom != null) {
            ViewCompat.setBackground(mShareBottomLL, drawableBottom);
        }

        //换图标和描述
        boolean left = witchCardMessageItem.isLeft();
        // Captions swap with the message side. When isLeft is true, the left icon gets the Lose
        // key and the right icon the Get key; otherwise the keys are reversed.
        String descLeft = LanguageManager.getLangKey(left ? "activityWitchBrewExchangeChatLose" : "activityWitchBrewExchangeChatGet");
        String descRight = LanguageManager.getLangKey(left ? "activityWitchBrewExchangeChatGet" : "activityWitchBrewExchangeChatLose");

        leftImgDesc.setText(descLeft);
        rightImgDesc.setText(descRight);
    }

    /**
     * Here a config color for the image name is checked first, before the cache and skin lookups.
     * When found, it is set directly as a plain background color and the drawable stays null, so
     * that color is not overwritten below. A name the skin does not hold gets the built-in default.
     */
    private void setShareImageNewV2(WitchCardMessageItem witchCardMessageItem, final int status) {
        // Each call is logged with the status and message id. The id is an empty string when the
        // item or its message is missing, so building the log line itself does not throw.
        HotUpdateNativeMemLog.log(TAG, "setShareImageNewV2, status=" + status + ", messageId="
                + ((witchCardMessageItem == null || witchCardMessageItem.getMessage() == null) ? "" : witchCardMessageItem.getMessage().getMessageId()));
        Context context = getContext();
        Drawable drawableTopBG = null;
        Drawable drawableBottom = null;
        BaseMessage baseMessage = (BaseMessage) witchCardMessageItem.getMessage();
        if (baseMessage != null && baseMessage.getMessageExtraSpan() != null
                && baseMessage.getMessageExtraSpan().getMessageExtra() != null
                && baseMessage.getMessageExtraSpan().getMessageExtra().getImageInfo() != null
                && baseMessage.getMessageExtraSpan().getMessageExtra().getImageInfo().getGameShareMessage() != null) {
            ImageInfo.GameShareMessage gameShareMessage =
                    baseMessage.getMessageExtraSpan().getMessageExtra().getImageInfo().getGameShareMessage();
            String bubbleTopImage = gameShareMessage.getBubbleTopImage();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
            }
            if (!TextUtils.isEmpty(bubbleTopImage)) {
                // The config color is read before the cache and the skin. Color.parseColor throws
                // IllegalArgumentException for a value it cannot parse, so config entries must be
                // valid color strings.
                String bgTopColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                if (!TextUtils.isEmpty(bgTopColor)) {
                    int color = Color.parseColor(bgTopColor);
                    mShareTitleLL.setBackgroundColor(color);
                } else if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                    Integer bubbleTopImageResId = LocalResourceHelper.sShareBgCache.get(bubbleTopImage);
                    if (bubbleTopImageResId != null) {
                        drawableTopBG = getResources().getDrawable(bubbleTopImageResId);
                    }
                } else {
                    // Here a skin miss falls back to the built-in default inside this branch. The
                    // bgTopColor passed to the generator is the one already read for this name.
                    drawableTopBG = SkinCompatResources.getDrawable(context, bubbleTopImage);
                    if (drawableTopBG == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                        if (!TextUtils.isEmpty(bgTopColor)) {
                            float cornerRadius = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
                            drawableTopBG = generateBgByColor(bgTopColor, cornerRadius, cornerRadius, 0, 0);
                        }
                    }
                    if (drawableTopBG == null) {
                        drawableTopBG = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_witch);
                    }
                }
            } else {
                drawableTopBG = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_witch);
            }

            String bubbleBottomImage = gameShareMessage.getBubbleBottomImage();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
            }
            // The bottom strip repeats the same order: config color as a plain fill, then cache,
            // then skin, then default.
            if (!TextUtils.isEmpty(bubbleBottomImage)) {
                String bgBottomColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                if (!TextUtils.isEmpty(bgBottomColor)) {
                    int color = Color.parseColor(bgBottomColor);
                    mShareBottomLL.setBackgroundColor(color);
                } else if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                    Integer bubbleBottomImageResId = LocalResourceHelper.sShareBgCache.get(bubbleBottomImage);
                    if (bubbleBottomImageResId != null) {
                        drawableBottom = getResources().getDrawable(bubbleBottomImageResId);
                    }
                } else {
                    drawableBottom = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                    if (drawableBottom == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                        if (!TextUtils.isEmpty(bgBottomColor)) {
                            float cornerRadius = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
                            drawableBottom = generateBgByColor(bgBottomColor, 0, 0, cornerRadius, cornerRadius);
                        }
                    }
                    if (drawableBottom == null) {
                        drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                    }
                }
            } else {
                drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
            }

            String rightIconLeftImageName = gameShareMessage.getRightIconLeftImageName();
            String rightIconRightImageName = gameShareMessage.getRightIconRightImageName();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "rightIconLeftImageName：" + rightIconLeftImageName + " rightIconRightImageName" + rightIconRightImageName);
            }
            if (SwitchManager.get().isCdnResourceEnable()) {
                if (!TextUtils.isEmpty(rightIconLeftImageName)) {
                    MessageItemViewHelper.setRightIconImageFitCenter(mShareRightImgLeft, MessageItemViewHelper.getRightIconUrl(rightIconLeftImageName), R.drawable.ecgnc_chat_ui_message_default_image);
                }
                if (!TextUtils.isEmpty(rightIconRightImageName)) {
                    MessageItemViewHelper.setRightIconImageFitCenter(mShareRightImgRight, MessageItemViewHelper.getRightIconUrl(rightIconRightImageName), R.drawable.ecgnc_chat_ui_message_default_image);
                }
            }
        }

        // A null drawable here means either that a plain config color was set above or that a
        // cached name mapped to null. In both cases the strip's current background is left in
        // place.
        if (mShareTitleLL != null && drawableTopBG != null) {
            ViewCompat.setBackground(mShareTitleLL, drawableTopBG);
        }

        if (mShareBottomLL != null && drawableBottom != null) {
            ViewCompat.setBackground(mShareBottomLL, drawableBottom);
        }

        //换图标和描述
        boolean left = witchCardMessageItem.isLeft();
        String descLeft = LanguageManager.getLangKey(left ? "activityWitchBrewExchangeChatLose" : "activityWitchBrewExchangeChatGet");
        String descRight = LanguageManager.getLangKey(left ? "activityWitchBrewExchangeChatGet" : "activityWitchBrewExchangeChatLose");

        leftImgDesc.setText(descLeft);
        rightImgDesc.setText(descRight);
    }

    private void setContentNew(WitchCardMessageItem witchCardMessageItem, final int status) {
        // The hot-update resource switch chooses between the two background routines. V2 checks
        // the config color first and sets it as a flat color; the other routine uses the color
        // only to build a rounded drawable after cache and skin have missed.
        if (SwitchManager.get().isHotUpdateResourceOptEnable()) {
            setShareImageNewV2(witchCardMessageItem, status);
        } else {
            setShareImageNew(witchCardMessageItem, status);
        }
        //内容
        BaseMessage baseMessage = (BaseMessage) witchCardMessageItem.getMessage();
        // Text and click behaviour are refreshed only when a message exists. With no message, the
        // title, body and click listener from an earlier bind stay as they were.
        if (baseMessage != null) {
            baseMessage.getMessage();
            refreshShareContent(baseMessage.getMessageExtraSpan(), status);
            setShareClick(baseMessage, status);
        }

    }

    /**
     * The old listener is removed first. The method then returns with no listener when the app
     * extra or content info is missing, when the content is marked not clickable, or when the
     * click parameter is empty. fromServerId, clickParam and status are captured at bind time for
     * use in the click.
     */
    private void setShareClick(final BaseMessage baseMessage, final int status) {
        Log.d(TAG, "点击设置");
        mMessageContainer.setOnClickListener(null);
        if (baseMessage != null && baseMessage.getAppExtra() != null) {
            ContentInfo contentInfo = baseMessage.getAppExtra().getContentInfo();
            if (contentInfo == null) {
                return;
            }
            final int fromServerId = baseMessage.getAppExtra().getFromServerId();
            final String clickParam = contentInfo.getClickParam();
            final boolean canClick = contentInfo.canClick();
            if (!canClick || TextUtils.isEmpty(clickParam)) {
                return;
            }
            Log.d(TAG, "设置回调");
            mMessageContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "点击开始");
                    // With the game-share-card switch on, a click is first reported. It is then
                    // refused with a toast in three cases: the sender fails the
                    // FriendListViewHelper check (different-server text), status is 1 (success
                    // text), or status is 2 (failure text). Refused clicks never reach the game.
                    if (SwitchManager.get().isGameShareCardEnable()) {
                        // 卡牌点击上报
                        ChatDotManager.gameShareClickDot(baseMessage.getMessage(), baseMessage.getChannelId(), baseMessage.getChannelType(),
                                baseMessage.getMessage() == null ? 0 : baseMessage.getMessage().getGameType(), false);
                        UserInfo senderUser = null;
                        // Any exception while looking up the sender is logged and leaves
                        // senderUser null. A null sender skips the server check and the click
                        // carries on.
                        try {
                            senderUser = UserManager.getInstance().getUser(baseMessage.getSender().getFriendId());
                        } catch (Exception e) {
                            SDKLog.d(TAG, e.getMessage());
                        }
                        if (senderUser != null && !FriendListViewHelper.isValidAndAddUser(senderUser.getUserId(), senderUser.getServerId(), senderUser.getKvkId())) {
                            Log.d(TAG, "用户不可用");
                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("activityWitchBrewExchangeDifferentServer"));
                            return;
                        }
                        if (status == 1) {
                            ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType("activityWitchBrewExchangeChatSuccess", 2));
                            return;
                        }
                        if (status == 2) {
                            ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType("activityWitchBrewExchangeChatFail", 2));
                            return;
                        }
                    }
                    if (TextUtils.isEmpty(clickParam)) {
                        return;
                    }
                    Log.d(TAG, "关闭聊天");

                    // With the half-screen switch on, the chat is hidden only when it is full
                    // screen. With the switch off, it is always hidden before the game is
                    // notified.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (ChatFragmentManager.get().isFullScreen()) {
                            ChatFragmentManager.get().hideChatFrameLayout();
                        }
                    } else {
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }
                    // The extra info always carries the sending server id. Channel id and channel
                    // type value are added only when the channel-info callback switch is on.
                    ECKClickExtraInfo extraInfo = new ECKClickExtraInfo();
                    extraInfo.setFromServerId(fromServerId);
                    if (SwitchManager.get().isShareCallBackWithChannelInfoEnable()) {
                        extraInfo.setChannelId(baseMessage.getChannelId());
                        extraInfo.setChannelType(baseMessage.getChannelType().value());
                    }
                    Log.d(TAG, "通知游戏");
                    // 所有点击事件走正常逻辑
                    UnityManager.get().getAPI().specialMessageClick(clickParam, extraInfo);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + clickParam);
                    }

                }
            });
        }
    }

    /**
     * The body text depends on status. Status 1 and 2 use localized success and failure strings
     * fetched by key with type 2. If that string is empty, content stays null and setShareContent
     * leaves the body text unchanged. Any other status uses the span's own content. The title
     * always comes from the span, and a null span changes nothing.
     */
    private void refreshShareContent(MessageExtraSpan messageSpan, int status) {
        if (messageSpan != null) {
            Spannable content = null;
            if (status == 1) {
                //巫魔交易 聊天跳转=兑换成功
                String contentByType = MessageExtraSpan.getContentByType("activityWitchBrewExchangeChatSuccess", 2);
                if (!TextUtils.isEmpty(contentByType)) {
                    content = new SpannableStringBuilder(contentByType);
                }
            } else if (status == 2) {
                //巫魔交易 聊天跳转=兑换失败
                String contentByType = MessageExtraSpan.getContentByType("activityWitchBrewExchangeChatFail", 2);
                if (!TextUtils.isEmpty(contentByType)) {
                    content = new SpannableStringBuilder(contentByType);
                }
            } else {
                content = messageSpan.getContent();
            }

            Spannable title = messageSpan.getTitle();
            setShareContent(title, content);
        }
    }

    /**
     * A null title or null content leaves the matching view's previous text in place. The title
     * also gets the Arial typeface from TypeFaceUtil each time it is set.
     */
    private void setShareContent(Spannable title, Spannable content) {
        if (mShareTitle != null && title != null) {
            mShareTitle.setText(title);
            TypeFaceUtil.setTypeface(mShareTitle, TypeFaceUtil.getFontPath_ARIAL());
        }
        if (mContentView != null && content != null) {
            int emojiSize = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
            // With the content-disappear fix switch off, emoji are replaced with square images
            // sized to the default emoji dimension before the text is set. With the switch on,
            // that replacement is skipped and the text colour is forced to black after setText.
            if (!SwitchManager.get().isAndroidLuckyContentDisappearFixEnable()) {
                EmojiManager.getInstance().replaceWithImages(
                        getContext(), content, (float) emojiSize, (float) emojiSize);
            }
            mContentView.setText(content);
            if (SwitchManager.get().isAndroidLuckyContentDisappearFixEnable()) {
                mContentView.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // After the base handling, the adapter is told which message was chosen. This happens only
        // when the message exists, its id is non-empty and an adapter is attached. The inner
        // message is cast to MessageInfo for the adapter.
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(), (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }
}
