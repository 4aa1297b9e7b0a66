/*
 * Keeps per-message like state for chat messages in a cache keyed by server UUID, reconciles it
 * from several sources, saves it to the local database and tells registered listeners when it
 * changes. Updates come from user toggles (an optimistic value, then the HTTP response or a
 * rollback on failure), from pushes, from batch status queries, from message payloads and from the
 * database. Every path except rollback must pass mergeIntoCache, which rejects older versions and
 * unchanged values. Accepted changes are saved on a single background executor, and listeners are
 * called on the main thread. The channel passed to setActiveChannel decides whether push updates
 * reach the UI.
 */
package com.dalrolio.ecg.chat.core.like;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.helper.NetHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.MessageLikeEntity;
import com.dalrolio.ecg.chat.core.model.extra.MessageLikeInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageLikeUpdateSource;
import com.dalrolio.ecg.chat.core.model.helper.MessageLikeSupport;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.model.LikeMessageResponse;
import com.dalrolio.ecg.chat.service.model.LikeRequestFailedException;
import com.dalrolio.ecg.chat.service.model.LikeStatusBatchResponse;
import com.dalrolio.ecg.chat.service.model.LikeStatusItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageLikeManager {

    private static final String TAG = "MessageLikeManager";
    /**
     * Most UUIDs sent in one batchGetLikeStatus call; batchRefresh splits 250 UUIDs into requests
     * of 100, 100 and 50.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * Lazy holder: the JVM creates INSTANCE once, on the first getInstance call, under
     * class-initialisation locking.
     */
    private static class Holder {
        private static final MessageLikeManager INSTANCE = new MessageLikeManager();
    }

    public static MessageLikeManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Called on the main thread with a copy of the cached state, so changing the received info
     * does not change the cache.
     */
    public interface MessageLikeListener {
        void onLikeChanged(String serverUUid, MessageLikeInfo info);
    }

    /**
     * Runs listener dispatch from other threads, and the merge of database results, on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so upserts and queries run one at a time in the order they are submitted,
     * and a later upsert for a message cannot overtake an earlier one.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    /**
     * Listener buckets per serverUUid, held through weak references so registration alone does not
     * keep a listener reachable from this singleton; cleared references are skipped at dispatch
     * and pruned in removeLikeListener.
     */
    private final Map<String, CopyOnWriteArrayList<WeakReference<MessageLikeListener>>> listeners = new ConcurrentHashMap<>();
    /**
     * Current like state per serverUUid; getCachedLikeInfo hands out copies, and merges replace
     * entries with new objects rather than editing them.
     */
    private final Map<String, MessageLikeInfo> likeCache = new ConcurrentHashMap<>();
    /**
     * UUIDs whose like or unlike call is in flight; further toggles for such a message are ignored
     * until the response or error handler removes it.
     */
    private final Set<String> requestingMessageIds = ConcurrentHashMap.newKeySet();

    /**
     * Empty id with type -1 means no active channel, which makes isActiveChannel false for every
     * input.
     */
    private String activeChannelId = "";
    private int activeChannelType = -1;

    private MessageLikeManager() {
    }

    public void setActiveChannel(String channelId, int channelType) {
        // A null id is stored as empty, which counts as no active channel.
        this.activeChannelId = channelId == null ? "" : channelId;
        this.activeChannelType = channelType;
    }

    public void clearActiveChannel() {
        this.activeChannelId = "";
        this.activeChannelType = -1;
    }

    /**
     * An empty UUID or a missing entry gives MessageLikeInfo.empty() instead of null, so callers
     * can read it without a null check.
     */
    public MessageLikeInfo getCachedLikeInfo(String serverUUid) {
        if (TextUtils.isEmpty(serverUUid)) {
            return MessageLikeInfo.empty();
        }
        MessageLikeInfo info = likeCache.get(serverUUid);
        return info == null ? MessageLikeInfo.empty() : cloneLikeInfo(info);
    }

    /**
     * Registers a listener once per UUID and creates the bucket on first use; empty UUIDs and null
     * listeners are ignored.
     */
    public void addLikeListener(String serverUUid, MessageLikeListener listener) {
        if (TextUtils.isEmpty(serverUUid) || listener == null) {
            return;
        }
        CopyOnWriteArrayList<WeakReference<MessageLikeListener>> bucket = listeners.get(serverUUid);
        if (bucket == null) {
            bucket = new CopyOnWriteArrayList<>();
            listeners.put(serverUUid, bucket);
        }
        for (WeakReference<MessageLikeListener> ref : bucket) {
            // Compares by identity against live referents, so adding the same listener twice keeps
            // one entry.
            if (ref != null && ref.get() == listener) {
                return;
            }
        }
        bucket.add(new WeakReference<>(listener));
    }

    /**
     * Removes the listener and, in the same pass, any cleared references; the bucket stays in the
     * map even when it ends up empty.
     */
    public void removeLikeListener(String serverUUid, MessageLikeListener listener) {
        if (TextUtils.isEmpty(serverUUid) || listener == null) {
            return;
        }
        CopyOnWriteArrayList<WeakReference<MessageLikeListener>> bucket = listeners.get(serverUUid);
        if (bucket == null) {
            return;
        }
        // CopyOnWriteArrayList iterates over a snapshot, so removing entries during the loop does
        // not throw.
        for (WeakReference<MessageLikeListener> ref : bucket) {
            if (ref == null || ref.get() == null || ref.get() == listener) {
                bucket.remove(ref);
            }
        }
    }

    /**
     * Likes the message when the cached state is not liked; when it is liked, unlikes only if
     * allowUnlike is set and otherwise does nothing. Messages that are not actionable and null
     * channels are ignored.
     */
    public void toggleLike(MessageInfo messageInfo, ChannelInfo channelInfo, boolean allowUnlike) {
        if (!MessageLikeSupport.isActionable(messageInfo) || channelInfo == null) {
            return;
        }
        MessageLikeInfo current = getCachedLikeInfo(messageInfo.getServerUUID());
        // With no cached like data, a positive upvote count becomes the baseline with liked false
        // and version 0, so an upvote count of 3 shows 4 after an optimistic like.
        if (!current.hasLikeData() && messageInfo.getUpvoteCount() > 0) {
            current = new MessageLikeInfo(messageInfo.getUpvoteCount(), false, 0L);
        }
        if (current.isLiked()) {
            if (!allowUnlike) {
                return;
            }
            requestUnlike(messageInfo, channelInfo, current);
            return;
        }
        requestLike(messageInfo, channelInfo, current);
    }

    /**
     * Applies a server push given as a loosely typed map; an absent or empty serverUUid drops the
     * push, and absent or unparsable numbers become 0.
     */
    public void handlePush(Map<String, Object> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        String serverUUid = stringValue(data.get("serverUUid"));
        if (TextUtils.isEmpty(serverUUid)) {
            return;
        }

        int likeCount = intValue(data.get("likeCount"));
        long version = longValue(data.get("version"));
        String channelId = stringValue(data.get("channelId"));
        int channelType = intValue(data.get("channelType"));

        // Liked is false only as a placeholder: mergeIntoCache keeps the cached liked flag for
        // PUSH updates.
        MessageLikeInfo push = new MessageLikeInfo(likeCount, false, version);
        List<String> likeUsers = asStringList(data.get("likeUsers"));
        // A null list means the push carried no usable user list, and the merge then keeps the
        // cached one; an empty list replaces it.
        if (likeUsers != null) {
            push.setLikeUsers(likeUsers);
        }

        // A push for another channel still updates the cache and the database but notifies no
        // listener.
        boolean active = isActiveChannel(channelId, channelType);
        applyLikeInfo(serverUUid, push, MessageLikeUpdateSource.PUSH, channelId, channelType, active);
    }

    /**
     * Marks the channel active, then re-queries like state for every loaded message in it that
     * supports likes. Does nothing when the feature is off.
     */
    public void onReconnected(String channelId, int channelType) {
        if (!MessageLikeSupport.isFeatureEnabled()) {
            return;
        }
        setActiveChannel(channelId, channelType);
        // Message ids are collected first and then requested in chunks of BATCH_SIZE.
        batchRefresh(collectLoadedLikeableMessageIds(channelId, ChannelType.fromInt(channelType)));
    }

    /**
     * Drops empty UUIDs, then sends one status request per chunk of up to BATCH_SIZE. Does nothing
     * when the feature is off or the input is null or empty.
     */
    public void batchRefresh(List<String> serverUuids) {
        if (!MessageLikeSupport.isFeatureEnabled() || serverUuids == null || serverUuids.isEmpty()) {
            return;
        }

        List<String> uuidList = new ArrayList<>();
        for (String uuid : serverUuids) {
            if (!TextUtils.isEmpty(uuid)) {
                uuidList.add(uuid);
            }
        }
        if (uuidList.isEmpty()) {
            return;
        }

        for (int start = 0; start < uuidList.size(); start += BATCH_SIZE) {
            int end = Math.min(start + BATCH_SIZE, uuidList.size());
            // subList is a view of uuidList, and uuidList is not changed afterwards.
            requestBatch(uuidList.subList(start, end));
        }
    }

    /**
     * Ingests like data carried in the payloads first, so hydrateFromDb only queries the UUIDs
     * that are still missing from the cache.
     */
    public void onMessagesLoaded(List<MessageInfo> messages) {
        if (messages == null || messages.isEmpty() || !MessageLikeSupport.isFeatureEnabled()) {
            return;
        }
        ingestInboundLikes(messages);
        hydrateFromDb(messages);
    }

    /**
     * For each message with a server UUID, reads like data from its app extra or upvote count,
     * merges it as a BATCH update, and saves the changed entries with a single upsertAll.
     * Listeners are not notified here.
     */
    public void ingestInboundLikes(List<MessageInfo> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<MessageLikeEntity> entities = new ArrayList<>();
        for (MessageInfo info : messages) {
            if (info == null || TextUtils.isEmpty(info.getServerUUID())) {
                continue;
            }
            MessageLikeInfo inbound = extractInboundLike(info);
            // Runs before the data check, so like info is cleared from the app extra even when it
            // carries no data.
            stripLikeFromAppExtra(info);
            if (inbound == null || !inbound.hasLikeData()) {
                continue;
            }
            if (mergeIntoCache(info.getServerUUID(), inbound, MessageLikeUpdateSource.BATCH, false)) {
                // Saves the merged cache value, not the raw inbound one.
                entities.add(MessageLikeEntity.from(info, likeCache.get(info.getServerUUID())));
            }
        }
        persistEntitiesAsync(entities);
    }

    /**
     * Loads saved like state for messages not yet cached: the query runs on dbExecutor and the
     * merge on the main thread. Returns at once when every message is already cached.
     */
    private void hydrateFromDb(final List<MessageInfo> messages) {
        List<String> missing = new ArrayList<>();
        for (MessageInfo info : messages) {
            if (info == null || TextUtils.isEmpty(info.getServerUUID())) {
                continue;
            }
            if (!likeCache.containsKey(info.getServerUUID())) {
                missing.add(info.getServerUUID());
            }
        }
        if (missing.isEmpty()) {
            return;
        }

        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, after any upserts submitted earlier.
                final List<MessageLikeEntity> entities = ECKDBManager.getInstance().getMessageLikeDB().queryByServerUUids(missing);
                if (entities == null || entities.isEmpty()) {
                    return;
                }
                // The merge runs on the main thread, where the other cache updates happen.
                // Listeners are notified on the main thread after the whole batch is merged.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<String> changed = new ArrayList<>();
                        for (MessageLikeEntity entity : entities) {
                            if (entity == null || TextUtils.isEmpty(entity.getServerUUid())) {
                                continue;
                            }
                            MessageLikeInfo info = entity.toLikeInfo();
                            if (mergeIntoCache(entity.getServerUUid(), info, MessageLikeUpdateSource.BATCH, false)) {
                                changed.add(entity.getServerUUid());
                            } else if (!likeCache.containsKey(entity.getServerUUid())) {
                                likeCache.put(entity.getServerUUid(), cloneLikeInfo(info));
                                changed.add(entity.getServerUUid());
                            }
                        }
                        // Reads each value back from the cache, so every listener gets a fresh
                        // copy of the merged result.
                        for (String changedUuid : changed) {
                            notifyLikeChanged(changedUuid, getCachedLikeInfo(changedUuid));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as the full overload without a message; the message is then looked up in the loaded
     * channel.
     */
    public boolean applyLikeInfo(String serverUUid, MessageLikeInfo incoming, MessageLikeUpdateSource source,
                                 String channelId, int channelType, boolean notifyUi) {
        return applyLikeInfo(serverUUid, incoming, source, channelId, channelType, null, notifyUi);
    }

    /**
     * Merges the update, saves it and notifies listeners when notifyUi is set. Returns false for
     * an empty UUID, a null update or a rejected non-rollback merge. A rollback is always applied
     * and always notifies.
     */
    public boolean applyLikeInfo(String serverUUid, MessageLikeInfo incoming, MessageLikeUpdateSource source,
                                 String channelId, int channelType, MessageInfo messageInfo,
                                 boolean notifyUi) {
        if (TextUtils.isEmpty(serverUUid) || incoming == null) {
            return false;
        }

        boolean isPush = source == MessageLikeUpdateSource.PUSH;
        boolean merged = mergeIntoCache(serverUUid, incoming, source, isPush);
        // ROLLBACK goes on even when the merge reports no change.
        if (!merged && source != MessageLikeUpdateSource.ROLLBACK) {
            return false;
        }

        if (source == MessageLikeUpdateSource.ROLLBACK) {
            // Replaces the merged value with an exact copy of the snapshot. A null user list in
            // the snapshot therefore becomes null in the cache instead of keeping the cached
            // users.
            likeCache.put(serverUUid, cloneLikeInfo(incoming));
        }

        MessageInfo target = messageInfo == null ? findMessageInfo(serverUUid, channelId, channelType) : messageInfo;
        // The copy that is saved and sent to listeners holds the state after the merge, not the
        // raw incoming value.
        MessageLikeInfo notifyInfo = getCachedLikeInfo(serverUUid);
        MessageLikeEntity entity = MessageLikeEntity.from(target, notifyInfo);
        // With no message found, the entity's key and channel fields are filled from the
        // arguments.
        if (target == null) {
            entity.setServerUUid(serverUUid);
            entity.setChannelId(channelId);
            entity.setChannelType(ChannelType.fromInt(channelType));
        }
        // Clears like info left on the message so its app extra does not hold a second, older
        // copy; a null target is ignored.
        stripLikeFromAppExtra(target);
        persistEntityAsync(entity);

        // A rollback always notifies, so the UI leaves the optimistic state even when the caller
        // passed false.
        if (notifyUi || source == MessageLikeUpdateSource.ROLLBACK) {
            notifyLikeChanged(serverUUid, notifyInfo);
        }
        return true;
    }

    /**
     * Writes incoming into the cache and returns true, or returns false and leaves the cache as
     * is. Non-rollback updates are rejected when older than the cached version, or when version,
     * count, liked flag and users all match. Example: cached version 5 with count 3; version 4 is
     * rejected; version 5 with count 3 and the same flag and users is rejected; version 5 with
     * count 4 is accepted.
     */
    private boolean mergeIntoCache(String serverUUid, MessageLikeInfo incoming, MessageLikeUpdateSource source,
                                   boolean preserveLikedStateOnPush) {
        MessageLikeInfo current = likeCache.get(serverUUid);
        if (current == null) {
            current = MessageLikeInfo.empty();
        }
        // ROLLBACK skips both checks, so a snapshot older than the optimistic value can still be
        // restored.
        if (source != MessageLikeUpdateSource.ROLLBACK) {
            if (incoming.getVersion() < current.getVersion()) {
                return false;
            }
            if (incoming.getVersion() == current.getVersion()
                    && incoming.getLikeCount() == current.getLikeCount()
                    && incoming.isLiked() == current.isLiked()
                    && sameLikeUsers(incoming.getLikeUsers(), current.getLikeUsers())) {
                return false;
            }
        }

        MessageLikeInfo merged = new MessageLikeInfo();
        merged.setLikeCount(incoming.getLikeCount());
        merged.setVersion(incoming.getVersion());
        // Pushes carry no liked state for the current user, so the cached one is kept.
        if (preserveLikedStateOnPush || source == MessageLikeUpdateSource.PUSH) {
            merged.setLiked(current.isLiked());
        } else {
            merged.setLiked(incoming.isLiked());
        }
        // A null user list from the source keeps the cached list, while an empty list clears it.
        if (incoming.getLikeUsers() != null) {
            merged.setLikeUsers(copyStringList(incoming.getLikeUsers()));
        } else {
            merged.setLikeUsers(copyStringList(current.getLikeUsers()));
        }

        // A new object is stored, so copies already handed out stay unchanged.
        likeCache.put(serverUUid, merged);
        return true;
    }

    /**
     * Ignores a toggle while a request for this message is pending. Otherwise applies an
     * optimistic like at once, calls the API on an io thread and handles the result on the main
     * thread.
     */
    private void requestLike(final MessageInfo messageInfo, final ChannelInfo channelInfo, final MessageLikeInfo current) {
        final String serverUUid = messageInfo.getServerUUID();
        if (requestingMessageIds.contains(serverUUid)) {
            return;
        }
        // Offline: logs, shows the network toast (a null throwable counts as network-related) and
        // leaves the state unchanged.
        if (!NetHelper.isNetworkConnected()) {
            logLikeRequestFailure("likeMessage", messageInfo, channelInfo, null, "network unavailable");
            showLikeFailureToast(null);
            return;
        }
        // Added only after the network check, so an offline attempt leaves no pending marker.
        requestingMessageIds.add(serverUUid);

        // Count plus one with liked true; the version is the larger of the cached version and the
        // current time, so the merge accepts it. Example: count 3 at version 0 becomes count 4 at
        // the current millisecond. A server version below that value is later rejected by
        // mergeIntoCache.
        MessageLikeInfo optimistic = new MessageLikeInfo(Math.max(0, current.getLikeCount()) + 1, true,
                Math.max(current.getVersion(), System.currentTimeMillis()));
        applyLikeInfo(serverUUid, optimistic, MessageLikeUpdateSource.OPTIMISTIC, channelInfo.getChannelId(),
                channelInfo.getChannelType().value(), messageInfo, true);

        ChatApiManager.getInstance().getChatOp().likeMessage(serverUUid,
                        channelInfo.getChannelType().value(),
                        channelInfo.getChannelId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LikeMessageResponse>() {
                    @Override
                    public void accept(LikeMessageResponse response) throws Exception {
                        // Cleared before the response is applied so that the next toggle is
                        // accepted.
                        requestingMessageIds.remove(serverUUid);
                        // Assumes the success value is not null; toLikeInfo reads it directly.
                        MessageLikeInfo synced = toLikeInfo(response);
                        applyLikeInfo(serverUUid, synced, MessageLikeUpdateSource.HTTP_RESPONSE,
                                channelInfo.getChannelId(), channelInfo.getChannelType().value(), messageInfo, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        requestingMessageIds.remove(serverUUid);
                        // The pre-toggle snapshot current is restored, which undoes the optimistic
                        // change.
                        handleLikeRequestFailure("likeMessage", throwable, messageInfo, channelInfo, current);
                    }
                });
    }

    /**
     * Mirror of requestLike for removing a like, with the same pending guard, offline handling and
     * rollback.
     */
    private void requestUnlike(final MessageInfo messageInfo, final ChannelInfo channelInfo, final MessageLikeInfo current) {
        final String serverUUid = messageInfo.getServerUUID();
        if (requestingMessageIds.contains(serverUUid)) {
            return;
        }
        if (!NetHelper.isNetworkConnected()) {
            logLikeRequestFailure("unlikeMessage", messageInfo, channelInfo, null, "network unavailable");
            showLikeFailureToast(null);
            return;
        }
        requestingMessageIds.add(serverUUid);

        // The count is floored at zero: cached 1 becomes 0, and cached 0 also stays 0.
        MessageLikeInfo optimistic = new MessageLikeInfo(Math.max(0, current.getLikeCount() - 1), false,
                Math.max(current.getVersion(), System.currentTimeMillis()));
        applyLikeInfo(serverUUid, optimistic, MessageLikeUpdateSource.OPTIMISTIC, channelInfo.getChannelId(),
                channelInfo.getChannelType().value(), messageInfo, true);

        ChatApiManager.getInstance().getChatOp().unlikeMessage(serverUUid,
                        channelInfo.getChannelType().value(),
                        channelInfo.getChannelId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LikeMessageResponse>() {
                    @Override
                    public void accept(LikeMessageResponse response) throws Exception {
                        requestingMessageIds.remove(serverUUid);
                        MessageLikeInfo synced = toLikeInfo(response);
                        applyLikeInfo(serverUUid, synced, MessageLikeUpdateSource.HTTP_RESPONSE,
                                channelInfo.getChannelId(), channelInfo.getChannelType().value(), messageInfo, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        requestingMessageIds.remove(serverUUid);
                        handleLikeRequestFailure("unlikeMessage", throwable, messageInfo, channelInfo, current);
                    }
                });
    }

    /**
     * Requests status for one chunk and applies each returned entry as a BATCH update. The active
     * channel is read when the response arrives, not when the request is sent.
     */
    private void requestBatch(final List<String> serverUuids) {
        ChatApiManager.getInstance().getChatOp().batchGetLikeStatus(serverUuids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LikeStatusBatchResponse>() {
                    @Override
                    public void accept(LikeStatusBatchResponse response) throws Exception {
                        // A null response or map ends the handler, with no change.
                        if (response == null || response.getLikes() == null) {
                            return;
                        }
                        for (Map.Entry<String, LikeStatusItem> entry : response.getLikes().entrySet()) {
                            LikeStatusItem item = entry.getValue();
                            if (item == null) {
                                continue;
                            }
                            MessageLikeInfo info = new MessageLikeInfo(item.getLikeCount(), item.isLiked(),
                                    item.getVersion());
                            // Without users in the item, the merge keeps the cached user list.
                            if (item.getLikeUsers() != null) {
                                info.setLikeUsers(copyStringList(item.getLikeUsers()));
                            }
                            // The notify flag is true whenever any channel is active, because the
                            // active channel is compared with itself.
                            applyLikeInfo(entry.getKey(), info, MessageLikeUpdateSource.BATCH,
                                    activeChannelId, activeChannelType, isActiveChannel(activeChannelId, activeChannelType));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, and only when debug logging is on; the cache
                        // keeps its values.
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "batchGetLikeStatus err:", throwable);
                        }
                    }
                });
    }

    /**
     * Copies the snapshot so that the cache does not share an object with the caller; a null
     * message or channel skips the rollback.
     */
    private void rollbackLike(MessageInfo messageInfo, ChannelInfo channelInfo, MessageLikeInfo rollbackData) {
        if (messageInfo == null || channelInfo == null) {
            return;
        }
        MessageLikeInfo rollback = cloneLikeInfo(rollbackData);
        applyLikeInfo(messageInfo.getServerUUID(), rollback, MessageLikeUpdateSource.ROLLBACK, channelInfo.getChannelId(),
                channelInfo.getChannelType().value(), messageInfo, true);
    }

    private void handleLikeRequestFailure(String action, Throwable throwable, MessageInfo messageInfo,
                                          ChannelInfo channelInfo, MessageLikeInfo rollbackData) {
        // State is restored first, and only then are the failure logged and the toast shown.
        rollbackLike(messageInfo, channelInfo, rollbackData);
        logLikeRequestFailure(action, messageInfo, channelInfo, throwable, null);
        showLikeFailureToast(throwable);
    }

    /**
     * Builds one log line. A detail string takes precedence; otherwise API result fields are
     * logged for LikeRequestFailedException, with "null" when there is no result, and the plain
     * message for other errors.
     */
    private void logLikeRequestFailure(String action, MessageInfo messageInfo, ChannelInfo channelInfo,
                                       Throwable throwable, String detail) {
        StringBuilder message = new StringBuilder();
        message.append(action).append(" failed");
        if (messageInfo != null) {
            message.append(", serverUUid=").append(messageInfo.getServerUUID());
        }
        if (channelInfo != null) {
            message.append(", channelId=").append(channelInfo.getChannelId());
            if (channelInfo.getChannelType() != null) {
                message.append(", channelType=").append(channelInfo.getChannelType().value());
            }
        }
        if (!TextUtils.isEmpty(detail)) {
            message.append(", detail=").append(detail);
        } else if (throwable instanceof LikeRequestFailedException) {
            LikeRequestFailedException failedException = (LikeRequestFailedException) throwable;
            Result result = failedException.getResult();
            message.append(", apiCode=").append(result == null ? "null" : result.getCode());
            message.append(", apiMessage=").append(result == null ? "null" : result.getMessage());
            message.append(", apiMessageType=").append(result == null ? "null" : result.getMessageType());
        } else if (throwable != null) {
            message.append(", error=").append(throwable.getMessage());
        }
        SDKLog.e(TAG, message.toString(), throwable);
    }

    /**
     * Chooses the network or generic message by language key, and falls back to built-in text when
     * the lookup gives an empty string.
     */
    private void showLikeFailureToast(Throwable throwable) {
        boolean networkRelated = isNetworkRelatedError(throwable);
        String toast = networkRelated ? LanguageManager.getLangKey("chat002") : LanguageManager.getLangKey("chat001");
        if (TextUtils.isEmpty(toast)) {
            toast = networkRelated ? "\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u91cd\u8bd5" : "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
        }
        ToastUtil.showShortToastCenter(toast);
    }

    /**
     * Walks to the root cause and reports true when it is an IOException. A null throwable counts
     * as network-related, which matches the offline path. Example: a wrapper around a
     * SocketTimeoutException gives true.
     */
    private boolean isNetworkRelatedError(Throwable throwable) {
        if (throwable == null) {
            return true;
        }
        Throwable cursor = throwable;
        // Stops when an exception names itself as its cause, which would otherwise loop forever.
        while (cursor.getCause() != null && cursor.getCause() != cursor) {
            cursor = cursor.getCause();
        }
        return cursor instanceof IOException;
    }

    /**
     * Prefers app extra like info that has data (returned as a copy), then a positive upvote count
     * with liked false and version 0, and otherwise returns null.
     */
    private MessageLikeInfo extractInboundLike(MessageInfo info) {
        if (info.getAppExtra() != null && info.getAppExtra().getLikeInfo() != null
                && info.getAppExtra().getLikeInfo().hasLikeData()) {
            return cloneLikeInfo(info.getAppExtra().getLikeInfo());
        }
        if (info.getUpvoteCount() > 0) {
            return new MessageLikeInfo(info.getUpvoteCount(), false, 0L);
        }
        return null;
    }

    /**
     * Checks for null at each level and leaves a message without app extra or like info unchanged.
     */
    private void stripLikeFromAppExtra(MessageInfo info) {
        if (info != null && info.getAppExtra() != null && info.getAppExtra().getLikeInfo() != null) {
            info.getAppExtra().setLikeInfo(null);
        }
    }

    /**
     * Skips null entities and those that fail isValid; the upsert runs on dbExecutor.
     */
    private void persistEntityAsync(final MessageLikeEntity entity) {
        if (entity == null || !entity.isValid()) {
            return;
        }
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ECKDBManager.getInstance().getMessageLikeDB().upsert(entity);
            }
        });
    }

    /**
     * Saves the list with one upsertAll on the same single executor, so it stays ordered against
     * single upserts.
     */
    private void persistEntitiesAsync(final List<MessageLikeEntity> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ECKDBManager.getInstance().getMessageLikeDB().upsertAll(entities);
            }
        });
    }

    /**
     * Copies the user list so that the response object and the cache share no list.
     */
    private MessageLikeInfo toLikeInfo(LikeMessageResponse response) {
        MessageLikeInfo info = new MessageLikeInfo(response.getLikeCount(), response.isLiked(), response.getVersion());
        if (response.getLikeUsers() != null) {
            info.setLikeUsers(copyStringList(response.getLikeUsers()));
        }
        return info;
    }

    /**
     * Finds the message among the channel's loaded messages; returns null when the channel is not
     * loaded.
     */
    private MessageInfo findMessageInfo(String serverUUid, String channelId, int channelType) {
        ChannelInfoWrapper wrapper = ChannelManager.getInstance()
                .getChannelInfoWrapper(channelId, ChannelType.fromInt(channelType));
        if (wrapper != null && wrapper.channelInfo != null) {
            return wrapper.channelInfo.getMessages().getMessageById(serverUUid);
        }
        return null;
    }

    /**
     * Dispatches at once on the main looper, and otherwise posts, so listeners always run on the
     * main thread.
     */
    private void notifyLikeChanged(final String serverUUid, final MessageLikeInfo info) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchLikeChanged(serverUUid, info);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchLikeChanged(serverUUid, info);
                }
            });
        }
    }

    /**
     * Skips cleared references; every live listener receives the same info object.
     */
    private void dispatchLikeChanged(String serverUUid, MessageLikeInfo info) {
        CopyOnWriteArrayList<WeakReference<MessageLikeListener>> bucket = listeners.get(serverUUid);
        if (bucket == null || bucket.isEmpty()) {
            return;
        }
        for (WeakReference<MessageLikeListener> ref : bucket) {
            MessageLikeListener listener = ref == null ? null : ref.get();
            if (listener == null) {
                continue;
            }
            listener.onLikeChanged(serverUUid, info);
        }
    }

    /**
     * True only when an active channel is set and both the id and the type match it.
     */
    private boolean isActiveChannel(String channelId, int channelType) {
        return !TextUtils.isEmpty(activeChannelId)
                && TextUtils.equals(activeChannelId, channelId)
                && activeChannelType == channelType;
    }

    /**
     * Returns an empty list, never null, when the channel or its message list is absent. Keeps
     * only messages that have a server UUID and a show type that supports likes in this channel
     * type.
     */
    public List<String> collectLoadedLikeableMessageIds(String channelId, ChannelType channelType) {
        List<String> serverUuids = new ArrayList<>();
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
        if (wrapper == null || wrapper.channelInfo == null) {
            return serverUuids;
        }
        List<MessageInfo> messageList = wrapper.channelInfo.getMessages().getMessageList();
        if (messageList == null) {
            return serverUuids;
        }
        for (MessageInfo info : messageList) {
            if (info == null || TextUtils.isEmpty(info.getServerUUID())) {
                continue;
            }
            if (MessageLikeSupport.isSupported(info.getShowType(), channelType)) {
                serverUuids.add(info.getServerUUID());
            }
        }
        return serverUuids;
    }

    /**
     * Null gives an empty info. The user list is copied, so the clone shares no list with its
     * source.
     */
    private MessageLikeInfo cloneLikeInfo(MessageLikeInfo info) {
        if (info == null) {
            return MessageLikeInfo.empty();
        }
        MessageLikeInfo clone = new MessageLikeInfo(info.getLikeCount(), info.isLiked(), info.getVersion());
        if (info.getLikeUsers() != null) {
            clone.setLikeUsers(copyStringList(info.getLikeUsers()));
        }
        return clone;
    }

    /**
     * Shallow copy; null stays null, so "no user data" is kept apart from an empty list.
     */
    private static List<String> copyStringList(List<String> source) {
        if (source == null) {
            return null;
        }
        return new ArrayList<>(source);
    }

    /**
     * Same reference or both null gives true, a single null gives false, otherwise an
     * order-sensitive element comparison.
     */
    private static boolean sameLikeUsers(List<String> left, List<String> right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        return left.equals(right);
    }

    /**
     * Lists become strings through String.valueOf and string arrays are copied, with null elements
     * dropped from both. Any other type, or null, gives null. Example: [1, null, "a"] gives ["1",
     * "a"].
     */
    private static List<String> asStringList(Object raw) {
        if (raw == null) {
            return null;
        }
        if (raw instanceof List) {
            List<?> source = (List<?>) raw;
            List<String> values = new ArrayList<>(source.size());
            for (Object item : source) {
                if (item != null) {
                    values.add(String.valueOf(item));
                }
            }
            return values;
        }
        if (raw instanceof String[]) {
            String[] source = (String[]) raw;
            List<String> values = new ArrayList<>(source.length);
            for (String item : source) {
                if (item != null) {
                    values.add(item);
                }
            }
            return values;
        }
        return null;
    }

    private static String stringValue(Object value) {
        // Null becomes an empty string, which TextUtils.isEmpty then rejects.
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Numbers are narrowed, which drops any fraction, and other values are parsed from their
     * string form, with 0 on failure. Null parses as "null" and gives 0. Examples: "12" gives 12,
     * 3.9 gives 3, "abc" gives 0.
     */
    private static int intValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same rules as intValue, but for long values: "1700" gives 1700, and null or text gives 0.
     */
    private static long longValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (Exception e) {
            return 0L;
        }
    }
}
