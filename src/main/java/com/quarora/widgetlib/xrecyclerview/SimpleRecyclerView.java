/*
 * Subclass of XRecyclerView that turns off both pull-to-refresh and load-more at construction, so
 * only header views, data rows and the empty view remain.
 */
package com.quarora.widgetlib.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只带头部视图的列表：不下拉刷新、不加载更多
 */
public class SimpleRecyclerView extends XRecyclerView {

    public SimpleRecyclerView(Context context) {
        this(context, null);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPullRefreshEnabled(false);
        // Turning load-more off also drops the footer row from the wrapped item count.
        setLoadingMoreEnabled(false);
    }
}
