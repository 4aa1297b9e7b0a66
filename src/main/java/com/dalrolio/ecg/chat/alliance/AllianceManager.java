/*
 * Keeps a process-wide cache of alliance members keyed by user id, plus separate member lists for
 * several other room kinds, and fills them from JSON or from asynchronous member requests. Each
 * request method runs the API call on the RxJava io scheduler and passes the result to a matching
 * setter on the Android main thread. Most setters swap a whole collection into a volatile field
 * rather than editing it, so a reader holding an old reference keeps a consistent snapshot.
 * Updates that touch the current user are also forwarded to UserManager, and a tag change can
 * trigger a refresh of the chat main fragment.
 */
package com.dalrolio.ecg.chat.alliance;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.alliance.api.AllianceApi;
import com.dalrolio.ecg.chat.alliance.api.impl.AllianceApiImpl;
import com.dalrolio.ecg.chat.alliance.model.AllianceInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.AvatarHelper;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AllianceManager {

    private static final String TAG = "AllianceManager";

    /**
     * Alliance rank values. Within this class only R4 is read, as the lower bound in
     * getAllianceR4R5Count.
     */
    public static final int R1 = 1;// r1
    public static final int R2 = 2;// r2
    public static final int R3 = 3;// r3
    public static final int R4 = 4;// r4
    public static final int R5 = 5;// r5

    /**
     * Set only by updateAllianceInfo; volatile so that a write on one thread is visible to readers
     * on other threads.
     */
    private volatile String mAllianceId;
    private volatile String mAllianceShortName;

    /**
     * Members keyed by user id. updateAllianceInfo and setAllianceMembers replace the whole
     * reference, while updateAllianceMembers writes into the current map; the concurrent map lets
     * those writes happen while other threads iterate over it.
     */
    private volatile Map<String, UserInfo> mAllianceMemberMap = new ConcurrentHashMap<>();
    /**
     * These per-room lists start as copy-on-write lists, but the setters store whatever list the
     * caller passes, or a plain ArrayList when it is null or empty, so the list type after a set
     * depends on the caller.
     */
    private volatile List<UserInfo> mKVKMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mCorpsMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mTVTMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mDTCMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mTVTCrMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mMigrateServerRoomMembers = new CopyOnWriteArrayList<>();
    private volatile List<UserInfo> mPlunderLandMembers = new CopyOnWriteArrayList<>();

    /**
     * One API object shared by every request method and exposed through getAllianceApi.
     */
    private final AllianceApi mApi = new AllianceApiImpl();

    /**
     * Lazy singleton: the holder class Instance is initialised on the first call, and that builds
     * the manager. JVM class-initialisation rules make this happen once even when several threads
     * call at the same time.
     */
    public static AllianceManager getInstance() {
        return Instance.instance;
    }

    private AllianceManager() {
    }

    private static class Instance {
        public static final AllianceManager instance = new AllianceManager();
    }

    /**
     * Parses the JSON into AllianceInfo and rebuilds the member map from its member list. When a
     * member already exists in the old map, data missing from the new entry is carried over. If
     * the new entry has no extra, it takes the old extra object and its string. If it has an extra
     * with an empty tag, it takes only the old tag and tag colour. Any exception, including a
     * parse failure, is logged and swallowed.
     */
    public void updateAllianceInfo(String allianceInfoEx) {
        try {
            AllianceInfo info = JSONHelper.fromJson(allianceInfoEx, AllianceInfo.class);
            Map<String, UserInfo> allianceMembers = new HashMap<>();
            UserInfo tempUserInfo;
            if (info != null && info.getAllianceMembers() != null) {
                for (UserInfo userInfo : info.getAllianceMembers()) {
                    if (userInfo != null) {
                        // Example: the old entry has tag X with colour Y, and the new entry has an
                        // extra with an empty tag. The new entry keeps its own extra but gets tag
                        // X and colour Y.
                        if (mAllianceMemberMap.containsKey(userInfo.getUserId())) {
                            tempUserInfo = mAllianceMemberMap.get(userInfo.getUserId());
                            if (tempUserInfo != null) {
                                if (userInfo.getExtra() == null) {
                                    if (tempUserInfo.getExtra() != null) {
                                        userInfo.setExtra(tempUserInfo.getExtra());
                                        userInfo.setExtraStr(tempUserInfo.getExtraStr());
                                    }
                                } else {
                                    if (tempUserInfo.getExtra() != null && TextUtils.isEmpty(userInfo.getExtra().getAllianceTag())) {
                                        userInfo.getExtra().setAllianceTag(tempUserInfo.getExtra().getAllianceTag());
                                        userInfo.getExtra().setAllianceTagBgColor(tempUserInfo.getExtra().getAllianceTagBgColor());
                                    }
                                }
                            }
                        }
                        // The avatar URL is adjusted before insertion, so every member stored by
                        // this method has passed through AvatarHelper.
                        AvatarHelper.compatibleAvatarUrl(userInfo);
                        allianceMembers.put(userInfo.getUserId(), userInfo);
                    }
                }
            }
            mAllianceId = info.getAllianceId();
            mAllianceShortName = info.getAllianceShortName();
            // Swapped in only after the loop, so readers never see a half-built map. Members
            // absent from the new data are dropped, and null entries in the list are skipped.
            mAllianceMemberMap = new ConcurrentHashMap<>(allianceMembers);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "allianceMembers.size: " + mAllianceMemberMap.size());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateAllianceInfo err: ", e);
        }
    }

    /**
     * Returns null for an empty id, an empty map or an unknown id.
     */
    public UserInfo getAllianceMember(String userId) {
        if (!TextUtils.isEmpty(userId) && mAllianceMemberMap != null && !mAllianceMemberMap.isEmpty() && mAllianceMemberMap.containsKey(userId)) {
            return mAllianceMemberMap.get(userId);
        }
        return null;
    }

    /**
     * Returns a new list filled from the map's values, so the caller can change the list without
     * touching the cache. The order follows the map's iteration order, not rank.
     */
    public List<UserInfo> getAllianceMembers() {
        List<UserInfo> members = new ArrayList<>();
        for (Map.Entry<String, UserInfo> data : mAllianceMemberMap.entrySet()) {
            members.add(data.getValue());
        }
        return members;
    }

    /**
     * Returns the stored list itself, not a copy. The other room getters below do the same.
     */
    public List<UserInfo> getKVKMembers() {
        return mKVKMembers;
    }

    public List<UserInfo> getCorpsMembers() {
        return mCorpsMembers;
    }

    public List<UserInfo> getTVTMembers() {
        return mTVTMembers;
    }

    public List<UserInfo> getmDTCMembers() {
        return mDTCMembers;
    }

    public List<UserInfo> getTVTCrMembers() {
        return mTVTCrMembers;
    }

    public List<UserInfo> getMigrateServerRoomMembers() {
        return mMigrateServerRoomMembers;
    }

    public List<UserInfo> getPlunderLandMembers() {
        return mPlunderLandMembers;
    }

    public AllianceApi getAllianceApi() {
        return mApi;
    }

    //alliance
    public void setAllianceMembers(List<UserInfo> memberList) {
        // Replaces the whole member map; the debug log also records the caller's stack trace.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setAllianceMembers:" + (memberList == null ? 0 : memberList.size()) + "\n Stack:" + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        // Null or empty input clears the map instead of keeping the old members.
        if (memberList != null && memberList.size() > 0) {
            // A new map is filled and then swapped in, so readers see the old map or the finished
            // new one.
            Map<String, UserInfo> allianceMembers = new ConcurrentHashMap<>();
            for (UserInfo userInfo : memberList) {
                // The current user's entry is also passed to UserManager.updateOrInsertUserInfo,
                // so both stores receive the same object.
                if (UserManager.getInstance().isCurrentUser(userInfo.getUserId())) {
                    UserManager.getInstance().updateOrInsertUserInfo(userInfo);
                }
                // If the list holds the same user id twice, the later entry wins.
                allianceMembers.put(userInfo.getUserId(), userInfo);
            }
            mAllianceMemberMap = allianceMembers;
        } else {
            mAllianceMemberMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * Writes one member into the current map in place and replaces any entry with the same id. The
     * current user is also set as UserManager's current user. Cached alliance tags in UserManager
     * are updated only when the SwitchManager flag is on.
     */
    public void updateAllianceMembers(UserInfo userInfo) {
        if (UserManager.getInstance().isCurrentUser(userInfo.getUserId())) {
            UserManager.getInstance().setCurrentUser(userInfo);
        }
        if (SwitchManager.get().isFixCachedUserAllianceTagEnable()) {
            // 更新member数据里的alliance tag信息
            UserManager.getInstance().updateCachedUserAllianceTag(userInfo);
        }
        mAllianceMemberMap.put(userInfo.getUserId(), userInfo);
    }

    /**
     * Stores the caller's list reference as it is; null or empty input gives a fresh empty list.
     * Every room setter below follows the same rule.
     */
    public void setKVKMembers(List<UserInfo> kvkMemberList) {
        if (kvkMemberList != null && kvkMemberList.size() > 0) {
            mKVKMembers = kvkMemberList;
        } else {
            mKVKMembers = new ArrayList<>();
        }
    }

    public void setCorpsMembers(List<UserInfo> corpsMembers) {
        if (corpsMembers != null && corpsMembers.size() > 0) {
            mCorpsMembers = corpsMembers;
        } else {
            mCorpsMembers = new ArrayList<>();
        }
    }

    public void setTVTMembers(List<UserInfo> memberList) {
        if (memberList != null && memberList.size() > 0) {
            mTVTMembers = memberList;
        } else {
            mTVTMembers = new ArrayList<>();
        }
    }

    public void setDTCMembers(List<UserInfo> memberList) {
        if (memberList != null && !memberList.isEmpty()) {
            mDTCMembers = memberList;
        } else {
            mDTCMembers = new ArrayList<>();
        }
    }

    public void setTVTCrMembers(List<UserInfo> memberList) {
        if (memberList != null && memberList.size() > 0) {
            mTVTCrMembers = memberList;
        } else {
            mTVTCrMembers = new ArrayList<>();
        }
    }

    public void setMigrateServerRoomMembers(List<UserInfo> memberList) {
        if (memberList != null && memberList.size() > 0) {
            mMigrateServerRoomMembers = memberList;
        } else {
            mMigrateServerRoomMembers = new ArrayList<>();
        }
    }

    /**
     * Private; the only path to it is the result callback of requestPlunderLandMembers.
     */
    private void setPlunderLandMembers(List<UserInfo> memberList) {
        if (memberList != null && memberList.size() > 0) {
            mPlunderLandMembers = memberList;
        } else {
            mPlunderLandMembers = new ArrayList<>();
        }
    }

    /**
     * Fetches members for the given alliance on the io scheduler, then applies them on the main
     * thread through setAllianceMembers, which replaces the whole map.
     */
    public void requestAllianceMembers(String allianceId, UserInfo currentUser) {
        mApi.requestAllianceMembers(allianceId, currentUser).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                           @Override
                           public void accept(List<UserInfo> result) throws Exception {
                               setAllianceMembers(result);
                           }
                       }
                );
    }

    // CLAN start
    public void requestClanMembers(String channelID, int channelType) {
        // Clan results also go through setAllianceMembers, so a clan request replaces the alliance
        // member map rather than filling a separate list.
        mApi.requestMembers(channelID, channelType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> result) throws Exception {
                        setAllianceMembers(result);
                    }
                }
        );
    }

    // CLAN end

    // KVK start
    public void requestKVKMembers(String channelId, int channelType) {
        // Same request pattern as the clan call, but the result goes to the KVK list. The room
        // requests below differ only in which setter receives the result.
        mApi.requestMembers(channelId, channelType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> result) throws Exception {
                                setKVKMembers(result);
                            }
                        }
                );
    }
    // KVK end

    // Corps start
    public void requestCorpsMembers(String channelId, int channelType) {
        mApi.requestMembers(channelId, channelType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> result) throws Exception {
                                setCorpsMembers(result);
                            }
                        }
                );
    }
    // Corps end

    // TVT start
    public void requestTVTMembers(String channelId, int channelType) {
        mApi.requestMembers(channelId, channelType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> result) throws Exception {
                                setTVTMembers(result);
                            }
                        }
                );
    }
    // TVT end

    // DTC start
    public void requestDTCMembers(String channelId, int channelType) {
        mApi.requestMembers(channelId, channelType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> result) throws Exception {
                                setDTCMembers(result);
                            }
                        }
                );
    }
    // DTC end

    // TVT Cr start
    public void requestTVTCrMembers(String channelId, int channelType) {
        mApi.requestMembers(channelId, channelType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> result) throws Exception {
                                setTVTCrMembers(result);
                            }
                        }
                );
    }
    // TVT Cr end

    // 迁服 start
    public void requestMigrateServerRoomMembers(String channelId, int channelType) {
        mApi.requestMembers(channelId, channelType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> result) throws Exception {
                                setMigrateServerRoomMembers(result);
                            }
                        }
                );
    }
    // 迁服 end

    // plunder land room start
    public void requestPlunderLandMembers(String channelId, int channelType) {
        mApi.requestMembers(channelId, channelType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<UserInfo>>() {
                            @Override
                            public void accept(List<UserInfo> result) throws Exception {
                                // Only the result callback here reaches the private setter.
                                setPlunderLandMembers(result);
                            }
                        }
                );
    }
    // plunder land room end


    public static class UserInfoComparator implements Comparator<UserInfo> {
        @Override
        public int compare(UserInfo o1, UserInfo o2) {
            // Orders by alliance rank, highest first. Example: o1 has rank 3 and o2 has rank 5;
            // 5.compareTo(3) is positive, so o1 sorts after o2.
            Integer compara1 = o1.getAllianceRank();
            return Integer.valueOf(o2.getAllianceRank()).compareTo(compara1);
        }
    }

    /**
     * Sets one member's alliance tag and colour. The member is looked up first in the alliance map
     * and then, for the current user only, in UserManager; any other unknown uid is ignored.
     */
    public void updateAllianceTag(String uid, String tag, String tagBgColor) {
        UserInfo user = getAllianceMember(uid);
        if (user == null) { //如果是自己就从current user中获取
            if (UserManager.getInstance().isCurrentUser(uid)) {
                user = UserManager.getInstance().getCurrentUser();
            }
        }
        if (user == null) {
            return;
        }
        UserExtraInfo userExtras = user.getExtra();
        // A member with no extra info gets a new, empty one attached so the tag has somewhere to
        // go.
        if (userExtras == null) {
            userExtras = new UserExtraInfo();
            user.setExtra(userExtras);
        }
        // tag must be non-null here because equals is called on it; TextUtils.equals lets the
        // colour be null on either side.
        if (tag.equals(userExtras.getAllianceTag()) && TextUtils.equals(tagBgColor, userExtras.getAllianceTagBgColor())) { // 当查询结果完全一致时，无需进行修改
            return;
        }
        userExtras.setAllianceTag(tag);
        userExtras.setAllianceTagBgColor(tagBgColor);
        // Writes the user back into the map through updateAllianceMembers. When the user came from
        // the current-user fallback, this also adds them to the alliance map.
        updateAllianceMembers(user);
        // The UI refresh runs only when the real-time refresh switch is on and a chat main
        // fragment exists.
        if (SwitchManager.get().isAllianceTagRealTimeRefreshEnable()
                && ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().refreshAllianceAfterChanged();
        }
    }

    // The number of R4 and R5 in the Alliance
    public int getAllianceR4R5Count() {
        // Counts members whose rank is at least R4, so ranks 4, 5 and any higher value count.
        // Example: ranks 1, 4 and 5 give 2. Null entries are skipped.
        int result = 0;
        if (mAllianceMemberMap != null && !mAllianceMemberMap.isEmpty()) {
            for (Map.Entry<String, UserInfo> entry : mAllianceMemberMap.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    UserInfo member = entry.getValue();
                    int rank = member.getAllianceRank();
                    if (rank >= R4) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    public int getAlliacneMemberCount() {
        // Returns 0 for an empty map, otherwise the number of user ids in the map.
        return (mAllianceMemberMap != null && !mAllianceMemberMap.isEmpty()) ? mAllianceMemberMap.size() : 0;
    }

}
