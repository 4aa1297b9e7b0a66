/*
 * Declares the group operations a caller can request, each reporting its outcome only through the
 * observer passed in. GroupOperationApiImpl sends each one as a single group_v2 command stamped
 * with the current time.
 */
package com.dalrolio.ecg.chat.core.transport.group;

import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

/***
 * 群组操作相关 API
 */
public interface GroupOperationApi {

    /**
     * No channel id is passed because the group does not exist yet. With debug logging on, the
     * implementation calls memberUidArray.toArray(), so the list must not be null.
     */
    void create(String groupName, List<String> memberUidArray, ChatTransportObserver observer);

    void changeName(String channelId, String newName, ChatTransportObserver observer);

    /**
     * groupName travels with the invite alongside channelId and the member ids.
     */
    void invite(String groupName, String channelId, List<String> memberUidArray, ChatTransportObserver observer);

    /**
     * The implementation sends a kick with no group name.
     */
    void kick(String channelId, List<String> memberUidArray, ChatTransportObserver observer);

    void modifyFounder(String channelId, String newFounder, ChatTransportObserver observer);

    void quit(String channelId, ChatTransportObserver observer);

    void disband(String channelId, ChatTransportObserver observer);


    /**
     * channelType must not be null: the implementation calls value() on it before sending.
     */
    void updateRules(String channelId, ChannelType channelType, RuleInfo ruleInfo, ChatTransportObserver observer);

    /**
     * 添加管理员
     *
     * @param members
     * @param observer
     */
    void addManagers(String channelId, List<String> members, ChatTransportObserver observer);

    /**
     * 删除管理员
     *
     * @param members
     * @param observer
     */
    void deleteManagers(String channelId, List<String> members, ChatTransportObserver observer);


    /**
     * 新增可发言用户
     *
     * @param channelId
     * @param members
     * @param observer
     */
    void addUsersCanSpeak(String channelId, List<String> members, ChatTransportObserverImpl observer);

    /**
     * 删除可发言用户
     *
     * @param channelId
     * @param members
     * @param observer
     */
    void deleteUsersCanSpeak(String channelId, List<String> members, ChatTransportObserverImpl observer);

}
