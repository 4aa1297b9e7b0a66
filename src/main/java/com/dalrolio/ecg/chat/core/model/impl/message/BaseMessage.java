/*
 * Adapts a MessageInfo record to the IMessage interface used by the chat UI. From the record,
 * global switches, server config and the current user, it derives the display type, the direction,
 * translation eligibility and the list of quick actions. Many getters accept a null record and
 * return empty or default values, while others, such as getReceiver, isRecall and
 * getSupportQuickAction, read the record directly. The static wrap method picks a subclass from
 * the show type. Type, direction and the like flag are fixed in the constructor, while the
 * emoji-only flag is computed on first use and cached.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.DateUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMessage implements IMessage<MessageInfo> {


    private static final String TAG = "BaseMessage";
    protected MessageInfo message;
    protected Type type;
    protected boolean isReceive;
    protected boolean isLike;
    /**
     * Tri-state cache for isOnlyEmojis(): -1 means not yet computed, 1 means emoji-only and 0
     * means not.
     */
    protected int isOnlyEmojis = -1;

    /**
     * Built once from the record and used by getMessageContent and getTranslateContent for special
     * and at-friend messages.
     */
    protected MessageExtraSpan messageSpan;




    public BaseMessage(MessageInfo message) {
        this.message = message;
        this.messageSpan = new MessageExtraSpan(message);

        // The type must be set before the TEXT check below, and a null record falls back to TEXT.
        type = message != null ? MessageShowType.toMessageType(message.getShowType()) : Type.TEXT;

        isReceive = !MessageInfoHelper.isSelfMessage(message);

        // Only text messages are checked against the like emoji; other types also preset
        // isOnlyEmojis to 0, so isOnlyEmojis() returns false for them without scanning content.
        if (Type.TEXT == type) {
            isLike = EmojiManager.isLike(getContent());
        } else{
            isOnlyEmojis = 0;
            isLike = false;
        }
    }

    public String getMessageId() {
        return message == null ? "" : message.getServerUUID();
    }

    @Override
    public String getLocalMessageUuid() {
        return message == null ? "" : message.getLocalUUID();
    }

    @Override
    public String getChannelId() {
        return message == null ? "" : message.getChannelId();
    }

    @Override
    public ChannelType getChannelType() {
        return message == null ? ChannelType.DEFAULT : message.getChannelType();
    }

    @Override
    public MessageInfo getMessage() {
        return message;
    }

    @Override
    public Type getType() {
        return message == null ? Type.TEXT : type;
    }

    @Override
    public MentionType getMentionType() {
        // Values of zero or below map to NONE without calling fromInt.
        if (message != null && message.mentioned > 0) {
            return MentionType.fromInt(message.mentioned);
        } else {
            return MentionType.NONE;
        }
    }

    @Override
    public boolean isSpecialMessage() {
        return message != null && message.getAppExtra() != null && message.getAppExtra().getContentInfo() != null;
    }

    @Override
    public boolean isAtFriendMessage() {
        return message != null && message.getAppExtra() != null && message.getAppExtra().getAtUsers() != null && !message.getAppExtra().getAtUsers().isEmpty();
    }

    @Override
    public MessageInfoExtra getAppExtra() {
        return message == null ? null : message.getAppExtra();
    }

    @Override
    public String getContent() {
        return message == null ? "" : message.getContent();
    }

    @Override
    public Spannable getMessageContent() {
        // Returns null for an empty body; special or at-friend messages use the styled span, and
        // any other message gets a plain SpannableString of the raw content.
        return (message == null || TextUtils.isEmpty(message.getContent())) ?
                null : (isSpecialMessage() || isAtFriendMessage() ? messageSpan.getContent() : new SpannableString(message.getContent()));
    }

    @Override
    public Spannable getTranslateContent() {
        // Follows the same rules as getMessageContent but applies them to the translated text,
        // returning null when no translation is stored.
        return (message == null || TextUtils.isEmpty(message.getTranslatedMessage())) ? null
                : (isSpecialMessage() || isAtFriendMessage()) ? messageSpan.getTranslateContent()
                : new SpannableString(message.getTranslatedMessage());
    }

    @Override
    public IFriend getSender() {
        if (message == null) {
            return null;
        }
        // An empty sender id returns null instead of querying UserManager.
        if (TextUtils.isEmpty(message.getSenderUserId())) {
            return null;
        }
        return BaseFriend.wrap(UserManager.getInstance().getUser(message.getSenderUserId()));
    }

    @Override
    public IRecipient getRecipient() {
        return null;
    }

    @Override
    public IConversation getReceiver() {
        // Needs a non-null record and builds a new Conversation on each call.
        ChannelInfoWrapper channel = ConversationHelper.getChannel(message.getChannelId(), message.getChannelType());
        return new Conversation(channel);
    }

    @Override
    public int getState() {
        return message == null ? 0 : message.getStatus();
    }


    @Override
    public boolean isReceive() {
        return isReceive;
    }

    @Override
    public long getTime() {
        if (message == null) {
            return 0;
        }

        // The server timestamp wins when it is positive, so a pending message with server time 0
        // and local send time 5000 reports 5000.
        if (message.getServerTime() > 0) {
            return message.getServerTime();

        } else {
            return message.getSendLocalTime();
        }
    }

    @Override
    public int getErrorCode() {
        return message.sendErrorCode;
    }

    @Override
    public String getErrorDesc() {
        return getErrorMessageContent();
    }

    /**
     * Dispatches on errorMessageType: 1 returns the raw description, 2 treats it as a language
     * key, and 3 treats it as a game-XML dialog key; code 0 or any other type yields an empty
     * string.
     */
    private String getErrorMessageContent() {
        if (message.sendErrorCode == 0) {
            return "";
        }
        if (message.errorMessageType == 1) {
            return message.errorDescription;
        } else if (message.errorMessageType == 2) {
           // For this error code the banned time is formatted by DateUtil and passed as an
           // argument to the language key.
           if (message.sendErrorCode == 100001) {
               long time = message.getBannedTime();
               String mtime = DateUtil.getTime(time);
               return LanguageManager.getLangKey(message.errorDescription,mtime);
           }
            return LanguageManager.getLangKey(message.errorDescription);
        } else if (message.errorMessageType == 3) {
            return LanguageManager.getInstance().getDialogFromGameXml(message.errorDescription);
        }
        return "";
    }

    @Override
    public boolean isRecall() {
        return message.recalled == 1;
    }


    @Override
    public boolean isExpire() {
        return false;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isCanRecall() {
        // Milliseconds elapsed since the local send time, compared with the configured withdraw
        // window; for example, 30000 elapsed against a window of 120000 allows recall, but only
        // when the status is SEND_SUCCESS.
        long sinceSend = TimeManager.getInstance().getCurrentTimeMS() - message.getSendLocalTime();
        boolean isDisplay = message.getStatus() == MessageStatus.SEND_SUCCESS;
        return sinceSend < ChatApiManager.getInstance().getConfigManager().getConfig().getCanWithdraw() && isDisplay;
    }

    @Override
    public boolean isCanEdit() {
        // Uses the same elapsed-time test as isCanRecall with the edit window, but does not check
        // the send status.
        return TimeManager.getInstance().getCurrentTimeMS() - message.getSendLocalTime() <
                ChatApiManager.getInstance().getConfigManager().getConfig().getCanEdit();
    }

    @Override
    public boolean isOnlyEmojis() {
        // Computed on first call and stored as 1 or 0, so later calls skip the emoji scan.
        if (isOnlyEmojis == -1) {
            isOnlyEmojis = EmojiManager.isOnlyEmojis(getContent()) ? 1 : 0;
        }
        return isOnlyEmojis == 1;
    }

    @Override
    public boolean isLike() {
        return isLike;
    }

    @Override
    public boolean isTranslateEnable() {

        // The checks run as early returns, with the emoji scan and digit test last; only received
        // messages can be translated.
        if (!isReceive()) {
            return false;
        }

        // 文本才支持翻译
        if (getType() != Type.TEXT) {
            return false;
        }

        if (isSpecialMessage()) {
            return false;
        }

        // 语言相同
        if (TranslateHelper.isSameGameLang(message.getOriginalLanguage())) {
            return false;
        }

        // 原始语言未知
        if ("und".equals(message.getOriginalLanguage())) {
            return false;
        }

        final String content = getContent();
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        // 只有eomoji不翻译
        if (isOnlyEmojis()) {
            return false;
        }

        // 是数字不能翻译
        if (TextUtils.isDigitsOnly(content.trim())) {
            // The content is trimmed first, so "  123 " counts as digits only and is not offered
            // for translation.
            return false;
        }

        return true;
    }

    @Override
    public boolean isTranslated() {
        // A stored translation counts only if its language matches the current game language, so a
        // translation kept from an earlier language reports false.
        if (message == null ||
                TextUtils.isEmpty(message.getTranslatedLanguage()) ||
                !TranslateHelper.isSameGameLang(message.getTranslatedLanguage())) {
            return false;
        }

        return !TextUtils.isEmpty(message.getTranslatedMessage());
    }

    @Override
    public boolean isAutoTranslateEnable() {
        if (message == null || !isReceive) {
            return false;
        }
        // Emoji-only and like messages never auto-translate, whatever TranslateHelper decides.
        if (isOnlyEmojis() || isLike()) {
            return false;
        }
        return TranslateHelper.isAutoTranslateEnable(message);
    }

    @Override
    public Single<Boolean> translate() {
        String gameLang;
        // The target language comes from the system locale when that switch is on, and from the
        // game language otherwise.
        if(SwitchManager.get().isTranslateSystemLanguageEnable()){
            gameLang = LanguageManager.getInstance().getLocale(ChatCommonManager.getInstance().getContext());
        } else {
            gameLang = TranslateHelper.getGameLang();
        }

        if (TextUtils.isEmpty(gameLang)) {
            // Without a target language the call resolves to false and no translation request is
            // made.
            return Single.just(false);
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "translate gameLang:" + gameLang);
        }

        // Passes this wrapper itself so the translator can read and update the record.
        return ChatApiManager.getInstance().getTranslate().translate(this, gameLang);
    }

    @Override
    public String getTranslateMessage() {
        return message == null ? null : message.getTranslatedMessage();
    }

    @Override
    public String getOriginMessage() {
        return message == null ? null :  message.getOriginalMessage();
    }

    @Override
    public String getTranslateTip() {
        // Returns null when the original language is missing or matches the game language, an
        // empty string for "und", and otherwise the localized tip with the language name and a
        // trailing space.
        if (message == null || TextUtils.isEmpty(message.getOriginalLanguage())) {
            return null;
        }
        // 语言相同
        if (TranslateHelper.isSameGameLang(message.getOriginalLanguage())) {
            return null;
        }
        final String originalLang = LanguageManager.getOriginalLangByKey(message.getOriginalLanguage());
        return "und".equals(message.getOriginalLanguage()) ? "" : LanguageManager.getLangKey("105321", originalLang) + " ";
    }

    /**
     * 特殊消息不支持这些功能，暂时没找到特别优雅的方式判断，需要屏蔽特殊消息就增加判断就行
     * */
    @Override
    public List<QuickActionType> getSupportQuickAction() {
        // Actions are appended in a fixed order; the card show types below return an empty list
        // before any other check, including TOP.
        List<QuickActionType> supportTypes = new ArrayList<>();
        // 特殊消息不支持这些操作
        if (message.getShowType() == MessageShowType.REDPACKAGE || message.getShowType() == MessageShowType.ACTIVITY_TIP_CARD || message.getShowType() == MessageShowType.ACTIVITY_FINISH_CARD || message.getShowType() == MessageShowType.KILL_STREAK_CARD) {
            return supportTypes;
        }
        // Reply needs a server UUID, so a message not yet acknowledged by the server cannot be
        // replied to.
        if (!TextUtils.isEmpty(message.getServerUUID()) && SwitchManager.get().isReplyMessageEnable()) {
           supportTypes.add(QuickActionType.REPLY);
        }
        // The branch for received messages adds copy, forward, shield toggle, report, save and
        // mute options.
        if (isReceive()) {
            if (isCanCopy()) {
                supportTypes.add(QuickActionType.COPY);
            }
            if (!TextUtils.isEmpty(message.getServerUUID())) {
                if (SwitchManager.get().isFordwardMessageEnable() && isCanForward()) {
                    supportTypes.add(QuickActionType.FORWARD);
                }
                if (SwitchManager.get().isSelectMessageEnable() && isCanForward()) {
                    supportTypes.add(QuickActionType.MUTILPLE_FORWARD);
                }
            }
           // Exactly one of SHIELD or UNSHIELD is added, depending on whether the sender is
           // currently shielded.
           if(!TextUtils.isEmpty(message.getSenderUserId())){
               if(ChatApiManager.getInstance().getChatOp().isShieldFriend(message.getSenderUserId())){
                   supportTypes.add(QuickActionType.UNSHIELD);
               }
               else{
                   supportTypes.add(QuickActionType.SHIELD);
               }
           }

          // When custom avatars are switched on, photo reporting is offered only if the sender's
          // extra info flags a custom picture (value 1); when they are off it is always offered.
          if(SwitchManager.get().isCustomHeadPic()) {
              IFriend messageSender = getSender();
              UserExtraInfo extraInfo = null;
              if(messageSender != null){
                  extraInfo = messageSender.getExtraInfo();
              }
              if (messageSender != null && extraInfo != null && extraInfo.getIsCustomHeadPic() == 1) {
                  supportTypes.add(QuickActionType.REPORT_PHOTO);
              }

          } else {
              supportTypes.add(QuickActionType.REPORT_PHOTO);
          }
            supportTypes.add(QuickActionType.REPORT_MESSAGE);
            if (this instanceof ImageMessage) {
                supportTypes.add(QuickActionType.SAVE_PICTURE);
            }

            // Mute requires three things: the global switch, the GM flag on the current user, and
            // mute capability for this channel type.
            if (SwitchManager.get().isMuteEnable()) {
                boolean isGMPlayer = false;
                UserInfo user = UserManager.getInstance().getCurrentUser();
                if (user != null && user.getExtra() != null && user.getExtra().isModGMFlag()) {//GM 玩家标志
                    isGMPlayer = true;
                }

                boolean isSupportMutePlayer = false;
                if (message.getChannelType() != null && CapabilityHelper.isMute(message.getChannelType().toString())) {//是否支持禁言
                    isSupportMutePlayer = true;
                }
                if (isGMPlayer && isSupportMutePlayer) {
                    supportTypes.add(QuickActionType.MUTE);
                }
            }

        }  else {
            // 自己
            if (isCanCopy()) {
                supportTypes.add(QuickActionType.COPY);
            }
            if (!TextUtils.isEmpty(message.getServerUUID())) {
                if (SwitchManager.get().isFordwardMessageEnable() && isCanForward()) {
                   supportTypes.add(QuickActionType.FORWARD);
                }
                if (SwitchManager.get().isSelectMessageEnable() && isCanForward()) {
                    supportTypes.add(QuickActionType.MUTILPLE_FORWARD);
                }
            }
            if (this instanceof ImageMessage) {
                supportTypes.add(QuickActionType.SAVE_PICTURE);
            }

            // 仅游戏类型为0的消息可撤回
            if(isCanRecall() && message.getGameType() == 0) {
                supportTypes.add(QuickActionType.RECALL);
            }
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG,"android_top_msg: "+ SwitchManager.get().isTopMsgEnable()+ " 该频道是否支持置顶消息: "+ UserManager.getInstance().isTopMsgEnable(message.getChannelType().toString(),message.getChannelId()));
        }

        // TOP needs the global switch, a game context whose config enables message topping, and
        // per-channel permission from UserManager, and it applies to both directions.
        if (SwitchManager.get().isTopMsgEnable()) {  //消息置顶开关
            GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
            if (gameContext != null && gameContext.getConfig() != null) {
                boolean messageTopEnable = gameContext.getConfig().isMessageTopEnable();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG,"messageTopEnable: "+ messageTopEnable);
                }
                if (messageTopEnable && UserManager.getInstance().isTopMsgEnable(message.getChannelType().toString(),message.getChannelId())) {
                    supportTypes.add(QuickActionType.TOP);
                }
            }
        }

        return supportTypes;
    }

    /**
     * Voice and image messages are excluded by class, while GIF, SHARE and GVE_CARD are excluded
     * by type.
     */
    private boolean isCanCopy() {
        return !(this instanceof VoiceMessage) &&
                !(this instanceof ImageMessage) &&
                getType() != Type.GIF &&
                getType() != Type.SHARE &&
                getType() != Type.GVE_CARD;
    }

    @Override
    public boolean isCanForward() {
        //游戏类型36的消息不支持转发， 配置控制
        if (message!= null && SwitchManager.get().isAndroidForwardSpecialChannelOptEnable() && message.getGameType()== 36) {
            return false;
        }
        // GIF and the card show types are never forwardable; audio and unsupported types are
        // blocked only while their switches are on.
        return type != Type.GIF &&
                !(SwitchManager.get().isAndroidBlockAudioMsgForwardEnable() && type == Type.AUDIO) &&
                !(SwitchManager.get().isAndroidUnSupportMsgTypeTipEnable() && type == Type.UNSUPPORT) &&
                !(getMessage() != null && (getMessage().getShowType() == MessageShowType.LUCKYCARD
                        || getMessage().getShowType() == MessageShowType.WITCHCARD
                        || getMessage().getShowType() == MessageShowType.GVE_CARD));
    }

    @Override
    public long getServerTime() {
        return message == null ? 0 : message.getServerTime();
    }

    @Override
    public String getMd5() {
        return null;
    }

    @Override
    public boolean isEqualsMessage(IMessage message) {
        return MessageInfoHelper.isEqualMessage(this, message);
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public MessageExtraSpan getMessageExtraSpan() {
        return messageSpan;
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean isEqualMessageContent(IMessage message) {
        return MessageInfoHelper.isEqualMessageContent(this, message);
    }

    @Override
    public String getLocalPath() {
        return message == null ? null : message.getLocalFilePath();
    }

    @Override
    public boolean isClick() {
        return message == null ? false : message.isClicked();
    }

    @Override
    public void maskAsClick() {
    }

    /**
     * Two wrappers are equal when they have the same concrete class and the same server UUID.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseMessage message = (BaseMessage) o;
        return getMessageId().equals(message.getMessageId());
    }

    @Override
    public int hashCode() {
        return message == null ? 0 : message.hashCode();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Wrapper methods
    ///////////////////////////////////////////////////////////////////////////
    public static IMessage wrap(MessageInfo message) {
        // AUDIO, IMAGE and TIP map to their own subclasses; any other type, and a null record,
        // produce a plain Message.
        if (message != null) {
            final Type msgType = MessageShowType.toMessageType(message.getShowType());
            if (Type.AUDIO == msgType) {
                return new VoiceMessage(message);
            } else if (Type.IMAGE == msgType) {
                return new ImageMessage(message);
            } else if (Type.TIP == msgType) {
                return new TipMessage(message);
            }

        }
        return new Message(message);
    }


    public static IMessage wrapDraftMessage(ChannelInfoWrapper draft) {
        return new DraftMessage(draft);
    }
}
