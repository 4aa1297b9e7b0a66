/*
 * Conversation item for the battle channel, which BaseConversationItem.wrap creates for the BATTLE
 * type: it has a localized title, the country channel icon and an isCountry() that reports true,
 * with the rest inherited.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * 战场频道
 */
public class BattleItem extends BaseConversationItem {

    public BattleItem(IConversation conversation) {
        super(conversation);
    }

    public BattleItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public CharSequence getTitle() {
        return getBattleTitle();
    }

    /**
     * Overrides the base default of false, so this channel reports itself as a country channel.
     */
    @Override
    public boolean isCountry() {
        return true;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            avatarView.setIconResource(R.drawable.ecgnc_icon_country_channel);
        }
    }

    /**
     * Shared with getTitle() so callers can fetch the title without an instance.
     */
    public static String getBattleTitle() {
        return LanguageManager.getLangKey("105300");
    }
}
