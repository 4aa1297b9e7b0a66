/*
 * A conversation-list row for the country channel. It wraps its conversation like the other items,
 * but uses a fixed localized title and a bundled channel icon. It reports isCountry as true, which
 * lets callers tell this row apart.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * 国家频道
 */
public class CountryItem extends BaseConversationItem {

    public CountryItem(IConversation conversation) {
        super(conversation);
    }

    public CountryItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public CharSequence getTitle() {
        return LanguageManager.getLangKey(LanguageKey.KEY_COUNTRY);
    }

    @Override
    public boolean isCountry() {
        return true;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            // A null view is ignored.
            avatarView.setIconResource(R.drawable.ecgnc_icon_country_channel);
        }
    }
}
