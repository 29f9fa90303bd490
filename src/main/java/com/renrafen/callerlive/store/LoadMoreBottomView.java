/*
 * Tells the adapter library's load-more mechanism which layout to inflate as the list footer, and
 * which child views it shows while loading, after a failed load and at the end of the data.
 */
package com.renrafen.callerlive.store;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.renrafen.callerlive.lite.R;

/**
 * Load-more footer of the theme lists (layout view_load_more_bottom).
 */
public class LoadMoreBottomView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_bottom;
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
}
