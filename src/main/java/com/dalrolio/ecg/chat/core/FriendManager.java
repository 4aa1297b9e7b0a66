/*
 * Front for friend and member lookups over a FriendApi created once, in the package-private
 * constructor. Simple getters and the accept, refuse and shield actions call the api directly on
 * the caller's thread. Most list and single-friend queries are lazy RxJava Singles that run the
 * api call only when subscribed, on the subscriber's thread. The one static method bypasses the
 * api and builds a friend from UserManager, so it needs no instance. GroupManager also uses
 * isCurrentFriend to test group ownership.
 */
package com.dalrolio.ecg.chat.core;

import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.api.FriendApi;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.Language;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

import java.util.List;

public class FriendManager {
    /**
     * Created once in the constructor and shared by every method.
     */
    private final FriendApi mApi;

    FriendManager() {
        mApi = FriendApi.Factory.create();
    }

    public Subject getFriendSubject() {
        return mApi.getFriendSubject();
    }

    public Language getLanguage() {
        return mApi.getLanguage();
    }

    public int getLordLevel() {
        return mApi.getLordLevel();
    }

    public boolean isCurrentFriend(IFriend friend) {
        // A null friend, or one whose id is null or empty, gives false without calling the api.
        if (friend != null && !TextUtils.isEmpty(friend.getFriendId())) {
            return isCurrentFriend(friend.getFriendId());
        }
        return false;
    }

    public boolean isCurrentFriend(String friendId) {
        // This overload makes no empty check of its own, so a null or empty id goes to the api as
        // it is.
        return mApi.isCurrentFriend(friendId);
    }

    public String getCurrentFriendId() {
        // Returns null when the api reports no current friend, instead of throwing.
        IFriend friend = getCurrentFriend();
        if (friend != null) {
            return friend.getFriendId();
        }
        return null;
    }

    public IFriend getCurrentFriend() {
        return mApi.getCurrentFriend();
    }

    public IFriend getFriend(String friendId) {
        return mApi.getFriend(friendId);
    }

    /**
     * 异步获取好友列表
     */
    public Single<IFriendList> querySingleFriendList() {
        // queryFriendList runs only on subscription. An exception from the api becomes onError,
        // and in RxJava 2 a null result also arrives as an error.
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryFriendList());
            }
        });
    }

    /**
     * 异步获取添加好友列表
     */
    public Single<IFriendList> querySingleNewFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryNewFriendList());
            }
        });
    }

    /**
     * 异步获取屏蔽的好友列表
     */
    public Single<IFriendList> querySingleShieldFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryShieldFriendList());
            }
        });
    }

    /**
     * 异步获取全部好友列表
     */
    public Single<IFriendList> queryAllFriendList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryAllFriendList());
            }
        });
    }

    /**
     * 异步获取同盟成员列表和好友列表
     */
    public Single<Pair<IFriendList, IFriendList>> queryAllianceMembersAndRecentFriendList() {
        // The api returns both lists in one Pair, so a subscriber receives them together from one
        // call.
        return Single.create(new SingleOnSubscribe<Pair<IFriendList, IFriendList>>() {
            @Override
            public void subscribe(SingleEmitter<Pair<IFriendList, IFriendList>> emitter){
                emitter.onSuccess(mApi.queryAllianceMembersAndRecentFriendList());
            }
        });
    }

    /**
     * 异步获取同盟成员列表
     */
    public Single<IFriendList> queryAllianceMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryAllianceMembers());
            }
        });
    }

    /**
     * 异步获取KVK成员列表
     */
    public Single<IFriendList> queryKVKMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryKVKMembersList());
            }
        });
    }

    /**
     * 异步获取盟军聊天成员列表
     */
    public Single<IFriendList> queryCorpsMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryCorpsMembersList());
            }
        });
    }

    /**
     * 异步获取TVT成员列表
     */
    public Single<IFriendList> queryTVTMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryTVTMembersList());
            }
        });
    }

    /**
     * 异步获取DTC成员列表
     */
    public Single<IFriendList> queryDTCMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryDTCMembersList());
            }
        });
    }

    /**
     * 异步获取TVTCr成员列表
     */
    public Single<IFriendList> queryTVTCrMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryTVTCrMembersList());
            }
        });
    }

    /**
     * 异步获取迁服房间成员列表
     */
    public Single<IFriendList> queryMigrateMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryMigrateServerRoomMembersList());
            }
        });
    }

    /**
     * 异步获取掠夺名单成员列表
     */
    public Single<IFriendList> queryPlunderMembersList() {
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryPlunderMembersList());
            }
        });
    }

    /**
     * 获取同盟成员数量
     */
    public int queryAllianceMembersCount() {
        // A synchronous count computed on the caller's thread, unlike the member-list Singles
        // around it.
        return mApi.queryAllianceMembersCount();
    }

    /**
     * 异步获取缓存的好友列表
     */
    public Single<IFriendList> queryCacheFriendList() {
        // Calls the same api method as querySingleFriendList, so the two Singles give the same
        // result.
        return Single.create(new SingleOnSubscribe<IFriendList>() {
            @Override
            public void subscribe(SingleEmitter<IFriendList> emitter){
                emitter.onSuccess(mApi.queryFriendList());
            }
        });
    }

    /**
     * 异步获取获取多名好友
     */
    public Single<List<IFriend>> queryFriends(final List<String> friendIds) {
        return Single.create(new SingleOnSubscribe<List<IFriend>>() {
            @Override
            public void subscribe(SingleEmitter<List<IFriend>> emitter){
                // friendIds is captured by reference when the Single is built. Changes made to the
                // list before subscription are seen by the api.
                emitter.onSuccess(mApi.queryFriends(friendIds));
            }
        });
    }

    /**
     * 异步获取获取单个好友
     */
    public Single<IFriend> querySingleFriend(final String friendId) {
        return Single.create(new SingleOnSubscribe<IFriend>() {
            @Override
            public void subscribe(SingleEmitter<IFriend> emitter){
                // Looks a friend up by id; the two-argument overload below resolves the friend
                // from a channel instead.
                emitter.onSuccess(mApi.queryFriend(friendId));
            }
        });
    }

    /**
     * 同步获取单个好友
     */
    public static IFriend querySingleFriendSync(final String friendId) {

        // Reads from UserManager instead of the friend api. The method is static, and the lookup
        // and wrapping run on the caller's thread.
        UserInfo user = UserManager.getInstance().getUser(friendId);

        if (SDKLog.isDebugLoggable()) SDKLog.d("getUser", "getUser()-queryFriend-uid:" + friendId);

        // Every result goes through BaseFriend.wrap with the flag true, so the api's own wrapping
        // is not involved.
        return BaseFriend.wrap(user, true);
    }

    /**
     * 获取经聊天SDK包装后的好友
     */
    public Single<IFriend> querySingleFriend(final String channelId, final ChannelType channelType) {
        return Single.create(new SingleOnSubscribe<IFriend>() {
            @Override
            public void subscribe(SingleEmitter<IFriend> emitter){
                // Looks up by channel id and type rather than by user id; the api does the
                // mapping.
                emitter.onSuccess(mApi.queryFriend(channelId, channelType));
            }
        });
    }


    /**
     * 接受加好友申请
     */
    public void acceptFriend(String uid) {
        // The accept, refuse, shield and unshield actions return nothing and take no callback.
        mApi.acceptFriend(uid);
    }

    /**
     * 拒绝加好友申请
     */
    public void refuseFriend(String uid) {
        mApi.refuseFriend(uid);
    }

    /**
     * 解除屏蔽
     */
    public void unShieldFriend(String uid) {
        mApi.unShieldFriend(uid);
    }

    /**
     * 屏蔽好友
     */
    public void shieldFriend(String uid) {
        mApi.shieldFriend(uid);
    }

    /**
     * 检查好友是否被屏蔽
     */
    public boolean isShieldFriend(String uid) {
        // A synchronous check, made on the caller's thread.
        return mApi.isShieldFriend(uid);
    }

}
