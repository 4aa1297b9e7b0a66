/*
 * Describes a conversation as seen by callers: its identity, its unread, pin and draft state, its
 * messages, and the actions that send, resend, recall or save content, with T as the type of the
 * controller it exposes. The shared COMPARATOR orders conversation lists through this interface
 * alone. It uses only isTop, getTopTime and getLastMessage of each conversation, plus getTime of
 * that last message.
 */
package com.dalrolio.ecg.chat.core.model;

import android.net.Uri;

import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public interface IConversation<T> extends IConversationCapability {

    /**
     * Puts nulls last and pinned conversations before all others, sorting pinned ones by newest
     * pin time and the rest by newest last message, with conversations lacking a last message at
     * the end. For example, pinned A (200) and B (100), unpinned C with a message at 50 and D with
     * none come out as A, B, C, D.
     */
    Comparator<IConversation> COMPARATOR = new Comparator<IConversation>() {
        @Override
        public int compare(IConversation o1, IConversation o2) {
            if (o1 == null) {
                return o2 == null ? 0 : 1;
            }
            if (o2 == null) {
                return -1;
            }

            if (o1.isTop()) {
                if (o2.isTop()) {
                    // 置顶频道排序规则
                    return compareTopMessage(o1, o2);
                }
                return -1;
            } else {
                if (o2.isTop()) {
                    return 1;
                } else {
                    // 普通频道排序规则
                    return compareLastMessage(o1, o2);
                }
            }
        }

        // 置顶频道排序规则
        private int compareTopMessage(IConversation o1, IConversation o2) {
            // Equal pin times compare as 0 with no tie-break, so such conversations keep whatever
            // order the sorting routine leaves them in.
            if (o1.getTopTime() > o2.getTopTime()) {
                return -1;
            } else if (o1.getTopTime() == o2.getTopTime()) {
                return 0;
            } else {
                return 1;
            }
        }

        // 普通频道排序规则
        private int compareLastMessage(IConversation o1, IConversation o2) {
            // A missing last message counts as the oldest, which is why conversations without
            // messages sink below every conversation that has one.
            if (o1.getLastMessage() == null) {
                return o2.getLastMessage() == null ? 0 : 1;
            }
            if (o2.getLastMessage() == null) {
                return -1;
            }
            return compareMessageTime(o1.getLastMessage(), o2.getLastMessage());
        }

        // 对比两个消息时间
        private int compareMessageTime(IMessage o1, IMessage o2) {
            if (o1 == null) {
                return o2 == null ? 0 : 1;
            }
            if (o2 == null) {
                return -1;
            }
            if (o1.getTime() > o2.getTime()) {
                return -1;
            } else if (o1.getTime() == o2.getTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    ChannelType getChannelType();

    String getChannelId();

    String getDraft();

    List<IInputContent> getDraftAtList();

    T getChannelController();

    boolean markAsRead();

    boolean isBlock();

    boolean hasDraft();

    boolean hasUnread();

    int getUnreadCount();

    long getTopTime();

    boolean isTop();

    boolean isNoDisturb();

    boolean isSingle();

    boolean hasEarliestAtMessage();

    boolean hasUnreadAtMessage();

    List<IMessage> getMessages();

    boolean hasMoreData();

    boolean delete();

    List<IFriend> getAtList();

    String getSendHint();

    IRecipient getRecipient();

    IMessage getEarliestAtMessage();

    List<IMessage> getEarliestAtMessageList();

    /**
     * 获取最后一条IMessage消息
     */
    IMessage getLastMessage();

    /**
     * 获取第一条未读message
     *
     * @return 最早未读消息, 或null
     */
    IMessage getUnreadMessage();

    void sendMessage(String content, MessageInfoExtra appExtra, ArrayList<String> atList, MessageInfo referenceMessage);

    void sendMessageV1(String content, MessageInfoExtra appExtra, ArrayList<String> atList, MessageInfo referenceMessage);

    void sendMessage(String draftContent, List<IInputContent> draftAtList);

    void setTop(boolean isTop, long topTime, boolean sync);

    void resendMessage(IMessage message);

    void saveDraft(String text, List<IInputContent> atContentList);

    void sendHornMessage(String text, List<IInputContent> atContentList, boolean withBubble);

    void sendHornMessage(String text, boolean withBubble);

    void sendPicture(Uri imageUri, int width, int height);

    void sendVoice(String path, int length);

    void sendEmoji(Emoji emoji);

    void setNoDisturb(boolean noDisturb, boolean sync);

    void recallMessage(RecallMessage recallMessage);

}
