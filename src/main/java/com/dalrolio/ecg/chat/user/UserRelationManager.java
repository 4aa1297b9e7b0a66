/*
 * Keeps three in-memory sets of user ids for the current user: friends, shielded users, and users
 * whose notifications are off. Each set is the key set of a ConcurrentHashMap with a shared
 * placeholder value. initUserRelation fills the sets asynchronously from the server, replacing all
 * earlier state. Each add or remove call changes the local set first, then sends that user's full
 * relation to the server in the background. Reads use only the local sets, so they show local
 * changes at once and are empty until the first load finishes.
 */
package com.dalrolio.ecg.chat.user;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.user.UserRelation;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserRelationManager {

    private static final String TAG = "UserRelationManager";

    /**
     * This is a shared placeholder value; only the map keys carry meaning.
     */
    private static final Object EMPTY = new Object();

    private final UserManager mUserManger;

    private final Map<String, Object> mFriendCache;

    private final Map<String, Object> mShieldCache;

    private final Map<String, Object> mUnNotifyCache;

    public UserRelationManager(UserManager userManger) {
        this.mUserManger = userManger;
        this.mFriendCache = new ConcurrentHashMap<>();
        this.mShieldCache = new ConcurrentHashMap<>();
        this.mUnNotifyCache = new ConcurrentHashMap<>();
    }

    public void initUserRelation() {
        // Returns immediately; the sets are filled later on an io thread, when the query
        // completes.
        loadUserRelationFromNet();
    }

    /**********************************************  好友相关  **********************************************/

    /**
     * 添加好友
     */
    public boolean addFriend(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        // The local map is changed before updateUserRelation because that method reads isFriend,
        // isShield and isUnNotify to build the payload. Reversing the order would send the old
        // flags.
        mFriendCache.put(userId, EMPTY);
        updateUserRelation(userId);
        return true;
    }

    /**
     * 移除好友
     */
    public boolean removeFriend(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        mFriendCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    /**
     * 是否为好友
     */
    public boolean isFriend(String userId) {
        return mFriendCache.containsKey(userId);
    }

    /**
     * 获取好友列表
     *
     * @return 好友列表
     */
    public List<UserInfo> getFriendList() {
        // When the friend map fails UserUtil.check, all users from the user manager are returned
        // instead of an empty list, unlike getShieldList.
        if (!UserUtil.check(mFriendCache)) {
            return mUserManger.getUserList();
        }
        // Caps the result size. For example, a limit of 50 with 80 friends returns 50, chosen in
        // ConcurrentHashMap iteration order, which does not follow insertion order.
        final int contactListLimitCount = ChatApiManager.getInstance().getConfigManager().getConfig().getContactListLimitCount();
        List<UserInfo> list = new ArrayList<>(mFriendCache.size());
        for (String uid : mFriendCache.keySet()) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            // This uses continue rather than break, so the loop still walks every remaining key
            // after the cap is reached.
            if (list.size() >= contactListLimitCount) {
                continue;
            }
            list.add(mUserManger.getUser(uid));
        }
        return list;
    }

    /**********************************************  屏蔽用户相关  **********************************************/

    /**
     * 屏蔽用户
     */
    public boolean shield(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        mShieldCache.put(userId, EMPTY);
        updateUserRelation(userId);
        return true;
    }

    /**
     * 取消屏蔽用户
     */
    public synchronized boolean unShield(String userId) {
        // unShield and isShield lock this object, so they wait while initUserRelation or
        // clearUserRelation is rebuilding the sets.
        if (!UserUtil.check(userId) || mShieldCache == null) {
            return false;
        }
        mShieldCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    /**
     * 用户是否被屏蔽
     */
    public synchronized boolean isShield(String userId) {
        if (!UserUtil.check(userId) || mShieldCache == null) {
            return false;
        }
        return mShieldCache.containsKey(userId);
    }

    /**
     * 获取屏蔽用户列表
     *
     * @return 屏蔽用户列表
     */
    public List<UserInfo> getShieldList() {
        // Unlike getFriendList, a map that fails the check gives an empty list, and no size cap
        // applies.
        if (!UserUtil.check(mShieldCache)) {
            return new ArrayList<>();
        }
        List<UserInfo> list = new ArrayList<>(mShieldCache.size());
        for (String uid : mShieldCache.keySet()) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            list.add(mUserManger.getUser(uid));
        }
        return list;
    }


    /********************************************** 是否接收提示相关 **********************************************/

    /**
     * 不接收提示通知
     */
    public boolean unNotify(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        // Membership here means notifications are off. The server payload carries the inverse,
        // notify = !isUnNotify.
        mUnNotifyCache.put(userId, EMPTY);
        updateUserRelation(userId);
        return true;
    }

    /**
     * 移除不接收通知的用户
     */
    public boolean removUnNotify(String userId) {
        if (!UserUtil.check(userId)) {
            return false;
        }
        mUnNotifyCache.remove(userId);
        updateUserRelation(userId);
        return true;
    }

    /**
     * 是否不接收该用户的通知
     */
    public boolean isUnNotify(String userId) {
        return mUnNotifyCache.containsKey(userId);
    }

    /**
     * 从网络加载用户关系
     */
    private void loadUserRelationFromNet() {
        String appId = ChatCommonManager.getInstance().getAppId();
        String userId = mUserManger.getCurrentUserId();
        UserRelationParams params = new UserRelationParams(appId, userId);

        ChatApiManager.getInstance().getChatOp()
                .queryUserRelationList(params)
                .retry(3)
                .onErrorReturnItem(new ArrayList<UserRelationInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<UserRelationInfo>>() {
                    @Override
                    public void accept(List<UserRelationInfo> userRelationInfoList) {
                        initUserRelation(userRelationInfoList);
                    }
                });
    }

    /**
     * Previous state is cleared first, even for an empty response. Friend and shield each follow
     * their own flag, so an entry may be in both sets. Any entry with notify
     * off goes into the no-notify set, shielded or not.
     */
    private synchronized void initUserRelation(List<UserRelationInfo> userRelationInfoList) {
        clearUserRelation();
        if (userRelationInfoList == null || userRelationInfoList.isEmpty()) return;
        for (UserRelationInfo userRelationInfo : userRelationInfoList) {
            // An entry that fails UserUtil.check is skipped without affecting the others.
            if (!UserUtil.check(userRelationInfo)) {
                continue;
            }
            String userId = userRelationInfo.getUserRelationId();
            UserRelation relation = userRelationInfo.getUserRelation();
            if (relation.isShield()) {
                mShieldCache.put(userId, EMPTY);
            }
            if (relation.isFriend()) {
                mFriendCache.put(userId, EMPTY);
            }
            if (!relation.isNotify()) {
                mUnNotifyCache.put(userId, EMPTY);
            }
        }
    }

    /**
     * Empties all three sets together under the lock. Nothing is sent to the server.
     */
    public synchronized void clearUserRelation() {
        mFriendCache.clear();
        mShieldCache.clear();
        mUnNotifyCache.clear();
    }

    private void updateUserRelation(String id) {
        if (!UserUtil.check(id)) {
            return;
        }
        String appId = ChatCommonManager.getInstance().getAppId();
        String userId = mUserManger.getCurrentUserId();
        // Sends the full current state for this one user, not just the change. For example, after
        // addFriend on a user who is already shielded and has notify on, the payload is
        // friend=true, shield=true, notify=true.
        UserRelation relation = new UserRelation(isFriend(id), isShield(id), !isUnNotify(id));
        UserRelationInfo userRelationInfo = new UserRelationInfo(appId, userId, id, relation);

        ChatApiManager.getInstance().getChatOp()
                .updateUserRelationList(userRelationInfo)
                .retry(3)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "updateUserRelation result:" + result);
                        }
                    }
                });
    }
}
