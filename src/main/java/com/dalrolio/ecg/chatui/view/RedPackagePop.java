/*
 * Shows one red-package chat message as a full-width popup window. The constructor inflates the
 * layout and binds its child views, setData fills them from a MessageInfo and installs the click
 * handlers, and one of the two show methods puts the popup on screen. setData has to run before
 * showing, because it is what fills the title, content text, icon and avatar and wires up both
 * click targets. A click on the popup body dismisses it and forwards the message's click parameter
 * and source server id to the game side through UnityManager. A click on the avatar opens the
 * sender's player view and hides the chat frame.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.helper.LocalResourceHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.ContextUtil;

public class RedPackagePop extends PopupWindow {

    protected NameView mTitleView;
    protected AvatarView mAvatarView;
    protected TextView mTitleName;

    private TextView mRedPackageContent;
    private ImageView mRedPackageImg;

    /**
     * Root of the inflated layout, and also the view that receives the body click listener set in
     * setData.
     */
    private View mMenuView;
    /**
     * Kept for resource lookups when setData resolves the package icon drawable.
     */
    private Context mContext;
    private static final String TAG = "RedPackagePop";

    public RedPackagePop(Context context) {
        super(context);
        this.mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no root, so the size declared on the layout's own root is not applied; the
        // width and height set below decide the window size instead.
        mMenuView = inflater.inflate(R.layout.ecg_chatui_redpacakge_pop, null);
        //设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setTouchable(true);
        //实例化一个ColorDrawable颜色为全透明
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //不可以让点击消失
        this.setOutsideTouchable(false);

        mRedPackageContent = mMenuView.findViewById(R.id.ecg_chatui_chat_message_red_package_content);
        mRedPackageImg = mMenuView.findViewById(R.id.ecg_chatui_chat_message_red_package_img);
        mAvatarView = mMenuView.findViewById(R.id.ecg_chatui_avater_container);
        mTitleView = mMenuView.findViewById(R.id.ecg_chatui_chat_message_title);
        mTitleName = mMenuView.findViewById(R.id.ecg_chatui_name_text);
    }

    /**
     * Fills the views from messageInfo and replaces any click listeners set by an earlier call. A
     * null message leaves every view and listener as they were.
     */
    public void setData(final MessageInfo messageInfo) {

        if (messageInfo != null) {
            if (messageInfo.getSenderInfo() != null) {
                mTitleView.setVisibility(View.VISIBLE);
                mTitleName.setTextColor(ContextUtil.getAppContext().getResources().getColor(R.color.ecg_chatui_chat_notify_red_package_title_text_color));
                mTitleName.setTextSize(15f);//字号
                // The title name comes only from the message's sender info here, not from the
                // cached user; the avatar further down prefers the cached user.
                IFriend iFriend = BaseFriend.wrap(messageInfo.getSenderInfo());
                if (iFriend != null) {
                    String name = iFriend.getAllianceAndUserName();
                    String alliance = iFriend.getAllianceName();
                    // The name stays plain when it has no "[" or the alliance name is empty;
                    // otherwise the alliance part gets a colour span.
                    if (!name.contains("[") || TextUtils.isEmpty(alliance)) {
                        mTitleView.setName(name, iFriend.getVip(), iFriend.isSVip(), null, null, -1);
                    } else {
                        // The span assumes the name starts with the bracketed alliance, so it
                        // covers the alliance length plus the two brackets. For alliance "ABC" and
                        // name "[ABC]Bob" it covers 0 to 5, which is "[ABC]".
                        SpannableString allianceNameBuilder = new SpannableString(name);
                        //联盟名（含方括号）高亮
                        allianceNameBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff661b")), 0, alliance.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mTitleView.setName(allianceNameBuilder, iFriend.getVip(), iFriend.isSVip(), null, null, -1);
                    }
                }
            } else {
                mTitleView.setVisibility(View.GONE);
            }

            // Content made only of whitespace counts as empty and gets the localized fallback text
            // instead.
            if (!TextUtils.isEmpty(messageInfo.getContent()) && !TextUtils.isEmpty(messageInfo.getContent().trim())) {
                mRedPackageContent.setText(messageInfo.getContent());
            } else {
                mRedPackageContent.setText(LanguageManager.getLangKey("105466"));
            }

            //设置红包图片
            if (messageInfo != null && messageInfo.getAppExtra() != null) {
                MessageInfoExtra messageInfoExtra = messageInfo.getAppExtra();
                // The status picks which icon variant is shown, by rewriting the final character
                // of the image name.
                int status = messageInfoExtra.getStatus();
                if (messageInfoExtra.getImageInfo() != null && messageInfoExtra.getImageInfo().getGameShareMessage() != null) {
                    String rightIconImageName = messageInfoExtra.getImageInfo().getGameShareMessage().getRightIconImageName();
                    // With status 1, a name containing "01" gets its last character set to "2", so
                    // "icon_01" becomes "icon_02". Any other status turns a name containing "02"
                    // into one ending in "1". A name already in the target form is left as is.
                    if (status == 1) {
                        if (rightIconImageName != null && rightIconImageName.contains("01")) {
                            StringBuffer stringBuffer = new StringBuffer(rightIconImageName);
                            stringBuffer.replace(rightIconImageName.length() - 1, rightIconImageName.length(), "2");
                            rightIconImageName = stringBuffer.toString();
                        }
                    } else {
                        if (rightIconImageName != null && rightIconImageName.contains("02")) {
                            StringBuffer stringBuffer = new StringBuffer(rightIconImageName);
                            stringBuffer.replace(rightIconImageName.length() - 1, rightIconImageName.length(), "1");
                            rightIconImageName = stringBuffer.toString();
                        }
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
                    }

                    Drawable drawable = null;
                    if (!TextUtils.isEmpty(rightIconImageName)) {
                        // Names in the local cache map to a packaged drawable id; other names are
                        // looked up through the skin library. A null result from either path
                        // leaves the image's current background unchanged.
                        if (LocalResourceHelper.sRedPkgCache.containsKey(rightIconImageName)) {
                            Integer resId = LocalResourceHelper.sRedPkgCache.get(rightIconImageName);
                            if (resId != null) {
                                drawable = mContext.getResources().getDrawable(resId);
                            }
                        } else {
                            drawable = SkinCompatResources.getDrawable(mContext, rightIconImageName);
                        }
                    } else {
                        // A null or empty image name falls back to the default package drawable.
                        drawable = mContext.getResources().getDrawable(R.drawable.ui_liaotian_hongbao_libao_1_01);
                    }

                    if (mRedPackageImg != null && drawable != null) {
                        ViewCompat.setBackground(mRedPackageImg, drawable);
                    }
                }
            }

            // Body click. It is ignored entirely while the red-package manager reports
            // cross-server; otherwise the popup is dismissed before anything is forwarded.
            mMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RedPackageManager.getInstance().isCrossServer()) {
                        return;
                    }
                    dismiss();
                    // When the message has no extra or no content info, nothing is forwarded,
                    // though the popup has already been dismissed by then.
                    if (messageInfo != null && messageInfo.getAppExtra() != null) {
                        ContentInfo contentInfo = messageInfo.getAppExtra().getContentInfo();
                        int fromServerId = messageInfo.getAppExtra().getFromServerId();
                        if (contentInfo != null) {
                            String clickParam = contentInfo.getClickParam();
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, "clickParam:" + clickParam);
                            }
                            // With half-screen operation enabled, the chat frame is hidden only
                            // when it is full screen; with it disabled, the frame is always
                            // hidden.
                            if (SwitchManager.get().isHalfScreenOpEnable()) {
                                if (ChatFragmentManager.get().isFullScreen()) {
                                    ChatFragmentManager.get().hideChatFrameLayout();
                                }
                            } else {
                                ChatFragmentManager.get().hideChatFrameLayout();
                            }
                            ECKClickExtraInfo clickExtraInfo = new ECKClickExtraInfo();
                            clickExtraInfo.setFromServerId(fromServerId);
                            UnityManager.get().getAPI().specialMessageClick(clickParam, clickExtraInfo);
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + clickParam);
                            }
                        }
                    }
                }
            });

            // The avatar comes from the cached user, or from the message's sender info when that
            // user is unknown.
            UserInfo userInfo = UserManager.getInstance().getUser(messageInfo.getSenderUserId());
            IFriend iFriend = userInfo != null ? BaseFriend.wrap(userInfo) : BaseFriend.wrap(messageInfo.getSenderInfo());
            if (iFriend != null) {
                //头像
                ChatUIManager.get().getAvatar().setAvatar(mAvatarView, iFriend);
            }
            // The listener captures the iFriend resolved just above. A message without a sender
            // user id makes the click do nothing.
            mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                        return;
                    }
                    ChatApiManager.getInstance().getGameManager().showPlayer(iFriend);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onClick-chatFrameLayout:" + ChatFragmentManager.get().getChatFrameLayout());
                    }
                    ChatFragmentManager.get().hideChatFrameLayout();
                    // Only when this switch is on is the game told about the chat UI status, and
                    // only after the chat frame has been hidden.
                    if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                        UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0f);
                    }
                }
            });
        }
    }

    /**
     * Sets the bottom animation before showing so the entry uses it, then shows the popup below
     * anchor at the given offsets, aligned with Gravity.BOTTOM.
     */
    public void showAsDropDownBottom(View anchor, int xOffset, int yOffset) {
        //指定popupwinow位置
        this.setAnimationStyle(R.style.windowAnimBottom);
        this.showAsDropDown(anchor, xOffset, yOffset, Gravity.BOTTOM);
    }

    public void showAtLocationBottom(View anchor, int xOffset, int yOffset) {
        //指定popupwinow位置
        this.setAnimationStyle(R.style.windowAnimBottom);
        // With NO_GRAVITY the offsets are measured from the window's top-left corner; anchor only
        // supplies the window token.
        this.showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, yOffset);
    }
}
