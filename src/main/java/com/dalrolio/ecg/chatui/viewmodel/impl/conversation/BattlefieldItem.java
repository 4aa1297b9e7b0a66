/*
 * Conversation item that BaseConversationItem.wrap creates for the battlefield, server-migration,
 * room and plunder-land channel types; it supplies a single localized title and the alliance
 * channel icon.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class BattlefieldItem extends BaseConversationItem {

    public BattlefieldItem(IConversation conversation) {
        super(conversation);
    }

    public BattlefieldItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public CharSequence getTitle() {
        return LanguageManager.getLangKey("105463");
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_channel);
        }
    }

    /**
     * Static form of the title; it returns the same key as getTitle() whatever the flag.
     */
    public static String getTitle(boolean alliance) {
        return LanguageManager.getLangKey("105463");
    }

}
