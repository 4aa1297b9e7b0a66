/*
 * Conversation item for an alliance channel: it replaces the inherited recipient-name title with a
 * localized string from LanguageManager and shows a fixed channel icon, while all other behaviour
 * comes from BaseConversationItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class AllianceItem extends BaseConversationItem {

    public AllianceItem(IConversation conversation) {
        super(conversation);
    }

    public AllianceItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public CharSequence getTitle() {
        return LanguageManager.getLangKey("115000");
    }

    @Override
    public void setAvatar(AvatarView avatar) {
        if (avatar != null) {
            avatar.setIconResource(R.drawable.ecgnc_icon_alliance_channel);
        }
    }

    /**
     * Static helper for callers without an item: a true flag selects the chatUnionMating key, and
     * false gives the same key as the instance getTitle().
     */
    public static String getTitle(boolean isAllianceMating) {
        if (isAllianceMating) {
            return LanguageManager.getLangKey("chatUnionMating");
        } else {
            return LanguageManager.getLangKey("115000");
        }
    }

}
