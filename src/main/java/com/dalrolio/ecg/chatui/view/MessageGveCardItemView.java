/*
 * Renders a game share card in a chat list: a title strip and a bottom strip with skinned, cached
 * or colour backgrounds, a right-side icon, the card text, and a staged countdown that reports
 * expiry through a listener. setMessageContent is the entry point on each bind. It can stop early
 * when the card's status marks it expired; otherwise it seeds the countdown fields, paints images
 * and text through setContentNew, and wires long-click, click, selection and send-time handling.
 * The countdown is driven from outside: the view registers with CountDownManager under "GVE_" plus
 * the local message uuid, and onTick filters by that key before refreshRemainTime(long) redraws
 * the time and the stage icon. The fields stages, endTimeTextColor, localMsgId and the two stage
 * flags are written during the bind and read on every later tick.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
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
import com.dalrolio.ecg.chatui.manager.CountDownManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.view.more.listener.OnMessageExpiredListener;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.GveMessageItem;
import com.dalrolio.ecg.chatui.widget.ClickMovementMethod;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * Receives shared countdown ticks as a CountDownManager.CountDownListener. Fields such as
 * mMessageView, chatAdapter, mAvatarView, mMessageLongClick, mTvSendTime and mChosenBtn are
 * inherited from MessageItemView; this class only fills or uses them.
 */
public class MessageGveCardItemView extends MessageItemView implements View.OnClickListener, CountDownManager.CountDownListener{

    private static final String TAG = "MessageGveCardItemView";

    private TextView mShareTitle;
    private LinearLayout mShareTitleLL;
    private TextView mContentView;
    private ImageView mShareRightImg;
    private View mShareBottomLL;
    private ConstraintLayout mShareEndTipsContainerZW;

    private EmojiTextView mShareEndTips;
    private View mMessageContainer;

    /**
     * Local timer created only by beginCountDown. It is cancelled and cleared on detach so a
     * running timer stops writing into this view.
     */
    private CountDownTimer countDownTimer;
    private TextView endTimeView;
    private ImageView endTimeIconView;
    /**
     * Receives the message when the card is judged expired, either by status 101 or by the
     * countdown. When null, every expiry path does nothing and the card keeps its last drawn
     * state.
     */
    private OnMessageExpiredListener onMessageExpiredListener;
    /**
     * Game types read from config on every setContentNew. The container click handler reads this
     * field at tap time, so it sees the list from the latest bind of this view.
     */
    private List<Integer> notFoldList;
    /**
     * Item from the latest bind. onTick compares its uuid with the tick key, and the expiry paths
     * report its message rather than any item passed in.
     */
    private GveMessageItem gveMessageItem;

    public GveMessageItem getGveMessageItem() {
        return gveMessageItem;
    }

    public MessageGveCardItemView(Context context) {
        super(context);
    }

    public MessageGveCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageGveCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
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
        endTimeIconView = (ImageView) findViewById(R.id.ecg_chatui_message_share_title_endtime_icon);
        // These three views are stored in fields inherited from MessageItemView, which this layout
        // fills in.
        mLlChosenStateContainer = (LinearLayout) findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = (CheckBox) findViewById(R.id.ecg_chatui_friends_item_choice);
        mShareEndTipsContainerZW = (ConstraintLayout) findViewById(R.id.ecg_ecg_chatui_share_end_tips_container_root);
        mShareEndTips = (EmojiTextView) findViewById(R.id.ecg_chatui_share_end_tips);
        mTvSendTime = (TextView)findViewById(R.id.ecg_chatui_chat_message_time);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T iMessageView) {
        // For any other item type the method returns at once, leaving the view with the listeners
        // and text from its previous bind.
        if (iMessageView == null || !(iMessageView instanceof GveMessageItem)) {
            return;
        }
        gveMessageItem = (GveMessageItem) iMessageView;

        // Status 101 counts as expired. With the lucky-card status switch on, the value
        // LuckyCardManager.getMemoryStatus returns for the game event id replaces the status
        // carried in the message.
        int status = 0;
        if (SwitchManager.get().isGVEOptEnable()) {
            if (gveMessageItem.getMessage() != null && gveMessageItem.getMessage().getAppExtra() != null) {
                MessageInfoExtra appExtra = gveMessageItem.getMessage().getAppExtra();
                status = appExtra.getStatus();

                if (SwitchManager.get().isAndroidLuckyCardStatusOptEnable()) {
                    status = LuckyCardManager.getInstance().getMemoryStatus(appExtra.getGameEventId(), status);
                }
            }
            if (status == 101) {
                if (onMessageExpiredListener != null) {
                    onMessageExpiredListener.onMessageExpired(gveMessageItem.getMessage());
                    // The early return happens only when a listener is set; without one a
                    // status-101 card renders normally.
                    return;
                }
            }
        }

        if (gveMessageItem.getMessage() != null && gveMessageItem.getMessage().getAppExtra() != null) {
            MessageInfoExtra appExtra = gveMessageItem.getMessage().getAppExtra();
            // status is read again from the message here, so setContentNew receives the message's
            // own value, not the LuckyCardManager one.
            status = appExtra.getStatus();
            CountDownManager.get().addListener(this);
            if (appExtra != null && appExtra.getEndTimeInfo() != null) {
                // Both values are in seconds, because the server time in ms is divided by 1000.
                // For example, endTime 1600 with a server time of 1000500 ms gives 1600 - 1000 =
                // 600 seconds left.
                long endTime = appExtra.getEndTimeInfo().getMaxCountdownStageEndTime();
                long diff = endTime - (TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000L);
                stages = appExtra.getEndTimeInfo().getCountdownStages();
                endTimeTextColor = appExtra.getEndTimeInfo().getTextColor();
                localMsgId = "GVE_" + gveMessageItem.getMessage().getLocalMessageUuid();
                // Both flags are cleared so that the first refresh for this message loads the icon
                // of whichever stage it is in, even if the recycled view had already entered that
                // stage for another card.
                hasEnteredStage1 = false;
                hasEnteredStage2 = false;
                // The first refresh runs synchronously so the time appears at once rather than on
                // the first tick. register then hands the end time to the shared ticker under
                // localMsgId.
                refreshRemainTime(diff);
                CountDownManager.get().register(localMsgId, endTime);
            }
        }

        // The same long-click handler is bound to the current message and placed on both the card
        // body and the tip text, so a long press on either part opens the same actions.
        mMessageLongClick.setMessageItemView(this, gveMessageItem.getMessage());
        mMessageContainer.setOnLongClickListener(mMessageLongClick);
        mShareEndTips.setOnLongClickListener(mMessageLongClick);
        setContentNew(gveMessageItem, status);
        setPersonalBubble(mShareEndTipsContainerZW, iMessageView, mMessageView.getMessage().getSender());

        if (gveMessageItem.isSpecialMessage()) {
            // Only special messages get ClickMovementMethod as the content's touch handler, so
            // clicks on spans in the text are handled. Other messages keep whatever touch listener
            // the view already had.
            mContentView.setOnTouchListener(ClickMovementMethod.getInstance());
        }

        // Selection state is drawn only when the switch is on and the message can be forwarded.
        if (SwitchManager.get().isSelectMessageEnable() && gveMessageItem.getMessage() != null && gveMessageItem.getMessage().isCanForward()) {
            setChosenState(iMessageView);
        }


        if (SwitchManager.get().isShowMessageTimeEnable()) {
            //更新时间显示
            if (null != chatAdapter) {
                // Only the message whose id equals the adapter's show-time id displays its UTC
                // time. onClickListener below toggles that id.
                String msgId = chatAdapter.getShowTimeMessageId();
                if (!TextUtils.isEmpty(msgId) && null != iMessageView.getMessage()
                        && msgId.equals(iMessageView.getMessage().getMessageId())) {
                    mTvSendTime.setVisibility(VISIBLE);
                    mTvSendTime.setText(iMessageView.getUTCTimeTip());
                } else {
                    mTvSendTime.setVisibility(GONE);
                }

                // The view is measured with UNSPECIFIED specs because it may not be laid out yet
                // in this bind, and its measured height is needed right away for the avatar
                // padding.
                mTvSendTime.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                if (mTvSendTime.getVisibility() == VISIBLE && iMessageView.isShowAvatar()) {
                    // The avatar's bottom padding equals the time text height only when both the
                    // time and the avatar are shown. Otherwise the padding is reset to 0, so a
                    // recycled view drops padding left from an earlier message.
                    mAvatarView.setPadding(0, 0, 0, mTvSendTime.getMeasuredHeight());
                } else {
                    mAvatarView.setPadding(0, 0, 0, 0);
                }
            }
            // The tap handler that toggles the send time is attached to the tip text only when
            // send-time display is enabled.
            mShareEndTips.setOnClickListener(onClickListener);
        }

    }

    /**
     * Resolves the two strip backgrounds and the right icon from the message's game-share data.
     * For each strip name it tries, in order: the resource id cached in
     * LocalResourceHelper.sShareBgCache, a skin drawable of that name, and then, with dynamic
     * generation on, a background built by generateBgByColor from the colour configured for that
     * name. An empty name uses the default drawable for that strip.
     */
    private void setShareImageNew(GveMessageItem message, int status) {
        Context context = getContext();
        BaseMessage item = (BaseMessage) message.getMessage();

        Drawable drawableTop = null;
        Drawable drawableBottom = null;
        Drawable drawableRight = null;
        int rightImgId = 0;
        if (null != item && null != item.getMessageExtraSpan()) {
            MessageExtraSpan extraSpan = item.getMessageExtraSpan();
            if (null != extraSpan && null != extraSpan.getMessageExtra() && null != extraSpan.getMessageExtra().getImageInfo() && null != extraSpan.getMessageExtra().getImageInfo().getGameShareMessage()) {
                ImageInfo.GameShareMessage shareMessage = extraSpan.getMessageExtra().getImageInfo().getGameShareMessage();
                String bubbleTopImage = shareMessage.getBubbleTopImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
                }
                // 10 dp converted to pixels. It is passed as the first two float arguments of
                // generateBgByColor for the top strip and as the last two for the bottom strip.
                float dp2px = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));

                if (!TextUtils.isEmpty(bubbleTopImage)) {
                    if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                        drawableTop = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleTopImage));
                    } else {
                        drawableTop = SkinCompatResources.getDrawable(context, bubbleTopImage);
                        if (null == drawableTop && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                            String sourceColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                            if (!TextUtils.isEmpty(sourceColor)) {
                                drawableTop = generateBgByColor(sourceColor, dp2px, dp2px, 0, 0);
                            }
                        }
                    }
                } else {
                    drawableTop = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                }

                String bubbleBottomImage = shareMessage.getBubbleBottomImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
                }
                if (!TextUtils.isEmpty(bubbleBottomImage)) {
                    if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                        drawableBottom = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleBottomImage));
                    } else {
                        drawableBottom = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                        if (null == drawableBottom && SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                            String sourceColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                            if (!TextUtils.isEmpty(sourceColor)) {
                                drawableBottom = generateBgByColor(sourceColor, 0, 0, dp2px, dp2px);
                            }
                        }
                    }
                } else {
                    drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                }

                String rightIconImageName = shareMessage.getRightIconImageName();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                }
                // With CDN resources on, a named icon is loaded by URL through
                // MessageItemViewHelper and drawableRight stays null, so the shared code at the
                // end does not overwrite it. Only an empty name falls back to the bundled invite
                // icon.
                if (SwitchManager.get().isCdnResourceEnable()) {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if (SwitchManager.get().isAndroidLuckyCardRImgOptEnable()) {
                            MessageItemViewHelper.setRightIconImageFitCenter(
                                    mShareRightImg,
                                    MessageItemViewHelper.getRightIconUrl(rightIconImageName),
                                    R.drawable.ecgnc_game_share_icon_invite);
                        } else {
                            MessageItemViewHelper.setRightIconBackground(
                                    mShareRightImg,
                                    MessageItemViewHelper.getRightIconUrl(rightIconImageName),
                                    R.drawable.ecgnc_game_share_icon_invite);
                        }
                    } else {
                        drawableRight = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                        rightImgId = R.drawable.ecgnc_game_share_icon_invite;
                    }
                } else if (!TextUtils.isEmpty(rightIconImageName)) {
                    // rightImgId is tracked beside the drawable because, with the lucky-card icon
                    // switch on, the final step sets the image by resource id rather than by
                    // drawable.
                    if (null != LocalResourceHelper.sShareBgCache
                            && LocalResourceHelper.sShareBgCache.containsKey(rightIconImageName)
                    ) {
                        drawableRight = getResources().getDrawable(
                                LocalResourceHelper.sShareBgCache.get(rightIconImageName)
                        );
                        rightImgId = LocalResourceHelper.sShareBgCache.get(rightIconImageName);
                    } else {
                        rightImgId = SkinCompatResources.getResourceId(context, rightIconImageName, "drawable");
                        drawableRight = SkinCompatResources.getDrawable(context, rightIconImageName);
                    }
                } else {
                    drawableRight = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                    rightImgId = R.drawable.ecgnc_game_share_icon_invite;
                }
            }
        }
        // Paths that leave a strip without a drawable, such as missing share data or a name that
        // is neither cached, skinned nor configured, end up here on the defaults. As a result,
        // each strip gets a background whenever its view exists.
        if (null == drawableTop) {
            drawableTop = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
        }
        if (null == drawableBottom) {
            drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
        }
        // In CDN mode a null drawableRight is left alone, since the helper call above may already
        // be loading the icon into mShareRightImg.
        if (!SwitchManager.get().isCdnResourceEnable() && null == drawableRight) {
            drawableRight = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
            rightImgId = R.drawable.ecgnc_game_share_icon_invite;
        }

        if (null != mShareTitleLL && null != drawableTop) {
            ViewCompat.setBackground(mShareTitleLL, drawableTop);
        }

        if (null != mShareBottomLL && null != drawableBottom) {
            ViewCompat.setBackground(mShareBottomLL, drawableBottom);
        }
        if (null != mShareRightImg && null != drawableRight) {
            // FIT_CENTER with setImageResource draws the icon as content scaled to fit inside the
            // view. The other branch sets the drawable as the background, which stretches it to
            // the view's bounds.
            if (SwitchManager.get().isAndroidLuckyCardRImgOptEnable()) {
                mShareRightImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mShareRightImg.setImageResource(rightImgId);
            } else {
                ViewCompat.setBackground(mShareRightImg, drawableRight);
            }
        }
    }

    /**
     * Variant used when hot-update resource handling is on. For each strip, a colour configured
     * for its name takes priority and is applied at once as a flat background colour, leaving the
     * drawable null. Only when no colour exists does it fall back to the cache, the skin or the
     * default drawable. The right icon follows the same rules as setShareImageNew, and status only
     * goes into the memory log line.
     */
    private void setShareImageNewV2(GveMessageItem message, int status) {
        HotUpdateNativeMemLog.log("MessageGveCardItemView",
                "setShareImageNewV2, status=" + status
                + ", messageId=" + ((message == null || message.getMessage() == null) ? "" : message.getMessage().getMessageId()));
        Context context = getContext();
        BaseMessage item = (BaseMessage) message.getMessage();

        Drawable drawableTop = null;
        Drawable drawableBottom = null;
        Drawable drawableRight = null;
        int rightImgId = 0;
        if (null != item && null != item.getMessageExtraSpan()) {
            MessageExtraSpan extraSpan = item.getMessageExtraSpan();
            if (null != extraSpan && null != extraSpan.getMessageExtra() && null != extraSpan.getMessageExtra().getImageInfo() && null != extraSpan.getMessageExtra().getImageInfo().getGameShareMessage()) {
                ImageInfo.GameShareMessage shareMessage = extraSpan.getMessageExtra().getImageInfo().getGameShareMessage();
                String bubbleTopImage = shareMessage.getBubbleTopImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
                }

                if (!TextUtils.isEmpty(bubbleTopImage)) {
                    String sourceColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                    if (!TextUtils.isEmpty(sourceColor)) {
                        // Color.parseColor throws IllegalArgumentException on a value it cannot
                        // parse, so the config entry must be a colour string such as #RRGGBB.
                        int parseColor = Color.parseColor(sourceColor);
                        mShareTitleLL.setBackgroundColor(parseColor);
                    } else {
                        if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                            drawableTop = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleTopImage));
                        } else {
                            drawableTop = SkinCompatResources.getDrawable(context, bubbleTopImage);
                            if (null == drawableTop && SwitchManager.get().isAndroidDynamicGenerateBgEnable() && !TextUtils.isEmpty(sourceColor)) {
                                float dp2px = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
                                drawableTop = generateBgByColor(sourceColor, dp2px, dp2px, 0, 0);
                            }
                        }
                        // The default is applied inside this branch, so a strip whose name has
                        // neither a colour nor a resource still gets a background.
                        if (drawableTop == null) {
                            drawableTop = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                        }
                    }
                } else {
                    drawableTop = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                }

                String bubbleBottomImage = shareMessage.getBubbleBottomImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
                }
                if (!TextUtils.isEmpty(bubbleBottomImage)) {
                    String sourceColor = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                    if (!TextUtils.isEmpty(sourceColor)) {
                        int parseColor = Color.parseColor(sourceColor);
                        mShareBottomLL.setBackgroundColor(parseColor);
                    } else {
                        if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                            drawableBottom = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleBottomImage));
                        } else {
                            drawableBottom = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                            if (null == drawableBottom && SwitchManager.get().isAndroidDynamicGenerateBgEnable() && !TextUtils.isEmpty(sourceColor)) {
                                float dp2px = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
                                drawableBottom = generateBgByColor(sourceColor, 0, 0, dp2px, dp2px);
                            }
                        }
                        if (drawableBottom == null) {
                            drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                        }
                    }
                } else {
                    drawableBottom = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                }

                String rightIconImageName = shareMessage.getRightIconImageName();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                }
                if (SwitchManager.get().isCdnResourceEnable()) {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if (SwitchManager.get().isAndroidLuckyCardRImgOptEnable()) {
                            MessageItemViewHelper.setRightIconImageFitCenter(
                                    mShareRightImg,
                                    MessageItemViewHelper.getRightIconUrl(rightIconImageName),
                                    R.drawable.ecgnc_game_share_icon_invite);
                        } else {
                            MessageItemViewHelper.setRightIconBackground(
                                    mShareRightImg,
                                    MessageItemViewHelper.getRightIconUrl(rightIconImageName),
                                    R.drawable.ecgnc_game_share_icon_invite);
                        }
                    } else {
                        drawableRight = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                        rightImgId = R.drawable.ecgnc_game_share_icon_invite;
                    }
                } else if (!TextUtils.isEmpty(rightIconImageName)) {//不是cdn，使用本地资源
                    if (null != LocalResourceHelper.sShareBgCache
                            && LocalResourceHelper.sShareBgCache.containsKey(rightIconImageName)
                    ) {
                        drawableRight = getResources().getDrawable(
                                LocalResourceHelper.sShareBgCache.get(rightIconImageName)
                        );
                        rightImgId = LocalResourceHelper.sShareBgCache.get(rightIconImageName);
                    } else {
                        rightImgId = SkinCompatResources.getResourceId(context, rightIconImageName, "drawable");
                        drawableRight = SkinCompatResources.getDrawable(context, rightIconImageName);
                    }
                } else {
                    drawableRight = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                    rightImgId = R.drawable.ecgnc_game_share_icon_invite;
                }
            }
        }
        // A strip name the skin lacks fell back to its default above; a configured colour leaves
        // the drawable null, so that colour stays.
        if (!SwitchManager.get().isCdnResourceEnable() && null == drawableRight) {
            drawableRight = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
            rightImgId = R.drawable.ecgnc_game_share_icon_invite;
        }

        if (null != mShareTitleLL && null != drawableTop) {
            ViewCompat.setBackground(mShareTitleLL, drawableTop);
        }

        if (null != mShareBottomLL && null != drawableBottom) {
            ViewCompat.setBackground(mShareBottomLL, drawableBottom);
        }
        if (null != mShareRightImg && null != drawableRight) {
            if (SwitchManager.get().isAndroidLuckyCardRImgOptEnable()) {
                mShareRightImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mShareRightImg.setImageResource(rightImgId);
            } else {
                ViewCompat.setBackground(mShareRightImg, drawableRight);
            }
        }
    }

    /**
     * 游戏相关分享.
     */
    private void setContentNew(GveMessageItem message, int status) {
        // Images are painted first; then text and click handling are set from the same
        // BaseMessage. For isEnd, the last stage's end is compared with server seconds: a max end
        // of 1600 at a server time of 1600000 ms gives 1600 <= 1600, so the card counts as ended
        // at that exact second.
        if (SwitchManager.get().isHotUpdateResourceOptEnable()) {
            setShareImageNewV2(message, status);
        } else {
            setShareImageNew(message, status);
        }

        BaseMessage item = (BaseMessage) message.getMessage();
        notFoldList = ChatApiManager.getInstance().getConfigManager().getConfig().getGameShareMessageExpiredNotFold();

        int gameType = 0;
        boolean isEnd = false;
        int currentStage = 0;
        if (item != null) {
            MessageInfo messageInfo = item.getMessage();
            if (null != messageInfo) {
                gameType = messageInfo.getGameType();
            }
            MessageInfoExtra appExtra = item.getAppExtra();
            EndTimeInfo endTimeInfo = null;
            if (appExtra != null) {
                endTimeInfo = appExtra.getEndTimeInfo();
            }

            MessageExtraSpan extraSpan = item.getMessageExtraSpan();
            if (endTimeInfo != null) {
                long currentGameTime = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
                isEnd = endTimeInfo.getMaxCountdownStageEndTime() <= currentGameTime;
                currentStage = getStageByEndTime(endTimeInfo);
            }
            // The title, content and click action are redrawn only when the item is a BaseMessage
            // with content; for a null item the previous text and click listener stay.
            refreshShareContent(extraSpan, isEnd, currentStage);
            setShareClick(item, gameType, currentStage);
        }
    }

    /**
     * 设置分享内容的点击处理.
     */
    private void setShareClick(final BaseMessage item, final int gameType, final int currentStage) {

        if (item == null || item.getAppExtra() == null) {
            return;
        }

        ContentInfo contentInfo = item.getAppExtra().getContentInfo();

        final EndTimeInfo endTimeInfo = item.getAppExtra().getEndTimeInfo();

        // The listener is cleared before the contentInfo check, so a recycled view does not keep
        // the previous card's click action when this card has none or is not clickable.
        mMessageContainer.setOnClickListener(null);
        if (contentInfo == null) {
            return;
        }

        // These values are copied into finals because the anonymous listener reads them later, at
        // tap time.
        final int fromServerId = item.getAppExtra().getFromServerId();

        final String clickParam = contentInfo.getClickParam();

        if (contentInfo.canClick() && !TextUtils.isEmpty(clickParam)) {
            mMessageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SwitchManager.get().isGameShareCardEnable()) {
                        boolean isNotFold = false;
                        // isNotFold becomes true when the bound game type appears in notFoldList.
                        if (notFoldList != null && notFoldList.size() > 0) {
                            for (Integer notFoldId : notFoldList) {
                                if (gameType == notFoldId) {
                                    isNotFold = true;
                                    break;
                                }
                            }
                        }
                        long currentGameTime = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
                        // For the click report, the card counts as expired only when the base end
                        // time is strictly before the current server second. For example, an end
                        // of 1600 is not expired at second 1600 but is at 1601.
                        boolean isExpired = endTimeInfo != null && endTimeInfo.getEndTime() < currentGameTime;
                        ChatDotManager.gameShareClickDot(item.getMessage(), item.getChannelId(), item.getChannelType(), item.getMessage() != null ? item.getMessage().getGameType() : 0, isExpired);
                    }
                    if (TextUtils.isEmpty(clickParam)) {
                        return;
                    }
                    // In half-screen mode the chat frame is hidden only when it is currently full
                    // screen. Without that switch it is hidden on every tap before the game
                    // handles the click.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (ChatFragmentManager.get().isFullScreen())
                            ChatFragmentManager.get().hideChatFrameLayout();
                    } else {
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }
                    ECKClickExtraInfo ecgClickExtraInfo = new ECKClickExtraInfo();
                    ecgClickExtraInfo.setFromServerId(fromServerId);
                    // Channel id and type are added to the extra info only behind their switch;
                    // the source server id is always sent.
                    if (SwitchManager.get().isShareCallBackWithChannelInfoEnable()) {
                        ecgClickExtraInfo.setChannelId(item.getChannelId());
                        ecgClickExtraInfo.setChannelType(item.getChannelType().value());
                    }
                    // clickParam is passed unchanged to the game side; the chat only supplies the
                    // extra context.
                    UnityManager.get().getAPI().specialMessageClick(clickParam, ecgClickExtraInfo);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + clickParam);
                    }
                }
            });
        }
    }

    private void refreshShareContent(MessageExtraSpan extraSpan, boolean isExpired, int stage) {
        // A null span holder leaves the previous title and content in place.
        if (extraSpan != null) {
            Spannable shareTitle = extraSpan.getTitle();
            Spannable shareContent = extraSpan.getContent();
            setShareContent(shareTitle, shareContent);
        }
    }

    private void setShareContent(Spannable shareTitle, Spannable shareContent) {

        // Each part is set only when both the view and its text exist, so a null title leaves the
        // old title text on a recycled view.
        if (mShareTitle != null && shareTitle != null) {
            mShareTitle.setText(shareTitle);
            TypeFaceUtil.setTypeface(mShareTitle, TypeFaceUtil.getFontPath_ARIAL());
        }

        if (mContentView != null && shareContent != null) {
            int mDefaultEmojiSize = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
            // Emoji codes in the content are replaced by images of the default emoji size only
            // while the content-disappear fix switch is off. With the switch on, the content is
            // shown as given.
            if (!SwitchManager.get().isAndroidLuckyContentDisappearFixEnable()) {
                EmojiManager.getInstance().replaceWithImages(getContext(), shareContent, mDefaultEmojiSize, mDefaultEmojiSize);
            }
            mContentView.setText(shareContent);
        }

    }

    /**
     * Starts a local timer for millis milliseconds that ticks once per second, cancelling any
     * running one first so only one timer writes to endTimeView. Each tick shows H:MM:SS with the
     * hours not zero-padded; for example, 3725000 ms gives 1:02:05. On finish it shows defaultText
     * in the given colour, or hides the time and its icon when there is no text, and then asks the
     * adapter to refresh the current page.
     */
    private void beginCountDown(final long millis, final String endTimeTextColor, final String defaultText) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //剩余多长时间
                long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                long s = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
                String time = hours + ":" + (minutes > 9 ? minutes : "0" + minutes) + ":" + ((s > 9) ? s : "0" + s);
                SpannableStringBuilder spannableString = new SpannableStringBuilder(time);
                setSpan(spannableString, 0, time.length(), endTimeTextColor, null);
                endTimeView.setText(spannableString);
            }

            @Override
            public void onFinish() {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(defaultText)) {
                    spannableStringBuilder.append(defaultText);
                    setSpan(spannableStringBuilder, 0, defaultText.length(), endTimeTextColor, null);
                    endTimeView.setText(spannableStringBuilder);
                } else {
                    endTimeView.setVisibility(GONE);
                    endTimeIconView.setVisibility(GONE);
                }
                if (chatAdapter != null) {
                    chatAdapter.notifyCurrentPage();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Applies an optional background span and an optional text colour span over [start, end); an
     * empty colour skips its span. The background span is EXCLUSIVE_INCLUSIVE, so text inserted at
     * its end takes the background, while the foreground span does not extend.
     */
    private void setSpan(SpannableStringBuilder spannableStringBuilder, int start, int end, String defaultTextColor, String defaultTextBgColor) {
        if (!TextUtils.isEmpty(defaultTextBgColor)) {
            int sp_bg = Color.parseColor(defaultTextBgColor);
            spannableStringBuilder.setSpan(new BackgroundColorSpan(sp_bg), start
                    , end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (!TextUtils.isEmpty(defaultTextColor)) {
            int sp_color = Color.parseColor(defaultTextColor);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(sp_color), start
                    , end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the local timer is stopped here; ticks from CountDownManager still arrive through
        // onTick and are filtered by key.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // After the base behaviour runs, the selected message id and its MessageInfo are reported
        // to the adapter. Nothing is reported when the id is empty or there is no adapter.
        if (null != mMessageView.getMessage()
                && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId())
                && null != chatAdapter
        ) {
            chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(), (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }

    /**
     * 刷新剩余时间.
     */
    public void refreshRemainTime(GveMessageItem messageItem) {
        // Recomputes the stage from server time instead of from a tick value. The card counts as
        // expired when it has no end info, when no stage applies (stage -1), when the stage end
        // time is not positive, or when it is in the last stage with under one second left. On
        // expiry it reports the field gveMessageItem's message to the listener and draws nothing.
        if (null == messageItem) {
            return;
        }
        BaseMessage message = (BaseMessage) messageItem.getMessage();
        int gameType = 0;
        MessageExtraSpan extraSpan = null;
        if (null != message) {
            MessageInfo messageInfo = message.getMessage();
            if (null != messageInfo) {
                gameType = messageInfo.getGameType();
            }
            extraSpan = message.getMessageExtraSpan();
        }

        MessageInfoExtra appExtra = null;
        if (null != message) {
            appExtra = message.getAppExtra();
        }
        EndTimeInfo endTimeInfo = null;
        if (null != appExtra) {
            endTimeInfo = appExtra.getEndTimeInfo();
        }

        // Server time in whole seconds, the unit used by every end time compared below.
        long currentGameTime = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG,
                    "currentGameTime:" + currentGameTime + ", " +
                            "getEndTime:" + ((endTimeInfo != null) ? endTimeInfo.getEndTime() : -1)
            );
        }

        boolean isExpired = true;
        int stage = 0;
        long currentStageEndTime = -1;
        if (endTimeInfo != null) {
            isExpired = endTimeInfo.getMaxCountdownStageEndTime() <= currentGameTime;
            stage = getStageByEndTime(endTimeInfo);
            currentStageEndTime = getEndTimeByStage(endTimeInfo, stage);
            if (stage < 0) {
                isExpired = true;
            } else if (currentStageEndTime <= 0) {
                isExpired = true;
            } else if (isEndStage(endTimeInfo, stage) && currentStageEndTime - currentGameTime < 1) {
                isExpired = true;
            }
        }


        if (isExpired) {
            if (onMessageExpiredListener != null) {
                onMessageExpiredListener.onMessageExpired(gveMessageItem.getMessage());
            }
            return;
        }

        boolean nextState = false;
        // nextState marks a change of stage since the last draw, tracked in preStage, so the stage
        // icon is reloaded only on a transition such as 1 to 2, not on every refresh.
        if (0 == stage || stage > 0 && stage != preStage) {
            nextState = true;
        }

        if (endTimeInfo != null && stage > 0 && currentStageEndTime > 0 && !isExpired) {
            // Seconds left in the current stage, converted to ms for getFormatTimeStr. At second
            // 900 in a stage ending at 1000 this is 100000 ms, shown as 00:01:40.
            long dlt = (currentStageEndTime - currentGameTime) * 1000;
            endTimeView.setText(getFormatTimeStr(dlt, endTimeInfo.getTextColor()));
            if (nextState) {
                refreshEndTimeIconViewByStage(endTimeInfo, stage);
                preStage = stage;
            }
        }

    }

    private void refreshEndTimeIconViewByStage(EndTimeInfo endTimeInfo, int stage) {
        // Stages are numbered from 1, so stage n uses list entry n - 1. The icon view is made
        // visible only when that stage has an icon name; otherwise its visibility is left
        // unchanged.
        if (endTimeIconView != null && stage > 0 && endTimeInfo != null && endTimeInfo.getCountdownStages() != null) {
            EndTimeInfo.CountdownStage countdownStage = endTimeInfo.getCountdownStages().get(stage - 1);
            if (countdownStage != null && !TextUtils.isEmpty(countdownStage.getIcon())) {
                endTimeIconView.setVisibility(VISIBLE);
                MessageItemViewHelper.setRightIconImageFitCenter(
                        endTimeIconView,
                        getBubbleSkinUrl(countdownStage.getIcon()), -1);
            }
        }
    }

    private boolean isEndStage(EndTimeInfo endTimeInfo, int stage) {
        // True when stage is the last one counted from 1, or when there are no stages at all. For
        // example, with two stages only stage 2 is the end stage.
        if (endTimeInfo == null || endTimeInfo.getCountdownStages() == null || endTimeInfo.getCountdownStages().isEmpty()
                || stage == endTimeInfo.getCountdownStages().size()) {
            return true;
        }
        return false;
    }

    /**
     * 倒计时阶段
     *
     * @return 1: 第一阶段结束前, 2: 第一阶段结束后到最终结束, -1: 无效
     */
    private int getStageByEndTime(EndTimeInfo endTimeInfo) {

        if (endTimeInfo == null || endTimeInfo.getCountdownStages() == null || endTimeInfo.getCountdownStages().isEmpty()) {
            return -1;
        }

        EndTimeInfo.CountdownStage countdownStage = endTimeInfo.getCountdownStages().get(0);
        if (countdownStage == null) {
            return -1;
        }
        // Only the first stage's end and the maximum end are compared, in server seconds. With
        // ends at 1000 and 1600: second 999 gives 1, seconds 1000 through 1600 give 2, and 1601
        // gives -1.
        long currentGameTime = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
        long endTime = countdownStage.getEndTime();
        long maxCountdownStageEndTime = endTimeInfo.getMaxCountdownStageEndTime();
        if (currentGameTime < endTime) {
            return 1;
        } else if (currentGameTime >= endTime && currentGameTime <= maxCountdownStageEndTime) {
            return 2;
        }
        return -1;
    }

    /**
     * 根据stage获取对应endTime
     */
    private long getEndTimeByStage(EndTimeInfo endTimeInfo, int stage) {
        // -1 means no end time; refreshRemainTime(GveMessageItem) treats any non-positive result
        // as expired.
        if (endTimeInfo != null && stage > 0) {
            List<EndTimeInfo.CountdownStage> countdownStages = endTimeInfo.getCountdownStages();
            if (countdownStages != null && countdownStages.get(stage - 1) != null) {
                return countdownStages.get(stage - 1).getEndTime();
            }
        }
        return -1;
    }

    public SpannableStringBuilder getFormatTimeStr(long millisUntilFinished, String textColor) {
        // Splits a millisecond duration into hours, minutes and seconds, each zero-padded to two
        // digits, and colours the whole string with textColor. For example, 3725000 ms gives
        // 01:02:05; part seconds are dropped, so 999 ms shows 00:00:00.
        long days = millisUntilFinished / (1000 * 60 * 60 * 24);
        long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        long s = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
        String time = ((hours > 9) ? hours : "0" + hours) + ":"
                + ((minutes > 9) ? minutes : "0" + minutes) + ":"
                + ((s > 9) ? s : "0" + s);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(time);
        setSpan(spannableString, 0, time.length(), textColor, null);
        return spannableString;
    }


    public void setOnMessageExpiredListener(OnMessageExpiredListener onMessageExpiredListener) {
        // With a listener set, setMessageContent stops early on status 101 and the countdown paths
        // report expiry through it.
        this.onMessageExpiredListener = onMessageExpiredListener;
    }

    public void unRegisterOnMessageExpiredListener() {
        // After clearing, every expiry path does nothing, and setMessageContent renders status-101
        // cards instead of returning early.
        this.onMessageExpiredListener = null;
    }


    @Override
    public void onTick(String localMessageUuid, long millis) {
        // Ticks arriving before any bind are dropped.
        if (gveMessageItem == null || gveMessageItem.getMessage() == null || TextUtils.isEmpty(localMessageUuid)) {
            return;
        }
        // The key is rebuilt from the bound message and compared, so ticks for other messages are
        // dropped. millis is passed on as the remaining time, which refreshRemainTime(long) reads
        // in seconds.
        if (!localMessageUuid.equals("GVE_" + gveMessageItem.getMessage().getLocalMessageUuid())) {
            return;
        }
        refreshRemainTime(millis);
    }

    public void refreshRemainTime(long remainTime) {
        //过期
        if (SwitchManager.get().isGVEOptEnable()) {
            int status = 0;
            if (gveMessageItem.getMessage() != null && gveMessageItem.getMessage().getAppExtra() != null) {
                MessageInfoExtra appExtra = gveMessageItem.getMessage().getAppExtra();
                status = appExtra.getStatus();

                if (SwitchManager.get().isAndroidLuckyCardStatusOptEnable()) {
                    status = LuckyCardManager.getInstance().getMemoryStatus(appExtra.getGameEventId(), status);
                }
            }
            if (status == 101) {
                notifyExpired();
                return;
            }
        }

        // At least two stages are needed, and sub is the length of stage 2 in seconds. With fewer
        // stages the card is reported expired.
        if (stages != null && stages.size() >= 2) {
            long stage1EndTime = stages.get(0).getEndTime();
            long stage2EndTime = stages.get(1).getEndTime();
            long sub = stage2EndTime - stage1EndTime;
            // 毫秒时间戳转为秒
            if (stage1EndTime > 10000000000L) {
                sub = sub / 1000;
            }
            if (sub < 0) {
                notifyExpired();
                return;
            }
            // remainTime counts down to the final end. With sub 600: remainTime 900 is stage 1 and
            // shows the 300 seconds until stage 2 as 00:05:00; remainTime 500 is stage 2 and shows
            // 00:08:20; a remainTime of 1 or less expires the card.
            if (remainTime <= sub) {
                if (remainTime > 1) {
                    // The flags make the icon load once per stage entry rather than on every tick.
                    // Entering one stage clears the other stage's flag, so a return to it would
                    // reload its icon.
                    if (!hasEnteredStage2) {
                        hasEnteredStage2 = true;
                        hasEnteredStage1 = false;
                        MessageItemViewHelper.setRightIconImageFitCenter(
                                endTimeIconView,
                                getBubbleSkinUrl(stages.get(1).getIcon()), -1);
                    }
                    endTimeView.setText(getFormatTimeStr(remainTime * 1000, endTimeTextColor));
                } else {
                    notifyExpired();
                }
            } else {
                if (!hasEnteredStage1) {
                    hasEnteredStage1 = true;
                    hasEnteredStage2 = false;
                    MessageItemViewHelper.setRightIconImageFitCenter(
                            endTimeIconView,
                            getBubbleSkinUrl(stages.get(0).getIcon()), -1);
                }

                endTimeView.setText(getFormatTimeStr((remainTime - sub) * 1000, endTimeTextColor));
            }
        } else {
            notifyExpired();
        }
    }

    /**
     * Key this view registered with CountDownManager: "GVE_" plus the local message uuid, the same
     * form that onTick checks.
     */
    public String localMsgId = "";
    /**
     * Colour for the countdown text. It is white until a bind copies the message's colour in; an
     * empty value there makes setSpan add no colour span.
     */
    private String endTimeTextColor = "#ffffff";

    /**
     * Countdown stages of the bound message, ordered so that entry 0 is stage 1.
     * refreshRemainTime(long) reads the first two entries.
     */
    private List<EndTimeInfo.CountdownStage> stages;
    /**
     * Stage drawn by the last refreshRemainTime(GveMessageItem) call, 0 before any. A different
     * stage triggers an icon reload.
     */
    public int preStage = 0;

    /**
     * Reports the field gveMessageItem's message, not an item passed by the caller.
     */
    private void notifyExpired(){
        if (onMessageExpiredListener != null) {
            onMessageExpiredListener.onMessageExpired(gveMessageItem.getMessage());
        }
    }

    /**
     * Set while stage 1 is shown, and at most one of the two flags is true after a refresh; both
     * are cleared on every bind.
     */
    private boolean hasEnteredStage1 = false;

    private boolean hasEnteredStage2 = false;

    /**
     * Toggles which message shows its send time: tapping the card that already shows it clears the
     * id, and tapping another card makes that card's message the one shown.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (chatAdapter != null && mMessageView != null && mMessageView.getMessage() != null) {
                if (!TextUtils.isEmpty(chatAdapter.getShowTimeMessageId())
                        && chatAdapter.getShowTimeMessageId().equals(mMessageView.getMessage().getMessageId())
                ) {
                    chatAdapter.setShowTimeMessageId(null);
                } else {
                    chatAdapter.setShowTimeMessageId(mMessageView.getMessage().getMessageId());
                }
            }
        }
    };
}
