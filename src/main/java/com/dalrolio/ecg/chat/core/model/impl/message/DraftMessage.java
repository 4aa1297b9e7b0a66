/*
 * Presents the unsent draft of a chat channel as a read-only message, so a draft can sit where
 * other IMessage objects are shown, such as a channel's last-message preview. All data comes from
 * the wrapped ChannelInfoWrapper and its channelInfo: channel id, channel type, draft text and
 * draft time. Each getter that reads them checks both for null first and falls back to null,
 * DEFAULT or 0. Every other message feature (translation, recall, editing, forwarding, quick
 * actions, media) is answered with a fixed false, empty or null value, and the two void hooks do
 * nothing.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.Spannable;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class DraftMessage implements IMessage<ChannelInfoWrapper> {
    /**
     * Every draft reports this same id, so two drafts cannot be told apart by id.
     */
    private static final String DRAFT_ID = "draft_id";
    /**
     * May be null; the getters below guard against that, but getReceiver passes it on unchecked.
     */
    protected ChannelInfoWrapper message;

    public DraftMessage(ChannelInfoWrapper channelInfoWrapper) {
        this.message = channelInfoWrapper;
    }

    @Override
    public String getMessageId() {
        return DRAFT_ID;
    }

    @Override
    public String getLocalMessageUuid() {
        return "";
    }

    @Override
    public String getChannelId() {
        // Returns null rather than failing when either the wrapper or its channel info is missing.
        if (message != null && message.channelInfo != null) {
            return message.channelInfo.getChannelId();
        }
        return null;
    }

    @Override
    public ChannelType getChannelType() {
        // Falls back to DEFAULT in three cases: the wrapper is null, its channel info is null, or
        // the channel info has no type.
        if (message != null && message.channelInfo != null) {
            if (message.channelInfo.getChannelType() != null)
                return message.channelInfo.getChannelType();
        }
        return ChannelType.DEFAULT;
    }

    @Override
    public ChannelInfoWrapper getMessage() {
        return message;
    }

    @Override
    public Type getType() {
        return Type.DRAFT;
    }

    @Override
    public MentionType getMentionType() {
        return MentionType.NONE;
    }

    @Override
    public boolean isSpecialMessage() {
        return false;
    }

    @Override
    public boolean isAtFriendMessage() {
        return false;
    }

    @Override
    public MessageInfoExtra getAppExtra() {
        return null;
    }

    @Override
    public String getContent() {
        // Empty or null draft text yields null, not a bare label. For draft text "see you" the
        // result is the localized string for key "132205", then a space, then "see you".
        if (message != null && message.channelInfo != null) {
            if (!TextUtils.isEmpty(message.channelInfo.getDraftText())) {
                return LanguageManager.getLangKey("132205") + " " + message.channelInfo.getDraftText();
            }
        }
        return null;
    }

    @Override
    public Spannable getMessageContent() {
        return null;
    }

    @Override
    public Spannable getTranslateContent() {
        return null;
    }

    @Override
    public IFriend getSender() {
        // Looks up the current user on each call and wraps it, so the sender always follows
        // whoever is logged in now.
        return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public IConversation getReceiver() {
        // Builds a new Conversation from the same wrapper on every call, so repeated calls give
        // distinct objects.
        return new Conversation(message);
    }

    @Override
    public boolean isReceive() {
        return false;
    }

    @Override
    public long getTime() {
        // Uses the draft's own timestamp, which lets drafts be ordered by time next to real
        // messages; 0 when channel data is missing.
        if (message != null && message.channelInfo != null) {
            return message.channelInfo.getDraftTime();
        }
        return 0;
    }

    @Override
    public boolean isRecall() {
        return false;
    }

    @Override
    public boolean isCanRecall() {
        return false;
    }

    @Override
    public boolean isCanEdit() {
        return false;
    }

    @Override
    public boolean isOnlyEmojis() {
        return false;
    }

    @Override
    public boolean isLike() {
        return false;
    }

    @Override
    public boolean isTranslateEnable() {
        return false;
    }

    @Override
    public boolean isTranslated() {
        return false;
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return false;
    }

    @Override
    public Single<Boolean> translate() {
        // Completes at once with false, so callers that wait for a translation finish without any
        // work being done.
        return Single.just(false);
    }

    @Override
    public String getTranslateMessage() {
        return "";
    }

    @Override
    public String getOriginMessage() {
        return "";
    }

    @Override
    public String getTranslateTip() {
        return "";
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public List<QuickActionType> getSupportQuickAction() {
        // Returns a new, modifiable ArrayList each time, so a caller that changes it does not
        // affect later calls.
        return new ArrayList<>();
    }

    @Override
    public boolean isCanForward() {
        return false;
    }

    @Override
    public boolean isEqualsMessage(IMessage iMsg) {
        // Always false, so a draft never counts as the same message as another one, even another
        // draft.
        return false;
    }

    @Override
    public MessageExtraSpan getMessageExtraSpan() {
        return null;
    }

    @Override
    public boolean isEqualMessageContent(IMessage iMsg) {
        return false;
    }

    @Override
    public void prepare() {
    }

    @Override
    public String getLocalPath() {
        return null;
    }

    @Override
    public boolean isClick() {
        return false;
    }

    @Override
    public void maskAsClick() {
    }

    @Override
    public long getServerTime() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorDesc() {
        return "";
    }

    @Override
    public String getMd5() {
        return null;
    }

    @Override
    public IRecipient getRecipient() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isExpire() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Reports the draft as not valid in every case.
        return false;
    }
}
