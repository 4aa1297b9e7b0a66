/*
 * Front for group chat operations over a GroupApi built from the GroupOperationApi passed to the
 * package-private constructor. Each write operation is forwarded unchanged with the caller's
 * observer, so its result comes back through that callback. The two query methods are lazy RxJava
 * Singles that call the api only when subscribed. The public String constants are not read in this
 * class; they are shared names for group actions, failures and argument keys.
 */
package com.dalrolio.ecg.chat.core;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.Map;

public class GroupManager {

    public static final String ACTION_NAME = "action_name";
    /**
     * 返回群消息的类型名称
     * modify_founder 修改群主
     * group_kick 踢人
     * group_invite 邀请用户
     * group_quit 用户退出
     * group_rename 群改名
     * group_create 群建立
     */
    public static final String ACTION_GROUP_MODIFY_FOUNDER = "modify_founder";
    public static final String ACTION_GROUP_KICK = "group_kick";
    public static final String ACTION_GROUP_INVITE = "group_invite";
    public static final String ACTION_GROUP_QUIT = "group_quit";
    public static final String ACTION_GROUP_RENAME = "group_rename";
    public static final String ACTION_GROUP_CREATE = "group_create";
    /**
     * 增加,删除可以发群组消息成员
     */
    public static final String ACTION_GROUP_SELECTED_USERS_CAN_SEND_MESSAGE_ADD = "group_selected_users_can_send_message_add";
    public static final String ACTION_GROUP_SELECTED_USERS_CAN_SEND_MESSAGE_DEL = "group_selected_users_can_send_message_del";
    /**
     * 增加删除管理员
     */
    public static final String ACTION_GROUP_MANAGERS_ADD = "group_managers_add";
    public static final String ACTION_GROUP_MANAGERS_DEL = "group_managers_del";
    /**
     * 修改群规则
     */
    public static final String ACTION_GROUP_UPDATE_RULES = "group_update_rules";

    /**
     * create群名称失败返回参数
     */
    public static final String ACTION_GROUP_CREATE_FAIL = "group_create_fail";
    public static final String GROUP_ARG_NAME = "group_arg_name";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MESSAGE = "errorMessage";

    /**
     * 踢人失败返回参数
     */
    public static final String ACTION_GROUP_KICK_FAIL = "group_kick_fail";
    public static final String ERROR_MESSAGE_TYPE = "errorMessageType";

    public static final String ACTION_GROUP_INVITE_FAIL = "group_invite_fail";

    /* 内部方法参数 */
    public static final String GROUP_ARG_ID = "group_arg_id";
    public static final String GROUP_ARG_TYPE = "group_arg_type";
    public static final String GROUP_ARG_MEMBERS = "group_arg_members";

    /* 设置/修改群主参数 */
    public static final String GROUP_ARG_FOUNDER = "group_arg_founder";
    public static final String GROUP_ARG_CREATOR = "group_arg_creator";
    public static final String GROUP_ARG_INELIGIBLE_IDS = "group_arg_ineligible_ids";
    public static final String GROUP_ARG_REFUSE_IDS = "group_arg_refuse_ids";

    /**
     * Built once from the operation api given to the constructor. getApi hands out this same
     * instance, so callers can also reach it without going through the forwarding methods.
     */
    private final GroupApi mApi;

    GroupManager(GroupOperationApi api) {
        mApi = GroupApi.Factory.create(api);
    }

    public GroupApi getApi() {
        return mApi;
    }

    public boolean isCurrentCreator(String creatorId) {
        // A null or empty id gives false without any lookup.
        if (TextUtils.isEmpty(creatorId)) {
            return false;
        }
        // The creator check reuses the friend manager's current-user test, fetched through
        // ChatApiManager on each call. It is true exactly when isCurrentFriend accepts creatorId.
        return ChatApiManager.getInstance().getFriendManager().isCurrentFriend(creatorId);
    }

    public Subject<Map<String, String>> getGroupSubject() {
        return mApi.getGroupSubject();
    }

    /**
     * 异步获取群列表
     */
    public Single<IGroupList> querySingleGroupList() {
        return Single.create(new SingleOnSubscribe<IGroupList>() {
            @Override
            public void subscribe(SingleEmitter<IGroupList> emitter) {
                // The group list is queried only on subscription, and in RxJava 2 a null list
                // arrives as an error.
                emitter.onSuccess(mApi.queryGroupList());
            }
        });
    }

    /**
     * 获取经聊天SDK包装后的群组
     */
    public Single<IGroup> querySingleGroup(final String channelId, final ChannelType channelType) {
        return Single.create(new SingleOnSubscribe<IGroup>() {
            @Override
            public void subscribe(SingleEmitter<IGroup> emitter) {
                // Unlike ConversationManager.querySingleConversation there is no null check here,
                // so a missing group reaches the subscriber as RxJava's null error.
                emitter.onSuccess(mApi.queryGroup(channelId, channelType));
            }
        });
    }

    public void createGroup(String name, List<String> members, ChatTransportObserver callback) {
        // Forwards without checking name or members. Empty names or member lists are left to the
        // api, and the outcome reaches callback.
        mApi.createGroup(name, members, callback);
    }

    public void renameGroup(String groupId, String newName, ChatTransportObserver callback) {
        mApi.renameGroup(groupId, newName, callback);
    }

    public void addMembers(String groupName, String groupId, List<String> membersId, ChatTransportObserver callback) {
        // groupName travels with groupId for member changes, while rename, quit and founder
        // changes take only the id.
        mApi.addMembers(groupName, groupId, membersId, callback);
    }

    public void deleteMembers(String groupName, String groupId, List<String> membersId, ChatTransportObserver callback) {
        mApi.deleteMembers(groupName, groupId, membersId, callback);
    }

    public void modifyFounder(String groupId, String newFounderId, ChatTransportObserver callback) {
        mApi.modifyFounder(groupId, newFounderId, callback);
    }

    public void quitGroup(String groupId, ChatTransportObserver callback) {
        mApi.quitGroup(groupId, callback);
    }

    public void updateRules(String groupId, ChannelType type, RuleInfo info, ChatTransportObserver callback) {
        // The channel type goes with the rules update; it is the only group write here that takes
        // one.
        mApi.updateRules(groupId, type, info, callback);
    }

    /**
     * 增加管理员
     */
    public void addManagers(String groupId, List<String> membersId, ChatTransportObserver callback) {
        mApi.addManagers(groupId, membersId, callback);
    }

    /**
     * 删除管理员
     */
    public void deleteManagers(String groupId, List<String> membersId, ChatTransportObserver callback) {
        mApi.deleteManagers(groupId, membersId, callback);
    }

    /**
     * 增加可发言用户
     */
    public void addUsersCanSpeak(String groupId, List<String> membersId, ChatTransportObserverImpl callback) {
        // The speak-permission methods take the concrete ChatTransportObserverImpl instead of the
        // ChatTransportObserver interface used by the other operations, so callers must pass that
        // class or a subclass.
        mApi.addUsersCanSpeak(groupId, membersId, callback);
    }

    /**
     * 删除可发言用户
     */
    public void deleteUsersCanSpeak(String groupId, List<String> membersId, ChatTransportObserverImpl callback) {
        mApi.deleteUsersCanSpeak(groupId, membersId, callback);
    }
}
