/*
 * Turns a conversation list into view items, with the layout chosen by the Type stored alongside
 * the list. For LIST, conversations are grouped: divider-type channels come first and only the
 * last of them is flagged, then one combined entry for all blocked conversations, then the rest in
 * source order. Any other Type wraps every conversation one to one. Until setConversationList is
 * called, the unread count is zero and getConversions returns an empty list.
 */
package com.dalrolio.ecg.chatui.view.helper;

import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;

import java.util.ArrayList;
import java.util.List;

public class ConversationListHelper {

    /**
     * Only LIST selects the grouped layout in getConversions; MOD and BLOCK both take the
     * one-to-one path.
     */
    public enum Type{
        LIST,
        MOD,
        BLOCK
    }

    protected IConversationList conversationList;
    protected Type type;

    public void setConversationList(IConversationList conversationList, Type type) {
        this.conversationList = conversationList;
        this.type = type;
    }

    public IConversationList getConversationList() {
        return conversationList;
    }

    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    public int getUnreadCount() {
        // A null list counts as zero unread, so hasUnread is false until a list is set.
        return conversationList == null ? 0 : conversationList.getUnreadCount();
    }

    /**
     * Every path builds a new ArrayList, so callers may change the result without touching the
     * source list.
     */
    public List<IConversationView> getConversions(){
        if(conversationList == null || conversationList.getConversions()==null){
            return new ArrayList<>();
        }
        if (Type.LIST == type) {
            return getConversionList();
        } else {
            return getConversionsImpl();
        }
    }

    private List<IConversationView> getConversionsImpl(){

        if(conversationList.getConversions()==null){
            return new ArrayList<>();
        }

        int size = conversationList.getConversions().size();

        List<IConversationView> conversions = new ArrayList<>(size);

        // Entries are passed to wrap as they are, including nulls; the grouped path below skips
        // nulls instead.
        for (IConversation conversation:conversationList.getConversions()){
            conversions.add(BaseConversationItem.wrap(conversation));
        }

        return conversions;
    }

    private List<IConversationView> getConversionList(){
        if(conversationList == null || conversationList.getConversions() == null) {
            return new ArrayList<>();
        }

        int size = conversationList.getConversions().size();
        List<IConversation> dividers = new ArrayList<>(size);
        List<IConversation> normals = new ArrayList<>(size);
        List<IConversation> blocks = new ArrayList<>(size);

        // Each conversation goes into exactly one bucket. The divider-type test runs before the
        // block flag, so a blocked conversation on a divider channel stays among the dividers.
        for (IConversation conversation : conversationList.getConversions()) {

            if (conversation == null){
                continue;
            }

            if(isDividerType(conversation.getChannelType())){
                dividers.add(conversation);

            } else if(conversation.isBlock()){
                blocks.add(conversation);

            } else {
                normals.add(conversation);
            }
        }

        List<IConversationView> conversions = new ArrayList<>(size);

        final int dSize = dividers.size();
        for (int i=0; i<dSize; i++) {
            IConversation conversation = dividers.get(i);
            // Only the last divider item gets the flag: with three dividers, i == 2 is the only
            // true case, marking the end of that group.
            conversions.add(BaseConversationItem.wrap(conversation, i == (dSize -1) ));
        }
        // All blocked conversations collapse into a single entry, added only when at least one
        // exists.
        if(!blocks.isEmpty()){
            conversions.add(BaseConversationItem.wrapBlock(blocks));
        }
        for (IConversation conversation : normals ) {
            conversions.add(BaseConversationItem.wrap(conversation));
        }

        return conversions;
    }

    /**
     * Fixed membership test over channel types. A null type matches none, so that conversation
     * falls to the block or normal bucket.
     */
    private boolean isDividerType(ChannelType type){
        return type == ChannelType.COUNTRY
                || type == ChannelType.BATTLEFIELD_KVK
                || type == ChannelType.MigrateServer
                || type == ChannelType.BATTLEFIELD_CORPS
                || type == ChannelType.BATTLEFIELD_TVT
                || type == ChannelType.BATTLEFIELD_DTC
                || type == ChannelType.BATTLEFIELD_QW
                || type == ChannelType.TvTCreateRoom
                || type == ChannelType.PLUNDER_LAND
                || type == ChannelType.BATTLEFIELD_CAMP
                || type == ChannelType.ALLIANCE
                || type == ChannelType.LOCAL
                || type == ChannelType.GLOBAL
                || type == ChannelType.BATTLE;
    }

}
