/*
 * Renders a chat item for a game share message: a title strip, emoji-aware content text, a bottom
 * strip, a right icon and either a live countdown or a folded "ended" tip. setMessageContent is
 * the entry point. It stops any running countdown, wires long-press, then picks one of two content
 * paths by a switch: setContentNew (through setShareImageNew or setShareImageNewV2) or the older
 * setContent. Each path resolves the strip and icon drawables, attaches the container click that
 * forwards the share's click parameter through UnityManager, and calls setShareContent.
 * setShareContent decides between the counting-down, expired-but-kept and folded layouts. State
 * shared across calls: countDownTimer, cancelled in setMessageContent, beginCountDown and
 * onDetachedFromWindow, and notFoldList, written by the content paths and read later by
 * setShareContent and by the click listener when a tap arrives.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.dalrolio.chat.common.model.SDKParams;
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
import com.dalrolio.ecg.chat.core.model.extra.ImageInfo;
import com.dalrolio.ecg.chat.core.model.extra.SDKParamsReplyMessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ShareMessageItem;
import com.dalrolio.ecg.chatui.widget.ClickMovementMethod;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * Child views are looked up once after inflation, so the inflated layout must contain every id
 * read in initItemView; the base class fields for the choice box and send time are filled here
 * too.
 */
public class MessageShareItemView extends MessageItemView implements View.OnClickListener {


    private static final String TAG = "MessageShareItemView";
    private LinearLayout mShareTitleLL;
    private TextView mShareTitle;
    /**
     * Row inside the title strip that shows the H:MM:SS countdown while the share is live, and the
     * expired text afterwards or for kept expired cards.
     */
    private TextView endTimeView;
    private TextView mContentView;
    /**
     * Bubble body that carries both the long-press handler and the share click listener;
     * setShareClick and setShareContent clear its click listener to make a card inert.
     */
    private View mMessageContainer;
    private View mShareBottomLL;
    private ImageView mShareRightImg;
    /**
     * Container shown in place of the strips once an expired card is folded.
     */
    private ConstraintLayout mShareEndTipsContainer;
    private EmojiTextView mShareEndTips;
    /**
     * At most one live timer per view; because item views are recycled, every bind and detach
     * cancels it before anything else can tick into endTimeView.
     */
    private CountDownTimer countDownTimer;

    public MessageShareItemView(Context context) {
        super(context);
    }

    public MessageShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MessageShareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, so the findViewById calls find them;
        // setMessageContent relies on these fields already being set when the adapter binds data.
        initItemView();
    }

    private void initItemView() {
        mMessageContainer = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_container);
        mShareTitle = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_share_title);
        mShareTitleLL = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_share_title_ll);
        mContentView = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_content);
        mShareRightImg = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_share_right_img);
        mShareBottomLL = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_share_bottom);
        endTimeView = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_message_share_title_endtime);
        // These assignments fill fields declared in the base class, so its helpers such as
        // setChosenState and the avatar padding logic operate on this layout's views.
        mLlChosenStateContainer = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_friends_item_choice);
        mShareEndTipsContainer = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_ecg_chatui_share_end_tips_container_root);
        mShareEndTips = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_share_end_tips);
        mTvSendTime = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_time);

    }

    @Override
    public <T extends IMessageView> void setMessageContent(T message) {
        if (null != message && message instanceof ShareMessageItem) {
            // A recycled view may still run the countdown of the message it showed before;
            // cancelling first stops old ticks from overwriting endTimeView after the new message
            // is bound.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The long-press helper is pointed at this view and its current message before it is
            // attached, so a long press on either the bubble or the ended tip acts on the right
            // message.
            mMessageLongClick.setMessageItemView(this, ((ShareMessageItem) message).getMessage());
            mMessageContainer.setOnLongClickListener(mMessageLongClick);
            // 分享消息已结束的提示也支持长按
            mShareEndTips.setOnLongClickListener(mMessageLongClick);
            // setContentNew tolerates a missing message or extra data and still applies the
            // default drawables; setContent returns before setting the click, text or drawables
            // when the message extra or its share image info is missing.
            if (SwitchManager.get().isFixShareEnable()) {
                setContentNew((ShareMessageItem) message);
            } else {
                setContent((ShareMessageItem) message);
            }

            // 设置聊天气泡
            setPersonalBubble(mShareEndTipsContainer, message, mMessageView.getMessage().getSender());

            // Only special messages route touches on the content text through the shared
            // ClickMovementMethod instance; the listener is set here and not removed in this
            // method.
            if (((ShareMessageItem) message).isSpecialMessage()) {
                mContentView.setOnTouchListener(ClickMovementMethod.getInstance());
            }

            // The selection box is shown only when the select switch is on and the message exists
            // and can be forwarded; otherwise its container is hidden so a recycled view does not
            // keep a stale box.
            if (SwitchManager.get().isSelectMessageEnable() && ((ShareMessageItem) message).getMessage() != null && ((ShareMessageItem) message).getMessage().isCanForward()) {
                setChosenState(message);
            } else {
                if (mLlChosenStateContainer != null) {
                    mLlChosenStateContainer.setVisibility(View.GONE);
                }
            }

            if (SwitchManager.get().isShowMessageTimeEnable()) {
                if (chatAdapter != null) {
                    String showTimeMessageId = chatAdapter.getShowTimeMessageId();
                    // The time row is visible for exactly the one message whose id equals the
                    // adapter's showTimeMessageId; onClickListener below toggles that id.
                    if (!TextUtils.isEmpty(showTimeMessageId) && message.getMessage() != null && showTimeMessageId.equals(message.getMessage().getMessageId())) {
                        mTvSendTime.setVisibility(View.VISIBLE);
                        mTvSendTime.setText(message.getUTCTimeTip());
                    } else {
                        mTvSendTime.setVisibility(View.GONE);
                    }
                    // measure(0, 0) passes UNSPECIFIED specs, giving the row a measured height
                    // before layout so the avatar padding can be set in the same bind.
                    mTvSendTime.measure(0, 0);
                    // 控制头像的位置
                    mAvatarView.setPadding(0, 0, 0, mTvSendTime.getVisibility() == View.VISIBLE && message.isShowAvatar() ? mTvSendTime.getMeasuredHeight() : 0);
                }
                // Tapping the ended tip toggles the send-time row; this listener is attached only
                // when the message-time switch is on.
                mShareEndTips.setOnClickListener(onClickListener);
            }
        }
    }


    /**
     * Resolves the three backgrounds for setContentNew. For each strip, an empty name yields the
     * bundled default, a name in sShareBgCache yields the cached resource id, and any other name
     * is looked up as a skin resource. When that lookup misses and dynamic generation is on, a
     * colour configured under the same name is drawn as a rounded background. The right icon goes
     * to the URL loader when the CDN switch is on and it has a name; otherwise it is resolved from
     * the cache or the skin, like the strips.
     */
    private void setShareImageNew(ShareMessageItem shareMessage) {
        Context context = getContext();
        Drawable shareTitleImg = null;
        Drawable shareBottomImg = null;
        Drawable shareRightImg = null;
        // The item's message must be a BaseMessage for this cast; a null message skips every
        // lookup, and only the fallbacks after the block are applied.
        BaseMessage baseMessage = (BaseMessage) shareMessage.getMessage();
        if (baseMessage != null) {
            MessageExtraSpan messageExtraSpan = baseMessage.getMessageExtraSpan();
            if (messageExtraSpan != null && messageExtraSpan.getMessageExtra() != null
                    && messageExtraSpan.getMessageExtra().getImageInfo() != null &&
                    messageExtraSpan.getMessageExtra().getImageInfo().getGameShareMessage() != null) {
                ImageInfo.GameShareMessage gameShareMessage = messageExtraSpan.getMessageExtra().getImageInfo().getGameShareMessage();
                String bubbleTopImage = gameShareMessage.getBubbleTopImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
                }
                if (!TextUtils.isEmpty(bubbleTopImage)) {
                    if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                        // The cache maps names to drawable resource ids, so a hit skips the skin
                        // lookup entirely.
                        shareTitleImg = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleTopImage));
                    } else {
                        shareTitleImg = SkinCompatResources.getDrawable(context, bubbleTopImage);
                        if (shareTitleImg == null) {
                            // 材质文件未命中，则尝试动态生成
                            if (SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                                String color = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                                if (!TextUtils.isEmpty(color)) {
                                    // The radius is the pixel value of 10dp from UILibUtils.dp2px,
                                    // turned into a float through its string form.
                                    float cornerRadius = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
                                    // The top strip passes the radius in the first two corner
                                    // arguments and zero in the last two; the bottom strip below
                                    // passes them the other way round, so each strip is rounded on
                                    // its opposite edge.
                                    shareTitleImg = generateBgByColor(color, cornerRadius, cornerRadius, 0, 0);
                                }
                            }
                        }
                    }

                } else {
                    // A share part without a top image name always gets the bundled top strip.
                    shareTitleImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                }

                String bubbleBottomImage = gameShareMessage.getBubbleBottomImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
                }
                if (!TextUtils.isEmpty(bubbleBottomImage)) {
                    if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                        shareBottomImg = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleBottomImage));
                    } else {
                        shareBottomImg = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                        if (shareBottomImg == null) {
                            // 材质文件未命中，则尝试动态生成
                            if (SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                                String color = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                                if (!TextUtils.isEmpty(color)) {
                                    float cornerRadius = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
                                    shareBottomImg = generateBgByColor(color, 0, 0, cornerRadius, cornerRadius);
                                }
                            }
                        }
                    }
                } else {
                    shareBottomImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                }

                String rightIconImageName = gameShareMessage.getRightIconImageName();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                }
                // 开启CDN时通过url加载右侧图标
                if (SwitchManager.get().isCdnResourceEnable()) {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        // The helper loads the icon by URL with the invite icon as its fallback
                        // resource; shareRightImg stays null so the background set by the loader
                        // is not replaced below.
                        MessageItemViewHelper.setRightIconBackground(mShareRightImg, MessageItemViewHelper.getRightIconUrl(rightIconImageName), R.drawable.ecgnc_game_share_icon_invite);
                    } else {
                        shareRightImg = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                    }
                } else {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if (LocalResourceHelper.sShareBgCache.containsKey(rightIconImageName)) {
                            shareRightImg = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(rightIconImageName));
                        } else {
                            shareRightImg = SkinCompatResources.getDrawable(context, rightIconImageName);
                        }
                    } else {
                        shareRightImg = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                    }

                }
            }
        }
        // Any strip still null, for a skin miss with no generated colour or a message without a
        // share part, falls back to the bundled drawable here.
        if (shareTitleImg == null) {
            shareTitleImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
        }
        if (shareBottomImg == null) {
            shareBottomImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
        }
        // With CDN on, a named right icon is left to the URL loader set up above.
        if (!SwitchManager.get().isCdnResourceEnable() && shareRightImg == null) {
            shareRightImg = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
        }

        // Each view is checked before use so a layout without that view is skipped instead of
        // failing.
        if (mShareTitleLL != null && shareTitleImg != null) {
            ViewCompat.setBackground(mShareTitleLL, shareTitleImg);
        }
        if (mShareBottomLL != null && shareBottomImg != null) {
            ViewCompat.setBackground(mShareBottomLL, shareBottomImg);
        }

        if (mShareRightImg != null && shareRightImg != null) {
            ViewCompat.setBackground(mShareRightImg, shareRightImg);
        }
    }

    /**
     * Variant chosen by the hot-update resource switch. A colour configured under a strip's name
     * takes priority: that strip is painted a flat colour on the spot, its drawable stays null,
     * and the final setBackground calls leave it alone. Without a colour, the strip goes through
     * the cache and skin lookups, and a miss falls back to the bundled drawable inside the branch.
     * The right icon is resolved exactly as in setShareImageNew.
     */
    private void setShareImageNewV2(ShareMessageItem shareMessage) {
        // Logs the message id, or an empty string when the item or its message is missing, before
        // any drawable work.
        HotUpdateNativeMemLog.log(TAG, "setShareImageNewV2, messageId=" +
                ((shareMessage != null && shareMessage.getMessage() != null) ? shareMessage.getMessage().getMessageId() : ""));
        Context context = getContext();
        Drawable shareTitleImg = null;
        Drawable shareBottomImg = null;
        Drawable shareRightImg = null;
        BaseMessage baseMessage = (BaseMessage) shareMessage.getMessage();
        if (baseMessage != null) {
            MessageExtraSpan messageExtraSpan = baseMessage.getMessageExtraSpan();
            if (messageExtraSpan != null && messageExtraSpan.getMessageExtra() != null && messageExtraSpan.getMessageExtra().getImageInfo() != null && messageExtraSpan.getMessageExtra().getImageInfo().getGameShareMessage() != null) {
                ImageInfo.GameShareMessage gameShareMessage = messageExtraSpan.getMessageExtra().getImageInfo().getGameShareMessage();
                String bubbleTopImage = gameShareMessage.getBubbleTopImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
                }
                if (!TextUtils.isEmpty(bubbleTopImage)) {
                    // 优先使用配置中的颜色
                    String color = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleTopImage);
                    if (!TextUtils.isEmpty(color)) {
                        // Color.parseColor throws IllegalArgumentException for a configured value
                        // it cannot parse, so config values must be colour strings it accepts.
                        int colorInt = Color.parseColor(color);
                        // A flat colour has no rounded corners, unlike the generated backgrounds
                        // in setShareImageNew.
                        mShareTitleLL.setBackgroundColor(colorInt);
                    } else {
                        if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                            Integer drawableId = LocalResourceHelper.sShareBgCache.get(bubbleTopImage);
                            if (drawableId != null) {
                                shareTitleImg = getResources().getDrawable(drawableId);
                            }
                        } else {
                            shareTitleImg = SkinCompatResources.getDrawable(context, bubbleTopImage);
                            if (shareTitleImg == null) {
                                // 材质文件未命中，则尝试动态生成
                                if (SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                                    if (!TextUtils.isEmpty(color)) {
                                        float cornerRadius = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
                                        shareTitleImg = generateBgByColor(color, cornerRadius, cornerRadius, 0, 0);
                                    }
                                }
                            }
                        }
                        // Cache entries that map to null and skin misses both end up with the
                        // bundled top strip here.
                        if (shareTitleImg == null) {
                            shareTitleImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                        }
                    }

                } else {
                    shareTitleImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
                }

                String bubbleBottomImage = gameShareMessage.getBubbleBottomImage();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
                }
                if (!TextUtils.isEmpty(bubbleBottomImage)) {
                    String color = ChatApiManager.getInstance().getConfigManager().getConfig().getColorValueByKey(bubbleBottomImage);
                    if (!TextUtils.isEmpty(color)) {
                        int colorInt = Color.parseColor(color);
                        // Same effect as setBackgroundColor on the title strip: a flat
                        // ColorDrawable of the configured colour.
                        mShareBottomLL.setBackgroundDrawable(new ColorDrawable(colorInt));
                    } else {
                        if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                            Integer drawableId = LocalResourceHelper.sShareBgCache.get(bubbleBottomImage);
                            if (drawableId != null) {
                                shareBottomImg = getResources().getDrawable(drawableId);
                            }
                        } else {
                            shareBottomImg = SkinCompatResources.getDrawable(context, bubbleBottomImage);
                            if (shareBottomImg == null) {
                                // 材质文件未命中，则尝试动态生成
                                if (SwitchManager.get().isAndroidDynamicGenerateBgEnable()) {
                                    if (!TextUtils.isEmpty(color)) {
                                        float cornerRadius = Float.parseFloat(String.valueOf(UILibUtils.dp2px(getContext(), 10)));
                                        shareBottomImg = generateBgByColor(color, 0, 0, cornerRadius, cornerRadius);
                                    }
                                }
                            }
                        }
                        // Same in-branch fallback as for the top strip, so a named bottom strip
                        // never stays without a drawable.
                        if (shareBottomImg == null) {
                            shareBottomImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                        }
                    }
                } else {
                    shareBottomImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
                }

                String rightIconImageName = gameShareMessage.getRightIconImageName();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                }
                // 开启CDN时通过url加载右侧图标
                if (SwitchManager.get().isCdnResourceEnable()) {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        // With the CDN switch on, a named icon is left to the URL loader and
                        // shareRightImg stays null.
                        MessageItemViewHelper.setRightIconBackground(mShareRightImg, MessageItemViewHelper.getRightIconUrl(rightIconImageName), R.drawable.ecgnc_game_share_icon_invite);
                    } else {
                        shareRightImg = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                    }
                } else {
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        if (LocalResourceHelper.sShareBgCache.containsKey(rightIconImageName)) {
                            shareRightImg = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(rightIconImageName));
                        } else {
                            shareRightImg = SkinCompatResources.getDrawable(context, rightIconImageName);
                        }
                    } else {
                        shareRightImg = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
                    }

                }
            }
        }
        // Strip names that resolve to nothing fall back to the bundled defaults above. Without a
        // share part, or for a right icon name that resolves to nothing, the current background stays.
        if (mShareTitleLL != null && shareTitleImg != null) {
            ViewCompat.setBackground(mShareTitleLL, shareTitleImg);
        }
        if (mShareBottomLL != null && shareBottomImg != null) {
            ViewCompat.setBackground(mShareBottomLL, shareBottomImg);
        }

        if (mShareRightImg != null && shareRightImg != null) {
            ViewCompat.setBackground(mShareRightImg, shareRightImg);
        }
    }

    /**
     * Game types whose expired share keeps its card instead of folding. Reloaded from config on
     * every bind and read by setShareContent and by click listeners when a tap arrives, so a
     * listener sees the list stored by the latest bind of this view.
     */
    private List<Integer> notFoldList;

    /**
     * Applies backgrounds first, then loads notFoldList, then sets the click before the text and
     * end state. The order matters: setShareContent may clear the container's click listener when
     * it folds an expired card, and running setShareClick after it would make a folded card
     * clickable again.
     */
    private void setContentNew(ShareMessageItem shareMessage) {
        if (SwitchManager.get().isHotUpdateResourceOptEnable()) {
            setShareImageNewV2(shareMessage);
        } else {
            setShareImageNew(shareMessage);
        }
        BaseMessage baseMessage = (BaseMessage) shareMessage.getMessage();
        // 游戏分享消息的类型结束后不折叠类型列表
        notFoldList = ChatApiManager.getInstance().getConfigManager().getConfig().getGameShareMessageExpiredNotFold();
        if (baseMessage != null) {
            MessageInfo messageInfo = baseMessage.getMessage();
            // gameType stays 0 when the message has no MessageInfo, so it matches only a 0 entry
            // in notFoldList.
            int gameType = 0;
            if (messageInfo != null) {
                gameType = messageInfo.getGameType();
            }
            MessageExtraSpan messageExtraSpan = baseMessage.getMessageExtraSpan();
            setShareClick(baseMessage, gameType);
            // Without an extra span the title, content and end-time state are left as they were.
            if (messageExtraSpan != null) {
                setShareContent(messageExtraSpan.getTitle(), messageExtraSpan.getContent(), messageExtraSpan.getEndTimeInfo(), gameType);
            }
        }
    }

    /**
     * Older binding path, used when the fix-share switch is off. It has no dynamic colour
     * generation and no null check on the message; a missing extra or share image info returns
     * early. Otherwise it resolves the three drawables like setShareImageNew without the
     * generation step, then sets the click and text, and applies the drawables last through
     * setShareImage, which also supplies fallbacks.
     */
    private void setContent(ShareMessageItem shareMessage) {
        Context context = getContext();
        Drawable shareTitleImg = null;
        Drawable shareBottomImg = null;
        Drawable shareRightImg = null;
        BaseMessage baseMessage = (BaseMessage) shareMessage.getMessage();
        MessageExtraSpan messageExtraSpan = baseMessage.getMessageExtraSpan();
        if (messageExtraSpan == null || messageExtraSpan.getMessageExtra() == null) {
            return;
        }
        ImageInfo imageInfo = messageExtraSpan.getMessageExtra().getImageInfo();
        // Returning here also skips the click, text and images, so none of them are updated for
        // this message.
        if (imageInfo == null || imageInfo.getGameShareMessage() == null) return;

        String bubbleTopImage = imageInfo.getGameShareMessage().getBubbleTopImage();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImage);
        }
        if (!TextUtils.isEmpty(bubbleTopImage)) {
            if (LocalResourceHelper.sShareBgCache.containsKey(bubbleTopImage)) {
                shareTitleImg = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleTopImage));
            } else {
                // A skin miss leaves shareTitleImg null; setShareImage replaces it with the
                // bundled strip.
                shareTitleImg = SkinCompatResources.getDrawable(context, bubbleTopImage);
            }

        } else {
            shareTitleImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
        }

        String bubbleBottomImage = imageInfo.getGameShareMessage().getBubbleBottomImage();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImage);
        }

        if (!TextUtils.isEmpty(bubbleBottomImage)) {
            if (LocalResourceHelper.sShareBgCache.containsKey(bubbleBottomImage)) {
                shareBottomImg = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(bubbleBottomImage));
            } else {
                shareBottomImg = SkinCompatResources.getDrawable(context, bubbleBottomImage);
            }

        } else {
            shareBottomImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
        }

        String icon = imageInfo.getGameShareMessage().getRightIconImageName();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "rightIconImageName：" + icon);
        }
        // 开启CDN时通过url加载右侧图标
        if (SwitchManager.get().isCdnResourceEnable()) {
            if (!TextUtils.isEmpty(icon)) {
                // As in the other paths, a named icon with CDN on is left to the URL loader and
                // shareRightImg stays null.
                MessageItemViewHelper.setRightIconBackground(mShareRightImg, MessageItemViewHelper.getRightIconUrl(icon), R.drawable.ecgnc_game_share_icon_invite);

            } else {
                shareRightImg = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
            }
        } else {
            if (!TextUtils.isEmpty(icon)) {
                if (LocalResourceHelper.sShareBgCache.containsKey(icon)) {
                    shareRightImg = getResources().getDrawable(LocalResourceHelper.sShareBgCache.get(icon));
                } else {
                    shareRightImg = SkinCompatResources.getDrawable(context, icon);
                }

            } else {
                shareRightImg = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
            }

        }

        // 游戏分享消息的类型结束后不折叠类型列表
        notFoldList = ChatApiManager.getInstance().getConfigManager().getConfig().getGameShareMessageExpiredNotFold();
        MessageInfo messageInfo = baseMessage.getMessage();
        int gameType = 0;
        if (messageInfo != null) {
            gameType = messageInfo.getGameType();
        }
        // Click before content for the same reason as in setContentNew: folding clears the click
        // listener.
        setShareClick(baseMessage, gameType);
        setShareContent(messageExtraSpan.getTitle(), messageExtraSpan.getContent(), messageExtraSpan.getEndTimeInfo(), gameType);
        // Backgrounds are applied after the text and visibility changes, with defaults filled in
        // for any null strip.
        setShareImage(shareTitleImg, shareBottomImg, shareRightImg);
    }

    /**
     * Clears the container click first so a recycled view never keeps the previous message's
     * handler, then attaches a new one only when the content info exists, reports that it can be
     * clicked and has a non-empty click parameter. Values used at click time are captured from the
     * message when the view is bound.
     */
    private void setShareClick(final BaseMessage message, final int gameType) {
        if (message != null) {
            ContentInfo contentInfo = message.getAppExtra().getContentInfo();
            final EndTimeInfo endTimeInfo = message.getAppExtra().getEndTimeInfo();
            mMessageContainer.setOnClickListener(null);
            if (contentInfo == null) {
                return;
            }
            final int fromServerId = message.getAppExtra().getFromServerId();
            final String clickParam = contentInfo.getClickParam();
            if (!contentInfo.canClick() || TextUtils.isEmpty(clickParam)) {
                return;
            }
            mMessageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the game share card switch on, every click is reported to
                    // ChatDotManager with an expired flag, and an expired card of a kept game type
                    // only shows its expired tip.
                    if (SwitchManager.get().isGameShareCardEnable()) {
                        // 当前gameType是否在免折叠列表
                        boolean inNotFoldList = false;
                        if (notFoldList != null && notFoldList.size() > 0) {
                            for (Integer tempGameType : notFoldList) {
                                if (gameType == tempGameType) {
                                    inNotFoldList = true;
                                    break;
                                }
                            }
                        }

                        // Server milliseconds are cut to whole seconds to compare with the end
                        // time. Example: 125,400 ms becomes 125 s; an end time of 120 is below it,
                        // so canClickFlag is false.
                        long currentTime = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
                        // A message without end-time info is never treated as expired here.
                        final boolean canClickFlag = !(endTimeInfo != null && endTimeInfo.getEndTime() < currentTime);
                        ChatDotManager.gameShareClickDot(message.getMessage(), message.getChannelId(), message.getChannelType(), message.getMessage() != null ? message.getMessage().getGameType() : 0, !canClickFlag);

                        // Expired cards of other game types are folded by setShareContent, which
                        // also clears this listener; only kept types reach this check while
                        // expired.
                        if (inNotFoldList && !canClickFlag) {
                            ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType(endTimeInfo.getExpiredTip(), endTimeInfo.getExpiredTipType()));
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(clickParam)) {
                        return;
                    }
                    // 关闭聊天界面
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (ChatFragmentManager.get().isFullScreen()) {
                            ChatFragmentManager.get().hideChatFrameLayout();
                        }
                    } else {
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }

                    // A new extra info object is built for each click, carrying the source server
                    // id and optional channel data.
                    ECKClickExtraInfo clickExtraInfo = new ECKClickExtraInfo();
                    clickExtraInfo.setFromServerId(fromServerId);
                    // 返回当前消息所在频道id、频道类型
                    if (SwitchManager.get().isShareCallBackWithChannelInfoEnable()) {
                        clickExtraInfo.setChannelId(message.getChannelId());
                        clickExtraInfo.setChannelType(message.getChannelType().value());
                    }
                    // 玩家游戏分享消息回复 数据格式
                    if (SwitchManager.get().isGameReplyMessageEnable() && gameType == 12) {
                        clickExtraInfo.setChannelId(message.getChannelId());
                        clickExtraInfo.setChannelType(message.getChannelType().value());

                        SDKParams sdkParams = new SDKParams();
                        sdkParams.setType(12);
                        SDKParamsReplyMessageInfo sdkParamsReplyMessageInfo = new SDKParamsReplyMessageInfo();
                        sdkParamsReplyMessageInfo.setReplyMessageInfo(MessageInfoHelper.createRepliedMessageInfo(message.getMessage())); // 回复消息的基本信息
                        sdkParams.setData(sdkParamsReplyMessageInfo);
                        clickExtraInfo.setSdkParams(sdkParams);
                    }
                    // The click parameter and extra info are handed to UnityManager's API; the
                    // chat is already hidden at this point.
                    UnityManager.get().getAPI().specialMessageClick(clickParam, clickExtraInfo);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + clickParam);
                    }
                }
            });
        }

    }

    /**
     * Fills in bundled drawables for null strips and, with the CDN switch off, for a null right
     * icon, then sets each background on the views that exist.
     */
    private void setShareImage(Drawable shareTitleImg, Drawable shareBottomImg, Drawable shareRightImg) {
        if (shareTitleImg == null) {
            shareTitleImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_top_invite);
        }
        if (shareBottomImg == null) {
            shareBottomImg = getResources().getDrawable(R.drawable.ecgnc_game_share_bubble_bottom);
        }
        // With CDN on, a null right icon means the URL loader owns the icon background, so nothing
        // is set here.
        if (!SwitchManager.get().isCdnResourceEnable() && shareRightImg == null) {
            shareRightImg = getResources().getDrawable(R.drawable.ecgnc_game_share_icon_invite);
        }

        if (mShareTitleLL != null && shareTitleImg != null) {
            ViewCompat.setBackground(mShareTitleLL, shareTitleImg);
        }
        if (mShareBottomLL != null && shareBottomImg != null) {
            ViewCompat.setBackground(mShareBottomLL, shareBottomImg);
        }

        if (mShareRightImg != null && shareRightImg != null) {
            ViewCompat.setBackground(mShareRightImg, shareRightImg);
        }
    }

    /**
     * Sets the title and content text, then picks one of three end states. Without end-time info
     * the card shows without the timer row. An end time still ahead shows the card and starts the
     * countdown. An end time reached or passed either folds the card into the tips container or,
     * for game types in notFoldList, keeps it with a static expired label.
     */
    private void setShareContent(Spannable title, Spannable content, EndTimeInfo endTimeInfo, int gameType) {
        if (mShareTitle != null && title != null) {
            mShareTitle.setText(title);

            // The title gets the font path returned by TypeFaceUtil.getFontPath_ARIAL.
            TypeFaceUtil.setTypeface(mShareTitle, TypeFaceUtil.getFontPath_ARIAL());
        }
        if (mContentView != null && content != null) {
            int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
            // Emoji replacement runs on the Spannable before it is handed to setText, using the
            // same dimension for image width and height.
            EmojiManager.getInstance().replaceWithImages(getContext(), content, textSize, textSize);
            mContentView.setText(content);
        }

        long currentTime = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "currentGameTime:" + currentTime + ", getEndTime:" + (endTimeInfo != null ? endTimeInfo.getEndTime() : -1));
        }

        if (endTimeInfo != null) {
            // Strict comparison: an end time equal to the current second counts as expired.
            // Example: now 100 s and end 160 s start a 60,000 ms countdown.
            if (endTimeInfo.getEndTime() > currentTime) {
                mShareEndTipsContainer.setVisibility(View.GONE);
                mShareBottomLL.setVisibility(View.VISIBLE);
                mShareTitleLL.setVisibility(View.VISIBLE);
                endTimeView.setVisibility(View.VISIBLE);
                // The expired text is resolved now and passed on, so the timer shows it when it
                // finishes.
                beginCountDown((endTimeInfo.getEndTime() - currentTime) * 1000, endTimeInfo.getTextColor(), MessageExtraSpan.getContentByType(endTimeInfo.getExpiredContent(), endTimeInfo.getExpiredTextType()));
            } else {
                // 当前gameType是否在免折叠列表
                boolean inNotFoldList = false;
                // Same linear scan as in the click listener; a null or empty list leaves
                // inNotFoldList false.
                if (notFoldList != null && notFoldList.size() > 0) {
                    for (Integer tempGameType : notFoldList) {
                        if (gameType == tempGameType) {
                            inNotFoldList = true;
                            break;
                        }
                    }
                }
                if (!inNotFoldList) {
                    mShareBottomLL.setVisibility(View.GONE);
                    mShareTitleLL.setVisibility(View.GONE);
                    endTimeView.setVisibility(View.GONE);
                    mShareEndTipsContainer.setVisibility(View.VISIBLE);
                    // A folded card must not forward clicks, so the listener set by setShareClick
                    // is removed.
                    mMessageContainer.setOnClickListener(null);
                    if (SwitchManager.get().isGameShareCardEnable()) {
                        // The ended tip text is only written when the game share card switch is
                        // on.
                        mShareEndTips.setText(MessageExtraSpan.getContentByType(endTimeInfo.getExpiredContent(), endTimeInfo.getExpiredTextType()));
                    }
                } else {
                    mShareEndTipsContainer.setVisibility(View.GONE);
                    mShareBottomLL.setVisibility(View.VISIBLE);
                    if (SwitchManager.get().isGameShareCardEnable()) {
                        mShareTitleLL.setVisibility(View.VISIBLE);
                        endTimeView.setVisibility(View.VISIBLE);
                        // For kept game types the expired content is shown in the timer row in the
                        // configured text colour; an empty result clears the row.
                        String endStr = MessageExtraSpan.getContentByType(endTimeInfo.getExpiredContent(), endTimeInfo.getExpiredTextType());
                        if (!TextUtils.isEmpty(endStr)) {
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(endStr);
                            int len = endStr.length();
                            setSpan(spannableStringBuilder, 0, len, endTimeInfo.getTextColor(), null);
                            endTimeView.setText(spannableStringBuilder);
                        } else {
                            endTimeView.setText("");
                        }
                    }

                }

            }
        } else {
            // With no end time there is no timer row; the strips are shown and the tips container
            // is hidden.
            mShareEndTipsContainer.setVisibility(View.GONE);
            mShareBottomLL.setVisibility(View.VISIBLE);
            mShareTitleLL.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.GONE);
        }

    }

    /**
     * 开始倒计时
     *
     * @param timeL           倒计时时长（毫秒）
     * @param textColor       字体颜色
     * @param expiredContent  过期显示的文本内容
     */
    private void beginCountDown(long timeL, final String textColor, final String expiredContent) {
        // Replaces any running timer so only one countdown drives endTimeView.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Ticks every 1000 ms. CountDownTimer posts its callbacks through a Handler on the thread
        // that creates it, here the thread binding the view, so the callbacks can set text on
        // views directly.
        countDownTimer = new CountDownTimer(timeL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 去掉整天后剩余的毫秒数
                long remainder = millisUntilFinished - (millisUntilFinished / 86400000 * 86400000);
                // 小时
                long hh = remainder / 3600000;
                // Worked example: 90,061,000 ms left is one day plus 3,661,000 ms; hh = 1 and
                // 61,000 ms remain, so mm = 1 and ss = 1.
                remainder = remainder - (hh * 3600000);
                // 分
                long mm = remainder / 60000;
                // 秒
                long ss = (remainder - (mm * 60000)) / 1000;
                // Minutes and seconds are zero padded, hours are not, so the example above shows
                // "1:01:01"; with the day dropped, 25 hours left shows as "1:00:00".
                String endStr = hh + ":" + (mm > 9 ? String.valueOf(mm) : "0" + mm) + ":" + (ss > 9 ? String.valueOf(ss) : "0" + ss);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(endStr);
                int len = endStr.length();
                setSpan(spannableStringBuilder, 0, len, textColor, null);
                endTimeView.setText(spannableStringBuilder);
            }

            @Override
            public void onFinish() {
                // 结束文案的字号和颜色
                if (!TextUtils.isEmpty(expiredContent)) {
                    // The expired text gets the same colour as the countdown digits.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(expiredContent);
                    int len = expiredContent.length();
                    setSpan(spannableStringBuilder, 0, len, textColor, null);
                    endTimeView.setText(spannableStringBuilder);
                } else {
                    endTimeView.setText("");
                }
                // 倒计时结束，刷新页面生效
                if (chatAdapter != null) {
                    // Refreshing the page rebinds this item, and setShareContent then applies the
                    // expired layout now that the end time has passed.
                    chatAdapter.notifyCurrentPage();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Adds a background colour span only when fontBgColor is non-empty and a foreground span only
     * when textColor is non-empty, both over start to end. Color.parseColor throws for strings it
     * cannot parse. The background span is EXCLUSIVE_INCLUSIVE, so text inserted at the end takes
     * on the background; the foreground span is EXCLUSIVE_EXCLUSIVE and does not grow.
     */
    private void setSpan(SpannableStringBuilder spannableStringBuilder, int start, int end, String textColor, String fontBgColor) {
        if (!TextUtils.isEmpty(fontBgColor)) {
            int colorInt = Color.parseColor(fontBgColor);
            spannableStringBuilder.setSpan(new BackgroundColorSpan(colorInt), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (!TextUtils.isEmpty(textColor)) {
            int colorInt = Color.parseColor(textColor);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(colorInt), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view must not keep ticking; the next setMessageContent starts a new countdown
        // if the share is still live.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // Selection reaches the adapter only for a forwardable message with a non-empty id,
        // matching the rule in setMessageContent for showing the choice box.
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId()) && chatAdapter != null && mMessageView.getMessage().isCanForward()) {
            chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(), (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }

    /**
     * Toggles the adapter's showTimeMessageId. Example: with "A" showing its time, tapping A
     * clears the id to null, while tapping B sets it to "B", and B's next bind shows its time row.
     * Without an adapter or a message nothing changes.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (chatAdapter != null) {
                if (mMessageView != null && mMessageView.getMessage() != null) {
                    if (!TextUtils.isEmpty(chatAdapter.getShowTimeMessageId()) && chatAdapter.getShowTimeMessageId().equals(mMessageView.getMessage().getMessageId())) {
                        chatAdapter.setShowTimeMessageId(null);
                    } else {
                        chatAdapter.setShowTimeMessageId(mMessageView.getMessage().getMessageId());
                    }
                }
            }

        }
    };
}
