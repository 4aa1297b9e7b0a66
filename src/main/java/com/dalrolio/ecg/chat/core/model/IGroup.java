/*
 * Describes a chat group that wraps a value of type T. It adds channel, manager, member, speaker
 * and rule data to the capability flags and operations it inherits. Every mutating method returns
 * nothing and takes a transport observer. Several inherited methods are redeclared with @Override
 * without changing their signatures.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

public interface IGroup<T> extends IGroupCapability, IGroupOperation {
    T getGroup();

    String getChannelId();

    String getName();

    ChannelInfo getChannelInfo();

    List<IFriend> getManagers();

    void addManagers(List<String> userIds, ChatTransportObserver observer);

    void deleteManagers(List<String> userIds, ChatTransportObserver observer);

    List<IFriend> getMembers();

    /**
     * Removing members takes the group name as well as the user ids, matching addMembers.
     */
    void deleteMembers(String groupName, List<String> userIds, ChatTransportObserver observer);

    @Override
    void addMember(String userId, ChatTransportObserver observer);

    @Override
    void addMembers(String groupName, List<String> userIds, ChatTransportObserver observer);

    boolean hasMember();

    void modifyFounder(String channelId, String userId, ChatTransportObserver observer);

    RuleInfo getRuleInfo();

    void updateRules(RuleInfo ruleInfo, ChatTransportObserver observer);

    List<IFriend> getUsersCanSpeak();

    /**
     * Speaker changes require the concrete ChatTransportObserverImpl rather than the
     * ChatTransportObserver interface that the manager and member methods accept.
     */
    void addUsersCanSpeak(List<String> userIds, ChatTransportObserverImpl observer);

    void deleteUsersCanSpeak(List<String> userIds, ChatTransportObserverImpl observer);

    ChannelType getChannelType();

    @Override
    void quitGroup(ChatTransportObserver observer);

    @Override
    void renameGroup(String name, ChatTransportObserver observer);

    @Override
    boolean addMemberEnable();

    boolean deleteMemberEnable();

    boolean modifyFounderEnable();

    @Override
    boolean quitEnable();

    @Override
    boolean renameEnable();
}
