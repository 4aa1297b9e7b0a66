/*
 * Pages through post history from CommunityManager, keeping the merged posts in cache and the
 * history id of the last loaded post in lastId as the next cursor. refresh and loadMore both go
 * through loadData, which drops a call while another is in flight and merges the page with a
 * snapshot of the cache on the io scheduler. Then, on the main thread, it replaces the cache and
 * cursor before calling the LoadCallback.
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
import java.util.List;

public class CommunityPostHistoryListHelper {

    public interface LoadCallback {
        void onSuccess(List<CommunityPostBean> postList, List<CommunityPostBean> newItems,
                       boolean isRefresh, boolean hasMore, boolean empty);

        void onError(boolean isRefresh, boolean cacheEmpty);
    }

    /**
     * An empty cursor asks for the first page; loadData treats any empty query id as a refresh.
     */
    private static final String REFRESH_ID = "";

    private final List<CommunityPostBean> cache = new ArrayList<>();
    private int limit = 10;
    private String lastId = REFRESH_ID;
    private boolean loading;

    public void init() {
        lastId = REFRESH_ID;
        cache.clear();
        loading = false;
    }

    /**
     * Values of 0 or less are ignored, keeping the previous limit, which is 10 by default.
     */
    public void setLimit(int limit) {
        if (limit > 0) {
            this.limit = limit;
        }
    }

    /**
     * Returns a copy so callers cannot change the cache.
     */
    public List<CommunityPostBean> getCache() {
        return new ArrayList<>(cache);
    }

    public boolean isLoading() {
        return loading;
    }

    public Disposable refresh(LoadCallback callback) {
        lastId = REFRESH_ID;
        return loadData(REFRESH_ID, callback);
    }

    /**
     * lastId is empty after a refresh reset or after a page whose last post had no history id, so
     * the last cached post's id is used; if that is empty too, the request becomes a refresh and
     * replaces the cache with the first page.
     */
    public Disposable loadMore(LoadCallback callback) {
        String queryId = TextUtils.isEmpty(lastId) ? getLastIdFromCache() : lastId;
        return loadData(queryId, callback);
    }

    public Disposable loadData(String queryId, LoadCallback callback) {
        if (loading) {
            // A call made while loading gets an already disposed Disposable, and its callback is
            // never invoked.
            return Disposables.disposed();
        }
        loading = true;
        boolean refresh = TextUtils.isEmpty(queryId);
        // The snapshot is taken on the calling thread so the io-thread merge never reads the live
        // cache, which only the main-thread success handler writes.
        List<CommunityPostBean> currentCache = new ArrayList<>(cache);
        // doOnDispose clears loading so a cancelled request does not block later loads.
        return CommunityManager.getInstance()
                .getPostHistoryList(queryId, limit)
                .map(data -> preparePostList(data, refresh, currentCache))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> loading = false)
                .subscribe(new Consumer<LoadResult>() {
                    @Override
                    public void accept(LoadResult result) {
                        loading = false;
                        cache.clear();
                        cache.addAll(result.list);
                        // The cursor comes from the new page alone; an empty page sets it to "",
                        // and the next loadMore then falls back to the cache.
                        lastId = result.lastId;
                        callback.onSuccess(result.list, result.newItems, refresh, result.hasMore, result.empty);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        loading = false;
                        // On failure cache and lastId are left as they were; cacheEmpty reports
                        // whether any posts remain.
                        callback.onError(refresh, cache.isEmpty());
                    }
                });
    }

    /**
     * Example with limit 10: 10 cached posts and a page of 4 give a list of 14, newItems of 4 and
     * hasMore false; on refresh the old snapshot is dropped and the list holds only the 4.
     */
    private LoadResult preparePostList(CommunityPostListBean data, boolean refresh,
                                       List<CommunityPostBean> oldCache) {
        List<CommunityPostBean> posts = data == null ? null : data.getList();
        List<CommunityPostBean> newList = new ArrayList<>();
        if (refresh) {
            if (posts != null) {
                newList.addAll(posts);
            }
        } else {
            newList.addAll(oldCache);
            if (posts != null) {
                newList.addAll(posts);
            }
        }
        // parseExtra runs on every post in the merged list, so posts kept from earlier pages are
        // parsed again on each load.
        preparePosts(newList);
        List<CommunityPostBean> newItems = posts == null ? new ArrayList<>() : new ArrayList<>(posts);
        String lastId = getLastId(posts);
        boolean hasMore = posts != null && posts.size() >= limit;
        return new LoadResult(newList, newItems, lastId, hasMore, newList.isEmpty());
    }

    private void preparePosts(List<CommunityPostBean> list) {
        if (list == null) {
            return;
        }
        for (CommunityPostBean bean : list) {
            preparePost(bean);
        }
    }

    private void preparePost(CommunityPostBean bean) {
        if (bean == null) {
            return;
        }
        bean.parseExtra();
    }

    private String getLastId(List<CommunityPostBean> list) {
        if (list == null || list.isEmpty()) {
            return REFRESH_ID;
        }
        CommunityPostBean bean = list.get(list.size() - 1);
        if (bean == null || TextUtils.isEmpty(bean.getHistoryId())) {
            return REFRESH_ID;
        }
        return bean.getHistoryId();
    }

    private String getLastIdFromCache() {
        if (cache.isEmpty()) {
            return REFRESH_ID;
        }
        CommunityPostBean bean = cache.get(cache.size() - 1);
        if (bean == null || TextUtils.isEmpty(bean.getHistoryId())) {
            return REFRESH_ID;
        }
        return bean.getHistoryId();
    }

    /**
     * Carries the merged result from the io-thread mapper to the main-thread subscriber.
     */
    private static final class LoadResult {
        final List<CommunityPostBean> list;
        final List<CommunityPostBean> newItems;
        final String lastId;
        final boolean hasMore;
        final boolean empty;

        LoadResult(List<CommunityPostBean> list, List<CommunityPostBean> newItems,
                   String lastId, boolean hasMore, boolean empty) {
            this.list = list;
            this.newItems = newItems;
            this.lastId = lastId;
            this.hasMore = hasMore;
            this.empty = empty;
        }
    }
}
