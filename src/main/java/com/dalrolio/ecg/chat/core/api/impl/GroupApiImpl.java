/*
 * Implements the group API in two directions: requests such as create, rename, invite, kick,
 * manager and speak-permission changes, quit and rule updates check their arguments and forward
 * them to the GroupOperationApi with the caller's observer, while GroupListener callbacks turn
 * server-side group events into string maps and push them through a single shared subject. Each
 * event map carries at least "action_name" and "group_arg_id"; the other keys depend on the event.
 * Queries build IGroup wrappers on demand from ConversationHelper channels or ChannelManager's
 * cached channel info. A request that fails the argument check returns silently, so its observer
 * is never called.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.model.impl.group.AllianceGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.AllianceManagementGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldCampGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldCorpsGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldDtcGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldQwGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldTvtCrGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldTvtGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.CountryGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.GlobalGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.Group;
import com.dalrolio.ecg.chat.core.model.impl.group.GroupList;
import com.dalrolio.ecg.chat.core.model.impl.group.LocalGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.MigrateServerGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.PlunderLandGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 群组API的实现类
 */
public class GroupApiImpl implements GroupApi, GroupListener {
    private static final String TAG = "GroupApiImpl";
    // 群组操作接口
    private final GroupOperationApi mOperationApi;

    /**
     * Shared by every listener callback below. Because it is a PublishSubject, a subscriber only
     * receives events emitted after it subscribes; nothing is replayed. RxJava expects onNext
     * calls on a subject not to overlap.
     */
    private final Subject<Map<String, String>> mSubject;

    public GroupApiImpl(GroupOperationApi operationApi) {
        mOperationApi = operationApi;
        mSubject = PublishSubject.create();
    }

    /**
     * Both lifecycle hooks are empty: the subject is neither created here nor completed in
     * destroy, so subscribers stay attached for the lifetime of this object.
     */
    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public Subject<Map<String, String>> getGroupSubject() {
        return mSubject;
    }

    /**
     * Builds a fresh snapshot list on every call, so later channel changes do not show up in a
     * list the caller already holds.
     */
    @Override
    public IGroupList queryGroupList() {
        return new GroupList(getGroupListImpl());
    }

    /**
     * Channel types with one fixed channel (country, the battlefield variants, migrate server,
     * plunder land, alliance) ignore channelId and use ConversationHelper's dedicated getter.
     * LOCAL and GLOBAL wrap no channel at all.
     */
    @Override
    public IGroup queryGroup(String channelId, ChannelType channelType) {
        if(ChannelType.COUNTRY == channelType){
            return getCountryGroup();
        } else if(ChannelType.BATTLEFIELD_KVK == channelType) {
            return getBattlefieldGroup();
        } else if(ChannelType.BATTLEFIELD_CORPS ==  channelType) {
            return getBattlefieldCorpsGroup();
        } else if(ChannelType.BATTLEFIELD_TVT == channelType) {
            return getBattlefieldTVTGroup();
        } else if(ChannelType.BATTLEFIELD_DTC == channelType) {
            return getBattlefieldDTCGroup();
        } else if(ChannelType.BATTLEFIELD_QW == channelType) {
            return getBattlefieldQWGroup();
        } else if(ChannelType.TvTCreateRoom == channelType) {
            return getBattlefieldTVTCrGroup();
        } else if(ChannelType.MigrateServer == channelType){
            return getMigrateServerGroup();
        } else if(ChannelType.PLUNDER_LAND == channelType){
            return getPlunderLandGroup();
        } else if(ChannelType.BATTLEFIELD_CAMP == channelType) {
            return getBattlefieldCampGroup();
        } else if(ChannelType.ALLIANCE == channelType) {
            return getAllianceGroup();
        } else if(ChannelType.GLOBAL == channelType) {
            return getGlobalGroup();
        } else if(ChannelType.LOCAL == channelType) {
            return getLocalGroup();
        }

        // 当sdk开关开启时返回联盟管理群
        if(ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType
                && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            return getAllianceGroupImpl(channelId, channelType);
        }
        // GROUP, SINGLE and any remaining type all end up as a plain Group over
        // ConversationHelper.getChannel, so the split only separates the call paths.
        if(ChannelType.GROUP == channelType) {
            return getGroupImpl(channelId, channelType);
        } else if(ChannelType.SINGLE == channelType) {
            return getSingleImpl(channelId, channelType);
        } else {
            return new Group(ConversationHelper.getChannel(channelId, channelType));
        }
    }

    /**
     * The public request methods delegate to private *Impl methods that hold the argument checks.
     * Inputs rejected there produce no callback on the observer.
     */
    @Override
    public void createGroup(String groupName, List<String> members, ChatTransportObserver observer) {
        createGroupImpl(groupName, members, observer);
    }

    @Override
    public void renameGroup(String channelId, String name, ChatTransportObserver observer) {
        renameGroupImpl(channelId, name, observer);
    }

    @Override
    public void addMembers(String groupName, String channelId, List<String> members,
            ChatTransportObserver observer) {
        addMembersImpl(groupName, channelId, members, observer);
    }

    @Override
    public void deleteMembers(String groupName, String channelId, List<String> members,
            ChatTransportObserver observer) {
        deleteMembersImpl(groupName, channelId, members, observer);
    }

    @Override
    public void modifyFounder(String channelId, String newFounder, ChatTransportObserver observer) {
        modifyFounderImpl(channelId, newFounder, observer);
    }

    @Override
    public void quitGroup(String channelId, ChatTransportObserver observer) {
        quitGroupImpl(channelId, observer);
    }

    @Override
    public void updateRules(String channelId, ChannelType channelType, RuleInfo ruleInfo,
            ChatTransportObserver observer) {
        updateRulesImpl(channelId, channelType, ruleInfo, observer);
    }

    @Override
    public void addManagers(String channelId, List<String> members, ChatTransportObserver observer) {
        addManagersImpl(channelId, members, observer);
    }

    @Override
    public void deleteManagers(String channelId, List<String> members,
            ChatTransportObserver observer) {
        deleteManagersImpl(channelId, members, observer);
    }

    /**
     * These two speak-permission calls take the concrete ChatTransportObserverImpl, not the
     * interface the other requests use.
     */
    @Override
    public void addUsersCanSpeak(String channelId, List<String> members, ChatTransportObserverImpl observer) {
        addUsersCanSpeakImpl(channelId, members, observer);
    }

    @Override
    public void deleteUsersCanSpeak(String channelId, List<String> members, ChatTransportObserverImpl observer) {
        deleteUsersCanSpeakImpl(channelId, members,observer);
    }

    /**
     * The type is sent as the string form of channelType.value(), and the refused ids as
     * List.toString, for example "[u1, u2]". The key is left out when the list is null. A null
     * creator is stored as a null value, which HashMap allows.
     */
    @Override
    public void onGroupCreate(String channelId, ChannelType channelType, String creator,
            List<String> refuseUserIds) {
        Map<String, String> data = getActionData(channelId, "group_create");
        data.put("group_arg_type", "" + channelType.value());
        data.put("group_arg_creator", creator);
        if(refuseUserIds != null){
            data.put("group_arg_refuse_ids", refuseUserIds.toString());
        }
        mSubject.onNext(data);
    }

    /**
     * Uses the same "group_create" action name as onGroupCreate. Subscribers can tell the variants
     * apart only by the optional "group_arg_ineligible_ids" key.
     */
    @Override
	public void onGroupCreateV1(String channelId, ChannelType channelType, String creator,
			List<String> refuseUserIds, List<String> ineligibleUserIds) {
        Map<String, String> data = getActionData(channelId, "group_create");
        data.put("group_arg_type", "" + channelType.value());
        data.put("group_arg_creator", creator);
        if(refuseUserIds != null){
            data.put("group_arg_refuse_ids", refuseUserIds.toString());
        }
        if (ineligibleUserIds != null) {
        	data.put("group_arg_ineligible_ids", ineligibleUserIds.toString());
        }
        mSubject.onNext(data);
	}
    
    /**
     * members arrives already as one string and is forwarded unchanged, unlike the refused ids,
     * which are formatted from a list.
     */
    @Override
    public void onGroupInvite(String channelId, String members, List<String> refuseUserIds) {
        Map<String, String> data = getActionData(channelId, "group_invite");
        data.put("group_arg_members", members);
        if(refuseUserIds != null){
            data.put("group_arg_refuse_ids", refuseUserIds.toString());
        }
        mSubject.onNext(data);
    }

    /**
     * Same "group_invite" action as onGroupInvite, plus the optional ineligible-ids key built the
     * same way as in onGroupCreateV1.
     */
    @Override
    public void onGroupInviteV1(String channelId, String members,
			List<String> refuseUserIds, List<String> ineligibleUserIds) {
        Map<String, String> data = getActionData(channelId, "group_invite");
        data.put("group_arg_members", members);
        if(refuseUserIds != null){
            data.put("group_arg_refuse_ids", refuseUserIds.toString());
        }
        if (ineligibleUserIds != null) {
        	data.put("group_arg_ineligible_ids", ineligibleUserIds.toString());
        }
        mSubject.onNext(data);
	}

    @Override
    public void onGroupRename(String channelId, String name) {
        Map<String, String> data = getActionData(channelId, "group_rename");
        data.put("group_arg_name", name);
        mSubject.onNext(data);
    }

    @Override
    public void onGroupKick(String channelId, String members) {
        Map<String, String> data = getActionData(channelId, "group_kick");
        data.put("group_arg_members", members);
        mSubject.onNext(data);
    }

    /**
     * This two-argument overload is the listener callback, not the request at
     * modifyFounder(channelId, newFounder, observer). It only emits "modify_founder" with the new
     * founder's id.
     */
    @Override
    public void modifyFounder(String channelId, String newFounder) {
        Map<String, String> data = getActionData(channelId, "modify_founder");
        data.put("group_arg_founder", newFounder);
        mSubject.onNext(data);
    }

    @Override
    public void onGroupQuit(String channelId) {
        Map<String, String> data = getActionData(channelId, "group_quit");
        mSubject.onNext(data);
    }

    /**
     * Failure events have no channel, so "group_arg_id" maps to null. The "" + prefix turns each
     * field into a string, and a null message becomes the text "null". A null errorResponse throws
     * NullPointerException here.
     */
    @Override
    public void onGroupKickFail(ErrorResponse errorResponse) {
        Map<String, String> data = getActionData(null, "group_kick_fail");
        data.put("errorCode", "" + errorResponse.getErrorCode());
        data.put("errorMessage", "" + errorResponse.getErrorMessage());
        data.put("errorMessageType", "" + errorResponse.getErrorMessageType());
        mSubject.onNext(data);

    }

    @Override
    public void onGroupCreateFail(ErrorResponse errorResponse) {
        Map<String, String> data = getActionData(null, "group_create_fail");
        data.put("errorCode", "" + errorResponse.getErrorCode());
        data.put("errorMessage", "" + errorResponse.getErrorMessage());
        data.put("errorMessageType", "" + errorResponse.getErrorMessageType());
        mSubject.onNext(data);
    }

    @Override
    public void onGroupInviteFail(ErrorResponse errorResponse) {
        Map<String, String> data = getActionData(null, "group_invite_fail");
        data.put("errorCode", "" + errorResponse.getErrorCode());
        data.put("errorMessage", "" + errorResponse.getErrorMessage());
        data.put("errorMessageType", "" + errorResponse.getErrorMessageType());
        mSubject.onNext(data);
    }

    /**
     * Manager, rule and speak-permission events carry only the id and the action name. Subscribers
     * that need the new state must query it themselves.
     */
    @Override
    public void onGroupManagersAdd(String channelId) {
        Map<String, String> data = getActionData(channelId, "group_managers_add");
        mSubject.onNext(data);
    }

    @Override
    public void onGroupManagersDel(String channelId) {
        Map<String, String> data = getActionData(channelId, "group_managers_del");
        mSubject.onNext(data);
    }

    @Override
    public void onGroupRulesUpdate(String channelId) {
        Map<String, String> data = getActionData(channelId, "group_update_rules");
        mSubject.onNext(data);
    }

    @Override
    public void onGroupUsersCanSpeakAdd(String channelId) {
        Map<String, String> data = getActionData(channelId,"group_selected_users_can_send_message_add");
        mSubject.onNext(data);
    }

    @Override
    public void onGroupUsersCanSpeakDel(String channelId) {
        Map<String, String> data = getActionData(channelId,"group_selected_users_can_send_message_del");
        mSubject.onNext(data);
    }

    /**
     * 将群组id和群组操作类型封装在Map中
     */
    private HashMap<String, String> getActionData(String channelId, String actionType) {
        // Returns a new mutable map on each call so callers can add their own keys. A null
        // channelId is stored as a null value rather than omitted.
        HashMap<String, String> data = new HashMap<>();
        data.put("action_name", actionType);
        data.put("group_arg_id", channelId);
        return data;
    }

    /**
     * 创建群组 自动把自己添加到userIds中
     */
    private void createGroupImpl(String groupName, List<String> userIds,
            ChatTransportObserver observer) {
        // A null or empty member list aborts the call. The list is copied so the caller's list is
        // not modified, and the current user is appended last. Example: ["u1", "u2"] created by
        // "me" is sent as ["u1", "u2", "me"]. If "me" was already listed, it appears twice.
        if(userIds == null || userIds.isEmpty()) return;
        List<String> memberList = new ArrayList<>(userIds);
        memberList.add(UserManager.getInstance().getCurrentUserId());
        mOperationApi.create(groupName, memberList, observer);
    }

    /**
     * 群组改名
     */
    private void renameGroupImpl(final String channelId, final String name,
            ChatTransportObserver observer) {
        // Both the id and the new name must be non-empty; TextUtils.isEmpty treats null and ""
        // alike.
        if(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(name)) return;
        mOperationApi.changeName(channelId, name, observer);
    }

    private void updateRulesImpl(String channelId, ChannelType type, RuleInfo ruleInfo, ChatTransportObserver observer) {

        // Only the channel id is checked. A null type or ruleInfo is passed on to updateRules as
        // is.
        if(TextUtils.isEmpty(channelId)){
            return;
        }
        mOperationApi.updateRules(channelId, type, ruleInfo, observer);

    }


    /**
     * oldNames carries the groupName from addMembers and is sent along with the invite.
     */
    private void addMembersImpl(final String oldNames, final String channelId, final List<String> userIds,
                            ChatTransportObserver observer) {

        if(TextUtils.isEmpty(channelId) || userIds == null || userIds.isEmpty()) return;
        mOperationApi.invite(oldNames, channelId, userIds, observer);
    }

    private void deleteMembersImpl(final String oldNames, final String channelId, final List<String> userIds,
                            ChatTransportObserver observer) {
        // The group name parameter is accepted for symmetry with addMembersImpl but is not passed
        // to kick.
        if(TextUtils.isEmpty(channelId) || userIds == null || userIds.isEmpty()) return;
        mOperationApi.kick(channelId, userIds, observer);
    }

    private void addManagersImpl(String channelId, List<String> userIds, ChatTransportObserver observer) {

        // Manager and speak-permission changes share one rule: a non-empty channel id and at least
        // one user id, otherwise nothing is sent.
        if(TextUtils.isEmpty(channelId) || userIds == null || userIds.isEmpty()) return;
        mOperationApi.addManagers(channelId, userIds, observer);

    }

    private void deleteManagersImpl(String channelId, List<String> userIds, ChatTransportObserver observer) {

        if(TextUtils.isEmpty(channelId) || userIds == null || userIds.isEmpty()) return;
        mOperationApi.deleteManagers(channelId, userIds, observer);

    }

    private void addUsersCanSpeakImpl(String channelId, List<String> userIds,ChatTransportObserverImpl observer) {

        if(TextUtils.isEmpty(channelId) || userIds == null || userIds.isEmpty()) return;
        mOperationApi.addUsersCanSpeak(channelId, userIds, observer);
    }

    private void deleteUsersCanSpeakImpl(String channelId, List<String> userIds,ChatTransportObserverImpl observer) {

        if(TextUtils.isEmpty(channelId) || userIds == null || userIds.isEmpty()) return;
        mOperationApi.deleteUsersCanSpeak(channelId, userIds,observer);
    }

    /**
     * 设置新会长
     */
    private void modifyFounderImpl(String channelId, String newFounder, ChatTransportObserver observer) {
        // Both the channel id and the new founder id are required.
        if(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(newFounder)) return;
        mOperationApi.modifyFounder(channelId, newFounder, observer);
    }

    /**
     * 退出群组
     */
    private void quitGroupImpl(final String channelId, ChatTransportObserver observer) {
        // Ownership is read from ChannelManager's cached info, always looked up as
        // ChannelType.GROUP. Without that cached info the quit is dropped and the observer is not
        // called.
        if(TextUtils.isEmpty(channelId)) return;

        // 群主退出时会解散群
        ChannelInfoWrapper wrapper = ChannelManager.getInstance()
                .getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if(wrapper == null || wrapper.channelInfo == null) return;

        // 如果是群主，则解散群组
        if (StringUtils.equals(UserManager.getInstance().getCurrentUserId(), wrapper.channelInfo.getGroupOwner())) {
            mOperationApi.disband(channelId, observer);
        } else {
            // 否则离开群组
            mOperationApi.quit(channelId, observer);
        }
    }

    /**
     * 获取所有的群组列表
     */
    private List<IGroup> getGroupListImpl() {
        List<IGroup> groups = new ArrayList<>();
        // A wrapper is kept only if GroupHelper.isGroup accepts it. When the
        // remove-from-address-list switch is on, the current user must also appear in the
        // channel's members, unless no channelInfo exists yet. Example: with the switch on,
        // members ["a", "b"] and current user "c", the group is skipped. With the switch off, it
        // is kept.
        for(ChannelInfoWrapper wrapper: ChannelManager.getInstance().getChannelInfoWrappers()){
            // 在单聊和群聊排在一块时,并且将群转为单聊时需要过滤掉已离开的群
            if(GroupHelper.isGroup(wrapper)
                    && (!SwitchManager.get().isRemoveFromAddressList()
                    || wrapper.channelInfo == null
                    || wrapper.channelInfo.getMembers().contains(UserManager.getInstance().getCurrentUserId()))){
                groups.add(new Group(wrapper));
            }
        }
        return groups;
    }

    /**
     * getSingleImpl and getGroupImpl build the same plain Group. Keeping them separate gives each
     * channel type its own construction point.
     */
    private IGroup getSingleImpl(String channelId, ChannelType channelType) {
        return new Group(ConversationHelper.getChannel(channelId, channelType));
    }

    private IGroup getGroupImpl(String channelId, ChannelType channelType) {
        return new Group(ConversationHelper.getChannel(channelId, channelType));
    }

    /**
     * Wraps the channel in AllianceManagementGroup. It is reached only through the switch check in
     * queryGroup.
     */
    private IGroup getAllianceGroupImpl(String channelId, ChannelType channelType) {
        return new AllianceManagementGroup(ConversationHelper.getChannel(channelId, channelType));
    }

    /**
     * Each fixed-channel getter wraps the single channel that ConversationHelper keeps for that
     * feature and builds a new wrapper on every query.
     */
    private IGroup getCountryGroup(){
        return new CountryGroup(ConversationHelper.getCountryChannel());
    }

    private IGroup getBattlefieldGroup(){
        return new BattlefieldGroup(ConversationHelper.getBattlefieldChannel());
    }

    private IGroup getBattlefieldCorpsGroup() {
        return new BattlefieldCorpsGroup(ConversationHelper.getBattlefieldCorpsChannel());
    }

    private IGroup getBattlefieldTVTGroup() {
        return new BattlefieldTvtGroup(ConversationHelper.getBattlefieldTvtChannel());
    }

    private IGroup getBattlefieldDTCGroup() {
        return new BattlefieldDtcGroup(ConversationHelper.getBattlefieldDtcChannel());
    }

    private IGroup getBattlefieldQWGroup() {
        return new BattlefieldQwGroup(ConversationHelper.getBattlefieldQwChannel());
    }
    private IGroup getBattlefieldTVTCrGroup() {
        return new BattlefieldTvtCrGroup(ConversationHelper.getBattlefieldTvtCrChannel());
    }

    private IGroup getMigrateServerGroup(){
        return new MigrateServerGroup(ConversationHelper.getMigrateServerChannel());
    }

    private IGroup getPlunderLandGroup(){
        return new PlunderLandGroup(ConversationHelper.getPlunderLandChannel());
    }

    private IGroup getBattlefieldCampGroup() {
        return new BattlefieldCampGroup(ConversationHelper.getBattlefieldCampChannel());
    }

    private IGroup getAllianceGroup(){
        return new AllianceGroup(ConversationHelper.getAllianceChannel());
    }

    /**
     * Local and global groups are built without any channel argument, unlike the other fixed-type
     * getters.
     */
    private IGroup getLocalGroup() {
        return new LocalGroup();
    }

    private IGroup getGlobalGroup() {
        return new GlobalGroup();
    }
}
