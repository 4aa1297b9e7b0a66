// Stand-in for the up-fetch row of the BaseRecyclerViewAdapterHelper fork (not served): the default row,
// layout res/layout/brvah_quick_view_up_fetch.xml.
package com.chad.library.adapter.base.upfetch;

import com.dalrolio.twdsaw.gp.R;

public final class SimpleUpFetchView extends UpFetchView {
    @Override
    public int getLayoutId() {
        return R.layout.brvah_quick_view_up_fetch;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.up_fetch_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.up_fetch_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.up_fetch_load_end_view;
    }
}
