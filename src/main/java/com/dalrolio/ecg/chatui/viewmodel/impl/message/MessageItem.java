/*
 * Adapts an IMessage into the IMessageView that the chat list reads, passing sender, time, content
 * and translation queries through to the wrapped message and keeping four display flags that
 * callers set. The static wrap factory picks a subclass from the message type, and each subclass
 * overrides getItemType to return one of the integer codes declared here, usually choosing a
 * receive or send code through isLeft. Some getters fall back to an empty string, null, zero or
 * false when the message or its sender is null, while others call the message directly. wrap reads
 * feature switches and emoji lookups at call time, so the same message can map to a different item
 * class after those change.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.helper.DateUtil;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.Single;

import skin.support.content.res.SkinCompatResources;

public abstract class MessageItem implements IMessageView {
    /**
     * Codes returned by getItemType, all distinct; most kinds have a receive and a send code so
     * both sides can be told apart, while tips, system tips, building occupation, activity and
     * kill-streak items have one code each. The values do not follow declaration order, for
     * example TIP_TYPE is 6 and sits after 12.
     */
    public static final int TEXT_RECEIVE_TYPE = 0;
    public static final int TEXT_SEND_TYPE = 1;
    public static final int IMAGE_RECEIVE_TYPE = 2;
    public static final int IMAGE_SEND_TYPE = 3;
    public static final int RED_PACKAGE_RECEIVE_TYPE = 4;
    public static final int RED_PACKAGE_SEND_TYPE = 5;
    public static final int SHARE_RECEIVE_TYPE = 10;
    public static final int SHARE_SEND_TYPE = 11;
    public static final int SYSTEM_TIP_TYPE = 12;
    public static final int TIP_TYPE = 6;
    public static final int VOICE_RECEIVE_TYPE = 13;
    public static final int VOICE_SEND_TYPE = 14;
    public static final int EMOJIES_SEND_TYPE = 15;
    public static final int EMOJIES_RECEIVE_TYPE = 16;
    public static final int GIF_SEND_TYPE = 17;
    public static final int GIF_RECEIVE_TYPE = 18;
    public static final int BUILDINGS_OCCUPY = 19;
    public static final int LUCKY_CARD_RECEIVE_TYPE = 20;
    public static final int LUCKY_CARD_SEND_TYPE = 21;
    public static final int WITCH_CARD_RECEIVE_TYPE = 22;
    public static final int WITCH_CARD_SEND_TYPE = 23;
    /**
     * The unsupported codes are the only negative values, below every other code.
     */
    public static final int UNSUPPORT_RECEIVE_TYPE = -2;
    public static final int UNSUPPORT_SEND_TYPE = -1;
    public static final int ACTIVITY_FINISH_TYPE = 24;
    public static final int ACTIVITY_TIP_TYPE = 25;
    public static final int GVE_CARD_RECEIVE_TYPE = 26;
    public static final int GVE_CARD_SEND_TYPE = 27;
    public static final int KILL_STREAK_CARD_TYPE = 28;
    /**
     * The wrapped message, read directly by subclasses in getItemType.
     */
    protected IMessage message;

    /**
     * These four flags start false and change only through their setters; the item never computes
     * them itself, so whoever builds the list must set them.
     */
    private boolean showTimeTip;
    private boolean isShowAvatar;
    private boolean isShowName;
    private boolean isSetItemNegativeTop;

    public MessageItem(IMessage message) {
        this.message = message;
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    @Override
    public boolean isReceive() {
        return message.isReceive();
    }

    @Override
    public boolean isRtl() {
        return false;
    }

    @Override
    public boolean isLeft() {
        // isRtl returns false here, so isLeft equals isReceive unless a subclass overrides isRtl;
        // subclasses use isLeft to choose between receive and send codes.
        return isReceive() && !isRtl();
    }

    @Override
    public boolean showTimeTip() {
        return showTimeTip;
    }

    @Override
    public void setShowTimeTip(boolean show) {
        showTimeTip = show;
    }

    @Override
    public boolean isShowAvatar() {
        return isShowAvatar;
    }

    @Override
    public void setShowAvatar(boolean isShowAvatar) {
        this.isShowAvatar = isShowAvatar;
    }

    @Override
    public boolean isShowName() {
        return isShowName;
    }

    @Override
    public void setShowName(boolean isShowName) {
        this.isShowName = isShowName;
    }

    @Override
    public boolean isSetItemNegativeTop() {
        return isSetItemNegativeTop;
    }

    @Override
    public void setItemNegativeTop(boolean setItemNegativeTop) {
        isSetItemNegativeTop = setItemNegativeTop;
    }

    @Override
    public CharSequence getTimeTip() {
        // Formatting is left to DateUtil; getUTCTimeTip passes the same message time to the UTC
        // variant.
        return DateUtil.getTimeToShow(message.getTime());
    }

    @Override
    public CharSequence getUTCTimeTip() {
        return DateUtil.getUTCTimeToShow(message.getTime());
    }

    @Override
    public CharSequence getName() {
        // A message without a sender yields an empty name rather than null, and the three name
        // variants below follow the same rule.
        IFriend sender = message.getSender();
        if (sender == null)
            return "";

        return sender.getName();
    }

    @Override
    public CharSequence getAllianceAndUserName() {
        IFriend sender = message.getSender();
        if (sender == null)
            return "";

        return sender.getAllianceAndUserName();
    }

    @Override
    public CharSequence getSeverIdAllianceAndUserName() {
        IFriend sender = message.getSender();
        if (sender == null)
            return "";

        return sender.getServerIdAllianceAndUserName();
    }

    @Override
    public CharSequence getSeverIdAndUserName() {
        IFriend sender = message.getSender();
        if (sender == null)
            return "";

        return sender.getServerIdAndUserName();
    }

    @Override
    public boolean isSVip() {
        IFriend friend = message.getSender();
        // The short-circuit reports false for a missing sender instead of dereferencing it.
        return friend != null && friend.isSVip();
    }

    @Override
    public CharSequence getVip() {
        IFriend sender = message.getSender();
        // Unlike the name getters, a missing sender gives null here, not an empty string.
        return sender == null ? null : sender.getVip();
    }

    @Override
    public CharSequence getErrorTip() {
        // This and the next content getters return null, or 0 for the state, when no message is
        // wrapped.
        return message == null ? null : message.getErrorDesc();
    }

    @Override
    public int getState() {
        return message == null ? 0 : message.getState();
    }

    @Override
    public Spannable getMessageContent() {
        return message == null ? null : message.getMessageContent();
    }

    @Override
    public Spannable getTranslateContent() {
        return message == null ? null : message.getTranslateContent();
    }

    @Override
    public boolean isRecalled() {
        return message.isRecall();
    }

    @Override
    public boolean isSpecialMessage() {
        return message != null && message.isSpecialMessage();
    }

    @Override
    public void setAvatar(AvatarView imageView) {
        // Loading the sender's avatar into the view is handed to the avatar helper obtained from
        // ChatUIManager.
        ChatUIManager.get().getAvatar().setAvatar(imageView, message.getSender());
    }

    @Override
    public void showPlayer() {
        IFriend friend = message.getSender();
        // The sender is passed as is, so it may be null when the message has no sender.
        ChatApiManager.getInstance().getGameManager().showPlayer(friend);
    }

    @Override
    public int getItemType() {
        // Default code used when a subclass does not override getItemType.
        return TEXT_RECEIVE_TYPE;
    }

    @Override
    public boolean isTranslateEnable() {
        return message != null && message.isTranslateEnable();
    }

    @Override
    public boolean isTranslated() {
        return message != null && message.isTranslated();
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return message != null && message.isAutoTranslateEnable();
    }

    @Override
    public Single<Boolean> translate() {
        // With no message the result completes at once with false, so a subscriber still receives
        // exactly one value.
        if (message != null)
            return message.translate();
        return Single.just(false);
    }

    @Override
    public String getTranslateMessage() {
        // These string getters fall back to an empty string rather than null when no message is
        // wrapped.
        return message == null ? "" : message.getTranslateMessage();
    }

    @Override
    public String getOriginMessage() {
        return message == null ? "" : message.getOriginMessage();
    }

    @Override
    public String getTranslateTip() {
        return message == null ? "" : message.getTranslateTip();
    }

    /**
     * Chooses the item class from the message type at call time; unrecognised types and
     * switched-off features fall back to TextMessageItem, so each case returns a new non-null
     * item.
     */
    public static IMessageView wrap(IMessage message) {
        switch (message.getType()) {
            case TEXT:
                // Emoji-only text gets its own item so it uses the emoji codes rather than the
                // text codes.
                if (message.isOnlyEmojis()) {
                    return new EmojisMessageItem(message);
                } else {
                    return new TextMessageItem(message);
                }
            case IMAGE:
                return new ImageMessageItem(message);

            case TIP:
                return new TipMessageItem(message);

            case RED_PACKAGE:
                // With red packages switched off the message is shown as a plain text item
                // instead.
                if (!SwitchManager.get().isRedPackageEnable())
                    return new TextMessageItem(message);
                return new RedPackageMessageItem(message);

            case SHARE:
                return new ShareMessageItem(message);

            case SYSTEM_TIP:
                return new SystemTipMessageItem(message);

            case AUDIO:
                return new VoiceMessageItem(message);

            case GIF:
                // With GIF expressions switched off the message falls back to a text item before
                // any lookup is done.
                if (!SwitchManager.get().isGifEmojiExpressionEnable())
                    return new TextMessageItem(message);
                String content = message.getContent();
                // Bracketed names are reduced to the bare name before lookup, for example
                // "[smile]" becomes "smile"; replace removes every bracket, so "[a]b]" becomes
                // "ab", and content lacking both outer brackets is looked up unchanged.
                if (!TextUtils.isEmpty(content)) {
                    if (content.startsWith("[") && content.endsWith("]")) {
                        content = content.replace("[", "").replace("]", "");
                    }
                }
                int resId = EmojiManager.getInstance().findEmojiRes(content);
                // The emoji table is checked first, with a downloaded pack's file. A skin drawable
                // with the same name is tried only when neither is found.
                if (resId > 0 || !TextUtils.isEmpty(EmojiManager.getInstance().findEmojiLocalPath(content))) {
                    return new GifMessageItem(message);
                } else {
                    // A drawable is looked up by name through the skin library; a result of 0 or
                    // less means nothing matched and the message is shown as text.
                    resId = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), content, "drawable");
                    if (resId > 0) {
                        return new GifMessageItem(message);
                    } else {
                        return new TextMessageItem(message);
                    }
                }

            case BUILDINGS_OCCUPY:
                return new BuildingsOccupyMessageItem(message);

            case LUCKY_CARD:
                return new LuckyCardMessageItem(message);

            case WITCH_CARD:
                return new WitchCardMessageItem(message);

            case UNSUPPORT:
                return new UnsuportTipMessageItem(message);

            case ACTIVITY_FINISH_CARD:
                return new ActivityFinishMessageItem(message);

            case ACTIVITY_TIP_CARD:
                return new ActivityTipMessageItem(message);

            case GVE_CARD:
                return new GveMessageItem(message);

            case KILL_STREAK_CARD:
                return new KillStreakCardMessageItem(message);

            // Any type not listed above is shown as a text item.
            default:
                return new TextMessageItem(message);
        }
    }
}
