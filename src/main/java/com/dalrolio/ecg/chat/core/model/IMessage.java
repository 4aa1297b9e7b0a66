/*
 * Describes one chat message for display and for actions on it: its type, sender and receiver,
 * time and state, rendered content, and what may be done with it, with T as the type returned by
 * getMessage. It also takes on translation and quick-action abilities from its parent interfaces.
 * Its two enums give the target of an @-mention and the kind of content.
 */
package com.dalrolio.ecg.chat.core.model;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.IQuickActionOperation;
import com.dalrolio.ecg.chat.translate.ITranslate;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

public interface IMessage<T> extends ITranslate, IQuickActionOperation {

    Type getType();

    ChannelType getChannelType();

    String getMessageId();

    String getChannelId();

    IConversation getReceiver();

    boolean isValid();

    /**
     * 消息错误码, 如果消息发送失败, 该字段有值
     *
     * @return 错误码
     */
    int getErrorCode();

    /**
     * 错误描述
     */
    String getErrorDesc();

    IFriend getSender();

    IRecipient getRecipient();

    boolean isClick();

    void maskAsClick();

    long getTime();

    long getServerTime();

    IMessage.MentionType getMentionType();

    boolean isAtFriendMessage();

    boolean isReceive();

    int getState();

    String getLocalMessageUuid();

    String getUrl();

    boolean isEqualsMessage(IMessage message);

    boolean isEqualMessageContent(IMessage message);

    boolean isSpecialMessage();

    boolean isOnlyEmojis();

    void prepare();

    MessageExtraSpan getMessageExtraSpan();

    Spannable getMessageContent();

    Spannable getTranslateContent();

    MessageInfoExtra getAppExtra();

    int getDuration();

    /**
     * 获取app内的文件地址，转发用
     */
    String getLocalPath();

    String getContent();

    T getMessage();

    boolean isExpire();

    String getMd5();

    boolean isCanForward();

    boolean isCanRecall();

    boolean isCanEdit();

    boolean isRecall();

    /**
     * fromInt switches on literal numbers rather than on the value field, so the two must be kept
     * in step by hand; any code other than 1 or 2, including 0 and unknown codes, yields NONE.
     */
    enum MentionType {
        NONE(0),
        ALL(1),
        ME(2);

        int value;

        MentionType(int value) {
            this.value = value;
        }

        public static MentionType fromInt(int value) {
            switch (value) {
                case 1:
                    return ALL;
                case 2:
                    return ME;
                default:
                    return NONE;
            }
        }
    }

    boolean isLike();

    /**
     * The number in each trailing comment equals that constant's ordinal(), so adding a constant
     * anywhere but the end would shift later ordinals away from those numbers.
     */
    enum Type {
        TEXT, // 0 文本, 大部分在这
        IMAGE, // 1 图片
        GIF, // 2 图片
        AUDIO, // 3 语音
        EMOJ, // 4 Emoj表情
        TIP,//5提示
        SYSTEM_TIP, // 6 系统提示
        RED_PACKAGE, // 7 红包
        MEMBER_ATTRIBUTE, // 8 成员属性
        DRAGON_MATE,// 9 龙配信息
        DRAFT, //10 草稿
        SHARE, //11 分享
        BUILDINGS_OCCUPY, // 12 城市占领消息
        LUCKY_CARD, // 13 放置的幸运卡消息
        WITCH_CARD, // 14 女巫卡
        UNSUPPORT, // 15 未支持消息
        ACTIVITY_FINISH_CARD, // 16 活动结束卡
        ACTIVITY_TIP_CARD ,// 17 活动零点活动卡
        GVE_CARD, // 18 野蛮人卡
        KILL_STREAK_CARD // 19 连杀卡
    }
}
