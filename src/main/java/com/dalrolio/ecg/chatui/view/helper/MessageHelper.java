/*
 * Builds the text previews shown for conversations and messages. The preview is an optional
 * colored mention tag, then a sender prefix for non-single conversations, then a per-type summary
 * of the message. Recalled messages show a sender plus a recall phrase, and media types show
 * localized bracketed labels. Also finds a message's position in a list of message views by id.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import java.util.List;

public class MessageHelper {

    private static final String TAG = "MessageHelper";

    /**
     * The message is wrapped before formatting. If formatting throws, the text appended before the
     * failure is returned, usually an empty string.
     */
    public static String getMessageContent(MessageInfo message) {
        SpannableStringBuilder conversationMessage = new SpannableStringBuilder();
        try {
            conversationMessage = appendMessageContent(conversationMessage, BaseMessage.wrap(message));
        } catch (Exception ignore) {
        }

        return conversationMessage.toString();
    }

    /**
     * 会话内容
     *
     * @param conversation 会话
     * @return 富文本内容
     */
    public static Spannable getConversationContent(IConversation conversation) {
        SpannableStringBuilder conversationMessage = new SpannableStringBuilder();
        try {
            // Thrown on purpose so the catch below logs the problem and an empty preview is
            // returned.
            if (conversation == null || conversation.getLastMessage() == null) {
                throw new IllegalArgumentException("Conversation or LastMessage is null!");
            }
            // 会话@提示
            IMessage earliestMessage;
            // The switch picks between the first entry of the earliest-mention list and a single
            // earliest-mention message.
            if (SwitchManager.get().isMentionFunctionOptimizeEnable()) {
                List<IMessage> earliestAtMessageList = conversation.getEarliestAtMessageList();
                earliestMessage = earliestAtMessageList != null && earliestAtMessageList.size() > 0
                        ? earliestAtMessageList.get(0) : null;
            } else {
                earliestMessage = conversation.getEarliestAtMessage();
            }
            Spannable conversationAtTip = getConversationAtTip(earliestMessage);
            conversationMessage.append(conversationAtTip);

            // 发送人前缀
            IMessage lastMessage = conversation.getLastMessage();
            // The prefix is skipped for recalled messages, whose recall text adds its own name,
            // and for single conversations. Received messages use the sender's name; sent ones use
            // a localized self label.
            if (!lastMessage.isRecall() && !conversation.isSingle()) {
                if (lastMessage.isReceive()) {
                    IFriend iFriend = lastMessage.getSender();
                    if (iFriend != null && !TextUtils.isEmpty(iFriend.getName())) {
                        conversationMessage.append(iFriend.getName()).append(" : ");
                    }
                } else {
                    conversationMessage.append(LanguageManager.getLangKey("105347")).append(" : ");
                }
            }
            // Reassigned because appendMessageContent can return a different builder. For TIP
            // messages it does, and the mention tag and prefix built above are not in that result.
            conversationMessage = appendMessageContent(conversationMessage, lastMessage);
        } catch (Exception e) {
            SDKLog.e(TAG, "getConversationContent", e);
        }
        return conversationMessage;
    }

    /**
     * 会话@提示富文本
     */
    public static Spannable getConversationAtTip(IMessage atMessage) {
        // A null message counts as NONE, and NONE adds no text. The color span is set only when a
        // tag was actually appended.
        IMessage.MentionType mentionType = atMessage == null ? IMessage.MentionType.NONE : atMessage.getMentionType();
        SpannableStringBuilder mentionBuilder = new SpannableStringBuilder();
        if (mentionType != null) {
            int atColor = FriendAtManager.get().getAtColor(true, FriendAtManager.TYPE_SPAN_MESSAGE_CONVERSATION);
            if (mentionType == IMessage.MentionType.ALL) {
                mentionBuilder.append("[").append(LanguageManager.getLangKey("chat_at_all")).append("]");
            } else if (mentionType == IMessage.MentionType.ME) {
                mentionBuilder.append("[").append(LanguageManager.getLangKey("chat_at_me")).append("]");
            }
            int mentionLength = mentionBuilder.length();
            if (mentionLength > 0) {
                // INCLUSIVE_EXCLUSIVE keeps the color from spreading to the text appended after
                // the tag.
                mentionBuilder.setSpan(new ForegroundColorSpan(atColor),
                        0, mentionLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return mentionBuilder;
    }

    /**
     * Branch order matters: recall is checked first, then special and at-friend messages, then
     * message types. The else branch appends the message's own spannable content, which may be
     * null.
     */
    public static SpannableStringBuilder appendMessageContent(SpannableStringBuilder builder, IMessage message) {
        if (message.isRecall()) {
            builder = getRecallContent(builder, message);
        } else if (message.isSpecialMessage() || message.isAtFriendMessage()) {
            Spannable extraSpan = message.getMessageExtraSpan() != null ? message.getMessageExtraSpan().getContent() : new SpannableString("");
            // Only the string is appended, so any styling on the extra span is dropped.
            builder.append(extraSpan.toString());
        } else if (IMessage.Type.DRAFT == message.getType()) {
            builder.append(message.getContent());
        } else if (IMessage.Type.AUDIO == message.getType()) {
            builder.append("[" + LanguageManager.getLangKey("132156") + "]");
        } else if (IMessage.Type.IMAGE == message.getType()) {
            builder.append("[" + LanguageManager.getLangKey("132157") + "]");
        } else if (IMessage.Type.EMOJ == message.getType()) {
            builder.append(message.getContent());
        } else if (IMessage.Type.TIP == message.getType()) {
            String content = message.getContent();
            SpannableStringBuilder tipBuilder = new SpannableStringBuilder();
            tipBuilder.append(content);
            // TIP content replaces the builder instead of being appended to it, discarding earlier
            // text.
            builder = tipBuilder;
        } else if (IMessage.Type.GIF == message.getType()) {
            builder.append("[" + LanguageManager.getLangKey("13215712") + "]");
        } else {
            Spannable messageContent = message.getMessageContent();
            if (messageContent != null) {
                builder.append(messageContent);
            }
        }
        return builder;
    }

    /**
     * Appends the sender name (received) or the self label (sent), then the recall phrase. It then
     * cuts from the first occurrence of the "message_edit" text to the end, so only the part of
     * the recall phrase before that text is shown.
     */
    private static SpannableStringBuilder getRecallContent(SpannableStringBuilder builder, IMessage message) {
        if (message.isReceive()) {
            IFriend iFriend = message.getSender();
            if (iFriend != null && !TextUtils.isEmpty(iFriend.getName())) {
                builder.append(iFriend.getName()).append(" ");
            }
        } else {
            builder.append(LanguageManager.getLangKey("105347")).append(" ");
        }
        String message_recall = LanguageManager.getLangKey("message_recall");
        String message_edit = LanguageManager.getLangKey("message_edit");
        builder.append(message_recall);
        int indexEnd = builder.toString().indexOf(message_edit);
        int length = builder.toString().length();
        if (indexEnd >= 0 && length >= indexEnd) {
            builder = builder.delete(indexEnd, length);
        }
        return builder;
    }

    /**
     * A linear scan that returns the first index whose message id equals messageId. It returns -1
     * for a null or empty list, an empty id or no match, and logs the elapsed time only when debug
     * logging is on.
     */
    public static int getMessagePosition(List<IMessageView> messages, String messageId) {
        long startTime = SDKLog.isDebugLoggable() ? System.currentTimeMillis() : 0;
        if (messages == null || messages.size() == 0) {
            return -1;
        }

        int size = messages.size();

        for (int i = 0; i < size; i++) {
            IMessageView messageView = messages.get(i);

            // Null views and views without a message are skipped rather than failing the search.
            if (!TextUtils.isEmpty(messageId)
                    && messageView != null
                    && messageView.getMessage() != null
                    && messageId.equals(messageView.getMessage().getMessageId())) {
                if (SDKLog.isDebugLoggable()) {
                    int duration = (int) (System.currentTimeMillis() - startTime);
                    SDKLog.d(TAG, "getMessagePosition duration = " + duration);
                }
                return i;
            }
        }

        return -1;
    }

}
