/*
 * Describes a friend entry that wraps a value of type T and exposes its name, ids, alliance,
 * server, VIP and NPC details. It also inherits shielding and accept-or-refuse actions from the
 * two parent interfaces.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserExtraInfo;

public interface IFriend<T> extends IShieldFriend, INewFriend {
    T getFriend();

    String getName();

    String getFriendId();

    String getAllianceId();

    String getAllianceName();

    String getServerIdAndUserName();

    String getAllianceAndUserName();

    String getServerIdAllianceAndUserName();

    boolean isSVip();

    int getAllianceRank();

    String getKvkId();

    UserExtraInfo getExtraInfo();

    int getServerId();

    String getVip();

    boolean isNpc();
}
