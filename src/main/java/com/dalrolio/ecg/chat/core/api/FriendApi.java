package com.dalrolio.ecg.chat.core.api;

import android.util.Pair;

import com.dalrolio.ecg.chat.core.api.impl.FriendApiImpl;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.Language;

import io.reactivex.subjects.Subject;

import java.util.List;

/**
 * 联系人相关操作
 */
public interface FriendApi extends BaseApi {
    /**
     * Each call builds a new FriendApiImpl; nothing is cached here.
     */
    public static class Factory {
        public static FriendApi create() {
            return new FriendApiImpl();
        }
    }

    /**
     * 根据id查询好友
     * @param userId 好友id(游戏uid)
     * @return 找到的好友
     */
    IFriend queryFriend(String userId);

    /**
     * 批量查询好友用户
     * @param ids 好友uid列表
     * @return 好友列表
     */
    List<IFriend> queryFriends(List<String> ids);

    /**
     * 根据id和频道类型查询好友
     * @param userId 好友id
     * @param channelType 好友的频道类型
     * @return 找到的好友
     */
    IFriend queryFriend(String userId, ChannelType channelType);

    /**
     * 根据id获取好友
     * @param id 好友id
     * @return 找到的好友
     */
    IFriend getFriend(String id);

    /**
     * 获取当前用户
     * @return 当前用户
     */
    IFriend getCurrentFriend();

    /**
     * 是否为当前用户
     * @param uid 被检查的id
     * @return 如果是则返回true,否则返回false
     */
    boolean isCurrentFriend(String uid);

    IFriendList queryAllFriendList();
    IFriendList queryFriendList();
    IFriendList queryNewFriendList();

    /**
     * 是否屏蔽了uid为id的好友
     * @param id 好友id
     * @return 屏蔽返回true,否则返回false
     */
    boolean isShieldFriend(String id);

    Language getLanguage();

    void shieldFriend(String uid);
    void unShieldFriend(String uid);
    IFriendList queryShieldFriendList();

    IFriendList queryAllianceMembers();

    int queryAllianceMembersCount();
    IFriendList queryPlunderMembersList();
    IFriendList queryCorpsMembersList();
    IFriendList queryMigrateServerRoomMembersList();
    IFriendList queryDTCMembersList();
    IFriendList queryKVKMembersList();
    IFriendList queryTVTMembersList();
    IFriendList queryTVTCrMembersList();
    /**
     * Both lists are fetched in one call and returned together as a Pair.
     */
    Pair<IFriendList, IFriendList> queryAllianceMembersAndRecentFriendList();


    void acceptFriend(String id);
    void refuseFriend(String id);

    int getLordLevel();
    /**
     * Raw Subject: this interface does not fix the element type, so subscribers must cast what
     * they receive.
     */
    Subject getFriendSubject();
}
