/*
 * Shows a paged list of alliance community history posts inside a dialog, loading pages through
 * CommunityPostHistoryListHelper and pushing them into a CommunityHistoryPostAdapter. initData
 * resets the helper, onQueryData starts the first refresh, and scrolling to the end of the list
 * calls loadMore. Both load paths report through handleLoadSuccess and handleLoadError, which keep
 * mHasMore and the adapter's load-more footer in step. The last resumed instance is kept in a
 * static weak reference so that dismissHistoryDialogByAnchorView can close its parent dialog from
 * outside. Each request's Disposable is added to the inherited mDisposable.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.community.CommunityPostHistoryListHelper;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chatui.adapter.CommunityHistoryPostAdapter;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.helper.CommunityPostActionHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Community alliance history dialog content.
 *
 * <p>The empty view is only enabled after the first refresh succeeds.
 * Load-more failures are handled through the adapter load-more state.</p>
 */
public class AllianceCommunityHistoryFragment extends BaseDialogContentFragment {
    public static final String TAG = "AllianceCommunityHistoryFragment";

    /**
     * Set in onResume and cleared in onDestroy only while it still points to the destroyed
     * instance, so destroying an older instance never drops a newer one. Being weak, it does not
     * keep a destroyed fragment reachable from static state.
     */
    private static WeakReference<AllianceCommunityHistoryFragment> sActiveHistoryFragmentRef = new WeakReference<>(null);

    private final CommunityPostHistoryListHelper mListHelper = new CommunityPostHistoryListHelper();

    private TextView mTvTitle;

    private RecyclerView mRecyclerView;

    private CommunityHistoryPostAdapter mAdapter;

    /**
     * Holds the hasMore flag from the last successful load. It starts true so the first loadMore
     * can run before any page has arrived.
     */
    private boolean mHasMore = true;

    /**
     * Marks the first successful refresh.
     * The adapter's empty view is enabled once this is set,
     * and it is not reset when later requests fail.
     */
    private boolean mHasFirstRefreshSucceeded = false;

    public static AllianceCommunityHistoryFragment newInstance() {
        return new AllianceCommunityHistoryFragment();
    }

    /**
     * 按 AnchorView 关闭联盟历史对话框。
     *
     * @param anchorView 用于查找所在 Activity 的 View。
     * @return 是否关闭成功。
     */
    public static boolean dismissHistoryDialogByAnchorView(View anchorView) {
        // Prefers the parent DialogFragment of the active instance. If that fails, it falls back
        // to the Activity reached from the anchor's context and looks up the dialog by its
        // fragment tag. It returns false when neither route finds a DialogFragment, for example
        // with a null anchor and no resumed instance.
        AllianceCommunityHistoryFragment fragment = sActiveHistoryFragmentRef.get();
        if (fragment != null) {
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment instanceof DialogFragment) {
                ((DialogFragment) parentFragment).dismissAllowingStateLoss();
                return true;
            }
        }
        Activity activity = findActivityFromContext(anchorView == null ? null : anchorView.getContext());
        if (activity != null && activity.getFragmentManager() != null) {
            Fragment dialogFragment = activity.getFragmentManager().findFragmentByTag("AllianceCommunityHistoryDialog");
            if (dialogFragment instanceof DialogFragment) {
                ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
                return true;
            }
        }
        return false;
    }
    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. It
     * returns null for a null context or when the chain ends without one. For example, a view
     * built with a ContextThemeWrapper around an Activity yields that Activity after one step.
     */
    private static Activity findActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_alliance_community_history, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume overwrites the reference, so the instance that was resumed last is the one
        // that gets dismissed.
        sActiveHistoryFragmentRef = new WeakReference<>(this);
    }

    @Override
    public void onDestroy() {
        if (sActiveHistoryFragmentRef.get() == this) {
            sActiveHistoryFragmentRef.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(v -> closeDialog());
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText(getLangText("zmxt_community_71"));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.ecg_chatui_community_history_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new CommunityHistoryPostAdapter();
        // Reuses the library's default load-more layout and view ids. convert runs super first, so
        // the base state handling is applied before the loading text is forced visible.
        mAdapter.setLoadMoreView(new LoadMoreView() {
            @Override
            public void convert(BaseViewHolder holder) {
                super.convert(holder);
                // Status 2: loading
                if (getLoadMoreStatus() == STATUS_LOADING) {
                    // setGone with false makes the view visible.
                    holder.setGone(R.id.loading_text, false);
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.brvah_quick_view_load_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_loading_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_load_fail_view;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_load_end_view;
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // The empty view is attached but switched off at first, so it cannot show before the first
        // refresh returns. handleLoadSuccess switches it on.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.ecg_chatui_community_empty, null, false);
        CommunityUiHelper.setTextForKey((TextView) emptyView.findViewById(R.id.ecg_chatui_community_empty_text), "zmxt_community_72");
        mAdapter.setEmptyView(emptyView);
        mAdapter.isUseEmpty(false);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRecyclerView);
        // Called right after the listener is set, while the list is still empty, so the adapter
        // can turn load-more off when the items do not fill the RecyclerView.
        mAdapter.disableLoadMoreIfNotFullPage(mRecyclerView);
        mAdapter.setOnHistoryPostClickListener(new CommunityHistoryPostAdapter.OnHistoryPostClickListener() {
            @Override
            public void onTranslateClick(CommunityPostBean post) {
                translatePost(post);
            }
        });
    }

    /**
     * Dismisses the hosting dialog when there is one; otherwise it falls back to a back press. It
     * does nothing when the fragment is detached.
     */
    private void closeDialog() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DialogFragment) {
            ((DialogFragment) parentFragment).dismissAllowingStateLoss();
            return;
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected void initData() {
        mListHelper.init();
        // Resetting here keeps the empty view hidden until this helper's first refresh succeeds.
        mHasFirstRefreshSucceeded = false;
    }

    @Override
    protected void onQueryData() {
        refresh();
    }

    private void refresh() {
        // A request already in flight makes this call a no-op; the refresh is dropped, not queued.
        if (mListHelper.isLoading()) {
            return;
        }
        addDisposable(mListHelper.refresh(new CommunityPostHistoryListHelper.LoadCallback() {
            @Override
            public void onSuccess(List<CommunityPostBean> posts, List<CommunityPostBean> appendedPosts, boolean refresh, boolean hasMore, boolean empty) {
                handleLoadSuccess(posts, appendedPosts, refresh, hasMore);
            }

            @Override
            public void onError(boolean refresh, boolean empty) {
                handleLoadError(refresh, empty);
            }
        }));
    }

    private void loadMore() {
        // With no more pages, the footer is switched to its end state without a request. If a
        // request is only in flight, this returns quietly and the footer waits for that request's
        // callback.
        if (!mHasMore || mListHelper.isLoading()) {
            if (!mHasMore) {
                mAdapter.loadMoreEnd();
            }
            return;
        }
        addDisposable(mListHelper.loadMore(new CommunityPostHistoryListHelper.LoadCallback() {
            @Override
            public void onSuccess(List<CommunityPostBean> posts, List<CommunityPostBean> appendedPosts, boolean refresh, boolean hasMore, boolean empty) {
                handleLoadSuccess(posts, appendedPosts, refresh, hasMore);
            }

            @Override
            public void onError(boolean refresh, boolean empty) {
                handleLoadError(refresh, empty);
            }
        }));
    }

    private void handleLoadSuccess(List<CommunityPostBean> posts, List<CommunityPostBean> appendedPosts, boolean refresh, boolean hasMore) {
        // Set once only. A refresh that fails empty before any success clears the list while the
        // empty view is still off, so nothing is shown until a later refresh succeeds.
        if (refresh && !mHasFirstRefreshSucceeded) {
            mHasFirstRefreshSucceeded = true;
            mAdapter.isUseEmpty(true);
        }
        mHasMore = hasMore;
        // A refresh replaces the list with posts, while a load-more appends only appendedPosts.
        // appendedPosts must be non-null on a load-more success because isEmpty is called on it.
        if (refresh) {
            mAdapter.setPostData(posts);
        } else if (!appendedPosts.isEmpty()) {
            mAdapter.addPostData(appendedPosts);
        }
        // Runs after the data change so that listIsEmpty sees the new contents.
        updateLoadMoreState(hasMore);
    }

    private void handleLoadError(boolean refresh, boolean empty) {
        SDKLog.e(TAG, "load community history list failed, refresh=" + refresh + ", empty=" + empty);
        // A failed refresh clears the list if it ended empty, or keeps the old rows and shows a
        // toast. In both cases load-more is turned off. A failed load-more shows the fail footer
        // and leaves mHasMore unchanged.
        if (refresh) {
            if (empty) {
                mAdapter.setPostData(null);
            } else {
                showLoadErrorToast();
            }
            mAdapter.setEnableLoadMore(false);
            return;
        }

        showLoadErrorToast();
        mAdapter.loadMoreFail();
    }

    private void updateLoadMoreState(boolean hasMore) {
        // With no rows, load-more is switched off so no footer sits under the empty view.
        // Otherwise hasMore true readies the next page, and false shows the end footer.
        if (listIsEmpty()) {
            mAdapter.setEnableLoadMore(false);
            return;
        }
        mAdapter.setEnableLoadMore(true);
        if (hasMore) {
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    private boolean listIsEmpty() {
        // A null list and an empty list both count as empty.
        return mAdapter.getData() == null || mAdapter.getData().isEmpty();
    }

    private void showLoadErrorToast() {
        ToastUtil.showShortToastCenter(getLangText("zmxt_community_89"));
    }

    private void addDisposable(io.reactivex.disposables.Disposable disposable) {
        // Null or already disposed handles are not tracked.
        if (disposable != null && !disposable.isDisposed()) {
            mDisposable.add(disposable);
        }
    }

    private void translatePost(CommunityPostBean post) {
        // Once translation completes, the adapter rebinds that post. The null check skips this
        // when the adapter was never created.
        addDisposable(CommunityPostActionHelper.translatePost(TAG, post, () -> {
            if (mAdapter != null) {
                mAdapter.notifyPostChanged(post);
            }
        }));
    }

    private String getLangText(String key) {
        // A missing or empty translation falls back to the key itself, so the UI shows the key
        // text instead of a blank.
        String value = LanguageManager.getLangKey(key);
        return TextUtils.isEmpty(value) ? key : value;
    }
}
