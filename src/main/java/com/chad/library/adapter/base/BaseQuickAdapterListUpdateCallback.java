/*
 * Forwards list-diff updates to a BaseQuickAdapter, shifting every data position by the adapter's
 * header layout count so that notifications reach data rows instead of header rows.
 */
package com.chad.library.adapter.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListUpdateCallback;

public final class BaseQuickAdapterListUpdateCallback implements ListUpdateCallback {
    @NonNull
    private final BaseQuickAdapter mAdapter;

    public BaseQuickAdapterListUpdateCallback(@NonNull BaseQuickAdapter adapter) {
        mAdapter = adapter;
    }


    @Override
    public void onInserted(int position, int count) {
        // For example, with two header rows, inserting 3 items at data position 0 becomes
        // notifyItemRangeInserted(2, 3).
        mAdapter.notifyItemRangeInserted(position + mAdapter.getHeaderLayoutCount(), count);
    }

    @Override
    public void onRemoved(int position, int count) {
        mAdapter.notifyItemRangeRemoved(position +  mAdapter.getHeaderLayoutCount(), count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Both ends of a move are shifted by the same header count.
        mAdapter.notifyItemMoved(fromPosition +  mAdapter.getHeaderLayoutCount(), toPosition + mAdapter.getHeaderLayoutCount());
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        mAdapter.notifyItemRangeChanged(position + mAdapter.getHeaderLayoutCount(), count, payload);
    }
}
