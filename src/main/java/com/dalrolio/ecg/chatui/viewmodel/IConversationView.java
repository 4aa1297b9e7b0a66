/*
 * Defines the view model of one conversation, typed by its IConversation, and joins avatar
 * handling with conversation capabilities. It exposes display data such as title, content, time
 * and unread state, plus the draft with its mention list and the message views. Top and no-disturb
 * flags are read and set here. It also carries the actions that send, resend and recall text,
 * horn, emoji, picture and voice messages.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import android.net.Uri;
import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationCapability;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;

import java.util.ArrayList;
import java.util.List;

public interface IConversationView<T extends IConversation> extends IAvatarView, IConversationCapability {

    T getConversation();

    CharSequence getTitle();

    Spannable getContent();

    boolean hasUnread();

    int getUnreadCount();

    IMessage getUnreadMessage();

    boolean hasMoreData();

    boolean hasDraft();

    String getDraft();

    List<IInputContent> getDraftAtList();

    /**
     * The draft text and its mention inputs are passed in one call, so they are saved together.
     */
    void saveDraft(String draft, List<IInputContent> atList);

    List<IFriend> getAtList();

    String getTime();

    List<IMessageView> getMessages();

    boolean dividerEnable();

    boolean markAsRead();

    boolean isDeleteEnable();

    boolean delete();

    boolean isTop();

    void setTop(boolean isTop, long topTime);

    boolean isNoDisturb();

    void setNoDisturb(boolean isNoDisturb);

    //是否为国家频道会话
    boolean isCountry();

    //发送消息操作
    void sendMessage(String content, MessageInfoExtra extra, ArrayList imgList, MessageInfo messageInfo);

    /**
     * Takes the same parameters as the sendMessage overload above; imgList is a raw ArrayList, so
     * its element type goes unchecked.
     */
    void sendMessageV1(String content, MessageInfoExtra extra, ArrayList imgList, MessageInfo messageInfo);

    void recallMessage(RecallMessage recallMessage);

    void sendMessage(String content, List<IInputContent> atList);

    void resendMessage(IMessage message);

    void sendHornMessage(String content, boolean isBlock);

    /**
     * Horn overload that also carries the mention inputs of the content.
     */
    void sendHornMessage(String content, List<IInputContent> atList, boolean isBlock);

    void sendEmoji(Emoji emoji);

    void sendPicture(Uri uri, int width, int height);

    void sendVoice(String url, int duration);

    String getSendHint();

    //消息发送权限
    boolean isSendEnable();
}
