/*
 * Builds the contact lists the chat layer shows, reading users from UserManager, AllianceManager
 * and ChannelManager, dropping entries that fail UserUtil.check and usually the current user,
 * wrapping each UserInfo through BaseFriend and returning the result in a FriendList. The
 * recent-contacts query sorts a copy of the channel list by last message time, newest first, then
 * takes single-chat partners followed by group members up to a configured limit, skipping repeated
 * ids; a switch picks one of two variants of it. Shield, unshield, accept and refuse calls run a
 * private helper first and then publish the target uid on the one shared subject, the only state
 * the class holds.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.FriendApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class FriendApiImpl implements FriendApi {
    private final String TAG = "FriendApiImpl";
    /**
     * A PublishSubject delivers only the uids emitted after a listener subscribes, so a screen
     * must subscribe before it triggers a relation change if it wants to hear about it.
     */
    private final Subject<String> mSubject = PublishSubject.create();

    @Override
    public Subject getFriendSubject() {
        return mSubject;
    }

    @Override
    public boolean isCurrentFriend(String uid) {
        // A null or empty uid never counts as the current user. The test is uid.equals(...), so a
        // null current user id also yields false rather than an exception.
        if(TextUtils.isEmpty(uid))
            return false;

        return uid.equals(UserManager.getInstance().getCurrentUserId());
    }

    @Override
    public IFriend getCurrentFriend() {
        return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public IFriend getFriend(String uid) {
        return BaseFriend.wrap(UserManager.getInstance().getUser(uid));
    }

    @Override
    public IFriendList queryNewFriendList() {
        return new FriendList(queryNewFriendImpl());
    }

    @Override
    public IFriendList queryShieldFriendList() {
        return new FriendList(queryShieldFriendImpl());
    }

    @Override
    public IFriendList queryFriendList() {
       // The relation's friend list may be null. In that case the capacity is 0 and the loop is
       // skipped, so the result is an empty FriendList.
       List<UserInfo> friends = UserManager.getInstance().getUserRelation().getFriendList();
        int friendSize = friends == null ? 0 : friends.size();
        final List<IFriend> friendList = new ArrayList<>(friendSize);
        if(friends!=null && !friends.isEmpty()){
            for(UserInfo friend : friends){
                // Entries failing UserUtil.check and the logged-in user are left out, so this list
                // never contains the current user.
                if(UserUtil.check(friend) && !UserManager.getInstance().isCurrentUser(friend.getUserId()))
                    friendList.add(BaseFriend.wrap(friend));
            }
        }
        return new FriendList(friendList);
    }

    @Override
    public IFriendList queryAllFriendList() {

        // This method merges alliance members and friends into one list. Alliance members come
        // first, and friends follow in their own order.
        List<UserInfo> allianceMembersList = AllianceManager.getInstance().getAllianceMembers();
        List<UserInfo> friends = UserManager.getInstance().getUserRelation().getFriendList();
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllFriendList-allianceMembers.size: " + allianceMembersList.size());
        }
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllFriendList-currentThread: " + Thread.currentThread().getName());
        }
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllFriendList-friendList.size: " + (friends == null ? 0 : friends.size()));
        }
        int allianceCount = friends == null ? 0 : allianceMembersList.size();
        int friendCount = friends == null ? 0 : friends.size();
        // The size only presizes the ArrayList. The list still grows if more entries pass the
        // filters.
        final List<IFriend> friendList = new ArrayList<>(allianceCount + friendCount);
        // Collects the ids of the alliance members that were added, so the friend pass can skip
        // users already present. For example, alliance [A, B] and friends [B, C] give [A, B, C],
        // with B kept at its alliance position.
        HashSet<String> allianceMemberIds = new HashSet<>();
        if (!allianceMembersList.isEmpty()) {
            for (UserInfo allianceMember : allianceMembersList) {
                if (UserUtil.check(allianceMember) && !UserManager.getInstance().isCurrentUser(allianceMember.getUserId())){
                    friendList.add(BaseFriend.wrap(allianceMember, true));
                    allianceMemberIds.add(allianceMember.getUserId());
                }
            }
        }

        if(friends != null && !friends.isEmpty()) {
            for (UserInfo friend : friends) {
                // A friend must pass the same validity and not-current-user test as an alliance
                // member before the duplicate check applies.
                if (UserUtil.check(friend) && !UserManager.getInstance().isCurrentUser(friend.getUserId()))
                    if (!allianceMemberIds.contains(friend.getUserId())) {
                        friendList.add(BaseFriend.wrap(friend, true));
                    }
            }
        }
        return new FriendList(friendList);
    }

    @Override
    public Pair<IFriendList,IFriendList> queryAllianceMembersAndRecentFriendList() {
        // When the switch is on, the variant that caps single-chat partners at the limit is used
        // instead of the code below.
        if(SwitchManager.get().isQueryAllianceAndRecentOptEnable())
            return queryAllianceMembersAndRecentFriendListFix();

        List<UserInfo> allianceMembersList = AllianceManager.getInstance().getAllianceMembers();
        int allianceCount = allianceMembersList == null ? 0 : allianceMembersList.size();
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllianceMembersAndRecentFriendList memberSize:" + allianceCount);
        }
        final List<IFriend> allianceMembers = new ArrayList<>(allianceCount);
        // These ids are recorded but never seeded into recentFriendIds, so one user can appear in
        // both returned lists.
        HashSet<String> allianceMemberIds = new HashSet<>();
        if (!allianceMembersList.isEmpty()) {
            for (UserInfo allianceMember : allianceMembersList) {
                if (UserUtil.check(allianceMember) && !UserManager.getInstance().isCurrentUser(allianceMember.getUserId())){
                    allianceMembers.add(BaseFriend.wrap(allianceMember, true));
                    allianceMemberIds.add(allianceMember.getUserId());
                }
            }
        }

        final List<IFriend> recentFriends = new ArrayList<>();

        HashSet<String> recentFriendIds = new HashSet<>();
        List<ChannelInfoWrapper> sourceChannelInfoWrappers = ChannelManager.getInstance().getChannelInfoWrappers();
        // Sorting works on a copy, so the order of ChannelManager's own list is not changed by
        // this query.
        List<ChannelInfoWrapper> channelInfoWrappers = sourceChannelInfoWrappers == null ? new ArrayList<ChannelInfoWrapper>() : new ArrayList<ChannelInfoWrapper>(sourceChannelInfoWrappers);
        if(sourceChannelInfoWrappers != null && sourceChannelInfoWrappers.size() > 0) {
            // After sorting, the newest conversations come first, so recent contacts are ordered
            // by last activity.
            sortChannelInfoWrapper(channelInfoWrappers);
            for (ChannelInfoWrapper channelInfoWrapper : channelInfoWrappers) {
                // For a SINGLE channel, the channel id is looked up as the peer's user id.
                if (channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getChannelType() == ChannelType.SINGLE) {
                    UserInfo user = UserManager.getInstance().getUser(channelInfoWrapper.channelInfo.getChannelId());
                    if (UserUtil.check(user) && !UserManager.getInstance().isCurrentUser(user.getUserId())) {
                        // The id set keeps a user who has several single channels from being added
                        // more than once.
                        if (!recentFriendIds.contains(user.getUserId())) {
                            recentFriendIds.add(user.getUserId());
                            recentFriends.add(BaseFriend.wrap(user, true));
                        }
                    }
                }
            }


            // On this path the limit only gates the group pass. Every valid single-chat partner is
            // kept first, so with a limit of 3 and 5 partners the result has 5 entries and no
            // group members.
            int limitCount = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
            if (recentFriends.size() < limitCount) {
                // The label lets the inner member loop leave both loops as soon as the list
                // reaches the limit. Groups are visited in the same recency order, and members in
                // the order of each group's member list.
                outloop1:
                for (ChannelInfoWrapper channelInfoWrapper : channelInfoWrappers) {
                    if (channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getChannelType() == ChannelType.GROUP) {
                        List<String> members = channelInfoWrapper.channelInfo.getMembers();
                        if (members != null && members.size() > 0) {
                            for (String member : members) {
                                UserInfo user = UserManager.getInstance().getUser(member);
                                if (UserUtil.check(user) && !UserManager.getInstance().isCurrentUser(user.getUserId())) {
                                    // A group member who is already a single-chat partner, or who
                                    // appeared in an earlier group, is skipped, so the ids stay
                                    // unique across both passes.
                                    if (!recentFriendIds.contains(user.getUserId())) {
                                        recentFriendIds.add(user.getUserId());
                                        recentFriends.add(BaseFriend.wrap(user, true));
                                        if (recentFriends.size() == limitCount) {
                                            break outloop1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        final FriendList allianceFriendList = new FriendList(allianceMembers);
        final FriendList recentFriendList = new FriendList(recentFriends);
        // The first element holds the alliance members and the second holds the recent contacts.
        return new Pair<IFriendList, IFriendList>(allianceFriendList,recentFriendList);
    }

    /**
     * 按照lastmessage的时间由大到小排序获取最近联系人，私聊联系人达到上限后即停止。
     */
    private Pair<IFriendList,IFriendList> queryAllianceMembersAndRecentFriendListFix() {
        // The alliance half is built exactly as in the public method. Only the recent-contacts
        // half differs.
        List<UserInfo> allianceMembersList = AllianceManager.getInstance().getAllianceMembers();
        int allianceCount = allianceMembersList == null ? 0 : allianceMembersList.size();
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAllianceMembersAndRecentFriendList memberSize:" + allianceCount);
        }
        final List<IFriend> allianceMembers = new ArrayList<>(allianceCount);
        HashSet<String> allianceMemberIds = new HashSet<>();
        if (!allianceMembersList.isEmpty()) {
            for (UserInfo allianceMember : allianceMembersList) {
                if (UserUtil.check(allianceMember) && !UserManager.getInstance().isCurrentUser(allianceMember.getUserId())){
                    allianceMembers.add(BaseFriend.wrap(allianceMember, true));
                    allianceMemberIds.add(allianceMember.getUserId());
                }
            }
        }

        final List<IFriend> recentFriends = new ArrayList<>();

        HashSet<String> recentFriendIds = new HashSet<>();
        List<ChannelInfoWrapper> sourceChannelInfoWrappers = ChannelManager.getInstance().getChannelInfoWrappers();
        List<ChannelInfoWrapper> channelInfoWrappers = sourceChannelInfoWrappers == null ? new ArrayList<ChannelInfoWrapper>() : new ArrayList<ChannelInfoWrapper>(sourceChannelInfoWrappers);
        // The limit is read before the channel check, so the config is consulted even when there
        // are no channels.
        int limitCount = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
        if (sourceChannelInfoWrappers != null && sourceChannelInfoWrappers.size() > 0) {
            sortChannelInfoWrapper(channelInfoWrappers);
            for (ChannelInfoWrapper channelInfoWrapper : channelInfoWrappers) {
                if (channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getChannelType() == ChannelType.SINGLE) {
                    UserInfo user = UserManager.getInstance().getUser(channelInfoWrapper.channelInfo.getChannelId());
                    if (UserUtil.check(user) && !UserManager.getInstance().isCurrentUser(user.getUserId())) {
                        if (!recentFriendIds.contains(user.getUserId())) {
                            recentFriendIds.add(user.getUserId());
                            recentFriends.add(BaseFriend.wrap(user, true));
                            // The check follows each addition, so at least one partner is kept
                            // even for a limit of 0 or less. With a limit of 3 and 5 valid
                            // partners, the loop stops after the third partner and the group pass
                            // is skipped.
                            if(recentFriends.size() >= limitCount){
                                break;
                            }
                        }
                    }
                }
            }

            // The group pass runs only while there is room left. Because the list grows by one at
            // a time from below the limit, the equality test inside it is reached exactly at the
            // limit.
            if (recentFriends.size() < limitCount) {
                outloop1:
                for (ChannelInfoWrapper channelInfoWrapper : channelInfoWrappers) {
                    if (channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getChannelType() == ChannelType.GROUP) {
                        List<String> members = channelInfoWrapper.channelInfo.getMembers();
                        if (members != null && members.size() > 0) {
                            for (String member : members) {
                                UserInfo user = UserManager.getInstance().getUser(member);
                                if (UserUtil.check(user) && !UserManager.getInstance().isCurrentUser(user.getUserId())) {
                                    if (!recentFriendIds.contains(user.getUserId())) {
                                        recentFriendIds.add(user.getUserId());
                                        recentFriends.add(BaseFriend.wrap(user, true));
                                        if (recentFriends.size() == limitCount) {
                                            break outloop1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        final FriendList allianceFriendList = new FriendList(allianceMembers);
        final FriendList recentFriendList = new FriendList(recentFriends);
        return new Pair<IFriendList, IFriendList>(allianceFriendList, recentFriendList);
    }

    /**
     * Collections.sort is stable, so channels that compare equal keep their incoming relative
     * order. Null wrappers are ordered after all non-null ones.
     */
    private void sortChannelInfoWrapper(List<ChannelInfoWrapper> channelInfoWrappers) {
        if (channelInfoWrappers != null && channelInfoWrappers.size() > 0) {
            Collections.sort(channelInfoWrappers, new Comparator<ChannelInfoWrapper>() {
                @Override
                public int compare(ChannelInfoWrapper o1, ChannelInfoWrapper o2) {
                    if (o1 == null) {
                        if (o2 == null) {
                            return 0;
                        } else {
                            return 1;
                        }
                    } else {
                        if (o2 == null) {
                            return -1;
                        } else {
                            return compareLastMessage(o1, o2);
                        }
                    }
                }
            });
        }
    }

    //频道最后一条消息时间倒序
    private int compareLastMessage(ChannelInfoWrapper o1, ChannelInfoWrapper o2) {
        // A channel counts as having no last message when its channelInfo is null, its message
        // list is empty or getLastMessage returns null. Such channels sort after every channel
        // that has one, and two of them compare equal.
        if (o1.channelInfo == null || o1.channelInfo.getMessages().size() == 0 || o1.channelInfo.getLastMessage() == null) {
            if (o2.channelInfo == null || o2.channelInfo.getMessages().size() == 0 || o2.channelInfo.getLastMessage() == null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (o2.channelInfo == null || o2.channelInfo.getMessages().size() == 0 || o2.channelInfo.getLastMessage() == null) {
                return -1;
            } else {
                return compareMessageTime(o1.channelInfo.getLastMessage(), o2.channelInfo.getLastMessage());
            }
        }
    }

    /**
     * Null messages sort last. Otherwise the larger time comes first: times 200 and 100 return -1,
     * putting o1 ahead, and equal times return 0.
     */
    private int compareMessageTime(MessageInfo o1, MessageInfo o2) {
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (o2 == null) {
                return -1;
            } else {
                if (getMessageTime(o1) > getMessageTime(o2))
                    return -1;
                else if (getMessageTime(o1) == getMessageTime(o2))
                    return 0;
                else
                    return 1;
            }
        }
    }

    private long getMessageTime(MessageInfo message) {
        if (message == null) {
            return 0;
        }
        // The server time is preferred when it is positive, else the local send time is used. For
        // example, server time 0 with local time 1500 gives 1500, and a null message gives 0.
        return message.getServerTime() > 0 ? message.getServerTime() :
                message.getSendLocalTime();
    }

    @Override
    public IFriendList queryAllianceMembers() {
        // The alliance list is used directly for its size and iteration. Every entry that passes
        // the filter is wrapped with the extra true flag.
        List<UserInfo> allianceMembers = AllianceManager.getInstance().getAllianceMembers();
        final List<IFriend> list = new ArrayList<>(allianceMembers.size());
        for(UserInfo info : allianceMembers){
            if(UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()))
                list.add(BaseFriend.wrap(info, true));
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryKVKMembersList() {
        // This applies the same filter and wrapping as the alliance query, to the list returned by
        // getKVKMembers.
        List<UserInfo> kvkMembers = AllianceManager.getInstance().getKVKMembers();
        final List<IFriend> list = new ArrayList<>(kvkMembers.size());
        for(UserInfo info : kvkMembers){
            if(UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()))
                list.add(BaseFriend.wrap(info, true));
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryCorpsMembersList() {
        // This applies the same filter and wrapping, to the list returned by getCorpsMembers.
        List<UserInfo> corpsMembers = AllianceManager.getInstance().getCorpsMembers();
        final List<IFriend> list = new ArrayList<>(corpsMembers.size());
        for(UserInfo info : corpsMembers){
            if(UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()))
                list.add(BaseFriend.wrap(info, true));
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryTVTMembersList() {
        // This applies the same filter and wrapping, to the list returned by getTVTMembers.
        List<UserInfo> tvtMembers = AllianceManager.getInstance().getTVTMembers();
        final List<IFriend> list = new ArrayList<>(tvtMembers.size());
        for(UserInfo info : tvtMembers){
            if(UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()))
                list.add(BaseFriend.wrap(info, true));
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryDTCMembersList() {
        // This applies the same filter and wrapping, to the list returned by getmDTCMembers.
        List<UserInfo> dtcMembers = AllianceManager.getInstance().getmDTCMembers();
        final List<IFriend> list = new ArrayList<>(dtcMembers.size());
        for(UserInfo info : dtcMembers){
            if(UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()))
                list.add(BaseFriend.wrap(info, true));
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryTVTCrMembersList() {
        // This applies the same filter and wrapping, to the list returned by getTVTCrMembers.
        List<UserInfo> tvtCrMembers = AllianceManager.getInstance().getTVTCrMembers();
        final List<IFriend> list = new ArrayList<>(tvtCrMembers.size());
        for(UserInfo info : tvtCrMembers){
            if(UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()))
                list.add(BaseFriend.wrap(info, true));
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryMigrateServerRoomMembersList() {
        // This applies the same filter and wrapping, to the list returned by
        // getMigrateServerRoomMembers.
        List<UserInfo> migrateServerRoomMembers = AllianceManager.getInstance().getMigrateServerRoomMembers();
        final List<IFriend> list = new ArrayList<>(migrateServerRoomMembers.size());
        for(UserInfo info : migrateServerRoomMembers){
            if(UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()))
                list.add(BaseFriend.wrap(info, true));
        }
        return new FriendList(list);
    }

    @Override
    public IFriendList queryPlunderMembersList() {
        // This applies the same filter and wrapping, to the list returned by
        // getPlunderLandMembers.
        List<UserInfo> plunderMembers = AllianceManager.getInstance().getPlunderLandMembers();
        final List<IFriend> list = new ArrayList<>(plunderMembers.size());
        for (UserInfo info : plunderMembers) {
            if (UserUtil.check(info) && !UserManager.getInstance().isCurrentUser(info.getUserId()))
                list.add(BaseFriend.wrap(info, true));
        }
        return new FriendList(list);
    }

    @Override
    public int queryAllianceMembersCount() {
        // This is the raw size of the alliance list. It counts the current user and entries that
        // fail UserUtil.check, so it can exceed the size of queryAllianceMembers().
        return AllianceManager.getInstance().getAllianceMembers().size();
    }

    @Override
    public IFriend queryFriend(String uid) {
        // Unlike the list queries, this applies no validity check and does not exclude the current
        // user. Whatever getUser returns is wrapped.
        UserInfo user = UserManager.getInstance().getUser(uid);
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d("getUser", "getUser()-queryFriend-uid:" + uid);
        }
        return BaseFriend.wrap(user, true);
    }


    @Override
    public List<IFriend> queryFriends(List<String> targetIds) {
        // The result has exactly one entry per id, in input order, with no filtering and no
        // removal of duplicates. Two equal ids give two wrapped entries.
        List<IFriend> ret = new ArrayList<>();
        int userSize = targetIds.size();
        for(int i = 0 ; i< userSize ;i++){
            IFriend baseFriend = BaseFriend.wrap(UserManager.getInstance().getUser(targetIds.get(i)),true);
            ret.add(baseFriend);
        }
        return ret;
    }

    @Override
    public IFriend queryFriend(String channelId, ChannelType channelType) {
        // Only single channels map to a user. Group and all other channel types return null.
        if (ChannelType.SINGLE != channelType) {
            return null;
        }
        return BaseFriend.wrap(UserManager.getInstance().getUser(channelId), true);
    }

    @Override
    public void acceptFriend(String uid) {
        // The helper returns early for an empty uid, but the uid is still published. Publishing
        // comes after the helper, so listeners see the state as it stands after the call.
        acceptFriendImpl(uid);

        mSubject.onNext(uid);
    }

    @Override
    public void refuseFriend(String uid) {
        // Like acceptFriend, this publishes the uid after the helper returns.
        refuseFriendImpl(uid);

        mSubject.onNext(uid);
    }

    @Override
    public void unShieldFriend(String uid) {
        // The relation is updated before the uid is emitted, so a listener that re-queries the
        // shield list sees the user already removed.
        unShieldFriendImpl(uid);

        mSubject.onNext(uid);
    }

    @Override
    public void shieldFriend(String uid) {
        // The relation is updated before the uid is emitted, so a listener that calls
        // isShieldFriend gets the new state.
        shieldFriendImpl(uid);

        mSubject.onNext(uid);
    }

    @Override
    public boolean isShieldFriend(String uid){
        return isShieldFriendImpl(uid);
    }

    @Override
    public Language getLanguage() {
        Language language = LanguageManager.getInstance().getmLanguage();
        // When no language has been set, English is returned, so callers never receive null here.
        return language==null? Language.EN:language;
    }

    @Override
    public int getLordLevel(){
        // This reads the level straight from the current UserInfo object, with no null check on
        // it.
        return UserManager.getInstance().getCurrentUser().getLordLevel();
    }

    private List<IFriend> queryNewFriendImpl() {
        List<UserInfo> userList = new ArrayList<>();
        if (userList.isEmpty()) {
            return new ArrayList<>();
        }
        final List<IFriend> ret = new ArrayList<>(userList.size());
        for(UserInfo u : userList){
            if(UserUtil.check(u))
                ret.add(BaseFriend.wrapNew(u));
        }
        return ret;
    }

    private List<IFriend> queryShieldFriendImpl() {
        // A null shield list yields an empty result. Unlike the friend list, the current user is
        // not filtered out, and valid entries are wrapped with wrapShield instead of wrap.
        List<UserInfo> shields = UserManager.getInstance().getUserRelation().getShieldList();
        int shieldSize = shields == null ? 0 : shields.size();
        final List<IFriend> friendList = new ArrayList<>(shieldSize);
        if(shields!=null){
            for(UserInfo user : shields){
                if(UserUtil.check(user))
                    friendList.add(BaseFriend.wrapShield(user));
            }
        }

        return friendList;
    }

    private void acceptFriendImpl(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
    }

    private void refuseFriendImpl(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
    }

    private void unShieldFriendImpl(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // An empty uid is ignored. Otherwise the removal is delegated to the user relation.
        UserManager.getInstance().getUserRelation().unShield(uid);
    }

    private void shieldFriendImpl(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // An empty uid is ignored. Otherwise the block is delegated to the user relation.
        UserManager.getInstance().getUserRelation().shield(uid);
    }

    private boolean isShieldFriendImpl(String uid){
        if (TextUtils.isEmpty(uid)) {
            // An empty uid is reported as not shielded, without consulting the relation.
            return false;
        }
        return UserManager.getInstance().getUserRelation().isShield(uid);
    }

    /**
     * There is nothing to set up, because the subject is created together with the instance.
     */
    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }
}
