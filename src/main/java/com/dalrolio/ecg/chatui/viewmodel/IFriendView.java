/*
 * Declares the view model for a friend-like list entry: getType() classifies it with the nested
 * Type constants, getFriend() returns the wrapped IFriend, and the text, content and divider
 * accessors plus IAvatarView's avatar support supply what a row displays.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chat.core.model.IFriend;

public interface IFriendView<T extends IFriend> extends IAvatarView {
    Type getType();

    CharSequence getTitle();

    String getDescription();

    boolean dividerEnable();

    enum Type {
        NEW,
        GROUP,
        SHIELD,
        ADD,
        DEFAULT,
        MORE,
        STATE,
        CLAN,
        KVK,
        CORPS,
        TVT,
        CAMP,
        PLUNDER_LAND, //劫掠地
        ADD_GROUP_MEMBER, //增加群成员
        REMOVE_GROUP_MEMBER,    //移除群成员
        TVT_CR, //战场房间
        MIGRATE_SERVER,
        DTC,
        QW
    }

    T getFriend();

    boolean hasContent();

    CharSequence getContent();
}
