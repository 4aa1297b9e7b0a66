/*
 * Defines the view model of one chat message, typed by its IMessage. It is also an avatar holder,
 * a MultiItemEntity for the adapter library's multi-type lists, and a translatable item. It
 * exposes display text, sender names and flags, with setters for the avatar, name, time-tip and
 * negative-top layout switches.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import android.text.Spannable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.translate.ITranslate;

public interface IMessageView<T extends IMessage> extends IAvatarView,MultiItemEntity,ITranslate {

    T getMessage();

    Spannable getTranslateContent();

    boolean isShowAvatar();

    void setShowAvatar(boolean showAvatar);

    boolean isShowName();

    void setShowName(boolean showName);

    boolean showTimeTip();

    void setShowTimeTip(boolean showTimeTip);

    boolean isReceive();

    CharSequence getName();

    CharSequence getAllianceAndUserName();

    CharSequence getSeverIdAllianceAndUserName();

    CharSequence getSeverIdAndUserName();

    boolean isSVip();

    boolean isLeft();

    CharSequence getVip();

    CharSequence getErrorTip();

    CharSequence getTimeTip();

    boolean isRecalled();

    void setItemNegativeTop(boolean itemNegativeTop);

    boolean isSetItemNegativeTop();

    Spannable getMessageContent();

    boolean isRtl();

    CharSequence getUTCTimeTip();
    int getState();

    /**
     * 是否特殊类型的消息
     */
    boolean isSpecialMessage();

    /**
     * Text, image and red-package kinds each come as a receive and send pair; tip and
     * member-attribute have one kind each.
     */
    enum Type{
        TEXT_RECEIVE,
        TEXT_SEND,
        IMAGE_RECEIVE,
        IMAGE_SEND,
        RED_PACKAGE_RECEIVE,
        RED_PACKAGE_SEND,
        TIP,
        MEMBER_ATTRIBUTE,
    }
}
