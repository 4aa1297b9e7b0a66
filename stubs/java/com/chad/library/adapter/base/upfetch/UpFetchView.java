// Stand-in for the up-fetch row of the BaseRecyclerViewAdapterHelper fork (not served): the row above the
// data that shows whether older items are loading (status 2), failed (4) or ended (5); 1 is idle.
package com.chad.library.adapter.base.upfetch;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class UpFetchView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 4;
    public static final int STATUS_END = 5;

    private int mUpFetchStatus = STATUS_DEFAULT;
    private boolean mUpFetchEndGone = false;

    public int getUpFetchStatus() {
        return mUpFetchStatus;
    }

    public void setUpFetchStatus(int upFetchStatus) {
        this.mUpFetchStatus = upFetchStatus;
    }

    public boolean isUpFetchEndGone() {
        return mUpFetchEndGone;
    }

    public void setUpFetchEndGone(boolean upFetchEndGone) {
        this.mUpFetchEndGone = upFetchEndGone;
    }

    public void convert(BaseViewHolder holder) {
        holder.setGone(getLoadingViewId(), mUpFetchStatus == STATUS_LOADING);
        holder.setGone(getLoadFailViewId(), mUpFetchStatus == STATUS_FAIL);
        holder.setGone(getLoadEndViewId(), mUpFetchStatus == STATUS_END);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
