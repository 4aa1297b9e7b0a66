/*
 * Keeps a paged, in-memory list of community posts and loads pages through CommunityManager.
 * refresh and loadMore pick a start id and pass it to loadData. loadData copies the cache, fetches
 * a page on the io scheduler and merges it in preparePostList. Back on the main thread, it
 * replaces the cache and the lastId cursor and then calls LoadCallback. The loading flag lets only
 * one request run at a time. removePostsByIds and applyAnnouncementPushToCache edit the cache
 * directly and then recompute lastId from its tail, so the next loadMore continues after whichever
 * post is now last.
 */
package com.dalrolio.ecg.chat.community;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostListBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CommunityPostListHelper {
    private static final String REFRESH_ID = "";
    private String communityId = "";
    private int communityType = -1;
    private int limit = 10;
    /**
     * Cursor for the next page: the announcement id of the last loaded post. When it is empty,
     * loadMore falls back to the cache tail.
     */
    private String lastId = REFRESH_ID;
    /**
     * Set when a request starts and cleared in both subscriber callbacks; while it is set,
     * loadData starts nothing.
     */
    private boolean loading;
    private final List<CommunityPostBean> cache = new ArrayList<>();

    /**
     * Resets the cursor, cache and loading flag without disposing anything, so a request already
     * in flight still delivers its result and refills the cache.
     */
    public void init() {
        lastId = REFRESH_ID;
        cache.clear();
        loading = false;
    }

    /**
     * Zero or negative values are ignored and the previous limit is kept; limit is also the
     * full-page threshold for hasMore.
     */
    public void setLimit(int limit) {
        if (limit > 0) {
            this.limit = limit;
        }
    }

    /**
     * Returns a new list on each call, so callers can't reorder the cache, but the post objects
     * are shared.
     */
    public List<CommunityPostBean> getCache() {
        return new ArrayList<>(cache);
    }

    /**
     * Returns empty when the cache is empty or the first post is null or has no announcement id.
     */
    public String getFirstAnnouncementId() {
        if (cache.isEmpty()) {
            return "";
        }
        CommunityPostBean post = cache.get(0);
        if (post != null && !TextUtils.isEmpty(post.getAnnouncementId())) {
            return post.getAnnouncementId();
        }
        return "";
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * A null list throws NullPointerException on isEmpty; an empty list or an empty cache returns
     * false at once.
     */
    public boolean removePostsByIds(List<String> announcementIds) {
        if (announcementIds.isEmpty() || cache.isEmpty()) {
            return false;
        }
        boolean removed = false;
        Set<String> idSet = new LinkedHashSet<>(announcementIds);
        // Walks backwards so that removing index i doesn't shift posts not yet checked. For
        // example, if indexes 0 and 1 both match, 1 goes first and then 0.
        for (int i = cache.size() - 1; i >= 0; i--) {
            CommunityPostBean post = cache.get(i);
            if (post == null) {
                continue;
            }
            String announcementId = post.getAnnouncementId();
            if (TextUtils.isEmpty(announcementId) || !idSet.contains(announcementId)) {
                continue;
            }
            cache.remove(i);
            removed = true;
        }
        // The cursor is recomputed only after a removal, since the last post may have gone.
        if (removed) {
            syncLastIdWithCache();
        }
        return removed;
    }

    /**
     * Returns true when the cache changed. The index is looked up before the switch, so a null
     * post throws and a post without an id gives -1; a null action throws in the String switch.
     */
    public boolean applyAnnouncementPushToCache(String action, CommunityPostBean post) {
        int index = findPostIndex(post.getAnnouncementId());
        switch (action) {
            // A received post goes to the front, and any cached copy with the same id is removed
            // first so the post appears once.
            case "push.announcement.receive":
                preparePost(post);
                if (index >= 0) {
                    cache.remove(index);
                }
                cache.add(0, post);
                syncLastIdWithCache();
                return true;
            // An update replaces the post in place, keeping its position, and is ignored for posts
            // not in the cache.
            case "push.announcement.update":
                if (index < 0) {
                    return false;
                }
                preparePost(post);
                cache.set(index, post);
                syncLastIdWithCache();
                return true;
            case "push.announcement.delete":
                if (index < 0) {
                    return false;
                }
                cache.remove(index);
                syncLastIdWithCache();
                return true;
            default:
                return false;
        }
    }

    /**
     * Clearing the cursor makes loadData take the refresh path, so the cache is replaced by the
     * first page alone.
     */
    public Disposable refresh(LoadCallback callback) {
        lastId = REFRESH_ID;
        return loadData(lastId, callback);
    }

    public Disposable loadMore(LoadCallback callback) {
        // If the cursor is empty, for example after an empty page, the id of the last cached post
        // is used. With an empty cache that id is empty too, and the call becomes a refresh.
        String targetId = TextUtils.isEmpty(lastId) ? getLastIdFromCache() : lastId;
        return loadData(targetId, callback);
    }

    public Disposable loadData(String startPostId, LoadCallback callback) {
        // A call made while another request is running gets an already-disposed Disposable, and
        // its callback is never called.
        if (loading) {
            return Disposables.disposed();
        }
        loading = true;
        boolean refresh = TextUtils.isEmpty(startPostId);
        // The merge in map runs on the io scheduler, so it works on this copy rather than on the
        // live cache.
        List<CommunityPostBean> cacheSnapshot = new ArrayList<>(cache);
        return CommunityManager.getInstance()
                .getPostList(startPostId, limit)
                .map(data -> preparePostList(data, refresh, cacheSnapshot))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoadResult>() {
                    @Override
                    public void accept(LoadResult result) {
                        loading = false;
                        // The merged list replaces the cache wholesale: the snapshot plus the new
                        // page, or the new page alone on refresh.
                        cache.clear();
                        cache.addAll(result.list);
                        lastId = result.lastId;
                        callback.onSuccess(result.list, result.newItems, refresh, result.hasMore, result.empty);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        loading = false;
                        // A failure leaves the cache unchanged, so cacheEmpty tells the caller
                        // whether anything is still shown.
                        callback.onError(refresh, cache.isEmpty());
                    }
                });
    }

    private LoadResult preparePostList(CommunityPostListBean data, boolean refresh, List<CommunityPostBean> cacheSnapshot) {
        // A null response or a null list counts as an empty page.
        List<CommunityPostBean> newItems = data == null ? null : data.getList();
        List<CommunityPostBean> result = new ArrayList<>();
        if (refresh) {
            if (newItems != null) {
                result.addAll(newItems);
            }
        } else {
            result.addAll(cacheSnapshot);
            if (newItems != null) {
                result.addAll(newItems);
            }
        }
        // parseExtra runs on every post in the merged list, including ones already cached.
        preparePosts(result);
        List<CommunityPostBean> append = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        // The cursor comes from the new page only, so an empty page gives an empty cursor.
        String lastId = getLastId(newItems);
        // A full page means there may be more. With limit 10, a page of 10 gives true and a page
        // of 7 gives false.
        boolean hasMore = newItems != null && newItems.size() >= limit;
        return new LoadResult(result, append, lastId, hasMore, result.isEmpty());
    }

    private void preparePosts(List<CommunityPostBean> posts) {
        if (posts == null) {
            return;
        }
        for (CommunityPostBean post : posts) {
            preparePost(post);
        }
    }

    private void preparePost(CommunityPostBean post) {
        if (post == null) {
            return;
        }
        post.parseExtra();
    }

    private String getLastId(List<CommunityPostBean> posts) {
        if (posts == null || posts.isEmpty()) {
            return "";
        }
        CommunityPostBean lastItem = posts.get(posts.size() - 1);
        if (lastItem != null && !TextUtils.isEmpty(lastItem.getAnnouncementId())) {
            return lastItem.getAnnouncementId();
        }
        return "";
    }

    private String getLastIdFromCache() {
        if (cache.isEmpty()) {
            return "";
        }
        CommunityPostBean lastItem = cache.get(cache.size() - 1);
        if (lastItem != null && !TextUtils.isEmpty(lastItem.getAnnouncementId())) {
            return lastItem.getAnnouncementId();
        }
        return "";
    }

    /**
     * Returns the index of the first post with that id, or -1 for an empty id, an empty cache or
     * no match.
     */
    private int findPostIndex(String announcementId) {
        if (TextUtils.isEmpty(announcementId) || cache.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < cache.size(); i++) {
            CommunityPostBean item = cache.get(i);
            if (item != null && TextUtils.equals(announcementId, item.getAnnouncementId())) {
                return i;
            }
        }
        return -1;
    }

    private void syncLastIdWithCache() {
        lastId = getLastIdFromCache();
    }

    /**
     * onSuccess receives the whole merged list and, separately, only the newly fetched page.
     */
    public interface LoadCallback {
        void onSuccess(List<CommunityPostBean> list, List<CommunityPostBean> newItems, boolean refresh, boolean hasMore, boolean empty);

        void onError(boolean refresh, boolean cacheEmpty);
    }

    /**
     * Carries the merged list and the page metadata from the background merge to the main-thread
     * callback.
     */
    private static final class LoadResult {
        final List<CommunityPostBean> list;
        final List<CommunityPostBean> newItems;
        final String lastId;
        final boolean hasMore;
        final boolean empty;

        LoadResult(List<CommunityPostBean> list, List<CommunityPostBean> newItems, String lastId, boolean hasMore, boolean empty) {
            this.list = list;
            this.newItems = newItems;
            this.lastId = lastId;
            this.hasMore = hasMore;
            this.empty = empty;
        }
    }
}
