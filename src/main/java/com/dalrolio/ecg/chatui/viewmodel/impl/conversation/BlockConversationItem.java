/*
 * Shows a list of conversations as a single conversation-list row with a fixed localized title, a
 * shield icon and no time. It passes null to the base item as its own conversation. Its unread
 * count is the sum over the list, and a null list is replaced by an empty one.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row that folds several conversations (the blocked and strangers' private chats); it has no
 * conversation of its own, its unread count is theirs together, and a tap opens
 * BlockConversationFragment.
 */
public class BlockConversationItem extends BaseConversationItem {
    /**
     * Never null after construction; the given list is kept rather than copied, so later changes
     * to it show up in getUnreadCount.
     */
    private final List<IConversation> conversations;

    public BlockConversationItem(List<IConversation> conversations) {
        this(conversations, false);
    }

    public BlockConversationItem(List<IConversation> conversations, boolean dividerEnable) {
        super(null, dividerEnable);
        this.conversations = conversations == null ? new ArrayList<IConversation>() : conversations;
    }

    @Override
    public CharSequence getTitle() {
        return LanguageManager.getLangKey(LanguageKey.KEY_BLOCK_MESSAGE);
    }

    @Override
    public int getUnreadCount() {
        // Null entries are skipped; for example, counts 2, null and 3 give 5, and an empty list
        // gives 0.
        int count = 0;
        for (IConversation conversation : conversations) {
            if (conversation != null) {
                count += conversation.getUnreadCount();
            }
        }
        return count;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            avatarView.setIconResource(R.drawable.ecgnc_icon_shield_list);
        }
    }

    @Override
    public String getTime() {
        // This row shows no timestamp.
        return null;
    }
}
