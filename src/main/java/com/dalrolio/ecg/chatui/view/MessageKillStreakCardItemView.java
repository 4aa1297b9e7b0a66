/*
 * Renders a kill-streak MVP card message: a nine-patch background with an optional overlay, left,
 * right and middle hero images, the MVP user's avatar and name, an honor badge, an achievement
 * title and a like bar. All card data comes from the kill message in the image info of the
 * message's app extra. If any link in that chain is null, rendering stops early and the views keep
 * what they showed before. Views are found and the avatar is resized once, after inflation. The
 * like bar is bound on each setMessageContent and unbound when the view leaves the window.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ImageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.ShowUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.TitleInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.helper.KillStreakCardResourceHelper;
import com.dalrolio.ecg.chatui.view.helper.KillStreakNotifyContentHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.KillStreakCardMessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.KillStreakHeroGroupView;
import com.dalrolio.ecg.chatui.widget.MessageLikeBarView;

public class MessageKillStreakCardItemView extends MessageItemView {

    private RelativeLayout bgContainer;
    private RelativeLayout overlayContainer;
    private KillStreakHeroGroupView sideHeroGroup;
    private ImageView middleHeroView;
    private AvatarView avatarView;
    private ImageView honorBadgeView;
    private InnerStrokeTextView userNameView;
    private InnerStrokeTextView achievementView;
    private MessageLikeBarView messageLikeBar;

    public MessageKillStreakCardItemView(Context context) {
        super(context);
    }

    public MessageKillStreakCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageKillStreakCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgContainer = findViewById(R.id.ecg_chatui_kill_streak_bg);
        overlayContainer = findViewById(R.id.ecg_chatui_kill_streak_overlay);
        sideHeroGroup = findViewById(R.id.ecg_chatui_kill_streak_side_hero_group);
        middleHeroView = findViewById(R.id.ecg_chatui_kill_streak_middle_hero);
        avatarView = findViewById(R.id.avatar_layout);
        honorBadgeView = findViewById(R.id.ecg_chatui_kill_streak_honor_badge);
        userNameView = findViewById(R.id.ecg_chatui_kill_streak_user_name);
        achievementView = findViewById(R.id.ecg_chatui_kill_streak_achievement);
        messageLikeBar = findViewById(R.id.ecg_chatui_message_like_bar);
        // Runs after the lookups above, because it needs avatarView to be set.
        applyKillStreakAvatarSize();
    }

    /**
     * Clears the avatar's padding. The background and avatar image are set to the container size
     * and the frame to its own, separate frame size.
     */
    private void applyKillStreakAvatarSize() {
        if (avatarView == null) {
            return;
        }
        // Clear the avatar padding and apply the kill-streak card sizes.
        avatarView.setPadding(0, 0, 0, 0);
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_kill_streak_avatar_container_size);
        int frameSize = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_kill_streak_avatar_frame_size);
        resizeView(avatarView.getBgView(), avatarSize);
        resizeView(avatarView.getAvatarView(), avatarSize);
        resizeView(avatarView.getFrameView(), frameSize);
    }

    /**
     * Changes the view's existing layout params in place. A null view, or a view with no layout
     * params yet, is left as it is.
     */
    private void resizeView(View view, int sizePx) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = sizePx;
        params.height = sizePx;
        view.setLayoutParams(params);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T message) {
        // instanceof is false for null, so a null item is ignored along with items of other types.
        if (!(message instanceof KillStreakCardMessageItem)) {
            return;
        }
        KillStreakCardMessageItem item = (KillStreakCardMessageItem) message;
        // Stores the item as the base class's current message view before anything else uses it.
        mMessageView = item;
        mMessageLongClick.setMessageItemView(this, item.getMessage());
        // Long-click is set on both the background and the overlay, so a press on either layer
        // opens the message menu.
        bgContainer.setOnLongClickListener(mMessageLongClick);
        overlayContainer.setOnLongClickListener(mMessageLongClick);
        renderCard(item);
        bindLikeBar(item);
    }

    private void renderCard(KillStreakCardMessageItem item) {
        // The cast assumes the item wraps a BaseMessage. A null message leaves the card as it was.
        BaseMessage baseMessage = (BaseMessage) item.getMessage();
        if (baseMessage == null) {
            return;
        }
        MessageInfo messageInfo = baseMessage.getMessage();
        MessageInfoExtra appExtra = messageInfo == null ? null : messageInfo.getAppExtra();
        ImageInfo.MineWarKillMVPMessage killMessage = getKillMessage(appExtra);
        // Without a kill message nothing is hidden or cleared, so the images and texts from the
        // previous bind stay.
        if (killMessage == null) {
            return;
        }
        KillStreakCardResourceHelper.loadNinePatchBackground(
                bgContainer,
                killMessage.getBgImageName(),
                0);
        // An empty overlay name hides the overlay container. Otherwise it is shown and loaded the
        // same way as the background.
        if (TextUtils.isEmpty(killMessage.getOverlayImageName())) {
            overlayContainer.setVisibility(View.GONE);
        } else {
            overlayContainer.setVisibility(View.VISIBLE);
            KillStreakCardResourceHelper.loadNinePatchBackground(
                    overlayContainer,
                    killMessage.getOverlayImageName(),
                    0);
        }
        KillStreakCardResourceHelper.loadHeroImage(
                sideHeroGroup.getLeftHeroView(),
                killMessage.getLeftHeroImageName(),
                0,
                KillStreakCardResourceHelper.HeroSlot.LEFT);
        KillStreakCardResourceHelper.loadHeroImage(
                sideHeroGroup.getRightHeroView(),
                killMessage.getRightHeroImageName(),
                0,
                KillStreakCardResourceHelper.HeroSlot.RIGHT);
        KillStreakCardResourceHelper.loadHeroImage(
                middleHeroView,
                killMessage.getMiddleHeroImageName(),
                0,
                KillStreakCardResourceHelper.HeroSlot.MIDDLE);
        // appExtra cannot be null here, since a non-null kill message came from it. The guard only
        // repeats that case.
        bindMvpUser(appExtra == null ? null : appExtra.getShowUserInfo());
        bindHonorBadge(killMessage.getHonorBadgeImageName());
        bindAchievement(killMessage.getAchievementInfo());
    }

    private ImageInfo.MineWarKillMVPMessage getKillMessage(MessageInfoExtra appExtra) {
        if (appExtra == null || appExtra.getImageInfo() == null) {
            return null;
        }
        return appExtra.getImageInfo().getMineWarKillMVPMessage();
    }

    private void bindMvpUser(ShowUserInfo showUserInfo) {
        // Without user info, only the name is hidden. The avatar keeps its previous image.
        if (showUserInfo == null) {
            userNameView.setVisibility(View.GONE);
            return;
        }
        // The cached user is preferred. When it is missing and a head URL is given, a temporary
        // UserInfo is built with that photo URL and, if present, the user name. With neither, the
        // avatar is left unchanged.
        UserInfo userInfo = UserManager.getInstance().getUser(showUserInfo.getUserId());
        if (userInfo == null && !TextUtils.isEmpty(showUserInfo.getHeadUrl())) {
            userInfo = new UserInfo(showUserInfo.getUserId());
            userInfo.setPhotoUrl(showUserInfo.getHeadUrl());
            if (!TextUtils.isEmpty(showUserInfo.getUserName())) {
                userInfo.setUserName(showUserInfo.getUserName());
            }
        }
        if (userInfo != null) {
            ChatUIManager.get().getAvatar().setAvatar(avatarView, userInfo);
        }
        // The name comes from showUserInfo through the helper, independent of the avatar lookup.
        // The name can therefore show even when no avatar was set.
        String nameText = KillStreakNotifyContentHelper.buildMvpDisplayName(showUserInfo);
        if (TextUtils.isEmpty(nameText)) {
            userNameView.setVisibility(View.GONE);
        } else {
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setText(nameText);
        }
    }

    private void bindHonorBadge(String honorBadgeImageName) {
        if (TextUtils.isEmpty(honorBadgeImageName)) {
            // INVISIBLE, unlike GONE, keeps the badge's space in the layout, so nearby views do
            // not shift when there is no badge.
            honorBadgeView.setVisibility(View.INVISIBLE);
            return;
        }
        honorBadgeView.setVisibility(View.VISIBLE);
        KillStreakCardResourceHelper.loadCdnImage(honorBadgeView, honorBadgeImageName, 0);
    }

    private void bindAchievement(TitleInfo titleInfo) {
        // The helper resolves the display text from the title info, and an empty result hides the
        // achievement line.
        String text = KillStreakNotifyContentHelper.resolveAchievementText(titleInfo);
        if (TextUtils.isEmpty(text)) {
            achievementView.setVisibility(View.GONE);
            return;
        }
        achievementView.setVisibility(View.VISIBLE);
        achievementView.setText(text);
    }

    private void bindLikeBar(KillStreakCardMessageItem item) {
        // When the like bar is absent or the item has no message, nothing changes, including the
        // bar's visibility.
        if (messageLikeBar == null || item.getMessage() == null) {
            return;
        }
        Object rawMessage = item.getMessage().getMessage();
        if (!(rawMessage instanceof MessageInfo)) {
            messageLikeBar.setVisibility(View.GONE);
            return;
        }
        MessageInfo messageInfo = (MessageInfo) rawMessage;
        // The like bar is given a channel built from the message's channel id, channel type and
        // room id.
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelId(messageInfo.getChannelId());
        channelInfo.setChannelType(messageInfo.getChannelType());
        channelInfo.setRoomId(messageInfo.getRoomId());
        messageLikeBar.bind(messageInfo, channelInfo);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The like bar is released before the base class handles detaching.
        if (messageLikeBar != null) {
            messageLikeBar.unbind();
        }
        super.onDetachedFromWindow();
    }
}
