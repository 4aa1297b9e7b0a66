package com.dalrolio.ecg.chat.community;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.api.CommunityApi;
import com.dalrolio.ecg.chat.community.api.impl.CommunityApiImpl;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostListBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostUnreadBean;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 联盟社区(公告)管理：列表与详情请求、未读数缓存与已读上报、置顶缓存、推送与重连的分发。
 * Caches are kept per "userId_allianceId"; listeners are called on the main thread.
 */
public class CommunityManager {
    private static final String TAG = "CommunityManager";

    public interface AnnouncementChangeListener {
        void onAnnouncementChanged(String userId, String allianceId, String cmd, CommunityPostBean post);
    }

    public interface AnnouncementPermissionChangeListener {
        void onAnnouncementPermissionChanged();
    }

    public interface AnnouncementVisibilityChangeListener {
        void onAnnouncementVisibilityChanged();
    }

    public interface CommunityReconnectListener {
        void onCommunityReconnected();
    }

    private static final CommunityManager sInstance = new CommunityManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AnnouncementChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private final List<AnnouncementPermissionChangeListener> permissionListeners = new CopyOnWriteArrayList<>();
    private final List<AnnouncementVisibilityChangeListener> visibilityListeners = new CopyOnWriteArrayList<>();
    private final List<CommunityReconnectListener> reconnectListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> unreadCache = new ConcurrentHashMap<>();
    private final Map<String, CommunityPostBean> pinnedPostCache = new ConcurrentHashMap<>();
    private final Set<String> markingRead = new HashSet<>();
    private CommunityApi api;
    private UserInfo oldUser;

    public static CommunityManager getInstance() {
        return sInstance;
    }

    private CommunityManager() {
    }

    /**
     * Built on first use, when the config that gives its base URL is loaded.
     */
    private synchronized CommunityApi getApi() {
        if (api == null) {
            api = new CommunityApiImpl();
        }
        return api;
    }

    public Single<CommunityPostListBean> getPostList(String startId, int limit) {
        return getApi().getPostList(listParams(startId, limit));
    }

    public Single<CommunityPostListBean> getPostHistoryList(String startId, int limit) {
        return getApi().getPostHistoryList(listParams(startId, limit));
    }

    public Single<CommunityPostBean> getPostDetail(String announcementId) {
        Map<String, Object> params = userParams();
        params.put("announcementId", announcementId);
        return getApi().postDetail(params).map(post -> {
            post.parseExtra();
            return post;
        });
    }

    public Single<Object> deleteAnnouncements(List<String> announcementIds) {
        Map<String, Object> params = userParams();
        params.put("announcementIds", new ArrayList<>(announcementIds));
        return getApi().postDelete(params);
    }

    public Single<Object> voteInfoUpdate(String announcementId, HashSet<Integer> optionIds) {
        Map<String, Object> params = userParams();
        params.put("announcementId", announcementId);
        params.put("optionIds", new ArrayList<>(optionIds));
        return getApi().voteInfoUpdate(params);
    }

    public Single<Object> cancelPinnedPost(String announcementId) {
        return getApi().postTopCancel(announcementId);
    }

    public void clearPinnedPostCache(String userId, String allianceId) {
        pinnedPostCache.remove(key(userId, allianceId));
    }

    public int getCachedAnnouncementUnread(String userId, String allianceId) {
        Integer unread = unreadCache.get(key(userId, allianceId));
        return unread == null ? 0 : unread;
    }

    /**
     * False while a mark-read of the same user and alliance is still running.
     */
    public boolean tryMarkAnnouncementReadStart(String userId, String allianceId) {
        synchronized (markingRead) {
            return markingRead.add(key(userId, allianceId));
        }
    }

    public Single<Object> markAnnouncementReadOnOpen(String anchorAnnouncementId) {
        return getApi().postMarkRead(anchorAnnouncementId);
    }

    public void finishMarkAnnouncementRead(String userId, String allianceId) {
        synchronized (markingRead) {
            markingRead.remove(key(userId, allianceId));
        }
    }

    public void clearAnnouncementUnreadForCurrentAlliance() {
        unreadCache.put(currentKey(), 0);
    }

    /**
     * Asks the server for the unread count unless one is cached and force is false.
     */
    public void requestAnnouncementUnreadForCurrentAlliance(boolean force) {
        final String key = currentKey();
        if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUserAllianceId())) {
            return;
        }
        if (!force && unreadCache.containsKey(key)) {
            return;
        }
        getApi().postUnreadCount()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CommunityPostUnreadBean>() {
                    @Override
                    public void accept(CommunityPostUnreadBean unread) {
                        unreadCache.put(key, unread == null ? 0 : unread.count);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        SDKLog.e(TAG, "request unread failed", throwable);
                    }
                });
    }

    public void forceRefreshUnreadAfterReconnect() {
        requestAnnouncementUnreadForCurrentAlliance(true);
    }

    public void onReconnected() {
        forceRefreshUnreadAfterReconnect();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CommunityReconnectListener listener : reconnectListeners) {
                    listener.onCommunityReconnected();
                }
            }
        });
    }

    /**
     * A received post raises the cached unread count unless the user wrote it; a pinned post is
     * cached, and a deleted one leaves the cache. The page listeners get the push on the main
     * thread.
     */
    public void handleAnnouncementPush(final String cmd, final CommunityPostBean post) {
        final String userId = UserManager.getInstance().getCurrentUserId();
        final String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        String key = key(userId, allianceId);
        if ("push.announcement.receive".equals(cmd) && !TextUtils.equals(userId, post.getUserId())) {
            unreadCache.put(key, getCachedAnnouncementUnread(userId, allianceId) + 1);
        }
        CommunityPostBean pinned = pinnedPostCache.get(key);
        if ("push.announcement.delete".equals(cmd) || !post.isTop()) {
            if (pinned != null && TextUtils.equals(pinned.getAnnouncementId(), post.getAnnouncementId())) {
                pinnedPostCache.remove(key);
            }
        } else {
            pinnedPostCache.put(key, post);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AnnouncementChangeListener listener : changeListeners) {
                    listener.onAnnouncementChanged(userId, allianceId, cmd, post);
                }
            }
        });
    }

    public void cacheOldUser(UserInfo user) {
        oldUser = user;
    }

    /**
     * Compares the updated user with the one cached before the update: another alliance drops
     * the old caches; a changed rank changes which posts are visible; changed announcement rights
     * change what the user may publish.
     */
    public void handlePinnedPostOnUpdateUser(UserInfo user) {
        UserInfo before = oldUser;
        oldUser = null;
        if (before == null || user == null) {
            return;
        }
        boolean allianceChanged = !TextUtils.equals(before.getAllianceId(), user.getAllianceId());
        if (allianceChanged) {
            clearPinnedPostCache(before.getUserId(), before.getAllianceId());
            unreadCache.remove(key(before.getUserId(), before.getAllianceId()));
            requestAnnouncementUnreadForCurrentAlliance(true);
        }
        final boolean visibilityChanged = allianceChanged || before.getAllianceRank() != user.getAllianceRank();
        final boolean permissionChanged = allianceChanged || !Objects.equals(
                before.getExtra() == null ? null : before.getExtra().getCommunityPermission(),
                user.getExtra() == null ? null : user.getExtra().getCommunityPermission());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (visibilityChanged) {
                    for (AnnouncementVisibilityChangeListener listener : visibilityListeners) {
                        listener.onAnnouncementVisibilityChanged();
                    }
                }
                if (permissionChanged) {
                    for (AnnouncementPermissionChangeListener listener : permissionListeners) {
                        listener.onAnnouncementPermissionChanged();
                    }
                }
            }
        });
    }

    /**
     * Drops the caches of the session; the listeners stay with their screens.
     */
    public void release() {
        unreadCache.clear();
        pinnedPostCache.clear();
        synchronized (markingRead) {
            markingRead.clear();
        }
        oldUser = null;
    }

    public void addAnnouncementChangeListener(AnnouncementChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void removeAnnouncementChangeListener(AnnouncementChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void addAnnouncementPermissionChangeListener(AnnouncementPermissionChangeListener listener) {
        if (listener != null && !permissionListeners.contains(listener)) {
            permissionListeners.add(listener);
        }
    }

    public void removeAnnouncementPermissionChangeListener(AnnouncementPermissionChangeListener listener) {
        permissionListeners.remove(listener);
    }

    public void addAnnouncementVisibilityChangeListener(AnnouncementVisibilityChangeListener listener) {
        if (listener != null && !visibilityListeners.contains(listener)) {
            visibilityListeners.add(listener);
        }
    }

    public void removeAnnouncementVisibilityChangeListener(AnnouncementVisibilityChangeListener listener) {
        visibilityListeners.remove(listener);
    }

    public void addCommunityReconnectListener(CommunityReconnectListener listener) {
        if (listener != null && !reconnectListeners.contains(listener)) {
            reconnectListeners.add(listener);
        }
    }

    public void removeCommunityReconnectListener(CommunityReconnectListener listener) {
        reconnectListeners.remove(listener);
    }

    private static Map<String, Object> userParams() {
        Map<String, Object> params = new HashMap<>();
        String userId = UserManager.getInstance().getCurrentUserId();
        params.put("userId", userId != null ? userId : "");
        return params;
    }

    /**
     * An empty startId asks for the first page.
     */
    private static Map<String, Object> listParams(String startId, int limit) {
        Map<String, Object> params = userParams();
        params.put("startId", startId == null ? "" : startId);
        params.put("limit", limit);
        return params;
    }

    private static String currentKey() {
        return key(UserManager.getInstance().getCurrentUserId(), UserManager.getInstance().getCurrentUserAllianceId());
    }

    private static String key(String userId, String allianceId) {
        return userId + "_" + allianceId;
    }
}
