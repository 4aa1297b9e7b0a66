/*
 * Renders a red-package chat message and handles taps on it. setMessageContent passes only
 * RedPackageMessageItem models to setRedPackageContent. That method fills the title, level, icon,
 * bubble background and body from the message's extra data, and shows the expired overlay when the
 * status is 1. The same call installs a click listener bound to the current message, so each
 * rebind of a reused row replaces the previous handler. A tap on an expired package shows the
 * expiry tip and can save the expired status; a tap on a live one hides the chat panel and
 * forwards the content's click parameter to the Unity side.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.TitleInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.RedPackageMessageItem;

import skin.support.content.res.SkinCompatResources;

/**
 * 红包消息
 */

public class MessageRedPackageItemView extends MessageItemView {

    private static final String TAG = "MessageRedPackageItemView";
    /**
     * Clickable bubble container; it receives both the bubble background and the tap handler.
     */
    private View mContentContainer;
    private TextView mRedPackageOpen;//开
    private TextView mRedPackageTitle;
    private TextView mRedPackageContent;//内容
    /**
     * Overlay made visible for an expired package, both on bind with status 1 and after a tap past
     * the end time.
     */
    private LinearLayout mRedPackageOpenBack;
    private TextView mRedPackageLevel;//等级
    private ImageView mRedPackageImg;//红包的图标

    public MessageRedPackageItemView(Context context) {
        super(context);
    }

    public MessageRedPackageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageRedPackageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up only after inflation finishes, so these fields stay null until then
        // and binding must come later.
        initView();
    }

    private void initView() {
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mRedPackageTitle = (TextView) findViewById(R.id.ecg_chatui_chat_message_red_package_title);
        mRedPackageContent = (TextView) findViewById(R.id.ecg_chatui_chat_message_red_package_content);
        mRedPackageLevel = (TextView) findViewById(R.id.ecg_chatui_chat_message_red_package_level);
        mRedPackageOpenBack = (LinearLayout) findViewById(R.id.ecg_chatui_chat_message_red_package_open_bg);
        mRedPackageOpen = (TextView) findViewById(R.id.ecg_chatui_chat_message_red_package_open);
        mRedPackageImg = (ImageView) findViewById(R.id.ecg_chatui_chat_message_red_package_img);

    }

    @Override
    public <T extends IMessageView> void setMessageContent(T view) {
        // Models of any other type are ignored, and the row keeps whatever it showed before.
        if (view != null && view instanceof RedPackageMessageItem) {
            setRedPackageContent((RedPackageMessageItem) view);
        }
    }

    @Override
    protected <T extends IMessageView> void setErrorTip(T view) {
        // Red-package rows never show the error tip, whatever the message state.
        if (mErrorTipView != null) {
            mErrorTipView.setVisibility(View.GONE);
        }
    }

    private void setRedPackageContent(final RedPackageMessageItem redPackageMessage) {
        if (redPackageMessage == null) {
            return;
        }
        BaseMessage baseMessage = (BaseMessage) redPackageMessage.getMessage();
        // The open label takes its text from the language table and is set in the bold fallback
        // font on every bind, even when no message is attached.
        mRedPackageOpen.setText(LanguageManager.getLangKey("105465"));
        TypeFaceUtil.setTypeface(mRedPackageOpen, TypeFaceUtil
                .getFontPath_DroidSansFallbackBd());
        if (baseMessage != null) {
            MessageExtraSpan extraSpan = baseMessage.getMessageExtraSpan();
            if (extraSpan != null) {
                Spannable titleContent = extraSpan.getTitle();
                if (titleContent != null) {
                    mRedPackageTitle.setText(titleContent);
                    mRedPackageTitle.setVisibility(View.VISIBLE);
                } else {
                    mRedPackageTitle.setVisibility(View.GONE);
                }
            }

            // Status, level, icon and bubble are applied only when the app extra carries title
            // info; otherwise those views keep their state from the last bind.
            if (baseMessage.getAppExtra() != null && baseMessage.getAppExtra().getTitleInfo() != null) {
                MessageInfoExtra extra = baseMessage.getAppExtra();
                TitleInfo titleInfo = extra.getTitleInfo();
                //红包状态 0：未过期 1：已过期
                int status = extra.getStatus();
                if (status == 1) {
                    mRedPackageOpenBack.setVisibility(View.VISIBLE);
                } else {
                    mRedPackageOpenBack.setVisibility(View.GONE);
                }

                // The level label is filled from the title info's right text, formatted according
                // to its right text type, and hidden when that text is empty.
                if (!TextUtils.isEmpty(titleInfo.getRightText())) {
                    CharSequence levelText = MessageExtraSpan.getContentByType(titleInfo.getRightText(),
                            titleInfo.getRightTextType());
                    mRedPackageLevel.setText(levelText);
                    mRedPackageLevel.setVisibility(View.VISIBLE);
                } else {
                    mRedPackageLevel.setVisibility(View.GONE);
                }

                //使用cdn时，rightIconImageName获取cdn路径，该资源请求失败后使用本地默认资源
                Drawable drawable = null;
                if (extra.getImageInfo() != null
                        && extra.getImageInfo().getGameShareMessage() != null) {
                    String rightIconImageName = extra.getImageInfo().getGameShareMessage()
                            .getRightIconImageName();
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        // The icon name is made to match the status by swapping its last
                        // character: an expired package named abc_01 becomes abc_02, and a live
                        // one named abc_02 becomes abc_01. Only the final character changes, and
                        // only when the name contains that two-digit pair.
                        if (status == 1) {
                            if (rightIconImageName.contains("01")) {
                                StringBuffer stringBuffer = new StringBuffer(
                                        rightIconImageName);
                                stringBuffer.replace(rightIconImageName.length() - 1, rightIconImageName.length(), "2");
                                rightIconImageName = stringBuffer.toString();
                            }
                        } else {
                            if (rightIconImageName.contains("02")) {
                                StringBuffer stringBuffer = new StringBuffer(
                                        rightIconImageName);
                                stringBuffer.replace(rightIconImageName.length() - 1, rightIconImageName.length(), "1");
                                rightIconImageName = stringBuffer.toString();
                            }
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                        }
                        // With CDN resources enabled, the helper loads the icon from a URL built
                        // from its name and falls back to the bundled default. drawable stays null
                        // here, so the local setter further down does nothing.
                        if (SwitchManager.get().isCdnResourceEnable()) {
                            if (TextUtils.isEmpty(rightIconImageName)) {
                                drawable = getResources().getDrawable(R.drawable.ui_liaotian_hongbao_libao_1_01);
                            } else {
                                String iconCdnPath = MessageItemViewHelper.getRightIconUrl(rightIconImageName);
                                MessageItemViewHelper.setRightIconBackground(mRedPackageImg, iconCdnPath, R.drawable.ui_liaotian_hongbao_libao_1_01);
                            }
                        } else {
                            // Without CDN, sRedPkgCache maps known names to resource ids, and
                            // unknown names are resolved by name through the skin library.
                            if (!LocalResourceHelper.sRedPkgCache.containsKey(rightIconImageName)) {
                                drawable = SkinCompatResources.getDrawable(getContext(), rightIconImageName);
                            } else {
                                Integer resId = LocalResourceHelper.sRedPkgCache.get(rightIconImageName);
                                if (resId != null) {
                                    drawable = getResources().getDrawable(resId);
                                }
                            }
                        }
                    } else {
                        // An empty icon name falls back to the default bundled icon.
                        drawable = getResources().getDrawable(R.drawable.ui_liaotian_hongbao_libao_1_01);
                    }
                    // The local drawable is applied only in non-CDN mode, because in CDN mode the
                    // helper has already set the background.
                    if (!SwitchManager.get().isCdnResourceEnable()) {
                        if (mRedPackageImg != null && drawable != null) {
                            ViewCompat.setBackground(mRedPackageImg, drawable);
                        }
                    }
                }
                if (extra.getImageInfo() != null
                        && extra.getImageInfo().getGameShareMessage() != null) {
                    Drawable bubbleDrawable = null;
                    String bubbleImage = extra.getImageInfo()
                            .getGameShareMessage().getBubbleImage();
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "bubbleImage：" + bubbleImage);
                    }
                    // The bubble is resolved like the local icon: cache lookup first, then the
                    // skin library by name, and the default bubble image when no name is given. It
                    // becomes the background of the content container, not of the icon.
                    if (!TextUtils.isEmpty(bubbleImage)) {
                        if (LocalResourceHelper.sRedPkgCache.containsKey(bubbleImage)) {
                            Integer resId = LocalResourceHelper.sRedPkgCache.get(bubbleImage);
                            if (resId != null) {
                                bubbleDrawable = getResources().getDrawable(resId);
                            }
                        } else {
                            bubbleDrawable = SkinCompatResources.getDrawable(getContext(), bubbleImage);
                        }
                    } else {
                        bubbleDrawable = getResources().getDrawable(R.drawable.ui_liaotian_hongbao_beijing);
                    }
                    if (mRedPackageImg != null && bubbleDrawable != null) {
                        ViewCompat.setBackground(mContentContainer, bubbleDrawable);
                    }
                }
            }
            String msgContent = baseMessage.getContent();
            // A null, empty or whitespace-only body is replaced by the text for the default
            // language key.
            if (TextUtils.isEmpty(msgContent) || TextUtils.isEmpty(msgContent.trim())) {
                mRedPackageContent.setText(LanguageManager.getLangKey("105466"));
            } else {
                mRedPackageContent.setText(msgContent);
            }
        }
        // The listener captures the message from this call, so after a rebind it acts on the
        // newest message only.
        mContentContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored entirely while the red-package manager reports cross-server
                // state.
                if (RedPackageManager.getInstance().isCrossServer()) {
                    return;
                }
                if (redPackageMessage.getMessage() == null || redPackageMessage.getMessage().getAppExtra() == null
                        || redPackageMessage.getMessage().getAppExtra().getEndTimeInfo() == null) {
                    return;
                }

                // The end time is compared with server time converted from milliseconds to
                // seconds, so it is treated as seconds. For example, an end time of 1000 against a
                // server time of 1000500 ms (1000 s) is not expired, since 1000 is not less than
                // 1000.
                if (redPackageMessage.getMessage().getAppExtra().getEndTimeInfo().getEndTime() < TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000) {
                    int expiredTipType = redPackageMessage.getMessage().getAppExtra().getEndTimeInfo().getExpiredTipType();
                    ToastUtil.showShortToastCenter(MessageExtraSpan.getContentByType(redPackageMessage.getMessage().getAppExtra().getEndTimeInfo().getExpiredTip(), expiredTipType));
                    mRedPackageOpenBack.setVisibility(View.VISIBLE);
                    // When the switch allows it, the in-memory status is set to expired and the
                    // message record is written back asynchronously, so the overlay also shows on
                    // later binds. The write is skipped when the message info or its channel
                    // cannot be found.
                    if (SwitchManager.get().isSupportTapUpdateRedPackageMessageDB()) {
                        /**
                         * 更新一下 MessageInfo 数据库里面的红包状态：status字段的值 0：未过期 1：已过期
                         * 当过期后，玩家点击红包，需要更新一下对于相应红包的状态
                         */
                        redPackageMessage.getMessage().getAppExtra().setStatus(1);
                        MessageInfo msgInfo = ((BaseMessage) redPackageMessage.getMessage()).getMessage();
                        if (msgInfo != null) {
                            ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(
                                    msgInfo.getChannelType().value(), msgInfo.getChannelId());
                            if (channelInfo != null) {
                                ECKDBManager.getInstance().getMessageDB().asyncUpdateMessage(channelInfo, msgInfo);
                            }
                        }
                    }
                    // An expired tap stops here and never reaches the click forwarding below.
                    return;
                }

                ContentInfo contentInfo = redPackageMessage.getMessage().getAppExtra().getContentInfo();
                int fromServerId = redPackageMessage.getMessage().getAppExtra().getFromServerId();

                // Without content info, a tap on a live package does nothing.
                if (contentInfo != null) {
                    String clickParam = contentInfo.getClickParam();
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "clickParam" + ":" + clickParam);
                    }
                    // In half-screen mode the chat frame is hidden only when it is full screen;
                    // otherwise it is always hidden before the click is forwarded.
                    if (SwitchManager.get().isHalfScreenOpEnable()) {
                        if (ChatFragmentManager.get().isFullScreen()) {
                            ChatFragmentManager.get().hideChatFrameLayout();
                        }
                    } else {
                        ChatFragmentManager.get().hideChatFrameLayout();
                    }

                    // The origin server id from the app extra is passed along with the click
                    // parameter.
                    ECKClickExtraInfo eckClickExtraInfo = new ECKClickExtraInfo();
                    eckClickExtraInfo.setFromServerId(fromServerId);
                    UnityManager.get().getAPI().specialMessageClick(clickParam, eckClickExtraInfo);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + clickParam);
                    }
                }
            }
        });
    }

}
