/*
 * Adds an optional up-fetch row at adapter position 0, ahead of the headers, and fires the
 * adapter's up-fetch listener when positions near the top are bound in descending order. It shares
 * state with the adapter by reading and writing its mUpFetchListener, mUpFetchEnable and
 * mUpFetching fields, alongside its own flags and the UpFetchView status. onBindViewHolder runs
 * autoUpFetch, which marks a fetch as in progress. upFetchComplete, upFetchFail or upFetchEnd then
 * clear mUpFetching so that a later fetch can start. The position helpers shift headers and data
 * by the row's count, which is 0 or 1.
 */
package com.chad.library.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.upfetch.SimpleUpFetchView;
import com.chad.library.adapter.base.upfetch.UpFetchView;

import java.util.List;

class UpFetchHelper<T, K extends BaseViewHolder> {
    /**
     * View type returned for the up-fetch row; isHandleViewType matches only this value.
     */
    protected static final int UP_FETCH_VIEW = 0x00000444;
    protected boolean mUpFetchOptimize = true;
    /**
     * Cleared by upFetchEnd; while this is false and the view reports end-gone, the row is hidden.
     */
    protected boolean mNextUpFetchEnable = false;
    protected UpFetchView mUpFetchView = new SimpleUpFetchView();
    private BaseQuickAdapter<T, K> adapter;
    /**
     * Last bound position; starting at -1 means the first bind can never satisfy mPreviousPosition
     * == position + 1.
     */
    protected int mPreviousPosition = -1;

    UpFetchHelper(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    protected void setUpFetchListener(final BaseQuickAdapter.UpFetchListener upFetchListener) {
        openUpFetch(upFetchListener);
    }

    protected boolean isOptimize() {
        return mUpFetchOptimize;
    }

    protected void setOptimize(boolean optimize) {
        this.mUpFetchOptimize = optimize;
    }

    /**
     * Clears mUpFetching as well, so a stale in-progress flag cannot block the first trigger.
     */
    private void openUpFetch(final BaseQuickAdapter.UpFetchListener upFetchListener) {
        adapter.mUpFetchListener = upFetchListener;
        mNextUpFetchEnable = true;
        adapter.mUpFetchEnable = true;
        adapter.mUpFetching = false;
    }

    protected void setUpFetchView(UpFetchView upFetchView) {
        this.mUpFetchView = upFetchView;
    }

    /**
     * The count is 1 only when no empty view is shown, a listener is set and enabled, the end has
     * not hidden the row, and there is data; otherwise it is 0.
     */
    protected int getUpFetchViewCount() {
        if (adapter.getEmptyViewCount() == 1) {
            return 0;
        }
        if (adapter.mUpFetchListener == null || !adapter.mUpFetchEnable) {
            return 0;
        }
        if (!mNextUpFetchEnable && mUpFetchView.isUpFetchEndGone()) {
            return 0;
        }
        if (adapter.mData.size() == 0) {
            return 0;
        }
        return 1;
    }

    private int getUpFetchViewPosition() {
        if (getUpFetchViewCount() != 1) {
            return -1;
        }

        return 0;
    }

    protected void upFetchEnd(boolean gone) {
        if (getUpFetchViewCount() == 0) {
            return;
        }
        adapter.mUpFetching = false;
        mNextUpFetchEnable = false;
        // The position is read before setUpFetchEndGone, because once mNextUpFetchEnable is false
        // a true gone flag makes the count 0 and the position -1.
        final int newPosition = getUpFetchViewPosition();
        mUpFetchView.setUpFetchEndGone(gone);
        mUpFetchView.setUpFetchStatus(5);
        if (gone) {
            adapter.notifyItemRemoved(newPosition);
        } else {
            adapter.notifyItemChanged(newPosition);
        }
    }

    protected void upFetchComplete() {
        if (getUpFetchViewCount() == 0) {
            return;
        }
        adapter.mUpFetching = false;
        // Unlike upFetchFail, no notify is issued here; only the status returns to 1, so
        // autoUpFetch can fire again.
        mNextUpFetchEnable = true;
        mUpFetchView.setUpFetchStatus(1);
    }

    protected void upFetchFail() {
        if (getUpFetchViewCount() == 0) {
            return;
        }
        adapter.mUpFetching = false;
        mUpFetchView.setUpFetchStatus(4);
        adapter.notifyItemChanged(getUpFetchViewPosition());
    }

    protected void setUpFetchEnable(boolean upFetch) {
        // The count is sampled before and after the flag change, so only a real appearance or
        // disappearance of the row is notified.
        int oldViewCount = getUpFetchViewCount();
        int oldPosition = getUpFetchViewPosition();
        adapter.mUpFetchEnable = upFetch;
        int newViewCount = getUpFetchViewCount();
        if (oldViewCount == 1) {
            if (newViewCount == 0) {
                adapter.notifyItemRemoved(oldPosition);
            }
        } else {
            if (newViewCount == 1) {
                mUpFetchView.setUpFetchStatus(1);
                adapter.notifyItemInserted(getUpFetchViewPosition());
            }
        }
    }

    protected void setNewData(List<T> data) {
        // State is reset only when a listener exists, and the row then shows with status 1.
        if (adapter.mUpFetchListener != null) {
            mNextUpFetchEnable = true;
            adapter.mUpFetchEnable = true;
            adapter.mUpFetching = false;
            mUpFetchView.setUpFetchStatus(1);
        }
    }

    /**
     * For example, with mStartUpFetchPosition 1 and one row, binding 2 right after 3 returns true,
     * while binding 3, or binding 2 after 1, returns false.
     */
    private boolean isAutoUpFetchPosition(int position) {
        int upFetchViewCount = getUpFetchViewCount();
        if (upFetchViewCount == 0) return false;
        // startPosition 加上上拉加载视图的数量
        return !(position > adapter.mStartUpFetchPosition + upFetchViewCount) && mPreviousPosition == position + 1;
    }

    protected void autoUpFetch(final int position) {
        if (!isAutoUpFetchPosition(position)) {
            // mPreviousPosition is updated on both paths, so the next call compares against this
            // bind.
            mPreviousPosition = position;
            return;
        }
        mPreviousPosition = position;
        // The status must be 1; setting it to 2 at once keeps later binds from firing again before
        // a result is reported.
        if (mUpFetchView.getUpFetchStatus() != 1) {
            return;
        }
        mUpFetchView.setUpFetchStatus(2);
        if (!adapter.mUpFetching) {
            adapter.mUpFetching = true;
            if (adapter.getRecyclerView() != null) {
                // Posting defers the listener until after the current bind pass instead of running
                // it inside onBindViewHolder.
                adapter.getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.mUpFetchListener.onUpFetch();
                    }
                });
            } else {
                adapter.mUpFetchListener.onUpFetch();
            }
        }
    }

    protected int getItemViewType(int position) {
        int numHeaders = adapter.getHeaderLayoutCount();
        if (position < numHeaders) {
            // Within the header range, the first getUpFetchViewCount positions, at most position
            // 0, are the up-fetch row.
            if (position < getUpFetchViewCount()) {
                return UP_FETCH_VIEW;
            } else {
                return BaseQuickAdapter.HEADER_VIEW;
            }
        } else {
            int adjPosition = position - numHeaders;
            int adapterCount = adapter.mData.size();
            if (adjPosition < adapterCount) {
                return adapter.getDefItemViewType(adjPosition);
            } else {
                // Positions past the data map to footers first, and anything beyond them maps to
                // LOADING_VIEW.
                adjPosition = adjPosition - adapterCount;
                int numFooters = adapter.getFooterLayoutCount();
                if (adjPosition < numFooters) {
                    return BaseQuickAdapter.FOOTER_VIEW;
                } else {
                    return BaseQuickAdapter.LOADING_VIEW;
                }
            }
        }
    }

    /**
     * viewType is ignored; every call inflates the UpFetchView layout.
     */
    protected K onCreateViewHolder(ViewGroup parent, int viewType) {
        K baseViewHolder = getUpFetchView(parent);
        baseViewHolder.setAdapter(adapter);
        return baseViewHolder;
    }

    private K getUpFetchView(ViewGroup parent) {
        View view = adapter.getItemView(mUpFetchView.getLayoutId(), parent);
        return adapter.createBaseViewHolder(view);
    }


    protected void onBindViewHolder(K holder, int position) {
        // Both auto triggers run on every bind, before the row is filled.
        autoUpFetch(position);
        adapter.autoLoadMore(position);
        switch (holder.getItemViewType()) {
            case 0:
                // Data rows subtract the header layout count to get the item index, and the
                // default branch does the same.
                adapter.convert(holder,adapter. getItem(position - adapter.getHeaderLayoutCount()));
                break;
            case BaseQuickAdapter.LOADING_VIEW:
                adapter.mLoadMoreView.convert(holder);
                break;
            case BaseQuickAdapter.HEADER_VIEW:
                break;
            case BaseQuickAdapter.EMPTY_VIEW:
                break;
            case BaseQuickAdapter.FOOTER_VIEW:
                break;
            case UP_FETCH_VIEW:
                mUpFetchView.convert(holder);
                break;
            default:
                adapter.convert(holder, adapter.getItem(position - adapter.getHeaderLayoutCount()));
                break;
        }
    }

    protected int getHeaderLayoutCount(int headerCount) {
        return headerCount + getUpFetchViewCount();
    }

    /**
     * For example, with the up-fetch row shown, header index 0 sits at position 1; without the
     * row, it sits at position 0.
     */
    protected int getHeaderViewPosition(int index) {
        if (getUpFetchViewCount() > 0) {
            return getUpFetchViewCount() + index;
        } else {
            return index;
        }
    }

    protected boolean isHandleViewType(int viewType) {
        return UP_FETCH_VIEW == viewType;
    }


}
