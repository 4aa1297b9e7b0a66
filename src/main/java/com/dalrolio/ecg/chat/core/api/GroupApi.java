package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.api.impl.GroupApiImpl;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.subjects.Subject;

import java.util.List;

/**
 * 群组相关对接类
 */
public interface GroupApi extends BaseApi {
    /**
     * The given transport is handed to GroupApiImpl, and each call builds a new instance.
     */
    public static class Factory {
        public static GroupApi create(GroupOperationApi transportGroup) {
            return new GroupApiImpl(transportGroup);
        }
    }

    /**
     * Unlike the group operations below, queries return a result directly and take no callback.
     */
    IGroup queryGroup(String groupId, ChannelType type);
    IGroupList queryGroupList();
    /**
     * 创建群组
     * @param title 群组名称
     * @param uidList 要添加到的群组中人的游戏uid列表
     * @param callback 创建成功或者失败回调
     */
    void createGroup(String title, List<String> uidList, ChatTransportObserver callback);

    /**
     * 添加群组成员
     * @param groupName 群组名称
     * @param channelId 要添加到的群组id
     * @param uidList 要添加到的群组中人的游戏uid列表
     * @param callback 添加成功或者失败回调
     */
    void addMembers(String groupName, String channelId, List<String> uidList, ChatTransportObserver callback);

    /**
     * 群组移除群成员
     * @param groupName 群组名称
     * @param channelId 要删除成员所在的群组id
     * @param ids 要删除成员列表的id
     * @param callback 删除成功或者失败回调
     */
    void deleteMembers(String groupName, String channelId, List<String> ids, ChatTransportObserver callback);

    /**
     * 退出群组
     * @param id 要退出的群组id
     * @param callback 成功失败的回调
     */
    void quitGroup(String id, ChatTransportObserver callback);

    /**
     * 群组重命名
     * @param channelId 要编辑的群组id
     * @param title 群名称
     * @param callback 编辑成功或者失败回调
     */
    void renameGroup(String channelId, String title, ChatTransportObserver callback);

    /**
     * 添加群组管理员
     * @param channelId 要添加到的群组id
     * @param uidList 要添加的管理员游戏uid列表
     * @param callback 添加成功或者失败回调
     */
    void addManagers(String channelId, List<String> uidList, ChatTransportObserver callback);

    /**
     * 删除群组管理员
     * @param channelId 要删除管理员的群组id
     * @param uidList 要删除的管理员游戏uid列表
     * @param callback 删除成功或者失败回调
     */
    void deleteManagers(String channelId, List<String> uidList, ChatTransportObserver callback);

    /**
     * 修改群主
     * @param channelId 要修改群主的群组id
     * @param newFounderId 新群主id
     * @param callback 修改成功或者失败回调
     */
    void modifyFounder(String channelId, String newFounderId, ChatTransportObserver callback);

    /**
     * 更新群组 规则
     * @param channelId 要更新规则的群组id
     * @param type 频道类型
     * @param parameter 规则参数
     * @param callback 更新成功或者失败回调
     */
    void updateRules(String channelId, ChannelType type, RuleInfo parameter, ChatTransportObserver callback);

    /**
     * Raw Subject, as in FriendApi: subscribers must cast the items they receive.
     */
    Subject getGroupSubject();

    /**
     * Unlike the other group operations, this one requires the concrete ChatTransportObserverImpl
     * as its callback, not any ChatTransportObserver.
     */
    void addUsersCanSpeak(String groupId, List<String> uids, ChatTransportObserverImpl callback);

    /**
     * Takes the same concrete callback type as addUsersCanSpeak. The uid parameter is a list of
     * ids despite its singular name.
     */
    void deleteUsersCanSpeak(String groupId, List<String> uid, ChatTransportObserverImpl callback);
}
