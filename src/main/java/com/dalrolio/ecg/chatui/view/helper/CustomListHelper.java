/*
 * Builds a sectioned conversation list whose order and grouping come from the section keys given
 * by CustomItemManager's getCustomSort. getConversions first buckets each conversation under a
 * string key derived from its channel type and block flag, and sorts only the channelList bucket.
 * It then walks the sections in order and emits view items for each key: fixed entries for the
 * block list and mod messages, one combined entry for stranger messages, the first conversation of
 * a random-chat bucket, or every channel conversation. The nested item classes supply fixed
 * titles, icons and no time for entries that have no conversation behind them.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.CustomItemManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomListHelper {

    protected IConversationList conversationList;

    public void setConversationList(IConversationList conversationList) {
        this.conversationList = conversationList;
    }

    public IConversationList getConversationList() {
        return conversationList;
    }

    public boolean hasUnread() {

        return getUnreadCount() > 0;
    }

    public int getUnreadCount() {
        // The count comes straight from the list, so it does not depend on which conversations end
        // up in a section.
        return conversationList == null ? 0 : conversationList.getUnreadCount();
    }

    public List<IConversationView> getConversions() {
        if (conversationList == null || conversationList.getConversions() == null) {
            return new ArrayList<>();
        }

        return convert2Conversation(sortConversation(conversationList));
    }

    private List<IConversationView> convert2Conversation(Map<String, List<IConversation>> map) {
        List<IConversationView> conversationList = new ArrayList<>();
        if (map == null) {
            return conversationList;
        }

        // Each inner list is one section. The last key of every section except the final one is
        // passed as a divider; for sections [[a,b],[c]], only b is flagged, and the flag shows
        // only if b actually produces an item.
        List<List<String>> customSort = CustomItemManager.getInstance().getCustomSort();
        for (int index = 0; index < customSort.size(); index++) {
            List<String> sectionKeys = customSort.get(index);
            boolean lastSection = index == customSort.size() - 1;
            for (int i = 0; i < sectionKeys.size(); i++) {
                convert2ConversationView(conversationList, sectionKeys.get(i), i == sectionKeys.size() - 1 && !lastSection, map);
            }
        }
        return conversationList;
    }

    private Map<String, List<IConversation>> sortConversation(IConversationList list) {
        Map<String, List<IConversation>> map = new HashMap<>();
        if (list == null) {
            return map;
        }

        // A conversation with no key is left out entirely: a null entry, a missing type or channel
        // id, or an unmapped type.
        for (IConversation conversation : list.getConversions()) {
            String itemKey = convert2ItemKey(conversation);
            if (TextUtils.isEmpty(itemKey)) {
                continue;
            }
            // Appending keeps the source order within each key.
            List<IConversation> value = map.get(itemKey);
            if (value == null) {
                value = new ArrayList<>();
            }
            value.add(conversation);
            map.put(itemKey, value);
        }

        // Only channelList is reordered, using IConversation.COMPARATOR; the other buckets keep
        // source order.
        if (map.containsKey("channelList")) {
            ConversationHelper.sort(map.get("channelList"), IConversation.COMPARATOR);
        }

        return map;
    }

    private void convert2ConversationView(List<IConversationView> conversationList, String key, boolean divider, Map<String, List<IConversation>> map) {
        if (map == null) {
            return;
        }
        // addressBook, forum and unknown keys add nothing. blockList and modMessage always add a
        // fixed entry whether or not any conversation exists. The remaining keys add nothing when
        // their bucket is missing or empty.
        if ("addressBook".equals(key)) {
            // No entry is shown for the address book.

        } else if ("blockList".equals(key)) {
            conversationList.add(new ShieldItem(null, divider));

        } else if ("forum".equals(key)) {
            // No entry is shown for the forum.

        } else if ("strangerMessage".equals(key)) {
            List<IConversation> value = map.get(key);
            if (value == null || value.isEmpty()) {
                return;
            }
            // All blocked single chats become one entry that carries the whole bucket.
            conversationList.add(new BlockConversationItem(value, divider));

        } else if ("systemMessageCountry".equals(key)
                || "systemMessageAlliance".equals(key)
                || "randomChatGlobal".equals(key)
                || "randomChatLocal".equals(key)) {
            List<IConversation> value = map.get(key);
            if (value == null || value.isEmpty()) {
                return;
            }
            // Only the first conversation of the bucket is shown. convert2ItemKey fills only
            // randomChatGlobal and randomChatLocal among these keys, so the two systemMessage keys
            // find no bucket and return above.
            conversationList.add(BaseConversationItem.wrap(value.get(0), divider));

        } else if ("channelList".equals(key)) {
            List<IConversation> value = map.get(key);
            if (value == null || value.isEmpty()) {
                return;
            }
            for (int i = 0; i < value.size(); i++) {
                // The section's divider flag moves to the last channel row only, so a section
                // ending in channelList is separated after its final conversation.
                conversationList.add(BaseConversationItem.wrap(value.get(i), divider && i == value.size() - 1));
            }

        } else if ("modMessage".equals(key)) {
            conversationList.add(new ModItem(null, divider));
        }
    }

    private String convert2ItemKey(IConversation conversation) {
        if (conversation == null) {
            return null;
        }

        ChannelType channelType = conversation.getChannelType();
        String channelId = conversation.getChannelId();
        if (channelType == null || TextUtils.isEmpty(channelId)) {
            return null;
        }

        // SINGLE splits on the block flag, GROUP and ALLIANCE_MANAGEMENT_GROUP share channelList,
        // LOCAL and GLOBAL get their own random-chat keys, and every other type yields null.
        switch (channelType) {
            case SINGLE:
                return conversation.isBlock() ?
                        "strangerMessage" : "channelList";

            case GROUP:
            case ALLIANCE_MANAGEMENT_GROUP:
                return "channelList";
            case LOCAL:
                return "randomChatLocal";
            case GLOBAL:
                return "randomChatGlobal";

            default:
                return null;
        }
    }

    /**
     * Fixed entry with the forum tab icon and no time; its title is looked up through
     * LanguageManager instead of coming from a conversation.
     */
    public class TimeLineItem extends BaseConversationItem {

        public TimeLineItem(IConversation conversation) {
            super(conversation);
        }

        public TimeLineItem(IConversation conversation, boolean divider) {
            super(conversation, divider);
        }

        @Override
        public Spannable getTitle() {
            return new SpannableString(LanguageManager.getLangKey(""));
        }

        @Override
        public void setAvatar(AvatarView iconView) {
            if (iconView != null) {
                iconView.setIconResource(R.drawable.ecgnc_icon_tab_forum);
            }
        }

        @Override
        public String getTime() {
            return null;
        }
    }

    /**
     * Entry emitted for the blockList key. It is built with a null conversation, so its title
     * comes from a language key and its icon from a drawable resource.
     */
    public class ShieldItem extends BaseConversationItem {

        public ShieldItem(IConversation conversation) {
            super(conversation);
        }

        public ShieldItem(IConversation conversation, boolean divider) {
            super(conversation, divider);
        }

        @Override
        public Spannable getTitle() {
            return new SpannableString(LanguageManager.getLangKey("132516"));
        }

        @Override
        public void setAvatar(AvatarView iconView) {
            if (iconView != null) {
                iconView.setIconResource(R.drawable.ecgnc_icon_shield_list);
            }
        }

        /**
         * Returning null leaves this entry without a time.
         */
        @Override
        public String getTime() {
            return null;
        }
    }

    /**
     * Entry emitted for the modMessage key, also built with a null conversation, with its title
     * and avatar from fixed resources.
     */
    public class ModItem extends BaseConversationItem {

        public ModItem(IConversation conversation) {
            super(conversation);
        }

        public ModItem(IConversation conversation, boolean divider) {
            super(conversation, divider);
        }

        @Override
        public Spannable getTitle() {
            return new SpannableString(LanguageManager.getLangKey("132000"));
        }

        @Override
        public void setAvatar(AvatarView iconView) {
            if (iconView != null) {
                iconView.setIconResource(R.drawable.ecgf_user_avatar_mod);
            }
        }

        @Override
        public String getTime() {
            return null;
        }
    }

    /**
     * Fixed address-book entry with its own language-key title and icon and no time;
     * convert2ConversationView adds no item for the addressBook key.
     */
    public class FriendItem extends BaseConversationItem {

        public FriendItem(IConversation conversation) {
            super(conversation);
        }

        public FriendItem(IConversation conversation, boolean divider) {
            super(conversation, divider);
        }

        @Override
        public Spannable getTitle() {
            return new SpannableString(LanguageManager.getLangKey("132512"));
        }

        @Override
        public void setAvatar(AvatarView iconView) {
            if (iconView != null) {
                iconView.setIconResource(R.drawable.ecgnc_icon_tab_address_book);
            }
        }

        @Override
        public String getTime() {
            return null;
        }
    }
}
