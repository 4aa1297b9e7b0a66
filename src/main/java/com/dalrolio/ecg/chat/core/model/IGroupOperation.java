/*
 * Declares group actions to quit, rename and add one or several members. Each action takes a
 * transport observer and returns nothing.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;

import java.util.List;

public interface IGroupOperation {
    void quitGroup(ChatTransportObserver observer);

    void renameGroup(String name, ChatTransportObserver observer);

    void addMember(String userId, ChatTransportObserver observer);

    void addMembers(String groupName, List<String> userIds, ChatTransportObserver observer);
}
