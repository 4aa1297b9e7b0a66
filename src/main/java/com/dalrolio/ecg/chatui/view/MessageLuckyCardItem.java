/*
 * Binds a lucky-card chat message into a row view. It picks background images or colours for the
 * title and bottom strips, picks a right-side icon, sets a status-dependent body text, and hooks a
 * container click that sends the card's click parameter to the Unity bridge. setMessageContent
 * fixes the order of work. setContentNew loads the images and text, wires the click and refreshes
 * notFoldList. refreshRemainTime then reads notFoldList and may overwrite the text, fold the card
 * and clear the click. A tap on the tips toggles which message id the adapter shows a send time
 * for. The countdown timer field is cancelled on detach.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chat.core.model.extra.ImageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.LuckyCardMessageItem;
import com.dalrolio.ecg.chatui.widget.ClickMovementMethod;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * chatAdapter, mMessageView, mMessageLongClick and mAvatarView are inherited from MessageItemView,
 * and initItemView also fills the inherited mTvSendTime, mChosenBtn and mLlChosenStateContainer.
 */
public class MessageLuckyCardItem extends MessageItemView implements View.OnClickListener {
    private static final String TAG = "MessageShareItemView";
    private View mMessageContainer;
    private ImageView mShareRightImg;
    private TextView mContentView;
    private TextView mShareTitle;
    private LinearLayout mShareTitleLL;
    private View mShareBottomLL;
    private TextView endTimeView;
    /**
     * At most one timer is kept; beginCountDown cancels any earlier one before starting a new one,
     * and onDetachedFromWindow cancels it and clears the field.
     */
    private CountDownTimer countDownTimer;
    private ConstraintLayout mShareEndTipsContainer;
    private EmojiTextView mShareEndTips;
    /**
     * Holds the item from the most recent setMessageContent call that passed the type check.
     */
    private LuckyCardMessageItem luckyCardMessageItem;
    /**
     * Game types whose expired cards stay unfolded. It is reloaded from config on every
     * setContentNew, and both refreshRemainTime and the container click listener read the field at
     * run time, not a copy.
     */
    private List<Integer> notFoldList;

    // 点击切换当前消息时间的显示
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until the row has both an adapter and a bound message, so a tap before
            // binding cannot store a null id.
            if (chatAdapter != null && mMessageView != null && mMessageView.getMessage() != null) {
                String clickShowTimeMessageId = chatAdapter.getShowTimeMessageId();
                if (!TextUtils.isEmpty(clickShowTimeMessageId) && clickShowTimeMessageId.equals(mMessageView.getMessage().getMessageId())) {
                    chatAdapter.setShowTimeMessageId(null);
                } else {
                    chatAdapter.setShowTimeMessageId(mMessageView.getMessage().getMessageId());
                }
            }
        }
    };

    public MessageLuckyCardItem(Context context) {
        super(context);
    }

    public MessageLuckyCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLuckyCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up once, after inflation, so every later bind reuses the same
        // references and assumes the layout holds these ids.
        initItemView();
    }

    private void initItemView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_container);
        mShareTitle = (TextView) findViewById(R.id.ecg_chatui_chat_message_share_title);
        mShareTitleLL = (LinearLayout) findViewById(R.id.ecg_chatui_chat_message_share_title_ll);
        mContentView = (TextView) findViewById(R.id.ecg_chatui_chat_message_content);
        mShareRightImg = (ImageView) findViewById(R.id.ecg_chatui_chat_message_share_right_img);
        mShareBottomLL = findViewById(R.id.ecg_chatui_chat_message_share_bottom);
        endTimeView = (TextView) findViewById(R.id.ecg_chatui_message_share_title_endtime);
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);
        mShareEndTipsContainer = findViewById(R.id.ecg_ecg_chatui_share_end_tips_container_root);
        mShareEndTips = findViewById(R.id.ecg_chatui_share_end_tips);
        mTvSendTime = (TextView) findViewById(R.id.ecg_chatui_chat_message_time);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T message) {
        // A null or wrongly typed item returns at once, so the row keeps whatever the previous
        // bind put on screen.
        if (message == null || !(message instanceof LuckyCardMessageItem)) {
            return;
        }
        luckyCardMessageItem = (LuckyCardMessageItem) message;
        // Stays 0 when the message has no app extra; when the status switch is on, the value kept
        // in LuckyCardManager for the extra's game event id is used, with the extra's own status
        // passed along as the second argument.
        int status = 0;
        if(luckyCardMessageItem.getMessage()!=null&&luckyCardMessageItem.getMessage().getAppExtra()!=null){
            MessageInfoExtra messageInfoExtra = luckyCardMessageItem.getMessage().getAppExtra();
            status = messageInfoExtra.getStatus();
            if(SwitchManager.get().isAndroidLuckyCardStatusOptEnable()){
                status = LuckyCardManager.getInstance().getMemoryStatus(messageInfoExtra.getGameEventId(), status);
            }
        }

        // Long-click is set on the container and on the fold tips alike, so a folded card, whose
        // container is hidden, still reacts to a long press.
        mMessageLongClick.setMessageItemView(this, luckyCardMessageItem.getMessage());
        mMessageContainer.setOnLongClickListener(mMessageLongClick);
        mShareEndTips.setOnLongClickListener(mMessageLongClick);

        // Must run before refreshRemainTime. It sets notFoldList, which the fold decision reads,
        // and it attaches the container click, which a fold then clears; in the reverse order a
        // folded card would get its click back.
        setContentNew(luckyCardMessageItem, status);

        refreshRemainTime(luckyCardMessageItem);

        // 聊天气泡
        setPersonalBubble(mShareEndTipsContainer, message, mMessageView.getMessage().getSender());

        if (luckyCardMessageItem.isSpecialMessage()) {
            // Only special messages get the touch handler, so spans in their body text can react
            // to taps.
            mContentView.setOnTouchListener(ClickMovementMethod.getInstance());
        }

        // 多选状态，可转发的消息才可选
        if (SwitchManager.get().isSelectMessageEnable() && luckyCardMessageItem.getMessage() != null && luckyCardMessageItem.getMessage().isCanForward()) {
            // Only when multi-select is on and the message may be forwarded; other messages skip
            // setChosenState here.
            setChosenState(message);
        }
        // 显示时间
        if (SwitchManager.get().isShowMessageTimeEnable()) {
            // 显示当前消息的时间
            if (chatAdapter != null) {
                String clickShowTimeMessageId = chatAdapter.getShowTimeMessageId();
                // The time shows only on the message whose id matches the adapter's stored id; all
                // other rows hide it.
                if (!TextUtils.isEmpty(clickShowTimeMessageId) && message.getMessage() != null && clickShowTimeMessageId.equals(message.getMessage().getMessageId())) {
                    mTvSendTime.setVisibility(View.VISIBLE);
                    mTvSendTime.setText(message.getUTCTimeTip());
                } else {
                    mTvSendTime.setVisibility(View.GONE);
                }
                // measure(0, 0) passes an UNSPECIFIED spec, so the text view reports its natural
                // height before layout has run.
                mTvSendTime.measure(0, 0);
                // The avatar gets bottom padding equal to that height only when the time is
                // visible and this row shows an avatar; otherwise the padding is reset to 0, which
                // undoes padding left by an earlier bind.
                mAvatarView.setPadding(0, 0, 0, mTvSendTime.getVisibility() == View.VISIBLE && message.isShowAvatar() ? mTvSendTime.getMeasuredHeight() : 0);
            }
            // Set only while the show-time switch is on, so with it off a tap on the fold tips
            // does not touch the adapter's time id.
            mShareEndTips.setOnClickListener(onClickListener);
        }
    }

    /**
     * Resolves the title strip, bottom strip and right icon from the message's share data. Each
     * named image is tried in the local cache, then the skin by name, then, when dynamic
     * generation is on, as a configured colour. Anything still null falls back to a built-in
     * default at the end.
     */
    private void setShareImageNew(LuckyCardMessageItem messageItem, int status) {
        Context context = getContext();
        BaseMessage baseMessage = (BaseMessage) messageItem.getMessage();
        Drawable drawableTop = null;
        Drawable drawableBottom = null;
        Drawable rightIconDrawable = null;
        int rightResId = 0;
        if (baseMessage != null) {
            MessageExtraSpan messageExtraSpan = baseMessage.getMessageExtraSpan();
            // If any link in this chain is null, all three images stay null and the defaults after
            // the block are used.
            if (messageExtraSpan != null && messageExtraSpan.getMessageExtra() != null&&messageExtraSpan.getMessageExtra().getImageInfo() != null && messageExtraSpan.getMessageExtra().getImageInfo().getGameShareMessage() != null) {
                ImageInfo.GameShareMessage gameShareMessage = messageExtraSpan.getMessageExtra().getImageInfo().getGameShareMessage();
                String bubbleTopImage = gameShareMessage.getBubbleTopImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
                }
                // Ten dp in pixels, used as the corner value for generated strips; converting
                // through a string turns whatever dp2px returns into a float.
                float dp2px = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10f)));
                if (!TextUtils.isEmpty(bubbleTopImage)) {
                    // A name found in the static cache maps to a local resource id, which is used
                    // before any skin lookup.
                    if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                        drawableTop = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleTopImage));
                    }else{
                        // Looks the name up as a skin resource; a null result means the skin has
                        // no such drawable.
                        drawableTop = SkinCompatResources.getDrawable(context, bubbleTopImage);
                        if (drawableTop == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                            // 根据颜色动态生成
                            String colorValue = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                            if (!TextUtils.isEmpty(colorValue)) {
                                // The top strip gets the 10 dp value in the first two numeric
                                // arguments and zeros in the last two; the bottom strip, further
                                // down, gets them the other way round.
                                drawableTop = generateBgByColor(colorValue, dp2px, dp2px, 0, 0);
                            }
                        }
                    }
                }else{
                    // No name in the message means the built-in top strip is used without any
                    // lookup.
                    drawableTop = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                }
                String bubbleBottomImage = gameShareMessage.getBubbleBottomImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
                }
                if (!TextUtils.isEmpty(bubbleBottomImage)) {
                    if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                        drawableBottom = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleBottomImage));
                    }else {
                        drawableBottom = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                        if (drawableBottom == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                            // 根据颜色动态生成
                            String colorValue = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                            if (!TextUtils.isEmpty(colorValue)) {
                                drawableBottom = generateBgByColor(colorValue, 0, 0, dp2px, dp2px);
                            }
                        }
                    }
                }else{
                    drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                }
                String rightIconImageName = gameShareMessage.getRightIconImageName();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                }
                // In CDN mode a named icon is loaded by MessageItemViewHelper from its URL, with
                // the invite icon as fallback, and rightIconDrawable stays null. The final block
                // skips a null drawable, so it does not overwrite that image.
                if (SwitchManager.get().isCdnResourceEnable()) {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if(SwitchManager.get().isAndroidLuckyCardRImgOptEnable()){
                            MessageItemViewHelper.setRightIconImageFitCenter(mShareRightImg,MessageItemViewHelper.getRightIconUrl(rightIconImageName),R.drawable.ecgnc_game_share_icon_invite);
                        } else {
                            MessageItemViewHelper.setRightIconBackground(mShareRightImg,MessageItemViewHelper.getRightIconUrl(rightIconImageName),R.drawable.ecgnc_game_share_icon_invite);
                        }
                    }else{
                        // With CDN on but no icon name, the built-in invite icon is used as a
                        // local drawable, so the final block applies it.
                        rightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                        rightResId = R.drawable.ecgnc_game_share_icon_invite;
                    }
                } else {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        // Unlike the strip lookups, this one also checks the cache map for null
                        // before using it.
                        if (LocalResourceHelper.sShareBgCache != null && LocalResourceHelper.sShareBgCache.containsKey(rightIconImageName)) {
                            rightIconDrawable = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(rightIconImageName));
                            rightResId = LocalResourceHelper.sShareBgCache.get(rightIconImageName);
                        } else {
                            rightIconDrawable = SkinCompatResources.getDrawable(context, rightIconImageName);
                            // The resource id is looked up apart from the drawable because the
                            // fit-center path sets the image by id, not by drawable.
                            rightResId = SkinCompatResources.getResourceId(context, rightIconImageName, "drawable");
                        }
                    }else{
                        rightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                        rightResId = R.drawable.ecgnc_game_share_icon_invite;
                    }
                }
            }
        }
        // Covers every path that left a strip without a drawable: missing share data, a skin miss
        // with generation off, or an empty colour.
        if (drawableTop == null) {
            drawableTop = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
        }
        if (drawableBottom == null) {
            drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
        }
        // Applies only outside CDN mode. In CDN mode a null icon means the helper is already
        // loading it, so no default is put in its place.
        if (!SwitchManager.get().isCdnResourceEnable() && rightIconDrawable == null) {
            rightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
            rightResId = R.drawable.ecgnc_game_share_icon_invite;
        }
        if (mShareTitleLL != null && drawableTop != null) {
            ViewCompat.setBackground(mShareTitleLL, drawableTop);
        }
        if (mShareBottomLL != null && drawableBottom != null) {
            ViewCompat.setBackground(mShareBottomLL, drawableBottom);
        }
        if (mShareRightImg != null && rightIconDrawable != null) {
            // With the image switch on, only the resource id is shown, scaled to fit; the
            // drawable's only role here is to be non-null so this block runs. With the switch off,
            // the drawable becomes the view's background.
            if(SwitchManager.get().isAndroidLuckyCardRImgOptEnable()){
                mShareRightImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mShareRightImg.setImageResource(rightResId);
            }else{
                ViewCompat.setBackground(mShareRightImg, rightIconDrawable);
            }
        }
    }

    /**
     * Same lookup as setShareImageNew, except a configured colour for the name is tried first and
     * painted directly as a flat background colour. A strip name that the skin does not hold falls
     * back to the built-in default, so the colour set here is not overwritten.
     */
    private void setShareImageNewV2(LuckyCardMessageItem messageItem, int status) {
        // Records the status and message id for each call, using an empty id when the item or
        // message is missing.
        HotUpdateNativeMemLog.log("MessageLuckyCardItem", "setShareImageNewV2, status=" + status + ", messageId=" + (messageItem!=null&&messageItem.getMessage()!=null?messageItem.getMessage().getMessageId():""));
        Context context = getContext();
        BaseMessage baseMessage = (BaseMessage) messageItem.getMessage();
        Drawable drawableTop = null;
        Drawable drawableBottom = null;
        Drawable rightIconDrawable = null;
        int rightResId = 0;
        if (baseMessage != null) {
            MessageExtraSpan messageExtraSpan = baseMessage.getMessageExtraSpan();
            if (messageExtraSpan != null && messageExtraSpan.getMessageExtra() != null&&messageExtraSpan.getMessageExtra().getImageInfo() != null && messageExtraSpan.getMessageExtra().getImageInfo().getGameShareMessage() != null) {
                ImageInfo.GameShareMessage gameShareMessage = messageExtraSpan.getMessageExtra().getImageInfo().getGameShareMessage();
                String bubbleTopImage = gameShareMessage.getBubbleTopImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
                }
                // Assigned only on the branches that generate a drawable, so it is computed only
                // when needed.
                float dp2px;
                if (!TextUtils.isEmpty(bubbleTopImage)) {
                    // 先走颜色配置
                    String colorValue = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                    if (!TextUtils.isEmpty(colorValue)) {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse, so a malformed configured colour fails this bind.
                        int color = Color.parseColor(colorValue);
                        // A colour paints the strip at once and leaves drawableTop null, so the
                        // block at the end of the method leaves it alone.
                        mShareTitleLL.setBackgroundColor(color);
                    }else if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                        drawableTop = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleTopImage));
                    }else{
                        drawableTop = SkinCompatResources.getDrawable(context, bubbleTopImage);
                        if (drawableTop == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable() && !TextUtils.isEmpty(colorValue)) {
                            // 根据颜色动态生成
                            dp2px = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10f)));
                            drawableTop = generateBgByColor(colorValue, dp2px, dp2px, 0, 0);
                        }
                        // Inside this branch the top strip always ends with a drawable: the skin
                        // result or the built-in default.
                        if (drawableTop == null) {
                            drawableTop = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                        }
                    }
                }else{
                    drawableTop = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                }
                String bubbleBottomImage = gameShareMessage.getBubbleBottomImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
                }
                if (!TextUtils.isEmpty(bubbleBottomImage)) {
                    // 先走颜色配置
                    String colorValue = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                    if (!TextUtils.isEmpty(colorValue)) {
                        // Same as the top strip: the colour is painted now and drawableBottom
                        // stays null.
                        int color = Color.parseColor(colorValue);
                        mShareBottomLL.setBackgroundColor(color);
                    }else if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                        drawableBottom = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleBottomImage));
                    }else {
                        drawableBottom = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                        if (drawableBottom == null && SwitchManager.get().isAndroidDynamicGenerateBgEnable() && !TextUtils.isEmpty(colorValue)) {
                            // 根据颜色动态生成
                            dp2px = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10f)));
                            drawableBottom = generateBgByColor(colorValue, 0, 0, dp2px, dp2px);
                        }
                        if (drawableBottom == null) {
                            drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                        }
                    }
                }else{
                    drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                }
                String rightIconImageName = gameShareMessage.getRightIconImageName();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                }
                // Same right-icon handling as setShareImageNew: in CDN mode a named icon is loaded
                // by the helper and rightIconDrawable stays null.
                if (SwitchManager.get().isCdnResourceEnable()) {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if(SwitchManager.get().isAndroidLuckyCardRImgOptEnable()){
                            MessageItemViewHelper.setRightIconImageFitCenter(mShareRightImg,MessageItemViewHelper.getRightIconUrl(rightIconImageName),R.drawable.ecgnc_game_share_icon_invite);
                        } else {
                            MessageItemViewHelper.setRightIconBackground(mShareRightImg,MessageItemViewHelper.getRightIconUrl(rightIconImageName),R.drawable.ecgnc_game_share_icon_invite);
                        }
                    }else{
                        rightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                        rightResId = R.drawable.ecgnc_game_share_icon_invite;
                    }
                } else {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if (LocalResourceHelper.sShareBgCache != null && LocalResourceHelper.sShareBgCache.containsKey(rightIconImageName)) {
                            rightIconDrawable = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(rightIconImageName));
                            rightResId = LocalResourceHelper.sShareBgCache.get(rightIconImageName);
                        } else {
                            rightIconDrawable = SkinCompatResources.getDrawable(context, rightIconImageName);
                            rightResId = SkinCompatResources.getResourceId(context, rightIconImageName, "drawable");
                        }
                    }else{
                        rightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                        rightResId = R.drawable.ecgnc_game_share_icon_invite;
                    }
                }
            }
        }
        // Outside CDN mode any missing icon becomes the invite icon together with its resource id,
        // so the fit-center path never gets id 0 from this fallback.
        if (!SwitchManager.get().isCdnResourceEnable() && rightIconDrawable == null) {
            rightIconDrawable = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
            rightResId = R.drawable.ecgnc_game_share_icon_invite;
        }
        // No default is applied for null strips here, because a null strip on this path means a
        // colour was painted or the share data was missing.
        if (mShareTitleLL != null && drawableTop != null) {
            ViewCompat.setBackground(mShareTitleLL, drawableTop);
        }
        if (mShareBottomLL != null && drawableBottom != null) {
            ViewCompat.setBackground(mShareBottomLL, drawableBottom);
        }
        if (mShareRightImg != null && rightIconDrawable != null) {
            if(SwitchManager.get().isAndroidLuckyCardRImgOptEnable()){
                mShareRightImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mShareRightImg.setImageResource(rightResId);
            }else{
                ViewCompat.setBackground(mShareRightImg, rightIconDrawable);
            }
        }
    }

    private void setContentNew(LuckyCardMessageItem messageItem, int status) {
        // The hot-update switch picks which image resolver runs; text and click set-up below are
        // the same for both.
        if(SwitchManager.get().isHotUpdateResourceOptEnable()){
            setShareImageNewV2(messageItem, status);
        } else {
            setShareImageNew(messageItem, status);
        }
        BaseMessage baseMessage = (BaseMessage) messageItem.getMessage();
        // Reloaded on each bind so both the fold check and the click listener use the current
        // config list.
        notFoldList = ChatApiManager.getInstance().getConfigManager().getConfig().getGameShareMessageExpiredNotFold();
        if (baseMessage != null) {
            // Stays 0 when the message info is missing, so only a 0 entry in notFoldList could
            // then match.
            int gameType = 0; // 此游戏分享类型
            MessageInfo messageInfo = baseMessage.getMessage();
            if (messageInfo != null) {
                gameType = messageInfo.getGameType();
            }
            // 设置内容信息
            refreshShareContent(baseMessage.getMessageExtraSpan(), messageItem != null ? messageItem.isExpired() : false, status);
            // 设置点击事件
            setShareClick(baseMessage, gameType, status);
        }
    }

    /**
     * Attaches the container click for a card whose content info allows it. The listener captures
     * the message, game type, status, server id and click parameter at bind time and checks expiry
     * again on each click.
     */
    private void setShareClick(BaseMessage msg, int gameType, int status) {
        if (msg == null) {
            return;
        }
        // Cleared before any early return, so a handler from an earlier bind does not remain when
        // this message has no app extra, no content info or no usable click parameter.
        mMessageContainer.setOnClickListener(null);
        if (msg.getAppExtra() == null) {
            return;
        }
        ContentInfo contentInfo = msg.getAppExtra().getContentInfo();
        EndTimeInfo endTimeInfo = msg.getAppExtra().getEndTimeInfo();

        if (contentInfo == null) {
            return;
        }
        int fromServerId = msg.getAppExtra().getFromServerId();
        String content = contentInfo.getClickParam();
        // The listener is attached only when the content may be clicked and has a non-empty
        // parameter.
        if (contentInfo.canClick() && !TextUtils.isEmpty(content)) {
            mMessageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //消息过期后不可点击
                    boolean canClick = true;
                    // With the game-share switch off, every click goes through with no status or
                    // expiry check.
                    if(SwitchManager.get().isGameShareCardEnable()){
                        // 是否是折叠的
                        boolean isNeedFold = true;
                        // An empty or null list leaves isNeedFold true, so every game type counts
                        // as folding.
                        if (notFoldList != null && notFoldList.size() > 0) {
                            for (int tempGameType: notFoldList) {
                                if (gameType == tempGameType) {
                                    // 不可折叠
                                    isNeedFold = false;
                                    break;
                                }
                            }
                        }
                        long currentGameServerTimeMS = TimeManager.getInstance().getCurrentGameServerTimeMS();
                        // Server time is taken in milliseconds and divided to whole seconds, the
                        // unit the end time is compared in.
                        long currentTime = currentGameServerTimeMS / 1000l;

                        // 是否过期
                        boolean isExpired = false;
                        if (endTimeInfo != null) {
                            long endTime = endTimeInfo.getEndTime();
                            // Strictly earlier than now counts as expired: with an end time of
                            // 1000 and a current time of 1000 the click still counts the card as
                            // live.
                            if (endTime < currentTime) {
                                // 过期了
                                isExpired = true;
                            }
                        }
                        // The click event is logged before canClick is decided, so a click that
                        // gets blocked is logged as well.
                        ChatDotManager.gameShareClickDot(msg.getMessage(),msg.getChannelId(), msg.getChannelType(), msg.getMessage() != null ? msg.getMessage().getGameType() : 0, isExpired);

                        // 不折叠时，判断是否已经领取，是否过期
                        if (isNeedFold) {
                            canClick = true;
                        } else {
                            // 已领取
                            if (status == 1) {
                                canClick = false;
                                ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType("CardGiftDesc01", 2));
                            } else if (status == 2) {
                                canClick = false;
                                ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType("CardGiftDesc03", 2));
                            } else {
                                // isExpired can only be true when endTimeInfo is non-null, so the
                                // tip lookup below has an object to read.
                                if (isExpired) {
                                    canClick = false;
                                    ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType(endTimeInfo.getExpiredTip(), endTimeInfo.getExpiredTipType()));
                                }
                            }
                        }
                    } else {
                        canClick = true;
                    }

                    if (!canClick) {
                        return;
                    }

                    // Checked again though the listener is attached only for a non-empty
                    // parameter; the captured value cannot change afterwards.
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // With half-screen mode on, the chat frame is hidden only if it is full
                    // screen; with it off, it is always hidden before the Unity call.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (ChatFragmentManager.get().isFullScreen()) {
                            ChatFragmentManager.get().hideChatFrameLayout();
                        }
                    } else {
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }
                    // Always carries the originating server id; channel id and type are added only
                    // when that switch is on.
                    ECKClickExtraInfo eckClickExtraInfo = new ECKClickExtraInfo();
                    eckClickExtraInfo.setFromServerId(fromServerId);
                    if(SwitchManager.get().isShareCallBackWithChannelInfoEnable()){
                        eckClickExtraInfo.setChannelId(msg.getChannelId());
                        eckClickExtraInfo.setChannelType(msg.getChannelType().value());
                    }
                    // Hands the card's raw click parameter to the Unity side along with the extra
                    // info.
                    UnityManager.get().getAPI().specialMessageClick(content, eckClickExtraInfo);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + content);
                    }
                }
            });
        }
    }

    /**
     * Picks the body text by status: 1 uses key CardGiftDesc01, 2 uses CardGiftDesc03, 0 with
     * expiry uses CardGiftDesc02, and every other case uses the message's own content. For
     * example, status 0 not expired shows the message content, and status 1 shows the key text
     * even when expired.
     */
    private void refreshShareContent(MessageExtraSpan messageExtraSpan, boolean isExpired, int status) {
        if (messageExtraSpan != null) {
            Spannable spannable = null;
            if (status == 1) {
                String content = MessageExtraSpan.getContentByType("CardGiftDesc01", 2);
                if (!TextUtils.isEmpty(content)) {
                    // An empty key text leaves spannable null, so setShareContent keeps the body
                    // text already on screen.
                    spannable = new SpannableStringBuilder(content);
                }
            } else if (status == 2) {
                String content = MessageExtraSpan.getContentByType("CardGiftDesc03", 2);
                if (!TextUtils.isEmpty(content)) {
                    spannable = new SpannableStringBuilder(content);
                }
            } else if(status==0&&isExpired){
                String content = MessageExtraSpan.getContentByType("CardGiftDesc02", 2);
                if (!TextUtils.isEmpty(content)) {
                    spannable = new SpannableStringBuilder(content);
                }
            }else{
                spannable = messageExtraSpan.getContent();
            }

            // The title always comes from the message span, whichever body text was chosen.
            setShareContent(messageExtraSpan.getTitle(), spannable);
        }
    }

    /**
     * A null title or body is skipped, leaving the view's current text in place.
     */
    private void setShareContent(Spannable shareTitle, Spannable shareContent) {
        if (mShareTitle != null && shareTitle != null) {
            mShareTitle.setText(shareTitle);
            TypeFaceUtil.setTypeface(mShareTitle, TypeFaceUtil.getFontPath_ARIAL());
        }
        if (mContentView != null && shareContent != null) {
            // Emoji images are sized to the default emoji dimension in both directions.
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
            // With the fix switch off, emoji codes are swapped for images inside the given
            // spannable before it is shown. With it on, that step is skipped and the text is
            // forced to black.
            if(!SwitchManager.get().isAndroidLuckyContentDisappearFixEnable()){
                EmojiManager.getInstance().replaceWithImages(getContext(), shareContent, size, size);
            }
            mContentView.setText(shareContent);
            if (SwitchManager.get().isAndroidLuckyContentDisappearFixEnable()) {
                mContentView.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Counts down time milliseconds in one-second ticks, writing colored h:mm:ss text into
     * endTimeView. When it finishes it shows the expired text, or hides the view, and asks the
     * adapter to refresh the current page.
     */
    private void beginCountDown(final long time, final String textColor, final String expiredContent) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(time, 1000) {  // 时分秒
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole days are taken off before the hours are computed. Minutes and seconds are
                // zero-padded to two digits and hours are not: 3725000 ms gives 1:02:05.
                long remainDay = millisUntilFinished / 86400000L;
                millisUntilFinished -= remainDay * 86400000L;
                long hour = millisUntilFinished / 3600000L;
                millisUntilFinished -= hour * 3600000L;
                long minute = millisUntilFinished / 60000L;
                millisUntilFinished -= minute * 60000L;
                long second = millisUntilFinished / 1000L;
                String text = new StringBuilder().append(hour).append(":").append(minute > 9 ? minute : "0" + minute).append(":").append(second > 9 ? second : "0" + second).toString();
                SpannableStringBuilder ss = new SpannableStringBuilder(text);
                setSpan(ss, 0, text.length(), textColor, null);
                endTimeView.setText(ss);
            }

            @Override
            public void onFinish() {
                SpannableStringBuilder ss = new SpannableStringBuilder();
                // Empty expired text hides the end-time view instead of showing an empty line.
                if (!TextUtils.isEmpty(expiredContent)) {
                    ss.append(expiredContent);
                    setSpan(ss, 0, expiredContent.length(), textColor, null);
                    endTimeView.setText(ss);
                } else {
                    endTimeView.setVisibility(View.GONE);
                }
                // Runs after the view update, so the page refresh sees the row in its finished
                // state.
                if (chatAdapter != null) {
                    chatAdapter.notifyCurrentPage();
                }
            }
        }.start();
    }

    /**
     * Either color may be null or empty, and then no span is added for it. A non-empty color must
     * be a string that Color.parseColor accepts, or it throws.
     */
    private void setSpan(SpannableStringBuilder ss, int start, int end, String textColor, String backgroundColor) {
        if (!TextUtils.isEmpty(backgroundColor)) {
            int bgColor = Color.parseColor(backgroundColor);
            // The background span is EXCLUSIVE_INCLUSIVE, so text appended at its end takes the
            // background. The foreground span below is EXCLUSIVE_EXCLUSIVE and does not grow.
            ss.setSpan(new BackgroundColorSpan(bgColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (!TextUtils.isEmpty(textColor)) {
            int color = Color.parseColor(textColor);
            ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks once the row leaves the window, so a running timer no longer writes into
        // endTimeView.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // Selection is forwarded only when the message has a non-empty id and the row has an
        // adapter.
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId())) {
            if (chatAdapter != null) {
                chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(),(MessageInfo) mMessageView.getMessage().getMessage());
            }
        }
    }
    /**
     * Decides, from the end time and status, whether the card shows its full body with remaining
     * time, a body without time, or a folded tip. It also rewrites the body text and can clear the
     * container click that setShareClick attached.
     */
    public void refreshRemainTime(LuckyCardMessageItem messageItem) {
        if (messageItem == null) {
            return;
        }
        BaseMessage baseMessage = (BaseMessage) messageItem.getMessage();
        EndTimeInfo endTimeInfo = null;
        MessageExtraSpan messageExtraSpan = null;
        int gameType = 0; //游戏类型
        if (baseMessage != null) {
            MessageInfo messageInfo = baseMessage.getMessage();
            if (messageInfo != null) {
                gameType = messageInfo.getGameType();
            }
            messageExtraSpan = baseMessage.getMessageExtraSpan();
        }
        MessageInfoExtra messageInfoExtra = null;
        if (baseMessage != null) {
            messageInfoExtra = baseMessage.getAppExtra();
        }
        if (messageInfoExtra != null) {
            endTimeInfo = messageInfoExtra.getEndTimeInfo();
        }
        // Starts from the item's status, which may differ from the app extra status that
        // setMessageContent read, then applies the same memory override when the switch is on.
        int status = messageItem.getStatus();
        if (messageInfoExtra != null && SwitchManager.get().isAndroidLuckyCardStatusOptEnable()) {
            status = LuckyCardManager.getInstance().getMemoryStatus(messageInfoExtra.getGameEventId(), status);
        }

        long currentGameServerTimeMS = TimeManager.getInstance().getCurrentGameServerTimeMS();
        // Whole seconds of server time, the same unit as the end time.
        long currentTime = currentGameServerTimeMS / 1000l;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "currentGameTime:" + currentTime + ", getEndTime:" + (endTimeInfo != null ? endTimeInfo.getEndTime() : -1));
        }

        // 是否是折叠的
        boolean isNeedFold = true;
        // 是否过期
        boolean isExpired = false;
        if (endTimeInfo != null) {
            long endTime = endTimeInfo.getEndTime();
            // An end time equal to now counts as expired here: with both at 1000 the card is
            // treated as expired.
            if (endTime <= currentTime) {
                // 过期了
                isExpired = true;
            }
        }

        // Uses the item's status, adjusted from memory when the status switch is on, and
        // overwrites the text that setContentNew set.
        refreshShareContent(messageExtraSpan, isExpired, status);

        // 判断消息是否过期
        if (endTimeInfo != null && status == 0) {
            // Only status 0 with an end time reaches this check; any other status, or a missing
            // end time, shows the full body with the end time hidden.
            if (!isExpired) {
                // 没过期，显示剩余时间
                mShareEndTipsContainer.setVisibility(GONE);
                mShareBottomLL.setVisibility(VISIBLE);
                mShareTitleLL.setVisibility(VISIBLE);
                endTimeView.setVisibility(VISIBLE);
                endTimeView.setText(getFormatTimeStr((endTimeInfo.getEndTime() - currentTime) * 1000, endTimeInfo.getTextColor()));
            } else {
                // 是否是折叠的
                if (notFoldList != null && notFoldList.size() > 0) {
                    // Any match with the message's game type keeps the expired card unfolded.
                    for (int tempGameType: notFoldList) {
                        if (gameType == tempGameType) {
                            // 不可折叠
                            isNeedFold = false;
                            break;
                        }
                    }
                }
                // Folding hides both strips and the end time and shows only the tip container.
                if (isNeedFold) {
                    // 折叠tips
                    mShareBottomLL.setVisibility(GONE);
                    mShareTitleLL.setVisibility(GONE);
                    endTimeView.setVisibility(GONE);
                    mShareEndTipsContainer.setVisibility(View.VISIBLE);
                    // Removes the click that setShareClick attached in this same bind, so a folded
                    // card cannot be clicked through.
                    mMessageContainer.setOnClickListener(null);
                    // With the game-share switch off, the tip container shows whatever text it
                    // already held.
                    if(SwitchManager.get().isGameShareCardEnable()){
                        mShareEndTips.setText(MessageExtraSpan.getContentByType(endTimeInfo.getExpiredContent(), endTimeInfo.getExpiredTextType()));
                    }
                } else {
                    // The card body comes back in place of a fold left by an earlier bind. With
                    // the game-share switch off, the title and end-time text stay as they were.
                    mShareEndTipsContainer.setVisibility(GONE);
                    mShareBottomLL.setVisibility(VISIBLE);
                    if(SwitchManager.get().isGameShareCardEnable()){
                        // 不折叠
                        mShareTitleLL.setVisibility(VISIBLE);
                        endTimeView.setVisibility(VISIBLE);
                        // The expired text replaces the countdown in the end-time view, colored
                        // with the end time's text color, or is cleared to empty when no text is
                        // found.
                        String content = MessageExtraSpan.getContentByType(endTimeInfo.getExpiredContent(), endTimeInfo.getExpiredTextType());
                        if (!TextUtils.isEmpty(content)) {
                            SpannableStringBuilder ss = new SpannableStringBuilder(content);
                            setSpan(ss, 0, content.length(), endTimeInfo.getTextColor(), null);
                            endTimeView.setText(ss);
                        }else{
                            endTimeView.setText("");
                        }
                    }
                }
            }
        } else {
            // Restores the full card for a status other than 0 or a message without an end time,
            // undoing any fold from an earlier bind.
            mShareEndTipsContainer.setVisibility(GONE);
            mShareBottomLL.setVisibility(VISIBLE);
            mShareTitleLL.setVisibility(VISIBLE);
            endTimeView.setVisibility(GONE);
        }
    }

    /**
     * Formats a millisecond count as a colored HH:MM:SS string. Whole days are subtracted first,
     * then hours, minutes and seconds are split out by integer division.
     */
    public SpannableStringBuilder getFormatTimeStr(long millisUntilFinished, String endTimeTextColor) {
        long remainDay = millisUntilFinished / 86400000L;
        millisUntilFinished -= remainDay * 86400000L;
        long hour = millisUntilFinished / 3600000L;
        millisUntilFinished -= hour * 3600000L;
        long minute = millisUntilFinished / 60000L;
        millisUntilFinished -= minute * 60000L;
        long second = millisUntilFinished / 1000L;
        // Every part is zero-padded to two digits: 3725000 ms gives 01:02:05, and 0 ms gives
        // 00:00:00.
        String text = new StringBuilder().append(hour > 9 ? hour : "0" + hour).append(":").append(minute > 9 ? minute : "0" + minute).append(":").append(second > 9 ? second : "0" + second).toString();
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        setSpan(ss, 0, text.length(), endTimeTextColor, null);
        return ss;
    }
}
